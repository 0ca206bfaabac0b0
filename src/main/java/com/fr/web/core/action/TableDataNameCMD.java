/*
 * Sends the names of all configured table data sets to the page as a JSON array of text/value
 * pairs.
 */
package com.fr.web.core.action;

import com.fr.file.DatasourceManager;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  获取所有的数据集名并传给前台
 */
public class TableDataNameCMD extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray ja = new JSONArray();
        Iterator it = DatasourceManager.getInstance().getTableDataNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // The same name fills both text and value, so {"text":"ds1","value":"ds1"}.
            ja.put(new JSONObject().put("text", name).put("value", name));
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // With no data sets, the body is just "[]".
        ja.write(pw);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "gs_tabledata_name";
    }

}
