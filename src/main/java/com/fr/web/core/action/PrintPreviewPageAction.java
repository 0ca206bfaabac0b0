/*
 * Handles "pw_init_page" by writing the print preview pane for an existing report session. The
 * session's own display policy is wrapped in PrintPreviewPolicy, which reports the preview panel
 * type and takes the panel config from the wrapped policy. It also strips PrintPreview buttons
 * from copies of the toolbars. The wrapper only describes the pane: asking it for page sets or for
 * workbook execution throws.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.page.PageSetChainProvider;
import com.fr.form.ui.ToolBar;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.PrintPreview;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.ShowWorkBookPolicy;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分页预览控制台
 */
public class PrintPreviewPageAction implements ActionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// Without a live session, nothing is written and no error is reported.
		ReportSessionIDInfor si = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
		if (si == null) {
			return;
		}

		Map p = ReportWebUtils.context4PolicyPaneTpl(req, si, new PrintPreviewPolicy(si.getPolicy()));

		// An IOException while writing the page is only logged; the request still completes
		// normally.
		try {
			EmbeddedReportletRenderer.writePageTemplate(req, res, p, false, si);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * 获取命令.
	 * 
	 * @return cmd
	 */
	@Override
	public String getCMD() {
		return "pw_init_page";
	}

	/**
	 * Adapts a session policy for print preview; instances are only built by this action, with
	 * whatever policy the session holds, possibly null.
	 */
	private static class PrintPreviewPolicy extends ShowWorkBookPolicy.Policy4Page {

		private ShowWorkBookPolicy policy;

		private PrintPreviewPolicy(ShowWorkBookPolicy policy) {
			this.policy = policy;
		}

		@Override
		public String toString() {
			return "execute4printpreview";
		}

		/**
		 * 面板类型
		 * 
		 * @return 类型
		 */
		@Override
		public String panelType() {
			return PANEL_TYPE_PREVIEW;
		}

		@Override
		public PageSetChainProvider getPageSet(ResultWorkBook workBook) {
			// This policy only configures the preview pane, so page-set requests are rejected with
			// UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		public ToolBarManager[] toolbarManagers(Repository repository) {
			// Changes are made on copies: the array is cloned, and a toolbar is cloned only when
			// it actually contains a PrintPreview widget.
			ToolBarManager[] toolbarManagers = super.toolbarManagers(repository);

			if (toolbarManagers != null) {
				boolean cloned = false;
				toolbarManagers = toolbarManagers.clone();

				for (int i = 0; i < toolbarManagers.length; i++) {
					ToolBarManager toolbarManager = toolbarManagers[i];
					ToolBar toolbar = toolbarManager.getToolBar();

					cloned = false;
					if (toolbar != null) {
						// Widgets are walked from the last index down so that removals do not
						// shift positions not yet visited. For example, [Print, PrintPreview,
						// Export] is checked at 2, then at 1 (removed), then at 0, leaving [Print,
						// Export].
						for (int j = toolbar.getWidgetSize() - 1; j >= 0; j--) {
							if (toolbar.getWidget(j) instanceof PrintPreview) {
								// The toolbar is cloned at most once per manager, on its first
								// match, and the clone is installed on the manager before any
								// removal.
								if (!cloned) {
									try {
										toolbar = (ToolBar) toolbar.clone();
									} catch (CloneNotSupportedException e) {
										FRContext.getLogger().error(e.getMessage(), e);
										// If cloning fails, the error is logged and this toolbar
										// is left as it was; the remaining managers are still
										// processed.
										break;
									}
									toolbarManager.setToolBar(toolbar);
									cloned = true;
								}
								toolbar.removeWidget(j);
							}
						}
					}
				}
			}

			return toolbarManagers;
		}

		@Override
		public JSONObject panelConfig(Repository repository) throws JSONException {
			// The panel config comes from the wrapped session policy; with no wrapped policy the
			// result is null.
			return policy == null ? null : policy.panelConfig(repository);
		}

		@Override
		public ResultWorkBook show(TemplateWorkBook book, Map map) {
			throw new UnsupportedOperationException();
		}

	}
}
