/*
 * Accepts a resource file body sent by the designer and passes the request stream to the
 * readInputStream of the manager whose fileName equals the "resource" parameter. A request needs a
 * known user id and must pass DesignResourceUtils.checkResourceAccess, all while holding the lock
 * on obj. The data source file is handled differently: the root manager, logged in as the same
 * user the id belongs to, loads it unfiltered, while anyone else gets a privilege-filtered load
 * whose result string is written back. collectRolePrivileges is protected so that EnvGetRoleAction
 * can reuse it.
 */
package com.fr.web.core.action;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.MapXMLHelper;
import com.fr.base.TableData;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.sap.SAPTableData;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.CacheManager;
import com.fr.file.DatasourceManager;
import com.fr.file.FunctionManager;
import com.fr.form.ui.WidgetManager;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AbstractCommonAuthentication;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存环境上资源文件 
 */
public class SaveResourceAction implements ActionHandler {

    public SaveResourceAction() {

    }

    /**
     * An unknown id raises InvalidUserException before any access check or read.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object obj) throws Exception {
        String userId = WebUtils.getHTTPRequestParameter(req, "id");
        if (ac.findUser(userId) == null) {
            throw new InvalidUserException("invalid user.");
        }
        String resourceID = WebUtils.getHTTPRequestParameter(req, "resource");
        // The checked path is "resources" joined with the raw resource parameter.
        String fileNameWithPath = StableUtils.pathJoin(new String[]{"resources", resourceID});
        // Every call that shares the same obj runs one at a time, including the access check and
        // the stream read.
        synchronized (obj) {
            // When the access check fails, the stream is never read.
            if (!DesignResourceUtils.checkResourceAccess(res, fileNameWithPath, ac, userId)) {
                return;
            }
            ServletInputStream inputStream = req.getInputStream();

            FRContext.getCurrentEnv();
            if (ComparatorUtils.equals(DatasourceManager.getInstance().fileName(), resourceID)) {
                PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
                String loginName = WebUtils.getHTTPRequestParameter(req, "currentUsername");
                String password = WebUtils.getHTTPRequestParameter(req, "currentPwd");
                // Both must hold: the login name equals the root manager name, and the user behind
                // the id has that same name. The root name combined with another user's id falls
                // through to the filtered load.
                if (ComparatorUtils.equals(privilegeManager.getRootManagerName(), loginName)
                        && ComparatorUtils.equals(loginName, ac.getUsername(userId))) {
                    DatasourceManager.readInputStream(inputStream);
                } else {
                    AbstractCommonAuthentication authentication;
                    if (StringUtils.isEmpty(loginName)) {
                        authentication = new FreeAuthentication();
                    } else {
                        authentication = new UsernamePasswordAuthentication(loginName, password);
                    }
                    HashSet hasNoPrivDB = collectRolePrivileges(privilegeManager, authentication);
                    HashSet accessibleDBs = collectAccessibleDatasources(privilegeManager, hasNoPrivDB);
                    // This is the only branch that writes a response body.
                    String result = DatasourceManager.readInputStreamWithPrivilege(inputStream, hasNoPrivDB, accessibleDBs, authentication);
                    writeResponse(result, res);
                }
            } else if (ComparatorUtils.equals(WidgetManager.getInstance().fileName(), resourceID)) {
                WidgetManager.readInputStream(inputStream);
            } else if (ComparatorUtils.equals(FunctionManager.getInstance().fileName(), resourceID)) {
                FunctionManager.readInputStream(inputStream);
            } else if (ComparatorUtils.equals(ConfigManager.getInstance().fileName(), resourceID)) {
                ConfigManager.readInputStream(inputStream);
            } else if (ComparatorUtils.equals(CacheManager.getInstance().fileName(), resourceID)) {
                CacheManager.readInputStream(inputStream);
            } else if (ComparatorUtils.equals(SAPTransferManager.getInstance().fileName(), resourceID)) {
                SAPTransferManager.readInputStream(inputStream);
            } else if (ComparatorUtils.equals(MapXMLHelper.getInstance().fileName(), resourceID)) {
                MapXMLHelper.readInputStream(inputStream);
            } else if (ComparatorUtils.equals(ChartPreStyleServerManager.getInstance().fileName(), resourceID)) {
                ChartPreStyleServerManager.readInputStream(inputStream);
            } else {
                // An unmatched resource is only logged; the stream is left unread and no body is
                // written.
                FRContext.getLogger().error((new StringBuffer()).append("The XMLFileManager for resource :").append(resourceID).append(" may not exist!").toString());
            }

        }
    }

    /**
     * An IOException while creating the writer is logged and not rethrown.
     */
    private void writeResponse(String result, HttpServletResponse res){
    	try {
            PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
    		pw.print(result);
    		pw.flush();
    		pw.close();
    	} catch(IOException e) {
            FRContext.getLogger().error(e.getMessage());
    	}
    }
    /**
     * 返回命令
     *
     * @return 命令
     */
    public String getCMD() {
        return "design_save_resource";
    }

