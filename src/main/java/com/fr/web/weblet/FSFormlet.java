/*
 * Builds the session for a form template served by the report server and attaches role-based
 * authentication taken from the HTTP session. createSessionIDInfor merges the formlet's own
 * parameters into the caller's dynamic map and reads the template through createForm. It then
 * pairs the form with an FSRoleAuthentication built from the role string that getUserRoleString
 * assembles from the session's authority and position attributes. Reading the template is
 * bracketed by FRLogManager start and end declarations, so a failure is logged against the
 * template path.
 */
package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.general.privilege.PrivilegeConstants;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.authentication.FSRoleAuthentication;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.FormSessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 报表服务器的数据填报
 */
public class FSFormlet extends ParameterFormlet{

    public FSFormlet(String path) {
        super(path);
    }

    public FSFormlet(String path, Map parameterMap) {
        super(path, parameterMap);
    }

    /**
     * 以request为参数创建SessionProvider
     * @param request 请求
     * @param remoteAddress ID
     * @param dynamicParameterMap 动态参数
     * @return SessionProvider
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest request, String remoteAddress, Map dynamicParameterMap) throws Exception {
        // The map passed in is modified: the formlet's parameters are added to it and replace any
        // dynamic entries with the same key.
        dynamicParameterMap.putAll(this.getParameterMap());
        return new FormSessionIDInfor(remoteAddress, createForm(request), this.tplPath, dynamicParameterMap, new FSRoleAuthentication(getUserRoleString(request)));
    }

    /**
     * 取得当前用户角色信息
     * @param httpRequest http请求
     * @return 角色信息字符串
     */
    private String getUserRoleString(HttpServletRequest httpRequest){
        // getSession(false) never creates a session, so a request without one falls straight
        // through to ROLE_UNDEFINED.
        HttpSession session = httpRequest.getSession(false);
        if(session!= null){
       	    Object authority = session.getAttribute("fr_authority");
            Object position = session.getAttribute("fr_userposition");
            //default
            if( authority == null && position == null ){
                return PrivilegeConstants.ROLE_UNDEFINED;
            }
            //authority
            FArray roleArray = new FArray();
            // The authority attribute is expected to hold either an FArray of roles or a single
            // String; any other type fails at the String cast.
            if(authority instanceof FArray){
                roleArray.add((FArray)authority);
            }else if(authority != null){
                roleArray.add((String)authority);
            }
            //userposition
            if(position instanceof FArray){
                FArray fa = (FArray) position;
                JSONObject j = null;
                // Each position is a JSONObject whose department and job title are joined into one
                // role name, e.g. departments "Sales" and jobTitle "Manager" give "SalesManager";
                // an entry missing either key is logged and skipped.
                for (int i = 0; i < fa.length(); i++) {
                    j = (JSONObject) fa.elementAt(i);
                    try {
                        roleArray.add(j.getString("departments") + j.getString("jobTitle"));
                    } catch (JSONException e) {
                        FRLogger.getLogger().info(e.getMessage());
                    }
                }
            }else if(position != null){
                roleArray.add((String)position);
            }
            // The list can still be empty here, for instance when every position entry lacked a
            // key, and then the undefined role is returned below.
            if( roleArray.length() > 0 ) {
                return roleArray.toString();
            }
        }
        return PrivilegeConstants.ROLE_UNDEFINED;
    }

    /**
     * 创建表单
     * @param request 请求
     * @throws Exception 读取模板失败时抛出
     */
    protected Form createForm(HttpServletRequest request) throws Exception {
        Form form = new Form();
        try{
            // The finally block keeps the start and end declarations paired, whether or not
            // reading succeeds.
            FRLogManager.declareResourceReadStart(tplPath);
            try{
                 form = FormIO.readForm(FRContext.getCurrentEnv(), tplPath);
            } catch (Exception e) {
                // A read failure is first packed by the log manager, then rewrapped below as a
                // plain Exception with the same message.
                throw FRLogManager.createLogPackedException(e);
            } finally{
                FRLogManager.declareResourceReadEnd();
            }
        }catch (Exception e){
            throw new Exception(e.getMessage(), e);
        }
        return form;

    }
}
