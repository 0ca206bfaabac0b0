/*
 * Previews a named data set for the web client: the dataname parameter selects table data from the
 * datasource manager, whose first 100 rows are written as a flexgrid JSON object. If building the
 * preview throws, a JSON object with the error title and an HTML table naming the data set is
 * written instead.
 */
package com.fr.web.core.action;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import org.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DatasourcePreviewAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        String dname =WebUtils.getHTTPRequestParameter(req, "dataname");
        // An empty or missing dataname writes nothing; the writer is still flushed and closed, so
        // the reply is an empty body.
        if(StringUtils.isNotEmpty(dname)){
            TableData td = DatasourceManager.getInstance().getTableData(dname);
            try {
    			out.write(ReportUtils.tableDataToFlexgridObject4WebPreview(td,100).toString());
    		} catch (Exception e) {
    			out.write(new JSONObject().put("colModel", ReportUtils.getFlexgridPreviewErrorTitle()).put("content",
    					"<table><tr><td>can't find tabledata:" + escapeHtml(dname) + "<td></tr></table>").toString());
    		}
        }
        out.flush();
        out.close();

    }

    // 请求参数写入HTML前转义，防止脚本注入
    private static String escapeHtml(String text) {
        // The ampersand must be replaced first; otherwise the ampersands produced for the other
        // characters would be escaped again, turning < into &amp;lt;.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    @Override
    public String getCMD() {
        return "priview_ac_datasource";
    }

}
