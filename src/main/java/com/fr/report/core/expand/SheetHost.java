package com.fr.report.core.expand;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.main.FineBook;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.AbstractECReport;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.core.executor.PolySheetExecutor;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.parser.ColumnRowLiteral;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Executes an element case of a template: cells bound to a data set column expand down or across,
 * one cell a group of records, the cells whose left (up) parent they are follow them, and formula
 * cells are computed over the expanded cells. The result is a CellGrid of ExpandCells.
 */
public class SheetHost extends BlockExecuter {
    private TemplateReport report;
    private TemplateElementCase template;
    private PolySheetExecutor sheetExecutor;
    private ElementFactory bodyFactory = new ElementFactory();
    private CellGrid cellGrid;
    /** template cell -> Box list of what it expanded into */
    private Map relationMap = new HashMap();
    /**
     * Data set name -> its DataModel, or null when none was found; filled during one execute and
     * emptied at its end.
     */
    private Map dataModels = new HashMap();
    /**
     * Never reset, so instance ids stay unique across execute calls and across cells appended
     * later.
     */
    private int instanceCount;
    /** template cell -> its CellNode, its CellBody (filled by execute) */
    private CellNode[][] cellNodes;
    private CellBody[][] boxGrid;
    /** the result book being built, holding the sheets executed before this one */
    private FineBook resultBook;

    public SheetHost(TemplateReport report, TemplateElementCase template, Map parameterMap, PolySheetExecutor sheetExecutor) {
        // A null parameter map is taken as empty.
        super(parameterMap == null ? Collections.EMPTY_MAP : parameterMap);
        this.report = report;
        this.template = template;
        this.sheetExecutor = sheetExecutor;
        this.calculator = Calculator.createCalculator();
        if (report != null) {
            calculator.setAttribute(TableDataSource.class, report.getBook());
            calculator.setAttribute(Report.class, report);
        }
        // Parameters are pushed first, then the cell references of ReportContext.
        calculator.pushNameSpace(ParameterHelper.toNameSpace(this.sheetContext));
        calculator.pushNameSpace(new ReportContext(this));
    }

    public TemplateReport getReport() {
        return report;
    }

    public FineBook getBook() {
        return report == null ? null : report.getBook();
    }

    public TemplateElementCase getTemplate() {
        return template;
    }

    public PolySheetExecutor getSheetExecutor() {
        return sheetExecutor;
    }

    public ElementFactory getBodyFactory() {
        return bodyFactory;
    }

    /**
     * The factory that makes the result cells: ReportElementFactory gives writable cells.
     */
    public void setBodyFactory(ElementFactory bodyFactory) {
        this.bodyFactory = bodyFactory;
    }

    /**
     * The expanded cells; null before startExecution.
     */
    public CellGrid getCellGrid() {
        return cellGrid;
    }

    /**
     * Template cell place -> the expanded cells (ExpandCells) made from it.
     */
    public Map getRelationMap() {
        return relationMap;
    }

    /**
     * The cells that the template cell at columnRow expanded into; with a parent cell, only those
     * that belong to the same records as that parent.
     */
    public ExpandCell[] getExpandedCells(ColumnRow columnRow, ExpandCell parent) {
        // relationMap is filled by execute; before it, or for a place that made no cell, the
        // answer is empty.
        List boxes = (List) relationMap.get(columnRow);
        if (boxes == null) {
            return new ExpandCell[0];
        }
        // A parent that is not a box of this grid filters nothing.
        Box pb = parent == null ? null : cellGrid.boxOf(parent);
        List res = new ArrayList();
        for (int i = 0; i < boxes.size(); i++) {
            Box b = (Box) boxes.get(i);
            if (pb == null || b.related(pb)) {
                res.add(b.cell);
            }
        }
        return (ExpandCell[]) res.toArray(new ExpandCell[res.size()]);
    }

