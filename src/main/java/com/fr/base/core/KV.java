package com.fr.base.core;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A key and its value, written as &lt;KV key="..."&gt; holding the value as an object tag.
 */
public class KV implements XMLable {
    private String key;
    private Object value;

    public KV() {
    }

    public KV(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are handled; any other node is skipped.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        // On the KV tag, take the key and drop any earlier value, then read the children so that
        // the O tag below fills the value back in.
        if ("KV".equals(tag)) {
            key = reader.getAttrAsString("key", null);
            value = null;
            reader.readXMLObject(this);
        } else if ("O".equals(tag)) {
            // The object tag inside KV holds the value that writeXML wrote.
            value = BaseXMLUtils.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("KV").attr("key", key);
        BaseXMLUtils.writeObject(writer, value);
        writer.end();
    }

    /**
     * The copy shares the value object with this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
