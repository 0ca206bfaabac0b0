/*
 * Supplies the edit-mode variant of ReportContentBaseCMD for the read_e_content command. actionCMD
 * hands the request to the inherited writeReportContent. The methods below override its hooks for
 * the record type, freeze position, cell writer, container style, tag and cell filtering.
 */
package com.fr.web.core.action;

import com.fr.general.DeclareRecordType;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.EditCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读报表块内容. 基于ReportContentBaseCMD
 * 此处主要负责传递内容类型WEB_WRITE_TYPE_EDIT,
 * 以及EditCellWriter的填报类型的单元格器
 */
public class ReadEditContentCMD extends ReportContentBaseCMD implements ActionCMD {
	public String getCMD() {
		return "read_e_content";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		this.writeReportContent(req, res, sessionID);
	}
	
	protected DeclareRecordType getRecordType() {
		return DeclareRecordType.WEB_WRITE_TYPE_EDIT;
	}

	protected ColumnRow getFreezeColumnRow2(Report report) {
		// Only an ECReport with page attributes yields a freeze position; any other report, or one
		// without page attributes, gives null.
		if(!(report instanceof ECReport)) return null;
		return ((ECReport)report).getReportPageAttr() == null ? null : ((ECReport)report).getReportPageAttr().getFreezeColumnRow();
	}
	
	/**
	 * 生成填报类型的单元格写出器
	 * @return 单元格样式写出器
	 */
	protected CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report) {
		// The report is cast to CalculatableReport, so any other report type throws
		// ClassCastException here.
		return new EditCellWriter(repo, reportIndex, (CalculatableReport)report);
	}

	/**
	 * 设置tag1上的容器样式
	 */
	protected void applyContainerStyle(Tag tag) {
		tag.cls("fr-edit-sheetcontent-container");
	}

	/**
	 * Leaves the tag unchanged.
	 */
	protected void customizeTag(Tag tag, Repository repo) {
	}
	
	/**
	 * Returns null for every cell, whatever is passed in.
	 */
	protected CellElement filterCellElement(Report report, CellElement ce) {
		return null;
	}
}