    /**
     * Expands the template; returns the time it started.
     */
    public long startExecution(int sheetType) {
        // Taken before references are gathered and the template expanded, so the time
        // createResultBlock logs covers both.
        long start = System.currentTimeMillis();
        if (sheetExecutor != null && template != null) {
            // The block references of every formula are handed to the executor before execute
            // computes the formulas that use them.
            List literals = new ArrayList();
            for (Iterator it = template.cellIterator(); it.hasNext();) {
                Object v = ((TemplateCellElement) it.next()).getValue();
                if (v instanceof Formula) {
                    try {
                        // A formula that fails to parse is logged and skipped; the others are
                        // still collected.
                        calculator.parse(((Formula) v).getContent()).trav4HuntBIL(literals);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
            sheetExecutor.resolveReferences(literals, this);
        }
        execute();
        return start;
    }

    /**
     * The result block of a poly report: the expanded cells in a ResultECBlock.
     */
    public ResultBlock createResultBlock(int sheetType, long startTime) {
        // Expands only when nothing was expanded yet, so the grid of startExecution is reused.
        if (cellGrid == null) {
            execute();
        }
        ResultECBlock block = new ResultECBlock();
        if (template instanceof AbstractPolyECBlock) {
            // The block takes the template's settings but not its cells; a failed clone is logged
            // and the block goes on without them.
            try {
                ((AbstractPolyECBlock) template).cloneWithoutCellCase(block);
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        // Cells go in row by row, left to right, the order of cellIterator.
        for (Iterator it = cellGrid.cellIterator(); it.hasNext();) {
            block.addCellElement((ExpandCell) it.next());
        }
        // Cleared only after the cells are in the block.
        clear();
        FRContext.getLogger().info("Block executed in " + (System.currentTimeMillis() - startTime) + "ms");
        return block;
    }

    /**
     * Expands the template (when not done yet) into a result sheet: its cells, the template
     * sheet's settings, and each result row's (column's) height (width) and template row (column).
     */
    public void fill(CalculatableResWorkSheet result) {
        if (cellGrid == null) {
            execute();
        }
        // Result row (column) -> template row (column); -1 marks one no cell came from.
        int[] rowMap = new int[cellGrid.getRowCount()];
        int[] colMap = new int[cellGrid.getColumnCount()];
        Arrays.fill(rowMap, -1);
        Arrays.fill(colMap, -1);
        for (Iterator it = cellGrid.cellIterator(); it.hasNext();) {
            ExpandCell cell = (ExpandCell) it.next();
            if (result instanceof RecordWriteSheet) {
                // a write sheet refuses cell edits; it is given the expanded cells as they are
                ((List) result.getCellCase()).add(cell);
            } else {
                result.addCellElement(cell);
            }
            // A cell with no template place is added but leaves the maps as they are.
            ColumnRow tpl = cell.getColumnRow();
            if (tpl != null) {
                // A spanning cell maps each result row it covers; a span of 0 counts as 1.
                // Example: a cell at result row 10 from template row 2 spanning 3 rows maps 10,
                // 11, 12 to 2, 3, 4.
                for (int i = 0; i < Math.max(1, cell.getRowSpan()); i++) {
                    rowMap[cell.getRow() + i] = tpl.getRow() + i;
                }
                for (int i = 0; i < Math.max(1, cell.getColumnSpan()); i++) {
                    colMap[cell.getColumn() + i] = tpl.getColumn() + i;
                }
            }
        }
        // Rows and columns with no cell keep the sheet's default size.
        if (template != null) {
            for (int r = 0; r < rowMap.length; r++) {
                if (rowMap[r] >= 0) {
                    result.setRowHeight(r, template.getRowHeight(rowMap[r]));
                }
            }
            for (int c = 0; c < colMap.length; c++) {
                if (colMap[c] >= 0) {
                    result.setColumnWidth(c, template.getColumnWidth(colMap[c]));
                }
            }
        }
        result.setMappingArrays(rowMap, colMap);
        if (report instanceof AbstractECReport) {
            AbstractECReport ec = (AbstractECReport) report;
            result.setReportSettings(ec.getReportSettings());
            result.setReportPageAttr(resultPageAttr(ec.getReportPageAttr(), rowMap, colMap));
            // the header and footer kinds are small indexes (each page, first, last, odd, even)
            for (int i = 0; i < 8; i++) {
                result.setHeader(i, ec.getHeader(i));
                result.setFooter(i, ec.getFooter(i));
            }
            // the float elements, anchored on the first result row and column of their own
            for (Iterator it = ec.floatIterator(); it.hasNext();) {
                try {
                    FloatElement fe = (FloatElement) ((FloatElement) it.next()).clone();
                    // When no result row (column) comes from the template one or a later one, the
                    // float element keeps its template place.
                    int r = resultIndex(fe.getRow(), rowMap, true), c = resultIndex(fe.getColumn(), colMap, true);
                    fe.setRow(r < 0 ? fe.getRow() : r);
                    fe.setColumn(c < 0 ? fe.getColumn() : c);
                    result.addFloatElement(fe);
                } catch (CloneNotSupportedException e) {
                    // A float element that cannot be cloned stops the fill.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * The template's repeated rows and columns moved to the result rows and columns expanded
     * from them.
     */
    private static ReportPageAttrProvider resultPageAttr(ReportPageAttrProvider attr, int[] rowMap, int[] colMap) {
        // Not a ReportPageAttr, or no repeats in use: the template's own object is used as it is.
        if (!(attr instanceof ReportPageAttr) || ((ReportPageAttr) attr).isUnUsed()) {
            return attr;
        }
        ReportPageAttr res;
        try {
            // Cloned so the template's page settings stay as they are.
            res = (ReportPageAttr) attr.clone();
        } catch (CloneNotSupportedException e) {
            // A failed clone keeps the template's rows and columns.
            return attr;
        }
        // From rows take the first result row at or after the template row, To rows the last one
        // at or before it, so the repeat covers every result row expanded from the template range.
        res.setRepeatHeaderRowFrom(resultIndex(attr.getRepeatHeaderRowFrom(), rowMap, true));
        res.setRepeatHeaderRowTo(resultIndex(attr.getRepeatHeaderRowTo(), rowMap, false));
        res.setRepeatFooterRowFrom(resultIndex(attr.getRepeatFooterRowFrom(), rowMap, true));
        res.setRepeatFooterRowTo(resultIndex(attr.getRepeatFooterRowTo(), rowMap, false));
        res.setRepeatHeaderColumnFrom(resultIndex(attr.getRepeatHeaderColumnFrom(), colMap, true));
        res.setRepeatHeaderColumnTo(resultIndex(attr.getRepeatHeaderColumnTo(), colMap, false));
        res.setRepeatFooterColumnFrom(resultIndex(attr.getRepeatFooterColumnFrom(), colMap, true));
        res.setRepeatFooterColumnTo(resultIndex(attr.getRepeatFooterColumnTo(), colMap, false));
        return res;
    }

    /** The first result index from the template index on, or the last one up to it; -1 for none. */
    private static int resultIndex(int tpl, int[] map, boolean first) {
        int found = -1;
        // With first the loop stops at the first hit, else it runs to the end and keeps the last;
        // a negative template index gives -1.
        for (int i = 0; tpl >= 0 && i < map.length && (found < 0 || !first); i++) {
            // Example: map {-1,0,1,1,2} and tpl 1: first gives 2, last gives 3.
            if (first ? map[i] >= tpl : map[i] >= 0 && map[i] <= tpl) {
                found = i;
            }
        }
        return found;
    }

    /**
     * Expands the template into the cell grid.
     */
    public CellGrid execute() {
        // Each call starts a new grid and empties relationMap, so earlier results are replaced.
        cellGrid = new CellGrid();
        cellGrid.host = this;
        relationMap.clear();
        if (template == null) {
            return cellGrid;
        }
        // Copied into a list because the parent searches and layouts walk the cells many times.
        List cells = new ArrayList();
        for (Iterator it = template.cellIterator(); it.hasNext();) {
            cells.add(it.next());
        }
        // Every cell's parents are found before any layout, since a band needs all its children.
        Map vParent = new HashMap(), hParent = new HashMap();
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement ce = (TemplateCellElement) cells.get(i);
            vParent.put(ce, findParent(ce, cells, true));
            hParent.put(ce, findParent(ce, cells, false));
        }
        Map vInst = new HashMap(), hInst = new HashMap();
        // Rows and columns are laid out apart; a cell's place is the cross of its vertical and its
        // horizontal instances.
        layoutBand(null, cells, vParent, true, new Ctx(), new HashMap(), 0, vInst);
        layoutBand(null, cells, hParent, false, new Ctx(), new HashMap(), 0, hInst);
        List formulaBoxes = new ArrayList();
        Map rowGroups = new HashMap(), columnGroups = new HashMap();
        Map bodies = new HashMap();
        // buildNodes makes boxGrid, which the loop below fills, so it runs first.
        buildNodes(cells, vParent, hParent);
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement ce = (TemplateCellElement) cells.get(i);
            // Style and GUI attribute are wrapped once for each template cell, so all its copies
            // share them.
            CellBody body = bodyFactory.createReport(new CellStyle(ce.getStyle()), new CellStyle(ce.getCellGUIAttr()));
            body.setCellElement(ce);
            bodies.put(ce, body);
            boxGrid[ce.getRow()][ce.getColumn()] = body;
            List vs = (List) vInst.get(ce), hs = (List) hInst.get(ce);
            // One cell for each pair of a row instance and a column instance.
            for (int v = 0; vs != null && v < vs.size(); v++) {
                for (int h = 0; hs != null && h < hs.size(); h++) {
                    Inst vi = (Inst) vs.get(v), hi = (Inst) hs.get(h);
                    // The copy sees only the records both instances allow.
                    Ctx ctx = vi.ctx.and(hi.ctx);
                    Object value = cellValue(ce, vi, hi, ctx);
                    ExpandCell cell = bodyFactory.createCellElement(value, body);
                    cell.setColumn(hi.pos);
                    cell.setColumnSpan(Math.max(1, hi.span));
                    cell.setRow(vi.pos);
                    cell.setRowSpan(Math.max(1, vi.span));
                    cell.setStyle(ce.getStyle());
                    cell.setNameHyperlinkGroup(ce.getNameHyperlinkGroup());
                    cell.setCellPageAttr(ce.getCellPageAttr());
                    // An expanding cell is keyed in one direction's path only, so merging
                    // overwrites no key.
                    Map path = new HashMap(vi.path);
                    path.putAll(hi.path);
                    Box box = new Box(cell, path);
                    cellGrid.add(box);
                    joinExpandGroups(cell, ce, vi.path, rowGroups, true);
                    joinExpandGroups(cell, ce, hi.path, columnGroups, false);
                    ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                    addRelation(cr, box);
                    // Formulas are computed only once every cell exists, so a reference can reach
                    // cells placed later.
                    if (value instanceof Formula) {
                        formulaBoxes.add(box);
                    }
                }
            }
        }
        // Parents are linked after all cells exist, because relatedCell searches all copies of the
        // parent place.
        linkParents(cells, vParent, hParent, bodies);
        // A formula already computed through a reference is no longer a Formula, and evaluate just
        // returns its value.
        for (int i = 0; i < formulaBoxes.size(); i++) {
            evaluate((Box) formulaBoxes.get(i));
        }
        // The models serve one execute only; the next call fetches them again.
        releaseData();
        return cellGrid;
    }

    private void addRelation(ColumnRow cr, Box box) {
        // The first box of a place sets the entry's target; later ones are only appended.
        RelationEntry list = (RelationEntry) relationMap.get(cr);
        if (list == null) {
            relationMap.put(cr, list = new RelationEntry());
            list.setTarget(box.cell);
        }
        list.add(box);
    }

    /**
     * The template cells as CellNodes chained to the parents they expand with (left parent for a
     * cell that expands down or not at all, up parent for one expanding across): a node's sons
     * are its parents, so the chain is walked from its lowest cell up.
     */
    private void buildNodes(List cells, Map vParent, Map hParent) {
        // Sized by the cells' own places, not their spans.
        int rows = 0, cols = 0;
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement ce = (TemplateCellElement) cells.get(i);
            rows = Math.max(rows, ce.getRow() + 1);
            cols = Math.max(cols, ce.getColumn() + 1);
        }
        cellNodes = new CellNode[rows][cols];
        boxGrid = new CellBody[rows][cols];
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement ce = (TemplateCellElement) cells.get(i);
            cellNodes[ce.getRow()][ce.getColumn()] = new CellNode(ce);
        }
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement ce = (TemplateCellElement) cells.get(i);
            // A cell that expands across chains to its up parent; any other, down or not
            // expanding, to its left parent.
            TemplateCellElement p = (TemplateCellElement) (direction(ce) == CellExpandAttr.LEFT_TO_RIGHT ? hParent.get(ce) : vParent.get(ce));
            if (p != null) {
                // When several cells share a parent, the parent's predecessor ends as the last of
                // them in cell order.
                cellNodes[ce.getRow()][ce.getColumn()].addSon(cellNodes[p.getRow()][p.getColumn()]);
            }
        }
    }

    /**
     * Links each body to the bodies of its template parents and each expanded cell to the
     * expanded parent cells of its own records.
     */
    private void linkParents(List cells, Map vParent, Map hParent, Map bodies) {
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement ce = (TemplateCellElement) cells.get(i);
            TemplateCellElement lp = (TemplateCellElement) vParent.get(ce), up = (TemplateCellElement) hParent.get(ce);
            ((CellBody) bodies.get(ce)).setLeftParent((CellBody) bodies.get(lp));
            ((CellBody) bodies.get(ce)).setUpParent((CellBody) bodies.get(up));
            List boxes = (List) relationMap.get(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
            for (int j = 0; boxes != null && j < boxes.size(); j++) {
                Box b = (Box) boxes.get(j);
                // each cell has a record body of the template cell's body, linked to its parent cells
                CellBody group = bodyFactory.createBody(relatedCell(lp, b), relatedCell(up, b));
                ((CellBody) bodies.get(ce)).addBody(group);
                group.setCell(b.cell);
                b.cell.setBody(group);
                // The cell takes the parents its record body found, so cell and body agree.
                b.cell.setParents(group.getLeftParent(), group.getUpParent());
            }
        }
    }

    private ExpandCell relatedCell(TemplateCellElement parent, Box box) {
        if (parent == null) {
            return null;
        }
        List boxes = (List) relationMap.get(ColumnRow.valueOf(parent.getColumn(), parent.getRow()));
        for (int i = 0; boxes != null && i < boxes.size(); i++) {
            Box b = (Box) boxes.get(i);
            // The first copy sharing the box's records is taken; null when the parent has none
            // there.
            if (b.related(box)) {
                return b.cell;
            }
        }
        return null;
    }

    /**
     * The template cells as expansion chains, by template row then column; null before execute.
     */
    public CellNode[][] getCellNodes() {
        return cellNodes;
    }

    /**
     * The bodies of the template cells, by template row then column; null before execute.
     */
    public CellBody[][] getBoxGrid() {
        return boxGrid;
    }

    /**
     * The expanded cells of the template cells in the range; at a place (the ColumnRow attribute
     * of the calculator, a result cell) only those in its records.
     */
    public ExpandCell[] getRangeCells(ColumnRowRange range) {
        List res = new ArrayList();
        ColumnRow[] crs = range.getColumnRows();
        // The place is a result cell's ColumnRow; with no cell there every copy is given.
        Object place = calculator.getAttribute(ColumnRow.class);
        ExpandCell current = cellGrid == null || !(place instanceof ColumnRow) ? null : cellGrid.getCellElement(((ColumnRow) place).getColumn(), ((ColumnRow) place).getRow());
        for (int i = 0; crs != null && i < crs.length; i++) {
            res.addAll(Arrays.asList(getExpandedCells(crs[i], current)));
        }
        return (ExpandCell[]) res.toArray(new ExpandCell[res.size()]);
    }

    /**
     * The result book being built, whose sheets (executed before this one) sheet references of
     * other sheets read.
     */
    public void setResultBook(FineBook resultBook) {
        this.resultBook = resultBook;
    }

    /**
     * The expanded cells a sheet reference names: those of this sheet's template cells when it
     * names this sheet; for another sheet, those its result sheet (executed already) expanded from
     * the template cells, or null when it has none yet.
     */
    public Object getSheetCells(FineBook book, ColumnRowLiteral atom, String sheetName) {
        if (book == null || atom == null || report == null) {
            return null;
        }
        // This sheet: the cells of this run, filtered by the current place.
        if (book.indexOfSheet(sheetName) == book.indexOf(report)) {
            return getRangeCells(atom.getRange());
        }
        int index = resultBook == null ? -1 : resultBook.indexOfSheet(sheetName);
        // A sheet not yet in the result book, or not an element case, gives null.
        if (index < 0 || !(resultBook.getReport(index) instanceof ElementCase)) {
            return null;
        }
        List tpl = Arrays.asList(atom.getRange().getColumnRows());
        List res = new ArrayList();
        for (Iterator it = ((ElementCase) resultBook.getReport(index)).cellIterator(); it.hasNext();) {
            Object c = it.next();
            // Matched by template place, so every copy of the named template cells is given, in
            // the result sheet's order.
            if (c instanceof ExpandCell && tpl.contains(((ExpandCell) c).getColumnRow())) {
                res.add(c);
            }
        }
        return res.toArray(new ExpandCell[res.size()]);
    }

    /**
     * A sheet reference: this sheet's own name like a plain reference, another sheet's to the
     * values of the cells of its result; one value alone, several as an FArray.
     */
    Object resolveSheet(String sheetName, ColumnRowLiteral atom) {
        FineBook book = getBook();
        // This sheet resolves against the live grid like A1, computing formulas on demand.
        if (book != null && report != null && book.indexOfSheet(sheetName) == book.indexOf(report)) {
            return resolve(atom.getRange().getColumnRows());
        }
        ExpandCell[] cells = (ExpandCell[]) getSheetCells(book, atom, sheetName);
        FArray values = new FArray();
        for (int i = 0; cells != null && i < cells.length; i++) {
            values.add(cells[i].getValue());
        }
        // No values give null here, whereas resolve gives Primitive.NULL.
        return values.length() == 0 ? null : values.length() == 1 ? values.elementAt(0) : values;
    }

    /**
     * Calls the visitor with the cells of each son template cell that lie in the records of place.
     */
    public void visitSonChains(ExpandCell place, CellVisitor visitor) {
        ColumnRow cr = place.getColumnRow();
        // A place with no template place, or outside the template arrays, has no sons.
        if (cr == null || cellNodes == null || cr.getRow() >= cellNodes.length || cr.getColumn() >= cellNodes[cr.getRow()].length) {
            return;
        }
        CellNode node = cellNodes[cr.getRow()][cr.getColumn()];
        // Every node is checked for one whose sons hold node, that is each template cell chained
        // to this one as its parent.
        for (int i = 0; node != null && i < cellNodes.length * cellNodes[0].length; i++) {
            CellNode n = cellNodes[i / cellNodes[0].length][i % cellNodes[0].length];
            if (n == null || !n.sons.contains(node)) {
                continue;
            }
            TemplateCellElement son = n.cell;
            // Only copies in the records of place; a son with none there is skipped.
            ExpandCell[] cells = getExpandedCells(ColumnRow.valueOf(son.getColumn(), son.getRow()), place);
            if (cells.length > 0) {
                visitor.visit(cells);
            }
        }
    }

    /**
     * Calls the callback with every cell under place, sons of sons included.
     */
    public void visitSons(ExpandCell place, final CellDeleteCallback callback) {
        visitSonChains(place, new CellVisitor() {
            public void visit(ExpandCell[] son) {
                for (int i = 0; i < son.length; i++) {
                    // Each cell reaches the callback before the cells under it.
                    callback.onDelete(son[i]);
                    visitSons(son[i], callback);
                }
            }
        });
    }

    /**
     * Puts the cell in the group of each record it lies in (expanding template cell, instance
     * id of the path); a writable cell made by the expanding cell itself heads that group.
     */
    private static void joinExpandGroups(ExpandCell cell, TemplateCellElement ce, Map path, Map groups, boolean down) {
        for (Iterator it = path.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // The key is the expanding template cell with the instance id, so each record of each
            // expanding cell has one group.
            List key = Arrays.asList(new Object[]{e.getKey(), e.getValue()});
            ExpandCellGroup group = (ExpandCellGroup) groups.get(key);
            if (group == null) {
                groups.put(key, group = new ExpandCellGroup());
            }
            group.addExpandCell(cell);
            // Only the expanding cell's own copy lists the group among its row (column) groups;
            // the other cells of the band are members only.
            if (e.getKey() == ce && cell instanceof ValueCell) {
                List own = down ? ((ValueCell) cell).getRowExpandGroups() : ((ValueCell) cell).getColumnExpandGroups();
                if (!own.contains(group)) {
                    own.add(group);
                }
            }
        }
    }

    /**
     * Computes a formula cell, in the records of its place; a formula met again while it is being
     * computed (a loop) stays unevaluated.
     */
    Object evaluate(Box box) {
        Object value = box.cell.getValue();
        // A computed value, or a formula already being computed further up the stack, comes back
        // as it is; the latter breaks reference loops.
        if (!(value instanceof Formula) || box.evaluating) {
            return value;
        }
        box.evaluating = true;
        // The outer place is saved so a nested evaluate, one formula referring to another, puts it
        // back afterwards.
        Object oldBox = calculator.getAttribute(Box.class);
        Object oldCr = calculator.getAttribute(ColumnRow.class);
        calculator.setAttribute(Box.class, box);
        // resolve reads this place to keep references to the records of this cell.
        calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(box.cell.getColumn(), box.cell.getRow()));
        Object result;
        try {
            result = calculator.eval(((Formula) value).getContent());
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result = null;
        } finally {
            // Restored in finally, so an exception still leaves the outer place set.
            restore(Box.class, oldBox);
            restore(ColumnRow.class, oldCr);
            box.evaluating = false;
        }
        // The Formula is replaced by its result, so later calls return the value without computing
        // again.
        box.cell.setValue(result);
        return result;
    }

    private void restore(Object key, Object old) {
        // A place not set before is removed rather than set to null.
        if (old == null) {
            calculator.removeAttribute(key);
        } else {
            calculator.setAttribute(key, old);
        }
    }

    /**
     * What a cell reference means at the place being computed: the values of the cells expanded
     * from the referenced template cells that share the records of that place; one value alone,
     * several as an FArray.
     */
    Object resolve(ColumnRow[] templateCells) {
        if (cellGrid == null) {
            return null;
        }
        // Inside evaluate the Box is set; outside it the ColumnRow of a result cell picks the box
        // at that place.
        Box current = (Box) calculator.getAttribute(Box.class);
        if (current == null && calculator.getAttribute(ColumnRow.class) instanceof ColumnRow) {
            // writing: the place of the record, a result cell
            ColumnRow place = (ColumnRow) calculator.getAttribute(ColumnRow.class);
            // A place with no cell leaves current null, which takes every copy.
            current = (Box) cellGrid.byPlace.get(place);
        }
        List values = new ArrayList();
        for (int i = 0; i < templateCells.length; i++) {
            List boxes = (List) relationMap.get(templateCells[i]);
            for (int j = 0; boxes != null && j < boxes.size(); j++) {
                Box b = (Box) boxes.get(j);
                // Only copies sharing the records of the current box; with none, every copy.
                if (current == null || b.related(current)) {
                    // Referenced formulas are computed on demand, so one may refer to a formula
                    // later in the list.
                    values.add(evaluate(b));
                }
            }
        }
        // a cell of this sheet with nothing in it is empty (Primitive.NULL), not a name for the
        // name spaces after this one
        if (values.isEmpty() || values.size() == 1 && values.get(0) == null) {
            return Primitive.NULL;
        }
        // Example: A1 with 3 copies in the current records gives an FArray of 3 values.
        return values.size() == 1 ? values.get(0) : new FArray(values);
    }

    private Object cellValue(TemplateCellElement ce, Inst vi, Inst hi, Ctx ctx) {
        Object value = ce.getValue();
        // A data column expanding in one direction takes its group value in that direction; one
        // expanding in neither shows every group value of its records.
        if (value instanceof DSColumn) {
            byte dir = direction(ce);
            if (dir == CellExpandAttr.TOP_TO_BOTTOM) {
                return vi.value;
            } else if (dir == CellExpandAttr.LEFT_TO_RIGHT) {
                return hi.value;
            }
            List groups = groups((DSColumn) value, ctx);
            // No records: null; one group: its value alone; several: an FArray of group values in
            // first-met order.
            if (groups.isEmpty()) {
                return null;
            }
            if (groups.size() == 1) {
                return ((Group) groups.get(0)).value;
            }
            FArray array = new FArray();
            for (int i = 0; i < groups.size(); i++) {
                array.add(((Group) groups.get(i)).value);
            }
            return array;
        }
        if (value instanceof BaseChartCollection) {
            // a chart: its charts computed from the template's table data, at the cell's size
            int w = 0, h = 0;
            // The sizes of every template column and row the cell spans are summed, converted with
            // toPixI(96).
            for (int i = 0; i < ce.getColumnSpan(); i++) {
                w += template.getColumnWidth(ce.getColumn() + i).toPixI(96);
            }
            for (int i = 0; i < ce.getRowSpan(); i++) {
                h += template.getRowHeight(ce.getRow() + i).toPixI(96);
            }
            return ((BaseChartCollection) value).createChartPainterJustTableDataAndDealFormual(calculator, w, h);
        }
        if (value instanceof Formula) {
            try {
                // Each copy gets its own Formula, so copies do not share one object.
                return ((Formula) value).clone();
            } catch (CloneNotSupportedException e) {
                // A Formula that cannot be cloned is rebuilt from its content.
                return new Formula(((Formula) value).getContent());
            }
        }
        return value;
    }

    private static byte direction(TemplateCellElement ce) {
        CellExpandAttr ea = ce.getCellExpandAttr();
        // A cell with no expand attribute counts as not expanding.
        return ea == null ? CellExpandAttr.NONE : ea.getDirection();
    }

    /**
     * The left parent (vertical) or up parent (horizontal) of a cell: the one set on it, or by
     * default the nearest cell on the left (above) that expands down (across), or that cell's own
     * parent when it does not.
     */
    private TemplateCellElement findParent(TemplateCellElement ce, List cells, boolean vertical) {
        CellExpandAttr ea = ce.getCellExpandAttr();
        // A parent set on the cell wins over the default search.
        if (ea != null && !(vertical ? ea.isLeftParentDefault() : ea.isUpParentDefault())) {
            ColumnRow cr = vertical ? ea.getLeftParentColumnRow() : ea.getUpParentColumnRow();
            TemplateCellElement p = cr == null ? null : find(cells, cr.getColumn(), cr.getRow());
            // A set parent that is missing, the cell itself, or one whose own parents lead back to
            // the cell is dropped, so the chain cannot loop.
            return p == null || p == ce || isAncestor(ce, p, cells, vertical, 0) ? null : p;
        }
        TemplateCellElement nearest = null;
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement c = (TemplateCellElement) cells.get(i);
            // Vertical: a cell to the left whose rows cover this cell's row; horizontal: one above
            // whose columns cover its column.
            boolean before = vertical ? c.getRow() <= ce.getRow() && ce.getRow() < c.getRow() + Math.max(1, c.getRowSpan()) && c.getColumn() < ce.getColumn()
                    : c.getColumn() <= ce.getColumn() && ce.getColumn() < c.getColumn() + Math.max(1, c.getColumnSpan()) && c.getRow() < ce.getRow();
            // The closest wins: the greatest column (row) among the candidates.
            if (before && (nearest == null || (vertical ? c.getColumn() > nearest.getColumn() : c.getRow() > nearest.getRow()))) {
                nearest = c;
            }
        }
        if (nearest == null) {
            return null;
        }
        // The nearest cell is the parent only when it expands the same way; otherwise its own
        // parent is taken over.
        if (direction(nearest) == (vertical ? CellExpandAttr.TOP_TO_BOTTOM : CellExpandAttr.LEFT_TO_RIGHT)) {
            return nearest;
        }
        // Each step moves strictly left (up), so the recursion ends.
        return findParent(nearest, cells, vertical);
    }

    private boolean isAncestor(TemplateCellElement ce, TemplateCellElement p, List cells, boolean vertical, int depth) {
        // A walk longer than the number of cells means a loop among other cells; it counts as an
        // ancestor, so the set parent is refused.
        if (depth > cells.size()) {
            return true;
        }
        TemplateCellElement pp = findParent(p, cells, vertical);
        return pp != null && (pp == ce || isAncestor(ce, pp, cells, vertical, depth + 1));
    }

    private static TemplateCellElement find(List cells, int column, int row) {
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement c = (TemplateCellElement) cells.get(i);
            if (c.getColumn() == column && c.getRow() == row) {
                return c;
            }
        }
        return null;
    }

    private static int start(TemplateCellElement c, boolean vertical) {
        return vertical ? c.getRow() : c.getColumn();
    }

    private static int end(TemplateCellElement c, boolean vertical) {
        return start(c, vertical) + Math.max(1, vertical ? c.getRowSpan() : c.getColumnSpan()) - 1;
    }

    /** The last template row (column) of the band of a cell: its own and its children's. */
    private int bandEnd(TemplateCellElement c, List cells, Map parents, boolean vertical) {
        // Example: a cell at rows 2 to 3 with a child whose band ends at row 5 has a band ending
        // at row 5.
        int e = end(c, vertical);
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement k = (TemplateCellElement) cells.get(i);
            if (parents.get(k) == c) {
                e = Math.max(e, bandEnd(k, cells, parents, vertical));
            }
        }
        return e;
    }

