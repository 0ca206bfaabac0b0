package com.fr.general.web;

/**
 * Names of the request parameters that steer the server itself and are no report parameters.
 */
public class ParameterConsts {
    /** every such name */
    public static final String[] ALL = new String[]{
        "op", "cmd", "sessionID", "reportlet", "format",
        "__parameters__", "__locale__", "__pi__", "__bypagesize__", "__cutpage__", "__isdebug__",
        "__cumulatepagenumber__", "__showtoolbar__", "__embed__", "__redirect__", "__layout__",
        "__isjmeter__", "__mobileapp__", "__editable__", "__chartsize__", "__chartsourcename__",
        "__widgetname__", "__index__", "__reportletpath__", "__cache__", "__isContent__",
        "__attachlist__"
    };
}
