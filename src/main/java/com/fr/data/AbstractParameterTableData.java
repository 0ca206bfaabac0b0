/*
 * Base for table data that carries a parameter array. It hands the parameters out, evaluates them
 * against a parent calculator, reads and writes them as XML, and compares and deep-copies them.
 * Both extra createDataModel overloads ignore their charset or page count and delegate to the
 * single-argument createDataModel.
 */
package com.fr.data;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带参数的TableData
 */
public abstract class AbstractParameterTableData implements TableData {

	/**
	 * Null means no parameters; getParameters reports that as an empty array.
	 */
	protected Parameter[] parameters;

	/**
	 * 取得参数
	 * 
	 * @param ob
	 *            运行环境
	 * @return 将本参数拿走
	 */
	public Parameter[] getParameters(Calculator ob) {
		// Returns the held array itself, so a caller's changes to its elements reach this object.
		return parameters == null ? new Parameter[0] : parameters;
	}

	/**
	 * 处理参数
	 * 
	 * @param parentCal
	 *            运行环境
	 * @return 参数
	 */
	protected Parameter[] processParameters(Calculator parentCal) {
		// Evaluates the parameters against parentCal and converts the resulting providers back
		// into Parameter objects.
		return Parameter.providers2Parameter(Calculator.processParameters(
				parentCal, parameters));
	}
	
    /**
     * 读入xml
     * 
     * @param reader
     *            读入流
     */
    public void readXML(XMLableReader reader) {
        // Only a Parameters child is handled, and each Parameter inside it is read in order. An
        // empty Parameters element leaves the existing array unchanged rather than clearing it.
        if (reader.isChildNode()) {
            if ("Parameters".equals(reader.getTagName())) {
                final List tmpParameterList = new ArrayList();
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if ("Parameter".equals(reader.getTagName())) {
                            tmpParameterList.add(BaseXMLUtils.readParameter(reader));
                        }
                    }
                        
                });
                
                if (!tmpParameterList.isEmpty()) {
                    parameters = new Parameter[tmpParameterList.size()];
                    tmpParameterList.toArray(parameters);
                }
            }
        }
    }

	/**
	 * 将TableData流入xml
	 * 
	 * @param writer
	 *            输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		StableXMLUtils.writeParameters(writer, this.parameters);
	}

	/**
	 * 判断两个独享是否相等
	 * 
	 * @param o
	 *            比较对象
	 * @return 相等则返回真
	 */
	public boolean equals(Object o) {
		// Equality rests only on the parameter arrays.
		return (o instanceof AbstractParameterTableData) && ComparatorUtils.equals(
				this.parameters, ((AbstractParameterTableData) o).parameters);
	}

	/**
	 * 对象克隆，参数逐个克隆
	 * 
	 * @return 克隆对象
	 */
	public Object clone() throws CloneNotSupportedException {
		AbstractParameterTableData table = (AbstractParameterTableData) super.clone();

		// Each parameter is cloned so edits to the copy do not reach the original; a null array is
		// left as the value from super.clone.
		if (this.parameters != null) {
			table.parameters = new Parameter[this.parameters.length];
			for (int i = 0; i < this.parameters.length; i++) {
				table.parameters[i] = (Parameter) this.parameters[i].clone();
			}
		}

		return table;
	}

    /**
     * 生成datamodel
     * 
     * @param parentCal
     *            父环境
     * @return 数据处理模型
     */
    public DataModel createDataModel(Calculator parentCal, String charset) {
        return this.createDataModel(parentCal);
    }

    /**
     * 流行页数生成datamodel
     * 
     * @param parentCal
     *            父环境
     * @return 数据处理模型
     */
    public DataModel createDataModel(Calculator parentCal, int pageCount) {
        return this.createDataModel(parentCal);
    }

}
