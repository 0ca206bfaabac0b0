package com.fr.report.analysis.core;

import org.json.JSONObject;

import java.util.List;

/**
 * A sort of the expanded cells of an analysis sheet: ascending or descending (type 0), or in a
 * custom order (type 1).
 */
public abstract class AnalysisSort extends Analysis {

    /**
     * Makes the sort that the JSON's "type" names; an unknown type gives null.
     */
    public static AnalysisSort parse(JSONObject jo) throws Exception {
        // A JSON without "type" reads as 0, ascending or descending.
        int type = jo.optInt("type", 0);
        if (type == 0) {
            return new AnalysisAscDescSort(jo);
        } else if (type == 1) {
            return new AnalysisRegSort(jo);
        }
        // Callers must check for null before sorting.
        return null;
    }

    /**
     * Reorders the list of cell infos in place.
     */
    public abstract void sort(List li);
}
