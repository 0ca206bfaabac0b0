package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The answer of a privilege check, which also knows how to tell the browser.
 */
public interface PrivilegeVote {

    /**
     * @return whether the request may go on
     */
    public boolean isPermitted();

    /**
     * Answers the request that was turned away (nothing when permitted).
     */
    public void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
