package com.fr.write;

import com.fr.base.BaseXMLUtils;
import com.fr.data.SubmitJob;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A submit job with the name it is listed under.
 */
public class NameSubmitJob implements XMLable {
    public static final String XML_TAG = "NameSubmitJob";

    private String name;
    private SubmitJob submitJob;

    public NameSubmitJob() {
    }

    public NameSubmitJob(String name, SubmitJob submitJob) {
        this.name = name;
        this.submitJob = submitJob;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SubmitJob getSubmitJob() {
        return submitJob;
    }

    public void setSubmitJob(SubmitJob submitJob) {
        this.submitJob = submitJob;
    }

    /**
     * Called for the attributes and for each child. Only a child tagged SubmitJob.XML_TAG is read;
     * other children are ignored. A missing name attribute leaves name null.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", null);
        } else if (reader.isChildNode() && SubmitJob.XML_TAG.equals(reader.getTagName())) {
            submitJob = BaseXMLUtils.readSubmitJob(reader);
        }
    }

    /**
     * A null name or job is left out, so reading the XML back leaves that field null.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (name != null) {
            writer.attr("name", name);
        }
        if (submitJob != null) {
            BaseXMLUtils.writeSubmitJob(writer, submitJob);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The job is cloned too, so editing the clone's job leaves this one unchanged. The name
        // string is shared.
        NameSubmitJob cloned = (NameSubmitJob) super.clone();
        if (submitJob != null) {
            cloned.submitJob = (SubmitJob) submitJob.clone();
        }
        return cloned;
    }
}
