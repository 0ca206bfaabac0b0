/*
 * Chooses and implements the way a workbook is shown on the web, based on the request parameters
 * "op", "showtype" and "__bypagesize__", or on the class of an already computed result book. Each
 * nested policy decides how the template executes (execute, execute4Write, execute4Form or
 * execute4Analysis), which panel type string it reports, whether output is paged, which licence
 * check applies, how the page set is built, and which panel config and toolbars go to the client.
 * Toolbars and listeners are looked up in order: the session's context book, then the global
 * ReportWebAttr from ConfigManager, then a built-in default. Several policies inherit from others:
 * SimpleSheet from Form, BI and Analysis from View, and PageNoPBP from Page.
 */
package com.fr.web.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.page.PageSetChainProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.constants.ShowTypeConstants;
import com.fr.web.utils.WebUtils;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 展现WorkBook的各种策略。
 *
 *
 * 根据不同的请求op，生成的界面不同。所有policy的分叉都放在这个抽象类里面.
 */
public abstract class ShowWorkBookPolicy implements Serializable, Cloneable {
	
	/**
	 * These strings serve both as panelType results and as the op values that getInstance compares
	 * against.
	 */
	public static final String PANEL_TYPE_PAGE = "page";
	public static final String PANEL_TYPE_VIEW = "view";
	public static final String PANEL_TYPE_FORM = "form";
	public static final String PANEL_TYPE_SHEET = "sheet";
	public static final String PANEL_TYPE_WRITE = "write";
	public static final String PANEL_TYPE_EDIT = "edit";
	public static final String PANEL_TYPE_PREVIEW = "preview";
	public static final String PANEL_TYPE_ANALYSIS = "analysis";
	public static final String PANEL_TYPE_BI = "bi";

	/**
	 * 根据模板和参数计算结果
	 *
	 * @param wb             模版
	 * @param parameterMap 参数Map
	 * @return 结果
	 */
	public abstract ResultWorkBook show(TemplateWorkBook wb, Map parameterMap);

	/**
	 * 将要展现的panel的类型
	 *
	 * @return panel类型
	 */
	public abstract String panelType();

	/**
	 * 返回false说明不是分页展现的格式。
	 *
	 * @return 如果已分页返回true
	 */
	public abstract boolean isPageByPage();

	/**
	 * 返回对应的功能是否可用
	 * @return true可用
	 */
	public abstract boolean isLicSupported();

