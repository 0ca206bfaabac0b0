/*
 * Boots the report engine module: start() runs a fixed sequence that starts the chart, form, page
 * and plugin modules by class name, then installs engine-wide hooks on shared static registries
 * (privilege filter, value converter, XML object reader and writer, reportlet generators, template
 * searches, session filter parameters, content writer and widget button classes). The public
 * *4Register and start* methods supply the values that start() installs, and startFinish() runs
 * last. The service, weblet creator and client script methods each append this module's entries to
 * the superclass array. stop() cancels four static timers owned by other classes.
 */
package com.fr.report.module;

import com.fr.base.BaseFactory;
import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.ModuleContext;
import com.fr.module.BaseModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.record.DBRecordManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.core.action.AppServerAction;
import com.fr.web.core.service.CacheService;
import com.fr.web.core.service.ChartService;
import com.fr.web.core.action.ClusterAction;
import com.fr.web.core.service.ClusterStateService;
import com.fr.web.core.service.ContentService;
import com.fr.web.core.service.DataService;
import com.fr.web.core.service.EngineService;
import com.fr.web.core.action.ExcelSubmitService;
import com.fr.web.core.service.ExportService;
import com.fr.web.core.service.FormService;
import com.fr.web.core.action.FrEditService;
import com.fr.web.core.action.FrViewService;
import com.fr.web.core.service.HealthService;
import com.fr.web.core.action.LogPageDispatcher;
import com.fr.web.core.action.MobileReportShowService;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.ParamService;
import com.fr.web.core.action.PlatformPageAction;
import com.fr.web.core.action.PrintOffsetCalculator;
import com.fr.web.core.action.PrivilegeManagerCMD;
import com.fr.web.core.service.ProcessService;
import com.fr.web.core.action.RemoteDesignDispatcher;
import com.fr.web.core.service.ReportService;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.service.ResourceService;
import com.fr.web.core.service.SessionCleanService;
import com.fr.web.core.service.SessionService;
import com.fr.web.core.service.StatusService;
import com.fr.web.core.service.TemplateService;
import com.fr.web.core.service.TimerService;
import com.fr.web.core.service.WebletService;
import com.fr.web.core.service.WidgetService;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

public  class EngineModule extends BaseModule {
	
	/**
	 * Holds the content writer class once start() has loaded it, so a later start() reuses it
	 * instead of resolving it again.
	 */
	static Class formContentWriterClass; 
	/**
	 * Declared final so subclasses cannot reorder the steps; they can only change the values the
	 * hook methods return.
	 */
	public final void start(){
		// Runs the base module startup before any dependent module or registry is touched.
		super.start();
		
		// Starts the chart module by class name, so this class needs no compile-time reference to
		// it; a missing class surfaces from ModuleContext, not from here.
		ModuleContext.startModule("com.fr.chart.module.ChartModule");
		
		ModuleContext.startModule("com.fr.form.module.FormModule");

		ModuleContext.startModule("com.fr.page.module.PageModule");

		ModuleContext.startModule("com.fr.module.PluginModule");
		
		PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getInstance().getPrivilegeFilter());
		
		CalculatorProviderContext.setValueConverter(valueConverter());
		
		// These two are static fields on BaseXMLUtils, so this assignment replaces any tokenizer
		// or writer finder installed earlier for every XML reader and writer in the process.
		BaseXMLUtils.Object_Tokenizer = startXMLReadObjectTokenizer();
		BaseXMLUtils.Object_XML_Writer_Finder = startObjectXMLWriterFinder();
		
		// By default this is one NormalReportletGenerator; each generator is handed to the
		// resolver factory in array order.
		ReportletGenerator[] generators = reportletGenerator4Register();
		for(int i = 0, len = generators.length; i < len; i++){
			EngineModuleResolverFactory.registerReportletGenerator(generators[i]);
		}
		
		// The default hook returns an empty array, so this loop registers nothing unless a
		// subclass overrides searchTpl4Register().
		TemplateWorkBookSearch[] searchs = searchTpl4Register();
		for(int i = 0, len = searchs.length; i < len; i++){
			EngineModuleResolverFactory.registerTemplateWorkBookSearch(searchs[i]);
		}
		
		BaseSessionFilterParameterManager.putFilterParameters(filterParameters4BaseSession());
		
		// Loads the class on the first start() only; a missing class becomes a
		// NoClassDefFoundError from classForName and aborts the rest of start().
		BaseFactory.registerContentWriter(formContentWriterClass == null ? (formContentWriterClass = classForName("com.fr.report.core.FormContentWriter")) : formContentWriterClass);
		
		registerWidgetClass();
		
