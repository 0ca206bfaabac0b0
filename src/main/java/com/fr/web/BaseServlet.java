package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.ModuleContext;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlets' base: init makes the Env over the webapp's WEB-INF folder current and starts the
 * servlet's module; every request goes to ReportDispatcher.
 */
public abstract class BaseServlet extends HttpServlet {

    /**
     * The class name of the module this servlet starts.
     */
    public abstract String moduleToStart();

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Only the first servlet to init makes the Env; later ones keep whichever Env is already
        // current.
        if (FRContext.getCurrentEnv() == null) {
            String webInf = WebUtils.getWebINFPath(config.getServletContext());
            if (webInf == null) {
                // Without a WEB-INF folder on disk no FolderEnv can be made, so init fails here.
                throw new ServletException("The webapp has no folder on disk to serve from.");
            }
            FRContext.setCurrentEnv(new FolderEnv(webInf));
        }
        String module = null;
        try {
            module = moduleToStart();
        } catch (Throwable e) {
            FRContext.getLogger().error("The module of " + getClass().getName() + " is not there: " + e, e);
        }
        ModuleContext.startModule(module);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // GET and POST are answered the same way.
        ReportDispatcher.dealWithRequest(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        ReportDispatcher.dealWithRequest(req, res);
    }
}
