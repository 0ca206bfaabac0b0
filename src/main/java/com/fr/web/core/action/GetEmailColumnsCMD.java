/*
 * Returns the column names of the table data named by the "tabledataname" parameter, as an FArray
 * printed to the response. An unknown name gives a null model and so an empty array.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetEmailColumnsCMD extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);

		String tabledataName = WebUtils.getHTTPRequestParameter(
				httpServletRequest, "tabledataname");
		TableData tableData = DatasourceManager.getInstance().getTableData(
				tabledataName);
		// Names a TableData that does not exist resolve to null here, so no model is created.
		DataModel model = tableData == null ? null : tableData
				.createDataModel(Calculator.createCalculator());
		FArray colArray = new FArray();
		if (model != null) {
			// If reading fails partway, the names gathered so far are still sent and the error is
			// logged.
			try {
				for (int i = 0; i < model.getColumnCount(); i++) {
					colArray.add(model.getColumnName(i));
				}
			} catch (TableDataException tde) {
				FRContext.getLogger().error(tde.getMessage(), tde);
			}

		}
		// The array's printed form is the response body.
		pw.print(colArray);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "sc_get_emailcols";
	}
}
