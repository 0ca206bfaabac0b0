package com.fr.privilege.providers.dao;

import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Checks a typed password against the one kept in the user table data.
 */
public interface PasswordValidator extends XMLable, Serializable {

    /**
     * @param localPassword  the password the user typed
     * @param remotePassword the password kept for him (perhaps encoded)
     * @return whether they match
     */
    public boolean validatePassword(String localPassword, String remotePassword);
}
