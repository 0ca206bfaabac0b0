/*
 * Handles "list_sp": reads a stored-procedure definition as XML from the request body, previews it
 * in the current environment with the JSON parameters from "pars", converts each result model to
 * an EmbeddedTableData, and writes the tables back as XML.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展示存储过程.
 * 
 */
public class ListProcedureCMD implements ActionHandler {

	/**
	 * 
	 * @param request 请求
	 * @param response 响应
	 * @param context 上下文
	 * @param lock 参数
	 * @throws Exception 抛出异常
	 */
	public void process(HttpServletRequest request, HttpServletResponse response, ActionContext context, Object lock) throws Exception {
		StoreProcedure sp = DavXMLUtils.readXMLStoreProcedure(request.getInputStream());

		Map parMap = GeneralUtils.jsonString2Map(WebUtils
				.getHTTPRequestParameter(request, "pars"));

		ProcedureDataModel[] prodataModels = FRContext.getCurrentEnv().previewProcedureDataModel(sp, parMap, 0);

		// One table per model, in the same order; if the preview returns no models, an empty array
		// is written.
		EmbeddedTableData[] tableDatas = new EmbeddedTableData[prodataModels.length];
		for (int i = 0; i < prodataModels.length; i++) {
			tableDatas[i] = new EmbeddedTableData();
			// The conversion fills the new, empty table that is passed in, rather than returning a
			// new one.
			prodataModels[i].trans2TableData(tableDatas[i]);
		}

		OutputStream os = response.getOutputStream();
		DavXMLUtils.writeXMLFileTableDataArray(tableDatas, os);

		os.flush();
		// The output stream is closed here, so nothing can follow the XML.
		os.close();
	}

	/**
	 * list_sp
	 */
	public String getCMD() {
		return "list_sp";
	}

}
