/*
 * Holds a formula string that the calculator parses once and evaluates on demand. It is stored in
 * XML as a PCOBJ tag with the text in the ct attribute. MARK is a shared instance with null
 * content, so resolving it yields null.
 */
package com.fr.script;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Expression;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;

public class PageCalObj implements XMLable {
    
	public static final String XML_TAG="PCOBJ";
	
    public static final com.fr.script.PageCalObj MARK = new com.fr.script.PageCalObj(null);

    private String content = null;

    /**
     * Caches the parse tree after the first resolve, and later calls reuse it even if they pass a
     * different calculator.
     */
    private Expression exp = null;

    public PageCalObj(String content) {
        this.content = content;
    }

    public String getContent() {
        return (content);
    }


    public Object resolve(Calculator c) throws UtilEvalError {
        if (content == null) {
            return null;
        } else {
            try {
                if (exp == null) {
                    exp = c.parse(content);
                }
            } catch (ANTLRException e1) {
                FRLogger.getLogger().error(
                        new StringBuffer().append(Inter.getLocText("Error_Statement_Is")).append("\"").append(content)
                                .append("\"").toString(), e1);
            }
            return c.evalValue(exp);
        }
    }

    public String toString() {
        return "";
    }

	public void readXML(XMLableReader reader) {
		if(reader.isAttr()){
			// When the ct attribute is absent, content becomes null.
			this.content = reader.getAttrAsString("ct", null);
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Blank content is left out, so reading the XML back gives null content.
		if(StringUtils.isNotBlank(this.content)){
			writer.attr("ct", this.content);
		}
		writer.end();
	}
	
    public boolean equals(Object obj) {
    	return super.equals(obj)
			&& obj instanceof com.fr.script.PageCalObj
			&& ComparatorUtils.equals(this.content, ((com.fr.script.PageCalObj)obj).content);
    }
    
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }

}
