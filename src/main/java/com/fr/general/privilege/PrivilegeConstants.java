package com.fr.general.privilege;

/**
 * Names recorded for visitors whose user or role is not known.
 */
public class PrivilegeConstants {
    /** user name of a visitor who has not logged in */
    public static final String USER_UNLOGIN = "Unlogin";
    /** role of a visitor who has not logged in */
    public static final String ROLE_UNKNOWN = "Unknown";
    /** role of a logged-in visitor for whom no role is given */
    public static final String ROLE_UNDEFINED = "Undefined";
}
