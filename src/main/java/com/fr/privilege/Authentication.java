package com.fr.privilege;

import java.io.Serializable;

/**
 * Who asks, with what proof, and what the authentication provider found out about him.
 */
public interface Authentication extends Serializable {

    /**
     * @return the one who asks, usually the user name
     */
    public Object getPrincipal();

    /**
     * @return the proof, usually the password
     */
    public Object getCredentials();

    /**
     * The roles the provider found for the principal, each known by name.
     */
    public Authority[] getAuthorities();

    public void setAuthorities(Authority[] authorities);

    public boolean isAuthenticated();

    /**
     * Set by whoever checked the credentials, not by the object itself.
     */
    public void setAuthenticated(boolean authenticated);

    /**
     * @return whether this is the root manager of the platform
     */
    public boolean isRoot();

    public void setRoot(boolean root);
}
