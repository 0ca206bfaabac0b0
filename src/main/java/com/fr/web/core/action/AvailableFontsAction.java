package com.fr.web.core.action;

import com.fr.base.Utils;
import org.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Description: 可用字体
 */
public class AvailableFontsAction extends ActionNoSessionCMD {

	/**
	 * 执行命令
	 * <p/>
	 * 该方法是ActionNoSessionCMD的抽象方法
	 *
	 * @param req HttpServletRequest对象
	 * @param res HttpServletResponse对象
	 * @throws Exception 异常。
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		
		PrintWriter out = WebUtils.createPrintWriter(res);
		// The font family names are sent as one JSON array, in the order they are returned.
		JSONArray ja = new JSONArray(Arrays.asList(Utils.getAvailableFontFamilyNames4Report()));
		out.print(ja);
		out.flush();
		// Closing the writer ends the response, so nothing can be written after this point.
		out.close();
	}

	/**
	 * 得到命令
	 * <p/>
	 * 该方法是ActionNoSessionCMD的抽象方法
	 *
	 * @return String 命令
	 */
	public String getCMD() {
		return "gs_show_availablefont";
	}
}
