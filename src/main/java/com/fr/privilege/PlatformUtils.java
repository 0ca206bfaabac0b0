package com.fr.privilege;

import com.fr.general.FArray;
import com.fr.stable.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Helpers for a login that the platform has already done.
 */
public class PlatformUtils {

    private PlatformUtils() {
    }

    /**
     * The authorities of a user whom the platform has logged in in this session (the session
     * holds the platform's key "fr_fs_auth_key" and the roles in "fr_authority").
     *
     * @return the authorities, empty when the platform has logged nobody in
     */
    public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res) {
        // Passing false keeps an anonymous request from creating a session.
        HttpSession session = req.getSession(false);
        // Without the platform's key, any roles in the session are ignored.
        if (session == null || session.getAttribute("fr_fs_auth_key") == null) {
            return new Authority[0];
        }
        Object roles = session.getAttribute("fr_authority");
        if (roles instanceof FArray) {
            FArray array = (FArray) roles;
            Authority[] authorities = new Authority[array.length()];
            for (int i = 0; i < authorities.length; i++) {
                // Each role is taken as its text with String.valueOf, so a null element becomes
                // "null".
                authorities[i] = new Authority(String.valueOf(array.elementAt(i)));
            }
            return authorities;
        }
        // A single role may be kept as a plain string; an empty one gives no roles.
        if (roles instanceof String && StringUtils.isNotEmpty((String) roles)) {
            return new Authority[]{new Authority((String) roles)};
        }
        return new Authority[0];
    }

    /**
     * @return the names of the authorities, as kept in the session
     */
    public static FArray obtainAuthority(Authority[] authorities) {
        FArray array = new FArray();
        // A null array gives an empty FArray, and null entries are skipped.
        for (int i = 0; authorities != null && i < authorities.length; i++) {
            if (authorities[i] != null) {
                array.add(authorities[i].getName());
            }
        }
        return array;
    }
}
