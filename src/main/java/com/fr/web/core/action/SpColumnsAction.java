/*
 * Handles "list_sp_columns": it looks up a stored procedure by the "spName" parameter, takes the
 * column names of its first data model, releases the procedure, and writes the names back as XML.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.script.Calculator;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 列出存储过程的字段名
 */
public class SpColumnsAction implements ActionHandler {
	public SpColumnsAction() {
	}

	@Override
	public String getCMD() {
		return "list_sp_columns";
	}

	@Override
	public void process(final HttpServletRequest req, final HttpServletResponse res, final ActionContext env,
			final Object lock) throws Exception {
		String spName = WebUtils.getHTTPRequestParameter(req, "spName");
		String pkg = WebUtils.getHTTPRequestParameter(req, "name");
		FRContext.getCurrentEnv();
		req.getInputStream();
		// An unknown procedure name leaves sp null, and the next line then fails with
		// NullPointerException.
		StoreProcedure sp = DatasourceManager.getInstance().getProcedure(spName);
		// Only the first data model produced by the procedure is used; a fresh calculator with no
		// parameters is passed in.
		String[] list = sp.creatDataModel(Calculator.createCalculator())[0].getColumnName();
		// Resources are released after the names are read and before the response is written.
		sp.release();
		OutputStream outputStream = res.getOutputStream();
		DavXMLUtils.writeXMLSPColumns(list, outputStream);
		outputStream.flush();
		outputStream.close();
	}
}
