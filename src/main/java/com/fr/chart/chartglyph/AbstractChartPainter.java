package com.fr.chart.chartglyph;

import com.fr.base.NameObject;
import com.fr.base.Painter;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A painter of named charts (or chart glyphs), one of which is selected.
 */
public abstract class AbstractChartPainter implements Painter {

    protected List nameObjectList = new ArrayList();
    /**
     * The index is never checked against the list size.
     */
    private int selectedIndex = 0;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void removeAllNameObject() {
        nameObjectList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "SelectIndex".equals(reader.getTagName())) {
            // A missing index attribute reads as 0.
            selectedIndex = reader.getAttrAsInt("index", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Only the selected index is written here; the named objects are not.
        writer.startTAG("SelectIndex").attr("index", selectedIndex).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AbstractChartPainter
                && ((AbstractChartPainter) obj).selectedIndex == selectedIndex
                && ComparatorUtils.equals(((AbstractChartPainter) obj).nameObjectList, nameObjectList);
    }

    /**
     * Uses only the list size. Equal painters have equal lists and so equal sizes, which keeps
     * this consistent with equals.
     */
    public int hashCode() {
        return nameObjectList.size();
    }

    /**
     * Copies the list and each named object.
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractChartPainter cloned = (AbstractChartPainter) super.clone();
        cloned.nameObjectList = new ArrayList();
        for (int i = 0; i < nameObjectList.size(); i++) {
            // Every element must be a NameObject, or this cast throws ClassCastException.
            cloned.nameObjectList.add(((NameObject) nameObjectList.get(i)).clone());
        }
        return cloned;
    }
}
