/*
 * Lists the result column names of a named stored procedure as XML. The procedure is looked up,
 * its data model is built with a fresh calculator, and the procedure is released before the names
 * are streamed to the response.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  列出存储过程结果的列名
 */
public class ProcedureColumnsCMD implements ActionHandler {
    @Override
    public String getCMD() {
        return "list_sp_columns_name";
    }

    @SuppressWarnings("deprecation")
    public void process(HttpServletRequest req, HttpServletResponse res,
            ActionContext controller, Object lock) throws Exception {
        String  procName = WebUtils.getHTTPRequestParameter(req, "name");

        FRContext.getCurrentEnv();
        req.getInputStream();
        StoreProcedure sp = DatasourceManager.getInstance().getProcedure(procName);
        // Only the first data model's columns are reported, even when the procedure yields several
        // result sets.
        String[] paras = sp.creatDataModel(Calculator.createCalculator())[0].getColumnName();
        // The release comes right after the names are read, before the response stream is touched.
        sp.release();
        OutputStream out = res.getOutputStream();
        // The output is XML written straight to the raw output stream rather than a character
        // writer.
        DavXMLUtils.writeXMLSPColumns(paras, out);
        out.flush();
        out.close();
    }
}