    /**
     * Lays out one instance of the band of owner (null for the whole sheet): its children in
     * template order, each child's instances one after the other. Returns the size used.
     */
    private int layoutBand(TemplateCellElement owner, List cells, Map parents, boolean vertical, Ctx ctx, Map path, int pos, Map out) {
        List kids = new ArrayList();
        for (int i = 0; i < cells.size(); i++) {
            TemplateCellElement k = (TemplateCellElement) cells.get(i);
            // A null owner picks the cells with no parent, the top level of the sheet.
            if (parents.get(k) == owner) {
                kids.add(k);
            }
        }
        final boolean v = vertical;
        // Children in template order, so their instances follow the template's order.
        Collections.sort(kids, new Comparator() {
            public int compare(Object a, Object b) {
                return start((TemplateCellElement) a, v) - start((TemplateCellElement) b, v);
            }
        });
        // The band runs from the owner's own first row (column) to its band end; the whole sheet
        // starts at 0.
        int first = owner == null ? 0 : start(owner, vertical);
        int last = owner == null ? lastIndex(cells, vertical) : bandEnd(owner, cells, parents, vertical);
        int cursor = pos;
        int t = first;
        int k = 0;
        // Walks the band's template rows in segments; one segment is a run of rows joined by
        // overlapping child bands.
        while (t <= last) {
            int groupEnd = t;
            int segment = 1;
            int groupStart = k;
            // A child starting inside the segment stretches it to its band end, so overlapping
            // bands are placed as one.
            while (k < kids.size() && start((TemplateCellElement) kids.get(k), vertical) <= groupEnd) {
                TemplateCellElement kid = (TemplateCellElement) kids.get(k);
                groupEnd = Math.max(groupEnd, bandEnd(kid, cells, parents, vertical));
                k++;
            }
            for (int i = groupStart; i < k; i++) {
                TemplateCellElement kid = (TemplateCellElement) kids.get(i);
                // A child keeps its template offset from the segment start.
                int offset = start(kid, vertical) - t;
                int size = kid == owner ? 1 : expand(kid, cells, parents, vertical, ctx, path, cursor + offset, out);
                // The segment grows to hold its largest child, offset included.
                segment = Math.max(segment, offset + size);
            }
            // A segment never shrinks below its template rows, so empty template rows keep their
            // place. Example: band rows 0 to 2 with one child at row 1 expanding into 4 rows: rows
            // 0, 1 and 2 take 1, 4 and 1, size 6.
            segment = Math.max(segment, groupEnd - t + 1);
            cursor += segment;
            t = groupEnd + 1;
        }
        return cursor - pos;
    }

