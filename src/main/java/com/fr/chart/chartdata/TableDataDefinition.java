package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.data.TableDataSource;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * Chart data taken from the columns of a table data: the one held here, or else the one of the
 * template or the server with the given name.
 */
public abstract class TableDataDefinition extends TopDefinition {

    private String tableDataName;
    private TableData tableData;

    /**
     * Builds the chart data from the rows of the table.
     */
    public abstract ChartData createChartData(DataModel model);

    public String getTableDataName() {
        return tableDataName;
    }

    public void setTableDataName(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public TableData getTableData() {
        return tableData;
    }

    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * The table data: the one held here, else the named one of the template the calculator
     * works on, else the server's.
     */
    public TableData resolveTableData(Calculator cal) {
        // A held table data wins even when a name is also set.
        if (tableData != null) {
            return tableData;
        }
        // Without a held table data or a name, there is nothing to look up.
        if (StringUtils.isBlank(tableDataName)) {
            return null;
        }
        // The template's source comes from the calculator. With no calculator, no source, or no
        // table of that name in it, the server's table data of that name is used.
        Object source = cal == null ? null : cal.getAttribute(TableDataSource.class);
        if (source instanceof TableDataSource) {
            TableData td = ((TableDataSource) source).getTableData(tableDataName);
            if (td != null) {
                return td;
            }
        }
        return DatasourceManager.getInstance().getTableData(tableDataName);
    }

    /**
     * Reads the table and builds the chart data, cut to its top entries; null without a table.
     */
    public ChartData calcu4ChartData(Calculator cal) {
        TableData td = resolveTableData(cal);
        if (td == null) {
            return null;
        }
        DataModel model = td.createDataModel(cal);
        // The model is released even when building the chart data fails. A failure while releasing
        // is only logged, so it never replaces the result or the first exception.
        try {
            return createTopChartData(createChartData(model), cal);
        } finally {
            try {
                model.release();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * The names of the parameters the table data needs.
     */
    public String[] getDependence(Calculator cal) {
        TableData td = resolveTableData(cal);
        if (td == null) {
            return new String[0];
        }
        // A table data without parameters depends on none: an empty array, never null.
        Parameter[] parameters = td.getParameters(cal);
        if (parameters == null) {
            return new String[0];
        }
        String[] names = new String[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            names[i] = parameters[i].getName();
        }
        return names;
    }

    /**
     * Column names hold no cell references, so a row or column change leaves them as they are.
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW type) {
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TableData".equals(tagName)) {
                // The tag may carry both a name and an embedded table data; both are read.
                tableDataName = reader.getAttrAsString("name", null);
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader r) {
                        if (r.isChildNode() && "TableDataObject".equals(r.getTagName())) {
                            tableData = (TableData) GeneralXMLTools.readXMLable(r);
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The TableData tag is written even when both parts are null, as an empty tag.
        writer.startTAG("TableData");
        if (tableDataName != null) {
            writer.attr("name", tableDataName);
        }
        if (tableData != null) {
            GeneralXMLTools.writeXMLable(writer, tableData, "TableDataObject");
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof TableDataDefinition
                && ComparatorUtils.equals(((TableDataDefinition) obj).tableDataName, tableDataName)
                && ComparatorUtils.equals(((TableDataDefinition) obj).tableData, tableData)
                && super.equals(obj);
    }

    public Object clone() throws CloneNotSupportedException {
        TableDataDefinition cloned = (TableDataDefinition) super.clone();
        // Only the held table data is cloned; the name is an immutable String and is shared.
        if (tableData != null) {
            cloned.tableData = (TableData) tableData.clone();
        }
        return cloned;
    }
}
