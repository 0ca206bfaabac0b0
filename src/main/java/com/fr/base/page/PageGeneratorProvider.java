/*
 * Produces an array of report pages, with tags naming three generator kinds.
 */
package com.fr.base.page;

public interface PageGeneratorProvider {
	String XML_TAG_POLY = "PolyReportPageGenerator";
	String XML_TAG_PAGE = "PaginateReportPageGenerator";
	String XML_TAG_SHEET = "SheetPageGenerator";

	// 生成ReportPage
	ReportPageProvider[] getReportPages();
}
