/*
 * Copies the reportlet folder to a path given in the request, then sets a new encryption key and
 * encodes all templates through the parent command.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EcpBackupAction extends EcpEncodeCMD {
    @Override
    public String getCMD() {
        return "ecp_bak";
    }

    /**
     * 备份模板目录
     *
     * @param req                      请求
     * @param res                      响应
     * @param sessionID                连接
     * @throws Exception 加解密异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
                          String sessionID) throws Exception {
        String path = BaseUtils.getHTTPRequestParameter(req, "path");
        String str = BaseUtils.getHTTPRequestParameter(req, "pwd");
        // An empty path ends the request before the password is checked, and no response body is
        // written.
        if (StringUtils.isEmpty(path)) {
            return;
        }

        // The password must pass the parent's check first; on failure a localized error is written
        // and nothing is copied or encoded.
        if (!validatePassword(str)) {
            writeResponse(Inter.getLocText("ECP_error_input"), res);
            return;
        }
        File bakPath = new File(path);
        // The copy runs before the key is set and the encoding starts, so the backup holds the
        // templates as they were before encoding.
        Utils.copy(XMLEncryptUtils.getReportletFolder(), bakPath);
        XMLEncryptUtils.setKEY(str);
        encodeAllAndRespond(res);
    }
}
