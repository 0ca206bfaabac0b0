package com.fr.web.core.action;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends an operation (a command of the cluster service) to the service named by "service", or to
 * every other service of the cluster, and writes what each one answered.
 */
public class ClusterOperationCMD extends AbstractClusterCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ClusterAction.getInstance().initSelfServices(req);
        String operation = WebUtils.getHTTPRequestParameter(req, "operation");
        String target = WebUtils.getHTTPRequestParameter(req, "service");
        PrintWriter out = WebUtils.createPrintWriter(res);
        // an operation that sends operations on would go round the cluster
        if (StringUtils.isBlank(operation) || getCMD().equals(operation)) {
            out.print("Error:No operation to send.");
            out.flush();
            out.close();
            return;
        }
        // This server's own service is printed first, before the answers.
        printSelfService(out);
        ClusterService self = ClusterAction.getInstance().getSelfService();
        ClusterService[] services = ClusterConfigManager.getInstance().getServices();
        for (int i = 0; i < services.length; i++) {
            String name = services[i].getServiceName();
            // When "service" is given, only the service with that name is asked. Otherwise every
            // service but this one is asked, and all of them when no self service is set.
            if (target != null ? !target.equals(name) : (self != null && self.getServiceName().equals(name))) {
                continue;
            }
            out.print(name + ":<br/>");
            try {
                out.print(requestOperation(services[i], operation));
            } catch (IOException e) {
                // An IOException from one service is printed in its place, and the remaining
                // services are still asked.
                out.print("<font color='red'>Error:" + e.getMessage() + "</font>");
            }
            out.print("<br/>");
        }
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "cluster_operation";
    }
}
