/*
 * Applies cache settings from request parameters, guarded by a shared platform timestamp so that
 * only a request carrying its current value is applied. On a match the timestamp is replaced with
 * the current time before the cache configuration is changed and persisted. The response body is
 * then "success" or an error message; on a mismatch it is -1.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 缓存属性设置
 */
public class CacheAttributeAction extends ActionNoSessionCMD {

	/**
	 * 调用设置送出记录
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            回应
	 * @throws Exception
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// A non-numeric fr_platform_version makes parseLong throw NumberFormatException before
		// anything is written to the response.
		long client_platform_version = Long.parseLong(WebUtils
				.getHTTPRequestParameter(req, "fr_platform_version"));
		if (PlatformVersion.timestamp == client_platform_version) {
			// The timestamp is replaced before the settings are applied, so a second request sent
			// with the same old value gets -1 even if this one fails below.
			PlatformVersion.timestamp = new Date().getTime();
			String value = "success";
			JSONObject configer = new JSONObject();
			try {
				CacheConfiguration config = CacheManager.getInstance()
						.getDbConfig();
				config.setMaxElementsInMemory(Integer.parseInt(WebUtils
						.getHTTPRequestParameter(req, "maxElementsInMemory")));
				config.setMemoryStoreEvictionPolicy(WebUtils
						.getHTTPRequestParameter(req,
								"memoryStoreEvictionPolicy"));
				config.setTimeToIdleSeconds(Long.parseLong(WebUtils
						.getHTTPRequestParameter(req, "timeToIdleSeconds")));
				config.setTimeToLiveSeconds(Long.parseLong(WebUtils
						.getHTTPRequestParameter(req, "timeToLiveSeconds")));
				CacheManager.getInstance().setAlwaysReloadTpl(
						Boolean.valueOf(WebUtils.getHTTPRequestParameter(req,
								"alwaysReloadTpl")));
				//将cache写入配置中
				FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
			} catch (JSONException e) {
				// Only JSONException is caught; a parse failure in the parseInt or parseLong calls
				// leaves actionCMD with an exception instead of writing a message.
				FRContext.getLogger().error(e.getMessage(), e);
				value = e.getMessage();
			}
			writer.write(value);
			writer.flush();
			writer.close();
		} else {
			// 时间戳数据无效回应-1
			writer.print(-1);
			writer.flush();
			writer.close();
		}

	}

	/**
	 * 取得回应类型.
	 * 
	 * @return 回应类型.
	 */
	public String getCMD() {
		return "sc_cache_attrset";
	}
}
