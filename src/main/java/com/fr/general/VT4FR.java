package com.fr.general;

/**
 * The licensed functions. No licence can be had here, so no function is supported and no licence
 * is ever available.
 */
public enum VT4FR {
    PRIVILIGE,
    ONLINE_WRITE,
    DATA_ANALYSIS,
    MOBILE_SHOW,
    MOBILE_BI,
    INTERACTIVE_CHART,
    MUITI_EXCEL_IMPORT,
    REMOTE_DESIGN,
    PARAMETER_INTERFACE,
    BS_DESIGNER,
    SCHEDULE;

    /**
     * Whether the current licence supports this function: never.
     */
    public boolean support() {
        // Every caller that checks support() takes the unsupported path.
        return false;
    }

    /**
     * Whether the given licence file content is a valid licence: never.
     */
    public static boolean isLicAvailable(byte[] bytes) {
        // Every input is rejected, null or empty included.
        return false;
    }

    /**
     * Called after a new licence file was stored; the functions stay unsupported.
     */
    public static void refreshFuntions() {
        // Nothing is reread; only the change is logged.
        FRLogger.getLogger().info("Licence file changed; licensed functions stay unavailable.");
    }
}
