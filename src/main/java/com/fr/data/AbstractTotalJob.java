/*
 * Collects one row per doJob call from a map stored in the calculator under a subclass-chosen tag.
 * All rows go to doTotalJob when doFinish runs. Column names are fixed from the first map seen, in
 * its key order, and later maps are read by those names. readXML and writeXML do nothing.
 */
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 统计类job.
 */
public abstract class AbstractTotalJob {
    
    protected String[] columnNames = null;
    protected List dataList = new ArrayList();
    
    /**
     * 作汇总.
     * @param cal 运行环境.
     * @throws Exception 异常.
     */
    public void doJob(Calculator cal) throws Exception {
        // When there is no map under the tag, no row is added.
        Map v = (Map)cal.getAttribute(getPropertyValueTag());
        if (v != null) {
            // Keys that first appear in later maps are dropped and missing keys give null cells;
            // for example, a first map {a,b} followed by {a,c} yields the row [value of a, null].
            if (columnNames == null) {
                columnNames = new String[v.size()];
                Iterator it = v.keySet().iterator();
                int i = 0;
                while (it.hasNext()) {
                    columnNames[i] = (String)it.next();
                    i++;
                }
            }
            
            Object[] row = new Object[columnNames.length];
            for (int i = 0; i < columnNames.length; i++) {
                row[i] = v.get(columnNames[i]);
            }
            dataList.add(row);
        }
    }
    
    /**
     * 做完了统计.
     * @param cal 运行环境.
     * @throws Exception 异常.
     */
    protected void doFinish(Calculator cal) throws Exception {
        // Passes the live list rather than a copy; if doJob never found a map, columnNames is
        // still null here.
        doTotalJob(new Data(columnNames, dataList), cal);
    }
    
    /**
     * 做统计操作.
     * @param data 数据源.
     * @param cal 运行环境.
     * @throws Exception 异常.
     */
    protected abstract void doTotalJob(Data data, Calculator cal) throws Exception;
    
    /**
     * 取得属性统一值所保存的地方.
     * 
     * @return 属性值保存地方.
     */
    protected abstract Object getPropertyValueTag();
    
	public void readXML(XMLableReader reader) {}
	public void writeXML(XMLPrintWriter writer) {}
    
    
    /**
     * Read-only view over the collected rows, where each row is an Object array indexed by column.
     */
    protected static class Data {
        private String[] columnNames;
        private List dataList;
        
        public Data(String[] columnNames, List dataList) {
            this.columnNames = columnNames;
            this.dataList = dataList;
        }
        
        public int getColumnCount() {
            return columnNames.length;
        }
        
        public String getColumnName(int i) {
            return columnNames[i];
        }
        
        public int getRowCount() {
            return dataList.size();
        }
        
        public Object getValueAt(int r, int c) {
            Object[] row = (Object[])dataList.get(r);
            return row[c];
        }
    }
}
