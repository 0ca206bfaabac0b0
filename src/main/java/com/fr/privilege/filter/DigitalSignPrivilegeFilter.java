/*
 * Accepts a request only when its target file name carries an RSA signature from an outside
 * system, checked with a public key that PrivilegeFilterManager fetches from keyURL. doFilter
 * takes the first non-blank target parameter, requires a hex signature and a millisecond
 * timestamp, rejects timestamps more than 90 seconds old, rebuilds the signed string and verifies
 * it. filter turns the three result codes into votes, and init4Server starts fetching the key.
 * keyURL is the only saved state, stored under the PFKEYURL tag.
 */
package com.fr.privilege.filter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DigitalSignPrivilegeFilter extends BasePrivilegeFilter {

    private static final String XML_TAG = "PFKEYURL";

    /**
     * Maximum signature age, 90,000 ms (90 seconds).
     */
    private static final long TIMEOUT_LONG = 90000L;

    /**
     * Checked in this order; the first non-blank value is taken as the signed file name.
     */
    private static final String[] CHECK_NAMES = new String[]{
            "reportlet",
            "reportlets",
            "chartlet",
            "formlet",
            "resultlet"
    };

    /**
     * Internal results of doFilter, which filter maps to votes.
     */
    private static final int SUCCESS = 1;
    private static final int TIMEOUT = 0;
    private static final int ERROR = -1;

    private String keyURL = null;

    public DigitalSignPrivilegeFilter() {
    }

    public DigitalSignPrivilegeFilter(String keyURL) {
        this.keyURL = keyURL;
    }

    public String getKeyURL() {
        return keyURL;
    }

    public void setKeyURL(String keyURL) {
        this.keyURL = keyURL;
    }


    public void init4Server() {
        PrivilegeFilterManager.init();
    }

    public PrivilegeVote filter(HttpServletRequest req) {
        int value = doFilter(req);
        if (value == SUCCESS) {
            return PrivilegeVoteImpls.SUCCESS;
        } else if (value == TIMEOUT) {
            return PrivilegeVoteImpls.MP_AUTH_TIMEOUT;
        } else if (value == ERROR) {
            return PrivilegeVoteImpls.MP_ROLE_ERROR;
        }
        return super.filter(req);
    }


    private int doFilter(HttpServletRequest req) {
        String filename = null;
        for (int i = 0; i < CHECK_NAMES.length; i++) {
            filename = BaseUtils.getHTTPRequestParameter(req, CHECK_NAMES[i]);
            if (StringUtils.isNotBlank(filename)) {
                break;
            }
        }
        // A request naming no target file passes without any signature check.
        if (StringUtils.isBlank(filename)) {
            return SUCCESS;
        }
        String ret = BaseUtils.getHTTPRequestParameter(req, "fr_dsigninfo");
        if (StringUtils.isBlank(ret)) {
            return ERROR;
        }

        String startTimeLong = BaseUtils.getHTTPRequestParameter(req, "fr_dscurrenttime");
        if (StringUtils.isBlank(startTimeLong)) {
            return ERROR;
        }
        try {
            long time = Long.parseLong(startTimeLong);
            // Example: a timestamp 100,000 ms old exceeds 90,000 and gives TIMEOUT; a non-numeric
            // value throws NumberFormatException and gives ERROR.
            if (System.currentTimeMillis() - time > TIMEOUT_LONG) {
                return TIMEOUT;
            }

        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return ERROR;
        }

        // The user name comes only from an existing session; without one it is left out of the
        // signed string.
        HttpSession session = req.getSession(false);
        String username = null;
        if (session != null) {
            username = (String) session.getAttribute("fr_username");
        }

        String servletPath = BaseUtils.getHTTPRequestParameter(req, "op");

        // signed content: filename[&op]&time[&username]
        StringBuffer sb = new StringBuffer();
        // Example: file "a.cpt", op "write", time "123456" and user "u1" give
        // "a.cpt&write&123456&u1"; with no op and no session it is "a.cpt&123456". The signer must
        // build the same string.
        sb.append(filename).append(servletPath == null ? "" : "&" + servletPath).
                append("&").append(startTimeLong).
                append(username == null ? "" : "&" + username);

        try {
            // The string is taken as ISO-8859-1 bytes, and the signature is hex-decoded by
            // RSAUtils before checking.
            byte[] signed = sb.toString().getBytes("ISO-8859-1");
            if (PrivilegeFilterManager.verify(signed, RSAUtils.hexStringToBytes(ret))) {
                return SUCCESS;
            }
        } catch (UnsupportedEncodingException e) {
            FRContext.getLogger().error(e.getMessage(), e);

            return ERROR;
        }

        // A signature that does not verify, or no key being available, gives ERROR.
        return ERROR;
    }


    /**
     * Only a PFKEYURL child element is read; its text becomes keyURL.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (XML_TAG.equals(reader.getTagName())) {
                keyURL = reader.getElementValue();
            }
        }
    }

    /**
     * Writes the base filter's XML, which is empty, then the key URL tag when one is set.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (keyURL != null) {
            writer.startTAG(XML_TAG).
                    textNode(keyURL).
                    end();
        }
    }

    public Object clone() throws CloneNotSupportedException {

        DigitalSignPrivilegeFilter filter = (DigitalSignPrivilegeFilter) super.clone();
        filter.keyURL = this.keyURL;

        return filter;
    }

    public int getID() {

        // Identifier of the digital-sign filter kind.
        return 2;
    }
}
