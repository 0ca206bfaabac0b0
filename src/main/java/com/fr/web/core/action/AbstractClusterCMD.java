/*
 * Static helpers for cluster commands that run without a session. Two of them write HTML fragments
 * to a PrintWriter: one describes this node and one names the shared main node. The third forwards
 * a command to another cluster node over HTTP POST and returns the reply text. All three read node
 * details from the ClusterAction singleton.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class AbstractClusterCMD extends ActionNoSessionCMD {

    /**
     * Prints this node's name, IP, port and web app name, each followed by <br/>. When
     * ClusterAction has no self entry, it prints a red notice with the local IP and port instead.
     */
    protected static void printSelfService(PrintWriter out) {
        ClusterService service = ClusterAction.getInstance().getSelfService();
        if (service != null) {
            out.print("SELF:<br/>");
            out.print("ServiceName:" + service.getServiceName() + "<br/>");
            out.print("IP:" + service.getIp() + "<br/>");
            out.print("PORT:" + service.getPort() + "<br/>");
            out.print("WebAppName:" + service.getWebAppName() + "<br/>");
            out.print("<br/>");
        } else {
            out.print("<font color='red'>");
            out.print("Can not find Own Service Info. <br/>" + "LocalIP:" + ClusterAction.getInstance().getLocalIp() + "<br/>" + "LocalPort:" + ClusterAction.getInstance().getLocalPort() + "<br/>");
            out.print("</font><br/>");
        }
    }

    protected static void printMainService(PrintWriter out) {
        // Nothing is printed unless the cluster config uses a shared store.
        if (ClusterConfigManager.getInstance().isUseShare()) {
            ClusterService mainService = ClusterAction.getInstance().getMainService();
            // When no main service is found, the conditional yields null, which string
            // concatenation prints as the text "null".
            out.print("<font color='blue'>" + "Main Service Name: " + (mainService == null ? null : mainService.getServiceName() + "<br/>" + "<font>"));
        }
    }

    protected static String requestOperation(ClusterService findService, String operation) throws IOException {
        // 请求参数
        PostMethod method = new PostMethod("http://" + findService.getIp() + ":" + findService.getPort() + "/" + findService.getWebAppName() + "/" + ConfigManager.getInstance().getServletMapping());
        method.addParameter("op", "fr_cluster");
        method.addParameter("cmd", operation);

        // 发送请求
        HttpClient httpClient = new HttpClient();
        int result = httpClient.executeMethod(method);
        // Any status other than 200 is returned as its number in text, so a 500 reply yields "500"
        // instead of a body.
        if (result != 200) {
            return "" + result;
        }
        // The finally block releases the connection after the body has been read, even if reading
        // throws.
        try {
            return method.getResponseBodyAsString();
        } finally {
            method.releaseConnection();
        }
    }
}
