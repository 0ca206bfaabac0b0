/*
 * Base for web report views that forward cell, row, column and size queries to a wrapped
 * ElementGetter. Subclasses override row lookup and sizes to give a filtered or pixel-measured
 * view. The defaults here do no row remapping and report zero total width and height.
 */
package com.fr.web.core.reportcase;

import com.fr.base.page.ReportPageAttrProvider;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.FU;

import java.util.Iterator;

public abstract class AbstractWebReportCase implements WebReportCase {
	
	protected ElementGetter packee;

	public AbstractWebReportCase(ElementGetter packee) {
		this.packee = packee;
	}
	
	public Iterator cellIterator() {
		return packee.cellIterator();
	}
	public int getColumnCount() {
		return packee.getColumnCount();
	}
	public FU getColumnWidth(int columnIndex) {
		return packee.getColumnWidth(columnIndex);
	}
	public ReportPageAttrProvider getReportPageAttr() {
		return packee.getReportPageAttr();
	}

	public Iterator getRow(int row) {
		return packee.getRow(row);
	}

	public int getRowCount() {
		return packee.getRowCount();
	}

	public FU getRowHeight(int row) {
		return packee.getRowHeight(row);
	}

	public Iterator floatIterator() {
		return packee.floatIterator();
	}

	/**
	 * False means row numbers passed to getRow are the wrapped case's own rows.
	 */
	public boolean shouldChangeRow() {
		return false;
	}

	public int getColWidth(){
		return 0;
	}
	
	public int getRowHeight(){
		return 0;
	}
}
