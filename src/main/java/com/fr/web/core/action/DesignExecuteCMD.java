package com.fr.web.core.action;

import com.fr.general.GeneralUtils;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 执行请求中提交的模板并输出结果
 * 
 */
public class DesignExecuteCMD implements ActionHandler {

	/**
	 * 执行请求中提交的模板并导出
	 * @param req 请求.
	 * @param res 请求返回.
	 * @param context ActionContext
	 * @param lock 请求的参数
	 * @throws Exception 抛出异常
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, ActionContext context, Object lock) throws Exception {
		//从请求流中读取workbook
		WorkBook workBook = new WorkBook();
		// The request body must be a serialized workbook. The pars parameter is a JSON string of
		// execution parameters.
		workBook.readStream(req.getInputStream());
		
	    //按参数执行workBook，得到PageRWorkBook
		Map parMap = GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));
        // This cast requires execute to return a PageRWorkBook, otherwise a ClassCastException is
        // thrown.
        PageRWorkBook prwb = (PageRWorkBook) workBook.execute(parMap);
		
		//导出到响应
		prwb.export(res.getOutputStream());
	}
	
	/**
	 * design_execute_report
	 */
	public String getCMD() {
		return "design_execute_report";
	}

}
