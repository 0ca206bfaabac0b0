/*
 * Contract for the object that handles a servlet request: it builds session information from the
 * request and reports whether it is a form or a chart and whether it occupies the template;
 * dealWeblet then processes the request.
 */
package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet生成的接口
 */
public interface Weblet {
    String FS_FORMLET_TAG = "FSFormlet";
    String EMBEDED_TPL_FORMLET_TAG = "EmbeddedTplFormlet";
    String PROCESS_FORMLET = "ProcessFormlet";

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionIDKey, Map map) throws Exception;

    public boolean isForm();

    public boolean isChart();

    /**
     * 用于表示当前编辑是否会占据模板操作
     * @return true：占据false：不会占据
     */
    public boolean isSessionOccupy();


    /**
     *  处理请求
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
