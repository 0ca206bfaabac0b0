package com.fr.web.core.action;

import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单元测试action
 */
public class UnitTestAction extends BaseService {

    /**
     * 处理方法
     *
     * @param req  请求
     * @param resp 响应
     * @param op cmd
     * @throws Exception
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse resp, String op) throws Exception {
        // Serves the JavaScript unit test page for op=unit with an empty model. Request parameters
        // are not read.
        WebUtils.writeOutTemplate("/com/fr/web/core/js/test/core/JavaScriptUnitTest.html", resp, new HashMap<String, Object>());
    }

    /**
     * 获取op
     * @return op
     */
    @Override
    public String actionOP() {
        return "unit";
    }
}
