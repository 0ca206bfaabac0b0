package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ShowWorkBookPolicy;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to convenient users
 * to create a new weblet. In addition,
 * a set of convenient methods for web are
 * also added.
 * 
 */
public class ReportletUtils {
    
    /**
     * Create a embedded report used to dispaly report. This is the best
     * way to create one report. If you need your report to be modified,
     * can be constructed in the inheriting way.
     * 
     * @param path Template path
     * @param policy Display policy for report.
     * @return The report After build.
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String path, 
            ShowWorkBookPolicy policy, Map parameters) {
        // This differs from the two-argument form only in passing the parameter map on.
        return new EmbeddedTplReportlet(path, policy, parameters);
    }
    
    /**
     * Create a embedded report used to dispaly report. 
     * 
     * This is the best way to create one report. If you need your report 
     * to be modified, can be constructed in the inheriting way.
     * 
     * @param path Template path
     * @param policy Display policy for report.
     * @return The report After build.
     */
    public static EmbeddedTplReportlet createEmbeddedReportlet(String path, 
            ShowWorkBookPolicy policy) {
        return new EmbeddedTplReportlet(path, policy);
    }
    
    /**
     * Create a embedded Formlet. 
     * @param path The template path of the formlet
     * @param parameters The parameters to execute formlet.
     * @return The weblet to be embedded.
     */
    public static Weblet createEmbeddedFormlet(String path, Map parameters) {
        // Built through StableFactory by the name "EmbeddedTplFormlet". The array holds the
        // constructor arguments in order: path, then parameters.
        return StableFactory.createWeblet("EmbeddedTplFormlet", 
                new Object[]{path, parameters});
    }
    
    /**
     * Create a embedded Formlet. 
     * @param path The template path of the formlet
     * @return The weblet to be embedded.
     */
    public static Weblet createEmbeddedFormlet(String path) {
        // Same lookup with the path as the only argument.
        return StableFactory.createWeblet("EmbeddedTplFormlet", new Object[]{path});
    }
    
    /**
     * Let the weblet deal with the request, errors are logged.
     * @param req The servlet request
     * @param res The servlet response
     * @param weblet the weblet
     */
    public static void webletDealWith(HttpServletRequest req, HttpServletResponse res, Weblet weblet) {
        // Any Exception, runtime ones included, is caught and only its message is logged. The
        // caller gets no sign of failure, and no stack trace is written.
        try {
            weblet.dealWeblet(req, res);
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage());
        }
    }
}
