/*
 * The paging attributes of a report: flags for page-frozen columns and rows, from and to bounds of
 * repeated header and footer rows and columns, and a freeze cell, with XML reading and writing,
 * cloning and equality.
 */
package com.fr.base.page;

import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public interface ReportPageAttrProvider {

	String XML_TAG = "ReportPageAttr";

	/**
	 * 模板不重复打印
	 * 
	 * @return 是否检测为不重复打印模板
	 */
	boolean isUnUsed();

	boolean isUsePageFrozenColumn();

	void setUsePageFrozenColumn(boolean isUsePageFrozenColumn);

	boolean isUsePageFrozenRow();

	void setUsePageFrozenRow(boolean isUsePageFrozenRow);

	/**
	 * Each header or footer row or column range has separate from and to bounds, so changing a
	 * whole range takes two setter calls.
	 */
	int getRepeatHeaderRowFrom();

	void setRepeatHeaderRowFrom(int repeatHeaderRowFrom);

	int getRepeatHeaderRowTo();

	void setRepeatHeaderRowTo(int repeatHeaderRowTo);

	int getRepeatFooterRowFrom();

	void setRepeatFooterRowFrom(int repeatFooterRowFrom);

	int getRepeatFooterRowTo();

	void setRepeatFooterRowTo(int repeatFooterRowTo);

	int getRepeatHeaderColumnFrom();

	void setRepeatHeaderColumnFrom(int repeatHeaderColumnFrom);

	int getRepeatHeaderColumnTo();

	void setRepeatHeaderColumnTo(int repeatHeaderColumnTo);

	int getRepeatFooterColumnFrom();

	void setRepeatFooterColumnFrom(int repeatFooterColumnFrom);

	int getRepeatFooterColumnTo();

	void setRepeatFooterColumnTo(int repeatFooterColumnTo);

	/**
	 * The freeze cell is held as one ColumnRow rather than as separate column and row ints.
	 */
	void setFreezeColumnRow(ColumnRow cr);

	ColumnRow getFreezeColumnRow();

	/**
	 * readXML
	 * 
	 * @param reader
	 *            XMLableReader
	 */
	void readXML(XMLableReader reader);

	/**
	 * writeXML
	 * 
	 * @param printWriter
	 *            XMLPrintWriter
	 */
	void writeXML(XMLPrintWriter printWriter);

	Object clone() throws CloneNotSupportedException;
	
	/**
	 * Takes two flags together with a row and a column index in a single call.
	 */
	void setRepeatFromTo(boolean repeatHeader , boolean columnCellStyleNewCreated , int row , int column);
	
	boolean equals(Object obj);
}
