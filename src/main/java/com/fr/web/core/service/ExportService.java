package com.fr.web.core.service;

import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PDFExporter2;
import com.fr.io.exporter.PageExcelExporter;
import com.fr.io.exporter.PageToSheetExcelExporter;
import com.fr.main.result.ResultWorkBook;
import com.fr.record.DBRecordManager;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's export service (op=export): the book of a report session exported to the request's
 * format (pdf or excel) as an attachment named after the template. An excel export takes the
 * kind of export in extype: "page" (each report's pages laid out in its sheet), "sheet" (a sheet
 * for each page), both on the book's paper settings; none or "ori" the plain export.
 */
public class ExportService extends CommandService {

    /**
     * The formats that the service exports.
     */
    public static final String[] FORMATS = {"pdf", "excel"};

    public String actionOP() {
        return "export";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // A null session and a session of another kind, such as a form's, both fail the instanceof
        // test and answer the time-out error.
        Object infor = ReportSessionRegistry.getSessionIDInfor(sessionID);
        if (!(infor instanceof ReportSessionIDInfor)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) infor;
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        // the whole document is made before answering, so a failure answers an error, not half a file
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every branch that goes on sets type, ext and record. An unknown format returns before
        // they are read.
        String type, ext;
        DeclareRecordType record;
        if ("pdf".equalsIgnoreCase(format)) {
            new PDFExporter2().export(out, rsi.getWorkBook2Show());
            type = "application/pdf";
            ext = ".pdf";
            record = DeclareRecordType.EXPORT_TYPE_PDF;
        } else if ("excel".equalsIgnoreCase(format)) {
            String extype = WebUtils.getHTTPRequestParameter(req, "extype");
            ResultWorkBook book = rsi.getWorkBook2Show();
            // The plain export is the default, so an extype that is missing, "ori" or anything
            // other than page or sheet exports as plain Excel.
            ExcelExporter exporter = new ExcelExporter();
            if ("page".equalsIgnoreCase(extype)) {
                exporter = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(book));
            } else if ("sheet".equalsIgnoreCase(extype)) {
                exporter = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(book));
            }
            exporter.export(out, book);
            // a book too big for xls is written as xlsx (a zip)
            boolean xlsx = out.size() > 1 && out.toByteArray()[0] == 'P' && out.toByteArray()[1] == 'K';
            type = xlsx ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "application/vnd.ms-excel";
            ext = xlsx ? ".xlsx" : ".xls";
            record = DeclareRecordType.EXPORT_TYPE_EXCEL;
        } else {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Unknown export format: " + format);
            return;
        }
        // the template's file name without its extension (or the report's title)
        String name = rsi.getDuarationPrefix();
        // The index must be greater than 0, so a leading dot is not taken as an extension. For
        // example "a.b.cpt" gives "a.b", and ".cpt" stays ".cpt".
        name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        res.setContentType(type);
        // the PDF that the print page embeds is shown in place
        res.setHeader("Content-Disposition", ("true".equals(WebUtils.getHTTPRequestParameter(req, "isPDFPrint")) ? "inline" : "attachment")
                + "; filename=\"" + URLEncoder.encode(name + ext, "UTF-8").replace("+", "%20") + "\"");
        // The length is known up front because the whole document sits in the buffer.
        res.setContentLength(out.size());
        out.writeTo(res.getOutputStream());
        res.getOutputStream().flush();
        // The export is recorded only after the bytes were written. A failure while writing leaves
        // no record.
        DBRecordManager.recordExport(rsi.getBookPath(), rsi.getParameterMap4Execute4Consisent(), record, rsi.duarationParameters());
    }
}
