/*
 * Builds the key/value maps that report web page templates are rendered with, plus helpers for
 * merging parameters and listing templates. context4CommonPaneTpl collects session-level values.
 * context4PolicyPaneTpl adds the panel, loading and toolbar settings from policyMap4Tpl, then
 * picks a script template by browser kind, toolbar flag and, on mobile, frozen or zoom state.
 * context4EditTpl adds sheet titles, the parameter panel and the background instead. The request
 * parameters __showtoolbar__, __pi__ and __cutpage__ steer these choices, and
 * getReportletsOfCurrentEnv turns the environment's file listing into a recursive JSON tree.
 */
package com.fr.web.core;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.file.filetree.FileNode;
import com.fr.file.filetree.FileNodeFilter;
import com.fr.file.filetree.IOFileNodeFilter;
import com.fr.form.ui.ToolBar;
import com.fr.general.ComparatorUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.page.First;
import com.fr.report.web.button.page.Last;
import com.fr.report.web.button.page.Next;
import com.fr.report.web.button.page.PageNavi;
import com.fr.report.web.button.page.Previous;
import com.fr.report.web.button.write.Submit;
import com.fr.report.web.button.write.SubmitForcibly;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.action.ReportActionUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 报表Web相关一些公用方法的汇总. 一些在其它包用, 又和一些更基础的方法("原语"),比如基本的字符,列,写入等一些基本操作无关的方法.
 */
public class ReportWebUtils {
    /**
     * Accepts nodes with the .cpt extension; needToAddNode consults it only when the requested
     * type string contains "cpt".
     */
    private static final FileNodeFilter CPTFILTER = new IOFileNodeFilter(new String[]{".cpt"});
    /**
     * Accepts .frm and .form nodes; it applies only when the requested type string contains "frm".
     */
    private static final FileNodeFilter FRMFILTER = new IOFileNodeFilter(new String[]{".frm", ".form"});

    /**
     * Only static members exist, so instances are never needed.
     */
    private ReportWebUtils() {
    }

    /**
     * 完整的通用静态分页的模板chrome参数
     *
     * @param request   请求
     * @param sessionID 请求的sessionID中特别记录的些信息
     * @return 模板参数
     */
    public static Map context4PageTpl(HttpServletRequest request, ReportSession sessionID) {
        // A null policy makes context4PolicyPaneTpl fall back to the session's own policy.
        return context4PolicyPaneTpl(request, sessionID, null);
    }

