/*
 * Handles "ecp_de", running XMLEncryptUtils' decoding over every file in the reportlet folder,
 * then resetting its stored key. The action writes no response.
 */
package com.fr.web.core.action;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *	将加密xml文件进行还原。
 */
public class XmlDecryptAction implements ActionCMD {
	/**
	*	cmd
	*/
    public String getCMD() {
        return "ecp_de";
    }
    
    /**
     *	具体的action
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception{
        XMLEncryptUtils.decodeAllFile(XMLEncryptUtils.getReportletFolder());
        // The key is reset only after the whole folder has been processed.
        XMLEncryptUtils.setKEY("");
    }
}
