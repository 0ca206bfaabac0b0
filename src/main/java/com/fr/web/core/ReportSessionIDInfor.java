/*
 * Keeps the server-side state of one web session that shows a report. The state covers the
 * template, the parameters it runs with, the executed result book, the page chains for normal view
 * and print preview, and the user's authentication. The constructors store the template or an
 * already executed book and merge the request parameters. The first call to getWorkBook2Show
 * executes the template through the policy. Page requests then cut that book into a lazily built
 * page chain. The clear methods drop these caches so the next request rebuilds them, and most
 * methods synchronize on this instance because they share these fields.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.base.chart.ChartWebSource;
import com.fr.base.io.IOFile;
import com.fr.base.page.PageSetChainProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.parameter.ParameterUI;
import com.fr.cache.AttachmentSource;
import com.fr.cache.list.IntList;
import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.general.privilege.PrivilegeConstants;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.privilege.Authentication;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.report.web.Printer;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.constants.ShowTypeConstants;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 每个Session对应的信息
 */
public class ReportSessionIDInfor extends WidgetSessionIDInfor implements ReportSession,ShowTypeConstants {
	private static final long serialVersionUID = 1321560154824930837L;

	//展开表单的规则
    private ShowWorkBookPolicy policy = null;
    

    /**
     * Null until the template is executed, or when a constructor received a template rather than a
     * result; clearPageSet resets it so the next request executes again.
     */
    private ResultWorkBook book2Show;//展开后的报表
    /**
     * Re-entry guard for getWorkBook2Show. It is -1 when no execution is running and 0 while one
     * is, so a nested call during execution returns the current (null) book instead of starting a
     * second run.
     */
    private int EXECUTING = -1;
    
    /**
     * Null when the session was built from an already executed book, and again after release;
     * getContextBook then falls back to the result book.
     */
    private TemplateWorkBook workBookDefine;
	
	/**
	 * Page chain for the normal view, built on demand by createPageSetChain and released by
	 * clearPageSetChain and clearPageSet.
	 */
	private PageSetChainProvider pageSetChain = null;
	
	/**
	 * Print-preview pages, rebuilt by checkPrintPreviewPageSet on each print request from the
	 * current book and offset.
	 */
	private PageSetChainProvider printPageSet = null;
	
	//偏移
	private float[] offset = new float[2];
	
	/**
	 * Returned by resolveVariable when a formula asks for the variable "Current_Au".
	 */
	private Authentication currentAuthentication;
	
	/**
	 * Flag kept for the client applet print flow; it is only stored and returned here.
	 */
	private boolean isAppletPrintOver = false;
	
    /**
	 * 构造函数，传入未展开的报表模板
	 */
	public ReportSessionIDInfor(String remoteAddress, Map parameters,
			TemplateWorkBook workBook, String webTitle, ShowWorkBookPolicy policy) {
		// The public constructors all funnel into the eight-argument constructor, passing null for
		// whichever of template or result book they lack.
		this(remoteAddress, parameters, workBook, null, webTitle, null, policy);
	}

	/**
	 * 构造函数，传入未展开的报表模板及当前认证信息
	 */
	public ReportSessionIDInfor(String remoteAddress, Map parameters,
			TemplateWorkBook workBook, String webTitle, String bookPath, ShowWorkBookPolicy policy, Authentication au) {
		this(remoteAddress, parameters, workBook, null, webTitle, bookPath, policy, au);
	}

	/**
	 * 构造函数，传入未展开的报表模板
	 */
	public ReportSessionIDInfor(String remoteAddress, Map parameters,
			TemplateWorkBook workBook, String webTitle, String bookPath, ShowWorkBookPolicy policy) {
		this(remoteAddress, parameters, workBook, null, webTitle,bookPath, policy);
	}

	/**
	 * 构造函数，传入已经展开的报表
	 * @param remoteAddress 
	 * @param parameters 
	 * @param book2Show 
	 * @param webTitle 
	 * @param policy 
	 */
	public ReportSessionIDInfor(String remoteAddress, Map parameters, ResultWorkBook book2Show, String webTitle, String bookPath, ShowWorkBookPolicy policy ) {
		this(remoteAddress, parameters, null, book2Show, webTitle, bookPath, policy);
	}

