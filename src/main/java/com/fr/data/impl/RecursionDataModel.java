/*
 * Flattens rows that form a tree into a table for filling. Each row has a mark value and a parent
 * mark; the parent mark is read from a column or derived by AutoParentBuilder. buildForest turns
 * every row into a node paired with its parent in a Forest, and Forest.toTableArray yields
 * valuePath, one path array per row. The original columns are kept, and one generated column
 * FR_GEN_i is appended for each path position. Column names and valuePath are built on first
 * access and cached. getId numbers rows hierarchically, such as "1" or "1-2", from the paths and
 * parent lookups.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 用于封装含有递归结构数据，转化为易于进行数据填充的二维表
 */
public class RecursionDataModel extends AbstractDataModel {
    /**
     * Rows map one to one onto this model's rows.
     */
    private DataModel originalTableDataModel;
    /**
     * Transient; an empty list means the columns are not built yet.
     */
    private transient List columnNameList = new ArrayList();
    private int markField;
    /**
     * A negative value means the parent is derived by AutoParentBuilder instead of read from a
     * column.
     */
    private int parentMarkField;
    private AutoParentBuilder autoParentBuilder;
    private final String genField = "FR_GEN_";
    private Object[][] valuePath;

    public RecursionDataModel(DataModel originalTableDataModel, int markField, int parentMarkField) {
        this.originalTableDataModel = originalTableDataModel;
        this.setMarkField(markField);
        this.parentMarkField = parentMarkField;
    }

    public int getColumnCount() throws TableDataException {
        initColumn();
        return columnNameList.size();
    }

    private void buildValuePath() throws TableDataException {
        Forest f = buildForest();
        // The original row count is passed so the array gets one path per source row.
        valuePath = f.toTableArray(originalTableDataModel.getRowCount());
    }

    private Forest buildForest() throws TableDataException {
        Forest f = new Forest();
        for (int i = 0; i < originalTableDataModel.getRowCount(); i++) {
            Object identifyValue = originalTableDataModel.getValueAt(i, getMarkField());            
            String parentIdentifyValue = getParentValue(identifyValue,i);

            // The row keeps its index; the parent node gets -1 because only its value is known
            // here. Blank values of either kind become Node.NULL.
            Node current = createNode(i,identifyValue);
            Node parent = createNode(-1,parentIdentifyValue);

            f.addNodePair(parent, current);
        }
        return f;
    }

    /*
     * 获得当前节点的父节点名称
     */
    private String getParentValue(Object current ,int currentNodeIndex) throws TableDataException {
        if (parentMarkField >= 0) {
            Object result = originalTableDataModel.getValueAt(currentNodeIndex, parentMarkField);
            // A null parent value stays null, so createNode turns it into Node.NULL.
            return result == null ? null : result.toString();
        } else {
            return getAutoParentValue(current,currentNodeIndex);
        }
    }

    private String getAutoParentValue(Object current ,int currentNodeIndex) throws TableDataException {
        // The builder is created once and reused for every row.
        initAutoParentBuilder();
        return autoParentBuilder.getParentId(currentNodeIndex);
    }

    private void initAutoParentBuilder() {
        if (autoParentBuilder == null) {
            autoParentBuilder = new AutoParentBuilder();
            autoParentBuilder.setDataModel(originalTableDataModel);
            autoParentBuilder.setMarkField(markField);
        }
    }

    /*
     * 根据表中某列数据创建节点,空值返回空节点
     */
    private Node createNode(int row, Object value) {
        // Null, or text that StringUtils.isBlank reports as blank, gives the shared sentinel
        // instead of a new node.
        if (isBlank(value)) {
            return Node.NULL;
        }
        Node current = new Node(value.toString());
        current.setRow(row);
        return current;
    }

    private boolean isBlank(Object obj) {
        if (obj == null) {
            return true;
        } else {
            return StringUtils.isBlank(obj.toString());
        }
    }

    /**
     * Synchronized, with a non-empty list as the done flag. Example: 3 source columns and paths 2
     * wide give 5 names, ending in FR_GEN_0 and FR_GEN_1.
     */
    private synchronized void initColumn() throws TableDataException {
        if (columnNameList.size() > 0) {
            return;
        }
        initValuePath();
        for (int i = 0; i < originalTableDataModel.getColumnCount(); i++) {
            columnNameList.add(originalTableDataModel.getColumnName(i));
        }

        // With no rows, only the source column names are listed.
        if (valuePath.length == 0) {
            return;
        }
        //增加生成的列.

        for (int i = 0; i < valuePath[0].length; i++) {
            columnNameList.add(genField + i);
        }
    }

    public String getColumnName(int columnIndex) throws TableDataException {
        initColumn();
        return (String) columnNameList.get(columnIndex);
    }

    public int getRowCount() throws TableDataException {
        return originalTableDataModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (rowIndex < 0 || columnIndex < 0) {
            return null;
        }
        // Example: with 3 source columns, column 4 reads path position 1.
        if (columnIndex < originalTableDataModel.getColumnCount()) {
            return originalTableDataModel.getValueAt(rowIndex, columnIndex);
        } else {
            return getValueFromLayerList(rowIndex, columnIndex - originalTableDataModel.getColumnCount());
        }
    }

