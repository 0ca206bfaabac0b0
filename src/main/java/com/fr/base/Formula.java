package com.fr.base;

import antlr.ANTLRException;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A formula value: its text (content, "=" in front) and the result of its last evaluation.
 */
public class Formula implements XMLable, ColumnRowRelated, Serializable {

    /**
     * Always starts with "=" (see setContent), so hashCode and toString never see null.
     */
    private String content;
    /**
     * Transient, so a deserialized Formula has a null result until it is evaluated again.
     */
    private transient Object result;
    private boolean reserveOnWriteOrAnaly = true;

    public Formula() {
        this("");
    }

    public Formula(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    /**
     * A content without "=" in front gets one.
     */
    public void setContent(String content) {
        if (content == null) {
            content = "";
        }
        // For example, "A1" becomes "=A1", "=A1" stays as it is, and null becomes "=".
        this.content = content.startsWith("=") ? content : "=" + content;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * Whether a write or analysis view keeps the formula (true), or only its result.
     */
    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    /**
     * The cells that the formula reads; none when it does not parse.
     */
    public ColumnRow[] getRelatedColumnRows() {
        try {
            return CalculatorUtils.relatedColumnRowArray(content);
        } catch (ANTLRException e) {
            // A statement that does not parse yields an empty array, never null.
            return new ColumnRow[0];
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attributes".equals(reader.getTagName())) {
            String reserve = reader.getAttrAsString("reserveInResult", null);
            if (reserve != null) {
                // Any text but "true" (case ignored) reads as false. A missing attribute keeps the
                // current value.
                reserveOnWriteOrAnaly = Boolean.valueOf(reserve).booleanValue();
            }
            String text = reader.getElementValue();
            if (text != null) {
                setContent(text);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes").attr("reserveInResult", reserveOnWriteOrAnaly)
                .textNode(content).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // The class must match exactly, so a subclass never equals a Formula. The result is not
        // compared.
        return obj instanceof Formula && obj.getClass() == getClass()
                && ComparatorUtils.equals(content, ((Formula) obj).content)
                && reserveOnWriteOrAnaly == ((Formula) obj).reserveOnWriteOrAnaly;
    }

    public int hashCode() {
        // Equal formulas have equal content, so hashing on content alone agrees with equals.
        return content.hashCode();
    }

    public String toString() {
        return content;
    }
}
