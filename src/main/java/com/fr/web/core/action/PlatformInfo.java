package com.fr.web.core.action;

/**
 * The stamp that the data connections page (sc_getconnectioninfo) hands out as
 * fr_platform_version: -1 until first handed out.
 */
public class PlatformInfo {

    /**
     * Static, so one stamp is shared by every request. -1 means none handed out yet.
     */
    public static long version = -1L;

    private PlatformInfo() {
    }
}
