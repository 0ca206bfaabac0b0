package com.fr.data.condition;

import com.fr.data.core.DataXMLUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A condition with the way it joins the ones before it (and / or).
 */
public class JoinCondition implements XMLable {
    /**
     * These numbers are saved as the join attribute, so they must not change.
     */
    public static final int AND = 0;
    public static final int OR = 1;

    /**
     * The join of the first condition that ListCondition evaluates is never used.
     */
    private int join = AND;
    private Condition condition;

    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute means and.
            join = reader.getAttrAsInt("join", AND);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = DataXMLUtils.readCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JoinCondition").attr("join", join);
        // Without a condition, only the join attribute is written.
        if (condition != null) {
            DataXMLUtils.writeXMLCondition(writer, condition);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition cloned = (JoinCondition) super.clone();
        // The condition is cloned so that edits to the clone do not reach this one.
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
