/*
 * Switches privilege control to the base filter by installing a BasePrivilegeFilter on the manager
 * and registering one. It then persists the manager and replies with a success or failure status.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.BasePrivilegeFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserPasswordControlSaveCMD extends ActionNoSessionCMD {

    public UserPasswordControlSaveCMD(){

    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The manager and the register each get their own BasePrivilegeFilter instance.
        PrivilegeManager.getInstance().setPrivilegeFilter(new BasePrivilegeFilter());
        PrivilegeFilterRegister.registPrivilegeFilter(new BasePrivilegeFilter());

        // The in-memory switch is already made, so a failed save below still leaves the base
        // filter active while the reply reports failure.
        PrintWriter jout = WebUtils.createPrintWriter(res);
        try{
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            jout.println("{'status':'success'}");
        }catch(Exception e){
            jout.println("{'status':'failure'}");
        }
        jout.flush();
        jout.close();
    }

    @Override
    public String getCMD() {
        return "user_password_control_save";
    }
}
