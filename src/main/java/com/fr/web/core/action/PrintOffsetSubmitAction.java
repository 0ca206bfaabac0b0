/*
 * Saves a printer offset for the client's host under command "pt_submit". The session supplies the
 * remote address and template title. The "type" parameter selects one of three modes: reset the
 * current template to zero, apply to all templates, or apply to the current template. Each mode
 * ends in applyOffset, which looks up an existing record and passes its id to saveOffset.
 * saveOffset either stores the offset itself or links the host to another IP's offset, depending
 * on the copy_IP marker.
 */
package com.fr.web.core.action;

import com.fr.print.OffsetIPRelativeAction;
import com.fr.print.PrinterOffsetAction;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印偏移
 */
public class PrintOffsetSubmitAction implements ActionCMD {

    /**
     * 返回名称
     *
     * @return 模块名称
     */
    public String getCMD() {
        return "pt_submit";
    }

    /**
     * 指令
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话ID
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        // Parsed before the session check, so a missing or non-numeric type throws before anything
        // else happens.
        int type = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "type"));
        ReportSessionIDInfor sessionIDInfo = this.findSessionInfor(req, res, sessionID);
        // The timeout error has already been written by findSessionInfor.
        if (sessionIDInfo == null) {
            return;
        }
        String rhost =sessionIDInfo.getRemoteAddress();
        if (rhost == null || rhost.equals("")) {
            return;
        }

        float[] offset = {0, 0};
        offset[0] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_x"));
        offset[1] = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "offset_y"));

        // Either the marker "newOffset" or "localOffset", or another IP whose offset this host
        // should reuse.
        String copyIP = WebUtils.getHTTPRequestParameter(req, "copy_IP");

        this.applyOffsetByMode(type, rhost, offset, sessionIDInfo.getWebTitle(), copyIP);

    }

    /*
     * 查找该请求对应的Session信息
     * @param req,res用于出错处理 sessionID为查找依据
     */
    private ReportSessionIDInfor findSessionInfor(HttpServletRequest req,
                                                  HttpServletResponse res, String sessionID) {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) ReportSessionRegistry.getSessionInfo(sessionID);

        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    new StringBuffer().append("SessionID: \"").append(
                            sessionID).append("\" time out.").toString());
            return null;
        }

        return sessionIDInfor;
    }

    /*
     * 按照选择的模式应用偏移量
     * @param type 模式 cptName 模板
     * @params rhost ip offset 偏移量 cptName 模板
     */
    private boolean applyOffsetByMode(int type, String rhost, float[] offset, String cptName, String copy_IP) {
        // A type other than 0, 1 or 2 matches no case and returns false without touching any
        // settings.
        boolean isSuc = false;
        switch (type) {
            case 0:
                // Java zero-fills the array, so mode 0 saves {0, 0} for this template under
                // "localOffset". The submitted offsets and copy_IP are ignored.
                float[] initialOffset = new float[2];
                isSuc = applyOffsetSingle(rhost, initialOffset, cptName, "localOffset");
                break;
            case 1: //应用到所有报表模板
                // Drops this host's SINGLE entry for the current template first, so the new "ALL"
                // entry is what applies to it.
                removeOffsetSetting(rhost, cptName);
                isSuc = this.applyOffsetAll(rhost, offset, copy_IP);
                break;
            case 2: //应用到当前模板
                isSuc = applyOffsetSingle(rhost, offset, cptName, copy_IP);
                break;
        }

        return isSuc;
    }

    /*
     * 应用偏移量到所有模板
     */
    private boolean applyOffsetAll(String rhost, float[] offset, String type) {

        // An empty template name together with the "ALL" sign marks a host-wide setting.
        String cptName = "";
        String sign = "ALL";

        return this.applyOffset(rhost, offset, cptName, sign, type);
    }

    /*
     * 仅应用偏移量
     */
    private boolean applyOffsetSingle(String rhost, float[] offset, String cptName, String type) {

        String sign = "SINGLE";

        return this.applyOffset(rhost, offset, cptName, sign, type);

    }


    /*
     * 应用偏移量
     */
    private boolean applyOffset(String rhost, float[] offset, String cptName, String sign, String type) {
        String ip = rhost;

        // For the two markers the lookup uses the host itself. Any other value is treated as the
        // IP to read the offset from.
        if (type.equals("newOffset") || type.equals("localOffset")) {
            ip = rhost;
        } else {
            ip = type;
        }

        PrinterOffsetAction poa = new PrinterOffsetAction();
        List list = poa.getList(ip, cptName, sign, new StringPair2());

        // Only the first match is taken. If the list is empty, poa stays the freshly built object
        // and its id is what saveOffset receives.
        for (Iterator itr = list.iterator(); itr.hasNext(); ) {
            poa = (PrinterOffsetAction) itr.next();
            break;
        }

        return this.saveOffset(poa.getId(), rhost, type, offset, cptName, sign);

    }

    /*
     * 移除偏移量设置
     */
    private void removeOffsetSetting(String rhost, String cptName) {
        deleteOffsetSettings(rhost, cptName, "SINGLE", '0');
    }

    /*
     * 删除偏移量设置
     */
    private void deleteOffsetSettings(String rhost, String cptName,
                                      String sign, char type) {
        PrinterOffsetAction PONew = new PrinterOffsetAction();
        java.util.Map map = new HashMap();
        map.put("IP", rhost);

        // With a null template name the map filters by IP only.
        if (cptName != null) {
            map.put("CPTNAME", cptName);
            map.put("I_SIGN", sign);
        }

        // The character picks the removal call: '0' removeSetting, '1' deleteByMap, '2'
        // removeLinkSetting. Any other character removes nothing.
        switch (type) {
            case '0':
                PONew.removeSetting(map);
                break;
            case '1':
                PONew.deleteByMap(map);
                break;
            case '2':
                PONew.removeLinkSetting(map);
                break;
        }
    }

    /*
     * 保存偏移量
     */
    private boolean saveOffset(long id, String rhost, String type, float[] offset,
                               String cptName, String sign) {
        PrinterOffsetAction PONew = new PrinterOffsetAction(
                id, rhost, offset, cptName, sign);
        // In marker mode the host's link settings are removed and its own offset is written.
        // "newOffset" resets the id to -1 before the insert or update.
        if (type.equals("newOffset") || type.equals("localOffset")) {
            this.deleteOffsetSettings(rhost, cptName, sign, '2');
            if (type.equals("newOffset")) {
                PONew.setId(-1);
            }
            return PONew.insertOrUpdate(PONew);
        } else {
            // In copy mode the host's own offset rows are deleted, then a relation from this host
            // to record id is saved. It reuses the id of the first existing relation if one is
            // found.
            this.deleteOffsetSettings(rhost, cptName, sign, '1');
            OffsetIPRelativeAction OIPRANew = new OffsetIPRelativeAction();
            List list = OIPRANew.getRelativeList(id, rhost);
            for (Iterator itr = list.iterator(); itr.hasNext(); ) {
                OIPRANew = (OffsetIPRelativeAction) itr.next();
                break;
            }

            return PONew.insertOrUpdate(new OffsetIPRelativeAction(OIPRANew.getId(), id, rhost));
        }
    }

}
