package com.fr.privilege.providers;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;

/**
 * What every authentication provider shares: the platform's root manager logs in with the
 * password kept by PrivilegeManager, whatever the provider.
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Marks the authentication as the root manager's when it names him with his password.
     *
     * @return whether it is the root manager's
     * @throws Exception when it names the root manager with a wrong password
     */
    protected boolean isRootManager(Authentication authentication) throws Exception {
        if (authentication == null) {
            return false;
        }
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // Any other principal returns false and leaves the authentication untouched, so the
        // provider checks it as usual.
        if (!ComparatorUtils.equals(pm.getRootManagerName(), authentication.getPrincipal())) {
            return false;
        }
        // An unset root password is compared as the empty string.
        String password = pm.getRootManagerPassword() == null ? "" : pm.getRootManagerPassword();
        if (!ComparatorUtils.equals(password, authentication.getCredentials())) {
            // Both flags are cleared before throwing, so an authentication that succeeded earlier
            // does not stay authenticated.
            authentication.setRoot(false);
            authentication.setAuthenticated(false);
            throw new Exception(Inter.getLocText("Privilege-Password_Wrong"));
        }
        authentication.setRoot(true);
        authentication.setAuthenticated(true);
        // The only authority is ROOT_ROLE, which Allow lets through every check.
        authentication.setAuthorities(new Authority[]{new Authority(PrivilegeManager.ROOT_ROLE)});
        return true;
    }

    /**
     * A provider that keeps no roles lists none.
     */
    public Authority[] listAuthorities() throws Exception {
        return new Authority[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