    /**
     * Collects the DS privilege lists of every allocation whose authority name matches one of the
     * user's roles; each matching role adds its list. A null filter gives an empty set. Any
     * exception during iteration is swallowed, keeping whatever was collected up to that point.
     */
    protected HashSet collectRolePrivileges(PrivilegeManager pm, Authentication authentication) {
        ArrayList roles = PrivilegeManager.getRoleFromUsername(authentication);
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        HashSet<String> hasNoPrivDB = new HashSet<String>();
        if (filter != null) {
            try {
                for (Iterator ri = AuthorityRoleDAOManager.authorityAllocationIterator(filter); ri.hasNext();) {
                    Map.Entry roleEntry = (Map.Entry) ri.next();
                    AuthorityAllocation authAlloc = (AuthorityAllocation) roleEntry.getValue();
                    String roleName = authAlloc.getAuthority().getName();
                    for (int i = 0; i < roles.size(); i++) {
                        if (ComparatorUtils.equals(roleName, (String) roles.get(i))) {
                            hasNoPrivDB.addAll(authAlloc.getAllocation().getDSPrivilege());
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
        return hasNoPrivDB;
    }

    /**
     * Goes through every table data name and keeps those that addIfAccessible accepts.
     */
    private HashSet collectAccessibleDatasources(PrivilegeManager privilegeManager, HashSet hasNoPrivDB) {
        HashSet accessibleDBs = new HashSet();
        DatasourceManager dsrMgr = DatasourceManager.getInstance();
        for (Iterator names = dsrMgr.getTableDataNameIterator(); names.hasNext();) {
            String tableName = (String) names.next();
            addIfAccessible(dsrMgr.getTableData(tableName), hasNoPrivDB, tableName, accessibleDBs);
        }
        return accessibleDBs;
    }

    /**
     * Table data on a named DB connection, an SAP connection, or a stored procedure's named
     * connection is kept when that name is empty or in hasNoPrivDB. For example, a DB table on
     * connection "A" with set {"A"} is kept. DB or stored procedure data whose connection is not a
     * NameDatabaseConnection is not kept, and every other kind of table data is kept.
     */
    private void addIfAccessible(TableData tableData, HashSet hasNoPrivDB, String tableName, HashSet accessibleDBs) {
        if (tableData instanceof DBTableData) {
            DBTableData dbTableData = (DBTableData) tableData;
            Connection connection4Data = dbTableData.getDatabase();
            if (connection4Data instanceof NameDatabaseConnection) {
                String connectionName = ((NameDatabaseConnection) connection4Data).getName();
                if (hasNoPrivDB.contains(connectionName) || StringUtils.isEmpty(connectionName))
                    accessibleDBs.add(tableName);
            }
        } else if (tableData instanceof SAPTableData) {
            String connectionName = ((SAPTableData) tableData).getConnectionName();
            if (hasNoPrivDB.contains(connectionName) || StringUtils.isEmpty(connectionName))
                accessibleDBs.add(tableName);
        } else if (tableData instanceof StoreProcedure) {
            StoreProcedure storeProcedure = (StoreProcedure) tableData;
            Connection connection = storeProcedure.getDatabaseConnection();
            if (connection instanceof NameDatabaseConnection) {
                String connectionName = ((NameDatabaseConnection) connection).getName();
                if ((hasNoPrivDB.contains(connectionName)) || StringUtils.isEmpty(connectionName))
                    accessibleDBs.add(tableName);
            }
        } else {
            accessibleDBs.add(tableName);
        }
    }
}
