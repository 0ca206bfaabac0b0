package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.base.Style;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Cells, float elements, row heights and column widths of a grid, and their XML.
 * Cells are kept in a list; a cell covers the columns and rows of its span.
 */
public abstract class AbstractElementCase implements ElementCase {
    /** The cells, in the order they were added. */
    protected List cellcase = new ArrayList();
    /**
     * Float elements in the order added; addFloatElement keeps at most one per name.
     */
    protected List floatList = new ArrayList();
    protected DynamicUnitList rowHeightList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
    protected DynamicUnitList columnWidthList = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);

    /**
     * A new cell of the kind this case holds, used when reading cells from XML.
     */
    protected abstract CellElement createDefaultCellElementCase();

    /**
     * The store the cells are kept in: here the list of cells. A case that keeps its cells in
     * another store returns that store.
     */
    public Object getCellCase() {
        return cellcase;
    }

    /**
     * A plain grid has no page attributes; a report keeps its own.
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return null;
    }

    public CellElement getCellElement(int column, int row) {
        // Linear scan in add order; the first cell whose area covers the place wins. A span of 0
        // counts as 1, so a cell at column 2 with span 3 covers columns 2, 3 and 4.
        for (int i = 0, len = cellcase.size(); i < len; i++) {
            CellElement ce = (CellElement) cellcase.get(i);
            if (column >= ce.getColumn() && column < ce.getColumn() + Math.max(ce.getColumnSpan(), 1)
                    && row >= ce.getRow() && row < ce.getRow() + Math.max(ce.getRowSpan(), 1)) {
                return ce;
            }
        }
        return null;
    }

    public void addCellElement(CellElement ce) {
        addCellElement(ce, true);
    }

    /**
     * With override, cells that overlap the new one are removed first; without it the new cell is
     * not added where another cell starts.
     */
    public void addCellElement(CellElement ce, boolean override) {
        // A null cell is ignored.
        if (ce == null) {
            return;
        }
        // Scanned from the end so removing index i leaves the indexes still to visit unchanged.
        for (int i = cellcase.size() - 1; i >= 0; i--) {
            CellElement old = (CellElement) cellcase.get(i);
            if (overlaps(old, ce)) {
                // Without override, any overlap leaves the case unchanged; no cell has been
                // removed yet when this returns.
                if (!override) {
                    return;
                }
                cellcase.remove(i);
            }
        }
        cellcase.add(ce);
    }

    public void addCellElement(TemplateCellElement ce) {
        addCellElement((CellElement) ce, true);
    }

    public void addCellElement(TemplateCellElement ce, boolean override) {
        addCellElement((CellElement) ce, override);
    }

    /**
     * Two areas overlap when they meet on both axes; spans below 1 count as 1. Column 0 span 2 and
     * column 1 span 1 overlap; column 0 span 1 and column 1 do not.
     */
    private static boolean overlaps(CellElement a, CellElement b) {
        return a.getColumn() < b.getColumn() + Math.max(b.getColumnSpan(), 1)
                && b.getColumn() < a.getColumn() + Math.max(a.getColumnSpan(), 1)
                && a.getRow() < b.getRow() + Math.max(b.getRowSpan(), 1)
                && b.getRow() < a.getRow() + Math.max(a.getRowSpan(), 1);
    }

    public boolean removeCellElement(CellElement ce) {
        for (int i = 0; i < cellcase.size(); i++) {
            // Matched by identity, not equals, so an equal copy is not removed.
            if (cellcase.get(i) == ce) {
                cellcase.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean removeCellElement(TemplateCellElement ce) {
        return removeCellElement((CellElement) ce);
    }

    /**
     * Returns the removed cell, or null when no cell covers the place.
     */
    public CellElement removeCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        if (ce != null) {
            removeCellElement(ce);
        }
        return ce;
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) removeCellElement(column, row);
    }

    public void removeAllCellElements() {
        cellcase.clear();
    }

    /**
     * The cells sorted by row, then column.
     */
    public Iterator cellIterator() {
        // Sorted on a copy, so callers may add or remove cells while iterating, and the case's own
        // order is untouched.
        List sorted = new ArrayList(cellcase);
        Collections.sort(sorted, new Comparator() {
            public int compare(Object o1, Object o2) {
                CellElement a = (CellElement) o1;
                CellElement b = (CellElement) o2;
                return a.getRow() != b.getRow() ? a.getRow() - b.getRow() : a.getColumn() - b.getColumn();
            }
        });
        return sorted.iterator();
    }

    public Iterator getColumn(int column) {
        List l = new ArrayList();
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce.getColumn() == column) {
                l.add(ce);
            }
        }
        return l.iterator();
    }

    public Iterator getRow(int row) {
        List l = new ArrayList();
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            if (ce.getRow() == row) {
                l.add(ce);
            }
        }
        return l.iterator();
    }

    public int getRowCount() {
        int count = 0;
        for (int i = 0; i < cellcase.size(); i++) {
            CellElement ce = (CellElement) cellcase.get(i);
            // Rows up to the end of the lowest cell: a cell at row 4 with span 2 gives 6; an empty
            // case gives 0.
            count = Math.max(count, ce.getRow() + Math.max(ce.getRowSpan(), 1));
        }
        return count;
    }

    public int getColumnCount() {
        int count = 0;
        for (int i = 0; i < cellcase.size(); i++) {
            CellElement ce = (CellElement) cellcase.get(i);
            count = Math.max(count, ce.getColumn() + Math.max(ce.getColumnSpan(), 1));
        }
        return count;
    }

    public Iterator floatIterator() {
        // A copy, so the iterator is unaffected by later adds and removes.
        return new ArrayList(floatList).iterator();
    }

    public void addFloatElement(FloatElement fe) {
        if (fe != null) {
            // A named float replaces one of the same name; unnamed floats are always appended.
            if (fe.getName() != null) {
                removeFloatElement(fe.getName());
            }
            floatList.add(fe);
        }
    }

    public FloatElement getFloatElement(String name) {
        for (int i = 0; i < floatList.size(); i++) {
            FloatElement fe = (FloatElement) floatList.get(i);
            if (ComparatorUtils.equals(name, fe.getName())) {
                return fe;
            }
        }
        return null;
    }

    public boolean removeFloatElement(String name) {
        FloatElement fe = getFloatElement(name);
        return fe != null && floatList.remove(fe);
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeightList.get(row).toFU());
    }

    public void setRowHeight(int row, UNIT height) {
        rowHeightList.set(row, height);
    }

    public FU getColumnWidth(int column) {
        return FU.getInstance(columnWidthList.get(column).toFU());
    }

    public void setColumnWidth(int column, UNIT width) {
        columnWidthList.set(column, width);
    }

    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList;
    }

    /**
     * The list is kept as given, not copied.
     */
    public void setRowHeightList_DEC(DynamicUnitList list) {
        this.rowHeightList = list;
    }

    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    public void setColumnWidthList_DEC(DynamicUnitList list) {
        this.columnWidthList = list;
    }

    /**
     * Moves the cells at and below the row one row down; a cell spanning the row grows.
     */
    public void insertRow(int rowIndex) {
        // Cells at or below the row move down; a cell starting above and reaching into the row
        // grows. A cell at row 1 with span 3 and an insert at row 2 becomes span 4.
        for (int i = 0; i < cellcase.size(); i++) {
            CellElement ce = (CellElement) cellcase.get(i);
            if (ce.getRow() >= rowIndex) {
                ce.setRow(ce.getRow() + 1);
            } else if (ce.getRow() + ce.getRowSpan() > rowIndex) {
                ce.setRowSpan(ce.getRowSpan() + 1);
            }
        }
        // Heights shift with the cells so each row keeps its height.
        rowHeightList.insert(rowIndex);
    }

    /**
     * Removes the cells that start in the row and moves those below one row up.
     */
    public void removeRow(int rowIndex) {
        // From the end so removing index i does not skip a cell.
        for (int i = cellcase.size() - 1; i >= 0; i--) {
            CellElement ce = (CellElement) cellcase.get(i);
            // A single-row cell in the row goes; a spanning one starting there falls through to
            // the last branch and shrinks by one, as does one reaching in from above.
            if (ce.getRow() == rowIndex && ce.getRowSpan() <= 1) {
                cellcase.remove(i);
            } else if (ce.getRow() > rowIndex) {
                ce.setRow(ce.getRow() - 1);
            } else if (ce.getRow() + ce.getRowSpan() > rowIndex) {
                ce.setRowSpan(ce.getRowSpan() - 1);
            }
        }
        rowHeightList.remove(rowIndex);
    }

    /**
     * Same rules as insertRow, on columns.
     */
    public void insertColumn(int columnIndex) {
        for (int i = 0; i < cellcase.size(); i++) {
            CellElement ce = (CellElement) cellcase.get(i);
            if (ce.getColumn() >= columnIndex) {
                ce.setColumn(ce.getColumn() + 1);
            } else if (ce.getColumn() + ce.getColumnSpan() > columnIndex) {
                ce.setColumnSpan(ce.getColumnSpan() + 1);
            }
        }
        columnWidthList.insert(columnIndex);
    }

    /**
     * Same rules as removeRow, on columns.
     */
    public void removeColumn(int columnIndex) {
        for (int i = cellcase.size() - 1; i >= 0; i--) {
            CellElement ce = (CellElement) cellcase.get(i);
            if (ce.getColumn() == columnIndex && ce.getColumnSpan() <= 1) {
                cellcase.remove(i);
            } else if (ce.getColumn() > columnIndex) {
                ce.setColumn(ce.getColumn() - 1);
            } else if (ce.getColumn() + ce.getColumnSpan() > columnIndex) {
                ce.setColumnSpan(ce.getColumnSpan() - 1);
            }
        }
        columnWidthList.remove(columnIndex);
    }

    public void readXML(XMLableReader reader) {
        // On the attribute step the cells and floats are cleared; those from child nodes are then
        // appended.
        if (reader.isAttr()) {
            cellcase.clear();
            floatList.clear();
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("RowHeight".equals(tagName)) {
                rowHeightList = readUnitList(reader, UNITConstants.DEFAULT_ROW_HEIGHT);
            } else if ("ColumnWidth".equals(tagName)) {
                columnWidthList = readUnitList(reader, UNITConstants.DEFAULT_COL_WIDTH);
            } else if ("CellElementList".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        // Both tag names are read as cells; every cell is built by
                        // createDefaultCellElementCase.
                        if (reader.isChildNode() && ("C".equals(reader.getTagName()) || "CellElement".equals(reader.getTagName()))) {
                            CellElement ce = createDefaultCellElementCase();
                            reader.readXMLObject(ce);
                            // Appended without the overlap check of addCellElement.
                            cellcase.add(ce);
                        }
                    }
                });
            } else if ("FloatElementList".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && FloatElement.XML_TAG.equals(reader.getTagName())) {
                            FloatElement fe = new FloatElement();
                            reader.readXMLObject(fe);
                            floatList.add(fe);
                        }
                    }
                });
            } else if ("StyleList".equals(tagName)) {
                // Styles go to the shared synchronized style list, not to this case.
                SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
            }
        }
    }

    private static DynamicUnitList readUnitList(XMLableReader reader, UNIT defaultValue) {
        // A missing defaultValue attribute falls back to the given default.
        long def = reader.getAttrAsLong("defaultValue", defaultValue.toFU());
        DynamicUnitList list = new DynamicUnitList(FU.getInstance(def));
        list.parseFUString(reader.getElementValue());
        return list;
    }

    /**
     * Writes the sizes, the cells (each with the index of its style in the StyleList written
     * after them) and the float elements.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RowHeight").attr("defaultValue", rowHeightList.getDefaultValue().toFU())
                .textNode(rowHeightList.toFUString()).end();
        writer.startTAG("ColumnWidth").attr("defaultValue", columnWidthList.getDefaultValue().toFU())
                .textNode(columnWidthList.toFUString()).end();

        // Distinct non-default styles in the order first met; a cell's s attribute is its index
        // here.
        List styles = new ArrayList();
        writer.startTAG("CellElementList");
        for (Iterator it = cellIterator(); it.hasNext();) {
            CellElement ce = (CellElement) it.next();
            // Cells are written in row, then column order; spans of 1 or less are not written.
            writer.startTAG("C").attr("c", ce.getColumn()).attr("r", ce.getRow());
            if (ce.getColumnSpan() > 1) {
                writer.attr("cs", ce.getColumnSpan());
            }
            if (ce.getRowSpan() > 1) {
                writer.attr("rs", ce.getRowSpan());
            }
            Style style = ce.getStyle();
            // A cell with no style or the default style gets no s attribute.
            if (style != null && !Style.DEFAULT_STYLE.equals(style)) {
                int index = styles.indexOf(style);
                if (index < 0) {
                    index = styles.size();
                    styles.add(style);
                }
                writer.attr("s", index);
            }
            ce.writeXML(writer);
            writer.end();
        }
        writer.end();

        // StyleList comes after the cells, and only when some cell has a style.
        if (!styles.isEmpty()) {
            writer.startTAG("StyleList");
            for (int i = 0; i < styles.size(); i++) {
                ((Style) styles.get(i)).writeXML(writer);
            }
            writer.end();
        }

        if (!floatList.isEmpty()) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < floatList.size(); i++) {
                ((FloatElement) floatList.get(i)).writeXML(writer);
            }
            writer.end();
        }
    }

    /**
     * Copies everything but the cells into the given case.
     */
    public void cloneWithoutCellCase(AbstractElementCase target) throws CloneNotSupportedException {
        if (target == null) {
            return;
        }
        // The target's lists are replaced by copies, so the two cases share no sizes or floats.
        target.rowHeightList = (DynamicUnitList) rowHeightList.clone();
        target.columnWidthList = (DynamicUnitList) columnWidthList.clone();
        target.floatList = new ArrayList();
        for (int i = 0; i < floatList.size(); i++) {
            target.floatList.add(((FloatElement) floatList.get(i)).clone());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the cell list; it is replaced by a list of cloned cells so changes to
        // one case don't reach the other.
        AbstractElementCase c = (AbstractElementCase) super.clone();
        cloneWithoutCellCase(c);
        c.cellcase = new ArrayList();
        for (int i = 0; i < cellcase.size(); i++) {
            c.cellcase.add(((CellElement) cellcase.get(i)).clone());
        }
        return c;
    }

    /**
     * Equal when sizes, floats and the cells with their places are equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractElementCase)) {
            return false;
        }
        AbstractElementCase o = (AbstractElementCase) obj;
        if (!ComparatorUtils.equals(rowHeightList, o.rowHeightList)
                || !ComparatorUtils.equals(columnWidthList, o.columnWidthList)
                || !ComparatorUtils.equals(floatList, o.floatList)
                || cellcase.size() != o.cellcase.size()) {
            return false;
        }
        // Both sides are sorted by row then column, so cells are compared place by place; equal
        // sizes keep b.next() in step with a.
        Iterator a = cellIterator();
        Iterator b = o.cellIterator();
        while (a.hasNext()) {
            CellElement x = (CellElement) a.next();
            CellElement y = (CellElement) b.next();
            if (x.getColumn() != y.getColumn() || x.getRow() != y.getRow()
                    || x.getColumnSpan() != y.getColumnSpan() || x.getRowSpan() != y.getRowSpan()
                    || !ComparatorUtils.equals(x, y)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        // Only the cell count, which equal cases share, so the hash agrees with equals.
        return cellcase.size();
    }
}