    private Object getValueFromLayerList(int rowIndex, int layerIndex) throws TableDataException {
        // Reading a generated column before any column lookup still builds the paths.
        if (valuePath == null) {
            initValuePath();
        }
        return valuePath[rowIndex][layerIndex];
    }

    public void release() throws Exception {

    }

    /*
    * 返回一个树层次结构对象
    */
    public Object[][] getValuePath() throws TableDataException {
        initColumn();
        if (valuePath == null) {
            initValuePath();
        }
        return valuePath;
    }

    private void initValuePath() throws TableDataException {
        if (valuePath == null) {
            buildValuePath();
        }
    }

    /*
     * 当前值是否有孩子,在报表里的扩展值域可能会用到
     */
    public boolean hasChildren(int rowIndex) throws TableDataException {
        initColumn();
        Object o = originalTableDataModel.getValueAt(rowIndex, getMarkField());
        // A null mark becomes "" here, and _getParentValue also turns a null parent into "".
        String identifyValue = o == null ? "" : o.toString();

        // A linear scan over all rows on every call.
        int size = getRowCount();
        for (int i = 0; i < size; i++) {
            if (ComparatorUtils.equals(_getParentValue(i),identifyValue)) {
                return true;
            }
        }

        return false;
    }

    private int getParentIndex(int rowIndex) throws TableDataException {
        initColumn();
        // When no row carries the parent value as its mark, the result is -1.
        String parentValue = _getParentValue(rowIndex);
        int size = getRowCount();
        for (int i = 0; i < size; i++) {
            // Skips a scanned row whose mark value is null; returns the
            // first match when mark values repeat.
            Object mark = getValueAt(i, getMarkField());
            if (mark != null && ComparatorUtils.equals(mark.toString(), parentValue)) {
                return i;
            }
        }

        return -1;
    }

    private String _getParentValue(int rowIndex) throws TableDataException {
        Object o = null;
        if (parentMarkField >= 0) {
            o = originalTableDataModel.getValueAt(rowIndex, parentMarkField);
        } else {
            o = getAutoParentValue(originalTableDataModel.getValueAt(rowIndex, markField),rowIndex);
        }
        // Null becomes "" here, whereas the two-argument getParentValue returns null.
        return o == null ? "" : o.toString();
    }

    /**
     * 返回该行的父节点对应的标志
     *
     * @param rowIndex, 行序号
     * @return, 父亲相应列的内容
     * @throws TableDataException, 表数据错误.
     */
    public String getParentValue(int rowIndex) throws TableDataException {
        initColumn();
        return _getParentValue(rowIndex);
    }

    public String getParentId(int rowIndex) throws TableDataException {

        initColumn();

        int parentIndex = getParentIndex(rowIndex);
        // The id "0" stands for having no parent row.
        if (parentIndex == -1) {
            return "0";
        } else {
            return getId(parentIndex);
        }
    }

    public String getId(int rowIndex) throws TableDataException {
        initColumn();
        // begin counts earlier siblings at the same level, starting from 1.
        int begin = 1;
        Object[][] valuePath = getValuePath();

        Object[] layerValue = valuePath[rowIndex];
        int depth = getNotNullLength(layerValue); //层数
        // Top-level example: depths [1, 2, 1] give row 2 the id "2", since row 0 is the only
        // earlier depth-1 row.
        if (depth == 1) { //第一层.
            for (int i = 0; i < rowIndex; i++) {
                int otherDepth = getNotNullLength(valuePath[i]);
                if (otherDepth== 1) begin++;
            }
            return begin + "";
        } else if (depth == 0) {
            // An empty path has no id.
            return null;
        }

        for (int i = 0; i < rowIndex; i++) {
            Object[] cmp = valuePath[i];
            int otherDepth = getNotNullLength(cmp);

            if (otherDepth == depth) {
                // An earlier row of equal depth that shares the value one level up counts as an
                // earlier sibling. Example: paths [A], [A,B], [A,C] give row 2 begin 2, because
                // row 1 matches at position 0.
                if (cmp[otherDepth - 2].equals(layerValue[otherDepth - 2])) {
                    begin++;
                }
            }
        }
        // The parent's id is built by recursion up to a top-level row, for example "1" + "-" + "2"
        // = "1-2".
        return getId(getParentIndex(rowIndex)) + "-" + begin;

    }


    /**
     * The count of leading non-null entries, used as the depth. Example: [A, B, null] gives 2; an
     * array with no null gives its length.
     */
    public static int getNotNullLength(Object[] result){
         for(int i = 0 ;i<result.length;i++){
              if (result[i] == null){
                  return i;
              }
         }

         return result.length;
    }
    public int getMarkField() {
        return markField;
    }

    public void setMarkField(int markField) {
        this.markField = markField;
    }
}
