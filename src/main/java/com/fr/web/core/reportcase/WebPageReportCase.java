/*
 * Wraps a clipped page as a web report case, reading its column-width and row-height pixel lists
 * once at construction so that the two pixel getters are plain list lookups.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicNumberList;
import com.fr.base.page.ClippedPageProvider;
import com.fr.report.elementcase.ElementGetter;

public class WebPageReportCase extends AbstractWebReportCase {
	
	private DynamicNumberList colPixList;
	private DynamicNumberList rowPixList;

	public WebPageReportCase(ClippedPageProvider packee) {
		super((ElementGetter) packee);
		
		this.colPixList = packee.getColumnWidthDynamicPixList();
		this.rowPixList = packee.getRowHeightDynamicPixList();
	}

	public int getColumnPixWidth(int column) {
		return colPixList.get(column);
	}
	
	public int getRowPixHeight(int row) {
		return rowPixList.get(row);
	}
}
