package com.fr.report.write;

import com.fr.data.ClassVerifyJob;
import com.fr.data.Verifier;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A verify rule of a write sheet that a user class checks: the class verify job names the class
 * and holds its outcome.
 */
public class WClassVerifier implements Verifier {
    /**
     * Starts as an empty job, so execute and the getters find a job after the no-argument
     * constructor.
     */
    private ClassVerifyJob classVerifyJob = new ClassVerifyJob();

    public WClassVerifier() {
    }

    public WClassVerifier(ClassVerifyJob job) {
        this.classVerifyJob = job;
    }

    public ClassVerifyJob getClassVerifyJob() {
        return classVerifyJob;
    }

    public void execute(Calculator c) throws Exception {
        classVerifyJob.doJob(c);
    }

    public int getType() {
        return classVerifyJob.getType();
    }

    public String getMessage() {
        return classVerifyJob.getMessage();
    }

    public String[] getColumnRows() {
        // A class rule marks no cells.
        return new String[0];
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "WClassVerifier".equals(reader.getTagName())) {
            // the element writeXML wrote inside the one that names the class
            reader.readXMLObject(this);
        } else if (reader.isChildNode() && "ClassVerifyJob".equals(reader.getTagName())) {
            // A new job for each element, so a job handed to the constructor is not filled in
            // place.
            classVerifyJob = new ClassVerifyJob();
            reader.readXMLObject(classVerifyJob);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("WClassVerifier");
        writer.startTAG("ClassVerifyJob");
        classVerifyJob.writeXML(writer);
        writer.end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        WClassVerifier v = (WClassVerifier) super.clone();
        // Each copy gets its own job, since the job holds the outcome.
        v.classVerifyJob = (ClassVerifyJob) classVerifyJob.clone();
        return v;
    }
}