	/**
	 * 获取纸张设置
	 *
	 * @param wb 模版
	 * @return 纸张设置
	 */
	public PageSetChainProvider getPageSet(ResultWorkBook wb) {
		// A null result book gives a null page set rather than an exception.
		if (wb == null) {
			return null;
		}
		// The base policy derives paper settings from the workbook itself. Edit, BI and PageNoPBP
		// pass null instead.
		return wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb));
	}

	/**
	 * 各种操作需要的参数，如果在frame中需要请在重载在此函数.
	 * @param repository repository
	 * @return json object
	 * @throws com.fr.json.JSONException JSONException
	 */
	public JSONObject panelConfig(Repository repository) throws JSONException{
		// The base returns an empty object, and subclasses add keys to it. Edit and Form keep it
		// empty.
		return new JSONObject();
	}

	/**
	 * 获取工具条
	 *
	 * @param repository repository
	 * @return 工具栏
	 */
	public abstract ToolBarManager[] toolbarManagers(Repository repository);

	/**
	 * 有了op以及showtype就要相应的创建对应的show policy
	 *
	 * @param req      请求
	 * @param reportlet   展现的报表
	 * @return 根据请求和报表构造的相应的policy
	 */
	public static ShowWorkBookPolicy getInstance(HttpServletRequest req, Reportlet reportlet) {
		// op区分报表进入哪个界面
		String op = WebUtils.getHTTPRequestParameter(req, "op");
		// When showtype is non-empty it must be an integer string, because Integer.parseInt throws
		// on anything else.
		String showType = WebUtils.getHTTPRequestParameter(req, "showtype");
		// Common ops (view, edit, simplesheet, analysis, bi) are checked first, then write, then
		// form or sheet, then showtype. For example, with no op, a showtype equal to
		// SHOW_TYPE_PAGE and __bypagesize__=FALSE (compared case-insensitively), the result is
		// Policy4PageNoPBP. An unrecognised op such as "foo" falls through to the showtype branch.
		ShowWorkBookPolicy policy = getCommonPolicy(op);

		// 如果op没有任何设置的话，默认为分页策略
		if (policy == null) {
			if (ComparatorUtils.equals(PANEL_TYPE_WRITE, op)) {
				policy = new Policy4Write();
			} else if (ComparatorUtils.equals(PANEL_TYPE_FORM, op) || ComparatorUtils.equals(PANEL_TYPE_SHEET, op)) {
				policy = new Policy4Form();
			} else if (StringUtils.isNotEmpty(showType)) {
				if (Integer.parseInt(showType) == ShowTypeConstants.SHOW_TYPE_PAGE) {
					// __bypagesize__为false时不分页
					if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
						policy = new Policy4PageNoPBP();
					} else {
						policy = new Policy4Page();
					}
				} else {
					// Any numeric showtype other than SHOW_TYPE_PAGE selects the view policy.
					policy = new Policy4View();
				}
			} else {
				// __bypagesize__为false时不分页
				if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
					// With neither a known op nor a showtype, the page policy is chosen, so this
					// method never returns null.
					policy = new Policy4PageNoPBP();
				} else {
					policy = new Policy4Page();
				}
			}
		}
		return policy;
	}

	/**
	 * 根据result book和是否分页给出相应的policy
	 *
	 * @param wb   模版
	 * @param req  请求
	 * @param resultLet  结果
	 * @return 返回相应的Policy
	 */
	public static ShowWorkBookPolicy getInstance(HttpServletRequest req, ResultWorkBook wb, Resultlet resultLet) {
		// Selection depends only on the result book's class. A PageWorkBook honours
		// __bypagesize__, an AnalyWorkBook chooses edit or view from op, and any other type gets
		// Policy4Page.
		if (wb instanceof PageWorkBook) {
			if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
				return new Policy4PageNoPBP();
			} else {
				return new Policy4Page();
			}
		} else if (wb instanceof AnalyWorkBook) {
			if (ComparatorUtils.equals(PANEL_TYPE_EDIT, WebUtils.getHTTPRequestParameter(req, "op"))) {
				return new Policy4Edit();
			} else {
				return new Policy4View();
			}
		} else {
			return new Policy4Page();
		}
	}

	/**
	 * 从op得到对应的策略的Policy
	 *
	 * @param op  op参数
	 * @return 参数对应的ShowWorkBookPolicy
	 */
	private static ShowWorkBookPolicy getCommonPolicy(String op) {
		// Each call builds a new instance. Note that "form" and "sheet" are not matched here but
		// in getInstance.
		if (ComparatorUtils.equals(PANEL_TYPE_VIEW, op)) {
			return new Policy4View();
		}

		if (ComparatorUtils.equals(PANEL_TYPE_EDIT, op)) {
			return new Policy4Edit();
		}

		if (ComparatorUtils.equals("simplesheet", op)) {
			return new Policy4SimpleSheet();
		}

		if (ComparatorUtils.equals(PANEL_TYPE_ANALYSIS, op)) {
			return new Policy4Analysis();
		}

		if (ComparatorUtils.equals(PANEL_TYPE_BI, op)) {
			return new Policy4BI();
		}

		return null;
	}

	/**
	 * 填报策略.
	 */
	@SuppressWarnings("serial")
	public static final class Policy4Write extends ShowWorkBookPolicy {
		/**
		 * Write policy: it runs execute4Write, takes its listeners and toolbars from WebWrite
		 * settings, and reports the panel type "write".
		 */
		@Override
		public boolean isPageByPage() {
			return true;
		}

		@Override
		public boolean isLicSupported() {
			// Both the general licence and the ONLINE_WRITE feature must be available.
			return VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.ONLINE_WRITE.support();
		}

		@Override
		public ResultWorkBook show(TemplateWorkBook templateBook, Map parameterMap) {
			return templateBook.execute4Write(parameterMap);
		}

		@Override
		public String panelType() {
			return PANEL_TYPE_WRITE;
		}

		@Override
		public JSONObject panelConfig(Repository repository) throws JSONException {
			JSONObject attr = super.panelConfig(repository);
			// The context book's WebWrite settings are preferred. If the book has no attributes,
			// or none for writing, the global attributes are used. If neither exists, the config
			// stays empty.
			ReportWebAttr rwa = ((ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repository)).getContextBook().getReportWebAttr();
			if(rwa == null || rwa.getWebWrite() == null){
				rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			}

			if(rwa != null && rwa.getWebWrite() != null){
				WebWrite webWrite = rwa.getWebWrite();
				JSONArray ja = webWrite.createJSONListener(repository);
				if(ja!=null){
					attr.put("listeners", ja);
				}

				if(webWrite.getSelectedColor()!=null){
					attr.put("selectedColor", webWrite.getColor());
				}
				// unloadCheck is written whenever WebWrite settings exist, while listeners and
				// selectedColor are written only when present.
				attr.put("unloadCheck", webWrite.isUnloadCheck());
			}
			return attr;
		}

		@Override
		public ToolBarManager[] toolbarManagers(Repository repository) {
        	//先取wb中的定义
        	ToolBarManager[] customTBM = ReportUtils.getToolBarFromWorkBook( ((ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repository)).getContextBook(), ReportUtils.TOOLBAR_WRITE); 
			//如果没有就取globalAttribute对应属性定义的
			if (customTBM == null) {
				// Falls back to the global WebWrite toolbars only when the book defines none of
				// its own.
				ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
				if (rwa != null) {
					WebWrite attr = rwa.getWebWrite();
					if (attr != null) {
						customTBM = attr.getToolBarManagers();	
					}
				}
			}
			//如果都没有就取默认的
			if (customTBM == null) {
				// The built-in write toolbar is wrapped as a one-element array, so the result is
				// never null.
				customTBM = new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
			}
			return customTBM;
		}

		@Override
		public String toString() {
			return "execute4write";
		}
	}
	
    
    /**
     * Edit policy: it executes like View through execute4Analysis, but it has no toolbars, builds
     * its page set without paper settings, always passes the licence check, and keeps the base
     * empty panel config.
     */
    @SuppressWarnings("serial")
    public static final class Policy4Edit extends ShowWorkBookPolicy{

        public String panelType() {
            return PANEL_TYPE_EDIT;
        }

        public PageSetChainProvider getPageSet(ResultWorkBook wb){
            if(wb == null){
                return null;
            }
            return wb.generateReportPageSet(null);
        }

        @Override
        public String toString(){
            return "execute4edit";
        }

		@Override
		public boolean isPageByPage() {
			return true;
		}

		@Override
		public boolean isLicSupported() {
			return true;
		}

		@Override
		public ToolBarManager[] toolbarManagers(Repository repository) {
			// Returns an empty array rather than null when there are no toolbars.
			return new ToolBarManager[0];
		}

		@Override
		public ResultWorkBook show(TemplateWorkBook wb, Map parameterMap) {
			return wb.execute4Analysis(parameterMap);
		}
    }

	/**
	 * 简单sheet策略.
	 */
	@SuppressWarnings("serial")
	public static final class Policy4SimpleSheet extends Policy4Form {

		/**
		 * Simple sheet reuses Form's execution and empty toolbars. Only the panel type and the
		 * toString name differ, and that panel type string has no constant.
		 */
		@Override
		public String panelType() {
			return "simplesheet";
		}

		@Override
		public String toString() {
			return "execute4simplesheet";
		}
	}

	/**
	 * 表单策略.
	 */
	@SuppressWarnings("serial")
	public static class Policy4Form extends ShowWorkBookPolicy {
		/**
		 * Form policy, chosen in getInstance for op "form" or "sheet". It runs execute4Form, has
		 * no toolbars, and needs no licence.
		 */
		@Override
		public boolean isPageByPage() {
			return true;
		}

		@Override
		public boolean isLicSupported() {
			return true;
		}

		@Override
		public ResultWorkBook show(TemplateWorkBook templateBook, Map parameterMap) {
			return templateBook.execute4Form(parameterMap);
		}

		@Override
		public String panelType() {
			return PANEL_TYPE_FORM;
		}

		@Override
		public String toString() {
			return "execute4form";
		}

		@Override
		public ToolBarManager[] toolbarManagers(Repository repository) {
			return new ToolBarManager[0];
		}
	}


	/**
	 * BI策略，只改变panel类型和纸张设置.
	 */
	@SuppressWarnings("serial")
	public static final class Policy4BI extends Policy4View {
		/**
		 * Inherits View's execution, listeners, toolbars and DATA_ANALYSIS licence check.
		 */
		@Override
		public String panelType() {
			return PANEL_TYPE_BI;
		}

		@Override
		public PageSetChainProvider getPageSet(ResultWorkBook wb) {
			if (wb == null) {
				return null;
			}
			return wb.generateReportPageSet(null);
		}
	}

	/**
	 * 分析策略，只改变panel类型.
	 */
	@SuppressWarnings("serial")
	public static final class Policy4Analysis extends Policy4View {
		/**
		 * Everything apart from the panel type, including the licence check, comes from
		 * Policy4View.
		 */
		@Override
		public String panelType() {
			return PANEL_TYPE_ANALYSIS;
		}
	}

    /**
     * <p>
     *     数据分析展现策略.
     * </p>
     */
	@SuppressWarnings("serial")
	public static class Policy4View extends ShowWorkBookPolicy {
        /**
         * View policy: it runs execute4Analysis and draws its listeners and toolbars from WebView
         * settings.
         */
        public String panelType() {
            return PANEL_TYPE_VIEW;
        }

        public ResultWorkBook show(TemplateWorkBook wb, Map parameterMap){
            return wb.execute4Analysis(parameterMap);
        }

		@Override
		public JSONObject panelConfig(Repository repository) throws JSONException{
			JSONObject attr = super.panelConfig(repository);
			// The book's WebView settings are preferred, with the global ones used as a fallback.
			// Only listeners are added to the config.
			ReportWebAttr rwa = ((ReportSession)RepositoryHelper.getSessionIDInfor(repository)).getContextBook().getReportWebAttr();
			if(rwa == null || rwa.getWebView() == null){
				rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			}
			if(rwa != null && rwa.getWebView() != null){
				WebView webView = rwa.getWebView();
				JSONArray ja = webView.createJSONListener(repository);
				if(ja!=null){
					attr.put("listeners", ja);
				}

			}

			return attr;
		}

        @Override
        public ToolBarManager[] toolbarManagers(Repository repository) {
        	//先取wb中的定义
        	ToolBarManager[] customTBM = ReportUtils.getToolBarFromWorkBook( ((ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repository)).getContextBook(), ReportUtils.TOOLBAR_VIEW); 
			//如果没有就取Global Attribute对应属性定义的
			if (customTBM == null) {
				ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
				if (rwa != null) {
					WebView attr = rwa.getWebView();
					if (attr != null) {
						customTBM = attr.getToolBarManagers();	
					}
				}
			}
			//如果都没有就取默认的
			if (customTBM == null) {
				// The built-in view toolbar is used when neither the book nor the global settings
				// supply one.
				customTBM = new ToolBarManager[]{ToolBarManager.createDefaultViewToolBar()};
			}
			return customTBM;
        }

        public String toString(){
            return "execute4view";
        }

		@Override
		public boolean isPageByPage() {
			return true;
		}

		@Override
		public boolean isLicSupported() {
			// Requires the DATA_ANALYSIS feature in addition to the general licence. Analysis and
			// BI inherit this check.
			return VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.DATA_ANALYSIS.support();
		}

	}
	
    /**
     * 不分页的分页预览策略.
     */
    @SuppressWarnings("serial")
    public static final class Policy4PageNoPBP extends Policy4Page{

        /**
         * Chosen when __bypagesize__ is "false": the page set is built without paper settings and
         * isPageByPage reports false. Execution, toolbars and config come from Policy4Page.
         */
        public PageSetChainProvider getPageSet(ResultWorkBook wb){
            if(wb == null){
                return null;
            }
            return wb.generateReportPageSet(null);
        }

        public boolean isPageByPage(){
            return false;
        }
    }

    /**
     * <p>
     *     分页预览策略.
     * </p>
     */
	@SuppressWarnings("serial")
	public static class Policy4Page extends ShowWorkBookPolicy {
        /**
         * Plain execute, as opposed to the write, form or analysis variants used by the other
         * policies.
         */
        public ResultWorkBook show(TemplateWorkBook wb, Map parameterMap) {
            return wb.execute(parameterMap);
        }

        public ToolBarManager[] toolbarManagers(Repository repository) {
        	//先取wb中的定义
        	ToolBarManager[] customTBM = getDefineToolBars(repository);
			
			//如果没有就取globalAttribute对应属性定义的
			if (customTBM == null) {
				ReportWebAttr rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
				if (rwa != null) {
					WebPage attr = rwa.getWebPage();
					if (attr != null) {
						customTBM = attr.getToolBarManagers();	
					}
				}
			}
			//如果都没有就取默认的
			if (customTBM == null) {
				customTBM = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
			}
			return customTBM;
        }
        
		/**
		 * Protected so subclasses can change where the book's own toolbars come from; the argument
		 * TOOLBAR_PAGE selects the page toolbar.
		 */
		protected ToolBarManager[] getDefineToolBars(Repository repository){
			return ReportUtils.getToolBarFromWorkBook( ((ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repository)).getContextBook(), ReportUtils.TOOLBAR_PAGE);
		}

		public String panelType() {
			return PANEL_TYPE_PAGE;
		}

		public boolean isPageByPage() {
			return true;
		}

		@Override
		public JSONObject panelConfig(Repository repository) throws JSONException{
			// A JSONException from the base call is only logged, and attr then stays null.
			JSONObject attr = null;
			try {
				attr = super.panelConfig(repository);
			} catch (JSONException e1) {
				FRContext.getLogger().error(e1.getMessage());
			}
			ReportWebAttr rwa = ((ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repository)).getContextBook().getReportWebAttr();
			if(rwa == null || rwa.getWebPage() == null){
				rwa = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			}
			if(rwa != null && rwa.getWebPage() != null){
				WebPage webPage = rwa.getWebPage();
				// autoScale is added only when it is true; otherwise the key is left out.
				if(webPage.isAutoScaleWhenEmbeddedInIframe()){
					attr.put("autoScale", true);
				}

				// Listeners come from the same WebPage settings, taken from the book if present,
				// otherwise from the global attributes.
				JSONArray ja = webPage.createJSONListener(repository);
				if(ja!=null){
					try {
						attr.put("listeners", ja);
					} catch (JSONException e) {
						FRContext.getLogger().error(e.getMessage());
					}
				}

			}

			return attr;
		}

		public String toString() {
			return "execute";
		}

		@Override
		public boolean isLicSupported() {
			// Paged preview needs no feature licence.
			return true;
		}
	}
}
