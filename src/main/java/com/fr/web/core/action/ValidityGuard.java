package com.fr.web.core.action;

/**
 * The stamps that a settings page hands out (as fr_platform_version) and that a settings save
 * must send back unchanged: a save answers -1 to a stale page, and a save that passes renews its stamp.
 */
public class ValidityGuard {
    /**
     * Stamp of the email settings (sc_email_attr); -1 until a page hands one out.
     */
    public static long guardValue = -1;

    /**
     * Stamp of the cache settings (sc_cache_attrset); -1 until a page hands one out.
     */
    public static long lastCheckTime = -1;

    private ValidityGuard() {
    }
}
