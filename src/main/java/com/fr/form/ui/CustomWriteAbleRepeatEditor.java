package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor that lists choices, and may show repeated choices once.
 */
public abstract class CustomWriteAbleRepeatEditor extends FieldEditor {

    private boolean removeRepeat = false;

    /**
     * @return whether repeated choices are shown once
     */
    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "RAAttr".equals(reader.getTagName())) {
            removeRepeat = reader.getAttrAsBoolean("isRemoveRepeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (removeRepeat) {
            writer.startTAG("RAAttr").attr("isRemoveRepeat", true).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomWriteAbleRepeatEditor && super.equals(obj)
                && removeRepeat == ((CustomWriteAbleRepeatEditor) obj).removeRepeat;
    }

    public int hashCode() {
        return super.hashCode() * 2 + (removeRepeat ? 1 : 0);
    }
}
