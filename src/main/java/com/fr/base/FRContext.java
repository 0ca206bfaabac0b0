package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

import java.util.Locale;

/**
 * The server's context: the current Env, the logger and the locale.
 */
public class FRContext {

    private static Env currentEnv;

    private FRContext() {
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Makes env current, here and for the general classes (whose env-changed listeners are told).
     */
    public static void setCurrentEnv(Env env) {
        // The local field and GeneralContext are both updated, so the two always agree.
        currentEnv = env;
        GeneralContext.setEnvProvider(env);
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    /**
     * The server's locale, the JVM's default one.
     */
    public static Locale getLocale() {
        // Follows any change to the JVM default.
        return Locale.getDefault();
    }
}
