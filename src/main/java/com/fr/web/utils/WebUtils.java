/*
 * Static helpers for servlet requests and responses: reading typed parameters, writing text, JSON
 * or page templates to the response, and building one parameter map from several request and
 * session sources. Every writer goes through createPrintWriter, which fixes the charset and
 * content type before it opens the output stream; printAsString and writeOutTemplate close that
 * writer, so they must be the last output of a response. parameters4SessionIDInfor layers session
 * attributes, request attributes, request parameters and a JSON "__parameters__" string in that
 * order, each later source replacing earlier keys. It then strips filtered names and adds the
 * session's privilege data. The rest covers client IP lookup, same-server address checks and
 * page-number parsing.
 */
package com.fr.web.utils;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.web.ParameterConsts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.AttachService;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Utilities for Web.
 */
public class WebUtils {
	
    //Constructor.
    private WebUtils(){
    }
        
    /**
     * Obtain parameter from http request. 
     * @param req the request
     * @param name the key
     * @return the value of the key
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name){
    	return BaseUtils.getHTTPRequestParameter(req, name);
    }
    
    /**
     * Obtain int parameter from http request. 
     * @param req the request
     * @param name the key
     * @return the value of the key
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name){
    	// Uses -1 as the default, so a missing or non-numeric parameter cannot be told apart from
    	// an explicit "-1".
    	return getHTTPRequestIntParameter(req, name, -1);
    }
    
    /**
     * Obtain int parameter from http request. 
     * @param req the request
     * @param name the key
     * @return the value of the key
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int def){
    	String parameter = BaseUtils.getHTTPRequestParameter(req, name);
    	// A null Number means the text could not be parsed, and def is returned. Otherwise
    	// Number.intValue narrows the value, so any fractional part is dropped.
    	Number number = Utils.string2Number(parameter);
    	if (number == null){
    		return def;
    	}
        return number.intValue();
    }
    
    /**
     * Tries "reportlet", then "reportlets", then "resultlet", and takes the first non-null value.
     * An empty string counts as found, and the result is null only when all three are absent.
     */
    public static String getReportTitleFromRequest(HttpServletRequest request) {
    	String reportTitle = WebUtils.getHTTPRequestParameter(request, "reportlet");
    	if(reportTitle == null) {
    		reportTitle = WebUtils.getHTTPRequestParameter(request, "reportlets");
    	}
    	if(reportTitle == null) {
    		reportTitle = WebUtils.getHTTPRequestParameter(request, "resultlet");
    	}
    	return reportTitle;
    }
    
    /**
     * 生成Servlet URL
     * @param req 请求
     * @return url
     */
    public static String createServletURL(HttpServletRequest req) {
        return BaseUtils.createServletURL(req);
    }

    /**
     * Create a PrintWriter to http response.
     * @return the PrintWriter to the response, in the server charset.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException{
        // The charset comes from the server configuration in ConfigManager.
        return createPrintWriter(res, ConfigManager.getInstance().getServerCharset());
    }

    /**
     * Print as JSON.
     * @param res http response
     * @param jsonObj json object to be print
     * @throws Exception
     */
    public static void printAsJSON(HttpServletResponse res, JSONObject jsonObj) throws Exception {
        printAsString(res, jsonObj.toString());
    }

    /**
     * Print as JSON array.
     * @param res http response
     * @param jsonObj json object to be print
     * @throws Exception
     */
    public static void printAsJSON(HttpServletResponse res, JSONArray jsonObj) throws Exception{
        printAsString(res, jsonObj.toString());
    }

    /**
     * Print as String.
     * @param res http response
     * @param json string to be print
     * @throws Exception
     */
    public static void printAsString(HttpServletResponse res, String json) throws Exception {
        // Closing the writer also closes the response output stream, so nothing can be written to
        // this response afterwards.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(json);
        writer.flush();
        writer.close();
    }
	
