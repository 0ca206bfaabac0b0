/*
 * Turns a configured set of columns and their value expressions into database writes: a concrete
 * subclass supplies dmlSubmit, and this class evaluates each column's value, expands array values
 * into several rows, filters them and submits them. execute and executeAndFeedback register the
 * config on the Calculator, let a DMLReport drive rows if one is present, and otherwise run an
 * ExtractionSubmitter once. For each resulting row the submitter checks the condition, calls
 * dmlSubmit, then runs the named submit jobs with that row's column values pushed as parameters.
 * The table, column configs, jobs and condition are read from and written to XML and can be
 * deep-cloned.
 */
package com.fr.write.config;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.cache.list.IntList;
import com.fr.data.DBFeedback;
import com.fr.data.SubmitJob;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.general.FArray;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.Mapper;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.js.WidgetName;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.FRFile;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;
import com.fr.write.DBWritable;
import com.fr.write.DMLConfigJob;
import com.fr.write.DMLReport;
import com.fr.write.NameSubmitJob;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DMLConfig implements XMLable, ColumnRowRelated{
    public static final String XML_TAG = "DMLConfig";
    protected Table table = null;
    /**
     * Filled lazily by getDialect from the first connection it sees, and then reused for every
     * later connection.
     */
    protected Dialect dialect = null;
    /**
     * Holds ColumnConfig entries; their order defines the index of every value array built in this
     * class (values2Column, cellValues, DMLColumnValues).
     */
    protected List columnConfigList = new ArrayList();
    /**
     * Holds NameSubmitJob entries, run in list order after each submitted row.
     */
    protected List submitJobList = new ArrayList();

    /**
     * Read and cloned as a ListCondition; passCondition casts it, and a null value makes every row
     * fail the check.
     */
    protected Condition condition = null;
    /**
     * Column metadata cache filled once by checkColumnTypes; transient, so it is not serialized.
     */
    private transient ColumnInformation[] columnInformations = null;

    /**
     * The first connection passed in decides the dialect; a dialect set through setDialect is kept
     * and the connection is ignored.
     */
    public Dialect getDialect(Connection conn) {
        if(dialect == null){
            dialect = DialectFactory.generateDialect(conn);
        }
        return dialect;
    }

    public void setDialect(Dialect dialect) {
        this.dialect = dialect;
    }

    public Table getTable() {
        return getTable(false);
    }

    public Table getTable(boolean ignoreFormula) {
        // A table name starting with "=" is treated as a formula and evaluated with a fresh
        // Calculator, giving a new Table with the same schema; if evaluation throws, the error is
        // logged and the stored table is returned unchanged.
        if(!ignoreFormula && table != null && table.getName().startsWith("=")) {
            Calculator c = Calculator.createCalculator();
            Object name = null;
            try {
                name = c.eval(new Formula(table.getName()));
                return new Table(table.getSchema(), Utils.objectToString(name));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void addColumnConfig(ColumnConfig cc) {
        columnConfigList.add(cc);
    }

    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    public ColumnConfig getColumnConfig(int i) {
        return (ColumnConfig) columnConfigList.get(i);
    }

    public void clearColumnConfigs() {
        columnConfigList.clear();
    }

    public void addSubmitJob(NameSubmitJob sj) {
        submitJobList.add(sj);
    }

    public int getSubmitJobCount() {
        return submitJobList.size();
    }

    public NameSubmitJob getSubmitJob(int i) {
        return (NameSubmitJob) submitJobList.get(i);
    }

    public void clearSubmitJobs() {
        submitJobList.clear();
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 得到引用的单元格
     * @return 引用的单元格
     */
    public ColumnRow[] getRelatedColumnRows() {
        // A HashSet removes duplicate cells, so a cell used by several columns is listed once; the
        // order of the result is not defined.
        Set result = new HashSet();

        int count = this.getColumnConfigCount();

        for(int i = 0; i < count; i++){
            ColumnConfig columnConfig = this.getColumnConfig(i);
            Object value = columnConfig.getColumnValue();

            if(value instanceof ColumnRowRelated){
                result.addAll(Arrays.asList(((ColumnRowRelated)value).getRelatedColumnRows()));
            } else if(value instanceof String && ((String)value).startsWith("=")){
                try {
                    result.addAll(Arrays.asList(CalculatorUtils.relatedColumnRowArray((String) value)));
                } catch (ANTLRException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
        }

        return (ColumnRow[]) result.toArray(new ColumnRow[0]);
    }

    /**
     * The config is stored on the calculator under DMLConfig.class only for the duration of
     * extraction; closeStatement and the attribute removal run in finally, so they happen even
     * when a submit fails.
     */
    public void execute(Connection conn, Calculator calculator) throws Exception{
        ExtractionSubmitter submitter = new ExtractionSubmitter(conn);

        calculator.setAttribute(DMLConfig.class, DMLConfig.this);

        try{
            extract(calculator, this.getRelatedColumnRows(), (ColumnRow)calculator.getAttribute(ColumnRow.class), submitter);
        } finally {
            closeStatement(conn);
            calculator.removeAttribute(DMLConfig.class);
        }
    }

    /**
     * Like execute, the config is registered on the calculator while it extracts (so that a report
     * knows whether it inserts, deletes or both); unlike execute, closeStatement is not called.
     */
    public DBFeedback executeAndFeedback(Connection conn, Calculator calculator) throws Exception{
        DBFeedback feedback = new DBFeedback();
        ExtractionSubmitter submitter = new ExtractionSubmitter(conn, feedback);

        calculator.setAttribute(DMLConfig.class, DMLConfig.this);
        try{
            extract(calculator, this.getRelatedColumnRows(), (ColumnRow)calculator.getAttribute(ColumnRow.class), submitter);
        } finally {
            calculator.removeAttribute(DMLConfig.class);
        }
        return submitter.getFeedback();
    }

    /**
     * When the calculator carries a DMLReport, that report moves the current cell through the
     * related cells and calls the submitter itself, returning how many rows it handled.
     */
    private static void extract(Calculator calculator, ColumnRow rows[], ColumnRow defaultColumnRow, DBWritable.Action submitter) throws Exception {
        int successCount = 0;
        DMLReport dmlReport = (DMLReport)calculator.getAttribute(DMLReport.class);

        if(dmlReport != null){
            successCount = dmlReport.setCurrentColumnRow(rows, defaultColumnRow, calculator, submitter);
        }

        // With no report, or when the report handled no rows, the submitter runs exactly once with
        // index 0 against the calculator's current state.
        if(successCount <= 0){
            submitter.run(0, calculator);
        }
    }

    /**
     * Evaluates every column value in config order, then hands the resulting array to
     * extractByValues2Column, which may return several rows when values are arrays.
     */
    private DMLColumnValues[] rebuildDMLConfig(Calculator calculator) throws CloneNotSupportedException{
        // 当columnValue中有数组值时, 实际上是需要给DML对象添加多条记录
        // 这里我们就得到一个DML的数组列表
        Object[] values2Column = new Object[getColumnConfigCount()];
        int _count = getColumnConfigCount();

        for (int i = 0; i < _count; i++) {
            Object value = getColumnConfig(i).getColumnValue();

            values2Column[i] = calculateColumnValue2DML(value, calculator);
        }

        return extractByValues2Column(values2Column);
    }

    /**
     * Parameters and widget names are evaluated by name, formulas by their content, and ColumnRow
     * values are resolved as variables; any other value passes through unchanged. An evaluation
     * error is logged and the column value becomes null.
     */
    private Object calculateColumnValue2DML(Object value, Calculator calculator) {
        if (value instanceof Parameter) {
            try {
                value = calculator.evalValue(((Parameter) value).getName());
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(),e);
                return null;
            }
        } else if (value instanceof ColumnRow) {
            value = calculator.resolveVariable(value);
        } else if (value instanceof Formula) {
            try {
                value = calculator.evalValue(((Formula) value).getContent());
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(),e);
                return null;
            }
        } else if (value instanceof WidgetName) {
            try {
                value = calculator.evalValue(((WidgetName) value).getName());
            } catch (UtilEvalError e) {
                FRContext.getLogger().error(e.getMessage(),e);
                return null;
            }
        }

        //将读取到的字符串转成原始字符串
        if(value instanceof String &&  calculator.resolveVariable("$$_NEWCHAR") != null &&  calculator.resolveVariable("$$_ORIGINALCHAR") != null){
            try {
                // When both charset variables resolve, the string's bytes in the $$_NEWCHAR
                // charset are decoded as $$_ORIGINALCHAR; an unknown charset name is logged and
                // the string is kept as it was.
                value = new String(((String)value).getBytes((String) calculator.resolveVariable("$$_NEWCHAR")), (String) calculator.resolveVariable("$$_ORIGINALCHAR"));
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(),e);
            }
        }
        return value;
    }

    /**
     * Picks the first column whose value is an FArray starting with an Attachment, or -1 if there
     * is none; that column then controls how many rows are built.
     */
    private int getPrimaryIndex(Object[] columnValues) {
        for(int i=0; i<columnValues.length; i++){
            Object value = columnValues[i];
            if(value instanceof FArray && ((FArray) value).elementAt(0) instanceof Attachment){     //如果是上传控件 那么存在多个字段逐条对应表达式
                return i;
            }
        }
        return -1;
    }

    /**
     * Without such a column every array value multiplies the rows (a cartesian product); with one,
     * the number of rows equals the length of that primary array.
     */
    public DMLColumnValues[] extractByValues2Column(Object[] values2Column) throws CloneNotSupportedException {
        int primaryIndex = getPrimaryIndex(values2Column);
        List _list = new ArrayList();

        if (primaryIndex == -1) {
            // 首次生成这一次值, 那么DMLColumnValues得等于columnConfig
            DMLColumnValues vs = new DMLColumnValues();
            _list.add(vs);
            addDMLConfig2List(vs, 0, values2Column, _list);
        } else {
            addDMLConfig2ListWithPrimary(_list, values2Column, primaryIndex);
        }

        return (DMLColumnValues[]) _list.toArray(new DMLColumnValues[_list.size()]);
    }

    /**
     * Builds one DMLColumnValues per element of the primary array; for example, three uploaded
     * attachments give three rows.
     */
    private void addDMLConfig2ListWithPrimary(List _list, Object[] values2Column, int primaryIndex) throws CloneNotSupportedException{
        FArray fArray = (FArray) values2Column[primaryIndex];
        for(int i=0; i<fArray.length(); i++){
            DMLColumnValues vs = new DMLColumnValues();
            _list.add(vs);
            setDMLConfigValues(vs, 0, values2Column, primaryIndex, i);
        }
    }

    /**
     * Fills column i and then recurses to column i+1 until every column is set, taking element j
     * of the primary row from each array column.
     */
    private void setDMLConfigValues(DMLColumnValues vs, int i, Object[] values2Column, int primaryIndex, int j) throws CloneNotSupportedException{
        if(i >= values2Column.length){
            return;
        }
        FArray primary = (FArray) values2Column[primaryIndex];
        Object value = values2Column[i];
        if(value instanceof FArray){
            int len = ((FArray) value).length();
            // An array shorter than the primary reuses its last element; for example, with a
            // primary of length 3 and a column array [a, b], row 2 takes b.
            value = ((FArray) value).elementAt(j<len?j:(len - 1));
        }
        vs.set(i, value);
        setDMLConfigValues(vs, ++i, values2Column, primaryIndex, j);
    }

    /**
     * DMLConfig的所有列总是一一对应, 不像下面的插入
     * INSERT INTO authority (groupID, userId) VALUES ('123', '222', '444') ==> 列对应的比例不是1:1
     * 那么封装进list的时候简单了
     *
     */
    private void addDMLConfig2List(DMLColumnValues vs, int i, Object[] values2Column, List _list) throws CloneNotSupportedException {
        if (i >= values2Column.length) {
            return;
        }

        // Recursing column by column expands arrays into a cartesian product; for example, values
        // {A, [1,2], [x,y]} yield (A,1,x), (A,1,y), (A,2,x) and (A,2,y).
        Object value = values2Column[i];
        if (value instanceof FArray) {
            int len = ((FArray) value).length();
            // 单元格数组可能为空
            if (len == 0) {
                // 强制为空字符串, 允许传入null值
                ((FArray) value).add("");
                // Adding "" to the array itself means an empty cell array still produces one row,
                // and the added element stays in the caller's values2Column.
                len++;
            }

            for (int j = 0; j < len; j++) {
                // 如果有数组, 肯定需要在列表中添加新的DMLColumnValues项
                DMLColumnValues _vs = vs;
                Object _v = ((FArray) value).elementAt(j);
                if (j > 0) {
                    // Each element after the first gets a clone that carries the columns already
                    // set; later columns are overwritten by the recursive call that follows.
                    _vs = (DMLColumnValues) _vs.clone();
                    _list.add(_vs);
                }

                _vs.set(i, _v);

                addDMLConfig2List(_vs, i + 1, values2Column, _list);
            }

        } else {
            vs.set(i, value);

            addDMLConfig2List(vs, i + 1, values2Column, _list);
        }
    }


    /**
     * Called once per row that passes the filters, with cellValues indexed like columnConfigList;
     * feedbackMap is null unless feedback is collected or submit jobs exist.
     */
    protected abstract int dmlSubmit(Connection conn, Calculator c, Object cellValue[], Map feedbackMap) throws SQLException;

    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
        // The attribute phase resets the lists and installs an empty ListCondition, which the
        // JoinCondition branch below relies on when it casts this.condition.
        if (reader.isAttr()) {
            clearColumnConfigs();
            clearSubmitJobs();
            condition = new ListCondition();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Table".equals(tagName)) {
                table = new Table();
                reader.readXMLObject(table);
            } else if ("ColumnConfig".equals(tagName)) {
                ColumnConfig columnConfig = new ColumnConfig();
                reader.readXMLObject(columnConfig);
                addColumnConfig(columnConfig);
            } else if ("NameSubmitJob".equals(tagName)) {
                NameSubmitJob job = new NameSubmitJob();
                reader.readXMLObject(job);
                addSubmitJob(job);
            } else if ("SubmitJob".equals(tagName)) {     //之前的版本SubmitJob记录在DMLConfig下面的
                // A SubmitJob stored directly under the config is wrapped in a NameSubmitJob so
                // that it is kept with the named jobs; a null result from the reader is dropped.
                SubmitJob job = BaseXMLUtils.readSubmitJob(reader);
                if (job != null) {
                    NameSubmitJob nsj = new NameSubmitJob();
                    nsj.setSubmitJob(job);
                    addSubmitJob(nsj);
                }   
            }  else if ("JoinCondition".equals(tagName)) {
                // Each JoinCondition child is appended to the ListCondition in the order it
                // appears in the XML.
                JoinCondition condition = new JoinCondition();
                reader.readXMLObject(condition);

                ((ListCondition) this.condition).addJoinCondition(condition);
            }
        }
    }

    /**
     * 写出XML
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the table, the column configs, the submit jobs and the condition in that order;
        // null column configs are skipped.
        if (table != null) {
            table.writeXML(writer);
        }

        for (int i = 0, count = getColumnConfigCount(); i < count; i++) {
            ColumnConfig cc = getColumnConfig(i);
            if (cc != null) {
                cc.writeXML(writer);
            }
        }

        for (int i = 0, count = getSubmitJobCount(); i < count; i++) {
            NameSubmitJob sj = getSubmitJob(i);
            sj.writeXML(writer);
        }

        if (condition != null) {
            condition.writeXML(writer);
        }
    }

    /**
     * Only columns marked as key become WHERE terms, taking their values from the same index in
     * values2Column; with no key column the result is null.
     */
    public Where generateWhere(Connection conn, Object[] values2Column) {
        Where wh = null;
        for (int i = 0; i < getColumnConfigCount(); i++) {
            ColumnConfig cc = getColumnConfig(i);
            if (cc.isKey()) {
                if (wh == null) {
                    wh = new Where();
                }
                String columnName = cc.getColumnName();
                wh.addColumn(columnName, getColumnType(columnName, conn), 0, values2Column[i]);
            }
        }
        return wh;
    }

    /**
     * Column names are matched ignoring case against the cached metadata; an unknown column gets
     * java.sql.Types.NULL.
     */
    protected int getColumnType(String columnName, Connection con) {
        checkColumnTypes(con);
        int columnLen = columnInformations.length;
        for (int i = 0; i < columnLen; i++) {
            if (columnName.equalsIgnoreCase(columnInformations[i].getColumnName())) {
                return columnInformations[i].getColumnType();
            }
        }
        return java.sql.Types.NULL;
    }

    private void checkColumnTypes(Connection con) {
        if (columnInformations == null) {
            // Builds a SELECT over the stored table to read column metadata once per config
            // instance.
            String select = DataUtils.createSelectSQL(table, getDialect(con));
            //为了后面给column设置type
            try {
                columnInformations = DBUtils.checkInColumnInformation(con, select);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
                // On failure an empty array is cached, so the query is not retried and every later
                // lookup yields Types.NULL.
                columnInformations = new ColumnInformation[0];
            } 
        }
    }

    /**
     * Empty hook called at the end of execute; subclasses holding statements can override it to
     * close them.
     */
    protected void closeStatement(Connection conn) throws SQLException {
        
    }
    
    /**
     * With columns a and b holding 1 and 2 this gives "(a, b) values(1, 2)"; with no columns it
     * returns an empty string.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        if (this.getColumnConfigCount() > 0) {
            stringBuffer.append('(').append(StableUtils.join(StableUtils.map(this.columnConfigList, DMLConfig.toName), ", ")).append(") values").append('(').append(StableUtils.join(StableUtils.map(this.columnConfigList, DMLConfig.toValue), ", ")).append(')');
        }
        return stringBuffer.toString();
    }
    
    private static Mapper toName = new Mapper() {
        
        public Object map(int i, Object ob, List list) {
            return ((ColumnConfig)ob).getColumnName();
        }
    };
    
    private static Mapper toValue = new Mapper() {
        
        public Object map(int i, Object ob, List list) {
            return ((ColumnConfig)ob).getColumnValue();
        }
    };

    /**
     * deep clone
     * @return  clone object
     */
    public Object clone() throws CloneNotSupportedException {

        // Table, column configs, submit jobs and condition are copied into new objects, while
        // dialect and the cached column metadata are shared with the original through super.clone.
        DMLConfig dc = (DMLConfig) super.clone();

        // try deep clone
        if (table != null) {
            dc.table = (Table) table.clone();
        }
        if (this.columnConfigList != null) {
            dc.columnConfigList = new ArrayList();
            for (int i = 0, count = getColumnConfigCount(); i < count; i++) {
                dc.addColumnConfig((ColumnConfig)getColumnConfig(i).clone());
            }
        }

        if (this.submitJobList != null) {
            dc.submitJobList = new ArrayList();
            for (int i = 0; i < submitJobList.size(); i++) {
                dc.submitJobList.add(getSubmitJob(i).clone());
            }
        }

        if (condition != null) {
            dc.condition = (ListCondition) condition.clone();
        }

        return dc;
    }

    protected String getColumnName(int index) {
        return getColumnConfig(index).getColumnName();
    }

    /**
     * 用于将对列的值封装为数组
     */
    public static class DMLColumnValues implements Serializable, Cloneable {

        private ArrayList values = new ArrayList();

        /**
         * Pads the list with nulls up to index i, so columns can be set in any order; an FRFile is
         * stored as its bytes.
         */
        protected void set(int i, Object obj) {
            // 超过了添加null到list
            while (i >= values.size()) {
                values.add(null);
            }

            if (obj instanceof FRFile) {
                values.set(i, ((FRFile) obj).getBytes());
            } else {
                values.set(i, obj);
            }
        }

        public Object get(int i) {
            return values.get(i);
        }

        protected int size() {
            return values.size();
        }

        protected Object[] toArray() {
            return values.toArray();
        }

        /**
         * Each stored value is cloned through BaseUtils.cloneObject into a new list, so rows built
         * in addDMLConfig2List do not share their value list.
         */
        public Object clone() throws CloneNotSupportedException {
            DMLColumnValues _vs = (DMLColumnValues) super.clone();
            _vs.values = new ArrayList();
            int _count = size();
            for (int i = 0; i < _count; i++) {
                _vs.set(i, BaseUtils.cloneObject(get(i)));
            }

            return _vs;
        }
    }
    
    /**
     * An inner class, so it reads the enclosing config's columns, condition and submit jobs; the
     * feedback is null when it was created through execute.
     */
    class ExtractionSubmitter implements DBWritable.Action {
        DBFeedback feedback;
        Connection conn;
        
        ExtractionSubmitter(Connection conn){
            this(conn, null);
        }
        
        ExtractionSubmitter(Connection conn, DBFeedback feedback){
            this.conn = conn;
            this.feedback = feedback;
        }
        
        public DBFeedback getFeedback(){
            return feedback;
        }
        
        /**
         * Built on first request by getInsertedPreparedStatement and released only by close.
         */
        private PreparedStatement insertedPreparedStatement = null;
        
        PreparedStatement getInsertedPreparedStatement() throws SQLException {
            if (insertedPreparedStatement == null) {
                insertedPreparedStatement = createInsertedPreparedStatement(conn);
            }
            return insertedPreparedStatement;
        }

        /**
         * Builds one "?" placeholder per column config, with names quoted by the dialect; returns
         * null when there are no columns.
         */
        private PreparedStatement createInsertedPreparedStatement(Connection conn) throws SQLException {
            IntList columnIndexList = new IntList();
            List columnNameList = new ArrayList();
            List paramList = new ArrayList();
            final Dialect dialect = getDialect(conn);
            for(int i = 0, count = getColumnConfigCount(); i < count; i++) {
                columnNameList.add(dialect.column2SQL(getColumnConfig(i).getColumnName()));
                paramList.add("?");
                columnIndexList.add(i);
            }

            if(paramList.isEmpty()) {
                return null;
            }
            return conn.prepareStatement("INSERT INTO " + getTable().toStatementSQLString(dialect)
                    + " (" + StableUtils.join(columnNameList, ",") + ")"
                    + " VALUES (" + StableUtils.join(paramList, ",") + ")");
        }
        

        public void close() throws SQLException {
            if (insertedPreparedStatement != null) {
                insertedPreparedStatement.close();
            }
        }

        /**
         * 执行.
         *
         * @param c 计算器
         * @throws Exception
         */
        public void run(int i, Calculator c) throws Exception {
            // For each row from rebuildDMLConfig: skip it if empty or rejected by the condition,
            // submit it, record feedback, then run the submit jobs with the row's values visible
            // as parameters.
            Map _map = null;
            
            // The column-name map is built only when feedback is collected or jobs need the row
            // values as parameters.
            if(feedback != null || getSubmitJobCount()>0){
                _map = new HashMap();
            }
            
            DMLColumnValues _vs[] = rebuildDMLConfig(c);
            for(DMLColumnValues vs : _vs){
                Object[] cellValues = vs.toArray();
                
                //如果全为空则不进行后续操作,直接跳过
                if (isAllNull(cellValues) || !passCondition(cellValues, c)) {
                    // A row is skipped when every value is null or Primitive.NULL, or when
                    // passCondition rejects it.
                    continue;
                }
                
                // Keys are column names, so two columns with the same name leave only the later
                // value in the map.
                if(_map != null){
                    final int _count = getColumnConfigCount();
                    for(int j = 0; j < _count; j++){
                        _map.put(getColumnConfig(j).getColumnName(), cellValues[j]);
                    }
                }

                dmlSubmit(conn, c, cellValues, _map);
                
                if(feedback != null){
                    feedback.addFeedbackMap(_map);
                }
                
                // Pushing the map as a namespace lets the submit jobs refer to this row's column
                // values by column name; it is removed again after the jobs run.
                ParameterMapNameSpace space = ParameterMapNameSpace.create(_map);
                c.pushNameSpace(space);

                // 执行提交任务期间临时移除处理标签, 执行完后再恢复
                String process = "es_process_tag";
                // The es_process_tag attribute is removed while the jobs run and restored
                // afterwards, even if it was null.
                Object processTag = c.getAttribute(process);
                c.removeAttribute(process);

                //提交结束后再执行JOB
                int _count = getSubmitJobCount();
                for (int j = 0; j < _count; j++) {
                    SubmitJob job = getSubmitJob(j).getSubmitJob();
                    job.doJob(c);

                    // Feedback from nested DMLConfigJob jobs is merged into this submitter's
                    // feedback.
                    if (job instanceof DMLConfigJob && feedback != null) {
                        feedback.addFeedback(((DMLConfigJob) job).getFeedback());
                    }
                }
                c.setAttribute(process, processTag);
                c.removeNameSpace(space);
            }
        }
        
        /**
         * 如果全为空则不进行后续操作,直接跳过
         */
        private boolean isAllNull(Object[] cellValues){
            // An empty array counts as all null, so a config without columns submits nothing.
            for (int i = 0; i < cellValues.length; i++) {
                if (cellValues[i] == null ||  cellValues[i] == Primitive.NULL) {
                    continue;
                }
                return false;
            }
            return true;
        }
        
        
        /**
         * Wraps the single row in a one-row SimpleDataModel named by the column configs and asks
         * the ListCondition which row indexes match.
         */
        private boolean passCondition(Object[] cellValues, Calculator c) {
            if (condition == null) {
                return false;
            }
            
            ListCondition _condition = (ListCondition) condition;
            
            List row_list = new ArrayList();
            row_list.add(cellValues);

            String[] ss = new String[columnConfigList.size()];
            for (int i = 0; i < columnConfigList.size(); i++) {
                ss[i] = ((ColumnConfig) columnConfigList.get(i)).getColumnName();
            }
            DataModel simpleDataModel = new SimpleDataModel(row_list, ss);
            int[] is = _condition.evalTableData(simpleDataModel, new int[]{0}, 0, c);
            // The row passes only when exactly one matching index comes back, that is when row 0
            // satisfies the condition.
            return is != null && is.length == 1;
            
        }
    
    }
    
    /**
     * Minimal read-only DataModel over a list of Object[] rows, used to evaluate the condition
     * against one candidate row.
     */
    public class SimpleDataModel implements DataModel {
        List row_list = new ArrayList();
        String[] columnNames;


        public SimpleDataModel(List row_list, String[] columnNames) {
            this.row_list = row_list;
            this.columnNames = columnNames;
        }
        /**
         * 返回列数
         * @return 列数
         * @throws TableDataException 获取失败时抛出异常
         */
        public int getColumnCount() throws TableDataException {
            if (!row_list.isEmpty()) {
                return ((Object[]) row_list.get(0)).length;
            }
            return 0;
        }

        /**
         * 返回计算列列名
         * @return 列名
         * @throws TableDataException 获计算失败时抛出异常
         */
        public String getColumnName(int i) throws TableDataException {
            if (columnNames != null && columnNames.length > i) {
                return columnNames[i];
            }
            return "";
        }
        /**
         * 有无数据行?
         * @return 有数据行
         * @throws TableDataException 判定失败时抛出异常
         */
        public boolean hasRow(int row) throws TableDataException {
            // Answers for any row index whether the list holds at least one row.
            return !row_list.isEmpty();
        }

        /**
         * 返回行数
         * @return 行数
         * @throws TableDataException 获取失败时抛出异常
         */
        public int getRowCount() throws TableDataException {
            return row_list.size();
        }
        /**
         * 获取指定单元格的数据
         *@param row int
         *@param column int
         *@return Object
         *@throws TableDataException
         */
        public Object getValueAt(int row, int column) throws TableDataException {
            if (row_list != null && row_list.size() > row) {
                Object[] obj = (Object[]) row_list.get(row);
                if (obj.length > column) {
                    return obj[column];
                }
            }
            // An out-of-range cell yields a new plain Object instead of null.
            return new Object();
        }
        /**
         * 释放资源, 这里无需释放
         */
        public void release() throws Exception {
        }

    }
}