		// Hook that runs after every registration above; empty by default.
		startFinish();
	}



	/**
	 * Cache the three widget button classes across calls, in the same way as
	 * formContentWriterClass.
	 */
	static Class appendRowButtonClass;
	static Class deleteRowButtonClass;
	static Class treeNodeToggleButtonClass;
	private void registerWidgetClass() {
		StableFactory.registerAppendRowButtonClass(appendRowButtonClass == null ? (appendRowButtonClass = classForName("com.fr.report.web.button.write.AppendRowButton")) : appendRowButtonClass);
		StableFactory.registerDeleteRowButtonClass(deleteRowButtonClass == null ? (deleteRowButtonClass = classForName("com.fr.report.web.button.write.DeleteRowButton")) : deleteRowButtonClass);
		StableFactory.registerTreeNodeButtonClass(treeNodeToggleButtonClass == null ? (treeNodeToggleButtonClass = classForName("com.fr.report.web.button.form.TreeNodeToogleButton")) : treeNodeToggleButtonClass);
	}
	

	/**
	 * Keeps the superclass services first and appends the engine's own; two entries are shared
	 * singletons from getInstance() rather than new objects.
	 */
	public Service[] service4Register(){
		return (Service[])ArrayUtils.addAll(super.service4Register(), new Service[]{
				
				new StatusService(),
				new FrViewService(),

				new ChartService(),

				new ReportService(),
				new FrEditService(),

				new ParamService(),

				new FormService(),

				new TemplateService(),

				new WidgetService(),

				new DataService(),
				
				new AppServerAction(),

				new SessionCleanService(),

				new ClusterAction(),
				com.fr.web.core.action.ClusterShareAction.getInstance(),

				new TimerService(),

				new ResourceService(),

				new RemoteDesignDispatcher(),

				new ContentService(),

				new PlatformPageAction(),

				new PrivilegeManagerCMD(),
				new com.fr.web.core.action.NoSessionCommandDispatcher(),
				new com.fr.web.core.action.AuthService(),
				new com.fr.web.core.action.AuthLoginActionFactory(),
				new com.fr.web.core.action.TouchPfAction(),
				new com.fr.web.core.action.LogoutAction(),
				new com.fr.web.core.action.EmailService(),
				com.fr.web.core.action.AttachService.getInstance(),

				new PageService(),

				new SessionService(),

				new WebletService(),

				new ExportService(), 

				new PrintOffsetCalculator(),

				new EngineService(),
				
				new ExcelSubmitService(),

				new com.fr.web.core.action.AdhocService(),
				
                new LogPageDispatcher(),
		
				new ClusterStateService(), 
				
				new MobileReportShowService(), 

				new com.fr.web.core.action.DialogService(),

				new com.fr.web.core.action.PdfPrintAction2(),
				
				new CacheService(),					
				
				new HealthService(),
				
				new ProcessService()
			});
	}
	

	/**
	 * Adds the reportlet creator singleton after whatever weblet creators the superclass provides.
	 */
	public com.fr.stable.web.WebletCreator[] webletCreator4Register() {
		return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(),
				new WebletCreator[]{ReportletCreator.getInstance()});
	}


	public ObjectTokenizer startXMLReadObjectTokenizer() {
		return new ReportXMLUtils.ReportObjectTokenizer();
	}


	public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
		return new ReportXMLUtils.ReportObjectXMLWriterFinder();
	}


	public ValueConverter valueConverter() {
		return new CellElementValueConverter();
	}


	public ReportletGenerator[] reportletGenerator4Register() {
		return new ReportletGenerator[]{
				NormalReportletGenerator.getInstance()
		};
	}


	/**
	 * Default is an empty array, so start() registers no template search.
	 */
	public TemplateWorkBookSearch[] searchTpl4Register() {
		return new TemplateWorkBookSearch[0];
	}



	/**
	 * Default is an empty array of extra session filter parameter names.
	 */
	public String[] filterParameters4BaseSession() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}


	public void startFinish() {
	}


	/**
	 * Always true, so this module reports that stop() has resources to release.
	 */
	public boolean isNeedReleaseResource() {
		return true;
	}


	/**
	 * Each timer is cancelled in its own try block, so a failure or null in one still lets the
	 * later timers be cancelled; a failure is only logged, never rethrown.
	 */
	public void stop() {
		try{
			if(ReportSessionRegistry.timer != null){
				ReportSessionRegistry.timer.cancel();
			}
		}catch(Throwable t){
			FRContext.getLogger().error("cancel timer-1 failed");
		}
		
		try{
			if(ExcelSubmitService.cleanupTimer != null){
				ExcelSubmitService.cleanupTimer.cancel();
			}
		}catch(Throwable t){
			FRContext.getLogger().error("cancel timer-2 failed");
		}
		
		try{
			if(DBRecordManager.DB_RECORD_MANAGER_TIMER != null){
				DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
			}
		}catch(Throwable t){
			FRContext.getLogger().error("cancel timer-3 failed");
		}
		
		try{
			if(PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null){
				PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
			}
		}catch(Throwable t){
			FRContext.getLogger().error("cancel timer-4 failed");
		}
	}
	
	
	/**
	 * Appends three script resource paths after the superclass list; the mobile variant below
	 * appends the same three.
	 */
	public String[] getFiles4WebClient(){
		return (String[]) ArrayUtils.addAll(super.getFiles4WebClient(), new String[]{
			"/com/fr/web/core/js/jquery.basepane.js",
			"/com/fr/web/core/js/print.js",
			"/com/fr/web/core/js/deployJava.js",
		});
	}


	public String[] getFiles4MobileWebClient(){
		return (String[]) ArrayUtils.addAll(super.getFiles4MobileWebClient(), new String[]{
				"/com/fr/web/core/js/jquery.basepane.js",
				"/com/fr/web/core/js/print.js",
				"/com/fr/web/core/js/deployJava.js",
		});
	}

    public EngineModule() {

	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * the original as its cause, so the conditional class caching above can call it inline.
	 */
	static Class classForName(String className){
	    try{
	        return Class.forName(className);
	    }catch(ClassNotFoundException ex){
	        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
	    }
	}

}
