/*
 * Serves the "ac_data_detail" command: finds the ad hoc data set named by the "dataname" parameter
 * and replies with its description and a preview of at most five rows as JSON, or with an error
 * object when no such set exists.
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

/**
 * 获取数据列表对应的数据集的数据集描述及前5条数据
 */
public class AdhocDataDetailCMD extends ActionNoSessionCMD {
    public AdhocDataDetailCMD() {
    }

    public String getCMD() {
        return "ac_data_detail";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dataName = WebUtils.getHTTPRequestParameter(req, "dataname");
        ADHOCTableData adhocTableData = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(dataName);
        if (adhocTableData == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        JSONObject description = new JSONObject();
        JSONArray fiveValues = new JSONArray();
        DataModel model = adhocTableData.createDataModel(null);
        // Caps the preview at five rows: a model with 3 rows gives 3, one with 40 rows gives 5.
        int rowCount = model.getRowCount() > 5 ? 5 : model.getRowCount();
        int columnCount = model.getColumnCount();
        // Output is column-major: each inner array holds the column name, then that column's
        // values. So 2 columns and 3 rows give [[name0,v00,v10,v20],[name1,v01,v11,v21]].
        for (int i = 0; i < columnCount; i++) { // 列
            JSONArray rowValue = new JSONArray();
            rowValue.put(model.getColumnName(i));
            for (int j = 0; j < rowCount; j++) { // 行
                rowValue.put(model.getValueAt(j, i));
            }
            fiveValues.put(rowValue);
        }
        description.put("description", adhocTableData.getDescription());
        description.put("tabledata", fiveValues);
        // Released only after every previewed value has been copied into the JSON.
        model.release();
        WebUtils.printAsString(res, BaseUtils.jsonEncode(description));
    }

}
