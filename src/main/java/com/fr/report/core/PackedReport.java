/*
 * Wraps another element-case result report and forwards headers, footers, settings, workbook
 * links, recalculation and row and column mapping to it. Subclasses override only what they
 * change, and anything left alone acts on the wrapped packee, so the setters here change that
 * shared object. XML reading and writing and element-case iteration are unsupported and throw.
 */
package com.fr.report.core;

import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.Report;
import com.fr.report.ResultECReport;
import com.fr.report.ResultReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.Map;

public abstract class PackedReport implements ResultECReport {

    private static final long serialVersionUID = -1852168617535607450L;
    /**
     * This is the wrapped report, and every delegating method dereferences it without a null
     * check.
     */
    protected ResultECReport packee;

    public PackedReport(ResultECReport packee ){
        this.packee = packee;
    }

    /**
     * 返回包装的报表
     * @return 被包装的报表
     */
    public ResultReport getPackee() {
        return packee;
    }

	public ReportHFProvider getFooter(int i) {
		return packee.getFooter(i);
	}

	public ReportHFProvider getHeader(int i) {
		return packee.getHeader(i);
	}

    @Override
	public ReportSettingsProvider getReportSettings() {
		return packee.getReportSettings();
	}

	public FineBook getBook() {
		return packee.getBook();
	}

	public ResultWorkBook getResultWorkBook() {
		return packee.getResultWorkBook();
	}

	public void setFooter(int i, ReportHF reporthf) {
		packee.setFooter(i, reporthf);
	}

	public void setHeader(int i, ReportHF reporthf) {
		packee.setHeader(i, reporthf);
	}

    @Override
	public void setReportSettings(ReportSettingsProvider settings) {
		packee.setReportSettings(settings);

	}

	public void setResultWorkBook(ResultWorkBook resultworkbook) {
		packee.setResultWorkBook(resultworkbook);
	}

	public void recalculate(Report report, Map parameterMap) {
		packee.recalculate(report, parameterMap);
	}
    
    public int[] getRowMappingArray(){
    	return packee.getRowMappingArray();
    }
    
    public int[] getColumnMappingArray(){
    	return packee.getColumnMappingArray();
    }

	/**
	 * Returns true whatever the packee is, because the wrapper is itself declared as an
	 * element-case report.
	 */
	public boolean isElementCaseReport() {
		return true;
	}

	public Iterator iteratorOfElementCase() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void writeXML(XMLPrintWriter writer) {
		throw new UnsupportedOperationException();
		
	}
	
	public void readXML(XMLableReader reader) {
		throw new UnsupportedOperationException();
	}

	/**
     * 克隆自己。
     * @return 对象的克隆。
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the packee reference, so replacing it with a clone of the packee
        // keeps the copy from sharing the original's wrapped report; a null packee stays null.
        PackedReport rr = (PackedReport)super.clone();
        if(this.packee != null){
            rr.packee = (ResultECReport)this.packee.clone();
        }
        return rr;
    }

}
