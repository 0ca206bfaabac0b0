package com.fr.chart.chartattr;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The title of a chart: a text or a formula, and how it is drawn.
 */
public class Title implements XMLable {

    public static final String XML_TAG = "Title";

    private Object textObject = "";
    private TextAttr textAttr = new TextAttr();
    /**
     * Not serialized and not part of equals or hashCode. It stays null until dealFormula runs, so
     * a formula title reads as "" before that.
     */
    private transient Object result;

    public Title() {
    }

    public Title(Object textObject) {
        this.textObject = textObject;
    }

    public Object getTextObject() {
        return textObject;
    }

    public void setTextObject(Object textObject) {
        this.textObject = textObject;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    /**
     * Evaluates a formula title.
     */
    public void dealFormula(Calculator cal) {
        // Plain text titles need no evaluation, and result is left as it was.
        if (textObject instanceof Formula) {
            try {
                result = cal.eval((Formula) textObject);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                result = null;
            }
        }
    }

    /**
     * The text shown: the formula's result once evaluated, otherwise the text.
     */
    public String getText() {
        if (textObject instanceof Formula) {
            return result == null ? "" : Utils.objectToString(result);
        }
        return Utils.objectToString(textObject);
    }

    public TitleGlyph createGlyph() {
        return new TitleGlyph(getText(), textAttr);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        // Accepts both a bare "O" child and one wrapped in "TitleText"; writeXML always writes the
        // wrapped form.
        if ("O".equals(tagName)) {
            textObject = BaseXMLUtils.readObject(reader);
        } else if (TextAttr.XML_TAG.equals(tagName)) {
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if ("TitleText".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        textObject = BaseXMLUtils.readObject(r);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("TitleText");
        BaseXMLUtils.writeObject(writer, textObject);
        writer.end();
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Title && ComparatorUtils.equals(((Title) obj).textObject, textObject)
                && ComparatorUtils.equals(((Title) obj).textAttr, textAttr);
    }

    /**
     * Hashes textObject alone. Titles that are equal share textObject, so this agrees with equals.
     */
    public int hashCode() {
        return textObject == null ? 0 : textObject.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // The field copy brings result along; textObject goes through BaseUtils.cloneObject and
        // textAttr through its own clone.
        Title cloned = (Title) super.clone();
        cloned.textObject = BaseUtils.cloneObject(textObject);
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }
}
