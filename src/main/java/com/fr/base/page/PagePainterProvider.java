/*
 * A painter that prepares the cells and floats of a clipped page against column and row size
 * lists, plus a convert step.
 */
package com.fr.base.page;

import com.fr.base.DynamicNumberList;

public interface PagePainterProvider {
	String XML_TAG = "PagePainter";

	String XML_TAG_4_PDF = "PDFExporter";

	public void convert();

	public void prepareCell(ClippedPageProvider pcp, DynamicNumberList columnlist, DynamicNumberList rowlist, int x2, int y2);

	public void prepareFloat(ClippedPageProvider pcp, DynamicNumberList columnlist, DynamicNumberList rowlist, int x, int y);

}
