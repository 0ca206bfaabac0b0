package com.fr.web.core.action;

import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cluster as this server sees it: its own service, the main service and every service of the settings.
 */
public class ClusterInfoCMD extends AbstractClusterCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // This runs before anything is printed, so that printSelfService has the self service set
        // from this request.
        ClusterAction.getInstance().initSelfServices(req);
        PrintWriter out = WebUtils.createPrintWriter(res);
        printSelfService(out);
        printMainService(out);
        // The answer is HTML lines, one per service as name:ip:port/webapp, not JSON.
        out.print("SERVICES:<br/>");
        ClusterService[] services = ClusterConfigManager.getInstance().getServices();
        for (int i = 0; i < services.length; i++) {
            out.print(services[i].getServiceName() + ":" + services[i].getIp() + ":" + services[i].getPort()
                    + "/" + services[i].getWebAppName() + "<br/>");
        }
        out.flush();
        out.close();
    }

    public String getCMD() {
        return "cluster_info";
    }
}
