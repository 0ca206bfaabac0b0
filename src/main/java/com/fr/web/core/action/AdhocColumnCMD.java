/*
 * Answers the "ac_data_field" command. It looks up the ad hoc data set named by the "viewname"
 * request parameter and returns that data set's column names as a JSON array, with each name given
 * as both "value" and "text".
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdhocColumnCMD extends ActionNoSessionCMD {

    /**
     * 获取cmd
     *
     * @return cmd
     */
    public String getCMD() {
        return "ac_data_field";
    }

    /**
     * 返回即席查询数据集的列名
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String vn = WebUtils.getHTTPRequestParameter(req, "viewname");
        // A missing viewname ends the request without writing any response body, unlike an unknown
        // data set, which gets a JSON error object.
        if (vn == null) {
            return;
        }
        ADHOCTableData tableData = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(vn);
        if (tableData == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        JSONArray result = new JSONArray();
        // The model is built with a null argument and released only after every column name has
        // been copied into the array.
        DataModel dm = tableData.createDataModel(null);
        int col = dm.getColumnCount();
        for (int columnIndex = 0; columnIndex < col; columnIndex++) {
            result.put(new JSONObject().put("value", dm.getColumnName(columnIndex)).put("text", dm.getColumnName(columnIndex)));
        }
        dm.release();
        WebUtils.printAsString(res, BaseUtils.jsonEncode(result));
    }
}
