package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Checks who a user is and finds his roles: no check, table data, LDAP or an HTTP page.
 */
public interface AuthenticationProvider extends XMLable, Serializable {

    /**
     * Checks the authentication and fills in its outcome and authorities.
     *
     * @return whether the user may log in
     * @throws Exception when the check cannot be made, or the root manager's password is wrong
     */
    public boolean authenticate(Authentication authentication) throws Exception;

    /**
     * @return all the roles that this provider knows
     */
    public Authority[] listAuthorities() throws Exception;

    /**
     * @return the kind: -1 none, 0 table data, 1 LDAP, 2 HTTP
     */
    public int uType();
}
