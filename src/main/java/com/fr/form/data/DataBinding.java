package com.fr.form.data;

import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A widget value bound to a column of a data set: the data set's name and the column's name.
 */
public class DataBinding implements XMLable {

    /**
     * Tag name under which writeXML writes a binding.
     */
    public static final String XML_TAG = "DataBinding";

    private static final String SEPARATOR = ",";

    private String dataSourceName;
    private String dataBindingKey;

    public DataBinding() {
    }

    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * The binding written by toString, "data set,column"; null for a text that holds no data set.
     * @param text the text
     * @return the binding
     */
    public static DataBinding String2DataBinding(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        // Only the first comma splits, so a column name may hold commas: "ds,a,b" gives data set
        // "ds" and column "a,b".
        int index = text.indexOf(SEPARATOR);
        if (index < 0) {
            // With no comma the whole text is the data set's name and the column stays null.
            return new DataBinding(text.trim(), null);
        }
        return new DataBinding(text.substring(0, index).trim(), text.substring(index + 1).trim());
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataBindingKey() {
        return dataBindingKey;
    }

    public void setDataBindingKey(String dataBindingKey) {
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * The values of the bound column, in row order, from the data set of the calculator's
     * TableDataSource; none when the data set or the column is not there.
     * @param calculator the calculator
     * @return the values
     */
    public List getValues(Calculator calculator) throws TableDataException {
        List values = new ArrayList();
        TableDataSource source = (TableDataSource) calculator.getAttribute(TableDataSource.class);
        // A missing source, data set name or data set gives an empty list, never null.
        TableData tableData = source == null || dataSourceName == null ? null : source.getTableData(dataSourceName);
        if (tableData == null) {
            return values;
        }
        DataModel model = tableData.createDataModel(calculator);
        int column = -1;
        for (int i = 0; i < model.getColumnCount(); i++) {
            // The first column matching exactly wins, and failing that one matching without regard
            // to case. Two nulls also count as a match.
            if (ComparatorUtils.equals(dataBindingKey, model.getColumnName(i))
                    || (dataBindingKey != null && dataBindingKey.equalsIgnoreCase(model.getColumnName(i)))) {
                column = i;
                break;
            }
        }
        // A column that isn't there gives an empty list, as a missing data set does.
        if (column < 0) {
            return values;
        }
        for (int r = 0; r < model.getRowCount(); r++) {
            values.add(model.getValueAt(r, column));
        }
        return values;
    }

    public void readXML(XMLableReader reader) {
        // Both values come from attributes only; an absent attribute leaves that part null.
        if (reader.isAttr()) {
            dataSourceName = reader.getAttrAsString("dataSource", null);
            dataBindingKey = reader.getAttrAsString("dataColumn", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("dataSource", dataSourceName).attr("dataColumn", dataBindingKey).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof DataBinding
                && ComparatorUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
                && ComparatorUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    public int hashCode() {
        // Built from toString, so equal bindings hash alike.
        return toString().hashCode();
    }

    /**
     * "data set,column", as String2DataBinding reads it.
     */
    public String toString() {
        // A null part prints as empty, so (null, null) prints "," and String2DataBinding reads
        // that back as ("", "").
        return (dataSourceName == null ? "" : dataSourceName) + SEPARATOR + (dataBindingKey == null ? "" : dataBindingKey);
    }
}
