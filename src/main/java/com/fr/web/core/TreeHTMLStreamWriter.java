/*
 * Chooses, for each clipped region of a report, between streaming HTML straight to the held
 * PrintWriter and the buffered tree rendering of the base HTMLWriter. Streaming happens only after
 * enable() has been called and the cell writer is a TreeCellWriter whose tree_dn_rowIndex and
 * tree_dn_columnIndex sets are both null or empty. In every other case rendering goes through
 * superClipReport2Html.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.HashSet;

public class TreeHTMLStreamWriter extends TreeHTMLWriter {
	/**
	 * Shared by every streaming pass this writer starts.
	 */
	private PrintWriter writer;
	/**
	 * Off until enable() is called, so a new instance never streams by default.
	 */
	private boolean isOn;

	public PrintWriter getWriter() {
		return this.writer;
	}

	public TreeHTMLStreamWriter(PrintWriter writer) {
		this.writer = writer;
	}

	public void enable() {
		this.isOn = true;
	}

	/**
	 * A non-TreeCellWriter always returns false, even when streaming is enabled.
	 */
	private boolean shouldBeStream(CellHtmlWriter cellWriter) {
		if (!this.isOn) {
			return false;
		}

		if (cellWriter instanceof TreeCellWriter) {
			HashSet tree_dn_rowIndex = ((TreeCellWriter) cellWriter).tree_dn_rowIndex;
			HashSet tree_dn_columnIndex = ((TreeCellWriter) cellWriter).tree_dn_columnIndex;
			if ((isEmpty(tree_dn_rowIndex)) && (isEmpty(tree_dn_columnIndex))) {
				return true;
			}
			return false;
		}

		return false;
	}

	private boolean isEmpty(HashSet set) {
		return (set == null) || (set.size() == 0);
	}

	protected Tag _clipReport2Html(WebReportCase wrc, Rectangle clipRec,
			int iPaperReport, CellHtmlWriter cw, Repository repo,
			boolean enableTip) {
		if (shouldBeStream(cw)) {
			// A new HTMLStreamWriter wraps the same PrintWriter on each call and is enabled before
			// clipping.
			HTMLStreamWriter w = new HTMLStreamWriter(this.writer);
			w.enable();
			return w.clipReport2Html(wrc, clipRec, iPaperReport, cw, repo,
					enableTip);
		}
		return superClipReport2Html(wrc, clipRec, iPaperReport, cw, repo,
				enableTip);
	}
}
