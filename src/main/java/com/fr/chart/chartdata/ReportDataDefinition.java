package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Formula;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.chartdata.BaseReportDefinition;
import com.fr.base.chartdata.TopDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart data taken from report cells and formulas: the category here, the values in subclasses.
 */
public abstract class ReportDataDefinition extends TopDefinition implements BaseReportDefinition {

    private Object categoryName;

    public Object getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(Object categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * The cells the category formula refers to.
     */
    public String[] getDependence(Calculator c) {
        // A formula gives the cells it refers to, a ColumnRow gives itself, and anything else
        // gives an empty array.
        List names = new ArrayList();
        if (categoryName instanceof Formula) {
            ColumnRow[] crs = ((Formula) categoryName).getRelatedColumnRows();
            // A null array from getRelatedColumnRows adds nothing.
            for (int i = 0; crs != null && i < crs.length; i++) {
                names.add(crs[i].toString());
            }
        } else if (categoryName instanceof ColumnRow) {
            names.add(categoryName.toString());
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public void modDefinitionFormulaString(MOD_COLUMN_ROW type) {
        // The category is replaced by whatever mod_object returns.
        categoryName = type.mod_object(categoryName);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Category".equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // Only an "O" child inside Category sets the category; other children are
                    // ignored.
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        categoryName = BaseXMLUtils.readObject(r);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null category writes no Category tag, so it reads back as null.
        if (categoryName != null) {
            writer.startTAG("Category");
            BaseXMLUtils.writeObject(writer, categoryName);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportDataDefinition
                && ComparatorUtils.equals(((ReportDataDefinition) obj).categoryName, categoryName)
                && super.equals(obj);
    }

    public Object clone() throws CloneNotSupportedException {
        ReportDataDefinition cloned = (ReportDataDefinition) super.clone();
        // The category goes through BaseUtils.cloneObject instead of keeping the field copy.
        cloned.categoryName = BaseUtils.cloneObject(categoryName);
        return cloned;
    }
}
