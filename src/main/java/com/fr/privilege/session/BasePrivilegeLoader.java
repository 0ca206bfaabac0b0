package com.fr.privilege.session;

import com.fr.general.FArray;

import java.io.Serializable;

/**
 * The privilege information of a logged-in user: his name, his roles and his departments and
 * posts.
 */
public class BasePrivilegeLoader implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private FArray authorities;

    public BasePrivilegeLoader(String userName, FArray authorities) {
        this.userName = userName;
        // An empty array replaces null, so getAuthorities and the session's fr_authority are never
        // null.
        this.authorities = authorities == null ? new FArray() : authorities;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return the names of the user's roles
     */
    public FArray getAuthorities() {
        return authorities;
    }

    /**
     * @return the user's departments and posts, as JSON objects with departments and jobTitle;
     *         a plain login has none
     */
    public FArray getDepartmentAndPost() {
        // Always empty here, and a new array on each call.
        return new FArray();
    }
}
