package com.fr.privilege.ui;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The way users log in: the server's own login page or one of the user's.
 */
public interface LoginUI extends XMLable {

    /**
     * Shows the login page in answer to the request.
     */
    public void showLogin(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