    /**
     * Create a PrintWriter to http response.
     * @param res the http response
     * @param encode the charset.
     * @return the PrintWriter to the response.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String encode) throws IOException{
    	PrintWriter ret;
    	try {
            try {
                // Containers that reject setCharacterEncoding are tolerated, because the charset
                // is also put into the content type and the OutputStreamWriter below.
                res.setCharacterEncoding(encode);
            } catch (Throwable e) {
                //Some containers are bad. could not do much ...
            }

            String contentType = null;
            try {
                contentType = res.getContentType();
            } catch (Throwable e) {
                //Some containers are bad. could not do much ...
            }
            // A blank content type becomes "text/html;charset=" plus encode. A type without
            // "charset=" gets it appended, so "application/json" with UTF-8 becomes
            // "application/json;charset=UTF-8". A type that already names a charset is left as is.
            if (StringUtils.isBlank(contentType)) {
                res.setContentType(new StringBuffer().append("text/html;charset=").append(encode).toString());
            } else if (contentType.indexOf("charset=") == -1) {
                res.setContentType(new StringBuffer().append(contentType).append(";charset=").append(encode).toString());
            }
            // The writer wraps getOutputStream, and the servlet API forbids calling getWriter on
            // the same response after that. OutputStreamWriter throws UnsupportedEncodingException
            // for an unknown charset name.
            ret = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), encode));

        } catch (UnsupportedEncodingException ex) {
            FRLogger.getLogger().error(ex.getMessage());
            // The fallback PrintWriter uses the platform default charset, while the content type
            // set above still names the unsupported charset.
            ret = new PrintWriter(res.getOutputStream());
        }
        return ret;
    }
    
    /**
     * Transport one object to json-able object. Only some of the objects are need to do.
     * @param src the object
     * @return the json object
     */
    public static Object object2JSONable(Object src) throws JSONException {
    	// A Date becomes {"date_milliseconds": epoch millis}, so new Date(0) yields
    	// {"date_milliseconds":0}. An Image is registered with AttachService and its attachment
    	// config is returned. Any other value, including null, passes through unchanged.
    	if (src instanceof Date){
    		JSONObject jo = new JSONObject();
    		jo.put("date_milliseconds", new Long(((Date)src).getTime()));
    		return jo;
    	} else if (src instanceof Image) {
    		return AttachService.getInstance().createImageAttachment((Image)src).toConfig();
    	}
    	return src;
    }
    
    /**
     * 转化一个image对象为JSON. 有可能的话生成一个缩略图
     * @param src the image
     * @return the json object
     * @throws JSONException 
     */
    public static Object object2JSONable(Object src, int maxWidth, int maxHeight) throws JSONException {
    	if (src instanceof Date){
    		JSONObject jo = new JSONObject();
    		jo.put("date_milliseconds", new Long(((Date)src).getTime()));
    		return jo;
    	} else if (src instanceof Image) {
    		// Same as the one-argument form, except the size bounds go to createImageAttachment.
    		return AttachService.getInstance().createImageAttachment((Image)src, 
    				maxWidth, maxHeight).toConfig();
    	}
    	return src;
    }
    
    /**
     * 获得超过Servlet限制页面时的相关信息
     */
    public static void getPageWhenOverflow(HttpServletResponse res, Collection reportAddresses)
        throws IOException {

    	Map dealwithParam = new HashMap();
		// The addresses are wrapped in an FArray and handed to the overflow template under the key
		// "addresses".
		dealwithParam.put("addresses", new FArray(reportAddresses));
		writeOutTemplate("/com/fr/web/core/overflow.html", res, dealwithParam);
    }

	/**
     * 处理页面模板
     */
	public static void dealWithTemplate(String tplName, HttpServletResponse res) throws IOException {
		// The empty map gives the template no variables.
		writeOutTemplate(tplName, res, Collections.EMPTY_MAP);
	}

	/**
     * 将页面模板输出到前端
     */
	public static void writeOutTemplate(String tplName, HttpServletResponse res, Map map) throws IOException {
        // Shares the charset handling of createPrintWriter. Closing the writer ends the response
        // body.
        PrintWriter out = WebUtils.createPrintWriter(res);
        TemplateUtils.dealWithTemplate(tplName, out, map);
        out.flush();
		out.close();
	}

