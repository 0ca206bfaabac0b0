/*
 * Replies to op=unit_resource with the web unit test file list from WebUnitManager, joined with
 * commas into one plain text line.
 */
package com.fr.web.core.action;

import com.fr.stable.StableUtils;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表块单元测试的资源文件配置
 */

public class UnitResourceAction extends BaseService {

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
        PrintWriter out = WebUtils.createPrintWriter(res);
        // The list is written without quoting, so a file name containing a comma cannot be told
        // apart from two names.
        out.print(StableUtils.join(WebUnitManager.getInstance().getFiles4WebUnitTest(), ","));
        out.flush();
        out.close();
    }

    /**
     * 配置单元测试的地址
     *
     * @return op码
     */
    public String actionOP() {
        return "unit_resource";
    }
}