    private static int lastIndex(List cells, boolean vertical) {
        // -1 for no cells, so the whole-sheet band lays out nothing.
        int last = -1;
        for (int i = 0; i < cells.size(); i++) {
            last = Math.max(last, end((TemplateCellElement) cells.get(i), vertical));
        }
        return last;
    }

    /**
     * Places the instances of a cell, one a group of records when it expands in this direction,
     * each followed by its band. Returns the size used.
     */
    private int expand(TemplateCellElement ce, List cells, Map parents, boolean vertical, Ctx ctx, Map path, int pos, Map out) {
        List groups;
        Object value = ce.getValue();
        byte dir = direction(ce);
        // A data column expands only along its own direction; in the other it is one instance.
        boolean expanding = value instanceof DSColumn && dir == (vertical ? CellExpandAttr.TOP_TO_BOTTOM : CellExpandAttr.LEFT_TO_RIGHT);
        if (expanding) {
            groups = groups((DSColumn) value, ctx);
            // No records still give one empty instance, so the band keeps its place.
            if (groups.isEmpty()) {
                groups.add(new Group(null, null, null));
            }
        } else {
            groups = new ArrayList();
            groups.add(new Group(null, null, null));
        }
        // Gathers each template cell's instances across every parent instance.
        List list = (List) out.get(ce);
        if (list == null) {
            out.put(ce, list = new ArrayList());
        }
        int cursor = pos;
        for (int g = 0; g < groups.size(); g++) {
            Group group = (Group) groups.get(g);
            // An empty group keeps the outer records; otherwise the instance is limited to the
            // group's rows.
            Ctx sub = group.dsName == null ? ctx : ctx.with(group.dsName, group.rows);
            Map subPath = new HashMap(path);
            if (expanding) {
                // only a cell that expands in this direction tells records apart; a cell put
                // in the other direction's path too would give its cells two different ids
                subPath.put(ce, Integer.valueOf(++instanceCount));
            }
            Inst inst = new Inst(cursor, sub, subPath, group.value);
            list.add(inst);
            // An instance takes at least its own template size, more when its band expands.
            // Example: a down cell with 3 groups, each band using 2 rows, from row 4: instances at
            // 4, 6 and 8, size 6.
            int size = Math.max(layoutBand(ce, cells, parents, vertical, sub, subPath, cursor, out), end(ce, vertical) - start(ce, vertical) + 1);
            // The span is the template size only; growth of the band moves the next instance, not
            // the span.
            inst.span = end(ce, vertical) - start(ce, vertical) + 1;
            cursor += size;
        }
        return cursor - pos;
    }

