/*
 * Writes a plain form page for the first report of a session. A "SheetPage" page provider is
 * created for report 0, and HTMLConverter renders it with FormCellWriter into a "formContentDIV"
 * div, keeping any write-frozen cell and showing header and footer. A named form tag is appended
 * to the result. The page is then the processed simple_sheet.html template, followed by the tags
 * and closing body and html tags written by hand.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.base.page.ReportPageProvider;
import com.fr.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 简单Sheet，只输出第一张报表的表单内容
 */
public class SimpleSheetWriter {

	public static void writeSimpleSheet(ReportSessionIDInfor session, HttpServletRequest req,HttpServletResponse response, Map parameterMap) throws Exception{
		// Only the first report is ever shown. The index is also passed to FormCellWriter and used
		// for the form name.
		int reportIndex = 0;
		ResultReport resultReport = session.getReport2Show(reportIndex);
		HashMap ht = new HashMap();
		// The map pairs the single constructor argument at position "0" with the ResultReport type
		// for StableFactory's object creation.
		ht.put("0" , ResultReport.class);
		ReportPageProvider reportPageHelper = (ReportPageProvider)StableFactory.createNewObject("SheetPage", new Object[]{resultReport},ht);
		ColumnRow cr = null;
		// The frozen cell stays null unless the settings exist and define a write-frozen cell.
		// HTMLConverter then renders without a frozen boundary.
		if (resultReport.getReportSettings() != null && resultReport.getReportSettings().getWriteFrozenColumnRow() != null) {
			cr = resultReport.getReportSettings().getWriteFrozenColumnRow();
		} 		
        Tag parentTag = new Tag("div").cls("formContentDIV");

		Repository rep = new ReportRepositoryDeal(req, session, 96);
        
		HTMLConverter converter = new HTMLConverter(reportPageHelper, new FormCellWriter(rep, reportIndex, reportPageHelper.getReportSettings()), rep);
		converter.setFrozenColumnRow(cr);//边界格
		converter.setParentTag(parentTag);
		converter.setShowHeaderAndFooter(true);
		converter.convert();

		
		if(rep.getBrowser().shouldWrapCenter()) {
			// When wrapped, the form below is appended to the center tag and becomes a sibling of
			// the content div rather than a child of it.
			parentTag = new Tag("center").sub(parentTag);
		}
        Tag form = new Tag("form").attr("name", "form-" + session.getReportName(reportIndex)).cls("form-submit");
        parentTag.sub(form);
               
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // The template must write the page start first. This method then closes body and html
        // itself, so the template is expected to leave them open.
        TemplateUtils.dealWithTemplate("/com/fr/web/core/simple_sheet.html", writer, parameterMap);
        parentTag.writeHtml(writer);
        
        
        writer.println("</body>");
    	writer.println("</html>");
        writer.flush();
        writer.close();
    }
}
