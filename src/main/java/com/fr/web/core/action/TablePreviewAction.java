/*
 * Previews table data sent by the designer: the request body is read as XML table data, previewed
 * in the current environment with the pars parameters and a row limit, converted to embedded table
 * data, and written back as XML.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TablePreviewAction implements ActionHandler {

	/**
	 * 处理
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @param  actionContext  ActionContext
	 * @param  obj  Object 线程锁，防止多线程问题
	 * @throws java.lang.Exception 异常
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object obj) throws Exception {
		
		TableData td = DavXMLUtils.readXMLTableData(req.getInputStream());
		
		int rowCount = 200;
		String rc =  WebUtils.getHTTPRequestParameter(req, "rowcount");
		// Only an all-digit rowcount replaces the default of 200, so "-5" or "abc" keep 200;
		// digits beyond int range, such as "9999999999", make parseInt throw.
		if(rc != null && rc.matches("\\d+")){
			rowCount = Integer.parseInt(rc);
		}

        Map parameterMap = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
		
		// The same limit caps both the preview query and the embedded copy.
		td = EmbeddedTableData.embedify(FRContext.getCurrentEnv().previewTableData(td,parameterMap, rowCount), null, rowCount);
		
		OutputStream output = res.getOutputStream();
		
		DavXMLUtils.writeXMLFileTableData(td, output);
		output.flush();
		output.close();
	}
	
    /**
     * 命令
     * @return 命令
     */
	public String getCMD(){
		return "design_preview_td";
	}
}
