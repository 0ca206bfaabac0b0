package com.fr.report.poly;

/**
 * A poly sheet executed for paging.
 */
public class PagePolySheet extends ResultPolySheet {
}
