package com.fr.data.condition;

import com.fr.data.core.DataXMLUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Conditions joined in order with and / or; with none, every row passes.
 */
public class ListCondition implements Condition {
    private List joinConditions = new ArrayList();

    public void addJoinCondition(JoinCondition joinCondition) {
        joinConditions.add(joinCondition);
    }

    public int getJoinConditionCount() {
        return joinConditions.size();
    }

    public JoinCondition getJoinCondition(int index) {
        return (JoinCondition) joinConditions.get(index);
    }

    public void clearJoinConditions() {
        joinConditions.clear();
    }

    public String[] getDependence() {
        Set names = new LinkedHashSet();
        for (int i = 0; i < joinConditions.size(); i++) {
            Condition c = getJoinCondition(i).getCondition();
            if (c != null) {
                String[] ds = c.getDependence();
                // A set keeps the names in first-seen order without duplicates.
                for (int j = 0; ds != null && j < ds.length; j++) {
                    names.add(ds[j]);
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Evaluated left to right: "and" keeps the rows both sides keep, "or" adds the rows the new
     * condition keeps from the candidates. The result keeps the candidates' order.
     */
    public int[] evalTableData(DataModel dataModel, int[] rows, int rowIndex, CalculatorProvider calculator) {
        // Null candidates give null.
        if (rows == null) {
            return null;
        }
        Set kept = null;
        for (int i = 0; i < joinConditions.size(); i++) {
            JoinCondition jc = getJoinCondition(i);
            // A null condition is skipped and does not count as the first, so the join of the next
            // one is then ignored.
            if (jc.getCondition() == null) {
                continue;
            }
            int[] passed = jc.getCondition().evalTableData(dataModel, rows, rowIndex, calculator);
            Set passedSet = new LinkedHashSet();
            // A null result from a condition counts as no rows.
            for (int j = 0; passed != null && j < passed.length; j++) {
                passedSet.add(new Integer(passed[j]));
            }
            // The first condition's join is not used.
            if (kept == null) {
                kept = passedSet;
            } else if (jc.getJoin() == JoinCondition.OR) {
                kept.addAll(passedSet);
            } else {
                kept.retainAll(passedSet);
            }
        }
        if (kept == null) {
            // With no condition, every candidate passes; a copy is returned so the caller may
            // change it.
            return (int[]) rows.clone();
        }
        List result = new ArrayList();
        // Rebuilt from the candidates, so their order and any repeated row numbers are kept.
        for (int i = 0; i < rows.length; i++) {
            if (kept.contains(new Integer(rows[i]))) {
                result.add(new Integer(rows[i]));
            }
        }
        int[] out = new int[result.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Integer) result.get(i)).intValue();
        }
        return out;
    }

    /**
     * Evaluated left to right like evalTableData: "and" needs both sides, "or" either; true when
     * there is no condition.
     */
    public boolean eval(Object value, CalculatorProvider calculator) {
        // Null means no condition has been evaluated yet. Every condition is evaluated; nothing
        // short-circuits.
        Boolean result = null;
        for (int i = 0; i < joinConditions.size(); i++) {
            JoinCondition jc = getJoinCondition(i);
            if (jc.getCondition() == null) {
                continue;
            }
            boolean passed = jc.getCondition().eval(value, calculator);
            if (result == null) {
                result = Boolean.valueOf(passed);
            } else if (jc.getJoin() == JoinCondition.OR) {
                result = Boolean.valueOf(result.booleanValue() || passed);
            } else {
                result = Boolean.valueOf(result.booleanValue() && passed);
            }
        }
        // With no condition, every value passes.
        return result == null || result.booleanValue();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "JoinCondition".equals(reader.getTagName())) {
            JoinCondition jc = new JoinCondition();
            // One JoinCondition per child element, kept in document order.
            reader.readXMLObject(jc);
            addJoinCondition(jc);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < joinConditions.size(); i++) {
            getJoinCondition(i).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition cloned = (ListCondition) super.clone();
        cloned.joinConditions = new ArrayList();
        for (int i = 0; i < joinConditions.size(); i++) {
            cloned.joinConditions.add(getJoinCondition(i).clone());
        }
        return cloned;
    }
}
