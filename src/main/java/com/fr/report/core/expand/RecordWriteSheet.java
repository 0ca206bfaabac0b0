/*
 * Gives a calculated sheet its write-mode behaviour. It finds the expanded cells that make up each
 * record and runs submit and verify actions once per record, with the record position set on
 * calculators. It also appends, deletes and restores rows or columns of expanded cells. Most work
 * goes through the SheetHost in host, which owns the shared calculator, cell grid, relation map,
 * template and book, and several methods pass a ColumnRow attribute through that calculator.
 * Appending resolves a target, gathers its expansion regions, places DerivedCell copies through an
 * InsertStrategy, relinks parents and formula references, and then rebuilds relations. Deleting
 * only marks cells and hides their rows or columns, and the inherited structural editing methods
 * throw UnsupportedOperationException.
 */
package com.fr.report.core.expand;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.present.Present;
import com.fr.data.ClassSubmitJob;
import com.fr.data.ClassVerifyJob;
import com.fr.data.Verifier;
import com.fr.data.VerifyJob;
import com.fr.data.impl.SubmitJobValue;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.function.SEQ;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.WriteECReport;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.action.UploadProgress;
import com.fr.write.AppendRowData;
import com.fr.write.DBWritable;
import com.fr.write.DMLReport;
import com.fr.write.WriteException;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.DeleteConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.config.IntelliDMLConfig;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RecordWriteSheet extends CalculatableResWorkSheet implements WriteECReport, SheetWriter {

    private static final long serialVersionUID = 8353851335987088512L;

    /**
     * Source of the calculator, cell grid, template, book, box grid and relation map that every
     * method here reads or changes; it is only assigned in the constructor.
     */
    private SheetHost host;

    public RecordWriteSheet(SheetHost se) {

        host = se;
    }

    /**
     * Lets go of what writing and verifying left on the host's calculator.
     */
    public void release() {
        // Several methods set ColumnRow on host.calculator and leave it set:
        // getExtendedColumnRowList, addVerifierResults, getRelativeColumnRow and
        // resolveColumnRowRange. Removing it here clears the last record position, so a later
        // calculation does not see it.
        host.calculator.removeAttribute(ColumnRow.class);
        host.calculator.removeAttribute(DMLReport.class);
        host.calculator.removeAttribute(Verifier.class);
    }

    public SheetHost getSE() {

        return host;
    }

    /**
     * 取出一批匹配的扩展单元格
     *
     * @param columnRowRecord 记录
     * @param columnRowArr    数据来源 取出其中最多的
     * @return 结果
     */
    private ExpandCell[] getMatchingCells(ColumnRow columnRowRecord,
                                          ColumnRow[] columnRowArr) {

        // With no source positions there are no records, so callers loop zero times;
        // addVerifierResults is the exception and substitutes a single null place.
        if (ArrayUtils.isEmpty(columnRowArr)) {
            return new ExpandCell[0];
        }

        ExpandCell cell = null;
        // A null or invalid record position leaves cell null, and host.getExpandedCells then
        // receives no restricting cell.
        if (ColumnRow.validate(columnRowRecord)) {
            cell = (ExpandCell) getCellElement(columnRowRecord.column,
                    columnRowRecord.row);
        }
        ExpandCell[] expandCells = new ExpandCell[0];
        ExpandCell cellParent = null;
        int len = columnRowArr.length;
        // Keeps the longest expansion among the sources rather than merging them. For example,
        // sources expanding to 5 and 3 cells give the 5 cells; when lengths are equal the earlier
        // source wins, because the comparison is strict. Null sources are skipped.
        for (int j = 0; j < len; j++) {
            if (columnRowArr[j] != null) {
                ExpandCell[] tmpExpCells = host.getExpandedCells(columnRowArr[j], cell);
                if (tmpExpCells.length > expandCells.length) {
                    expandCells = tmpExpCells;
                }
            }
        }

        return expandCells;
    }

    /**
     * 找出最底层的可写扩展格, 返回其所在扩展链上的所有模板单元格
     *
     * @return 单元格列表, 没有时返回null
     */
    public List findUnCertainWriteExpandRect() {

        // Walks every template cell once; the candidates become CellNode entries taken from
        // host.getCellNodes, which is indexed [row][column].
        Iterator cellsItr = host.getTemplate().cellIterator();

        // 按行分组的数据列扩展格
        List canWritedList = new ArrayList();

        // 其余可直接填写的扩展格
        List canwriteList = new ArrayList();

        // Sorts expanding template cells into the two lists; cells that do not expand go into
        // neither.
        collectExpandCells(cellsItr, canWritedList, canwriteList);

        CellNode headOfCanWritedLink = null;
        CellNode buttomOfCanWritedLink = null;
        // The copy is needed because pickOuterCell removes entries while walking chains, yet
        // isSameGroupCell must still recognise cells that were candidates at the start.
        List tmpCanWritedList = new ArrayList();
        tmpCanWritedList.addAll(canWritedList);
        // Data-column cells are tried first; the lowest chain end among them, by row and then by
        // column, becomes the outer cell.
        CellNode outerCell = pickOuterCell(canWritedList, tmpCanWritedList, buttomOfCanWritedLink,
                headOfCanWritedLink);

        tmpCanWritedList.clear();

        // The same copy list is reused to hold a snapshot of the plain-value candidates for the
        // fallback search.
        tmpCanWritedList.addAll(canwriteList);
        // Plain-value expanding cells are only considered when no data-column cell qualified.
        if (outerCell == null) {

            outerCell = pickOuterCellByRange(canwriteList, tmpCanWritedList, buttomOfCanWritedLink,
                    outerCell);
        }

        if (outerCell == null) {

            return null;
        }

        // Gathers the outer node's template cell and then every descendant reachable through sons,
        // in depth-first order.
        List findResultList = new ArrayList();
        collectChainCells(host.getTemplate(), outerCell,
                findResultList);

        return findResultList;
    }

    /**
     * Only a DSColumn value whose grouper is a non-custom FunctionGrouper in list mode goes into
     * canWritedList, and only if it has an expansion direction. A null, String, Number,
     * BufferedImage or Formula value with an expansion direction goes into canwriteList. Every
     * other value type, and a DSColumn with another grouper, is ignored.
     */
    private void collectExpandCells(Iterator cellsItr,
                                    List canWritedList,
                                    List canwriteList) {

        while (cellsItr.hasNext()) {

            TemplateCellElement templateCell = (TemplateCellElement) cellsItr
                    .next();
            if (templateCell == null) {
                continue;
            }

            Object value = templateCell.getValue();
            if (value instanceof DSColumn) {

                RecordGrouper recordGrouper = ((DSColumn) value).getGrouper();

                if (recordGrouper instanceof FunctionGrouper) {

                    if (((FunctionGrouper) recordGrouper).isCustom()) {
                        continue;
                    }

                    int mode = ((FunctionGrouper) recordGrouper).getDivideMode();
                    if (mode == FunctionGrouper.LIST_MODE) {

                        CellExpandAttr expandAttr = templateCell.getCellExpandAttr();
                        if (expandAttr != null && expandAttr.getDirection() != CellExpandAttr.NONE) {

                            canWritedList.add(host
                                    .getCellNodes()[templateCell.getRow()][templateCell
                                    .getColumn()]);
                        }
                    }
                }
            } else if (value == null

                    || value instanceof String || value instanceof Number
                    || value instanceof BufferedImage || value instanceof Formula) {

                CellExpandAttr expandAttr = templateCell.getCellExpandAttr();
                if (expandAttr != null
                        && expandAttr.getDirection() != CellExpandAttr.NONE) {

                    canwriteList.add(host
                            .getCellNodes()[templateCell.getRow()][templateCell
                            .getColumn()]);
                }
            }
        }

    }

    /**
     * Consumes canWritedList. Each cell at the end of a predecessor/successor chain walks that
     * chain and removes the members that use the same data set, and the last such member becomes
     * the chain's end. laterCell then keeps the lowest, rightmost end seen, starting from the last
     * parameter, which the caller passes as null.
     */
    private CellNode pickOuterCell(List canWritedList,
                                   List tmpCanWritedList, CellNode startCell,
                                   CellNode buttomOfCanWritedLink) {

        while (!canWritedList.isEmpty()) {

            CellNode current = (CellNode) canWritedList.get(0);
            canWritedList.remove(0);

            String dsName = getDataSetName(current);

            // 当前链上最后一个同数据集的格子
            CellNode linkEnd;
            // A cell that has both a predecessor and a successor is dropped as a candidate; it can
            // still be reached and removed by a walk from a chain end.
            if (current.predecessor != null && current.successor != null) {
                continue;
            } else if (current.predecessor != null && current.successor == null) {

                linkEnd = current;
                // Walks toward the head. linkEnd moves to each same-data-set member it meets, so
                // it ends on the matching member nearest the head; members from other data sets
                // are passed over, but the walk goes on past them.
                while (current.predecessor != null) {

                    current = current.predecessor;

                    if (isSameGroupCell(current, dsName, canWritedList, tmpCanWritedList)) {

                        canWritedList.remove(current);
                        linkEnd = current;
                    }
                }
            } else if (current.predecessor == null && current.successor != null) {

                linkEnd = current;
                // Same walk in the other direction: linkEnd ends on the matching member nearest
                // the tail.
                while (current.successor != null) {

                    current = current.successor;

                    if (isSameGroupCell(current, dsName, canWritedList, tmpCanWritedList)) {

                        canWritedList.remove(current);
                        linkEnd = current;
                    }
                }
            } else {

                // A cell with no links is its own chain end.
                linkEnd = current;
            }

            // Example: chain ends at row 3 column 2 and row 3 column 4 give the column 4 end,
            // because the rows tie; adding an end at row 5 column 1 then wins, because its row is
            // lower.
            buttomOfCanWritedLink = laterCell(buttomOfCanWritedLink, linkEnd);
        }

        return buttomOfCanWritedLink;
    }

    /**
     * Same chain walk as pickOuterCell but for plain-value cells. Any chain member that is still
     * pending, or that is in the snapshot list, counts; there is no data-set check.
     */
    private CellNode pickOuterCellByRange(List canwriteList,
                                          List tmpCanWrited_canwritedList,
                                          CellNode startCell,
                                          CellNode buttomOfCanWritedLink) {

        while (!canwriteList.isEmpty()) {

            CellNode current = (CellNode) canwriteList.get(0);
            canwriteList.remove(0);

            CellNode linkEnd;
            if (current.predecessor != null && current.successor != null) {
                continue;
            } else if (current.predecessor != null && current.successor == null) {

                linkEnd = current;
                while (current.predecessor != null) {

                    current = current.predecessor;
                    // Chain members that are not candidates are skipped, but the walk continues
                    // beyond them, so a candidate further along can still become linkEnd.
                    if ((!canwriteList.contains(current) && !tmpCanWrited_canwritedList
                            .contains(current))) {
                        continue;
                    }
                    canwriteList.remove(current);
                    linkEnd = current;
                }
            } else if (current.predecessor == null && current.successor != null) {

                linkEnd = current;
                while (current.successor != null) {

                    current = current.successor;

                    if (!canwriteList.contains(current)
                            && !tmpCanWrited_canwritedList.contains(current)) {
                        continue;
                    }
                    canwriteList.remove(current);
                    linkEnd = current;
                }
            } else {

                linkEnd = current;
            }

            buttomOfCanWritedLink = laterCell(buttomOfCanWritedLink, linkEnd);
        }

        return buttomOfCanWritedLink;
    }

    /**
     * The pending-or-snapshot membership test is evaluated first, so getDataSetName, which casts
     * to DSColumn, only runs on data-column candidates.
     */
    private boolean isSameGroupCell(CellNode current, String dsName,
                                    List canWritedList,
                                    List tmpCanWritedList) {

        return (canWritedList.contains(current) || tmpCanWritedList.contains(current))
                && ComparatorUtils.equals(getDataSetName(current), dsName);
    }

    /**
     * Returns whichever node lies lower in the sheet, comparing the template row first and then
     * the column. On an exact tie the existing node is kept, and a null current result is simply
     * replaced by the candidate.
     */
    private CellNode laterCell(CellNode buttomOfCanWritedLink,
                               CellNode current) {

        if (buttomOfCanWritedLink == null) {

            buttomOfCanWritedLink = current;
        } else {

            if (buttomOfCanWritedLink.cell.getRow() < current.cell.getRow()) {
                buttomOfCanWritedLink = current;
            } else if (buttomOfCanWritedLink.cell.getRow() == current.cell.getRow()) {
                if (buttomOfCanWritedLink.cell.getColumn() < current.cell.getColumn()) {
                    buttomOfCanWritedLink = current;
                }
            }
        }

        return buttomOfCanWritedLink;
    }

    /**
     * 获取BoxElement扩展的行数
     *
     * @param columnIndex 列
     * @param rowIndex    行
     * @return 行数
     */
    public int getBoxExpandSize(int columnIndex, int rowIndex) {

        int expandSize = 0;

        // The box grid is indexed [row][column]. Sums the son cells of every son box; for example,
        // two boxes with 3 and 4 son cells give 7, and a null box array or son array counts as
        // zero.
        BoxElement[] boxes = host.getBoxGrid()[rowIndex][columnIndex].getSonBoxElement();
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                ExpandCell[] expandedCells = ((CellBody) boxes[i]).getSonCells();
                if (expandedCells != null) {
                    expandSize += expandedCells.length;
                }
            }
        }
        return expandSize;
    }

    private String getDataSetName(CellNode cellNode) {

        final CellElement cellElement = host.getTemplate().getTemplateCellElement(cellNode.cell.getColumn(),
                cellNode.cell.getRow());

        // The unchecked cast holds for the callers here, because every node passed in is either a
        // canWritedList entry or a chain member that isSameGroupCell has first found among those
        // candidates.
        DSColumn cellColumn = (DSColumn) cellElement.getValue();

        return cellColumn.getDSName();
    }

    private void collectChainCells(TemplateElementCase ec,
                                   CellNode cellNode, List expandCellList) {

        // Pre-order traversal: the node's own template cell is added before its sons, and the sons
        // are visited in list order, skipping null entries.
        final CellElement current = ec
                .getTemplateCellElement(cellNode.cell.getColumn(), cellNode.cell.getRow());
        expandCellList.add(current);

        List cList = cellNode.sons;
        if (cList == null || cList.isEmpty()) {
            return;
        }
        for (int i = 0; i < cList.size(); i++) {
            CellNode next = (CellNode) cList.get(i);
            if (next != null) {
                collectChainCells(ec, next, expandCellList);
            }
        }
    }

    /**
     * 把每个匹配的扩展格位置放入计算器, 再执行action
     *
     * @return 匹配的扩展格个数
     */
    public int setCurrentColumnRow(ColumnRow[] crRecs, ColumnRow crRec,
                                   Calculator ca, DBWritable.Action action) throws Exception {

        // Each matched cell is one record, and its loop index i is the record number handed to the
        // action.
        ExpandCell[] erExpandCellArr = getMatchingCells(crRec, crRecs);

        CalculatorNameSpace calNameSpa = new CalculatorNameSpace(host.calculator);
        // A namespace backed by host.calculator is pushed onto ca for the whole loop and removed
        // after it, so names resolvable on the shared calculator are also visible during the
        // action.
        ca.pushNameSpace(calNameSpa);

        // The DML config on ca picks the mode: an InsertConfig writes only live rows, a
        // DeleteConfig writes only deleted rows, and any other config, or none, processes every
        // row.
        DMLConfig conf = (DMLConfig) ca
                .getAttribute(DMLConfig.class);

        boolean isInsert = conf instanceof InsertConfig;
        boolean isDelete = conf instanceof DeleteConfig;

        // Progress, when present, reports the total record count once and the current index on
        // each pass, including records skipped below.
        Object progress = ca.getAttribute(UploadProgress.KEY);

        if (progress != null) {
            ((UploadProgress) progress).setCellCount(erExpandCellArr.length);
        }

        for (int i = 0; i < erExpandCellArr.length; i++) {

            if (progress != null) {
                ((UploadProgress) progress).setCellIndex(i);
            }

            ExpandCell place = erExpandCellArr[i];
            // 插入时跳过已删除的记录, 删除时只处理已删除的记录
            boolean isDel = false;
            if (place instanceof WriteCellElement) {

                WriteCellElement wcell = (WriteCellElement) place;
                isDel = wcell.isDel();
                // During an insert, rows marked deleted are not written, and during a delete only
                // they are; skipped rows still keep their place in the index count.
                if (isInsert && isDel || isDelete && !isDel) {
                    continue;
                }
            }
            ColumnRow columnRowRecord = ColumnRow.valueOf(
                    place.getColumn(), place.getRow());
            // tells the other configs that the record is to be deleted from the table
            ca.setAttribute(IntelliDMLConfig.RECORD_DELETED, Boolean.valueOf(isDel));

            // The record position goes on both calculators so that formulas evaluated through
            // either one see the current record; both are removed again after the action.
            host.calculator.setAttribute(ColumnRow.class, columnRowRecord);
            ca.setAttribute(ColumnRow.class, columnRowRecord);

            // Extraction jobs also need each source cell's position and value state, which
            // runActionWithRecord supplies in an extra namespace; other actions receive only the
            // index and the calculator.
            if (action instanceof ClassSubmitJob.ExtractionSubmitJob

                    || action instanceof ClassVerifyJob.ExtractionVerifyJob) {
                runActionWithRecord(crRecs, crRec, ca, place, i, action);
            } else {
                action.run(i, ca);
            }

            ca.removeAttribute(ColumnRow.class);
            ca.removeAttribute(IntelliDMLConfig.RECORD_DELETED);
            host.calculator.removeAttribute(ColumnRow.class);
        }

        ca.removeNameSpace(calNameSpa);

        // Returns the number of matched cells, which includes records skipped for insert or delete
        // mode.
        return erExpandCellArr.length;
    }

    private void runActionWithRecord(ColumnRow[] crRecs, ColumnRow crRec,
                                     Calculator ca, ExpandCell place, int i, DBWritable.Action action)
            throws Exception {

        // Holds the parameters for this record: RECORD_ISDELETED and, for each source position, a
        // key made of that position's text plus _value_state.
        Map recordMap = new HashMap();
        ExpandCell recordcell = null;
        // The record cell restricts each source's expansion the same way getMatchingCells did for
        // the longest source.
        if (ColumnRow.validate(crRec)) {
            recordcell = (ExpandCell) getCellElement(crRec.column, crRec.row);
        }

        ExpandCell[] erExpandCellArr;
        WriteCellElement wcell;
        boolean isDel = false;
        //在名字空间表示是否删除，是否修改
        if (place instanceof WriteCellElement) {
            // RECORD_ISDELETED is only added when the place is a WriteCellElement; otherwise the
            // key is absent and isDel stays false.
            wcell = (WriteCellElement) place;
            isDel = wcell.isDel();
            recordMap.put(new String("RECORD_ISDELETED"), isDel ?

                    Boolean.TRUE : Boolean.FALSE);
        }

        List list = new ArrayList();
        for (int indx = 0; indx < crRecs.length; indx++) {
            // Each source starts at DEFAULT_STATE and only changes if its matched cell is a
            // ValueCell.
            int type = SubmitJobValue.DEFAULT_STATE;
            if (crRecs[indx] == null) {
                continue;
            }
            // Record i is paired with position i of each source's own expansion; a source with i
            // or fewer cells adds no position and no state entry.
            erExpandCellArr = host.getExpandedCells(crRecs[indx],
                    recordcell);
            if (erExpandCellArr.length <= i) {
                continue;
            }
            list.add(ColumnRow.valueOf(
                    erExpandCellArr[i].getColumn(),
                    erExpandCellArr[i].getRow()).toString());
            // 状态: 3 删除, 1 新增, 2 修改
            if (erExpandCellArr[i] instanceof ValueCell) {

                // Precedence: a deleted record wins over an inserted DerivedCell, which wins over
                // a changed value. For example, a DerivedCell in a deleted record gets
                // VALUE_DELETED, and an unchanged original cell keeps DEFAULT_STATE.
                ValueCell cell = (ValueCell) erExpandCellArr[i];
                if (isDel) {
                    type = SubmitJobValue.VALUE_DELETED;
                } else if (erExpandCellArr[i] instanceof DerivedCell) {
                    type = SubmitJobValue.VALUE_INSERT;
                } else if (isValueModified(cell)) {
                    type = SubmitJobValue.VALUE_CHANGED;
                }
            }
            recordMap.put(new String(crRecs[indx].toString()

                    + "_value_state"), new Integer(type));
        }
        ParameterMapNameSpace nameSpace = ParameterMapNameSpace
                .create(recordMap);
        ca.pushNameSpace(nameSpace);
        // columnRowNames lists the record's actual cell positions as text, in source order. It is
        // not removed afterwards, so each call overwrites the previous record's list.
        ca.setAttribute("columnRowNames", list
                .toArray(new String[list.size()]));
        // The same index i as in setCurrentColumnRow is passed on, and the parameter namespace is
        // removed once the action returns.
        action.run(i, ca);
        ca.removeNameSpace(nameSpace);
    }

    private boolean isValueModified(ValueCell cell) {

        // With no original value, any non-null current value counts as a change. An original whose
        // runtime class is exactly java.lang.Object never counts as a change. Any other original
        // is compared with the current value through ComparatorUtils.equals.
        if (cell.getOriValue() == null) {
            return cell.getValue() != null;
        } else {
            return

                    !ComparatorUtils.equals("java.lang.Object", cell

                            .getOriValue().getClass().getName())

                    && !ComparatorUtils.equals(cell.getValue(), cell

                    .getOriValue());
        }
    }

    /**
     * 获取每个匹配扩展格下各原始格对应的位置, 不唯一时为null
     *
     * @param crRecs 原始格的位置
     * @param crRec  记录格
     * @return 扩展格位置的列表
     */
    public List getExtendedColumnRowList(ColumnRow[] crRecs, ColumnRow crRec) {

        // Produces one array per record, index-aligned with crRecs. Each slot is where that source
        // landed inside the record, or null when the source is null or expands to zero or to
        // several cells there.
        ExpandCell[] erExpandCellArr = getMatchingCells(crRec, crRecs);
        List result = new ArrayList();
        for (int i = 0; i < erExpandCellArr.length; i++) {
            ExpandCell place = erExpandCellArr[i];
            // A null place removes the current position, so the lookups below run without a record
            // set on the calculator.
            if (place == null) {
                host.calculator.removeAttribute(ColumnRow.class);
            } else {
                // The last record's position is left on host.calculator after the loop; release
                // removes it.
                host.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(
                        place.getColumn(), place.getRow()));
            }
            ColumnRow[] columnRows = new ColumnRow[crRecs.length];

            for (int j = 0; j < crRecs.length; j++) {
                if (crRecs[j] == null) {

                    columnRows[j] = null;
                } else {

                    // The match is narrowed to the current record by passing place as the
                    // restricting cell.
                    ExpandCell[] ec = host.getExpandedCells(crRecs[j],
                            place);
                    if (ec.length != 1) {
                        columnRows[j] = null;
                    } else {
                        columnRows[j] = ColumnRow.valueOf(ec[0]
                                .getColumn(), ec[0].getRow());
                    }
                }
            }
            result.add(columnRows);
        }
        return result;
    }

    public ReportWriteAttr getReportWriteAttr() {

        WorkSheet resWs = (WorkSheet) host.getReport();
        return resWs.getReportWriteAttr();
    }

    /**
     * 检查校验规则
     *
     * @return 校验结果
     */
    public Verifier[] checkVerifiers() {

        // A report that is not a WorkSheet, or a sheet with no write attribute or no verifiers,
        // gives an empty array.
        if (!(host.getReport() instanceof WorkSheet)) {

            return new ValueVerifier[0];
        }

        ReportWriteAttr attr = ((WorkSheet) host.getReport()).getReportWriteAttr();

        if (attr == null || attr.getVerifierCount() == 0) {
            return new ValueVerifier[0];
        }

        List retList = new ArrayList();

        Calculator c = host.calculator;

        VerifierScope vs = VerifierScope.create();
        // VerifierScope stays pushed on the shared calculator only while the verifiers run, and is
        // removed before returning.
        c.pushNameSpace(vs);

        collectVerifiers(attr, retList);

        c.removeNameSpace(vs);

        // retList holds both the ValueVerifier results added here and whatever other verifiers add
        // through the Verifier attribute of their calculator.
        return (Verifier[]) retList.toArray(new Verifier[retList.size()]);
    }

    private void collectVerifiers(ReportWriteAttr attr, List retList) {

        // Progress, when present, reports the verifier count and then the index of each verifier
        // as it runs.
        Object progress = host.calculator.getAttribute(UploadProgress.KEY);

        if (progress != null) {
            ((UploadProgress) progress).setVerifierCount(attr.getVerifierCount());
        }

        int vCnt = attr.getVerifierCount();

        for (int j = 0; j < vCnt; j++) {

            if (progress != null) {
                ((UploadProgress) progress).setVerifierIndex(j);
            }
            Verifier v = attr.getVerifier(j);
            // ValueVerifiers are evaluated here, once per record. Other verifiers run on a fresh
            // calculator that carries this sheet as the DMLReport attribute and retList as the
            // Verifier attribute, so they can read the sheet and append their own results.
            if (v instanceof ValueVerifier) {
                addVerifierResults(

                        (ValueVerifier) v, retList);
            } else {

                try {
                    Calculator ca = Calculator.createCalculator();
                    ca.setAttribute(DMLReport.class, this);
                    ca.setAttribute(Verifier.class, retList);
                    v.execute(ca);
                } catch (Exception e) {
                    // A failing verifier is logged by its message only; the remaining verifiers
                    // still run.
                    FRContext.getLogger().error(e.getMessage());
                }
            }
        }
    }

    private void addVerifierResults(ValueVerifier v, List retList) {

        Formula f = v.getFormula();

        // A verifier without a formula adds no result.
        if (f == null) {
            return;
        }

        // The positions the formula refers to select the records. When nothing matches, a single
        // null place makes the check run once with no record position set.
        ColumnRow[] columnRowArray = f.getRelatedColumnRows();
        ExpandCell[] expandCellArr = getMatchingCells(null, columnRowArray);
        if (expandCellArr.length == 0) {
            expandCellArr = new ExpandCell[]{null};
        }

        // Progress here counts records within the current verifier, in addition to the
        // per-verifier counts set by collectVerifiers.
        Object progress = host.calculator.getAttribute(UploadProgress.KEY);

        if (progress != null) {
            ((UploadProgress) progress).setCellCount(expandCellArr.length);
        }

        for (int i = 0; i < expandCellArr.length; i++) {

            if (progress != null) {
                ((UploadProgress) progress).setCellIndex(i);
            }
            ExpandCell place = expandCellArr[i];
            // Deleted records are not checked; the cast treats every matched place as a
            // WriteCellElement.
            if (place != null && ((WriteCellElement) place).isDel()) {
                continue;
            }
            if (place == null) {
                host.calculator.removeAttribute(ColumnRow.class);
            } else {
                host.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(place.getColumn(), place.getRow()));
            }

            ValueVerifier vc = null;
            try {
                // Each record's result is kept in a clone, so the shared verifier v keeps its own
                // formula and message; a clone failure is logged.
                vc = (ValueVerifier) v.clone();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }

            // Evaluation reads the ColumnRow just set on host.calculator, which is how the clone
            // is tied to this record.
            evaluateVerifier(v, vc);

            // 相同消息和相同格子的结果只保留一个
            boolean existsSame = false;
            // The scan is linear over retList; for example, the same rule failing on the same
            // cells for two records keeps only the first result.
            for (int j = 0; j < retList.size(); j++) {

                Verifier rv = (Verifier) retList.get(j);
                if (ComparatorUtils.equals(vc.getMessage(),
                        rv.getMessage())

                        && ComparatorUtils.equals(vc.getColumnRows(),

                        rv.getColumnRows())) {

                    existsSame = true;
                    break;
                }
            }
            if (!existsSame) {
                retList.add(vc);
            }
        }
    }

    private void evaluateVerifier(ValueVerifier v, ValueVerifier vc) {

        try {

            vc.setMessage(vc.getMessage());
            try {
                // Drops the first character of the formula text before evaluating, the same
                // trimming that restoreRelations and buildInsertData apply before exStatement.
                String expression = vc.getFormula().getContent().substring(1);

                // The column rows list every expanded cell covered by the expression's ranges,
                // whatever the result turns out to be.
                vc.setColumnRows(getRelatedCellNames(expression));
                Calculator ca = host.calculator;
                Object rst = ca.evalValue(expression);

                // FALSE is an error and records a per-sheet map of the referenced cells; TRUE is a
                // success. An FArray is a success only if every element is TRUE, so [TRUE, FALSE]
                // is an error and an empty array is a success. Any other result, such as null or a
                // number, is a warning.
                if (ComparatorUtils.equals(Boolean.FALSE, rst)) {

                    vc.setType(VerifyJob.ERROR);
                    vc.setSheetColumnRowMap(getSheetColumnRowMap(expression));
                    return;
                } else if (ComparatorUtils.equals(Boolean.TRUE, rst)) {

                    vc.setType(VerifyJob.SUCCESS);
                    return;
                }
                else if (rst instanceof FArray) {

                    FArray rstArr = (FArray) rst;
                    vc.setType(VerifyJob.SUCCESS);
                    for (int i = 0; i < rstArr.length(); i++) {
                        if (!ComparatorUtils.equals(Boolean.TRUE, rstArr.elementAt(i))) {
                            vc.setType(VerifyJob.ERROR);
                            vc.setSheetColumnRowMap(getSheetColumnRowMap(expression));
                            break;
                        }
                    }

                    return;
                }
                vc.setType(VerifyJob.WARNING);

            } catch (UtilEvalError e) {

                // A parse failure becomes a warning whose message is the verifier's message
                // followed by the parser's text, and it is logged together with the exception.
                vc.setType(VerifyJob.WARNING);
                vc.setMessage(v.getMessage() + "  Parse Error: "
                        + e.getMessage());
                FRContext.getLogger().error(
                        v.getMessage() + "  Parse Error: " + e.getMessage(),
                        e);
            }
        } catch (Exception ex) {
            // Any other failure is only logged, and the clone keeps whatever type and message it
            // had at that point.
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }

    public String[] getRelatedCellNames(String expression) throws Exception {

        // A set removes duplicate positions, so the order of the returned names is not defined.
        Set ret = new HashSet();
        ColumnRowRange[] columnrowrange = Calculator
                .relatedColumnRowRangeArray(expression);
        int i = 0;
        for (int len = columnrowrange.length; i < len; i++) {
            // Each referenced range is expanded through host.getRangeCells, and every resulting
            // cell's position text is added.
            ExpandCell[] expandCellArr = host
                    .getRangeCells(columnrowrange[i]);
            int j = 0;
            for (int len2 = expandCellArr.length; j < len2; j++) {
                ret.add(ColumnRow.valueOf(expandCellArr[j].getColumn(),
                        expandCellArr[j].getRow()).toString());
            }
        }
        return (String[]) ret.toArray(new String[ret.size()]);
    }

    private Map getSheetColumnRowMap(String expression)
            throws Exception {

        // Blank or unparsable expressions give null; an expression without sheet-qualified ranges
        // gives an empty map.
        if (StringUtils.isBlank(expression)) {
            return null;
        }
        Set ret = new HashSet();
        List silList = new ArrayList(4);
        Expression exp = host.calculator.parse(expression);
        if (exp == null) {
            return null;
        }
        // silList is filled from the parsed expression, and each entry is then read as a
        // SheetIntervalLiteral.
        exp.trav4HuntSIL(silList);

        Map rrMap = new HashMap();

        int len = silList.size();

        SheetIntervalLiteral sil;
        Set rrset;
        ExpandCell[] columnRows;
        int k, len2, serial;
        for (int i = 0; i < len; i++) {
            sil = (SheetIntervalLiteral) silList.get(i);
            // Cells are looked up in the sheet the literal names; a sheet that yields no cells is
            // skipped.
            columnRows = (ExpandCell[]) host.getSheetCells(host.getBook(),
                    sil.getSheetAtom(), sil.getSheetName());
            if (columnRows == null) {
                continue;
            }
            // Keys are sheet indexes in the book, each mapped to a set of ColumnRows. Without a
            // book every sheet maps to 0, so their sets merge.
            serial = getReportIndexBySheetName(sil.getSheetName());
            rrset = (Set) rrMap.get(new Integer(serial));
            if (rrset == null) {
                rrset = new HashSet();
                rrMap.put(new Integer(serial), rrset);
            }
            k = 0;
            len2 = columnRows.length;
            for (; k < len2; k++) {
                rrset.add(ColumnRow.valueOf(columnRows[k].getColumn(),
                        columnRows[k].getRow()));
            }
        }
        return rrMap;
    }

    /**
     * 根据格子上的添加或删除按钮, 找出其固定格在当前扩展中对应的位置
     *
     * @param extendedCr 按钮所在的格子
     * @return 对应位置, 没有时返回null
     */
    public ColumnRow getRelativeColumnRow(ColumnRow extendedCr) {

        // The grid lookup takes the row first; an empty position gives null.
        ExpandCell templateCell = host
                .getCellGrid().getCell(extendedCr.getRow(), extendedCr.getColumn());
        if (templateCell == null) {
            return null;
        }

        // The clicked cell's own position is left as the current position on the shared
        // calculator.
        host.calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(
                templateCell.getColumn(), templateCell.getRow()));

        // The widget is taken from the template cell first, and only from the expanded cell itself
        // when the template has none.
        Widget widget = templateCell.getBody().getTemplateCell().getWidget();
        if (widget == null && templateCell instanceof AbstractWriteCellElement) {
            widget = ((AbstractWriteCellElement) templateCell).getWidget();
        }

        ColumnRow fallBackPoint = null;
        boolean isAppend = false;
        // Only append and delete buttons carry a fix cell; any other widget, or a button without a
        // fix cell, gives null.
        if (widget instanceof AppendRowButton) {

            fallBackPoint = ((AppendRowButton) widget).getFixCell();

            isAppend = true;
        }
        else if (widget instanceof DeleteRowButton) {

            fallBackPoint = ((DeleteRowButton) widget).getFixCell();
        }

        if (fallBackPoint == null) {
            return null;
        }

        // The expansions of the fix cell under the clicked cell are the candidate records.
        ExpandCell[] recordEC = host
                .getExpandedCells(fallBackPoint, templateCell);
        if (recordEC.length < 1) {
            return null;
        }

        if (recordEC[0] == null) {
            return null;
        }

        // 从后往前取最后一个未删除的格子, 添加时至少返回第一个
        for (int i = recordEC.length - 1; i >= 0; i--) {

            // Example: candidates [deleted, live, deleted] give the live one. If all are deleted,
            // delete gives null and append gives the first. The cast treats every candidate as a
            // WriteCellElement.
            if (!((WriteCellElement) recordEC[i]).isDel()

                    || (isAppend && i == 0)) {

                return ColumnRow.valueOf(recordEC[i].getColumn(),
                        recordEC[i].getRow());
            }
        }

        return null;
    }

    /**
     * 解析源单元
     *
     * @param sourceCR 被映射的单元
     * @return 源单元
     * @throws Exception 单元格不存在时抛出WriteException
     */
    private ColumnRow resolveSourceColumnRow(ColumnRow sourceCR)

            throws Exception {

        // Row comes first in the grid lookup.
        ExpandCell tempCell = host.getCellGrid()
                .getCell(sourceCR.row, sourceCR.column);

        // A missing cell throws, and simpleAppendData passes this on as a write error.
        if (tempCell == null)

            throw new WriteException(sourceCR.toString() + Inter.getLocText("Not_Exsit"));

        // A left parent takes priority; the up-parent chain is only followed when there is no left
        // parent.
        if (tempCell.getBody().getLeftParent() != null) {

            CellLink parent = tempCell.getBody().getLeftParent();

            int column = sourceCR.getColumn();
            int row = sourceCR.getRow();
            // Climbs to the outermost expanded ancestor, stepping through CellBody links without
            // changing the position. Example: a cell whose left parent is an expanded cell, whose
            // own left parent is another expanded cell with no parent, resolves to that last cell.
            while (parent != null) {

                if (parent instanceof ExpandCell) {

                    column = ((ExpandCell) parent).getColumn();
                    row = ((ExpandCell) parent).getRow();
                    parent = ((ExpandCell) parent).getBody().getLeftParent();

                } else if (parent instanceof CellBody) {

                    parent = parent.getLeftParent();
                }
            }
            sourceCR = ColumnRow.valueOf(column, row);

        } else if (tempCell.getBody().getUpParent() != null) {

            CellLink parent = tempCell.getBody().getUpParent();

            int column = sourceCR.getColumn();
            int row = sourceCR.getRow();
            while (parent != null) {

                if (parent instanceof ExpandCell) {

                    column = ((ExpandCell) parent).getColumn();
                    row = ((ExpandCell) parent).getRow();
                    parent = ((ExpandCell) parent).getBody().getUpParent();
                } else if (parent instanceof CellBody) {

                    parent = parent.getUpParent();
                }
            }
            sourceCR = ColumnRow.valueOf(column, row);
        }
        return sourceCR;
    }

    /**
     * simple版本的追加, 从源格子追加
     *
     * @param sourceCR      原始追加格
     * @param isRecordAdded 是否记录原型格
     * @param count         追加行数
     * @return 追加后的数据信息
     * @throws WriteException 不能追加
     */
    public AppendRowData simpleAppendData(ColumnRow sourceCR,
                                          boolean isRecordAdded, int count, boolean isLocalAppend)

            throws WriteException {

        // A zero or negative count appends nothing and returns null.
        if (count <= 0) {
            return null;
        }

        ColumnRow templateColumnRow = null;
        try {
            // The append happens at the outermost expanded ancestor of the source, not at the
            // source itself.
            templateColumnRow = resolveSourceColumnRow(sourceCR);

        } catch (Exception ex) {

            // 解析失败时作为写入错误抛出
            if (ex instanceof WriteException) {
                // WriteException passes through unchanged; any other failure is wrapped with only
                // its message.
                throw (WriteException) ex;
            }
            throw new WriteException(ex.getMessage());
        }

        // isLocalAppend only reaches the relation rebuild in restoreRelations.
        AppendRowData ards = buildAppendData(templateColumnRow,

                isRecordAdded, count, isLocalAppend);
        ards.setAppendCell(templateColumnRow);

        return ards;
    }

    /**
     * 追加数据
     *
     * @param sourceCR      原始追加格
     * @param isRecordAdded 是否记录原型格
     * @param count         追加行数
     * @return 追加后的数据信息
     * @throws WriteException 不能追加
     */
    public AppendRowData appendData(ColumnRow sourceCR,

                                    boolean isRecordAdded, int count) throws WriteException {

        if (count <= 0)
            return null;

        // The clicked button's fix cell, mapped to its last live record or to the first record
        // when appending, is the append target.
        ColumnRow targetCR = getRelativeColumnRow(sourceCR);

        AppendRowData ards = buildAppendData(targetCR,
                isRecordAdded, count, false);
        // A cell with no append button has no target: nothing is appended, and null returned.
        if (ards != null) {
            ards.setAppendCell(targetCR);
        }

        return ards;
    }

    /**
     * 追加
     *
     * @param targetCR      追加格
     * @param isRecordAdded 是否记录原型格
     * @param ilc           追加行数
     * @return 追加后的数据信息
     * @throws WriteException 不能追加
     */
    private AppendRowData buildAppendData(ColumnRow targetCR,

                                          boolean isRecordAdded, int ilc, boolean isLocalAppend)
            throws WriteException {

        // appendData passes null when the clicked cell has no usable fix cell, and that leads to a
        // null result.
        if (targetCR == null) {

            return null;
        }

        int columnIndex = targetCR.column;
        int rowIndex = targetCR.row;

        ExpandCell place = host.getCellGrid()
                .getCell(rowIndex, columnIndex);

        // A missing target and a target whose template does not expand are both reported as write
        // errors.
        if (place == null) {
            throw new WriteException(targetCR.toString()
                    + Inter.getLocText("Not_Exsit"));
        }
        CellExpandAttr expandAttr = place.getBody().getTemplateCell()
                .getCellExpandAttr();

        if (expandAttr == null || expandAttr.getDirection() == CellExpandAttr.NONE) {

            throw new WriteException(targetCR.toString()
                    + Inter.getLocText("Not_Appendable"));
        }

        List region1List = new ArrayList();
        List region2List = new ArrayList();
        List expandCellList = new ArrayList();

        // Gathers the target and, recursively, the last cell of each son chain. Each one's
        // template region goes into region1List and its expanded region into region2List, at the
        // same index as the cell in expandCellList.
        collectExpandRects(place, expandCellList, region1List, region2List, true);

        if (expandCellList.isEmpty()) {
            throw new WriteException(Inter.getLocText("No_Element_Need_Append")
                    + targetCR);
        }

        // 保留其他页对本页格子的引用关系
        Map residualHash = collectPendingRelations();

        AppendRowData ards = null;

        ColumnRow insertCR = null;

        // The direction picks the strategy: DownAppender places copies below the current
        // expansion, RightAppender to its right.
        switch (expandAttr.getDirection()) {

            case CellExpandAttr.TOP_TO_BOTTOM:

                ards = buildInsertData(region1List, region2List,
                        expandCellList, new DownAppender(isRecordAdded, ilc, host));
                insertCR = ards.getAppendCell();

                break;

            case CellExpandAttr.LEFT_TO_RIGHT:

                ards = buildInsertData(region1List, region2List,
                        expandCellList, new RightAppender(isRecordAdded, ilc, host));
                insertCR = ards.getAppendCell();
                break;

            default:
                break;
        }

        // Runs after the insertion, so relations are rebuilt over the new grid and then the
        // cross-sheet references saved beforehand are reattached.
        restoreRelations(residualHash, isLocalAppend);

        // insertCR is the append cell reported by buildInsertData; the target's template present
        // is applied to whatever was placed there.
        applyPresent(insertCR, place);

        // The caller learns the expansion direction so it can tell whether rows or columns were
        // added.
        ards.setDirector(expandAttr.getDirection());
        return ards;
    }

    /**
     * 收集被其他页引用的本页格子关系
     *
     * @return 本页格子到其他页关系列表的映射
     */
    private Map collectPendingRelations() {

        Map residual = new HashMap();
        List eachRelationList;

        CellRelation cellRelation;

        int k, cellRelationLen, position;

        Iterator iterator = host.getRelationMap().entrySet().iterator();

        // This sheet's index in the book, or 0 without a book; relations from that index are left
        // out, and only those from other sheets are kept.
        int myReportIndex = host.getBook() == null ? 0 : host.getBook()

                .indexOf(host.getReport());

        Map.Entry entry;
        RelationEntry relEntry;

        while (iterator.hasNext()) {

            eachRelationList = null;

            entry = (Map.Entry) iterator.next();
            relEntry = (RelationEntry) entry.getValue();
            // Entries without a target are skipped.
            if (relEntry.getTarget() == null) {
                continue;
            }

            List cellRelationList = relEntry.getRelations();
            k = 0;
            for (cellRelationLen = cellRelationList.size();
                 k < cellRelationLen; k++) {

                cellRelation = (CellRelation) cellRelationList.get(k);

                position = cellRelation.getReportIndex();
                if (position != myReportIndex) {
                    if (eachRelationList == null) {
                        eachRelationList = new ArrayList(8);
                    }
                    eachRelationList.add(cellRelation);
                }
            }

            if (eachRelationList != null) {

                // The result is keyed by the ExpandCell currently at the position, not by the
                // position, so restoreRelations can detect a replaced cell by identity.
                ColumnRow cr = (ColumnRow) entry.getKey();
                residual.put(host.getCellGrid()
                        .getCell(cr.getRow(), cr.getColumn()),
                        eachRelationList);
            }
        }
        return residual;
    }

    /**
     * 重建本页的格子关系, 再恢复其他页对本页格子的引用
     *
     * @param residual      collectPendingRelations的结果
     * @param isLocalAppend 是否本地追加
     */
    private void restoreRelations(Map residual, boolean isLocalAppend) {

        // The map is cleared first, and rebuildRelations then refills it for this sheet from the
        // new grid.
        host.getRelationMap().clear();

        host.getCellGrid()
                .rebuildRelations(this, (WorkSheet) host.getTemplate(),

                        1, false, false, isLocalAppend);

        if (!residual.isEmpty()) {

            Iterator i = residual.entrySet().iterator();

            while (i.hasNext()) {

                Map.Entry entry = (Map.Entry) i.next();

                ExpandCell cr = (ExpandCell) entry.getKey();

                // 格子已被替换时跳过
                if (cr != host.getCellGrid()
                        .getCell(cr.getRow(), cr.getColumn())) {

                    continue;
                }

                // Reuses the entry rebuilt for the position, or creates one if the rebuild made
                // none.
                RelationEntry relEntry = (RelationEntry) host.getRelationMap().get(
                        ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
                if (relEntry == null) {

                    relEntry = new RelationEntry();
                    host.getRelationMap().put(
                            ColumnRow.valueOf(cr.getColumn(),
                                    cr.getRow()), relEntry);
                }

                List crList = (List) entry.getValue();
                if (crList == null) {
                    continue;
                }

                CellRelation cellRelation;
                for (int j = 0; j < crList.size(); j++) {

                    cellRelation = (CellRelation) crList.get(j);

                    // Each kept referrer from another sheet is added back under its original
                    // report index.
                    relEntry.addRelation(cellRelation.getCell(),
                            cellRelation.getReportIndex());

                    ResultFormula oriRF = (ResultFormula) cellRelation

                            .getCell().getValue();

                    // The referrer's formula text, minus its first character, is rewritten through
                    // exStatement relative to the referrer's own position and stored as transfer
                    // content. The cast treats every referrer cell value as a ResultFormula.
                    oriRF
                            .setTransferContent(host.calculator
                                            .exStatement(ColumnRow
                                                            .valueOf(cellRelation.getCell().getColumn(),
                                                                    cellRelation

                                                                            .getCell().getRow()),

                                                            oriRF
                                                                    .getContent().substring(1)));
                }
            }
        }
    }

    /**
     * 把模板格的形态应用到新增的格子上
     *
     * @param source 新增格子的位置
     * @param target 原始扩展格
     */
    private void applyPresent(ColumnRow source, ExpandCell target) {

        // A null position does nothing. Only DerivedCell insertions get formatting, and only when
        // the target's template has a Present.
        if (source != null) {

            ExpandCell insertedCell = host
                    .getCellGrid().getCell(source.getRow(), source.getColumn());
            TemplateCellElement recordEl = target.getBody().getTemplateCell();

            Present recordMP = recordEl.getPresent();

            if (insertedCell instanceof DerivedCell && recordMP != null) {

                Object value = insertedCell.getValue();
                if (value instanceof Formula) {

                    // A formula is computed first, so the present formats a result; the cell
                    // itself keeps the formula as its value.
                    value = ScriptUtils.executeNormalFormula(host.calculator, (Formula) value);
                }

                Object pv = recordMP.present(value, host.calculator);
                ((DynamicAttrElem) insertedCell).setPresent(recordMP);
                ((PresentValueElem) insertedCell).setPresentValue(pv);
            }
        }
    }

    // 递归收集扩展格及其子扩展格, 以及它们在模板中和扩展后的区域
    private void collectExpandRects(ExpandCell place, final List boxList,
                                    final List region1List, final List region2List, boolean isRoot) {

        if (place == null) {
            return;
        }

        // Each cell's template position and span come from its body's template cell.
        CellElement template = place.getBody().getTemplateCell();

        // Every call here passes true, so each visited cell is added.
        if (isRoot) {

            boxList.add(place);

            // Regions are inclusive: a cell at column 2, row 4 spanning 2 columns and 1 row gives
            // columns 2 to 3 on row 4.
            region1List.add(new Region2(template.getColumn(),
                    template.getRow(), template.getColumn()
                    + template.getColumnSpan() - 1,
                    template.getRow() + template.getRowSpan() - 1));

            region2List.add(new Region2(place.getColumn(), place
                    .getRow(), place.getColumn()
                    + place.getColumnSpan() - 1, place.getRow()
                    + place.getRowSpan() - 1));
        }

        host.visitSonChains(place, new CellVisitor() {

            public void visit(ExpandCell[] son) {

                // Only the last cell of each son chain is followed, so each nested cell
                // contributes its final expansion.
                ExpandCell cell = son[son.length - 1];
                collectExpandRects(cell, boxList, region1List, region2List, true);
            }
        });
    }

    /**
     * 按插入方式生成新增的格子
     *
     * @param region1List 包围原扩展格的Rect列表
     * @param region2List 包围被原扩展格扩展的格子的Rect列表
     * @param boxList     包含原扩展格的列表
     */
    private AppendRowData buildInsertData(List region1List,
                                          List region2List, List boxList, InsertStrategy f) {

        // The template regions and the expanded regions are each unioned into one bound, and the
        // strategy derives the inserted row or column count from the two bounds.
        Region2 boundOfOrigInRel = Region2.instance().union(

                region1List);

        Region2 extedBound = Region2.instance().union(region2List);

        /**
         * 新增行数
         */
        int insertedAmount = f.getInsertCount(extedBound,
                boundOfOrigInRel);

        /**
         * 保存<ColumnRow, 新增格子>存放含公式的新增格子
         */
        Map fmlValueCellHash = new HashMap();
        AppendRowData ards = new AppendRowData();
        // Each element is a pair {originals, copies} for one insert-position index across all
        // cells; fillInsertCell fills the pairs.
        List ecAndNestedListList = new ArrayList();

        collectInsertCells(boxList, region1List, region2List,
                ecAndNestedListList, fmlValueCellHash, ards, f,
                boundOfOrigInRel, extedBound);

        // 把原始格子的关系转移到对应的新增格子上
        for (int i = 0; i < ecAndNestedListList.size(); i++) {

            // Relinking per position index lets a copied parent and its copied child at the same
            // index point to each other.
            List[] ecAndNestedList = (List[]) ecAndNestedListList
                    .get(i);

            List oldEcList = ecAndNestedList[0];

            List newCellList = ecAndNestedList[1];

            ExpandCell[] oldECArray = (ExpandCell[]) oldEcList

                    .toArray(new ExpandCell[oldEcList.size()]);

            // Both lists of a pair always grow together in fillInsertCell, so sizing the copy
            // array by the original list gives an exact fit.
            ExpandCell[] newCellArray = (ExpandCell[]) newCellList

                    .toArray(new ExpandCell[oldEcList.size()]);
            relinkCellAttrs(oldECArray, newCellArray);
        }

        Calculator calculator;

        Iterator iterator = fmlValueCellHash.entrySet().iterator();

        while (iterator.hasNext()) {

            // Formula values in inserted cells are wrapped as ResultFormula, with transfer content
            // rewritten for the cell's new position.
            calculator = host.calculator;

            Map.Entry entry =

                    (Map.Entry) iterator.next();

            ColumnRow columnRow = (ColumnRow) entry.getKey();

            CellElement valueCell = (CellElement) entry.getValue();
            Formula insertedFormula = (Formula) valueCell
                    .getValue();

            ResultFormula rf = new ResultFormula(insertedFormula);

            String exstatement = calculator.exStatement(columnRow,

                    insertedFormula.getContent().substring(1));

            rf.setTransferContent(exstatement);
            valueCell.setValue(rf);
        }


        // The count reported is the one the strategy derived before any cell was placed.
        ards.setInsertRowCount(insertedAmount);
        return ards;
    }

    private void collectInsertCells(List boxList,
                                    List region1List, List region2List,
                                    List ecAndNestedListList, Map fmlValueCellHash,
                                    AppendRowData ards, InsertStrategy f,
                                    Region2 boundOfOrigInRel,
                                    Region2 extedBound) {

        ExpandCell place;

        // Index i also selects the matching entries of region1List and region2List, because
        // collectExpandRects adds a box and its two regions together.
        for (int i = 0, cnt = boxList.size(); i < cnt; i++) {

            place = (ExpandCell) boxList.get(i);
            if (place == null) {
                continue;
            }

            /**
             * 按插入策略决定新增格子的值
             */
            Object oldValue = null;

            TemplateCellElement templateCell = place.getBody().getTemplateCell();

            if (templateCell.getCellInsertPolicyAttr() == null) {
                // 没有插入策略时新增格子为空值
            } else if (ComparatorUtils
                    .equals(
                            CellInsertPolicyAttr.INSERT_POLICY_COPY,
                            templateCell.getCellInsertPolicyAttr()
                                    .getInsertPolicy())) {

                // Copy policy: a non-formula value, or a formula flagged to be kept on write, is
                // deep-copied; any other formula leaves the new cell empty, as does a failed
                // clone, which is logged.
                Object value = place.getValue();
                if (!(value instanceof Formula)
                        || ((Formula) value).isReserveOnWriteOrAnaly()) {

                    try {
                        oldValue = BaseUtils.cloneObject(value);
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }

            } else if (ComparatorUtils
                    .equals(
                            CellInsertPolicyAttr.INSERT_POLICY_DEFAULT,
                            templateCell.getCellInsertPolicyAttr()
                                    .getInsertPolicy())) {

                // Default policy: the configured value is cloned when it is FCloneable, and a
                // cloned formula is computed to its result. A value that is not FCloneable is used
                // as the same object.
                oldValue = templateCell.getCellInsertPolicyAttr()
                        .getDefaultInsertValue();

                if (oldValue instanceof FCloneable) {

                    try {
                        oldValue = ((FCloneable) oldValue)
                                .clone();
                        if (oldValue instanceof Formula) {
                            oldValue = ScriptUtils.executeNormalFormula(

                                    host.calculator,
                                    (Formula) oldValue);
                        }
                    } catch (CloneNotSupportedException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            } else {

                // Any other policy value leaves the new cells empty.
                oldValue = null;
            }

            fillInsertCell(region1List, region2List,

                    ecAndNestedListList, ards, oldValue, i, f, extedBound,
                    boundOfOrigInRel, fmlValueCellHash, place, templateCell);
        }
    }

    private void fillInsertCell(List region1List,
                                List region2List, List ecAndNestedListList,
                                AppendRowData ards, Object oldValue, int insertCellIndex,
                                InsertStrategy f, Region2 extedBound,
                                Region2 boundOfOrigInRel,
                                Map fmlValueCellHash, ExpandCell place,

                                TemplateCellElement template) {

        ColumnRow columnRowRecord = null;
        ExpandCell insertedCell = null;

        Region2 orderedBound = (Region2) region2List
                .get(insertCellIndex);

        // The strategy returns every grid position at which a copy of this cell goes.
        ColumnRow[] ccrArray = f
                .getInsertPositions(orderedBound, (Region2) region1List
                        .get(insertCellIndex), extedBound,
                        boundOfOrigInRel);

        // Only the first FieldEditor cell met is recorded, and only at its first insert position.
        if (ards.getFeCell() == null && template.getWidget() instanceof FieldEditor) {

            if (ccrArray.length > 0) {

                ards.setFeCell(ccrArray[0]);
            }
        }

        for (int cellIndex = 0; cellIndex < ccrArray.length; cellIndex++) {

            List oldEcList;

            List newlyCellList;

            // Copies are grouped by position index: copy k of every cell joins pair k, and the
            // pair is created the first time index k is reached.
            if (ecAndNestedListList.size() > cellIndex) {

                List[] ecAndNestedList = (List[]) ecAndNestedListList
                        .get(cellIndex);
                oldEcList = ecAndNestedList[0];

                newlyCellList = ecAndNestedList[1];

            } else {

                oldEcList = new ArrayList();
                newlyCellList = new ArrayList();

                ecAndNestedListList.add(new List[]{oldEcList,
                        newlyCellList});
            }

            columnRowRecord = ccrArray[cellIndex];

            // Every copy of this cell receives the same oldValue object.
            insertedCell = new DerivedCell(oldValue);

            host.getCellGrid()
                    .setCell(insertedCell, columnRowRecord.row,

                            columnRowRecord.column);

            oldEcList.add(place);
            newlyCellList.add(insertedCell);

            /**
             * 若新增单元格含有公式，将有关信息存储起来
             */
            if (oldValue instanceof Formula) {
                // Keyed by the new position, which buildInsertData uses to rewrite the formula for
                // that place.
                fmlValueCellHash.put(columnRowRecord, insertedCell);
            }
        }
    }

    /**
     * 解析列范例表达式
     *
     * @param cr       列范例表达式
     * @param recorder 基准位置
     * @return 列范例表达式的值
     */

    public Object resolveColumnRowRange(ColumnRowRange cr, ColumnRow recorder) {

        // The base position is left set on the shared calculator after the variable is resolved.
        host.calculator.setAttribute(ColumnRow.class, recorder);
        return (host.calculator.resolveVariable(cr));
    }

    /**
     * 更新单元格关系
     *
     * @param originals 原始单元格
     * @param copies 复制后单元格
     */
    private void relinkCellAttrs(ExpandCell[] originals, ExpandCell[] copies) {

        ExpandCell parent;
        ExpandCell next;

        for (int i = 0; i < originals.length; i++) {

            parent = originals[i];
            next = copies[i];
            // The original's left and up parents, read from its body, decide whether the copy can
            // share that body.
            ExpandCell dcr = (ExpandCell) parent
                    .getBody().leftParent,

                    dSibling = (ExpandCell) parent.getBody().upParent;
            // indexOf finds whether a parent is itself among the originals copied at this
            // position; -1 means it is not.
            int dci = dcr == null ? -1 :

                    Arrays.asList(originals).indexOf(dcr), dsi = dSibling == null ? -1

                    : Arrays.asList(originals).indexOf(dSibling);
            CellBody cellBody;

            // 父格也被复制时, 新格子需要一个指向复制后父格的新结构
            if (dci == -1 && dsi == -1) {
                // With no copied parent, the copy shares the original's body object.
                cellBody = parent.getBody();
            } else {
                // Otherwise a new body in the same owner points at the copied parents where they
                // exist and at the original parents elsewhere; for example, a parent found at
                // index 0 makes copies[0] the parent.
                cellBody = host.getBodyFactory()
                        .createBody(null, null);
                parent.getBody().owner.addBody(cellBody);
                cellBody.owner = parent
                        .getBody().owner;

                if (dci == -1) {
                    cellBody.setLeftParent(dcr);
                } else {
                    cellBody.setLeftParent(copies[dci]);
                }
                if (dsi == -1) {
                    cellBody.setUpParent(dSibling);
                } else {
                    cellBody.setUpParent(copies[dsi]);
                }

            }
            // The body and the cell are linked both ways.
            next.setBody(cellBody);
            cellBody.setCell(next);
        }
    }

    /**
     * 目标删除
     *
     * @param sourceCR 原始删除格
     * @return 受影响的区域
     */

    public Rectangle deleteData(ColumnRow sourceCR)

            throws WriteException {

        // The clicked button's fix cell, mapped to its last live record, is what gets deleted; if
        // there is none, an empty rectangle is returned.
        ColumnRow deleteParentCR = getRelativeColumnRow(sourceCR);
        if (deleteParentCR == null) {
            return new Rectangle();
        }

        int columnIndex = deleteParentCR.column;
        int rowIndex = deleteParentCR.row;

        ExpandCell del = host.getCellGrid()
                .getCell(rowIndex, columnIndex);
        deleteExpandedCells(del);

        // The area reported is based on the last cell of that row and its nested expansions, not
        // on the deleted cell.
        ExpandCell last = lastCellInRow(host.getCellGrid(), rowIndex);

        List boxList = new ArrayList();
        List region1List = new ArrayList();
        List region2List = new ArrayList();
        collectExpandRects(last, boxList, region1List, region2List, true);

        // Bounds are inclusive, so width and height add 1: columns 2 to 3 and rows 4 to 6 give x
        // 2, y 4, width 2 and height 3.
        Region2 region = Region2.instance().union(region2List);

        return new Rectangle(

                region.startColumn,

                region.startRow,

                region.endColumn - region.startColumn + 1,

                region.endRow - region.startRow + 1);
    }

    // 从右向左找到该行最后一个格子(不含第0列)
    private ExpandCell lastCellInRow(SheetHost.CellGrid grid, int row) {

        // The loop stops before column 0, so a row whose only cell is in column 0 gives null.
        for (int col = grid.getColumnCount() - 1; col > 0; col--) {

            ExpandCell cell = grid.getCell(row, col);
            if (cell != null) {
                return cell;
            }
        }

        return null;
    }

    /**
     * 把与扩展格同一行(或同一列)且跨度不大于它的格子标记为删除.
     *
     * @param recordCR 原始扩展格.
     */
    private void deleteExpandedCells(ExpandCell recordCR) {

        int columnIndex = recordCR.getColumn();
        int rowIndex = recordCR.getRow();

        // The cell found at the record's own position sets the span limit below.
        ExpandCell ec = host.getCellGrid().getCell(rowIndex, columnIndex);

        CellElement ce = recordCR.getBody().getTemplateCell();
        CellExpandAttr expandAttr = ce.getCellExpandAttr();
        if (expandAttr == null) {
            return;
        }

        // Down expansion: every cell in the row no taller than the record cell is marked. For
        // example, with the record spanning 2 rows, a 1-row or 2-row cell in that row is marked
        // and a 3-row cell is not.
        if (expandAttr.getDirection() == CellExpandAttr.TOP_TO_BOTTOM) {

            for (int i = 0; i < host.getCellGrid().getColumnCount(); i++) {

                ExpandCell expandCell = host.getCellGrid()
                        .getCell(rowIndex, i);

                if (expandCell == null) {
                    continue;
                }
                if (expandCell.getRowSpan() <= ec

                        .getRowSpan()) {

                    setCellDeleted(expandCell, true);
                }
            }
        }
        else if (expandAttr.getDirection() == CellExpandAttr.LEFT_TO_RIGHT) {

            // Right expansion works the same way over the column, comparing column spans.
            for (int i = 0; i < host.getCellGrid().getRowCount(); i++) {

                ExpandCell expandCell = host.getCellGrid().getCell(i, columnIndex);
                if (expandCell == null) {
                    continue;
                }

                if (expandCell.getColumnSpan() <= ec
                        .getColumnSpan()) {

                    setCellDeleted(expandCell, true);
                }
            }
        }
    }

    /**
     * 刷新所有.
     */
    public void refreshAll() {

        host.getCellGrid().refresh(this, false,
                false, false);
    }

    /**
     * simple版本的删除, 先沿左父格找到行高相同的最外层格子再删除.
     *
     * @param sourceCR 单元格位置.
     */
    public void simpleDeleteData(ColumnRow sourceCR) throws WriteException {
        if (sourceCR == null) {
            return;
        }

        int columnIndex = sourceCR.column;
        int rowIndex = sourceCR.row;

        ExpandCell place = host.getCellGrid().getCell(
                rowIndex, columnIndex);
        if (place == null)
            throw new WriteException(sourceCR.toString()
                    + Inter.getLocText("Not_Exsit"));

        // Climbs left parents while the level is below 2 and the parent has the same row span. For
        // example, a cell under a parent of equal height moves to that parent, and the check
        // repeats from there.
        while (place.getLeftParent() != null
                && place.getLevel() < 2
                && ((ExpandCell) place.getLeftParent()).getRowSpan() == place

                .getRowSpan()) {

            place = (ExpandCell) place.getLeftParent();
        }

        setCellDeleted(place, true);
    }

    /**
     * 恢复被删除的单元格.
     *
     * @param sourceCR 单元格位置
     */
    public void unDeleteData(ColumnRow sourceCR) throws WriteException {
        int columnIndex = sourceCR.column;
        int rowIndex = sourceCR.row;

        ExpandCell place = host.getCellGrid().getCell(
                rowIndex, columnIndex);
        if (place == null)
            throw new WriteException(sourceCR.toString()
                    + Inter.getLocText("Not_Exsit"));

        // Only cells currently marked deleted are restored; the cast treats the found cell as a
        // WriteCellElement.
        if (((WriteCellElement) place).isDel()) {
            setCellDeleted(place, false);
        }
    }

    /**
     * 按扩展方向标记行或列的删除状态
     *
     * @param place    目标单元格.
     * @param fDelete: 是否删除.
     */
    private void setCellDeleted(ExpandCell place, boolean fDelete) {

        // A cell without a body or without an expand attribute is left unchanged, and so is one
        // whose direction is neither left-to-right nor top-to-bottom.
        if (place.getBody() == null) {
            return;
        }

        final CellElement template = place.getBody().getTemplateCell();
        CellExpandAttr cellExpandAttr = template
                .getCellExpandAttr();
        if (cellExpandAttr == null) {
            return;
        }

        if (cellExpandAttr.getDirection() == CellExpandAttr.LEFT_TO_RIGHT) {

            markDeleted(place, fDelete, false);
        } else if (cellExpandAttr.getDirection() == CellExpandAttr.TOP_TO_BOTTOM) {

            markDeleted(place, fDelete, true);
        }
    }

    /**
     * 标记是否被删除, 并隐藏或恢复对应的行高或列宽, 子格子一并处理.
     *
     * @param place    目标格子.
     * @param fDelete: 是否删除.
     * @param isrow    是否行扩展.
     */
    private void markDeleted(ExpandCell place, boolean fDelete, boolean isrow) {

        ((WriteCellElement) place).setDel(fDelete);
        ((WriteCellElement) place).setColDel(!isrow);

        // Deleting hides the span with zero size. Restoring maps each expanded row through
        // getRowMappingArray to its template row and reuses that row's height.
        if (isrow) {
            for (int num = 0; num < place.getRowSpan(); num++) {
                if (fDelete) {
                    setRowHeight(place.getRow() + num, UNIT.ZERO);
                } else {
                    setRowHeight(place.getRow() + num, host.getTemplate()
                            .getRowHeight(
                                    getRowMappingArray()[place.getRow() + num]));
                }
            }
        } else {
            // Columns are handled the same way, through getColumnMappingArray and the template
            // column widths.
            for (int num = 0; num < place.getColumnSpan(); num++) {
                if (fDelete) {
                    setColumnWidth(place.getColumn() + num, UNIT.ZERO);
                } else {
                    setColumnWidth(place.getColumn() + num, host.getTemplate()
                            .getColumnWidth(
                                    getColumnMappingArray()[place.getColumn() + num]));
                }
            }
        }

        // Recurses into each son reported by host.visitSons with the same flags, so nested records
        // are hidden or restored together with their parent.
        host.visitSons(place, new CellDeleteCallback() {

            public void onDelete(ExpandCell son) {

                markDeleted(son, fDelete, isrow);
            }
        });
    }

    public Map getRelationMap() {

        return host.getRelationMap();
    }

    /**
     * @return 当前的reportIndex
     */
    public int getCurrentSheetIndex() {

        // 0 when the sheet has no book.
        return host.getBook() == null ? 0 : host.getBook()

                .indexOf(host.getReport());
    }

    public int getReportIndexBySheetName(String sheetName) {

        // Every name gives 0 when the sheet has no book.
        return host.getBook() == null ? 0 : host.getBook()

                .indexOfSheet(sheetName);
    }

    /**
     * 原始值未初始化时记录当前值为原始值
     *
     * @param cell 单元格
     */
    public void dealWithValue4Recal(CellElement cell) {

        WriteCellElement wcell = (WriteCellElement) cell;
        // Identity comparison with Constants.INIT_NULL, so only the first call records the
        // original value and later calls leave it alone.
        if ((wcell.getOriValue() == Constants.INIT_NULL)) {

            wcell.setOriValue(wcell.getValue());
        }
    }

    /**
     * 数据写入类不支持创建单元格
     *
     * @return 创建器
     */
    protected CellElementCaseCreator getDefaultCellElementCaseCreator() {

        return UnSupportCellCaseCreator.getInstance();
    }

    public void addCellElement(CellElement cellElement) {

        // Cell layout here comes from expansion, so this and the structural edits below throw
        // instead of changing the sheet.
        throw new UnsupportedOperationException();
    }

    public void addCellElement(final CellElement cellElement,
                               final boolean toHybridZone) {

        throw new UnsupportedOperationException();
    }

    public void removeAllCellElements() {

        throw new UnsupportedOperationException();
    }

    public void addFloatElement(FloatElement floatElement) {

        throw new UnsupportedOperationException();
    }

    public void bringFloatElementForward(FloatElement floatElement) {

        throw new UnsupportedOperationException();
    }

    public void bringFloatElementToFront(FloatElement floatElement) {

        throw new UnsupportedOperationException();
    }

    public void insertColumn(int columnIndex) {

        throw new UnsupportedOperationException();
    }

    public void insertRow(int rowIndex) {

        throw new UnsupportedOperationException();
    }

    public void merge(int columnIndex, int rowIndex, int columnSpan, int rowSpan) {

        throw new UnsupportedOperationException();
    }

    public void readXML(XMLableReader reader) {

        throw new UnsupportedOperationException();
    }

    public void removeAllFloatElements() {

        throw new UnsupportedOperationException();
    }

    public boolean removeCellElement(CellElement cellElement) {

        throw new UnsupportedOperationException();
    }

    public CellElement removeCellElement(int columnIndex, int rowIndex) {

        throw new UnsupportedOperationException();
    }

    public void removeColumn(int columnIndex) {

        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(String name) {

        throw new UnsupportedOperationException();
    }

    public boolean removeFloatElement(FloatElement floatElement) {

        throw new UnsupportedOperationException();
    }

    public void removeRow(int rowIndex) {

        throw new UnsupportedOperationException();
    }

    public void sendFloatElementBackward(FloatElement floatElement) {

        throw new UnsupportedOperationException();
    }

    public void sendFloatElementToBack(FloatElement floatElement) {

        throw new UnsupportedOperationException();
    }

    public void writeXML(XMLPrintWriter writer) {

        throw new UnsupportedOperationException();
    }

    /**
     * @param cell 单元格
     */

    public void addCellElement(WriteCellElement cell) {

        throw new UnsupportedOperationException();
    }

    /**
     * 不支持的函数
     *
     * @param cell         单元格
     * @param toHybridZone 位置
     */

    public void addCellElement(WriteCellElement cell, boolean toHybridZone) {

        throw new UnsupportedOperationException();
    }

    /**
     * @param column 列
     * @param row    行
     * @return 对应单元格
     */
    public WriteCellElement getWriteCellElement(int column, int row) {

        // Casts whatever the base sheet holds at that position to WriteCellElement.
        return (WriteCellElement) super.getCellElement(column, row);
    }

    /**
     * 不支持的函数
     *
     * @param cell 单元格
     * @return 是否移除
     */

    public boolean removeCellElement(WriteCellElement cell) {

        throw new UnsupportedOperationException();
    }

    /**
     * 不支持的函数
     *
     * @param column 列
     * @param row    行
     * @return 被移除的单元格
     */

    public WriteCellElement removeWriteCellElement(int column, int row) {

        throw new UnsupportedOperationException();
    }

    /**
     * 重新计算
     *
     * @param rpt           报表
     * @param reCalTemplate 需要计算的格子.
     */

    public void recalculate(Report rpt, Map reCalTemplate) {
        // Delegates with isCompleteRecalulate set to false and discards the returned list.
        recalculate(rpt, reCalTemplate, false);
    }

    /**
     * 清除公式结果后重新计算
     *
     * @param rpt           报表
     * @param reCalTemplate 需要计算的格子.
     */

    public List recalculate(Report rpt, Map reCalTemplate,

                            boolean isCompleteRecalulate) {

        // Formula results are cleared, and the SEQ map attribute is removed from the shared
        // calculator, before any cell is recomputed.
        ReportHelper.clearFormulaResult(this);

        Iterator iter = cellIterator();

        Calculator calculator = host.calculator;
        calculator.removeAttribute(SEQ.SEQMAP);
        // The inherited recalculate then runs over every cell of this sheet with the shared
        // calculator and the given template map.
        return recalculate(this, calculator, reCalTemplate, iter, isCompleteRecalulate);
    }
}
