package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.filetree.FileNode;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the saved ad hoc templates, by name.
 */
public class AdhocTemplateListAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_template_list";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray ja = new JSONArray();
        // Templates are read from the folder AdhocSaveAction saves into.
        FileNode[] nodes = FRContext.getCurrentEnv().listReportPathFile(AdhocSaveAction.FOLDER);
        for (int i = 0; i < nodes.length; i++) {
            String name = nodes[i].getName();
            // Directories are skipped, and the suffix test ignores case, so "A.CPT" is listed as
            // well.
            if (!nodes[i].isDirectory() && name.toLowerCase().endsWith(".cpt")) {
                // This drops the 4 characters of ".cpt", so "sales.cpt" is listed as "sales", and
                // reportPath is given the bare name.
                name = name.substring(0, name.length() - 4);
                ja.put(new JSONObject().put("text", name).put("reportpath", AdhocSaveAction.reportPath(name)));
            }
        }
        WebUtils.printAsJSON(res, ja);
    }
}
