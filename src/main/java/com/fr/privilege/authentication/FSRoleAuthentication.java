package com.fr.privilege.authentication;

import com.fr.privilege.Authority;

/**
 * The authentication of a platform user, known only by his role string.
 */
public class FSRoleAuthentication extends AbstractCommonAuthentication {

    private static final long serialVersionUID = 1L;

    /**
     * The role is both the principal and the only authority. It counts as authenticated without a
     * provider check.
     */
    public FSRoleAuthentication(String role) {
        super(role, "");
        setAuthorities(new Authority[]{new Authority(role)});
        setAuthenticated(true);
    }

    /**
     * @return the role string, which stands for the user name
     */
    public String getUserName() {
        return (String) getPrincipal();
    }
}
