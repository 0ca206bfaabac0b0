/*
 * Handles "set_source_value": it writes request values into a form's submit-capable table data and
 * stores them. The named table data is looked up in the form session and evaluated with the
 * request parameters as the calculator namespace. Each cell is filled from the request parameter
 * "<table name>.<column name>", and store() is called once at the end.
 */
package com.fr.web.core.action;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.platform.dataModel.FormSubmitJob;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 插入参数到数据库中.
 */
public class SetSourceValueAction implements ActionCMD {

    public SetSourceValueAction() {

    }

    /**
     * 获取命令.
     *
     * @return 命令
     */
    public String getCMD() {
        return "set_source_value";
    }

    /**
     * 执行命令.
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话ID
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String tableDataSourceName = WebUtils.getHTTPRequestParameter(req, "tableDataSourceName");
        // Without a "tableDataSourceName" parameter, no session lookup or write takes place.
        if (tableDataSourceName != null) {
            // The session must belong to a form; a report session fails this cast with
            // ClassCastException.
            FormSessionIDInfor si = (FormSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
            if (si == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
                return;
            }
            TableData tableDataSource = si.getForm2Show().getTableData(tableDataSourceName);

            if (tableDataSource != null) {
                Calculator calculator = Calculator.createCalculator();
                // Request parameters become a calculator namespace, so the table data can resolve
                // parameter references while building its model.
                calculator.pushNameSpace(ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req)));
                DataModel dm = tableDataSource.createDataModel(calculator);
                // Only FormSubmitJob models accept written values; any other model type is built
                // and then left unchanged.
                if (dm instanceof FormSubmitJob) {
                    for (int i = 0; i < dm.getRowCount(); i++) {
                        for (int j = 0; j < dm.getColumnCount(); j++) {
                            String colName = dm.getColumnName(j);
                            // The parameter name joins the table name and the column name with a
                            // dot; for table "ds1" and column "name" it reads "ds1.name". The same
                            // value is read for that column on every row.
                            String requestValue = WebUtils.getHTTPRequestParameter(req, tableDataSourceName + "." + colName);
                            ((FormSubmitJob) dm).setValueAt(i, j, requestValue);
                        }
                    }
                    ((FormSubmitJob) dm).store();

                }
            }
        }

        if (WebUtils.getHTTPRequestParameter(req, "StoreWidgetName") != null) {
        }
    }
}
