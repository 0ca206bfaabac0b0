package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether a request may open what it asks for.
 */
public interface PrivilegeFilter extends XMLable {

    /**
     * Called once the filter becomes the server's filter.
     */
    public void init4Server();

    /**
     * A null vote is treated as MP_ROLE_ERROR by PrivilegeFilterRegister.
     */
    public PrivilegeVote filter(HttpServletRequest req);

    /**
     * @return the kind of filter: 0 user and password, 1 authority control, 2 digital sign
     */
    public int getID();
}
