package com.fr.data.impl;

import com.fr.base.BaseXMLUtils;
import com.fr.base.TableData;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Table data whose rows are held in the table data itself.
 */
public class EmbeddedTableData extends AbstractParameterTableData {
    private List columnNames = new ArrayList();
    private List columnClasses = new ArrayList();
    private List rows = new ArrayList();

    public void addColumn(String name, Class columnClass) {
        columnNames.add(name);
        // A null class is kept as Object. Classes are only held here: writeXML leaves them out,
        // and readXML gives every column Object.
        columnClasses.add(columnClass == null ? Object.class : columnClass);
    }

    public void addRow(List row) {
        // The row is copied, so later changes to the caller's list do not show here.
        rows.add(new ArrayList(row));
    }

    public void clear() {
        columnNames.clear();
        columnClasses.clear();
        rows.clear();
    }

    public DataModel createDataModel(Calculator calculator) {
        // The model reads the live lists, so rows added or cleared later show in a model already
        // made.
        return new AbstractDataModel() {
            public int getColumnCount() {
                return columnNames.size();
            }

            public String getColumnName(int columnIndex) {
                return (String) columnNames.get(columnIndex);
            }

            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                List row = (List) rows.get(rowIndex);
                // A row may be shorter than the column list, and its missing cells read as null.
                return columnIndex < row.size() ? row.get(columnIndex) : null;
            }
        };
    }

    /**
     * Copies at most rowCount rows (all for a negative count) of the table data's model.
     */
    public static EmbeddedTableData embedify(TableData tableData, Calculator calculator, int rowCount) throws TableDataException {
        EmbeddedTableData embedded = new EmbeddedTableData();
        DataModel model = tableData.createDataModel(calculator);
        try {
            int columnCount = model.getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                embedded.addColumn(model.getColumnName(c), Object.class);
            }
            int count = model.getRowCount();
            // A negative rowCount keeps every row, and 0 keeps the columns alone. Example:
            // rowCount 10 on a 3-row model copies 3 rows.
            if (rowCount >= 0 && rowCount < count) {
                count = rowCount;
            }
            for (int r = 0; r < count; r++) {
                List row = new ArrayList(columnCount);
                for (int c = 0; c < columnCount; c++) {
                    row.add(model.getValueAt(r, c));
                }
                // Added without the copy that addRow makes, since this list is new.
                embedded.rows.add(row);
            }
        } finally {
            try {
                // Released even when copying fails. A failure to release is dropped, so it cannot
                // replace the result or the first exception.
                model.release();
            } catch (Exception e) {
                // released as far as possible
            }
        }
        return embedded;
    }

    /**
     * Reads its parameters, then its columns (Column name=) and rows (Row of O values).
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Column".equals(reader.getTagName())) {
            // A Column with no name attribute adds a column named null.
            addColumn(reader.getAttrAsString("name", null), Object.class);
        } else if (reader.isChildNode() && "Row".equals(reader.getTagName())) {
            final List row = new ArrayList();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                        row.add(BaseXMLUtils.readObject(reader));
                    }
                }
            });
            rows.add(row);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < columnNames.size(); i++) {
            writer.startTAG("Column").attr("name", (String) columnNames.get(i)).end();
        }
        for (int r = 0; r < rows.size(); r++) {
            List row = (List) rows.get(r);
            writer.startTAG("Row");
            for (int c = 0; c < row.size(); c++) {
                BaseXMLUtils.writeObject(writer, row.get(c));
            }
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        EmbeddedTableData cloned = (EmbeddedTableData) super.clone();
        cloned.columnNames = new ArrayList(columnNames);
        cloned.columnClasses = new ArrayList(columnClasses);
        // Each row list is copied, so adding to a copy's row leaves the original alone; the values
        // themselves are shared.
        cloned.rows = new ArrayList();
        for (int i = 0; i < rows.size(); i++) {
            cloned.rows.add(new ArrayList((List) rows.get(i)));
        }
        return cloned;
    }
}
