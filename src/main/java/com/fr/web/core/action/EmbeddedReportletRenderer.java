/*
 * Static helpers that create a report session for a reportlet and write the matching page.
 * writePage picks the output from request parameters: a JMeter export, a PDF print viewer or an
 * embedded view when format is set, and otherwise the page or edit template. writeEmbeddedPage
 * always takes the non-edit page route, with print support only for page policies. Both go through
 * writeReportPage, which builds the template context, sets no-cache headers and calls
 * writePageTemplate. writePageTemplate chooses between debug, mobile and desktop templates. Both
 * render overloads and writeReportlet only forward to other methods.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.parameter.ParameterUI;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于呈现Reportlet
 */
public class EmbeddedReportletRenderer {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private EmbeddedReportletRenderer() {

	}

    /**
     * 执行报表,并记录相关的persistence，取到对应的html输出
     *
     * @param req     请求
     * @param resp    请求的返回数据
     * @param weblet  执行的Weblet
     * @param isPrint 是否打印
     * @throws Exception 抛出异常
     */
    public static void writePage(HttpServletRequest req, HttpServletResponse resp, Weblet weblet, boolean isPrint) throws Exception {
        // 为Reportlet创建会话
        String sessionName = ReportSessionRegistry.createSession(req, resp, weblet);

        // A missing or invalid session ends the request without writing anything.
        if (sessionName == null || !ReportSessionRegistry.isValid(sessionName)) {
            return;
        }

        // Only the presence of __isjmeter__ counts, whatever its value.
        if (req.getParameter("__isjmeter__") != null) {
            JMeterPageExporter.convertPageToHtml(sessionName, req, resp);

        } else if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            // Only the exact format "pdfprint" opens the PDF viewer; any other format value goes
            // to the embedded view, and embedding is on only for __embed__ = "true".
            if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "format"), "pdfprint")) {
                PdfPrintAction.writePdfViewer(req, resp);
            } else {
                EmbeddedViewWriter.writeEmbeddedView(req, resp, sessionName, "true".equals(WebUtils.getHTTPRequestParameter(req, "__embed__")));
            }
        } else {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            boolean isEdit = ComparatorUtils.equals("edit", op);
            // hasPrint is false whenever isPrint is true; otherwise it is true for a blank op or
            // any op other than edit, form, sheet, view and write. So op "write" gives false and
            // op "xyz" gives true; "preview" and "page" already pass the last test.
            writeReportPage(req, resp, sessionName, isEdit,
                    !isPrint
                            && (StringUtils.isBlank(op)
                            || ComparatorUtils.equals("preview", op)
                            || ComparatorUtils.equals("page", op)
                            || (!ComparatorUtils.equals("edit", op)
                            && !ComparatorUtils.equals("form", op)
                            && !ComparatorUtils.equals("sheet", op)
                            && !ComparatorUtils.equals("view", op)
                            && !ComparatorUtils.equals("write", op))));
        }
    }


	/**
	 * 执行报表,并记录相关的persistence，取到对应的html输出
	 *
	 * @param req     请求
	 * @param resp    请求的返回数据
	 * @param reportlet 嵌入的Reportlet
	 * @throws Exception 抛出异常
	 */
	public static void writeEmbeddedPage(HttpServletRequest req, HttpServletResponse resp, EmbeddedTplReportlet reportlet) throws Exception {
		// 为Reportlet创建会话
		String sessionName = ReportSessionRegistry.createSession(req, resp, reportlet);

		if (sessionName == null || !ReportSessionRegistry.isValid(sessionName)) {
			return;
		}

		// Embedded pages never use the edit template, and hasPrint is true only for a Policy4Page
		// policy.
		writeReportPage(req, resp, sessionName, false, reportlet.getPolicy() instanceof ShowWorkBookPolicy.Policy4Page);
	}


	/**
	 * Same as writeEmbeddedPage.
	 */
	public static void render(HttpServletRequest req, HttpServletResponse resp, EmbeddedTplReportlet reportlet) throws Exception {
		writeEmbeddedPage(req, resp, reportlet);
	}

	/**
	 * Same as writeEmbeddedPage.
	 */
	public static void writeReportlet(HttpServletRequest req, HttpServletResponse resp, EmbeddedTplReportlet reportlet) throws Exception {
		writeEmbeddedPage(req, resp, reportlet);
	}

	/**
	 * Same as writePageTemplate.
	 */
	public static void render(HttpServletRequest req, HttpServletResponse resp, Map ctx, boolean hasPrint, ReportSessionIDInfor reportSessionIDInfo) throws Exception {
		writePageTemplate(req, resp, ctx, hasPrint, reportSessionIDInfo);
	}

	private static void writeReportPage(HttpServletRequest req, HttpServletResponse resp, String sessionName, boolean isEdit, boolean hasPrint) throws Exception {
        ReportSessionIDInfor reportSessionIDInfo = (ReportSessionIDInfor) ReportSessionRegistry.getSessionInfor(sessionName);
        // Without session info nothing is written and no headers are set.
        if (reportSessionIDInfo == null) {
            return;
        }
		Map ctx = null;
		if (isEdit) {
			ctx = ReportWebUtils.context4EditTpl(req, reportSessionIDInfo);

		} else {
			ctx = ReportWebUtils.context4PageTpl(req, reportSessionIDInfo);

		}

		// The three headers stop browsers and proxies from caching the page; a negative Expires
		// date marks the page as already expired.
		resp.setHeader("Pragma", "No-cache");
		resp.setHeader("Cache-Control", "no-cache, no-store");
		resp.setDateHeader("Expires", -10);
		try {
			if (isEdit) {
				String html = "/com/fr/web/core/edit.html";
				WebUtils.writeOutTemplate(html, resp, ctx);
			} else {
				writePageTemplate(req, resp, ctx, hasPrint, reportSessionIDInfo);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

    /**
     * 写入Page模版
     *
     * @param req  请求
     * @param resp 回复
     * @param ctx  上下文
     * @param hasPrint 是否需要加入DOCTYPE
     * @param reportSessionIDInfo reportSessionIDInfo
     * @throws Exception 异常
     */
    public static void writePageTemplate(HttpServletRequest req, HttpServletResponse resp, Map ctx, boolean hasPrint, ReportSessionIDInfor reportSessionIDInfo) throws Exception {
        // The XHTML DOCTYPE is added only when print support is wanted and the browser needs no
        // HTML type check; ctx must be non-null and writable.
        if (hasPrint && !(Browser.resolve(req)).shouldCheckHTMLType()) {
            ctx.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        }

        // The presence of __isdebug__ takes priority over the mobile and desktop templates.
        if (req.getParameter("__isdebug__") != null) {
            String html = "/com/fr/web/core/page_debug.html";
            WebUtils.writeOutTemplate(html, resp, ctx);
        } else if ((Browser.resolve(req)).isMobile()) {
            // On mobile a null session info writes nothing; the public render overload can pass
            // null, while writeReportPage never does.
            if (reportSessionIDInfo != null) {
                String html;
                if (WebUtils.isMobileAPPRequest(req)) {
                    // Marks the HTTP session, creating one if needed, as a mobile-app session.
                    req.getSession(true).setAttribute("__mobileapp__", "true");
                    ReportParameterAttr reportParameterAttr = reportSessionIDInfo.getWorkBookDefine() == null ? null : reportSessionIDInfo.getWorkBookDefine().getReportParameterAttr();
                    // ignorePI is true unless ctx["__pi__"] is "false" in any case; a missing key
                    // gives the text "null" and so true.
                    boolean ignorePI = !"false".equalsIgnoreCase(ctx.get("__pi__") + "");
                    if (ignorePI && reportParameterAttr != null) {
                        ParameterUI pwBox = reportParameterAttr.getParameterUI();
                        // The no-scale template is used only when the parameter interface feature
                        // is supported, the parameter window is shown and a parameter UI exists;
                        // the early return skips the policy-based choice below.
                        if (VT4FR.PARAMETER_INTERFACE.support() && reportParameterAttr.isShowWindow() && pwBox != null) {
                            html = "/com/fr/web/mobile/core/mpage_noscale.html";
                            WebUtils.writeOutTemplate(html, resp, ctx);
                            return;
                        }
                    }

                    // Write-policy sessions get the no-min-scale template; every other policy gets
                    // the plain mobile page.
                    if (reportSessionIDInfo.getPolicy() instanceof ShowWorkBookPolicy.Policy4Write) {
                        html = "/com/fr/web/mobile/core/mpage_nominscale.html";
                        WebUtils.writeOutTemplate(html, resp, ctx);
                    } else {
                        html = "/com/fr/web/mobile/core/mpage.html";
                        WebUtils.writeOutTemplate(html, resp, ctx);
                    }
                } else {
                    // A mobile browser that is not the app gets the browser-only template.
                    html = "/com/fr/web/mobile/core/mpage_browseronly.html";
                    WebUtils.writeOutTemplate(html, resp, ctx);
                }

            }
        } else {
            String html = "/com/fr/web/core/page.html";
            WebUtils.writeOutTemplate(html, resp, ctx);
        }
    }
}