	private ReportSessionIDInfor(String remoteAddress, Map parameters,
			TemplateWorkBook workBook, ResultWorkBook book2Show, String webTitle,String bookPath,
			ShowWorkBookPolicy policy) {
		this(remoteAddress, parameters, workBook, book2Show, webTitle, bookPath, policy, null);
	}

	/**
	 * Sets workBookDefine before apply4Parameters runs, because that method hands the merged
	 * parameters to the template.
	 */
	private ReportSessionIDInfor(String remoteAddress, Map parameters,
			TemplateWorkBook workBook, ResultWorkBook book2Show, String webTitle,String bookPath,
			ShowWorkBookPolicy policy, Authentication au) {
		this.remoteAddress = remoteAddress;//远程用户地址
		// A fresh calculator map, so the putAll in apply4Parameters never meets a null map.
		this.parameterMap4Execute = CalculatorMap.createEmptyMap();
		this.workBookDefine = workBook;//设计端保存的报表模板对象
		this.book2Show = book2Show;//展开后的报表
		this.webTitle = webTitle;//这里可能会是null，以后要注意一下
		this.bookPath = bookPath;//表单所在的路径
		this.policy = policy;
        this.currentAuthentication = au;
		this.apply4Parameters(parameters);
		// Marks the session as used now; the base class keeps this time.
		this.updateTime();
	}

	private void apply4Parameters(Map map) {
		parameterMap4Execute.putAll(map);//将实际传来的参数放入该报表的parameterMap中
		// Runs in every constructor; the constructor taking only a ResultWorkBook passes a null
		// template, which has no parameters of its own to apply.
		if (workBookDefine != null) {
			workBookDefine.apply4Parameters(parameterMap4Execute);
		}
	}

	/**
	 * Merges parameters taken from a later request into the execution parameters. It does not
	 * re-execute an already shown book; that needs clearPageSet.
	 */
	public void applySessionIDInforParameters(HttpServletRequest req){
        Map map = WebUtils.parameters4SessionIDInfor(req);
        if (parameterMap4Execute == null) {
        	parameterMap4Execute = CalculatorMap.createEmptyMap();
        }
        parameterMap4Execute.putAll(map);
	}
	
	public String getBookPath() {
		return this.bookPath;
	}

	public int getReportCount() {
		return getContextBook().getReportCount();
	}

	/**
	 * 遍历打印预览页面, 提供给 client 进行 export, 开始遍历
	 */
	public PageSetProvider getPrintPreviewPageSet4Traversing() {
        // Rebuilds the print page set first, so the traversal reflects the current book and
        // offset.
        this.checkPrintPreviewPageSet();
        return this.printPageSet.traverse4Export();
	}
    
    /**
     * Holds the lock across rebuild and read, so no other thread can replace printPageSet between
     * the two steps.
     */
    public IntList getPrintPageSetChainPageInfo() {
        synchronized (this) {
            this.checkPrintPreviewPageSet();
            return this.printPageSet.getChainPageInfo();
        }
    }
	
	/**
	 * 清空打印预览
	 */
	public void clearPrintPreviewPageSet() {
		synchronized (this) {
			if (this.printPageSet != null) {
				this.printPageSet.release();
				this.printPageSet = null;
			}
		}
	}
	
	/**
	 * Executes the template. The resolver picks a template for the view type, and showDirect then
	 * runs it through the policy, storing the result in book2Show.
	 */
	private void initBook2Show() {
        synchronized(this) {
            Map parameterMap4Execute = this.getParameterMap4Execute();
            // Binds this session to the logging of the current thread, so messages logged during
            // execution are tied to it.
            FRLogManager.setSession(this);
            int type = getType();
        	TemplateWorkBook wb = EngineModuleResolverFactory.searchTemplateWorkBook(workBookDefine, parameterMap4Execute, type);
            this.showDirect(wb, parameterMap4Execute);
        }
	}
	
