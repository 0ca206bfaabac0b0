/*
 * Base weblet for form templates: subclasses supply the Form through createForm, and this class
 * hands request handling to FormletDealer. It reports itself as a form, not a chart, and as one
 * that occupies a session. The default createSessionIDInfor pairs the form and template path with
 * authentication derived from the request for common access.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.core.action.FormletDealer;
import com.fr.web.core.FormSessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Formlet implements Weblet{

    /**
     * Template path shared with subclasses, which read it in createForm; it is also stored in the
     * session info.
     */
    protected String tplPath;

    /**
     * 以request为参数创建SessionProvider
     * @param request 请求
     * @param remoteAddress sessionID
     * @param dynamicParameterMap 动态参数
     * @return SessionProvider
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest request, String remoteAddress, Map dynamicParameterMap) throws Exception {
        return new FormSessionIDInfor(remoteAddress, createForm(request), this.tplPath, dynamicParameterMap, AuthenticationFactory.exAuth4CommonAccess(request));
    }

    protected abstract Form createForm(HttpServletRequest request) throws Exception;

    /**
     * 是否为表单
     * @return boolean
     */
    public boolean isForm(){
        return true;
    }

    /**
     * 是否为图表
     * @return boolean
     */
    public boolean isChart() {
        return false;
    }

    /**
     * 是否占用session
     * @return boolean
     */
    public boolean isSessionOccupy() {
        return true;
    }

    /**
     *
     * 报表请求入口
     * @param req 报表请求
     * @param res 响应
     * @throws java.lang.Exception
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // FormletDealer receives this instance, so it has this formlet's session factory and type
        // flags available while handling the request.
        FormletDealer.dealFormlet(req, res, this);
    }
}
