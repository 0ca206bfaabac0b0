/*
 * Caches the RSA public key used to verify digital signatures, loading it over HTTP from the
 * active DigitalSignPrivilegeFilter's keyURL. init drops the cached key and, when a digital-sign
 * filter is active, starts toGetPublicKey, which retries on a timer until the key loads; verify
 * also loads it on demand. The key, attempt counter and timer are static and shared by all
 * callers, and key loading and retry scheduling are synchronized on the class. The key service
 * must answer with a decimal modulus and exponent joined by "&".
 */
package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.core.RSAUtils;
import com.fr.stable.StringUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

import java.math.BigInteger;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PrivilegeFilterManager {


    public static HashMap remoteWebPreview = new HashMap();

    public static Timer PRIVILEGE_FILTER_TIMER = null;


    /**
     * Milliseconds used for the HTTP connect and read timeouts and as the unit of the retry delay.
     */
    public static int TIME_OUT = 2000;

    private static PublicKey publicKey = null;

    /**
     * Counts fetch attempts; init does not reset it, so after a re-init the delays continue from
     * the earlier count.
     */
    private static int toGetKeyCount = 0;

    public static void init() {
        publicKey = null;// a filter saved with another key URL must not keep the old key
        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        if (filter instanceof DigitalSignPrivilegeFilter) {
            toGetPublicKey(false);
        }
    }

    /**
     * The first call, with fetchNow false, only schedules; each timer run fetches and schedules
     * again while the key is still missing. Delay is count squared times 2000 ms: 2 s, then 8 s,
     * then 18 s. Retries stop once the key loads or the active filter is no longer a digital-sign
     * filter.
     */
    private static synchronized void toGetPublicKey(boolean fetchNow) {

        toGetKeyCount++;

        if (fetchNow) {
            try {
                getPublicKey();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        if (!(filter instanceof DigitalSignPrivilegeFilter)) {
            return;
        }
        if (publicKey == null) {
            // retry with a delay growing by the square of the attempt count
            PRIVILEGE_FILTER_TIMER = new Timer();
            PRIVILEGE_FILTER_TIMER.schedule(new TimerTask() {
                public void run() {
                    toGetPublicKey(true);
                }
            }, toGetKeyCount * toGetKeyCount * TIME_OUT);
        }
    }


    /**
     * Returns at once if a key is cached. It throws when no digital-sign filter is active, the URL
     * is blank, the POST fails or returns a status other than 200, or the body cannot be parsed.
     * Example body "12345&65537" gives modulus 12345 and exponent 65537.
     */
    public static synchronized void getPublicKey() throws Exception {
        if (publicKey != null) {
            return;
        }
        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        if (!(filter instanceof DigitalSignPrivilegeFilter)) {
            throw new Exception("No DigitalSign Settings Info exists!");
        }
        DigitalSignPrivilegeFilter dsf = (DigitalSignPrivilegeFilter) filter;
        String keyURL = dsf.getKeyURL();

        if (StringUtils.isBlank(keyURL)) {
            throw new Exception("Get PublicKey Url is blank");
        }

        PostMethod postMethod = new PostMethod(keyURL);
        HttpClient httpClient = new HttpClient();
        httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(TIME_OUT);
        httpClient.getHttpConnectionManager().getParams().setSoTimeout(TIME_OUT);
        int statusCode = -1;
        try {
            statusCode = httpClient.executeMethod(postMethod);
        } catch (Exception e) {
            throw new Exception("Get PublicKey method failed, error info is " + e.getMessage());
        }
        if (statusCode != 200) {
            throw new Exception("Get PublicKey method failed, status is : " + statusCode);
        }

        try {
            String ret = postMethod.getResponseBodyAsString();
            if (StringUtils.isBlank(ret)) {
                throw new Exception("Get PublicKey failed, response is " + ret);
            }

            // response format: modulus&exponent
            String[] results = ret.split("&");
            // String.split drops trailing empty parts, so "m&e&" still yields two parts, while
            // "a&b&c" yields three and is rejected.
            if (results == null || results.length != 2) {
                throw new Exception("Get PublicKey failed, response style is wrong");
            }
            BigInteger modulus = null;
            BigInteger exponent = null;
            try {
                modulus = new BigInteger(results[0]);
                exponent = new BigInteger(results[1]);
            } catch (Exception e) {
                throw new Exception("Generate PublicKey failed, response style is wrong, modulus str is " + results[0] + ", exponent str is " + results[1]);
            }
            publicKey = RSAUtils.generateRSAPublicKey(modulus, exponent);
            if (publicKey != null) {
                FRContext.getLogger().infoWithServerLevel("Get PF KEY Successfully!");
            }
        } finally {
            // The HTTP connection is released whether parsing succeeded or threw.
            postMethod.releaseConnection();
        }

    }

    /**
     * A missing key is fetched on the calling thread; any fetch or verify failure is logged and
     * returns false instead of throwing, so signed requests are refused until a key is available.
     */
    public static boolean verify(byte[] data, byte[] signed) {

        if (publicKey == null) {
            try {
                getPublicKey();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
                return false;
            }

        }
        if (publicKey == null) {
            FRContext.getLogger().error("No publicKey exists, verify failed.");
            return false;
        }
        try {
            return RSAUtils.verify(data, signed, publicKey);
        } catch (Exception e) {
            FRContext.getLogger().error("Privilege Filter Verify Failed " + e.getMessage(), e);
        }

        return false;
    }


}
