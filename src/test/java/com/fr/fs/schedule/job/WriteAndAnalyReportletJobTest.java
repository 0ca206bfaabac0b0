package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSConfig;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.schedule.SchedulePlate;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.ColumnRow;
import com.fr.web.TestServer;
import com.fr.write.DBManipulation;
import com.fr.write.DMLConfigJob;
import com.fr.write.NameSubmitJob;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.InsertConfig;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tasks of the write (showType 0) and analysis (showType 2) kinds, saved through the entry manager
 * with a one-shot trigger after the plate starts as behind its licence check: Quartz runs
 * WriteReportletJob, whose template's write attributes insert a row, and AnalyReportletJob, which
 * saves its result files with info.xml.
 */
public class WriteAndAnalyReportletJobTest {

    private TestServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // The scheduler is shut down and cleared so the next test's plate starts its own; a failed
        // shutdown is swallowed so the config is still released.
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (Exception e) {
                // done
            }
            ScheduleContext.setScheduler(null);
        }
        FSConfig.release();
    }

    /**
     * Builds a task config with a one-shot trigger, no repeats and no parameters; formats is a bit
     * mask of ScheduledOutput flags joined with |, e.g. CPR | PDF for both files.
     */
    private static JSONObject task(String name, String path, int showType, int formats) throws Exception {
        JSONObject cfg = new JSONObject();
        cfg.put("name", name);
        cfg.put("repeatTime", "0");
        cfg.put("repeatTimes", "0");
        cfg.put("iTrigger", new JSONObject("{\"recurrenceType\":\"once\"}"));
        cfg.put("reportletPath", path);
        cfg.put("showType", showType);
        cfg.put("transmitParameters", new JSONArray());
        JSONObject output = new JSONObject();
        output.put("formats", formats);
        cfg.put("scheduledOutput", output);
        return cfg;
    }

    /**
     * Writes the sheet, as its own workbook, under reportlets at the given path, where the task's
     * reportletPath finds it.
     */
    private static void save(WorkSheet sheet, String path) throws Exception {
        OutputStream out = FRContext.getCurrentEnv().writeBean(path, "reportlets");
        new WorkBook(sheet).export(out);
        out.close();
    }

    @Test
    public void analysisTaskSavesItsResultFiles() throws Exception {
        server = new TestServer();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "STOCK"));
        save(sheet, "stock.cpt");
        // The plate is started directly, as behind its licence check, after the template is saved
        // and before the task is added.
        new SchedulePlate().initData();

        EntryManager.addOrUpdateTask(task("stock", "stock.cpt", 2, ScheduledOutput.CPR | ScheduledOutput.PDF));
        File taskDir = ScheduleUtils.getTaskDirFile(null, "stock");
        File info = null;
        // Polls for up to 300 × 100 ms = 30 s. A missing info.xml has length 0, so the loop waits
        // until the one run folder holds a non-empty info.xml.
        for (int i = 0; i < 300 && info == null; i++) {
            Thread.sleep(100);
            String[] runs = taskDir.list();
            if (runs != null && runs.length == 1 && new File(taskDir, runs[0] + "/info.xml").length() > 0) {
                info = new File(taskDir, runs[0] + "/info.xml");
            }
        }
        assertTrue("no info.xml", info != null);
        File runDir = info.getParentFile();
        // The cpr holds the cell's text as <O>STOCK</O>.
        assertTrue(new String(Files.readAllBytes(new File(runDir, "stock.cpr").toPath()), "UTF-8").contains("<O>STOCK</O>"));
        assertTrue(new File(runDir, "stock.pdf").length() > 0);
        String infoText = new String(Files.readAllBytes(info.toPath()), "UTF-8");
        // info.xml lists the pdf written beside it.
        assertTrue(infoText, infoText.contains("stock.pdf"));
    }

    @Test
    public void writeTaskSubmitsThroughTheTemplatesWriteAttr() throws Exception {
        // The test keeps this connection open to the in-memory database until its end and reads
        // the inserted rows through it.
        String url = "jdbc:hsqldb:mem:schedwrite";
        Connection db = DriverManager.getConnection(url, "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE stock (item VARCHAR(20), qty INT)");
        st.execute("CREATE TABLE fruit (name VARCHAR(20), qty INT)");
        st.execute("INSERT INTO fruit VALUES ('APPLES', 3), ('PEARS', 5), ('PLUMS', 8)");
        server = new TestServer();
        JDBCDatabaseConnection shop = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        // The connection is registered as "shop", the name the insert job's DBManipulation looks
        // up.
        DatasourceManager.getInstance().putConnection("shop", shop);

        // the sheet's write attributes insert its cells A1, the fruits expanding down, and B1,
        // their quantities, as rows of the table: one a record, each with its own values
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement fruit = new DefaultTemplateCellElement(0, 0, new DSColumn("fruit", "NAME"));
        CellExpandAttr down = new CellExpandAttr();
        down.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        fruit.setCellExpandAttr(down);
        sheet.addCellElement(fruit);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new DSColumn("fruit", "QTY")));
        InsertConfig insert = new InsertConfig();
        insert.setTable(new Table(null, "stock"));
        insert.addColumnConfig(new ColumnConfig("item", ColumnRow.valueOf("A1"), false, false));
        insert.addColumnConfig(new ColumnConfig("qty", ColumnRow.valueOf("B1"), false, false));
        insert.setCondition(new ListCondition());
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName("shop");
        dbm.setDmlConfig(insert);
        DMLConfigJob job = new DMLConfigJob();
        job.setDBManipulation(dbm);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmitJob(new NameSubmitJob("insert", job));
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook(sheet);
        // Ordered by name, so A1 expands down as APPLES, PEARS, PLUMS, with B1 giving 3, 5, 8
        // beside them.
        book.putTableData("fruit", new DBTableData(shop, "SELECT name, qty FROM fruit ORDER BY name"));
        OutputStream out = FRContext.getCurrentEnv().writeBean("fill.cpt", "reportlets");
        book.export(out);
        out.close();
        new SchedulePlate().initData();

        // showType 0 runs the template's submit jobs; only a cpr is asked for.
        EntryManager.addOrUpdateTask(task("fill", "fill.cpt", 0, ScheduledOutput.CPR));
        String got = "";
        // Polls for up to 30 s and stops at the first read that finds any row, so all three rows
        // must be there by then.
        for (int i = 0; i < 300 && got.length() == 0; i++) {
            Thread.sleep(100);
            ResultSet rs = st.executeQuery("SELECT item, qty FROM stock ORDER BY item");
            while (rs.next()) {
                // Each row is added as "item=qty;", e.g. "APPLES=3;".
                got += rs.getString(1) + "=" + rs.getString(2) + ";";
            }
            rs.close();
        }
        // One inserted record per expanded fruit, each with its own quantity.
        assertEquals("APPLES=3;PEARS=5;PLUMS=8;", got);
        db.close();
    }
}
