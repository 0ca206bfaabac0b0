/*
 * Routes ad hoc analysis requests under the "fr_adhoc" operation to a fixed table of session-less
 * command handlers. The class also reads a license and feature flag once, when it loads. Requests
 * are not dispatched here; WebActionsDispatcher receives the whole handler table and picks the
 * matching command.
 */
package com.fr.web.core.action;

import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdhocService extends BaseService {
	public static final int LIMIT = 100;

	// 判断License是否合法
	private static boolean licensed = true;
	static {
		// Evaluated once, in the static initializer, so the flag does not follow later license
		// changes. It is true only when the license check on StableUtils.getBytes() passes and
		// BS_DESIGNER reports support.
		licensed = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.BS_DESIGNER.support();
	}

	/**
	 * Static and shared by every instance, so each handler object serves all requests
	 * concurrently.
	 */
	private static ActionNoSessionCMD[] handlers = { new AdhocAnalysisPaneAction(), new DatasourcePreviewAction(),
			new AdhocSaveAction(), new AdhocOpenAction(), new TableProducesAction(), new AdhocColumnCMD(),
			new AdhocDataSourceAction(), new AdhocFilterAction(), new AdhocSortAction(), new AdhocGroupAction(),
			new AdhocSummaryAction(), new ChartTypeCMD(), new AdhocStyleAction(), new AdhocExportAction(),
			new AdhocTemplateListAction(), new AdhocDeleteAction(), new AdhocRenameAction(),
			new AdhocParameterAction(), new CustomRegAddAction(), new AdhocLayoutAction(),
			new AdhocPageSetupAction(), new AdhocConditionAction(), new FormatPreviewAction(),
			new AdhocHelpAction(), new AdhocResourceAction(), new AdhocDataSetCMD(), new AddAcDataCMD(),
			new EditAdhocDataAction(), new RemoveAdhocDataCMD(), new AdhocDataDetailCMD(), new ChartIconCMD(),
			new EditCustomRegAction(), new RemoveCustomRegAction() };

	/**
	 * The op argument is not consulted here; the dispatcher chooses the handler from the request
	 * itself.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, handlers);
	}

	public String actionOP() {
		return "fr_adhoc";
	}

}
