package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;

/**
 * The state every authentication keeps: principal, credentials, authorities and the outcome.
 */
public abstract class AbstractCommonAuthentication implements Authentication {

    private static final long serialVersionUID = 1L;

    private Object principal;
    private Object credentials;
    /**
     * Authorities are never null: setAuthorities turns null into an empty array.
     */
    private Authority[] authorities = new Authority[0];
    private boolean authenticated = false;
    private boolean root = false;

    protected AbstractCommonAuthentication(Object principal, Object credentials) {
        // Null becomes "", so getPrincipal and getCredentials never return null, and the
        // subclasses' String casts hold.
        this.principal = principal == null ? "" : principal;
        this.credentials = credentials == null ? "" : credentials;
    }

    public Object getPrincipal() {
        return principal;
    }

    public Object getCredentials() {
        return credentials;
    }

    public Authority[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(Authority[] authorities) {
        this.authorities = authorities == null ? new Authority[0] : authorities;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
