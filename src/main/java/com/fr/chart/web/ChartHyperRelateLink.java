/*
 * Abstract chart link that drives linkage between a chart and report cells or floating elements.
 * Subclasses choose the target kind through isRealtedCell, and the link stores the name of the
 * related chart collection. actionJS emits a FR.chart_Change_Parameter call, and readXML and
 * writeXML store that name.
 */
package com.fr.chart.web;

import com.fr.general.ComparatorUtils;
import com.fr.js.ChartHyperlink;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 图表与表间联动的链接.
 */
public abstract class ChartHyperRelateLink extends ChartHyperlink
{
    private static final long serialVersionUID = -3703142761449130123L;
    private String relateCCName;
    
    public abstract boolean isRealtedCell();
    
    /**
     * 是否是关联的链接
     */
    public boolean isRealeted()
    {
    	return true;
    }

    /**
     * 设置联动的字符
     * @param relateName
     */    
    public void setRelateCCName(String relateName) {
        this.relateCCName = relateName;
    }
    
    /**
     * 获取联动的字符
     */    
    public String getRelateCCName() {
        return this.relateCCName;
    }
    
	public String getChartOpCmd()
	{
		return "relate_chart";
	}
	
	/**
	 * With isRealtedCell true and the name "cc1", the output is
	 * FR.chart_Change_Parameter("Cells","cc1","<paraPath>"). If createParaPath throws, the path is
	 * left empty but the quotes and closing bracket are still added, so the call stays well
	 * formed.
	 */
	protected String actionJS(Repository rep)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("FR.chart_Change_Parameter(");
		if(isRealtedCell())
		{
			sb.append("\"Cells\",");
		}
		else
		{
			sb.append("\"Float\",");
		}
		sb.append(new StringBuffer().append("\"").append(getRelateCCName()).append("\",").toString());
		sb.append("\"");
		try {
			sb.append(createParaPath(rep));
		} catch (Exception e) {
			//nothing
		}
		sb.append("\");");
		return sb.toString();
	}
	
	/**
	 * Two child tags set the name: realateName with its realateValue attribute, and RelatedChart.
	 * writeXML only writes the realateName form.
	 */
	public void readXML(XMLableReader reader)
	{
		super.readXML(reader);
		if (reader.isChildNode()) 
		{
            String tagName = reader.getTagName();
            if("realateName".equals(tagName))
            {
    			this.setRelateCCName(reader.getAttrAsString("realateValue", ""));
            }
            else if ("RelatedChart".equals(tagName))
            {
            	String Alias = null;
            	
            	if ((Alias = reader.getAttrAsString("", null)) != null
            			|| (Alias = reader.getAttrAsString("", null)) != null)
            	{
            		setRelateCCName(Alias);
            	}
            
            }
		}
		
	}
	
	public void writeXML(XMLPrintWriter writer)
	{
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        // The first end closes realateName and the second closes the JavaScript wrapper.
        writer.startTAG("realateName").attr("realateValue", this.relateCCName);
        writer.end();
        writer.end();
	}
	
	
	/**
	 * Unlike ChartHyperPoplink, equality here also requires super.equals to hold.
	 */
	public boolean equals(Object obj) {
        return obj instanceof ChartHyperRelateLink
	        && super.equals(obj)
	        && ComparatorUtils.equals(((ChartHyperRelateLink)obj).relateCCName, this.relateCCName);
    }

}
