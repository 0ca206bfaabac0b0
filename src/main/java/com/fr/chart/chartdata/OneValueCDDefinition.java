package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Category data from a table where the series are the distinct values of one column and the
 * values come from another: the rows of a series and category add up.
 */
public class OneValueCDDefinition extends NormalTableDataDefinition {

    public static final String XML_TAG = "OneValueCDDefinition";

    private String seriesColumnName;
    private String valueColumnName;

    public String getSeriesColumnName() {
        return seriesColumnName;
    }

    public void setSeriesColumnName(String seriesColumnName) {
        this.seriesColumnName = seriesColumnName;
    }

    public String getValueColumnName() {
        return valueColumnName;
    }

    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;
    }

    public ChartData createChartData(DataModel model) {
        try {
            initAllCateLabels(model);
            int seriesCol = DataUtils.getColumnIndexByName(model, seriesColumnName);
            int valueCol = DataUtils.getColumnIndexByName(model, valueColumnName);
            // Without a series column, one series named after the value column takes every row.
            // Otherwise there is one series per distinct value of that column.
            Object[] seriesNames = seriesCol == -1 ? new Object[]{valueColumnName} : BaseUtils.getDistinctValues(model, seriesCol);
            Object[][] values = new Object[seriesNames.length][categoryLabels.length];
            // Without a value column every cell stays null.
            if (valueCol != -1) {
                for (int r = 0, rc = model.getRowCount(); r < rc; r++) {
                    int s = 0;
                    if (seriesCol != -1) {
                        Object name = model.getValueAt(r, seriesCol);
                        // Linear search for the row's series. A value not among seriesNames leaves
                        // s at the length, and the row is dropped below.
                        for (s = 0; s < seriesNames.length && !ComparatorUtils.equals(name, seriesNames[s]); s++) {
                        }
                    }
                    // Without a first category column, every row falls into category 0.
                    int cate = firstLabelCol == -1 ? 0 : getCategoryIndex(model, r);
                    if (s < seriesNames.length && cate < categoryLabels.length) {
                        // Non-numeric cells are skipped, and a series and category with no numeric
                        // row stays null.
                        values[s][cate] = MoreNameCDDefinition.sum(values[s][cate], model.getValueAt(r, valueCol));
                    }
                }
            }
            NormalChartData data = new NormalChartData(categoryLabels, seriesNames, values);
            data.setSecondCates(secondLabels);
            data.setThirdCates(thirdLabels);
            return data;
        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // On a table error the chart gets empty data.
            return new NormalChartData(new Object[0], new Object[0], new Object[0][0]);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "OneValueAttr".equals(reader.getTagName())) {
            seriesColumnName = reader.getAttrAsString("seriesName", null);
            valueColumnName = reader.getAttrAsString("valueName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("OneValueAttr").attr("seriesName", seriesColumnName).attr("valueName", valueColumnName).end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof OneValueCDDefinition && super.equals(obj)
                && ComparatorUtils.equals(((OneValueCDDefinition) obj).seriesColumnName, seriesColumnName)
                && ComparatorUtils.equals(((OneValueCDDefinition) obj).valueColumnName, valueColumnName);
    }
}
