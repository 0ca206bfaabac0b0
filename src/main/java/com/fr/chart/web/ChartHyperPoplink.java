/*
 * Chart hyperlink that opens a chart in a popup dialog; it holds a dialog title and the chart
 * collection to show. actionJS stores the link itself as a session chart source under a
 * per-instance id. It then renders a JavaScript template with the command, the source id, the
 * parameter path and a success callback that shows the returned iframe. readXML and writeXML keep
 * the title and the collection in a nested PopChart element.
 */
package com.fr.chart.web;

import com.fr.base.TemplateUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.js.ChartHyperlink;
import com.fr.stable.core.UUID;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;

public class ChartHyperPoplink extends ChartHyperlink
{
    private static final long serialVersionUID = 8024209654350751479L;
    
    private String chartDigTitle = "";
    private BaseChartCollection cc;
    
    /**
     * Random per-instance key with hyphens replaced by underscores, so it can be joined into
     * sourceID; it is transient, so it is not serialized.
     */
    private transient String ID = UUID.randomUUID().toString().replaceAll("-", "_");
    
    /**
     * 记录图表的名字
     */    
    public void setChartDigTitle(String chartDigTitle) {
        this.chartDigTitle = chartDigTitle;
    }
    
    /**
     * 获取图表的名字
     */    
    public String getChartDigTitle() {
        return this.chartDigTitle;
    }
    

    /**
     * Command name passed to the template as chartCMD.
     */
    public String getChartOpCmd()
    {
        return "pop_chart";
    }
    
    /**
     * 是否是关联的链接
     */
    public boolean isRealeted()
    {
    	// Returns false to mark this as a popup link; ChartHyperRelateLink returns true instead.
    	return false;
    }
    
    /**
     * 记录相关的图表
     */
    public void setChartCollection(BaseChartCollection cc) {
        this.cc = cc;
    }
    
    /**
     * 获取相关的ChartCollection
     */
    public BaseChartCollection getChartCollection() {
        return this.cc;
    }
    

	 protected String actionJS(Repository rep)
	 {
	 	Map values = new HashMap();
	 	values.put("ChartHyperlink_Value", this);
        // sourceID is "ChartHyperlink__" followed by ID. The link is stored under this key and the
        // template sends the key back.
        String sourceID = new StringBuffer().append("ChartHyperlink__").append(ID).toString();

	 	ChartWebSource.putChartSource(rep.getSessionID(), sourceID, values);
	 	Map parameter = new HashMap();
	 	parameter.put("chartCMD", getChartOpCmd());
        parameter.put("sourceID", sourceID);
        // If paraPath fails it is only logged and left out of the parameters, and the script is
        // still rendered.
        try {
			parameter.put("paraPath", createParaPath(rep));
		} catch (Exception e) {
			FRLogger.getLogger().error("Error in Pop Chart Para");
		}
	 	parameter.put("successFunction",getSuccessFunction(rep));
	 	
		// The template is read as GBK; any failure is logged and the empty string below is
		// returned.
		try {
			return TemplateUtils.renderParameter4Tpl(TemplateUtils.readTemplate2String("/com/fr/chart/web/chartHyperlinkJS.tpl", "GBK"), parameter);
		} catch (Exception e) {
			FRLogger.getLogger().error("Error in HyperlinkJS.");
		}
	 	
	 	return "";
	 }
	 
	private String getSuccessFunction(Repository rep) {
		 // The callback receives the popup's iframe script and shows it through
		 // FR.showIframeDialog; rep is not used here.
		 return "success:function(popIframeJS){(FR).showIframeDialog(popIframeJS)}";
	}
    
    public void readXML(XMLableReader reader)
    {
    	// Base attributes are read first. A PopChart child then supplies the title, empty if
    	// absent, and its own ChartCollection child supplies the collection.
    	super.readXML(reader);
    	if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("PopChart")) {
                this.setChartDigTitle(reader.getAttrAsString("title", ""));
                reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader child) {
						if (child.isChildNode()) {
				            String tagName = child.getTagName();
				            if ("ChartCollection".equals(tagName)) {
				            	setChartCollection( (ChartCollection)child.readXMLObject(new ChartCollection()));
				            } 
				        }						
					}
                	
                });
            } 
        }
    }
    
    public void writeXML(XMLPrintWriter writer)
    {
        // The nesting mirrors readXML: a JavaScript wrapper with the class name, the base content,
        // then PopChart with the title and the collection only when one is set. The two final end
        // calls close PopChart and then JavaScript.
        writer.startTAG("JavaScript").attr("class", this.getClass().getName());
        super.writeXML(writer);
        writer.startTAG("PopChart").attr("title", this.getChartDigTitle());
        if (getChartCollection() != null) {
            writer.startTAG("ChartCollection");
            getChartCollection().writeXML(writer);
            writer.end();
        }
        writer.end();
        writer.end();
    }
    
	/**
	 * Equality covers only the title and the collection, not the base link's state or ID.
	 */
	public boolean equals(Object obj) {
        return obj instanceof ChartHyperPoplink
	        && ComparatorUtils.equals(((ChartHyperPoplink)obj).getChartDigTitle(), this.getChartDigTitle())
	        && ComparatorUtils.equals(((ChartHyperPoplink)obj).getChartCollection(), this.getChartCollection());
    }
    
}