    /**
     * The groups of records of a data column within the records of ctx, as its grouper says.
     */
    private List groups(DSColumn column, Ctx ctx) {
        List groups = new ArrayList();
        DataModel model = dataModel(column.getDSName());
        // An unknown data set or column gives no groups; expand then makes one empty instance.
        if (model == null) {
            return groups;
        }
        try {
            int col = columnIndex(model, column.getColumnName());
            if (col < 0) {
                return groups;
            }
            // Null rows: the data set is not restricted yet, so all its rows count.
            int[] rows = ctx.rows(column.getDSName());
            int count = rows == null ? model.getRowCount() : rows.length;
            // A grouper other than FunctionGrouper groups equal values.
            int mode = column.getGrouper() instanceof FunctionGrouper ? ((FunctionGrouper) column.getGrouper()).getDivideMode() : FunctionGrouper.GROUPING_MODE;
            Map byValue = new HashMap();
            Group last = null;
            for (int i = 0; i < count; i++) {
                int r = rows == null ? i : rows[i];
                Object v = model.getValueAt(r, col);
                Group g = null;
                if (mode == FunctionGrouper.GROUPING_MODE) {
                    // GROUPING_MODE: rows with equal values join one group wherever they lie; null
                    // values share one group keyed by Group.class.
                    g = (Group) byValue.get(v == null ? Group.class : v);
                } else if (mode == FunctionGrouper.CONTINUUM_MODE && last != null && equal(last.value, v)) {
                    g = last;
                }
                if (g == null) {
                    g = new Group(column.getDSName(), v, new ArrayList());
                    groups.add(g);
                    byValue.put(v == null ? Group.class : v, g);
                }
                g.rowList.add(Integer.valueOf(r));
                last = g;
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // Row lists become sorted arrays, which Ctx.intersect needs.
        for (int i = 0; i < groups.size(); i++) {
            ((Group) groups.get(i)).seal();
        }
        return groups;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int columnIndex(DataModel model, String name) throws Exception {
        if (name == null) {
            return -1;
        }
        // "#n" names a column by its 1-based position, so "#1" is index 0; a bad number gives -1.
        if (name.startsWith("#")) {
            try {
                return Integer.parseInt(name.substring(1)) - 1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (name.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    private DataModel dataModel(String dsName) {
        if (dsName == null) {
            return null;
        }
        // containsKey rather than get, so a data set not found (null) is not looked up again.
        if (dataModels.containsKey(dsName)) {
            return (DataModel) dataModels.get(dsName);
        }
        FineBook book = getBook();
        // The book's own data sets come before those of DatasourceManager.
        TableData td = book == null ? null : book.getTableData(dsName);
        if (td == null) {
            td = com.fr.file.DatasourceManager.getInstance().getTableData(dsName);
        }
        DataModel model = td == null ? null : td.createDataModel(calculator);
        dataModels.put(dsName, model);
        return model;
    }

    private void releaseData() {
        for (Iterator it = dataModels.values().iterator(); it.hasNext();) {
            DataModel model = (DataModel) it.next();
            try {
                // A failing release is logged and the other models are still released.
                if (model != null) {
                    model.release();
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        dataModels.clear();
    }

    /**
     * The records a place is restricted to: data set name -> sorted row indexes; a data set not
     * named is not restricted.
     */
    static class Ctx implements Serializable {
        private Map rows = new HashMap();

        int[] rows(String ds) {
            return (int[]) rows.get(ds);
        }

        /**
         * This Ctx is left as it is; a data set already restricted keeps only rows in both.
         */
        Ctx with(String ds, int[] r) {
            Ctx c = new Ctx();
            c.rows.putAll(rows);
            int[] old = rows(ds);
            // Example: {1,3,5} with {3,4,5} gives {3,5}.
            c.rows.put(ds, old == null ? r : intersect(old, r));
            return c;
        }

        Ctx and(Ctx other) {
            // Each with copies, so neither Ctx changes.
            Ctx c = this;
            for (Iterator it = other.rows.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                c = c.with((String) e.getKey(), (int[]) e.getValue());
            }
            return c;
        }

        /**
         * Both arrays must be sorted ascending, as Group.seal leaves them.
         */
        private static int[] intersect(int[] a, int[] b) {
            int[] res = new int[Math.min(a.length, b.length)];
            int n = 0;
            for (int i = 0, j = 0; i < a.length && j < b.length;) {
                if (a[i] == b[j]) {
                    res[n++] = a[i];
                    i++;
                    j++;
                } else if (a[i] < b[j]) {
                    i++;
                } else {
                    j++;
                }
            }
            int[] out = new int[n];
            System.arraycopy(res, 0, out, 0, n);
            return out;
        }
    }

    /** A group of records with one value of a column. */
    private static class Group {
        String dsName;
        Object value;
        List rowList;
        /**
         * Null until seal; the empty groups of expand are never sealed and have no dsName, so
         * their rows are never read.
         */
        int[] rows;

        Group(String dsName, Object value, List rowList) {
            this.dsName = dsName;
            this.value = value;
            this.rowList = rowList;
        }

        void seal() {
            rows = new int[rowList.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = ((Integer) rowList.get(i)).intValue();
            }
            Arrays.sort(rows);
        }
    }

    /** One place of a template cell in one direction: where, how wide, for which records. */
    private static class Inst {
        /**
         * The first result row (column) of the instance.
         */
        int pos;
        int span = 1;
        Ctx ctx;
        Map path;
        Object value;

        Inst(int pos, Ctx ctx, Map path, Object value) {
            this.pos = pos;
            this.ctx = ctx;
            this.path = path;
            this.value = value;
        }
    }

    /**
     * An expanded cell with the expansion instances it lies in (template cell -> instance id).
     */
    static class Box implements Serializable {
        ExpandCell cell;
        Map path;
        /**
         * Transient: only a running evaluate uses it to spot loops.
         */
        transient boolean evaluating;

        Box(ExpandCell cell, Map path) {
            this.cell = cell;
            this.path = path;
        }

        /** True when both lie in the same instances wherever they share an expanding cell. */
        boolean related(Box other) {
            // Cells sharing no expanding cell are related; an empty path relates to every box.
            // Example: {A:1,B:5} and {A:1,C:7} are related, {A:1} and {A:2} are not.
            for (Iterator it = path.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                Object o = other.path.get(e.getKey());
                if (o != null && !o.equals(e.getValue())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The expanded cells of a sheet, found by place.
     */
    public static class CellGrid implements Serializable {
        /**
         * Transient, so a deserialized grid has no host and refresh and rebuildRelations do
         * nothing.
         */
        transient SheetHost host;
        private List boxes = new ArrayList();
        private Map byPlace = new HashMap();
        /**
         * Keyed by identity hash, so the cells' own equals and hashCode play no part.
         */
        private Map byCell = new HashMap();
        private int rowCount;
        private int columnCount;

        void add(Box box) {
            boxes.add(box);
            ExpandCell c = box.cell;
            byPlace.put(ColumnRow.valueOf(c.getColumn(), c.getRow()), box);
            byCell.put(Integer.valueOf(System.identityHashCode(c)), box);
            // The counts grow with each cell's far edge and never shrink, even when a cell is
            // replaced.
            rowCount = Math.max(rowCount, c.getRow() + Math.max(1, c.getRowSpan()));
            columnCount = Math.max(columnCount, c.getColumn() + Math.max(1, c.getColumnSpan()));
        }

        public ExpandCell getCell(int row, int column) {
            return getCellElement(column, row);
        }

        /**
         * Puts the cell at the place, instead of the cell there; it shares the records of the cell
         * it replaces.
         */
        public void setCell(ExpandCell cell, int row, int column) {
            Box old = (Box) byPlace.get(ColumnRow.valueOf(column, row));
            if (old != null) {
                boxes.remove(old);
                byCell.remove(Integer.valueOf(System.identityHashCode(old.cell)));
            }
            cell.setRow(row);
            cell.setColumn(column);
            // The new cell takes the old box's path map itself, so it relates as the old cell did;
            // on an empty place it gets an empty path, related to every box.
            add(new Box(cell, old == null ? new HashMap() : old.path));
        }

        /** Moves the cells from row on down by count rows. */
        public void insertRows(int row, int count) {
            shift(row, count, true);
        }

        /** Moves the cells from column on right by count columns. */
        public void insertColumns(int column, int count) {
            shift(column, count, false);
        }

        private void shift(int from, int count, boolean rows) {
            // Rebuilt from scratch, because every moved cell's key changes.
            byPlace.clear();
            for (int i = 0; i < boxes.size(); i++) {
                ExpandCell c = ((Box) boxes.get(i)).cell;
                // Cells at from or after it move; a cell starting before stays even when its span
                // reaches past from.
                if (rows && c.getRow() >= from) {
                    c.setRow(c.getRow() + count);
                } else if (!rows && c.getColumn() >= from) {
                    c.setColumn(c.getColumn() + count);
                }
                byPlace.put(ColumnRow.valueOf(c.getColumn(), c.getRow()), boxes.get(i));
            }
            if (rows) {
                // The count grows by count even when no cell moved.
                rowCount += count;
            } else {
                columnCount += count;
            }
        }

        /**
         * Computes the formula cells again from their template formulas (over the cells as they
         * are now).
         */
        public void refresh(Object sheet, boolean values, boolean presents, boolean widgets) {
            // Does nothing without a host.
            for (int i = 0; host != null && i < boxes.size(); i++) {
                Box b = (Box) boxes.get(i);
                CellBody body = b.cell.getBody();
                Object tv = body == null || body.getTemplateCell() == null ? null : body.getTemplateCell().getValue();
                if (tv instanceof Formula) {
                    // The template Formula is put back so evaluate computes it again; boxes go in
                    // list order, so a reference to a formula not reset yet reads its earlier
                    // value.
                    b.cell.setValue(tv);
                    host.evaluate(b);
                }
            }
        }

        /**
         * Fills the host's relation map again from the cells as they are now: template place ->
         * the cells made from it; a write sheet is given the cells as they are now.
         */
        public void rebuildRelations(Object sheet, Object template, int reportIndex, boolean values, boolean presents, boolean local) {
            if (sheet instanceof RecordWriteSheet) {
                List cells = (List) ((RecordWriteSheet) sheet).getCellCase();
                // The write sheet's cell list is replaced with the grid's cells, row by row.
                cells.clear();
                for (Iterator it = cellIterator(); it.hasNext();) {
                    cells.add(it.next());
                }
            }
            for (int i = 0; host != null && i < boxes.size(); i++) {
                Box b = (Box) boxes.get(i);
                ColumnRow cr = b.cell.getColumnRow();
                if (cr != null) {
                    // An appended cell gets its path before it is listed, so related can match it.
                    derivedPath(b);
                    host.addRelation(cr, b);
                }
            }
        }

        /** An appended cell lies in the records of the cells it expands with, and in one of its own. */
        private Map derivedPath(Box b) {
            // Only a DerivedCell with no path yet; once built, the path is no longer empty and is
            // kept.
            if (b.path.isEmpty() && b.cell instanceof DerivedCell) {
                CellLink[] parents = {b.cell.getLeftParent(), b.cell.getUpParent()};
                for (int i = 0; i < parents.length; i++) {
                    // Parent paths are built first, so a derived cell under a derived parent takes
                    // the parent's new id too.
                    Box pb = parents[i] instanceof ExpandCell ? boxOf((ExpandCell) parents[i]) : null;
                    if (pb != null) {
                        b.path.putAll(derivedPath(pb));
                    }
                }
                // A fresh id from the host's counter, keyed by the template cell, sets the cell
                // apart from its siblings' records.
                b.path.put(b.cell.getBody().getTemplateCell(), Integer.valueOf(++host.instanceCount));
            }
            return b.path;
        }

        Box boxOf(ExpandCell cell) {
            return (Box) byCell.get(Integer.valueOf(System.identityHashCode(cell)));
        }

        /**
         * The template row that the result row was expanded from (the row of the template cell of
         * its first cell), or -1 when the result row holds no cell.
         */
        public int getRowPosition(int row) {
            ExpandCell first = null;
            for (int i = 0; i < boxes.size(); i++) {
                ExpandCell c = ((Box) boxes.get(i)).cell;
                // The leftmost cell starting in the row with a template place decides; cells whose
                // span covers the row from above are not counted.
                if (c.getRow() == row && c.getColumnRow() != null && (first == null || c.getColumn() < first.getColumn())) {
                    first = c;
                }
            }
            return first == null ? -1 : first.getColumnRow().getRow();
        }

        public ExpandCell getCellElement(int column, int row) {
            Box b = (Box) byPlace.get(ColumnRow.valueOf(column, row));
            return b == null ? null : b.cell;
        }

        /** The cells row by row, left to right. */
        public Iterator cellIterator() {
            // A sorted copy, so changing the grid during the walk does not affect it.
            List cells = new ArrayList();
            for (int i = 0; i < boxes.size(); i++) {
                cells.add(((Box) boxes.get(i)).cell);
            }
            Collections.sort(cells, new Comparator() {
                public int compare(Object a, Object b) {
                    ExpandCell x = (ExpandCell) a, y = (ExpandCell) b;
                    return x.getRow() != y.getRow() ? x.getRow() - y.getRow() : x.getColumn() - y.getColumn();
                }
            });
            return cells.iterator();
        }

        public int getRowCount() {
            return rowCount;
        }

        public int getColumnCount() {
            return columnCount;
        }
    }
}
