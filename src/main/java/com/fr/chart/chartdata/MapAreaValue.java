/*
 * Holds the titled numeric values shown for one map area, kept in insertion order, and serializes
 * them as a JSON object with a titleValues array. GisMapTableDefinition fills one instance per
 * address by calling addTitleValue once per usable series.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapAreaValue;
import com.fr.base.chartdata.BaseMapTitleValue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A Class for AreaName Value
 * GIS MAP
 */
public class MapAreaValue implements BaseMapAreaValue {

    private List titleValues = new ArrayList();

    public MapAreaValue() {
        super();
    }

    public MapAreaValue(BaseMapTitleValue value) {
        super();
        titleValues.add(value);
    }

    /**
     * Returns true when the list is empty or when every entry has an empty title. A single entry
     * with a non-empty title makes it false.
     */
    public boolean isTitleValueNull() {
        if (titleValues.size() <= 0) {
            return true;
        }
        boolean isNull = true;
        for (int i = 0, size = titleValues.size(); i < size; i++) {
            if (StringUtils.isNotEmpty(((BaseMapTitleValue) (titleValues.get(i))).getTitle())) {
                isNull = false;
                break;
            }
        }
        return isNull;
    }
    
    /**
     * Returns the first entry's value, or 0 when the list is empty, so an empty area reads the
     * same as one whose first value is 0.
     */
    public double getFirstTitleValue(){
        if(titleValues.size() <= 0){
            return 0;
        }
        return ((BaseMapTitleValue)(titleValues.get(0))).getValue();
    }

    public void clearTitleValues() {
        titleValues.clear();
    }

    public void addTitleValue(BaseMapTitleValue value) {
        titleValues.add(value);
    }

    /**
     * An out-of-range index yields a fresh default MapTitleValue rather than null.
     */
    public MapTitleValue getTitleValue(int index) {
        if (index >= 0 && index < titleValues.size()) {
            return (MapTitleValue) titleValues.get(index);
        }
        return new MapTitleValue();
    }

    public int titleValueSize() {
        return titleValues.size();
    }

    /**
     * Produces {"titleValues": [...]} with one element per entry, in insertion order, each built
     * by that entry's own toJSONObject.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject valueNames = new JSONObject();
        JSONArray valueArray = new JSONArray();
        for (int i = 0, size = titleValues.size(); i < size; i++) {
            valueArray.put(((MapTitleValue) titleValues.get(i)).toJSONObject());
        }
        valueNames.put("titleValues", valueArray);
        return valueNames;
    }


}
