package com.fr.privilege.authentication;

/**
 * A user name with its password, still to be checked by the authentication provider.
 */
public class UsernamePasswordAuthentication extends AbstractCommonAuthentication {

    private static final long serialVersionUID = 1L;

    public UsernamePasswordAuthentication(String userName, String password) {
        super(userName, password);
    }

    /**
     * A null user name was stored as "", so this never returns null.
     */
    public String getUserName() {
        return (String) getPrincipal();
    }

    public String getPassword() {
        return (String) getCredentials();
    }
}
