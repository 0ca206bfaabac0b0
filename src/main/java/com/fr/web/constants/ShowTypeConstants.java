package com.fr.web.constants;

/**
 * The values of the request parameter showtype: how a reportlet is shown.
 */
public interface ShowTypeConstants {

    /**
     * Shown by the analysis (view) policy.
     */
    public static final int SHOW_TYPE_VIEW = 0;

    /**
     * Shown page by page (the paged preview).
     */
    public static final int SHOW_TYPE_PAGE = 1;
}
