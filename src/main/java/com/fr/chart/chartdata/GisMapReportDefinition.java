/*
 * Holds a GIS map report definition: an address name plus an ordered list of SeriesDefinition
 * entries, saved to and loaded from XML under XML_TAG. writeXML emits an optional AddressName tag,
 * then the base content, then one DefinitionList tag per entry. readXML runs the base reader,
 * appends the entry from each DefinitionList, and decodes the "O" child of AddressName. Reading
 * appends, so entries already in the list are kept.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.base.chartdata.BaseGisMapReportDefinition;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class GisMapReportDefinition extends ReportDataDefinition implements BaseGisMapReportDefinition{
    public final static String XML_TAG = "GisMapReportDefiniton";
	private static final long serialVersionUID = -5820049286411893167L;	
    /**
     * Entries are added as SeriesDefinition, and getTitleValueWithIndex and writeXML cast them
     * back to that type.
     */
    private List list =  new ArrayList();//地图上标记点的label和他的值的对应关系
    private Object addressName;//地图名称
    public GisMapReportDefinition(){
         super();
     }

	public void addTitleValue(SeriesDefinition seriesDefinition) {
		list.add(seriesDefinition);
	}

	public void clearTitleValue() {
		list.clear();
	}
	  public void setAddressName(Object addressName) {
	        this.addressName = addressName;
	    }
	  public Object getAddressName() {
	        return this.addressName;
	    }

	public int getTitleValueSize() {
		return list.size();
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes alter this definition.
	 */
	public List getTittleValue() {
		return list;
	}
	
	public BaseSeriesDefinition getTitleValueWithIndex(int index) {
		// Any index below zero or at or past the size gives null instead of an exception.
		if(index<0 || index >=list.size()){
			return null;
		}
		return (SeriesDefinition) list.get(index);
	}
	public boolean equals(Object obj) {
        return obj instanceof GisMapReportDefinition
                && super.equals(obj)
                && ComparatorUtils.equals(addressName, ((GisMapReportDefinition) obj).getAddressName()) && 
                ComparatorUtils.equals(list,((GisMapReportDefinition)obj).getTittleValue());
    }
    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // AddressName is written only when set. Reading a file without it leaves addressName as it
        // was.
        if(getAddressName() != null){
            writer.startTAG("AddressName");
            BaseXMLUtils.writeObject(writer, getAddressName());
            writer.end();
        }
        super.writeXML(writer);
        int listSize = list.size();
        if(listSize>0){
	    	// Each entry gets its own DefinitionList wrapper. readXML turns each wrapper back into
	    	// one entry, keeping the order.
	    	for(int i=0;i<listSize;i++){
	    		writer.startTAG("DefinitionList");
	    		((SeriesDefinition)list.get(i)).writeXML(writer);
	    		writer.end();
	    	}
        }
        writer.end();
    }
    
    public void readXML(XMLableReader reader){
        super.readXML(reader);
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if(ComparatorUtils.equals("DefinitionList", tagName)){
            	reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        SeriesDefinition SeriesDefinition =  (SeriesDefinition)reader.readXMLObject(new SeriesDefinition());
                        addTitleValue(SeriesDefinition);
                    }
                });
	    	}else if (ComparatorUtils.equals("AddressName", tagName)) {
	    		  reader.readXMLObject(new XMLReadable() {
	                      public void readXML(XMLableReader reader) {
	                          if (reader.isChildNode()) {
	                              String tagName = reader.getTagName();
	                              if (ComparatorUtils.equals("O", tagName)) {
	                              	GisMapReportDefinition.this.addressName = BaseXMLUtils.readObject(reader);
	                              }
	                          }
	                      }
	                  });
			}
        }
    }
}
