/*
 * Page module that, when started, registers the page-attribute XML handler and a set of
 * page-related implementation classes with StableFactory under string keys. It also adds
 * PageContentService to the module's services. start runs the base start before init, and init
 * registers the XML description before the classes. Each class is resolved by name on first use
 * and cached in a static field.
 */
package com.fr.page.module;

import com.fr.module.BaseModule;
import com.fr.page.stable.ReportPageAttr;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.web.core.action.PageContentService;

public class PageModule extends BaseModule {

	/**
	 * These static caches are filled by registerData4Page; a null field means the class has not
	 * been loaded yet, and later registrations reuse the stored Class.
	 */
	static Class reportPageClass;
	static Class sheetPageClass;
	static Class pagePainterClass;
	static Class pageSetChainClass;
	static Class pageXmlOperatorClass;
	static Class singlePagePrintableClass;
	static Class singleReportCacheClass;
	static Class arrayPageSetClass;
	static Class clippedECPageClass;
	static Class clippedChartPageClass;
	static Class paginateReportPageGeneratorClass;
	static Class polyReportPageGeneratorClass;
	static Class sheetPageGeneratorClass;
	static Class pdfExporter2Class;

	@Override
	public void start() {
		super.start();
		// Registration happens only after the base module has started.
		init();
	}

	public void init() {
		registerXML4Page();
		registerData4Page();
	}

	private void registerXML4Page() {
		// The key ReportPageAttr is bound to a fresh ReportPageAttr instance as its XML
		// description.
		StableFactory.registerXMLDescription("ReportPageAttr", new ReportPageAttr());
	}

    /**
     * 注册数据类型
     */
    private void registerData4Page(){
		// Each entry assigns inside the ternary: when the cache is null it loads the class and
		// stores it in the field in one expression, otherwise it reuses the field. A missing class
		// ends registration with the error thrown by loadClass.
		StableFactory.registerObDescription("ReportPage", reportPageClass == null ? reportPageClass = loadClass("com.fr.page.ReportPage") : reportPageClass);
        StableFactory.registerObDescription("SheetPage", sheetPageClass == null ? sheetPageClass = loadClass("com.fr.page.SheetPage") : sheetPageClass);
        StableFactory.registerObDescription("PagePainter", pagePainterClass == null ? pagePainterClass = loadClass("com.fr.page.PagePainter") : pagePainterClass);
        StableFactory.registerObDescription("PageSetChain", pageSetChainClass == null ? pageSetChainClass = loadClass("com.fr.page.pageset.PageSetChain") : pageSetChainClass);
        StableFactory.registerObDescription("PageXmlOperator", pageXmlOperatorClass == null ? pageXmlOperatorClass = loadClass("com.fr.page.PageXmlOperator") : pageXmlOperatorClass);
        StableFactory.registerObDescription("SinglePagePrintable", singlePagePrintableClass == null ? singlePagePrintableClass = loadClass("com.fr.page.SinglePagePrintable") : singlePagePrintableClass);
        StableFactory.registerObDescription("SingleReportCache", singleReportCacheClass == null ? singleReportCacheClass = loadClass("com.fr.page.SingleReportCache") : singleReportCacheClass);
		StableFactory.registerObDescription("ArrayPageSet", arrayPageSetClass == null ? arrayPageSetClass = loadClass("com.fr.page.pageset.ArrayPageSet") : arrayPageSetClass);
        StableFactory.registerObDescription("ClippedECPage", clippedECPageClass == null ? clippedECPageClass = loadClass("com.fr.page.ClippedECPage") : clippedECPageClass);
		StableFactory.registerObDescription("ClippedChartPage", clippedChartPageClass == null ? clippedChartPageClass = loadClass("com.fr.page.ClippedChartPage") : clippedChartPageClass);
		StableFactory.registerObDescription("PaginateReportPageGenerator", paginateReportPageGeneratorClass == null ? paginateReportPageGeneratorClass = loadClass("com.fr.page.generator.PaginateReportPageGenerator") : paginateReportPageGeneratorClass);
        StableFactory.registerObDescription("PolyReportPageGenerator", polyReportPageGeneratorClass == null ? polyReportPageGeneratorClass = loadClass("com.fr.page.generator.PolyReportPageGenerator") : polyReportPageGeneratorClass);
        StableFactory.registerObDescription("SheetPageGenerator", sheetPageGeneratorClass == null ? sheetPageGeneratorClass = loadClass("com.fr.page.generator.SheetPageGenerator") : sheetPageGeneratorClass);
		// The key is PDFExporter, while the class loaded is PDFExporter2.
		StableFactory.registerObDescription("PDFExporter", pdfExporter2Class == null ? pdfExporter2Class = loadClass("com.fr.io.exporter.PDFExporter2") : pdfExporter2Class);
	}

	@Override
	public Service[] service4Register() {
		// Appends one new PageContentService to whatever the base module registers.
		return (Service[]) ArrayUtils.addAll(super.service4Register(), new Service[]{new PageContentService()});
	}

	@Override
	public WebletCreator[] webletCreator4Register() {
		// The array added here is empty, so the result carries only the base module's creators.
		return (WebletCreator[]) ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
		});
	}

	/**
	 * Resolves a class through Class.forName, which also initializes it. A ClassNotFoundException
	 * is rethrown as an unchecked NoClassDefFoundError with the original as its cause, so callers
	 * need no try block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
