package com.fr.privilege.authentication;

import com.fr.privilege.Authority;

/**
 * An authentication without user name: anonymous, or holding authorities that were given
 * elsewhere (then it counts as authenticated).
 */
public class FreeAuthentication extends AbstractCommonAuthentication {

    private static final long serialVersionUID = 1L;

    /**
     * No name, no authorities, and not authenticated until a provider marks it.
     */
    public FreeAuthentication() {
        super("", "");
    }

    public FreeAuthentication(Authority[] authorities) {
        this();
        setAuthorities(authorities);
        setAuthenticated(true);
    }
}
