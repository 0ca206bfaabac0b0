/*
 * Changes the key used to encrypt report templates. After checking the old and new keys, it
 * decrypts every file in the reportlet folder with the current key, stores the new key, and
 * re-encrypts the files with it.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 该服务完成工况的解密 修改 和加密功能
 */
public class ChangeEcpKeyCMD extends EcpEncodeCMD {

    public String getCMD() {
        return "ecp_re";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        String newKey = BaseUtils.getHTTPRequestParameter(req, "new_key");
        String oldKey = BaseUtils.getHTTPRequestParameter(req, "old_key");
        String msg = "";

        // The checks run in sequence and each overwrites msg, so the last failing check decides
        // the message. Any failure leaves the templates untouched.
        if (!validatePassword(oldKey) || !validatePassword(newKey)) {
            msg = Inter.getLocText("ECP_error_input");
        }

        if (!ComparatorUtils.equals(oldKey, XMLEncryptUtils.getKEY())) {
            msg = Inter.getLocText("ECP_error_pwd");
        }

        if (ComparatorUtils.equals(newKey, oldKey)) {
            msg = Inter.getLocText("ECP_error_same");
        }

        if (StringUtils.isEmpty(msg)) {
            //填报管理时, 先解密所有填报模板
            decodeAllReportlets();

            XMLEncryptUtils.setKEY(newKey);

            //填报管理时, 再用新密码加密所有填报模板
            if (StringUtils.isNotBlank(newKey)) {
                encodeAllAndRespond(res);
            }
        } else {
            writeResponse(msg, res);
        }
    }

    /**
     * 解密报表目录下的所有文件
     */
    private void decodeAllReportlets() {
        XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
    }
}
