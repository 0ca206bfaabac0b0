/*
 * Renders the ad hoc analysis page for a named view as an HTML template, filling a parameter map
 * that the template reads. The request handler collects the view name, title flag, optional script
 * link and session values, then hands them to the static page writer. The page writer lists the
 * view's columns and flags each as numeric or not. For SQL views that flag comes from the
 * database's column metadata, and for other views it comes from the first non-null value in the
 * column.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdhocAnalysisPaneAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String adhocViewName = WebUtils.getHTTPRequestParameter(req, "viewname");
        String needTitle = WebUtils.getHTTPRequestParameter(req, "needTitle");
        // Carries every template value; popConfig is the string "null", not a Java null.
        Map vector = new HashMap();
        vector.put("popConfig", "null");
        String addJs = WebUtils.getHTTPRequestParameter(req, "addjs");
        /** 把获取到的几个session的值放到vector */
        vector.putAll(WebUtils.parameters4SessionIDInfor(req));
        // The script link is kept only if WebUtils.isOnThisServer accepts it. The title is shown
        // unless the parameter equals "false" in any case, so a missing parameter (null) gives
        // true and "FALSE" gives false.
        writeAdhocAnalysisPage(adhocViewName, WebUtils.isOnThisServer(req, addJs) ? addJs : null, !"false".equalsIgnoreCase(needTitle), vector, res);
    }

    /**
     * Callable without a request, so it works from a prebuilt map; an unknown view still renders,
     * with no columns and an empty description.
     */
    public static void writeAdhocAnalysisPage(String adhocViewName, String addJs, boolean needTitle, Map vector, HttpServletResponse res) throws Exception{
        ADHOCTableData adhoc = ((ADHOCTableData)DatasourceManager.getInstance().getADHOC(adhocViewName));
        JSONArray colnames = new JSONArray();
        if(adhoc != null){
            // This model only supplies column names and the count; it is released once the loop
            // ends.
            DataModel dm = adhoc.createDataModel(null);
            for(int i = 0, count = dm.getColumnCount(); i < count; i++) {
                // Each call opens and releases its own data model, so a view with n columns builds
                // n + 1 models.
                boolean isNumberColumn = isNumericColumn(adhoc, i);
                Object value = dm.getValueAt(0, i);
                colnames.put(new JSONObject().put("value", dm.getColumnName(i)).put("isNumber", isNumberColumn).put("text", dm.getColumnName(i)));
            }
            dm.release();
        }
        vector.put("colnames", colnames);
        vector.put("viewname", adhocViewName);
        vector.put("needTitle", needTitle);
        vector.put("description", adhoc == null ? "" : adhoc.getDescription());

        StringBuffer sb = new StringBuffer();
        if(StringUtils.isNotBlank(addJs)){
            // The URL is attribute-encoded before it goes into the src attribute; when no script
            // is given, jslink is an empty string.
            sb.append("<script type=\"text/javascript\" src=\"").append(StableXMLUtils.xmlAttrEncode(addJs)).append("\"></script>").append('\n');
        }
        vector.put("jslink", sb.toString());
        WebUtils.writeOutTemplate("/com/fr/web/adhoc/html/adhocanalysis.html", res, vector);
    }

    /**
     * The command name that routes requests to this action.
     */
    public String getCMD() {
        return "ac_init_analysispane";
    }
    
    private static boolean isNumericColumn(ADHOCTableData adhoc, int colIndex) throws Exception {
        DataModel dm = adhoc.createDataModel(null);
        try {
        
        Object value = null;
        if(adhoc instanceof ADHOCSQLTableData) {
            ADHOCSQLTableData sqladhoc = (ADHOCSQLTableData)adhoc;
            
            // SQL views are judged by declared column type, not by sampled data.
            return isNumericSqlColumn(sqladhoc, dm.getColumnName(colIndex));
            
        } else {
            // The first non-null value decides. A column with no rows, or only null values, falls
            // through to false.
            for(int i1=0, len = dm.getRowCount(); i1 < len; i1++) {
                value =  dm.getValueAt(i1, colIndex);
                if(value != null) {
                    return value instanceof Number;
                }
            }
        }
        return false;
        } finally {
            // Released on every path, including the early returns above.
            dm.release();
        }
    }
    
    private static boolean isNumericSqlColumn(ADHOCSQLTableData sqladhoc, String colName) {
        String query = sqladhoc.getQuery();
        Connection conn = DatasourceManager.getInstance().getConnection(sqladhoc.getDbConnectionName());
        java.sql.Connection cndb = null;
        try {
            cndb = conn.createConnection();
            // Column metadata comes from the view's query text on a fresh connection, not from the
            // in-memory model.
            ColumnInformation[] colsInfo = DBUtils.checkInColumnInformation(cndb, query);
            
            for(ColumnInformation col : colsInfo) {
                // Names are matched exactly. If no column matches, the result is false.
                if(ComparatorUtils.equals(colName, col.getColumnName())) {
                    // 取出类型,判断是否数字
                    return isNumericSqlType(col.getColumnType());
                }               
            }
            
            return false;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            // Closed even when a matching column returns early.
            DBUtils.closeConnection(cndb);
        }
    }
    
    private static boolean isNumericSqlType(int sqlType) {
        
        // Only the nine integer, decimal and floating JDBC types count as numeric. Any other type,
        // such as VARCHAR or DATE, gives false.
        switch(sqlType) {
        case Types.SMALLINT:
        case Types.BIGINT:
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.NUMERIC:
        case Types.REAL:
        case Types.TINYINT:
            return true;
        default:
            return false;
        }
    }
}
