/*
 * Describes one database write: the connection name, which may be a formula, and the DMLConfig to
 * run on it, with XML persistence and cloning. getDBName evaluates a name starting with '=' each
 * time it is read, while writeXML stores the raw name. readXML accepts either a DMLConfig child or
 * an Attributes node naming schema and table, followed by Column children, which it assembles into
 * an IntelliDMLConfig.
 */
package com.fr.write;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.data.core.db.dml.Table;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.IntelliDMLConfig;

/**
 *
 * 数据库操作的配置.
 *
 */
public class DBManipulation implements XMLable {

    private String dbName = null;// 数据库连接名称
    private DMLConfig dmlConfig;// 数据库的操作细节

    /**
     * 返回处理后的数据库名称
     * 
     * @return String 数据库名称
     */
    public String getDBName() {
        return getDBName(false);
    }

    /**
     * 返回数据库名称, 当ingoreFormula参数为false时, 如果dbName是公式, 则应该返回计算后的结果
     * 
     * @param ingoreFormula
     *            是否忽略公式
     * @return String dbName 数据库名称
     */
    public String getDBName(boolean ingoreFormula) {
        // A name starting with '=' is evaluated with a fresh calculator and the result converted
        // to a string; if evaluation throws, the error is logged and the raw formula text is
        // returned.
        if (ingoreFormula == false && dbName != null && dbName.startsWith("=")) {
            Calculator cal = Calculator.createCalculator();
            try {
                return Utils.objectToString(cal.eval(new Formula(this.dbName)));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }

        return dbName;
    }

    /**
     * 设置数据库名称
     * 
     * @param dbName
     *            数据库名称
     */
    public void setDBName(String dbName) {
        this.dbName = dbName;
    }

    /**
     * 返回DML配置
     * 
     * @return DMLConfig 数据库操作配置
     */
    public DMLConfig getDmlConfig() {
        return dmlConfig;
    }

    /**
     * 设置DML配置
     * 
     * @param dmlConfig
     *            数据库配置
     */
    public void setDmlConfig(DMLConfig dmlConfig) {
        this.dmlConfig = dmlConfig;
    }

    /**
     * 返回数据库操作描述
     * 
     * @return String 数据库操作描述
     **/
    public String toString() {
        // Empty string when no DML config is set.
        return dmlConfig == null ? "" : dmlConfig.toString();
    }

    /**
     * 输出到xml
     * 
     * @param writer
     *            xml输出
     */
    public void writeXML(XMLPrintWriter writer) {
        // The name is written unevaluated, so a formula survives a write and a read unchanged.
        writer.startTAG("Attributes").attr("dsName", getDBName(true)).end();
        GeneralXMLTools.writeXMLable(writer, dmlConfig, "DMLConfig");

    }

    public void readXML(XMLableReader reader) {

        // Only child nodes are handled; attributes of the enclosing element are ignored.
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();

            if ("DMLConfig".equals(nodeName)) {
                setDmlConfig(BaseXMLUtils.readDMLConfig(reader));
            } else if ("Attributes".equals(nodeName)) {
                String dsName, tableName, schemaName;
                // An Attributes node without dsName leaves any earlier name untouched.
                if ((dsName = reader.getAttrAsString("dsName", null)) != null) {
                    setDBName(dsName);
                }
                schemaName = reader.getAttrAsString("schemaName", null);
                tableName = reader.getAttrAsString("tableName", null);
                // A tableName replaces whatever DML config was read before with a fresh
                // IntelliDMLConfig for that schema and table; schemaName may be null.
                if (tableName != null) {
                    IntelliDMLConfig dml = new IntelliDMLConfig();
                    dml.setTable(new Table(schemaName, tableName));
                    setDmlConfig(dml);
                }

            } else if ("Column".equals(nodeName)) {
                String name = reader.getAttrAsString("name", null);
                boolean isKey = reader.getAttrAsBoolean("isKey", false);
                boolean skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
                DMLConfig dmlConfig = getDmlConfig();
                // Columns are added only to an IntelliDMLConfig, so they must follow the
                // Attributes node that created it; columns read before it, or next to another
                // config type, are dropped.
                if (dmlConfig instanceof IntelliDMLConfig) {
                    dmlConfig.addColumnConfig(new ColumnConfig(name, readColumnValue(reader), isKey, skipUnmodified));
                }
            }
        }
    }

    /**
     * Reads the value children of the current element (cell position, parameter or plain object)
     * and returns the one read last, since each match overwrites the stored value.
     */
    public static Object readColumnValue(XMLableReader reader) {
        XMLObject object = new XMLObject("") {

            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    String nodeName = reader.getTagName();
                    if ("ColumnRow".endsWith(nodeName)) {
                        // Missing column or row attributes default to 0.
                        this.obj = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
                    } else if ("Parameter".equals(nodeName)) {
                        this.obj = BaseXMLUtils.readParameter(reader);
                    } else if ("O".equals(nodeName) || "Object".equals(nodeName)) {
                        this.obj = BaseXMLUtils.readObject(reader);
                    }
                }
            }
        };
        reader.readXMLObject(object);
        return object.getObject();
    }

    public Object clone() throws CloneNotSupportedException {
    	// The shallow copy shares dbName, an immutable String, but the DML config is cloned so the
    	// copy can be changed independently.
    	DBManipulation manipulation = (DBManipulation)super.clone();
    	if (this.dmlConfig != null) {
    		manipulation.dmlConfig = (DMLConfig)this.dmlConfig.clone();    		
    	}
    	return manipulation;
    }
}
