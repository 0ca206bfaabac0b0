/*
 * Produces the HTML content of a report sheet in web write mode for the "read_w_content" command.
 * The rendering itself comes from writeContent in ReportContentBaseCMD; this class overrides its
 * protected methods to supply the frozen column and row from the write settings, a WriteCellWriter
 * per sheet, plain cell content output, no cell filtering, and the web-write record type.
 */
package com.fr.web.core.action;

import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.DeclareRecordType;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.WriteCellWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 只读内容，写内容
 */
public class ReadWriteContentAction extends ReportContentBaseCMD implements ActionCMD {
    public String getCMD() {
        return "read_w_content";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        writeContent(req, res, sessionID);
    }

    protected ColumnRow getFrozenColumnRow(Report report) {
        // Only ECReport sheets carry report settings; other report types and missing settings give
        // null, meaning no frozen area.
        if (!(report instanceof ECReport)) {
            return null;
        }

        ReportSettingsProvider reportSettings;
        if ((reportSettings = ((ECReport) report).getReportSettings()) != null) {
            ColumnRow columnRow = reportSettings.getWriteFrozenColumnRow();
            // The result goes through ColumnRow.valueOf with the stored column and row rather than
            // returning the settings' object itself.
            return columnRow == null ? null : ColumnRow.valueOf(columnRow.column, columnRow.row);
        }
        return null;
    }

    protected CellHtmlWriter createCellWriter(Repository rep, int reportIndex, Report report) {
        // The cast requires every report passed here to be a WriteECReport; any other type fails
        // with a ClassCastException.
        return new WriteCellWriter(rep, reportIndex, (WriteECReport) report);
    }


    /**
     * web端填报不需要实现这个方法
     *
     * @param tag 单元格对应的html元素
     */
    protected void decorateTag(Tag tag) {
    }

    protected void writeCell(Tag tag, Repository rep) {
        writeCellContent(tag, rep);
    }

    protected CellElement filterCellElement(Report rep, CellElement ce) {
        // Every cell yields null here; what the base class does with that null is decided there.
        return null;
    }

    protected DeclareRecordType getRecordType() {
        return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
    }

}