    /**
     * 根据session id产生参数Map，过滤掉特殊的key: reportlet、format 和 op
     * @param request
     * @return
     * @throws Exception
     */
    public static Map createSessionIDParameterMap(HttpServletRequest request) throws Exception {
        Map map = new HashMap();
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String name = (String) parameterNames.nextElement();
            //过滤掉特殊的key: reportlet、format 和 op
            if(StringUtils.isBlank(name) || isSpecificParameters(name)){
                continue;
            }
            map.put(name, getHTTPRequestParameter(request, name));
        }
        return map;
    }

    /**
     * 是否特殊的参数，reportlet、format 和 op比较特殊
     * @param parameter
     * @return
     */
    private static boolean isSpecificParameters(String parameter){
        // equalsIgnoreCase also excludes spellings such as "OP" or "Format".
        return "reportlet".equalsIgnoreCase(parameter) ||
                "format".equalsIgnoreCase(parameter) ||
                "op".equalsIgnoreCase(parameter);
    }

    public static Map dealWithExecuteParamMap(Map executeParamMap){
        // A null input skips straight to the filtering step and yields an empty map. Keys are cast
        // to String, so any other key type throws ClassCastException.
        Map resultMap = new HashMap();
        if (executeParamMap != null) {
            Set keySet = executeParamMap.keySet();
            for (Iterator iterator = keySet.iterator(); iterator.hasNext(); ) {
                String key =  (String) iterator.next();
                Object valueObject = executeParamMap.get(key);
                // A JSONObject value is flattened: its inner keys are copied to the top level of
                // the result.
                if (valueObject instanceof JSONObject) {
                    JSONObject jsonValueObject = (JSONObject)valueObject;
                    Map jsonObjectToMap = jsonValueObject.toMap();
                    for (Iterator iterator1 = jsonObjectToMap.keySet().iterator(); iterator1.hasNext();) {
                        String s = (String) iterator1.next();
                        resultMap.put(s, jsonObjectToMap.get(s));
                    }
                }
            }
            // putAll runs after flattening, so top-level entries win over inner keys with the same
            // name, and the JSONObject entries themselves are kept. For example,
            // {"a":{"b":1},"b":2} gives b=2 and a=the JSONObject.
            resultMap.putAll(executeParamMap);
        }
        //过滤掉所有特殊的key
        for (int i = 0; i < ParameterConsts.ALL.length; i ++){
            // This removal matches exact, case-sensitive key names, unlike isSpecificParameters.
            if (resultMap.containsKey(ParameterConsts.ALL[i])){
                resultMap.remove(ParameterConsts.ALL[i]);
            }
        }
        return resultMap;
    }



    /**
     * 获取WEB-INF的实际路径
     * @param servletContext the servlet context
     * @return /WEB-INF/
     */
    public static String getWebINFPath(ServletContext servletContext) {
        // getRealPath returns null when the container cannot map the root to a disk path, and that
        // null is passed on.
        String saveRootDir = servletContext.getRealPath("/");
        if (saveRootDir == null) {
            return null;
        }
        // A separator is added only when the root lacks a trailing / or \. On Unix, "/opt/app"
        // gives "/opt/app/WEB-INF/".
        if (!saveRootDir.endsWith("/") && !saveRootDir.endsWith("\\")) {
            saveRootDir = new StringBuffer().append(saveRootDir).append(File.separator).toString();
        }
        return saveRootDir + "WEB-INF" + File.separator;
    }

    
    /**
     * 原本走的就是parameters4SessionIDInfor获得的Map
     * 加上手机端存放在session中的parameterCache的Map，就是最终参数Map
     */
    public static Map parameters4SessionIDInforContainMPCache(HttpServletRequest request) {
    	Map param = parameters4SessionIDInfor(request);
    	// getSession(false) never creates a session just to look for the cache.
    	HttpSession session = request.getSession(false);
		if (session != null) {
			Object parameter = session.getAttribute("__FR_MOBILE_PARAM_CACHE__");
			if (parameter != null) {
				// Cached mobile entries override base entries with the same key. The attribute
				// must hold a Map, or the cast throws. Removing the attribute afterwards makes the
				// cache apply to one request only.
				param.putAll((Map) parameter);
				session.removeAttribute("__FR_MOBILE_PARAM_CACHE__");
			}
		}
		return param;
    }
    
    /**
     * 根据session id产生参数
     * @param request
     * @return
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest request) {
        Map parameters = new HashMap();

        // A null request yields an empty map with no __locale__.
        if (request == null) {
            return parameters;
        }

        // The helpers below run in a fixed order: session, attributes, parameters, then JSON.
        // Session keys are stored upper-cased, and each later source first removes the upper-cased
        // form of its key. So a session value under "NAME" is replaced when a parameter "name"
        // arrives.
        HttpSession session = request.getSession(false);

        //将Session中的参数赋值给parameters.
        readParaFromSession(parameters, session);
        
        //将Attribute中的参数赋值给parameters.
		readParaFromAttr(parameters, request);

        //将Parameter中的参数赋值给parameters.
        readParaFromParameter(parameters, request);
        
        //将json格式的参数化为hashmap
        readParaFromJSONParameter(parameters);
        
        
        //保留参数__locale__
        parameters.put("__locale__", request.getLocale());

        //移除需过滤的参数
        String[] filterNames = BaseSessionFilterParameterManager.getFilterParameters();
        // Filtering runs after __locale__ is added but before the privilege keys, so a filter name
        // can remove __locale__ but never fr_authority, fr_username or fr_userposition.
        for(int i = 0; i < filterNames.length; i ++) {
        	parameters.remove(filterNames[i]);
        }
        if (session != null){
        	// Each privilege value is added only when a session exists and the value is non-null.
        	// When added, it overwrites any request value stored under the same key.
        	FArray authorities = PrivilegeInfoSessionMananger.getCurrentAuthorities(session);
        	if(authorities != null) {
        		parameters.put("fr_authority", authorities);
        	}
        	String userName = PrivilegeInfoSessionMananger.getCurrentUserName(session);
        	if(userName != null) {
        		parameters.put("fr_username", userName);
        	}
        	FArray departmentAndPost = PrivilegeInfoSessionMananger.getCurrentDepartmentAndPost(session);
        	if(departmentAndPost != null) {
        		parameters.put("fr_userposition", departmentAndPost);
        	}
        }
        
        return parameters;
    }

    private static void readParaFromSession(Map originalParamMap, HttpSession session) {
        if (session != null) {
            Enumeration en = session.getAttributeNames();
            while (en.hasMoreElements()) {
                Object obj = en.nextElement();
                // The map key is the decoded, upper-cased attribute name, but the value is looked
                // up under the raw name.
                originalParamMap.put(CodeUtils.decodeText(new StringBuffer().append("").append(obj).toString()).toUpperCase(),
                		session.getAttribute(new StringBuffer().append("").append(obj).toString()));                
            }
        }
    }

	private static void readParaFromAttr(Map originalParamMap, HttpServletRequest request) {
		Enumeration en = request.getAttributeNames();
		for (; en.hasMoreElements();) {
			Object obj = en.nextElement();
			// The value comes from getHTTPRequestParameter under the attribute's name, not from
			// getAttribute. Any exception skips only that entry.
			String key = CodeUtils.decodeText(new StringBuffer().append(obj).toString());
			try{
			    if (originalParamMap.containsKey(key.toUpperCase())){
			        originalParamMap.remove(key.toUpperCase());
			    }
				originalParamMap.put(key, getHTTPRequestParameter(
						request, new StringBuffer().append(obj).toString()));
			}catch(Exception ignore){				
			}
		}
	}

    private static void readParaFromParameter(Map originalParamMap, HttpServletRequest request) {
        Enumeration en = request.getParameterNames();
        for (; en.hasMoreElements(); ) {
            Object obj = en.nextElement();
            // Each parameter replaces the upper-cased copy of its key left by an earlier source.
            String key = CodeUtils.decodeText(new StringBuffer().append("").append(obj).toString());
            try{
			    if (originalParamMap.containsKey(key.toUpperCase())){
			        originalParamMap.remove(key.toUpperCase());
			    }
                originalParamMap.put(key, getHTTPRequestParameter(request, new StringBuffer().append("").append(obj).toString()));
                //添加保留参数reportName，与reportlet保持一致
                if("reportlet".equalsIgnoreCase(key)){
                	originalParamMap.put("reportName", getHTTPRequestParameter(request, new StringBuffer().append("").append(obj).toString()));
                }
                
                //添加保留参数formletName，与formlet保持一致
                if("formlet".equalsIgnoreCase(key)){
                	originalParamMap.put("formletName", getHTTPRequestParameter(request, new StringBuffer().append("").append(obj).toString()));
                }
            }catch(Exception ignore){				
            }
        }
     }

    private static void readParaFromJSONParameter(Map originalParamMap){
        // Only a String value under the exact key "__parameters__" is expanded.
        Object jparams = originalParamMap.get("__parameters__");
        if(jparams instanceof String){
	        try {
				Map map = GeneralUtils.jsonString2Map((String)jparams);
				Iterator iterator = map.entrySet().iterator();
				while(iterator.hasNext()){
				    Map.Entry entry = (Entry) iterator.next();
				    String key = (String) entry.getKey();
	                // For each JSON key, the upper-cased copy from the session is removed first.
	                // The JSON entries are then added on top, and the raw "__parameters__" entry
	                // is dropped. On a JSONException the error is logged and the raw string stays
	                // in the map.
	                if (originalParamMap.containsKey(key.toUpperCase())){
	                    originalParamMap.remove(key.toUpperCase());
	                }
				}
				originalParamMap.putAll(map);
				originalParamMap.remove("__parameters__");
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
        }
     }
    
	public static String getOriginalURL(HttpServletRequest request) {
		if (request == null) {
			return "";
		}
		// getRequestURL carries no query string, so one is rebuilt from the parameter map.
		StringBuffer sb = request.getRequestURL();
		boolean isFirst = true;
		// isFirst turns false in the loop update after each entry, so the first pair gets '?' and
		// the rest '&'. Only one value per name is written, read through getHTTPRequestParameter,
		// and the order follows the map's iteration order.
		for (Iterator it = request.getParameterMap().entrySet().iterator(); it.hasNext(); isFirst = false) {
			if (isFirst){
				sb.append('?');
			} else {
				sb.append('&');
			}
			Entry e = (Entry) it.next();
			sb.append(e.getKey().toString());
			sb.append('=');
			sb.append(getHTTPRequestParameter(request, e.getKey().toString()));
		}
		// The whole rebuilt URL, including the query, is passed through CodeUtils.cjkEncode.
		return CodeUtils.cjkEncode(sb.toString());
	}
	
	public static String getIpAddr(HttpServletRequest request) {  
        // Proxy headers are tried in turn, and an empty value or "unknown" in any letter case
        // moves on to the next one. The remote address is the final fallback. An x-forwarded-for
        // value is returned whole, even when it lists several addresses.
        String ip = request.getHeader("x-forwarded-for");  
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {  
            ip = request.getHeader("Proxy-Client-IP");  
        }  
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {  
            ip = request.getHeader("WL-Proxy-Client-IP");  
        }  
        if (StringUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {  
            ip = request.getRemoteAddr();  
        }  
        return ip;  
    }
	
	public static boolean isLocalHost(String ip) {
		return "127.0.0.1".equals(ip) ||  "localhost".equals(ip) || (ip != null && ip.startsWith("0:0:0:0:0:0:0:1"));  // 0:0:0:0:0:0:0:1 是IPV6格式的本机地址.
	}

	/**
	 * Whether an address names a page of this server: a path, or an address on the request's own
	 * scheme, host and port. Null counts as this server's.
	 */
	public static boolean isOnThisServer(HttpServletRequest req, String address) {
		String url = req.getRequestURL().toString();
		String origin = url.substring(0, url.indexOf('/', url.indexOf("//") + 2));
		// Null, an address starting with the origin plus '/', or any text without a scheme prefix
		// or a leading pair of slashes or backslashes counts as this server. So "page.html" and
		// "/app/p" qualify, while "mailto:x" and "//other/x" do not. (?s) lets '.' match newlines,
		// so text after a line break is still matched.
		return address == null || address.startsWith(origin + "/")
				|| !address.matches("(?s)([A-Za-z][A-Za-z0-9+.-]*:|[/\\\\]{2}).*");
	}
	
	/**
	 * 接收页号信息
	 */
	public static int receivePageNumber(HttpServletRequest req) {
    	// A missing "pn" gives page 0. For example, "3" gives 3, while "-1" or "abc" gives
    	// Integer.MAX_VALUE. The || short-circuit calls intValue only on a parsed number.
    	int pg = 0;
    	String pn = WebUtils.getHTTPRequestParameter(req, "pn");
    	if(pn != null) {
        	Number numb = Utils.string2Number(pn);
        	if(numb == null || (pg = numb.intValue()) < 0) {
        		pg = Integer.MAX_VALUE;
            }
    	}
        
        return pg;
	}
	
	/**
	 * 是否是移动端的请求
	 */
	public static boolean isMobileAPPRequest(HttpServletRequest req) {
		// Only the exact lowercase string "true" counts, so "TRUE" or a missing parameter gives
		// false.
		return "true".equals(WebUtils.getHTTPRequestParameter(req, "__mobileapp__"));
	}
}
