/*
 * Routes requests within a cluster of report servers. A singleton lazily resolves this server's
 * own cluster service, first from the cluster configuration and otherwise by its site-local IP and
 * request port, together with the main service. Every environment change resets that lookup.
 * redirectIfNeeded takes a target service name from an explicit cluster_redirect parameter, a
 * session ID prefix or an attachment id prefix. When that name is another known service, the
 * request is proxied there as an HTTP POST and the remote headers and body are copied back. The
 * "fr_cluster" op is handed to the cluster info and operation commands.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterAction extends BaseService {

    public static final String CLUSTER_OP = "fr_cluster";
    /**
     * Cleared by the environment listener and set once initSelfServices has resolved the services;
     * it is always read and written through INSTANCE.
     */
    private boolean initialized = false;

    /**
     * Filled only when the configuration cannot resolve the self service directly; used for the
     * fallback lookup and shown in the diagnostic output.
     */
    private String localIp = null;
    private String localPort = null;
    private ClusterService selfService = null;
    private ClusterService mainService = null;


    private static ClusterAction INSTANCE = new ClusterAction();
    private static ActionNoSessionCMD[] ACTIONS = new ActionNoSessionCMD[]{new ClusterInfoCMD(), new ClusterOperationCMD()};

    static {
        // another home has its own cluster.xml: this server's service is looked up again
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                // Clearing the flag makes the next redirectIfNeeded call resolve the self and main
                // services again against the new environment's configuration.
                INSTANCE.initialized = false;
            }
        });
    }

    public static ClusterAction getInstance() {
        return INSTANCE;
    }

    public String actionOP() {
        return CLUSTER_OP;
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // The op argument is not used here; choosing between the two commands is left to the
        // dispatcher, which receives both.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, ACTIONS);
    }


    public ClusterService getSelfService() {
        return selfService;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLocalPort() {
        return localPort;
    }

    public ClusterService getMainService() {
        return mainService;
    }


    private static void redirectRequest(HttpServletRequest req, HttpServletResponse res, ClusterService targetService, ClusterService selfService, NameValuePair[] nameValuePairs) throws IOException {
        PostMethod method = buildRedirectMethod(req, targetService, selfService, nameValuePairs);
        HttpClient client = new HttpClient();
        // A non-200 status is only logged; the remote response's headers and body are still
        // relayed to the client.
        int statusCode = client.executeMethod(method);
        if (statusCode != 200) {
            FRContext.getLogger().error(new StringBuffer().append("Cluster Redirect Method failed: ").append(method.getStatusLine()).toString());
        }

        try {
            Header[] responseHeaders = method.getResponseHeaders();
            for (int i = 0; i < responseHeaders.length; i++) {
                // These two headers are skipped because the body is streamed again through this
                // response, so the container frames it itself.
                if (responseHeaders[i].getName().equalsIgnoreCase("transfer-encoding") || responseHeaders[i].getName().equalsIgnoreCase("content-length")) {
                    continue;
                }
                res.setHeader(responseHeaders[i].getName(), responseHeaders[i].getValue());
            }

            InputStream in = method.getResponseBodyAsStream();
            if (in != null) {
                Utils.copyBinaryTo(in, res.getOutputStream());
            }
        } finally {
            // Releasing in finally returns the connection even when copying the body fails.
            method.releaseConnection();
        }
    }

    private static PostMethod buildRedirectMethod(HttpServletRequest req, ClusterService targetService, ClusterService selfService, NameValuePair[] nameValuePairs) {
        PostMethod method = buildPostMethod(req, targetService);

        // Every request parameter is forwarded as a form field, but a multi-valued parameter sends
        // only its first value, since getParameter returns the first.
        Enumeration paramEnu = req.getParameterNames();
        while (paramEnu.hasMoreElements()) {
            String paramName = (String) paramEnu.nextElement();
            NameValuePair nameValuePair = new NameValuePair();
            nameValuePair.setName(paramName);
            nameValuePair.setValue(req.getParameter(paramName));
            method.addParameter(nameValuePair);
        }
        // This marker makes the receiving server's redirectIfNeeded return false, so a forwarded
        // request is not forwarded a second time.
        method.addParameter("__redirect_from", selfService == null ? "unknown" : (selfService.getServiceName() + ""));

        Enumeration headerEnu = req.getHeaderNames();
        while (headerEnu.hasMoreElements()) {
            String headerName = (String) headerEnu.nextElement();
            // Host must describe the target rather than this server, and content-length must match
            // the new form body, so both are dropped; headers named "refer" are dropped as well.
            if (headerName.equalsIgnoreCase("host")) {
                continue;
            }
            if (headerName.equalsIgnoreCase("refer")) {
                continue;
            }
            if (headerName.equalsIgnoreCase("content-length")) {
                continue;
            }
            method.setRequestHeader(headerName, req.getHeader(headerName));
        }
        // Extra parameters are added after the copied ones; redirectIfNeeded passes null here.
        if (nameValuePairs != null) {
            method.addParameters(nameValuePairs);
        }
        return method;
    }

    private static PostMethod buildPostMethod(HttpServletRequest req, ClusterService targetService) {

        PostMethod method = new PostMethod(new StringBuffer().append("http://").append(targetService.getIp()).append(":").append(targetService.getPort()).append("/").append(targetService.getWebAppName()).append("/").append(ConfigManager.getInstance().getServletMapping()).toString());
        method.addParameter("gzip", "false");
        return method;
    }

    public void initSelfServices(HttpServletRequest req) {
        // Resolution runs once per environment; without the flag, every request would repeat the
        // configuration lookup.
        if (!INSTANCE.initialized) {
            selfService = ClusterConfigManager.getInstance().resolveSelfServices();
            if (selfService == null) {
                try {
                    // As a fallback it prefers a site-local IPv4 address of this host, else the
                    // address the request arrived on; the port always comes from the request.
                    localIp = ClusterAction.getLocalSiteAddress();
                    if (localIp == null) {
                        localIp = req.getLocalAddr();
                    } else {
                        localIp = localIp.trim();
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                localPort = String.valueOf(req.getLocalPort()).trim();
                // If either value is empty, the self service stays null, and redirectIfNeeded then
                // treats every known service it is asked for as remote.
                if (StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)) {
                    selfService = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(localIp, localPort);
                }
            }

            // The main service is looked up on every initialization, whichever way the self
            // service was resolved.
            mainService = ClusterConfigManager.getInstance().resolveMainServices();
            INSTANCE.initialized = true;
        }
    }


    public static boolean redirectIfNeeded(HttpServletRequest req, HttpServletResponse res, String reportlet, String sessionID) throws IOException {
        INSTANCE.initSelfServices(req);
        //如果已经转发过了,就不用转发了.
        if (req.getParameter("__redirect_from") != null) {
            return false;
        }
        String lookupServiceName = null;
        String redirect = req.getParameter("cluster_redirect");
        // The target is chosen in this order: the cluster_redirect parameter, then the session ID
        // up to its first underscore, then, for reportlets starting with "attach", the id
        // parameter up to its first underscore. For example, session ID "node2_abc" selects
        // service "node2".
        if (redirect != null) {
            lookupServiceName = redirect;
        } else if (sessionID != null) {
            String[] sessIDS = sessionID.split("_");
            if (sessIDS.length > 0) {
                lookupServiceName = sessIDS[0];
            }
        } else if (reportlet != null && reportlet.startsWith("attach")) {
            String id = WebUtils.getHTTPRequestParameter(req, "id");
            if (id != null) {
                String[] ids = id.split("_");
                if (ids.length > 0) {
                    lookupServiceName = ids[0];
                }
            }
        }
        ClusterService self = INSTANCE.selfService;
        if (lookupServiceName != null) {
            // A request meant for this server, or one naming a service the configuration does not
            // know, is handled locally by returning false.
            if (self != null && self.getServiceName().equals(lookupServiceName)) {
                return false;
            }

            ClusterService lookupService = ClusterConfigManager.getInstance().getService(lookupServiceName);
            if (lookupService != null) {
                // Returning true tells the caller the response has already been filled from the
                // remote server.
                redirectRequest(req, res, lookupService, self, null);
                return true;
            }
        }
        return false;
    }

    private static void printSelfInfo(PrintWriter pw) {
        ClusterService self = INSTANCE.selfService;
        // Writes an HTML fragment. When the self service is unknown, it shows in red the local IP
        // and port used for the failed lookup.
        if (self != null) {
            pw.print("SELF:<br/>");
            pw.print(new StringBuffer().append("ServiceName:").append(self.getServiceName()).append("<br/>").toString());
            pw.print(new StringBuffer().append("IP:").append(self.getIp()).append("<br/>").toString());
            pw.print(new StringBuffer().append("PORT:").append(self.getPort()).append("<br/>").toString());
            pw.print(new StringBuffer().append("WebAppName:").append(self.getWebAppName()).append("<br/>").toString());
            pw.print("<br/>");
        } else {
            pw.print("<font color='red'>");
            pw.print(new StringBuffer().append("Can not find Own Service Info. <br/>LocalIP:").append(INSTANCE.getLocalIp()).append("<br/>LocalPort:").append(INSTANCE.getLocalPort()).append("<br/>").toString());
            pw.print("</font><br/>");
        }
    }

    private static void printMainServiceInfo(PrintWriter pw) {
        ClusterConfigManager cm = ClusterConfigManager.getInstance();
        // Shown only when the configuration uses sharing; a missing main service prints "Main
        // Service Name: null".
        if (cm.isUseShare()) {
            ClusterService mainService = INSTANCE.getMainService();
            pw.print("<font color='blue'>Main Service Name: " + (mainService == null ? null : (mainService.getServiceName() + "<br/><font>")));
        }
    }

    private static String requestOperation(ClusterService targetService, String op) throws IOException {
        PostMethod method = new PostMethod(new StringBuffer().append("http://").append(targetService.getIp()).append(":").append(targetService.getPort()).append("/").append(targetService.getWebAppName()).append("/").append(ConfigManager.getInstance().getServletMapping()).toString());
        // Sends only the op parameter. A non-200 reply returns the status code as text instead of
        // a body, for example "404".
        method.addParameter("op", op);
        HttpClient client = new HttpClient();
        int statusCode = client.executeMethod(method);
        if (statusCode != 200) {
            return new StringBuffer().append("").append(statusCode).toString();
        }

        try {
            return method.getResponseBodyAsString();
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * 获取本机ip地址
     *
     * @return 返回IP
     * @throws Exception 异常
     */
    public static String getLocalSiteAddress() throws Exception {
        Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
        InetAddress ip = null;
        // Interfaces and their addresses are scanned in enumeration order and the first match
        // wins. If no interface has a match, null makes initSelfServices fall back to the
        // request's local address.
        while (e.hasMoreElements()) {
            NetworkInterface ni = e.nextElement();
            Enumeration<InetAddress> ee = ni.getInetAddresses();
            while (ee.hasMoreElements()) {
                ip = ee.nextElement();
                //只返回内网,非loopback,非ipv6的ip
                if (ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                    return ip.getHostAddress();
                }
            }
        }
        return null;
    }

    /**
     * 给字符串添加本机集群服务名前缀
     *
     * @param key 原始字符串
     * @return 返回结果
     */
    public static String addServicePrefix(String key) {
        ClusterService selfService = ClusterAction.getInstance().getSelfService();
        // The prefix matches what redirectIfNeeded reads back as the part before the first
        // underscore. For example, service "node2" and key "abc" give "node2_abc"; without a self
        // service name, the key is returned unchanged.
        if (selfService != null && selfService.getServiceName() != null) {
            key = selfService.getServiceName() + "_" + key;
        }
        return key;
    }
}
