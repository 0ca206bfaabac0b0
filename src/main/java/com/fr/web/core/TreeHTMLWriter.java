/*
 * Renders a clipped region of a report to HTML, then hides the rows and columns that a
 * TreeCellWriter lists in its tree_dn_rowIndex and tree_dn_columnIndex sets. While isFrozen is
 * set, dealWithTrTag and dealWithTdTag record tr and td tags into trs and tds, indexed relative to
 * the clip. After rendering, clipReport2Html walks the listed rows and columns, adds classes and
 * display:none to the recorded tags, and writes the summed hidden pixel sizes onto the returned
 * tag. The buffers and flag are reset in a finally block.
 */
package com.fr.web.core;

import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.TreeCellWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;
import java.util.HashSet;
import java.util.Iterator;

public class TreeHTMLWriter extends HTMLWriter {
	/**
	 * One tr per clip row; index 0 is row clipRec.y.
	 */
	private Tag[] trs;

	/**
	 * Indexed [row - clipRec.y][column - clipRec.x].
	 */
	private Tag[][] tds;

	/**
	 * Gates the record hooks, so tags are kept only during clipReport2Html.
	 */
	private boolean isFrozen = false;

	public static String HIDDEN_WIDTH_TAG = "hiddenWidth";

	public static String HIDDEN_HEIGHT_TAG = "hiddenHeight";

	protected TreeHTMLWriter() {
	}

	public static HTMLWriter getInstance() {
		return new TreeHTMLWriter();
	}

	protected Tag clipReport2Html(WebReportCase wrc, Rectangle clipRec,
			int iPaperReport, CellHtmlWriter cw, Repository repo,
			boolean enableTip) {
		// The flag is set and the buffers sized to the clip before rendering starts, so the record
		// hooks have arrays to write into.
		this.isFrozen = true;
		try {
			this.trs = new Tag[clipRec.height];
			this.tds = new Tag[clipRec.height][clipRec.width];
			Tag ret = _clipReport2Html(wrc, clipRec, iPaperReport, cw, repo,
					enableTip);
			int hiddenWidth = 0;
			int hiddenHeight = 0;
			boolean isIE = repo.getBrowser().isIE();
			if ((cw instanceof TreeCellWriter)) {
				HashSet tree_dn_rowIndex = ((TreeCellWriter) cw).tree_dn_rowIndex;
				HashSet tree_dn_columnIndex = ((TreeCellWriter) cw).tree_dn_columnIndex;
				Iterator iterator;
				if ((tree_dn_rowIndex != null) && (tree_dn_rowIndex.size() > 0)) {
					iterator = tree_dn_rowIndex.iterator();
					while (iterator.hasNext()) {
						int row = ((Integer) iterator.next()).intValue();

						// Listed rows are absolute, so they must lie inside the clip or the index
						// is out of range; zero-height rows are not hidden.
						if ((this.trs[(row - clipRec.y)] != null)
								&& (wrc.getRowPixHeight(row) > 0)) {
							this.trs[(row - clipRec.y)].cls("tntr").css(
									"display", "none");
							// Under IE each cell of a hidden row is also hidden, skipping
							// zero-width columns and columns in the column set, which are handled
							// in the column loop below.
							if (isIE) {
								Tag[] trTds = this.tds[(row - clipRec.y)];
								if (trTds != null) {
									for (int i = 0; i < trTds.length; i++) {
										if ((trTds[i] != null)
												&& (wrc
														.getColumnPixWidth(i
																+ clipRec.x) != 0)
												&& ((tree_dn_columnIndex == null) || (!tree_dn_columnIndex
														.contains(new Integer(
																i + clipRec.x))))) {
											trTds[i]
													.cls("tntd")
													.css("display", "none")
													.attr(
															"tdcol",
															"" + (i + clipRec.x));
										}

									}

								}

							}

						}

						// Every listed row adds its height, whether or not it was hidden above:
						// rows 5 and 7 at 20px give 40.
						hiddenHeight += wrc.getRowPixHeight(row);
					}
				}

				((TreeCellWriter) cw).clearTreeInfo();
				// The local column set was read before clearTreeInfo on the cell writer, so that
				// call does not change which set is iterated here.
				if ((tree_dn_columnIndex != null)
						&& (tree_dn_columnIndex.size() > 0)) {
					iterator = tree_dn_columnIndex.iterator();
					while (iterator.hasNext()) {
						int column = ((Integer) iterator.next()).intValue();

						if (wrc.getColumnPixWidth(column) > 0) {
							// Hides this column's cell in each recorded row, skipping zero-height
							// rows, and marks it with tdcol and realhd.
							for (int r = 0; r < this.tds.length; r++) {
								if ((this.tds[r] != null)
										&& (this.tds[r][(column - clipRec.x)] != null)
										&& (wrc.getRowPixHeight(r + clipRec.y) > 0)) {
									this.tds[r][(column - clipRec.x)]
											.cls("tntd").css("display", "none")
											.attr("tdcol", "" + column)
											.attr("realhd", "true");
								}
							}
						}
						// As with rows, zero-width columns still add their width, which is zero.
						hiddenWidth += wrc.getColumnPixWidth(column);
					}
				}
			}
			ret.css(HIDDEN_HEIGHT_TAG, hiddenHeight + "");
			ret.css(HIDDEN_WIDTH_TAG, hiddenWidth + "");
			// The width css must be in the form "NNNpx": "900px" with 120 hidden becomes "780px".
			if (isIE) {
				String width = ret.getCss("width");
				int intWidth = Integer.parseInt(width.substring(0, width
						.indexOf("px")));
				ret.css("width", intWidth - hiddenWidth + "px");
			}
			return ret;
		} finally {
			// Runs on exceptions too, so a failed render cannot leave recording on or keep stale
			// tags.
			this.isFrozen = false;
			clearTreeInfo();
		}
	}

	protected Tag _clipReport2Html(WebReportCase wrc, Rectangle clipRec,
			int iPaperReport, CellHtmlWriter cw, Repository repo,
			boolean enableTip) {
		return superClipReport2Html(wrc, clipRec, iPaperReport, cw, repo,
				enableTip);
	}

	protected Tag superClipReport2Html(WebReportCase wrc, Rectangle clipRec,
			int iPaperReport, CellHtmlWriter cw, Repository repo,
			boolean enableTip) {
		return super.clipReport2Html(wrc, clipRec, iPaperReport, cw, repo,
				enableTip);
	}

	protected void dealWithTrTag(Tag trTag, int rowIndex) {
		if (this.isFrozen) {
			this.trs[rowIndex] = trTag;
		}
	}

	protected void dealWithTdTag(Tag tdTag, Rectangle clipRec, int columnIndex,
			int rowIndex) {
		// Indices are relative to the clip; anything outside it is ignored rather than stored.
		if ((!this.isFrozen) || (rowIndex >= clipRec.height)
				|| (rowIndex < 0) || (columnIndex >= clipRec.width)
				|| (columnIndex < 0))
			return;
		this.tds[(rowIndex)][(columnIndex)] = tdTag;
	}

	public void clearTreeInfo() {
		this.trs = null;
		this.tds = null;
	}
}
