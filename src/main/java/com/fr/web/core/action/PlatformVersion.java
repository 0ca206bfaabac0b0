package com.fr.web.core.action;

/**
 * The stamp that the server settings page (sc_get_configinfo) hands out as fr_platform_version
 * and that a save of those settings (sc_cache_attrset, sc_email_attr) must send back: a save
 * answers -1 to a stale page, and one that passes renews the stamp. -1 until first handed out.
 */
public class PlatformVersion {

    /**
     * Static, so one stamp is shared by every request. -1 means none handed out yet.
     */
    public static long timestamp = -1;

    private PlatformVersion() {
    }
}
