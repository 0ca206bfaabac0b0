package com.fr.web.core.action;

/**
 * The stamp that the server settings page (sc_get_configinfo) hands out as fr_platform_version
 * and that a save of those settings must send back: -1 until first handed out.
 */
public class PlatformVersion {

    public static long timestamp = -1;

    private PlatformVersion() {
    }
}
