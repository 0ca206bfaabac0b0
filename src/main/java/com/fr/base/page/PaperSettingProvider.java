package com.fr.base.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.unit.INCH;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.print.PageFormat;

/**
 * 纸张尺寸、页边距信息
 */
public interface PaperSettingProvider extends XMLable {

	/**
	 * 纸张尺寸
	 * 
	 * @return PaperSize
	 */
	PaperSize getPaperSize();

	/**
	 * 纸张尺寸
	 * 
	 * @param paperSize
	 *            PaperSize
	 */
	void setPaperSize(PaperSize paperSize);

	/**
	 * 页边距
	 * 
	 * @return Margin
	 */
	Margin getMargin();

	/**
	 * 页边距
	 * 
	 * @param margin
	 *            页边距
	 */
	void setMargin(Margin margin);

	/**
	 * Orientation is a plain int here, not a typed value.
	 */
	int getOrientation();

	void setOrientation(int orientation);

	/**
	 * Declared for value comparison. Per the Object contract, an implementation that overrides
	 * equals needs a matching hashCode.
	 */
	boolean equals(Object obj);

	/**
	 * writeXML
	 * 
	 * @param xmlPrintWriter
	 *            XMLPrintWriter
	 */
	void writeXML(XMLPrintWriter xmlPrintWriter);

	/**
	 * readXML
	 * 
	 * @param reader
	 *            XMLableReader
	 */
	void readXML(XMLableReader reader);

	/**
	 * Public clone with a checked exception, so callers must handle CloneNotSupportedException.
	 */
	Object clone() throws CloneNotSupportedException;

	// 按总宽度和总高度修改页面格式
	PageFormat modifyPageFormat(PageFormat pageFormat, INCH totalWidth,
			INCH totalHeight);
}
