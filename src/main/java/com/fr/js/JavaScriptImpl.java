package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A script given by its browser code.
 */
public class JavaScriptImpl implements JavaScript {
    private String content;

    public JavaScriptImpl() {
    }

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    /**
     * The browser code.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String createJS(Repository repo) {
        // No content gives empty code, never null.
        return content == null ? "" : content;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            content = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // its own JavaScript element with the class, as NameJavaScript reads it back
        writer.startTAG("JavaScript").attr("class", getClass().getName());
        // Null content writes no Content element, and reading it back leaves the content null.
        if (content != null) {
            writer.startTAG("Content").textNode(content).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow; the only field is an immutable string.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof JavaScriptImpl && ComparatorUtils.equals(content, ((JavaScriptImpl) obj).content);
    }

    public int hashCode() {
        // Agrees with equals: equal content gives an equal hash, and null gives 0.
        return content == null ? 0 : content.hashCode();
    }
}