    public static Map context4EditTpl(HttpServletRequest request, ReportSessionIDInfor session) {
        Map editTplRep = context4CommonPaneTpl(request, session);

        ReportRepositoryDeal repository = new ReportRepositoryDeal(request, session, 96);

        try {
            // Builds one object per sheet, e.g. three sheets give
            // [{"title":name0},{"title":name1},{"title":name2}]; on any exception the error is
            // logged and "sheets" is left out.
            int reportSheetCount = session.getReportCount();
            JSONArray sheetConfig = new JSONArray();
            for (int i = 0; i < reportSheetCount; i++) {
                JSONObject sheet = new JSONObject();
                // JSONObject.put returns the same object, so the filled sheet can be appended in
                // one step.
                sheetConfig.put(sheet.put("title", session.getReportName(i)));
            }
            editTplRep.put("sheets", sheetConfig);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        try {
            // The panel config is built for hidden display when the request carries __pi__=false;
            // a JSONException is logged and "param" is then absent.
            editTplRep.put("param", ReportActionUtils.parameterPanelConfig(repository, isShowParameterPanel(repository)));
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // 背景
        JSONObject backgroundJson = BaseHTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(session.getContextBook()), repository);
        editTplRep.put("browserbg", backgroundJson);

        return editTplRep;
    }

    /**
     * 模板的session跟request两个层次的通用chrome参数
     *
     * @param request   请求
     * @param sessionID 请求的sessionID中特别记录的些信息
     * @return 模板参数
     */
    public static Map context4CommonPaneTpl(HttpServletRequest request, ReportSession sessionID) {
        // A null session yields the shared empty map instead of a new one, so no keys are
        // produced.
        if (sessionID == null) {
            return Collections.EMPTY_MAP;
        }

        Map context = new HashMap();
        context.put("charset", ConfigManager.getInstance().getServerCharset());
        context.put("sessionID", sessionID.getSessionID());
        context.put("reportlet_title", sessionID.getWebTitle());
        // The helper returns a double, so the concatenated string carries a decimal part, e.g. an
        // empty workbook gives "0.0".
        context.put("reportlet_paperwidth", getReportWidthPixI(sessionID) + "");
        context.put("reportlet_paperheight", getReportHeightPixI(sessionID) + "");
        // The CSS and JS link builders receive the map built so far, which is why they come after
        // the plain values.
        context.put("csslink", sessionID.getCssLinks(context));
        context.put("jslink", sessionID.getJsLinks(context));
        context.put("Baidu", ChartPreStyleServerManager.getInstance().getBaiduSource());
        context.put("Google", ChartPreStyleServerManager.getInstance().getGoogleSource());

        return context;
    }

    //第一个报表的高度
    private static double getReportHeightPixI(ReportSession sessionID) {

        // An empty workbook returns 0 instead of reading report 0, which does not exist.
        if (sessionID.getContextBook().getReportCount() == 0) {
            return 0;
        }
        // Only the first report's paper height is used, converted with toPixI(96) as in the width
        // helper.
        return sessionID.getContextBook().getReport(0).getReportSettings().getPaperSetting().getPaperSize().getHeight().toPixI(96);

    }

    //第一个报表的宽度
    private static double getReportWidthPixI(ReportSession sessionID) {

        if (sessionID.getContextBook().getReportCount() == 0) {
            return 0;
        }
        return sessionID.getContextBook().getReport(0).getReportSettings().getPaperSetting().getPaperSize().getWidth().toPixI(96);

    }

    /**
     * 通用静态分页的模板chrome参数
     *
     * @param request   请求
     * @param sessionID 请求的sessionID中特别记录的些信息
     * @param policy    workbook展现的策略类型
     * @return 模板参数
     */
    public static Map context4PolicyPaneTpl(HttpServletRequest request, ReportSession sessionID, ShowWorkBookPolicy policy) {
        return context4PolicyPaneTpl(request, sessionID, policy, null);
    }

    /**
     * 通用静态分页的模板chrome参数
     *
     * @param request   请求
     * @param sessionID 请求的sessionID中特别记录的些信息
     * @param policy    workbook展现的策略类型
     * @param addition  额外的键值对，写入context
     * @return 模板参数
     */
    public static Map context4PolicyPaneTpl(HttpServletRequest request, ReportSession sessionID, ShowWorkBookPolicy policy, Map addition) {
        Map context = context4CommonPaneTpl(request, sessionID);

        // The calculator carries the workbook under Report.class and is later used to build each
        // toolbar's JSON config.
        Calculator currentCalculator = Calculator.createCalculator();
        currentCalculator.setAttribute(Report.class, sessionID.getContextBook());
        // An explicit policy wins; null falls back to the session's policy.
        policy = policy == null ? sessionID.getPolicy() : policy;

        try {
            // The session must be a SessionIDInfor for this cast; only IOException is caught
            // below, so any other failure propagates.
            ReportRepositoryDeal repository = new ReportRepositoryDeal(request, (SessionIDInfor) sessionID, 96);
            context.putAll(policyMap4Tpl(repository, policy, currentCalculator, request));
            // Extra pairs are applied after the policy map, so they replace same-named keys, and
            // before script rendering, so the template sees them.
            if (addition != null) {
                context.putAll(addition);
            }
            // Desktop browsers choose the script only by the toolbar flag; mobile requests take
            // the app or mobile-browser path in dealMobile.
            if (!Browser.resolve(request).isMobile()) {
                if (isNeedToolbar(repository)) {
                    context.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", context));
                } else {
                    context.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", context));
                }
            } else {
                dealMobile(request, policy, repository, context, sessionID);
            }
        } catch (IOException e) {
            // A rendering IOException is logged and the context is returned without a "script"
            // entry.
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return context;
    }

    /**
     * Mobile app requests get submit-button details and a script chosen by frozen state; other
     * mobile browsers are handed to formMobileBrowser.
     */
    private static void dealMobile(HttpServletRequest request, ShowWorkBookPolicy policy, Repository repository, Map context, ReportSession sessionID) throws IOException {
        if (WebUtils.isMobileAPPRequest(request)) {
            if (policy != null && policy.panelType() == ShowWorkBookPolicy.PANEL_TYPE_WRITE && isNeedToolbar(repository)) {
                ToolBarManager[] pageToolBars = policy.toolbarManagers(repository);
                // The flag starts false so the template sees it whenever this write-mode branch
                // runs, even if no submit button exists.
                context.put("has_msubmit", Boolean.FALSE);
                // The labelled break leaves both loops at the first Submit or SubmitForcibly
                // found, e.g. a Submit at toolbar 0 wins over a SubmitForcibly at toolbar 1.
                tag:
                for (int j = 0; pageToolBars != null && j < pageToolBars.length; j++) {
                    ToolBar toolbar = pageToolBars[j].getToolBar();
                    for (int i = 0; i < toolbar.getWidgetSize(); i++) {
                        if (toolbar.getWidget(i) instanceof Submit) {
                            Submit submit = (Submit) toolbar.getWidget(i);
                            context.put("has_msubmit", Boolean.TRUE);
                            context.put("msubmit_fun", submit.clickAction(repository).getContent());
                            break tag;
                        } else if (toolbar.getWidget(i) instanceof SubmitForcibly) {
                            SubmitForcibly submit = (SubmitForcibly) toolbar.getWidget(i);
                            context.put("has_msubmit", Boolean.TRUE);
                            context.put("msubmit_fun", submit.clickAction(repository).getContent());
                            break tag;
                        }
                    }
                }
            }

            // Frozen areas rule out zooming, so the no-zoom mobile script is chosen.
            if (checkFrozenState(policy, sessionID)) {
                context.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_without_toolbar_nozoom.js", context));
            } else {
                context.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_without_toolbar.js", context));
            }
        } else {
            formMobileBrowser(request, policy, repository, context, sessionID);
        }
    }

    /**
     * 检查是否有报表冻结了可视区域设置，若有则不能进行缩放
     *
     * @return 任一报表冻结了可视区域设置则返回true，不进行缩放注册，否则进行缩放注册
     */
    private static boolean checkFrozenState(ShowWorkBookPolicy policy, ReportSession session) {
        // Returns true at the first element-case report that isViewOrFrozen accepts; reports of
        // other kinds are skipped, and an empty workbook gives false.
        FineBook fineBook = session.getContextBook();

        for (int i = 0; i < fineBook.getReportCount(); i++) {
            Report report = fineBook.getReport(i);
            if (report.isElementCaseReport()) {
                ECReport ecReport = (ECReport) report;
                if (isViewOrFrozen(policy, ecReport.getReportPageAttr(), ecReport.getReportSettings())) {
                    return true;
                }
            }
        }

        return false;
    }

    //既不是分页也不是预览模式
    private static boolean notPageAndPreview(ShowWorkBookPolicy policy) {
        // A null policy counts as false here, so the multi-report branch in checkNoZoomState does
        // not treat it as "neither".
        return policy != null && policy.panelType() != ShowWorkBookPolicy.PANEL_TYPE_PAGE && policy.panelType() != ShowWorkBookPolicy.PANEL_TYPE_PREVIEW;
    }

    //查看或分页模式下设置了冻结行列，或填报模式下设置了填报冻结
    private static boolean isViewOrFrozen(ShowWorkBookPolicy policy, ReportPageAttrProvider reportPageAttrProvider, ReportSettingsProvider reportsetting) {
        // True for view or page mode with a freeze column/row set, or for write mode with a
        // write-frozen column/row; other modes such as preview always give false.
        return ((policy.panelType() == ShowWorkBookPolicy.PANEL_TYPE_VIEW || policy.panelType() == ShowWorkBookPolicy.PANEL_TYPE_PAGE) && reportPageAttrProvider != null && reportPageAttrProvider.getFreezeColumnRow() != null) ||
            (policy.panelType() == ShowWorkBookPolicy.PANEL_TYPE_WRITE && reportsetting != null && reportsetting.getWriteFrozenColumnRow() != null);
    }

    /**
     * Decides whether mobile browsers must use the non-zoom desktop scripts. With several reports:
     * any mode but page or preview gives true, page mode gives true only if some element-case
     * report freezes rows or columns, and preview gives false. With one report: a non-element-case
     * report gives true, otherwise isViewOrFrozen decides. With no reports the result is false.
     * For example, two sheets in write mode give true.
     */
    private static boolean checkNoZoomState(ShowWorkBookPolicy policy, ReportSession session) {
        boolean noZoom = false;

        FineBook fineBook = session.getContextBook();

        if (fineBook.getReportCount() > 1) {
            if (notPageAndPreview(policy)) {
                noZoom = true;
            } else if (policy.panelType() == ShowWorkBookPolicy.PANEL_TYPE_PAGE){
                for (int i = 0; i < fineBook.getReportCount(); i++) {
                    Report report = fineBook.getReport(i);
                    if (report.isElementCaseReport()) {
                        ECReport ecReport = (ECReport) report;
                        ReportPageAttrProvider reportAttr = ecReport.getReportPageAttr();
                        if (reportAttr != null && reportAttr.getFreezeColumnRow() != null) {
                            // The first frozen report ends the search; without one, page mode
                            // keeps noZoom false.
                            return true;
                        }
                    }
                }
            }
        } else if (fineBook.getReportCount() == 1) {
            Report report = fineBook.getReport(0);
            if (report.isElementCaseReport()) {
                ECReport ecReport = (ECReport) report;
                if (isViewOrFrozen(policy, ecReport.getReportPageAttr(), ecReport.getReportSettings())) {
                    noZoom = true;
                }
            } else {
                noZoom = true;
            }
        }

        return noZoom;
    }

    //手机浏览器（非APP）中按缩放状态和工具栏选择脚本模板
    private static void formMobileBrowser(HttpServletRequest request, ShowWorkBookPolicy policy, Repository repository, Map context, ReportSession sessionID) throws IOException {
        // Without zoom the desktop templates are reused; with zoom the mobile browser-only
        // templates are used, each in a toolbar and a no-toolbar variant.
        if (checkNoZoomState(policy, sessionID)) {
            if (isNeedToolbar(repository)) {
                context.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script.js", context));
            } else {
                context.put("script", TemplateUtils.renderTemplate("/com/fr/web/core/tpl/tpl_script_without_toolbar.js", context));
            }
        } else {
            if (isNeedToolbar(repository)) {
                context.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_browseronly.js", context));
            } else {
                context.put("script", TemplateUtils.renderTemplate("/com/fr/web/mobile/core/js/tpl_script_mobile_browseronly_without_toolbar.js", context));
            }
        }
    }

    private static boolean isNeedToolbar(Repository repository) {
        // The toolbar is shown unless __showtoolbar__ equals "false" ignoring case, so an absent
        // parameter means shown.
        return !"false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(repository.getHttpServletReques(), "__showtoolbar__"));
    }

    /**
     * 把 ShowWorkBookPolicy 当成参数写入模板
     *
     * @param repository
     * @param policy
     * @param currentCalculator 参数面板参数
     * @param request
     * @return 参数map
     */
    public static Map policyMap4Tpl(Repository repository, ShowWorkBookPolicy policy, Calculator currentCalculator, HttpServletRequest request) {
        Map context = new HashMap();
        SessionIDInfor session = RepositoryHelper.getSessionIDInfor(repository);
        // Any value for __isdebug__ turns on debug mode, which makes the panel and toolbar JSON
        // indented by four spaces.
        boolean isDebug = session.getParameterValue("__isdebug__") != null;

        // __cutpage__ is copied even when policy is null, so the early return still carries it.
        context.put("__cutpage__", Utils.objectToString(session.getParameterValue("__cutpage__")));
        if (policy == null) {
            return context;
        }

        JSONObject panelCfg = null;
        try {
            // The policy's panel config gets its panel type added under "type"; a JSONException is
            // only logged.
            panelCfg = policy.panelConfig(repository);
            panelCfg.put("type", policy.panelType());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage());
        }

        String panelCfgStr = null;
        try {
            // The indented form is used only in debug mode; if it fails, the compact form is used.
            if (isDebug) {
                panelCfgStr = panelCfg.toString(4);
            } else {
                panelCfgStr = panelCfg.toString();
            }
        } catch (JSONException e) {
            panelCfgStr = panelCfg.toString();
        }

        context.put("panel_config", panelCfgStr);
        // Stored as the string "true" or "false" for the template.
        context.put("__pi__", String.valueOf(isShowParameterPanel(repository)));

        StringWriter s = new StringWriter();

        try {
            // The loading markup is written into a StringWriter and kept as text under "loading";
            // a failure is logged and whatever was written remains.
            ReportActionUtils.writeLoading(repository, new PrintWriter(s), policy.panelType(), isShowParameterPanel(repository));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        // 加载进度条
        context.put("loading", s.getBuffer().toString());

        // The toolbar config is added last, and only when the toolbar is shown.
        dealWithToolbar(repository, policy, request, currentCalculator, context, isDebug);
        return context;
    }

    /**
     * Turns each toolbar manager of the policy into one JSON entry of "toolbar_conf", evaluated
     * with the given calculator.
     */
    private static void dealWithToolbar(Repository repository, ShowWorkBookPolicy policy, HttpServletRequest request, Calculator currentCalculator, Map context, boolean isDebug) {
        if (isNeedToolbar(repository)) {
            ToolBarManager[] pageToolBars = policy.toolbarManagers(repository);
            boolean isWriteByPage = isWriteByPage(request);

            JSONArray toolbarCfg = new JSONArray();

            // A null toolbar array yields an empty "[]" configuration.
            for (int ii = 0; pageToolBars != null && ii < pageToolBars.length; ii++) {
                // In paged-write mode, only the first toolbar is cloned and given paging buttons;
                // the other toolbars are written as they are.
                if (isWriteByPage && ii == 0) {
                    try {
                        //在第一个工具栏前加上翻页按钮
                        ToolBarManager tbm = (ToolBarManager) pageToolBars[0].clone();
                        // The paging buttons go on the clone rather than on pageToolBars[0].
                        ToolBar toolbar = tbm.getToolBar();
                        // Each addWidgetAhead puts the button at the front, so adding Last, Next,
                        // PageNavi, Previous, First leaves the order First, Previous, PageNavi,
                        // Next, Last.
                        toolbar.addWidgetAhead(new Last());
                        toolbar.addWidgetAhead(new Next());
                        toolbar.addWidgetAhead(new PageNavi());
                        toolbar.addWidgetAhead(new Previous());
                        toolbar.addWidgetAhead(new First());
                        toolbarCfg.put(tbm.toJSONConfig(repository, currentCalculator));
                    } catch (Exception e) {
                        // If cloning or building fails, the error is logged and the first toolbar
                        // is left out of the array.
                        FRContext.getLogger().error(e.getMessage());
                    }
                } else {
                    toolbarCfg.put(pageToolBars[ii].toJSONConfig(repository, currentCalculator));
                }

            }

            String toolbar = null;
            try {
                if (isDebug) {
                    toolbar = toolbarCfg.toString(4);
                } else {
                    toolbar = toolbarCfg.toString();
                }
            } catch (JSONException e) {
                toolbar = toolbarCfg.toString();
            }
            context.put("toolbar_conf", toolbar);
        }
    }

    /**
     * 判断是否是无缝填报
     *
     * @param request 请求
     * @return 是否分页填报
     */
    private static boolean isWriteByPage(HttpServletRequest request) {
        // Needs __cutpage__ to be present. With op=write any value counts; with op=fs_main and
        // cmd=entry_report only "v" or "w" count. Example: op=fs_main, cmd=entry_report,
        // __cutpage__=x gives false.
        String isPage = WebUtils.getHTTPRequestParameter(request, "__cutpage__");
        if (isPage == null) {
            return false;
        }

        String op = WebUtils.getHTTPRequestParameter(request, "op");
        if (ComparatorUtils.equals(op, "write")) {
            return true;
        }

        if (ComparatorUtils.equals(op, "fs_main")) {
            String cmd = WebUtils.getHTTPRequestParameter(request, "cmd");
            if (ComparatorUtils.equals(cmd, "entry_report")) {
                String state = Utils.objectToString(isPage);
                if (ComparatorUtils.equals(state, "v") || ComparatorUtils.equals(state, "w")) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * 将模板参数和用户输入的参数（CalculatorMap）合并
     *
     * @param originalWorkBook
     * @param parameters       CalculatorMap
     * @return 合并后的CalculatorMap
     * @see CalculatorMap
     */
    public static Map dealWithReportParameters(TemplateWorkBook originalWorkBook, Map parameters) {
        // Template parameters come first and request parameters then replace same-named ones, e.g.
        // template a=1,b=2 with request b=5 gives a=1,b=5.
        Parameter[] originalParameters = originalWorkBook == null ? null : originalWorkBook.getParameters();
        Map reportParameters;
        if (parameters == null) {
            if (originalParameters == null || originalParameters.length == 0) {
                // With neither request nor template parameters, the shared empty map is returned.
                return Collections.EMPTY_MAP;
            }
            // Without request parameters only the template defaults are used.
            reportParameters = CalculatorMap.create(originalParameters);
        } else {
            if (originalParameters == null || originalParameters.length == 0) {
                // With no template parameters, an empty CalculatorMap takes the request values so
                // the result type stays the same.
                reportParameters = new CalculatorMap();
            } else {
                reportParameters = CalculatorMap.create(originalParameters);
            }

            //用户请求参数覆盖工作薄参数
            reportParameters.putAll(parameters);
        }
        return reportParameters;
    }

    /**
     * 重载用参数面板配置，决定是否要显示参数面板，如果为No， 则取消参数面板，
     * 除了显示上不显示之外，与正常显示参数没有区别
     */
    private static boolean isShowParameterPanel(Repository repository) {
        String isShowStr = WebUtils.getHTTPRequestParameter(repository.getHttpServletReques(), "__pi__");
        // Unlike __showtoolbar__, this check is case-sensitive: only exactly "false" hides the
        // panel.
        return !ComparatorUtils.equals(isShowStr, "false");
    }

    /**
     * Keeps all directories plus .cpt or .frm/.form files requested by substring in fileFilter,
     * then sorts with directories first and each group by lower-cased name. Example: "cpt" with
     * [b.cpt, A/, a.frm, c.cpt] gives [A/, b.cpt, c.cpt]. fileFilter must not be null, because
     * indexOf is called on it.
     */
    private static FileNode[] filterAndSortFile(FileNode[] fileNodes, String fileFilter) {
        List nodeList = new ArrayList();
        boolean cpt = fileFilter.indexOf("cpt") > -1;
        boolean frm = fileFilter.indexOf("frm") > -1;
        for (int i = 0; i < fileNodes.length; i++) {
            if (needToAddNode(cpt, frm, fileNodes, i)) {
                nodeList.add(fileNodes[i]);
            }
        }


        // The kept nodes are copied into an array so Arrays.sort can order them.
        FileNode[] filterRtNodes = new FileNode[nodeList.size()];

        Iterator iterator = nodeList.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            filterRtNodes[i] = (FileNode) iterator.next();
            i++;
        }

        Arrays.sort(filterRtNodes, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                if (obj1 instanceof FileNode && obj1 instanceof FileNode) {
                    FileNode fn1 = (FileNode) obj1;
                    FileNode fn2 = (FileNode) obj2;

                    //文件夹在前
                    if (fn1.isDirectory()) {
                        // Two directories compare by lower-cased name, and a directory before a
                        // file gives -1.
                        return fn2.isDirectory() ? fn1.getName().toLowerCase().compareTo(fn2.getName().toLowerCase()) : -1;
                    }

                    // A file before a directory gives 1; two files compare by lower-cased name.
                    return fn2.isDirectory() ? 1 : fn1.getName().toLowerCase().compareTo(fn2.getName().toLowerCase());
                }

                // Objects that fail the FileNode check compare as -1.
                return -1;
            }
        });


        return filterRtNodes;
    }

    /**
     * cpt和frm文件页面展示过滤
     *
     * @param cpt      cpt过滤
     * @param frm      frm过滤
     * @param nodes    文件节点信息
     * @param i        节点序号
     * @return 是否需要添加
     */
    private static boolean needToAddNode(boolean cpt, boolean frm, FileNode[] nodes, int i) {
        // Directories pass regardless of the flags so subfolders can still be walked.
        return nodes[i].isDirectory() || (cpt && CPTFILTER.accept(nodes[i])) || (frm && FRMFILTER.accept(nodes[i]));
    }


    /**
     * 当前环境中所有模板的列表
     * <p/>
     * 该方法参考getReportletsOfCurrentEnv
     */
    public static JSONArray getAllReportletsOfCurrentEnv(String path, IdGenerator idGenerator, String types) {
        // Delegates directly, so both methods return identical trees.
        return getReportletsOfCurrentEnv(path, idGenerator, types);
    }

    /**
     * 当前环境中所有模板的列表
     */
    public static JSONArray getReportletsOfCurrentEnv(String path, IdGenerator idGenerator, String types) {
        JSONArray array = new JSONArray();

        FileNode[] files = null;
        try {
            // A listing failure is logged and leaves files null, which returns an empty array.
            files = FRContext.getCurrentEnv().listFile(path);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (files == null || files.length == 0) {
            return array;
        }

        FileNode[] nodes = filterAndSortFile(files, types);

        for (int i = 0; i < nodes.length; i++) {
            FileNode file = nodes[i];
            // Drops the "reportlets" prefix plus one separator character, e.g.
            // "reportlets/sub/a.cpt" becomes "sub/a.cpt", so each env path must start with that
            // prefix.
            String filePath = file.getEnvPath().substring("reportlets".length() + 1);

            JSONObject node = new JSONObject();
            // The node is appended before it is filled, so a JSONException leaves a partly filled
            // node in the array.
            array.put(node);
            try {

                // One generator is shared across the recursion, so ids are drawn from the same
                // sequence at every depth.
                node.put("id", idGenerator.generateId());
                node.put("text", file.getName());
                node.put("value", file.getName());
                node.put("path", filePath);
                node.put("complete", true);
                node.put("isexpand", false);
                if (file.isDirectory()) {
                    node.put("hasChildren", true);
                    // Recurses with the directory's env path and the same types, so the tree is as
                    // deep as the folder structure.
                    node.put("ChildNodes", getReportletsOfCurrentEnv(file.getEnvPath(), idGenerator, types));
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }

        return array;
    }
}
