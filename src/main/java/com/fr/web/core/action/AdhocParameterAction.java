package com.fr.web.core.action;

import com.fr.base.Parameter;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The parameters of the ad hoc data set "dataname", with their default values.
 */
public class AdhocParameterAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_parameters";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(WebUtils.getHTTPRequestParameter(req, "dataname"));
        if (adhoc == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        JSONArray ja = new JSONArray();
        // Defaults are worked out with a fresh calculator, not from values in the request.
        Parameter[] parameters = adhoc.getParameters(Calculator.createCalculator());
        // A null array answers an empty list.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            // Values go out as text, and a null default as "".
            ja.put(new JSONObject().put("name", parameters[i].getName()).put("value", value == null ? "" : value.toString()));
        }
        WebUtils.printAsJSON(res, ja);
    }
}
