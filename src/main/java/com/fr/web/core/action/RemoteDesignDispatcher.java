/*
 * Routes remote design requests: once the edition check passes, the cmd parameter picks the first
 * matching handler from a fixed table, which runs with one ActionContext and one lock shared by
 * all requests; any handler exception is logged and returned as text behind a fixed error prefix.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Description: 远程设计
 */
public final class RemoteDesignDispatcher extends AbstractServiceAction {
	public final static String ENCODING = "UTF-8";
	/**
	 * helper to dispatch action
	 */
	private final static ActionContext helper = new ActionContext();

	/**
	 * Every handler receives this same object, so handlers that synchronize on it serialize across
	 * all concurrent requests.
	 */
	private final static Object LOCK = new Object();

	/**
	 * Order matters only when two handlers share a command name, since matching stops at the first
	 * hit.
	 */
	private static ActionHandler[] handlers = {
			new TestConnectionAction(),
			new DesignLogoutAction(),
			new SignOutAction(),
			new DesignPrivilegeAction(),
			new DesignOpenAction(),
			new DesignReadResourceAction(),
			new DesignDeleteFileAction(),
			new TemplateExistAction(),
			new DesignGetLockAction(),
			new DesignReleaseLockAction(),
			new SaveResourceAction(),
			new DesignWriteResourceAction(),
			new CreateFolderAction(),
			new CreateFileAction(),
			new RenameFileAction(),
			new WritePrivilegeMapCMD(),
			new DesignTestConnectionCMD(),
			new DesignTableDataColumnsAction(),
			new DesignTableNamesAction(),
            new DesignSchemaAction(),
            new TablePreviewAction(),
            new DesignConnectionInfoAction(),
            new DesignDataPreviewAction(),
            new ColumnsAction(),
            new ListFileAction(),
            new SpColumnsAction(),
            new ListProcedureCMD(),
            new DesignPrivilegeMapReadAction(),
            new ProcedureParametersAction(),
            new ProcedureColumnsCMD(),
            new ProcedureCreatableTypesAction(),
            new CreateProcedureAction(),
            new DesignFileFolderAllowCMD(),
            new EnvGetRoleAction(),
            new DesignerVersionAction(),
            new DesignExecuteCMD(),
            new SupportedDatabaseTypesAction()
	};

	/**
	 * 操作编码
	 * @return 操作编码
	 */
	public String actionOP() {
        return "fr_remote_design";
    }

	/**
	 * 处理请求
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @throws Exception 异常
	 */
	public void handleRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {

        //如果不支持项目版本，就抛出异常
		if(!VT4FR.REMOTE_DESIGN.support()) {
			// Thrown before dispatch, so it is not turned into the error-prefix reply below.
			throw new RegistEditionException(VT4FR.REMOTE_DESIGN);
		}
		
		try{
			dispatch(req, res);
		} catch(InvalidUserException e) {
			FRContext.getLogger().error(e.getMessage(),e);
			// The error reply is written with UTF-8 through ENCODING.
			PrintWriter pw = WebUtils.createPrintWriter(res,ENCODING);
			pw.print("___FR_RUNTIME_ERROR_PREFIX___" + e.getMessage());
	        pw.flush();
	        pw.close();
		}
	}


	private static void dispatch(HttpServletRequest req, HttpServletResponse res) throws InvalidUserException {
		String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");

		try{
			handle(cmd, req, res);
		}catch(Exception e){
			// Wrapping every exception means the client sees the command name, e.g. cmd
			// design_list_file yields the prefix followed by "design_list_file error".
			throw new InvalidUserException(cmd + " error", e);
		}
	}

	private static void handle(String cmd, HttpServletRequest req, HttpServletResponse res) throws Exception {
		for(int i = 0; i< handlers.length; i++) {
			ActionHandler handler = handlers[i];
			// Matching ignores case; a missing cmd matches nothing, and an unknown one too,
			// leaving the response empty.
			if(handler.getCMD().equalsIgnoreCase(cmd)){
				handler.process(req, res, helper, LOCK);
				break;
			}
		}
	}



}
