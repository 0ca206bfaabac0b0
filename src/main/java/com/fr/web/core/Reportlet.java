/*
 * Base class for request handlers: a subclass supplies the workbook through createReport.
 * createSessionIDInfor combines that workbook with request titles, the display policy from
 * createWorkBookPolicy and an access-check result. dealWeblet hands the page output to
 * EmbeddedReportletRenderer.
 */
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.core.action.EmbeddedReportletRenderer;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表请求处理核心接口,所有报表请求可以由若干个实现类得以完成.
 */
public abstract class Reportlet implements Weblet {
    /**
     * 生成SessionID信息.
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest request, String remoteAddress, Map parameters) throws WebletException {

        // createReport runs while the session is being built, so its WebletException propagates
        // from here unchanged.
        return new ReportSessionIDInfor(remoteAddress,
            parameters,
            //工作薄产生
            createReport(AbstractReportletRequest.getInstance(request)),
            WebUtils.getHTTPRequestParameter(request, "reportletTitle"),
            WebUtils.getReportTitleFromRequest(request),
            //创建工作薄显示的策略类
            createWorkBookPolicy(request),
            AuthenticationFactory.exAuth4CommonAccess(request));
    }

    /**
     * 创建展现策略
     */
    protected ShowWorkBookPolicy createWorkBookPolicy(HttpServletRequest request) {
        // Passes this handler itself along with the request when the policy is created.
        return ShowWorkBookPolicy.getInstance(request, this);
    }

    /**
     * 得到当前请求的报表对象.
     */
    abstract public TemplateWorkBook createReport(ReportletRequest reportletRequest) throws WebletException;

    /**
     * 指明这一个Reportlet是否仅仅是在做Form填报, 默认是否false.
     */
    public boolean isForm() {
        return false;
    }

    /**
     * 是否是Chart组件呈现.
     */
    public boolean isChart() {
        return false;
    }

    /**
     * 该Reportlet处理的情况下是否需要占用sessionID.
     */
    public boolean isSessionOccupy() {
        // Defaults to true; subclasses override it to report that they do not occupy a sessionID.
        return true;
    }

    /**
     * 处理请求.
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        EmbeddedReportletRenderer.writePage(req, res, this, false);
    }
}
