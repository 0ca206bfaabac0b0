/*
 * Holds one map area's name and a map of title-to-value entries, and reads and writes them as XML.
 * The name goes in an AreaName element as an O object element, and the entries go in a
 * TitleAndValueMap element with one SingleMap element per entry, carrying the title in a name
 * attribute. Cloning copies the map and clones the area name, so entries can be added or removed
 * in the clone without affecting the original; the values themselves stay shared.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 定义单一地图数据
 *
 */
public class MapSingleDefinition implements XMLable {

	private static final String XML_TAG = "MapSeriesDefinition";
	
	/**
	 * The area name may be of any object type; it is written and read through BaseXMLUtils object
	 * serialization.
	 */
	private Object areaName;
	
	/**
	 * Maps titles to values. Keys are written through objectToString and read back as strings, so
	 * a non-string key returns as a string after a round trip.
	 */
	private HashMap titleAndValues = new HashMap();

	/**
	 * 设置区域名
	 * @param areaName 区域名
	 */
	public void setAreaName(Object areaName) {
		this.areaName = areaName;
	}
	
	/**
	 * 返回区域名
	 * 
	 * @return 区域名
	 */
	public Object getAreaName() {
		return areaName;
	}
	
	/**
	 * 添加数据
	 */
	public void put(Object key,Object obj) {
		this.titleAndValues.put(key, obj);
	}
	
	public void clearTitleValue() {
		titleAndValues.clear();
	}
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		// Only child elements are handled; anything else returns without changes.
		if (!reader.isChildNode()) {
			return ;
		}
		String name = reader.getTagName();

		if (ComparatorUtils.equals(name, "AreaName")) {
			reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					    if (reader.isChildNode()) {
							if ("O".equals(reader.getTagName())) {
								 areaName = BaseXMLUtils.readObject(reader);
							}
						}
			}
		});
	} else if (ComparatorUtils.equals("TitleAndValueMap", name)) {
			reader.readXMLObject(new XMLReadable() {

				public void readXML(XMLableReader reader) {
					    if (reader.isChildNode()&&ComparatorUtils.equals("SingleMap",reader.getTagName())) {
					     // A SingleMap element without a name attribute is stored under the title
					     // "name".
					     final String title=reader.getAttrAsString("name","name");
							// 值写在SingleMap的子节点O中
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader valueReader) {
									if (valueReader.isChildNode() && "O".equals(valueReader.getTagName())) {
										Object value = BaseXMLUtils.readObject(valueReader);
										// A repeated title overwrites the earlier value.
										titleAndValues.put(title,value);
									}
								}
							});
					    }
					
					}
			});

		}
	}

	/**
	 * 写入XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// When areaName is null, no AreaName element is written, and reading such XML leaves the
		// current name unchanged.
		if(areaName != null) {
			writer.startTAG("AreaName");
			BaseXMLUtils.writeObject(writer, areaName);
			writer.end();
		}
		if(titleAndValues != null) {
			writer.startTAG("TitleAndValueMap");
			// HashMap iteration order is unspecified, so the order of SingleMap elements can
			// differ between objects with the same content.
			Iterator it =titleAndValues.keySet().iterator();
			while(it.hasNext()){
				writer.startTAG("SingleMap");
				Object key=it.next();
				writer.attr("name",Utils.objectToString(key));
				BaseXMLUtils.writeObject(writer, titleAndValues.get(key));
				writer.end();
			}
			writer.end();
		}
		writer.end();
	}

	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		MapSingleDefinition detail = (MapSingleDefinition) super.clone();
		if(titleAndValues != null) {
			detail.titleAndValues = (HashMap) titleAndValues.clone();
		}
		if(areaName != null) {
			detail.areaName = BaseUtils.cloneObject(areaName);
		}
		return detail;
	}
}
