package com.fr.schedule.util;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where a schedule run saves its files, and the parameter combinations a task runs its template with.
 */
public class ScheduleUtils {
    /**
     * The folder of the server's home that holds the results when a task names none.
     */
    public static final String DEFAULT_REPOSITORY = "schedule";

    private ScheduleUtils() {
    }

    /**
     * The folder of a task's results.
     *
     * @param repository the task's folder: absolute, relative to the server's home, or blank
     */
    public static File getTaskDirFile(String repository, String taskName) {
        File repo;
        // A blank folder means <home>/schedule.
        if (StringUtils.isBlank(repository)) {
            repo = new File(FRContext.getCurrentEnv().getPath(), DEFAULT_REPOSITORY);
        } else {
            repo = new File(repository);
            // A relative folder is resolved against the server's home, not the working directory.
            if (!repo.isAbsolute()) {
                repo = new File(FRContext.getCurrentEnv().getPath(), repository);
            }
        }
        // The characters \ / : * ? " < > | become "_", so "a/b:c" gives the folder "a_b_c" and
        // never a subfolder. Different names can share a folder: "a/b" and "a:b" both give "a_b".
        // A null taskName throws.
        return new File(repo, taskName.replaceAll("[\\\\/:*?\"<>|]", "_"));
    }

    /**
     * The folder of one run of a task: the task's folder, then the fire time (yyyyMMddHHmmss).
     */
    public static File getTaskTimeDirFile(String repository, String taskName, Date fireTime) {
        // With this pattern, text order is time order; listSaved relies on that to list runs
        // newest first. The time is formatted in the JVM's default time zone.
        return new File(getTaskDirFile(repository, taskName), new SimpleDateFormat("yyyyMMddHHmmss").format(fireTime));
    }

    /**
     * The parameter maps a task's template runs with. Formula values are computed with the
     * calculator; a parameter whose value is an array (an FArray, array or collection of more
     * than one value) takes each of its values in turn, so the maps are every combination of
     * the array parameters' values.
     *
     * @return {the list of maps, the list of the array parameters (with their values)}
     */
    public static Object[] createCartesianParameterMapList(Parameter[] parameters, Calculator cal) {
        Map single = new HashMap();
        List arrayParameters = new ArrayList();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            Object value = evaluate(parameters[i].getValue(), cal);
            Object[] values = toArray(value);
            // A one-element array stands for its only value, an empty one for null, and any other
            // value for itself.
            if (values != null && values.length > 1) {
                arrayParameters.add(new Parameter(parameters[i].getName(), new FArray(values)));
            } else {
                single.put(parameters[i].getName(), values == null ? value : (values.length == 0 ? null : values[0]));
            }
        }
        List maps = new ArrayList();
        maps.add(single);
        // Each array parameter multiplies the maps by its number of values, so a with 2 values and
        // b with 3 give 6 maps. With no array parameter the list holds only the single map.
        for (int i = 0; i < arrayParameters.size(); i++) {
            Parameter p = (Parameter) arrayParameters.get(i);
            Object[] values = ((FArray) p.getValue()).asObjects();
            List next = new ArrayList();
            for (int m = 0; m < maps.size(); m++) {
                for (int v = 0; v < values.length; v++) {
                    // Each combination gets a fresh copy, so no two maps share entries.
                    Map map = new HashMap((Map) maps.get(m));
                    map.put(p.getName(), values[v]);
                    next.add(map);
                }
            }
            maps = next;
        }
        return new Object[]{maps, arrayParameters};
    }

    private static Object evaluate(Object value, Calculator cal) {
        String formula = null;
        if (value instanceof Formula) {
            formula = ((Formula) value).getContent();
        } else if (value instanceof String && ((String) value).startsWith("=")) {
            formula = (String) value;
        }
        // Without a calculator, formula text is passed on unevaluated.
        if (formula == null || cal == null) {
            return value;
        }
        try {
            return cal.evalValue(formula);
        } catch (Exception e) {
            // A formula that fails keeps its original value, so the run goes on.
            FRContext.getLogger().error("[Schedule] Bad parameter formula " + formula + ": " + e.getMessage());
            return value;
        }
    }

    private static Object[] toArray(Object value) {
        if (value instanceof FArray) {
            return ((FArray) value).asObjects();
        }
        if (value instanceof Object[]) {
            return (Object[]) value;
        }
        if (value instanceof Collection) {
            return ((Collection) value).toArray();
        }
        return null;
    }
}
