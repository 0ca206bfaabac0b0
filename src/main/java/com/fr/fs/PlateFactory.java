package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.web.core.ReportDispatcher;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plates of the platform. The known plates are loaded by class name; a plate whose class is
 * missing or that says it is not supported (isSupport false) is left out. Each plate's services,
 * tables and role columns are registered when it is loaded.
 */
public class PlateFactory {
    /**
     * Plate name to class name, in the order the plates load.
     */
    private static final String[][] KNOWN_PLATES = {
            {"fmobile", "com.fr.fs.mobile.FMobilePlate"},
            {"schedule", "com.fr.schedule.SchedulePlate"},
            {"process", "com.fr.process.ProcessPlate"}
    };

    private static Map plates;

    private PlateFactory() {
    }

    /**
     * Plates load once, in KNOWN_PLATES order, and the LinkedHashMap keeps that order for
     * iteration and saving.
     */
    private static synchronized Map getPlates() {
        if (plates == null) {
            // The map is set before the loop, so registerPlate inside the loop does not come back
            // here.
            plates = new LinkedHashMap();
            for (int i = 0; i < KNOWN_PLATES.length; i++) {
                try {
                    // Throwable is caught so that a missing class, a link error or a failing
                    // constructor only leaves that one plate out.
                    FSPlate plate = (FSPlate) Class.forName(KNOWN_PLATES[i][1]).newInstance();
                    if (plate.isSupport()) {
                        registerPlate(KNOWN_PLATES[i][0], plate);
                    }
                } catch (Throwable e) {
                    FRContext.getLogger().info("Plate " + KNOWN_PLATES[i][0] + " is not loaded: " + e);
                }
            }
        }
        return plates;
    }

    /**
     * Adds a plate: its services are answered, its tables and role columns join the platform's.
     */
    public static synchronized void registerPlate(String plateName, FSPlate plate) {
        // A caller from outside first loads the known plates, so a known plate name cannot be
        // taken here ahead of them.
        if (plates == null) {
            getPlates();
        }
        // A name already registered is ignored, the first plate is kept, and its services are not
        // registered twice.
        if (plates.containsKey(plateName)) {
            return;
        }
        plates.put(plateName, plate);
        ReportDispatcher.registerGroupService(plate.service4Register());
        FSHelper.registerNecessaryMappers(plate.mappers4Register());
        FSHelper.addColumnFieldMappers4Company(plate.columnMappers4Company());
        FSHelper.putColumnFieldMappers4Custom(plate.columnMappers4Custom());
    }

    public static Iterator plateNameIterator() {
        return getPlates().keySet().iterator();
    }

    /**
     * The loaded plate of the name, or null.
     */
    public static FSPlate getPlateWithPlateName(String plateName) {
        // Getting a plate loads the known plates first.
        return (FSPlate) getPlates().get(plateName);
    }

    public static RelationFCMapper getRelationFCMapper4Company(String plateName) {
        FSPlate plate = getPlateWithPlateName(plateName);
        return plate == null ? null : plate.getRelationFCMapper4Company();
    }

    public static RelationFCMapper getRelationFCMapper4Custom(String plateName) {
        FSPlate plate = getPlateWithPlateName(plateName);
        return plate == null ? null : plate.getRelationFCMapper4Custom();
    }

    /**
     * Saves each loaded plate's module under the given parent module.
     */
    public static void savePlate2Module(DAOSession session, long parentId) throws Exception {
        for (Iterator it = plateNameIterator(); it.hasNext(); ) {
            // The names come from the same map, so the plate is never null. A plate with no module
            // saves nothing.
            Module module = getPlateWithPlateName((String) it.next()).plate2EntityModule(parentId);
            if (module != null) {
                session.save(module);
            }
        }
    }
}
