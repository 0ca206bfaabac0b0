/*
 * Base for jobs that run a user class named by className. The job is configured by a property map
 * whose values may be cell references, formulas or plain objects. Subclasses call
 * getRelatedColumnRows to find the cells a job depends on. They call dealPropertyValue to turn a
 * stored property into the value given to a field of the user class. readXML and writeXML persist
 * the class name and each property, and equals compares both, while the fields array is left for
 * subclasses to fill.
 */
package com.fr.data;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.data.impl.SubmitJobValue;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 自定义工作.
 */
public abstract class AbstractClassJob {
	
	protected String className;
	
	/**
	 * Property name to stored value; keys are written to XML as strings.
	 */
	protected ListMap propertyMap = new ListMap();
	/**
	 * Declared fields of the user class, null until a subclass loads them.
	 */
	protected Field[] fields = null;
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setPropertyMap(ListMap properties) {
		this.propertyMap = properties;
	}

	public ListMap getPropertyMap() {
		return propertyMap;
	}
	
	/**
	 * 取得关联的单元格.
	 * 
	 * @param map
	 *            属性值Map.
	 * @throws Exception
	 *             取得异常.
	 * @return 单元格数组.
	 */
	protected ColumnRow[] getRelatedColumnRows(ListMap map) throws Exception {
		// A set, so a cell referenced by several properties appears once; the order of the
		// returned array is not fixed.
		Set relates = new HashSet();

		Iterator values = map.entrySet().iterator();
		while (values.hasNext()) {
			Map.Entry entry = (Map.Entry) values.next();
			Object obj = entry.getValue();

			// Values that know their cells report them directly, while formulas are parsed for
			// references; a parse failure is logged and that formula adds no cells.
			if (obj instanceof ColumnRowRelated) {
				relates.addAll(Arrays
						.asList(((ColumnRowRelated) obj).getRelatedColumnRows()));
			} else if (obj instanceof Formula) {
				try {
					relates.addAll(Arrays.asList(CalculatorUtils
							.relatedColumnRowArray(((Formula) obj).getContent())));
				} catch (ANTLRException e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}

		return (ColumnRow[]) relates.toArray(new ColumnRow[0]);
	}
    
    /**
     * 处理属性值.
     * 
     * @param cal            公式运行环境.
     * @param value           属性值.
     * @param field         属性对应字段.
     * @throws Exception    计算错误.
     * @return                    属性值对应的真实结果.
     */
    protected Object dealPropertyValue(Calculator cal, Object value,
            Field field) throws Exception {
        Object realValue = value;
        // Cell references resolve to the cell's value and formulas are evaluated; any other value
        // passes through unchanged.
        if (value instanceof ColumnRow) {
            realValue = cal.resolveVariable(value);
        } else if (value instanceof Formula) {
            realValue = cal.evalValue((Formula) value);
        }
        
        // With no field, or a field whose type name contains "JobValue", the value is wrapped in a
        // SubmitJobValue. Otherwise the type name picks a conversion, tested in the order
        // "String", "int", "double"; for example the text "12" becomes Integer 12 for an int
        // field.
        if (field == null || field.getType().getName().indexOf("JobValue") != -1) {
            SubmitJobValue sjv = new SubmitJobValue();
            sjv.setValue(realValue);

            try {
                //单元格分栏状态注入公式
                ColumnRow gridCR = ColumnRow.valueOf(-1, -1);
                if (value instanceof ColumnRowRelated) {
                	ColumnRow[] crs = ((ColumnRowRelated) value).getRelatedColumnRows();
                	if (crs.length > 0) {
                		gridCR = crs[0];
                	}
                    String colState = Utils.objectToString(cal.eval(
                            gridCR.toString() + "_value_state"));
                    if (!StringUtils.isEmpty(colState)) {
                        sjv.setValueState(Integer.parseInt(colState));
                    }
                }

            } catch (UtilEvalError ue) {
            	// 没有分栏模式, 直接返回原值.
                return realValue;
            }

            return sjv;
        } else if (field.getType().getName().indexOf("String") != -1) {
            return Utils.objectToString(realValue);
        } else if (field.getType().getName().indexOf("int") != -1) {
            // Non-numeric text makes parseInt throw NumberFormatException, which propagates to the
            // caller.
            return new Integer(Integer.parseInt(Utils.objectToString(realValue)));
        }  else if (field.getType().getName().indexOf("double") != -1) {
            return new Double(Double.parseDouble(Utils.objectToString(realValue)));
        }

        return realValue;
    }	
	
    /**
     * The attribute pass clears the map, so reading replaces properties rather than merging them.
     * Each Property child stores either a cell, with column and row defaulting to 0, or a generic
     * object under its name. Blank property names and blank class names are skipped.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
        	getPropertyMap().clear();
		}		
		
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("ClassAttr")) {
		        String className;
		        if(StringUtils.isNotBlank(className = reader.getAttrAsString("className", null))){
		        	setClassName(className);
		        }
		    } else if ("Property".equals(reader.getTagName())) {
                final String name = reader.getAttrAsString("name", null);
                if (StringUtils.isNotBlank(name)) {
                    reader.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader reader) {
                            if (reader.isChildNode()) {
                                if ("ColumnRow".equals(reader.getTagName())) {
                                    int col = reader.getAttrAsInt("column", 0);
                                    int row = reader.getAttrAsInt("row", 0);

                                    getPropertyMap().put(name, ColumnRow.valueOf(col, row));
                                } else if ("O".equals(reader.getTagName())) {
                                    getPropertyMap().put(name, BaseXMLUtils.readObject(reader));
                                }
                            }
                        }
                    });
                }
            }
		}
    }
    
	/**
	 * Cells are written with the cell writer so that the ColumnRow branch of readXML reads them
	 * back; every other value goes through the generic object writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (StringUtils.isNotBlank(getClassName())) {
			writer.startTAG("ClassAttr").attr("className", getClassName()).end();
		}
		
		Iterator values = getPropertyMap().entrySet().iterator();
		while (values.hasNext()) {
			Map.Entry entry = (Map.Entry) values.next();
			String key = (String) entry.getKey();
			Object obj = entry.getValue();
			writer.startTAG("Property").attr("name", key);
            if (obj instanceof ColumnRow) {
                ColumnRow cr = (ColumnRow) obj;
                BaseXMLUtils.writeColumnRow(writer, cr);
            } else {
                BaseXMLUtils.writeObject(writer, obj);
            }
            writer.end();
        }
    }

    /**
     * 对象员克隆。
     * 
     * @throws CloneNotSupportedException
     *             克隆异常.
     */
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares propertyMap and fields with the original.
        return super.clone();
    }

    /**
     * 两个AbstractClassJob对象对否相等。
     * 
     * @param obj
     *            对比的对象。
     * @return 当且仅当两个AbstractClassJob的属性都相等时返回真。
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AbstractClassJob)) {
            return false;
        }
        // Class name and property map decide equality; the fields array is not compared.
        return 
            ComparatorUtils.equals( ((AbstractClassJob)obj).getClassName(), className ) &&
            ComparatorUtils.equals( ((AbstractClassJob)obj).getPropertyMap(), propertyMap );
    }
}
