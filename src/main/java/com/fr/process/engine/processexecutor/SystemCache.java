package com.fr.process.engine.processexecutor;

import com.fr.process.pdl.processdefine.SystemOfProcesses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The systems of processes, by name, read from the database once.
 */
public class SystemCache {
    private static Map systems;

    private SystemCache() {
    }

    /**
     * Loaded on first use only; later changes in the database are not seen. If findAll throws,
     * systems stays null and the next call tries again. Every access holds the class lock, since
     * the map is a plain HashMap.
     */
    private static synchronized Map systems() throws Exception {
        if (systems == null) {
            Map loaded = new HashMap();
            List all = SystemOfProcesses.findAll();
            for (int i = 0; i < all.size(); i++) {
                SystemOfProcesses system = (SystemOfProcesses) all.get(i);
                loaded.put(system.getName(), system);
            }
            systems = loaded;
        }
        return systems;
    }

    /**
     * The name of the system that holds the process: the one that lists it, or else one named
     * after it.
     */
    public static synchronized String getOrCreateSystemName(String processName) throws Exception {
        // The first system that lists the process wins. With none, the process name itself is
        // returned, and no system is made or stored.
        for (java.util.Iterator it = systems().values().iterator(); it.hasNext(); ) {
            SystemOfProcesses system = (SystemOfProcesses) it.next();
            if (system.getProcessNames().contains(processName)) {
                return system.getName();
            }
        }
        return processName;
    }

    public static synchronized SystemOfProcesses getSystem(String systemName) throws Exception {
        return (SystemOfProcesses) systems().get(systemName);
    }

    public static synchronized void addSystemOfProcesses(SystemOfProcesses system) throws Exception {
        // This changes only the cache; storing is left to SystemOfProcesses.save or update.
        systems().put(system.getName(), system);
    }
}
