package com.fr.privilege.session;

import com.fr.general.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps the privilege information of the logged-in user in his session.
 */
public class PrivilegeInfoSessionMananger {

    public static final String LOADER_KEY = "fr_current_privilege_loader";

    private PrivilegeInfoSessionMananger() {
    }

    /**
     * Logs the loader's user in: the session keeps the loader, the user name (fr_username) and
     * the role names (fr_authority). PrivilegeManager.logout2SessionInfo logs him out.
     */
    public static void login(BasePrivilegeLoader loader, HttpSession session, HttpServletResponse res) {
        // The loader must not be null. The new loader replaces any earlier user's in the same
        // session.
        session.setAttribute(LOADER_KEY, loader);
        if (loader.getUserName() != null) {
            session.setAttribute("fr_username", loader.getUserName());
        } else {
            // Removing the name keeps an earlier user's fr_username from outliving a login without
            // a name.
            session.removeAttribute("fr_username");
        }
        session.setAttribute("fr_authority", loader.getAuthorities());
    }

    private static BasePrivilegeLoader getLoader(HttpSession session) {
        Object loader = session == null ? null : session.getAttribute(LOADER_KEY);
        // A missing session, no attribute, or an attribute of another type all count as nobody
        // logged in.
        return loader instanceof BasePrivilegeLoader ? (BasePrivilegeLoader) loader : null;
    }

    /**
     * @return the role names of the logged-in user, null when nobody is logged in
     */
    public static FArray getCurrentAuthorities(HttpSession session) {
        BasePrivilegeLoader loader = getLoader(session);
        return loader == null ? null : loader.getAuthorities();
    }

    public static String getCurrentUserName(HttpSession session) {
        BasePrivilegeLoader loader = getLoader(session);
        return loader == null ? null : loader.getUserName();
    }

    public static FArray getCurrentDepartmentAndPost(HttpSession session) {
        BasePrivilegeLoader loader = getLoader(session);
        return loader == null ? null : loader.getDepartmentAndPost();
    }
}
