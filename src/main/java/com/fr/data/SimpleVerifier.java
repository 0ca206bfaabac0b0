/*
 * Holds one verification outcome: a result type, a message and the related cell names. Execution
 * and XML handling do nothing.
 */
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class SimpleVerifier implements Verifier {
    private int type;
    private String message;
    private String[] columnRows;

    public SimpleVerifier() {

    }

    /**
     * 构造函数
     * @param type 类型
     * @param message String
     */
    public SimpleVerifier(int type, String message, String[] columnRows) {
      // The array is stored as given, not copied, so later changes by the caller show through
      // getColumnRows.
      this.type = type;
      this.message = message;
      this.columnRows = columnRows;
    }

    /**
     * 实现接口
     * @param c Calculator
     * @throws Exception Exception
     */
    public void execute(Calculator c) throws Exception {
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the columnRows array.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String[] getColumnRows() {
        return this.columnRows;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

}
