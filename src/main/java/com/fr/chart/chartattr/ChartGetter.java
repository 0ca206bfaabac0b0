package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;
import com.fr.general.Inter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chart types of the chart module, in groups: column, line, area, map, GIS map, Gantt.
 */
public class ChartGetter extends BaseChartGetter {

    /**
     * The position of a name here is the index getChartTypes switches on and the index its
     * ChartName carries, so a new group needs a case at the same position. Each entry is a key for
     * Inter.getLocText.
     */
    private static final String[] GROUP_NAMES = {"ChartF-Column", "I-LineStyle_Line", "I-AreaStyle_Normal", "Chart-Map", "Chart-GisMap", "Chart-Gantt"};

    public int getChartNamesNumber() {
        return GROUP_NAMES.length;
    }

    /**
     * Builds new charts on every call. An index outside 0..5 gives an empty array rather than an
     * exception.
     */
    public BaseChart[] getChartTypes(int index) {
        switch (index) {
            case 0:
                // The fourth column type is the first one's plot made horizontal through the
                // setter.
                Bar2DPlot horizontal = new Bar2DPlot();
                horizontal.setHorizontal(true);
                return new BaseChart[]{new Chart(new Bar2DPlot()), new Chart(new Bar2DPlot(true)), new Chart(new Bar3DPlot()), new Chart(horizontal)};
            case 1:
                return new BaseChart[]{new Chart(new LinePlot()), new Chart(new LinePlot(true))};
            case 2:
                return new BaseChart[]{new Chart(new AreaPlot()), new Chart(new Area3DPlot())};
            case 3:
                return new BaseChart[]{new Chart(new MapPlot())};
            case 4:
                return new BaseChart[]{new Chart(new GisMapPlot())};
            case 5:
                return new BaseChart[]{new Chart(new GanttPlot())};
            default:
                return new BaseChart[0];
        }
    }

    public BaseChartNameInt[] getAllChartNames4Browser() {
        BaseChartNameInt[] names = new BaseChartNameInt[GROUP_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            // Names are localised on each call, so they follow the current locale.
            names[i] = new ChartName(Inter.getLocText(GROUP_NAMES[i]), i);
        }
        return names;
    }

    /**
     * A group name with its index.
     */
    public static class ChartName implements BaseChartNameInt {

        private String name;
        private int index;

        public ChartName(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }

        public JSONObject createJSON() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("name", name);
                jo.put("index", index);
            } catch (JSONException e) {
                // JSONException is checked; it is rethrown unchecked so createJSON needs no throws
                // clause.
                throw new IllegalStateException(e.getMessage());
            }
            return jo;
        }
    }
}
