/*
 * Answers the "cluster_share" op by resolving a service name for a shared report across the
 * cluster. It reads the book path, SN and VT request parameters and rejects blank or invalid
 * values with an "Error:" text reply. It then strips those keys and "gzip" from the request's
 * parameter map and looks up the ClusterShareInfo registered for the book path. The reply is "SN:"
 * followed by the name that getServiceName returns. One shared instance is handed out by
 * getInstance, and process always delegates to writeClusterShare.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.ClusterShareInfo;
import com.fr.web.core.ReportShare4ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  集群共享的相应请求
 */
public class ClusterShareAction extends BaseService {

    public static final String BOOK_PATH_PARAM = "CS_BOOKPATH";
    public static final String SN_PARAM = "CS_SN";
    public static final String VT_PARAM = "CS_VT";


    public static final String CLUSTER_SHARE_OP = "cluster_share";

    private static ClusterShareAction INSTANCE = new ClusterShareAction();

    private ClusterShareAction() {
    }


    public static ClusterShareAction getInstance() {
        return INSTANCE;
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        this.writeClusterShare(req, res);

    }

    public String actionOP() {
        return CLUSTER_SHARE_OP;
    }


    private void writeClusterShare(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String bookPath = req.getParameter(BOOK_PATH_PARAM);
        String sn = req.getParameter(SN_PARAM);
        long 
            vt = -1;
        PrintWriter wr = WebUtils.createPrintWriter(res);

        try {
            // Long.parseLong also throws NumberFormatException on a missing parameter (null), so
            // an absent VT takes this error reply too.
            vt = Long.parseLong(req.getParameter(VT_PARAM));
        } catch (NumberFormatException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            wr.write("Error:"  + e.getMessage());
            wr.flush();
            return;
        }

        // Zero is accepted as a VT, but any negative value is rejected alongside a blank path or
        // SN.
        if (StringUtils.isBlank(bookPath) || StringUtils.isBlank(sn) || vt < 0 ) {
            wr.write("Error:Request Info Error. BookPath :" + bookPath + ", SN :" + sn + ", VT :" + vt);
            wr.flush();
            return;
        }

        Map paramMap = WebUtils.parameters4SessionIDInfor(req);
        Map copyMap = WebUtils.dealWithExecuteParamMap(paramMap);

        // Leaves only the caller's other parameters, which getServiceName receives as the
        // parameter map.
        copyMap.remove("gzip");
        copyMap.remove(BOOK_PATH_PARAM);
        copyMap.remove(SN_PARAM);
        copyMap.remove(VT_PARAM);

        wr.write("SN:" + queryServiceName(bookPath, sn, copyMap, vt));
        wr.flush();
        wr.close();
    }



    private static String queryServiceName(String bookPath, String sn, Map paramMap, long vt) {
        ClusterShareInfo shareInfo = ReportShare4ClusterManager.getInstance().getClusterShareInfo(bookPath);

        // Mutates the map passed in, so the caller's map also loses "fr_from".
        paramMap.remove("fr_from");
        return shareInfo.getServiceName(sn, paramMap, vt);
    }


}
