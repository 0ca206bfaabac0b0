/*
 * Answers the designer's column request with the column names of one table from the current
 * environment, written as a single UTF-8 text body. Each of the schema and table parameters has a
 * fallback name, so callers may send either spelling.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ColumnsAction implements ActionHandler {

    public ColumnsAction() {
    }

    public void process(HttpServletRequest request, HttpServletResponse response, ActionContext actionContext, Object o)
            throws Exception {
        String dsName = WebUtils.getHTTPRequestParameter(request, "dsName");
        String schema = WebUtils.getHTTPRequestParameter(request, "schema");
        // An empty schema falls back to the "s1" parameter; if that is empty too, the empty value
        // is passed on to getColumns as it is.
        if (StringUtils.isEmpty(schema)) {
            schema = WebUtils.getHTTPRequestParameter(request, "s1");
        }
        String tableName = WebUtils.getHTTPRequestParameter(request, "tableName");
        if (StringUtils.isEmpty(tableName)) {
            tableName = WebUtils.getHTTPRequestParameter(request, "selectedTableObject");
        }
        String[] columns = FRContext.getCurrentEnv()
                                    .getColumns(dsName, schema, tableName);
        PrintWriter writer = WebUtils.createPrintWriter(response, "UTF-8");
        String colsText = "";
        // Names are joined with "." and no trailing separator, so id, name, age becomes
        // "id.name.age"; an empty column array gives an empty body.
        for (int i = 0; i < columns.length; i++) {
            colsText += columns[i];
            if (i != columns.length - 1) {
                colsText += ".";
            }
        }
        writer.print(colsText);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "design_columns";
    }
}
