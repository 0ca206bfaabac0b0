/*
 * Turns the rows of a table data set into key/display pairs and answers lookups by key. A subclass
 * supplies the data set through asTableData. The first get or entrys call evaluates its parameters
 * with the given calculator, previews it, and caches one MV per row in kvs; each view is read from
 * a column or computed by the formula. Later calls reuse that cache, whatever calculator they
 * pass, until reset sets it back to null. readXML and writeXML store the column choices, the
 * formula and the condition as one FormulaDictAttr element.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class FormulaDisplayDictionary implements Dictionary {

	protected Condition condition;
	/**
	 * A value of -1 means the key column is found by keyColumnName instead; valueColumnIndex works
	 * the same way with valueColumnName.
	 */
	protected int keyColumnIndex;
	protected String keyColumnName;
	protected String valueColumnName;
	protected int valueColumnIndex;
	protected Formula formula;
	/**
	 * Cache built by createKVS; null means not built yet, and being transient it is never
	 * serialized.
	 */
	protected transient List kvs;
	
	public FormulaDisplayDictionary(){
		super();
	}
	
	public int getKeyColumnIndex() {
		return keyColumnIndex;
	}

	public void setKeyColumnIndex(int keyColumnIndex) {
		this.keyColumnIndex = keyColumnIndex;
	}

	public int getValueColumnIndex() {
		return valueColumnIndex;
	}

	public void setValueColumnIndex(int valueColumnIndex) {
		this.valueColumnIndex = valueColumnIndex;
	}
	
	 public String getKeyColumnName() {
	        return  keyColumnName;
	    }

	    public void setKeyColumnName(String keyColumnName) {
	        this.keyColumnName = keyColumnName;
	    }

	    public String getValueColumnName() {
	        return  valueColumnName;
	    }

	    public void setValueColumnName(String valueColumnName) {
	        this.valueColumnName = valueColumnName;
	    }

	public Formula getFormula() {
		return formula;
	}

	public void setFormula(Formula formula) {
		this.formula = formula;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public String[] getDependence(Calculator calculator) {
		return condition != null ? condition.getDependence() : new String[0];
	}

	/**
	 * Linear scan that returns the view of the first entry whose model equals the key, or null
	 * when none matches.
	 */
	public Object get(Object key, Calculator calculator){
		createKVS(calculator);
		for(int i = 0, size = kvs.size(); i < size; i++){
			MV mv = (MV)kvs.get(i);
			if(ComparatorUtils.equals(mv.getModel(), key)){
				return mv.getView();
			}
		}
		return null;
	}
	
	public Iterator entrys(Calculator calculator){
		createKVS(calculator);
		return new EntryIterator();
	}
	
	/**
	 * Reads the shared kvs field on every call rather than a copy taken when entrys was called.
	 */
	private class EntryIterator implements Iterator{
		private int next = 0;

		public boolean hasNext() {
			return next < kvs.size();
		}

		public Object next() {
			Object rtn = kvs.get(next);
			next ++;
			return rtn;
		}

		public void remove() {
		}
	}
	
	/**
	 * Runs only while kvs is null. A failing parameter evaluation leaves that parameter out, and a
	 * failing preview falls back to an empty data set, so errors end in fewer or no entries rather
	 * than an exception.
	 */
	private void createKVS(Calculator calculator){
		if(kvs == null){
			TableData td = asTableData(calculator);
			if(td == null){
				kvs = Collections.EMPTY_LIST;
				return;
			}
			kvs = new ArrayList();
			Map para = new HashMap();
			if (calculator != null){
				Parameter[] pms = td.getParameters(calculator);
				if (pms != null){
					for (int i = 0; i < pms.length; i++) {
						Parameter pm = pms[i];
						try {
							// A parameter's value comes from evaluating its name in the caller's
							// calculator.
							Object parameterValue = calculator.evalValue(pm.getName());
							para.put(pm.getName(), parameterValue);
						} catch (UtilEvalError e) {
						}
					}
				}
			}
			TableData tableData;
			try {
				if (td instanceof NameTableData) {
					// The Env's calculator lacks the request's TableDataSource: name the data set here.
					td = ((NameTableData) td).resolve(calculator);
				}
				tableData = FRContext.getCurrentEnv().previewTableData(td, para, -1);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				tableData = TableData.EMPTY_TABLEDATA;
			}
			DataModel dm = tableData.createDataModel(null);
			try {
				// A TableDataException stops the reading and keeps the rows already read in kvs.
				for(int i = 0, rowCount = dm.getRowCount(); i < rowCount; i++){
					kvs.add(createMV(dm, i, calculator));
				}
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			// Release is attempted even after a read failure, and its own failure is only logged.
			try {
				dm.release();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}
	
	protected abstract TableData asTableData(Calculator calculator);
	
	/**
	 * Rebuilds the column-name-to-index map for every row. Example: keyColumnIndex 0 with
	 * valueColumnIndex -1 and valueColumnName "name" reads the key from column 0 and the view from
	 * the column called name.
	 */
	protected MV createMV(DataModel dm, int rowIndex, Calculator calculator) throws TableDataException{
	    int columnCount = dm.getColumnCount();
	    HashMap hashMap = new HashMap();
	    for(int i = 0; i < columnCount; i++){
	        hashMap.put(dm.getColumnName(i), new Integer(i));
	    }
	    //不为-1说明是通过index取值，否则通过列名获得列号
	    Object key = dm.getValueAt(rowIndex, keyColumnIndex == -1 ? Integer.parseInt(hashMap.get(keyColumnName).toString()): keyColumnIndex);
	    // With a formula, an index of -1 and an unknown value column name, no column is read and
	    // view starts as null until the formula result replaces it.
	    Object view = (valueColumnIndex == -1 && getFormula() != null && hashMap.get(valueColumnName) == null) ? null
	            : dm.getValueAt(rowIndex, valueColumnIndex == -1 ? Integer.parseInt(hashMap.get(valueColumnName).toString()): valueColumnIndex);
		if (getFormula() != null) {
			if (calculator == null) {
				calculator = Calculator.createCalculator();
			}
			// The key is bound as $$$ so the formula can refer to it, and the binding stays on the
			// caller's calculator afterwards. If evaluation fails, view keeps the column value
			// read above.
			calculator.set("$$$", key);
			try {
				view = calculator.evalValue(getFormula());
			} catch (UtilEvalError e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return new MV(key, view);
	}

	/**
	 * 关联分析
	 *
     * @param calculatorProvider 计算器
	 * @param exToolContext 报表块
	 * @param columnRowObj 单元格位置信息
	 */
	public void analyzeCorrelative(CalculatorProvider calculatorProvider, ExTool exToolContext, ColumnRow columnRowObj) {
	}

	/**
	 * 重置
	 */
	public void reset() {
		this.kvs = null;
	}

	/**
	 * Missing ki and vi default to -1, which means lookup by name, and missing names default to
	 * empty.
	 */
	public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if ("FormulaDictAttr".equals(reader.getTagName())) {
            	this.setKeyColumnIndex(reader.getAttrAsInt("ki", -1));    	
            	this.setValueColumnIndex(reader.getAttrAsInt("vi", -1));
            	this.setKeyColumnName(reader.getAttrAsString("kiName", StringUtils.EMPTY));    	
            	this.setValueColumnName(reader.getAttrAsString("viName", StringUtils.EMPTY));
	        	String content;
	        	if((content = reader.getAttrAsString("formula", null)) != null){
	        		this.setFormula(new Formula(content));
	        	}
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("Condition".equals(reader.getTagName())) {
                            	condition = DataXMLUtils.readCondition(reader);
                            }
                        }
                    }
                });
            }
        }
	}

    /**
     * Writes the key as a name when one is set, else as an index. When a formula exists, neither
     * vi nor viName is written, so after a reread the view comes from the formula.
     */
    public void writeXML(XMLPrintWriter writer) {
    	int keyIndex = this.getKeyColumnIndex();
    	String kn = this.getKeyColumnName();
    	int valueIndex = this.getValueColumnIndex();
    	String vn = this.getValueColumnName();
        if (StringUtils.isNotEmpty(kn)) {
            writer.startTAG("FormulaDictAttr").attr("kiName", kn);
        } else{
            writer.startTAG("FormulaDictAttr").attr("ki", keyIndex);
        }
        if(formula != null){
        	writer.attr("formula", this.getFormula().getContent());
        }else {
            if (StringUtils.isNotEmpty(vn)) {
                writer.attr("viName", vn);
            } else{
                writer.attr("vi", valueIndex);
            }
        }
        if(condition != null){
        	DataXMLUtils.writeXMLCondition(writer, this.condition);
        }
        writer.end();
    }
	
	/**
	 * Compares the column indexes, column names, formula and condition; the cached kvs plays no
	 * part.
	 */
	public boolean equals(Object obj) {
        if(obj == this){
        	return true;
        }
        if (!(obj instanceof FormulaDisplayDictionary)) { 
           return false;
        }
		return this.getKeyColumnIndex() == ((FormulaDisplayDictionary)obj).getKeyColumnIndex()
				&& this.getValueColumnIndex() == ((FormulaDisplayDictionary)obj).getValueColumnIndex()
				&& ComparatorUtils.equals(this.formula, ((FormulaDisplayDictionary)obj).getFormula())
			    && this.keyColumnIndex == ((FormulaDisplayDictionary)obj).keyColumnIndex
			    && this.valueColumnIndex == ((FormulaDisplayDictionary)obj).valueColumnIndex
			    && ComparatorUtils.equals(this.keyColumnName, ((FormulaDisplayDictionary)obj).keyColumnName)
			    && ComparatorUtils.equals(this.valueColumnName, ((FormulaDisplayDictionary)obj).valueColumnName)
			    && ComparatorUtils.equals(this.condition, ((FormulaDisplayDictionary)obj).condition);
	}

    public String toString() {
    	return this.getClass().getName();
    }
	
	/**
	 * Copies fields shallowly except condition, which gets its own clone; formula and any cached
	 * kvs list are shared with the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		FormulaDisplayDictionary dictionary = (FormulaDisplayDictionary) super.clone();
		if(this.condition != null){
			dictionary.condition = (Condition)this.condition.clone();
		}
		return dictionary;
	}
}
