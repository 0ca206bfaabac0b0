package com.fr.chart.chartdata;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.script.Calculator;
import org.junit.Test;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The normal, map and Gantt data definitions build their chart data from the rows of a table data.
 */
public class TableDefinitionTest {

    /**
     * Every column is typed Object, so each cell keeps the Java type given in the row. Rows are
     * added in array order, and the expected category, series and step orders below follow first
     * appearance in that order.
     */
    private static EmbeddedTableData table(String[] columns, Object[][] rows) {
        EmbeddedTableData table = new EmbeddedTableData();
        for (int i = 0; i < columns.length; i++) {
            table.addColumn(columns[i], Object.class);
        }
        for (int i = 0; i < rows.length; i++) {
            table.addRow(Arrays.asList(rows[i]));
        }
        return table;
    }

    /**
     * getValueAt gives a Number, and an empty series/category pair would fail the doubleValue call
     * here, so empty pairs are checked on getSeries_value_2D instead.
     */
    private static double value(NormalChartData data, int series, int category) {
        return data.getValueAt(series, category).doubleValue();
    }

    @Test
    public void normalDataFromADatabaseTable() throws Exception {
        // The DBTableData below opens its own connection to this same in-memory URL, so it reads
        // the table created here. The table is dropped in the finally so the name can be created
        // again in the same JVM.
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:chartdef", "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE sales (region VARCHAR(10), product VARCHAR(10), amount INT)");
        st.execute("INSERT INTO sales VALUES ('North', 'Tea', 10), ('South', 'Tea', 40), ('North', 'Milk', 7),"
                + " ('North', 'Tea', 5)");
        try {
            // the series are the products, the categories the regions; rows of a pair add up
            OneValueCDDefinition def = new OneValueCDDefinition();
            def.setTableData(new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                    "jdbc:hsqldb:mem:chartdef", "SA", ""), "SELECT region, product, amount FROM sales"));
            // HSQLDB stores unquoted identifiers in upper case, so the result columns are REGION,
            // PRODUCT and AMOUNT, and the names must be given that way.
            def.setCategoryName("REGION");
            def.setSeriesColumnName("PRODUCT");
            def.setValueColumnName("AMOUNT");
            NormalChartData data = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
            assertArrayEquals(new Object[]{"North", "South"}, data.getCategory_array());
            assertArrayEquals(new Object[]{"Tea", "Milk"}, data.getSeries_array());
            // North/Tea has two rows: 10 + 5 = 15.
            assertEquals(15, value(data, 0, 0), 0);
            assertEquals(40, value(data, 0, 1), 0);
            assertEquals(7, value(data, 1, 0), 0);
            // South/Milk has no row, so its cell is null, not 0.
            assertNull(data.getSeries_value_2D()[1][1]);
        } finally {
            st.execute("DROP TABLE sales");
            db.close();
        }
    }

    @Test
    public void normalDataWithValueColumnsAndASecondCategory() {
        EmbeddedTableData table = table(new String[]{"city", "year", "sold", "kept"}, new Object[][]{
                {"Rome", "2012", new Integer(1), new Integer(10)},
                {"Oslo", "2012", new Integer(2), new Integer(20)},
                {"Kiev", "2012", new Integer(3), new Integer(30)},
                {"Rome", "2013", new Integer(4), new Integer(40)},
                {"Kiev", "2013", new Integer(6), new Integer(60)}});
        MoreNameCDDefinition def = new MoreNameCDDefinition();
        def.setTableData(table);
        def.setCategoryName("city");
        def.addMoreCate("year");
        def.addSeries(new SeriesDefinition("Sold", "sold"));
        def.addSeries(new SeriesDefinition("Kept", "kept"));
        NormalChartData data = (NormalChartData) def.calcu4ChartData(Calculator.createCalculator());
        // the cities repeat for each year: Rome, Oslo, Kiev of 2012, then of 2013
        assertArrayEquals(new Object[]{"Rome", "Oslo", "Kiev", "Rome", "Oslo", "Kiev"}, data.getCategory_array());
        assertArrayEquals(new Object[]{"2012", "2013"}, data.getSecondCates());
        assertArrayEquals(new Object[]{"Sold", "Kept"}, data.getSeries_array());
        // Oslo has no 2013 row, so index 4 (Oslo of 2013) is null. The Integer cells come back as
        // Double.
        assertArrayEquals(new Object[]{new Double(1), new Double(2), new Double(3), new Double(4), null, new Double(6)},
                data.getSeries_value_2D()[0]);
        // Kept of Kiev in 2013 is index 5, which holds 60.
        assertEquals(60, value(data, 1, 5), 0);
    }

    @Test
    public void mapAreasFromATable() {
        EmbeddedTableData table = table(new String[]{"province", "city", "people", "area"}, new Object[][]{
                {"East", "Alta", new Integer(100), new Integer(5)},
                {"East", "Bera", new Integer(50), new Integer(3)},
                {"West", "Cora", new Integer(70), new Integer(9)},
                {"", "Dima", new Integer(1), new Integer(1)}});
        MapSingleLayerTableDefinition provinces = new MapSingleLayerTableDefinition();
        provinces.setAreaName("province");
        // a series whose column the table lacks gives no value
        provinces.addTitleValue(new SeriesDefinition("Gone", "nosuch"));
        // Because "Gone" gives no value, People is title index 0 and Area index 1.
        provinces.addTitleValue(new SeriesDefinition("People", "people"));
        provinces.addTitleValue(new SeriesDefinition("Area", "area"));
        provinces.setTableData(table);
        MapChartData one = (MapChartData) provinces.calcu4ChartData(Calculator.createCalculator());
        // a repeated area adds up its rows; a row without an area is left out
        assertEquals(1, one.getLayerSize());
        // Only East and West count; the row whose province is "" is dropped.
        assertEquals(2, one.getDataWithLayerIndex(0).size());
        MapAreaValue east = (MapAreaValue) one.getLayerValue(0, "East");
        assertEquals("People", east.getTitleValue(0).getTitle());
        // East sums 100 + 50 = 150 people and 5 + 3 = 8 area.
        assertEquals(150, east.getTitleValue(0).getValue(), 0);
        assertEquals("Area", east.getTitleValue(1).getTitle());
        assertEquals(8, east.getTitleValue(1).getValue(), 0);
        assertEquals(2, east.titleValueSize());
        assertEquals(70, ((MapAreaValue) one.getLayerValue(0, "West")).getFirstTitleValue(), 0);

        // a map of two layers: the provinces, then the cities
        MapSingleLayerTableDefinition cities = new MapSingleLayerTableDefinition();
        // Dima's empty province does not drop it here, since this layer reads the city column: the
        // layer has 4 areas.
        cities.setAreaName("city");
        cities.addTitleValue(new SeriesDefinition("People", "people"));
        MapMoreLayerTableDefinition layers = new MapMoreLayerTableDefinition();
        layers.addNameValue(provinces);
        layers.addNameValue(cities);
        layers.setTableData(table);
        MapChartData two = (MapChartData) layers.calcu4ChartData(Calculator.createCalculator());
        assertEquals(2, two.getLayerSize());
        assertEquals(150, ((MapAreaValue) two.getLayerValue(0, "East")).getFirstTitleValue(), 0);
        assertEquals(4, two.getDataWithLayerIndex(1).size());
        assertEquals(50, ((MapAreaValue) two.getLayerValue(1, "Bera")).getFirstTitleValue(), 0);
    }

    @Test
    public void ganttTasksFromATable() {
        Date d1 = Date.valueOf("2013-01-01");
        Date d2 = Date.valueOf("2013-01-10");
        Date d3 = Date.valueOf("2013-01-11");
        Date d4 = Date.valueOf("2013-02-01");
        Date d5 = Date.valueOf("2013-01-05");
        Date d6 = Date.valueOf("2013-01-20");
        EmbeddedTableData table = table(new String[]{"step", "task", "start", "end", "done"}, new Object[][]{
                {"Design", "Site", d1, d2, new Double(1)},
                {"Build", "Site", d3, d4, new Double(0.5)},
                {"Design", "App", d5, d6, new Double(0.8)}});
        GanttTableDefinition def = new GanttTableDefinition();
        def.setTableData(table);
        def.setStepString("step");
        def.setItem("task");
        def.setPlanStart("start");
        def.setPlanEnd("end");
        // Real start and end read the same columns as the plan, so getRealEnd matches the plan
        // end.
        def.setRealStart("start");
        def.setRealEnd("end");
        def.setProgress("done");
        GanttChartData data = (GanttChartData) def.calcu4ChartData(Calculator.createCalculator());
        assertArrayEquals(new Object[]{"Design", "Build"}, data.getSteps());
        assertArrayEquals(new Object[]{"Site", "App"}, data.getItems());
        // each task holds its steps in step order, with their start and end
        assertEquals(d1, data.getPlanStart(0, 0));
        assertEquals(d2, data.getPlanEnd(0, 0));
        assertEquals(d3, data.getPlanStart(0, 1));
        assertEquals(d4, data.getRealEnd(0, 1));
        assertEquals(new Double(0.5), data.getProgress(0, 1));
        assertEquals(d5, data.getPlanStart(1, 0));
        assertEquals(d6, data.getPlanEnd(1, 0));
        // App has no Build row, so that step is null.
        assertNull(data.getPlanStart(1, 1));

        // without an item column the table is one task
        def.setItem(null);
        data = (GanttChartData) def.calcu4ChartData(Calculator.createCalculator());
        // Without an item column there are no item names, yet there is still one task.
        assertEquals(0, data.getItems().length);
        assertEquals(1, data.getItemCount());
        // The single task's steps are grouped in step order: Design of Site (d1), Design of App
        // (d5), then Build (d3). This is not table row order.
        assertEquals(d1, data.getPlanStart(0, 0));
        assertEquals(d5, data.getPlanStart(0, 1));
        assertEquals(d3, data.getPlanStart(0, 2));
    }
}