	/**
	 * Maps the policy to the view type given to the resolver: page view 1, write 0, view 2, and -1
	 * for any other policy.
	 */
	private int getType() {
        int type = -1;
        if(policy instanceof ShowWorkBookPolicy.Policy4Page) {
            type = 1;
        } else if(policy instanceof ShowWorkBookPolicy.Policy4Write) {
            type = 0;
        } else if(policy instanceof ShowWorkBookPolicy.Policy4View) {
            type = 2;
        }
        
        return type;
    }

	/**
	 * The policy decides how the book is executed. Analysis results also get their filter choices
	 * stored as a session attribute for later commands.
	 */
	private void showDirect(TemplateWorkBook book, Map parameterMap) {
        this.book2Show = this.getPolicy().show(book, parameterMap);
        if (book2Show instanceof com.fr.main.analysis.AnalyWorkBook) { // the view commands' filter choices
            setAttribute("fr_analy_filterinfo", com.fr.web.core.action.AnalysisFilterBuilder.create((com.fr.main.analysis.AnalyWorkBook) book2Show));
        }
	}

	public ResultWorkBook getWorkBook2Show() {
		synchronized (this) {
			// Executes only when there is no result yet and no execution is under way on this
			// thread; the lock makes other threads wait for the result.
			if (this.book2Show==null && EXECUTING==-1) {
				EXECUTING=0;
				try {
					initBook2Show();
				} finally {
					// a failed execution is tried again by the next call
					EXECUTING=-1;
				}
			}
			return this.book2Show;
		}
	}
	
	public TableDataSource getTableDataSource() {
		synchronized (this) {
			return workBookDefine;
		}
	}
	
	public TemplateWorkBook getWorkBookDefine() {
		synchronized (this) {
			return workBookDefine;
		}
	}
	
	/**
	 * Prefers the template, so attributes such as title, CSS, JS and printer come from the
	 * definition even after execution.
	 */
	public FineBook getContextBook() {//优先返回编辑状态的Book
		return (getWorkBookDefine() != null ? getWorkBookDefine() : getWorkBook2Show());
	}

	/**
	 * 对有dbCommit的 attribute进行赋值
	 * @param calculator 
	 */
	public void setUpAttribute4dbCommit(Calculator calculator) {
		// Only write-mode books get the DML attributes; for other books the calculator is left
		// unchanged.
		ResultWorkBook workBook2Show = getWorkBook2Show();
		
		if (workBook2Show instanceof WriteWorkBook) {
			WriteWorkBook wwb = (WriteWorkBook) workBook2Show;					
			TemplateWorkBook twb = getWorkBookDefine();			
			// The sheet index falls back to 0 when the calculator has no "sheetNum" or it is not a
			// number. For example, "2" selects the third write report.
			int sheetNum = 0;
			try {
				sheetNum = Integer.parseInt((String)calculator.getAttribute("sheetNum"));
			} catch (Exception e) {}

			WriteECReport r = wwb.getWriteReport(sheetNum);
			//注册DMLReport..
			calculator.setAttribute(dmlReportClass == null ? (dmlReportClass = classForName("com.fr.write.DMLReport")) : dmlReportClass, r);
			calculator.setAttribute(templateWorkBookClass == null ? (templateWorkBookClass = classForName("com.fr.main.TemplateWorkBook")) : templateWorkBookClass, twb);
		}
	}
	
