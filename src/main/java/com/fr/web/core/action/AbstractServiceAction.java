package com.fr.web.core.action;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理`HttpServletRequest`和`HttpServletResponse`对象的服务。
 */
public abstract class AbstractServiceAction implements Service {

    /**
     * 处理Web请求
     *
     * @param req  请求
     * @param resp 响应
     * @param op  op关键字
     * @param sessionID cmd关键字
     * @throws Exception 处理过程可能出现异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse resp,
                        final String op, final String sessionID) throws Exception {
        // Both op and sessionID are dropped here. Subclasses see only the request and response, so
        // any routing on op must happen before this call.
        handleRequest(req, resp);
    }

    /**
     * 处理请求
     *
     * @param req  请求
     * @param resp 响应
     * @throws Exception 异常
     */
    public abstract void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception;

}
