package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the Excel submit tasks.
 */
public class ExcelSubmitTaskListAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Tasks are listed in the order findAll returns them. Each uses the same JSON that
        // es_detail sends.
        List tasks = ExcelSubmitTaskDAO.getInstance().findAll();
        JSONArray ja = new JSONArray();
        for (int i = 0; i < tasks.size(); i++) {
            ja.put(((ExcelSubmitTask) tasks.get(i)).createJSON());
        }
        WebUtils.printAsJSON(res, ja);
    }
}
