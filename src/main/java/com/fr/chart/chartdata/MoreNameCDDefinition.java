package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Category data from a table where each series is a value column: the rows of a category add up.
 */
public class MoreNameCDDefinition extends NormalTableDataDefinition {

    public static final String XML_TAG = "MoreNameCDDefinition";

    private List seriesList = new ArrayList();

    public void addSeries(SeriesDefinition series) {
        seriesList.add(series);
    }

    public void clearSeries() {
        seriesList.clear();
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    public SeriesDefinition getSeries(int index) {
        // No range check: a bad index throws from the list.
        return (SeriesDefinition) seriesList.get(index);
    }

    public ChartData createChartData(DataModel model) {
        try {
            // Must run first: it fills categoryLabels, firstLabelCol and the second and third
            // labels used below.
            initAllCateLabels(model);
            Object[] seriesNames = new Object[seriesList.size()];
            // Cells start null, so a category with no numeric row stays null rather than 0.
            Object[][] values = new Object[seriesList.size()][categoryLabels.length];
            for (int s = 0; s < seriesList.size(); s++) {
                SeriesDefinition sd = getSeries(s);
                // Without a series name, the column name names the series.
                seriesNames[s] = sd.getSeriesName() == null ? sd.getValue() : sd.getSeriesName();
                int col = DataUtils.getColumnIndexByName(model, Utils.objectToString(sd.getValue()));
                if (col == -1) {
                    // A missing column leaves that series' row all null.
                    continue;
                }
                for (int r = 0, rc = model.getRowCount(); r < rc; r++) {
                    // Without a first category column, every row falls into category 0.
                    int cate = firstLabelCol == -1 ? 0 : getCategoryIndex(model, r);
                    // Rows whose category index lies past the labels are dropped.
                    if (cate < categoryLabels.length) {
                        values[s][cate] = sum(values[s][cate], model.getValueAt(r, col));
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

    /**
     * The sum of two cell values; null while neither is a number.
     */
    static Object sum(Object total, Object value) {
        Number n = Utils.objectToNumber(value, true);
        if (n == null) {
            return total;
        }
        return total == null ? new Double(n.doubleValue()) : new Double(((Number) total).doubleValue() + n.doubleValue());
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "SeriesList".equals(reader.getTagName())) {
            // Cleared first, so reading replaces the series instead of adding to them.
            seriesList.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && SeriesDefinition.XML_TAG.equals(r.getTagName())) {
                        addSeries((SeriesDefinition) r.readXMLObject(new SeriesDefinition()));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("SeriesList");
        for (int i = 0; i < seriesList.size(); i++) {
            getSeries(i).writeXML(writer);
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof MoreNameCDDefinition && super.equals(obj)
                && ComparatorUtils.equals(((MoreNameCDDefinition) obj).seriesList, seriesList);
    }

    public Object clone() throws CloneNotSupportedException {
        MoreNameCDDefinition cloned = (MoreNameCDDefinition) super.clone();
        // A new list holding the same SeriesDefinition objects.
        cloned.seriesList = new ArrayList(seriesList);
        return cloned;
    }
}
