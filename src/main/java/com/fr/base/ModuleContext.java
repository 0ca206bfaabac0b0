package com.fr.base;

import com.fr.stable.module.Module;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts modules by class name, each once; a module that can't be made or fails to start is
 * logged and the others go on.
 */
public class ModuleContext {

    /**
     * Class name to the module started under it.
     */
    private static final Map MODULES = new HashMap();

    private ModuleContext() {
    }

    /**
     * Starts the module of a class, unless it was started already.
     *
     * @param className the module's class name
     * @return whether the module is started (now or before)
     */
    public static boolean startModule(String className) {
        Module module;
        // The lock covers only the lookup and creation. start() runs outside it, so a slow module
        // does not hold up the others.
        synchronized (MODULES) {
            if (className == null) {
                return false;
            }
            if (MODULES.containsKey(className)) {
                return true;
            }
            try {
                module = (Module) Class.forName(className).newInstance();
            } catch (Throwable e) {
                FRContext.getLogger().error("Module " + className + " can't be loaded: " + e, e);
                return false;
            }
            // Registered before start(), so a later call returns true even when this start is
            // still running or fails.
            MODULES.put(className, module);
        }
        try {
            module.start();
            FRContext.getLogger().info("Module " + className + " started.");
            return true;
        } catch (Throwable e) {
            FRContext.getLogger().error("Module " + className + " failed to start: " + e, e);
            return false;
        }
    }
}
