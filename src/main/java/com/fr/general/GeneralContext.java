package com.fr.general;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvProvider;

/**
 * The current environment (the server's home folder) as the general classes see it, and the
 * listeners told when it changes.
 */
public class GeneralContext {
    private static EnvProvider envProvider;
    private static final List listeners = new ArrayList();

    private GeneralContext() {
    }

    public static EnvProvider getEnvProvider() {
        return envProvider;
    }

    /**
     * Makes provider the current environment and tells every listener.
     */
    public static void setEnvProvider(EnvProvider provider) {
        // The provider is set before listeners run, so getEnvProvider() inside envChanged()
        // already returns the new one.
        envProvider = provider;
        EnvChangedListener[] all;
        synchronized (listeners) {
            // The listeners are copied under the lock and told outside it. A listener may then add
            // listeners without a ConcurrentModificationException, and the lock is not held during
            // callbacks.
            all = (EnvChangedListener[]) listeners.toArray(new EnvChangedListener[listeners.size()]);
        }
        for (int i = 0; i < all.length; i++) {
            all[i].envChanged();
        }
    }

    public static void addEnvChangedListener(EnvChangedListener listener) {
        synchronized (listeners) {
            // A listener added twice is told twice; listeners are never removed.
            listeners.add(listener);
        }
    }

    /**
     * The settings file of that name in the environment's resources folder, or null when there is
     * no environment or no such file.
     */
    public static InputStream getResourceStream(String name) throws Exception {
        return envProvider == null ? null : envProvider.readBean(name, "resources");
    }
}