	public String getWebTitle() {
	    
		// Title order is the template's own title, then the global title, then the file name of
		// bookPath, then the localized word for Reportlet. Only the last is cached in webTitle;
		// the others are recomputed on every call.
		if(webTitle==null){//从属性中找不到名称，最后只能使用Reportlet了
	        
			String attrTitle = titleFromReportWebAttr();
			String globalTitle;
			//先查是否在表单里设置了
			if (StringUtils.isNotBlank(attrTitle)) {
				// The template title may hold parameter references, so it is rendered with the
				// session's execution parameters as the namespace.
				Calculator calculator = Calculator.createCalculator();
				calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap4Execute));
				return TemplateUtils.renderTpl(calculator, attrTitle);
			} 
	        //再查是否有系统设置全局的
			else if(ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.web.attr.ReportWebAttr"))
                    : reportWebAttrClass) != null && StringUtils.isNotBlank(
                    globalTitle = ((ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.web.attr.ReportWebAttr"))
                            : reportWebAttrClass)).getTitle())) {
                // The global title is returned as it stands, without rendering any parameters in
                // it.
                return globalTitle;
			}	
			else if (StringUtils.isNotBlank(bookPath)) {//再就是表单路径名
				// Strips the directory and the last extension, so "reports/sales.cpt" yields
				// "sales" and a name without a dot is kept whole.
				String name = new File(this.bookPath).getName();
				int pos = -1;
				if ((pos = name.lastIndexOf('.')) != -1) {
					name = name.substring(0, pos);
				}
				return name;
			} else {
	            webTitle = Inter.getLocText("Reportlet");
	        }
		}
		
		return webTitle;
	}

	/**
	 * Returns null when the context book has no web attributes, which the caller treats as a blank
	 * title.
	 */
	private String titleFromReportWebAttr() {
		FineBook contextBook = getContextBook();
		String title = null;
		if (contextBook.getReportWebAttr() != null){
			title = contextBook.getReportWebAttr().getTitle();
		}
		return title;
	}

    public String getReportName(int index) {
        return getContextBook().getReportName(index);
    }
	
	public String getCssLinks(Map map) {
		// Each imported stylesheet path is rendered with the given parameters, then escaped before
		// it is placed in the href.
		String links[] = ReportUtils.getImportedCssFromWorkBook(getContextBook());
				
		StringBuffer buffer = new StringBuffer("");
		for (int i = 0; i < links.length; i++) {
		    try {
                // A link that fails to render is skipped, so the rest of the links are still
                // written out.
                String formattedUrl = TemplateUtils.renderParameter4Tpl(links[i], map);
                buffer.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(encodeAttribute(formattedUrl)).append("\"></link>")
                .append('\n');
            } catch (Exception e) {
                // It doesn't matters.
            }
		}		
		
		return buffer.toString();
	}

	public String getJsLinks(Map map) {
		// Same scheme as getCssLinks: each script path is rendered, escaped, and skipped if
		// rendering fails.
		String links[] = ReportUtils.getImportedJsFromWorkBook(getContextBook());
		
		StringBuffer buffer = new StringBuffer("");
		for(int i = 0; i < links.length; i++) {
			try {
                String formattedUrl = TemplateUtils.renderParameter4Tpl(links[i], map);
                buffer.append("<script type=\"text/javascript\" src=\"");
                buffer.append(encodeAttribute(formattedUrl));
                buffer.append("\"></script>").append('\n');
            } catch (Exception e) {
                // It doesn't matters.
            }
		}
		
		return buffer.toString();
	}

	/**
	 * Escapes the five characters that are special in HTML attribute values; null passes through
	 * as null. For example a"b becomes a&quot;b.
	 */
	private static String encodeAttribute(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	public ResultReport getReport2Show(int index) {
		return getWorkBook2Show().getResultReport(index);
	}

	public Printer getPrinter() {		
		return ReportUtils.getPrinterFromWorkBook(getContextBook());
	}
	
	public void setAppletPrintOver(boolean isAppletPrintOver) {
		this.isAppletPrintOver = isAppletPrintOver;
	}
	
	public boolean isAppletPrintOver() {
		return this.isAppletPrintOver;
	}
	
	/**
	 * Printer names are looked up in order: the book's printer, then the global web attribute's
	 * printer, then the printers of the server operating system when the list is still null or
	 * empty.
	 */
	public String[] getServerPrinterNames() {
		String[] printerNames = null;
		Printer printer = getPrinter();	
		
		ConfigManager configManager = ConfigManager.getInstance();
		if (printer == null) {
			 
			ReportWebAttr reportWebAttr=(ReportWebAttr) configManager.getGlobalAttribute(reportWebAttrClass == null ? (reportWebAttrClass = classForName("com.fr.web.attr.ReportWebAttr"))
	                    : reportWebAttrClass);
			if(reportWebAttr!=null){
				printer = reportWebAttr.getPrinter();		
			}
		}
		if(printer != null){
			printerNames = printer.getPrinters();
		}
		if (ArrayUtils.isEmpty(printerNames)) {
			printerNames = BaseUtils.getSystemPrinterNameArray();
		}
		return printerNames;
	}

	public ShowWorkBookPolicy getPolicy() {
		return this.policy;
	}

	/**
	 * Builds the view page chain on first use. If the book is still null here, for instance after
	 * a failed run, execution is called directly before the policy cuts the book into pages.
	 */
	private PageSetChainProvider createPageSetChain() {
        synchronized (this) {
            if (this.pageSetChain==null) {
                // 预览没有模板只有定义的话，先将报表定义转为结果
                if (getWorkBook2Show() == null) {
                    this.initBook2Show();
                }
                this.pageSetChain = getPolicy().getPageSet(getWorkBook2Show());
            }
            return this.pageSetChain;
        }
	}

	/**
	 * Drops the pages of the view but keeps the executed book: after a change of the page setup,
	 * the next page asked for cuts the book again.
	 */
	public void clearPageSetChain() {
		synchronized (this) {
			if (this.pageSetChain != null) {
				this.pageSetChain.release();
				this.pageSetChain = null;
			}
		}
	}

	/**
	 * Drops images, charts, view pages and the executed book, and resets the guard, so the next
	 * request executes the template again with the current parameters.
	 */
	public void clearPageSet(){
		synchronized (this) {
			this.clearImagesAndChartMap();
			if(this.pageSetChain != null){
				this.pageSetChain.release();
				this.pageSetChain = null;
			}
			this.book2Show = null;
			EXECUTING = -1;
		}
	}

	/**
	 * Returns -1 when the chain cannot know its size in advance; clients must then page until no
	 * page is returned.
	 */
	public int getPageCount() {
		synchronized (this) {
			this.createPageSetChain();
			if(this.pageSetChain.isSizePredictable()) {
				return this.pageSetChain.size();
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * Same -1 rule as getPageCount, applied to a freshly rebuilt print-preview set.
	 */
	public int getPrintPageCount() {
		synchronized (this) {
			this.checkPrintPreviewPageSet();
			if(this.printPageSet.isSizePredictable()) {
				return this.printPageSet.size();
			} else {
				return -1;
			}
		}
	}
	
	/**
	 * Regenerates the print set on every call, using the paper settings of the book shifted by
	 * offset, so a new offset set through setoffset takes effect at once.
	 */
	private void checkPrintPreviewPageSet() {
		synchronized (this) {
			ResultWorkBook workbook = this.getWorkBook2Show();
			
			this.printPageSet = workbook.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(workbook, offset));
			
		}
	}
	
	/**
	 * Page numbers are 1-based. A number past the end falls back to the last page when the size is
	 * known; for example, asking for page 10 of 7 returns index 6.
	 */
	public ReportPageProvider getPrintPreviewReportPage(int pageNum) {
		synchronized (this) {
			// pageNum 从 1 开始
			if(pageNum < 1){
				return null;
			}
			this.checkPrintPreviewPageSet();
			//这里需要做个判断，如果pageNum超过最大页码，则则取最后一页
			ReportPageProvider reportPageProvider=this.printPageSet.getPage(pageNum - 1);
			if (reportPageProvider==null &&printPageSet.isSizePredictable()) {
				reportPageProvider=this.printPageSet.getPage(printPageSet.size()-1);
			}
			return reportPageProvider;
		}
	}


	public ReportPageProvider getReportPage(int pageNum) {
		synchronized (this) {
			// pageNum 从 1 开始
			if(pageNum < 1){
				return null;
			}
			this.createPageSetChain();
			//这里需要做个判断，如果pageNum超过最大页码，则则取最后一页
			ReportPageProvider reportPageProvider=this.pageSetChain.getPage(pageNum - 1);
			// Past-the-end requests get the last page only when the size is predictable; otherwise
			// null is returned.
			if (reportPageProvider==null &&this.pageSetChain.isSizePredictable()) {
				reportPageProvider=this.pageSetChain.getPage(this.pageSetChain.size()-1);
			}
			return reportPageProvider;
		}
	}

	/**
	 * Pages are counted within one report of the book: repIndex is 0-based and pageNum 1-based,
	 * with the same last-page fallback as above.
	 */
	public ReportPageProvider getReportPage(int repIndex, int pageNum) {
		synchronized (this) {
			// repIndex, pageNum 从 0, 1 开始
			if(repIndex < 0 || pageNum < 1){
				return null;
			}
			this.createPageSetChain();
			// Null when the chain has no page set for that report index.
			PageSetProvider pageSet = this.pageSetChain.getReportPageSet(repIndex);
			if(pageSet == null){
				return null;
			} else {
				ReportPageProvider reportPageProvider=pageSet.getPage(pageNum - 1);
				if (reportPageProvider==null && pageSet.isSizePredictable()) {
					reportPageProvider=pageSet.getPage(pageSet.size()-1);
				}
				return reportPageProvider;
			}
		}
	}

	/**
	 * Removes every image this session registered as an attachment, then the charts kept for this
	 * session ID.
	 */
	public void clearImagesAndChartMap() {
		int size = imageList.size();
		for(int i = 0; i < size; i++){
			AttachmentSource.removeAttachment((String)imageList.get(i));
		}
		imageList.clear();
		ChartWebSource.clear(getSessionID());
	}
	
	/**
	 * Unbinds the session from the thread's logging and namespace first, then frees the page
	 * caches and the template; after this the session cannot execute again.
	 */
	public void release() {
		FRLogManager.setSession(null);
		Calculator.putThreadSavedNameSpace(null);
		clearPageSet();
		clearPrintPreviewPageSet();
		
		this.workBookDefine = null;
	}
	
    /**
     * Without a location, the widget is looked up by name in the parameter pane. With one, the
     * location is JSON carrying reportIndex, column and row, and the widget comes from that cell
     * if the cell holds one.
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String location = WebUtils.getHTTPRequestParameter(req, "location");
    	if (location==null) {
    		String widgetname = WebUtils.getHTTPRequestParameter(req, "widgetname");
    		ParameterUI parameterUI = (ParameterUI) this.getAttribute("paramsheet");
    		return parameterUI.convert().getWidgetByName(widgetname);
    	}else {
            String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");

            JSONObject jo = new JSONObject(location);
			int reportIndex=jo.getInt("reportIndex");
			int column=jo.getInt("column");
			int row=jo.getInt("row");
			Report report = inspectCurrentReport(ftype, reportIndex, column, row);
			// The cast assumes the inspected report is a cell-based report; an out-of-range
			// location yields a null report from inspectCurrentReport.
			CellElement ce = ((ECReport) report).getCellElement(column, row);
			if (ce == null) {
				return null;
			}else if (ce instanceof WidgetAttrElem) {
				return ((WidgetAttrElem) ce).getWidget();
			}
		}
		return null;
	}
    
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
    	String location = WebUtils.getHTTPRequestParameter(req, "location");
    	// With a location, the inspected report and the cell-value namespace are added on top of
    	// the base calculator. The context book is always set as the table data source.
    	Calculator c = super.createSessionCalculator(req, res);
    	
		if (location != null) {
			//判断是不是要显示参数界面的参数变量
			String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
			try {
				JSONObject jo = new JSONObject(location);
				int reportIndex=jo.getInt("reportIndex");
				int column=jo.getInt("column");
				int row=jo.getInt("row");

	    		c.setAttribute(reportClass == null ? (reportClass = classForName("com.fr.report.Report")) : reportClass, inspectCurrentReport(ftype, reportIndex, column, row));
				c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
    	}

       c.setAttribute(tableDataSourceClass == null ? (tableDataSourceClass = classForName("com.fr.data.TableDataSource")) 
                : tableDataSourceClass,
                        this.getContextBook());

		return c;
    }

	/**
	 * A null ftype means the executed book, checked against range; "parameter" means the parameter
	 * pane; any other ftype gives null.
	 */
	private Report inspectCurrentReport(String ftype, int reportIndex, int column, int row) {
		Report report = null;

        if(ftype == null) {
        	ResultWorkBook workBook = this.getWorkBook2Show();
        	if(invalidReport(workBook, reportIndex, column, row)) {
                return null;
        	}
        	report = workBook.getResultReport(reportIndex);
        } else if("parameter".equals(ftype)) {
    		report =  (Report) this.getAttribute("paramsheet");
    	}
		return report;
	}

	/**
	 * For example, reportIndex 2 in a book with two reports is invalid, since indexes are 0 and 1.
	 */
	private boolean invalidReport(ResultWorkBook workBook, int reportIndex, int column, int row) {
		return reportIndex < 0 || workBook.getReportCount() <= reportIndex || column < 0 || row < 0;
	}

	/**
	 * Takes the array by reference; only the next print-preview rebuild uses it.
	 */
	public void setoffset(float[] os) {
		this.offset = os;
	}
	
	/**
	 * A cell range is resolved against the first element case of the first report in the executed
	 * book; if that report has no element case, null is returned.
	 */
	protected Object resolveVariable(Object obj, CalculatorProvider calculator) {
		if(obj instanceof ColumnRowRange){
			ResultWorkBook book = getWorkBook2Show();
			ResultReport report = book.getResultReport(0);
			Iterator iterator = report.iteratorOfElementCase();
			if(iterator.hasNext()) {
				ElementCase ec = (ElementCase)iterator.next();
				return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange)obj, ec);
			}
		} else if (obj instanceof String && ComparatorUtils.equals(obj, "Current_Au")) {
            // Any other object, or a book without an element case, resolves to null.
            return this.currentAuthentication;
		}
		return null;
	}


	/**
	 * Uses the last "/" segment of bookPath, for example "a/b/c.cpt" gives "c.cpt", and the web
	 * title when there is no path.
	 */
	public String getDuarationPrefix(){
		if(getBookPath()!=null){
			String str[] = getBookPath().split("/");
			return str[str.length-1];
		}else {
			return getWebTitle();
		}
	}
	
	public Map duarationParameters(){
		if(this instanceof ReportSessionIDInfor){
			return super.duarationParameters();
		}
		return null;
	}

	/**
	 * Role from "fr_authority": null gives the undefined role, and a plain value is used as the
	 * role. A non-empty array gives its first entry. An empty array falls back to the first
	 * "fr_userposition" entry, joining departments and jobTitle.
	 */
	private String getUserRoleString() {
		if(getParameterValue("fr_authority") == null) {
			return PrivilegeConstants.ROLE_UNDEFINED;
		}else if(getParameterValue("fr_authority") instanceof FArray){
			FArray fr_authority =((FArray)getParameterValue("fr_authority"));
			if(fr_authority.length()>0){
				return (String)fr_authority.elementAt(0);
			}else {
				FArray fr_userposition =((FArray)getParameterValue("fr_userposition"));
				if(fr_userposition.length()>0){
					JSONObject jo = (JSONObject) fr_userposition.elementAt(0);
					try {
						return new StringBuffer()
							.append(jo.getString("departments"))
							.append(jo.getString("jobTitle"))
							.toString();
					} catch (JSONException e) {
						return PrivilegeConstants.ROLE_UNDEFINED;
					}
				}else {
					return PrivilegeConstants.ROLE_UNDEFINED;
				}
			}
		}else {
			//直接是个角色。。。
			return (String)getParameterValue("fr_authority");
		}
	}

	/**
	 * Lazily filled Class caches used as calculator attribute keys; each field is set on first use
	 * through classForName.
	 */
	static Class dmlReportClass;

	static Class templateWorkBookClass;

	static Class reportWebAttrClass;
	static Class reportClass;
	static Class tableDataSourceClass;

	/**
	 * Reads the parameter pane from the template, so this needs workBookDefine to be non-null, as
	 * in edit mode.
	 */
	public IOFile getForm() {//edit模式下是不需要用ResultWorkBook的
		return (IOFile) this.getWorkBookDefine().getReportParameterAttr().getParameterUI();
	}


	/**
	 * A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its
	 * cause, so callers need not catch a checked exception.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

}
