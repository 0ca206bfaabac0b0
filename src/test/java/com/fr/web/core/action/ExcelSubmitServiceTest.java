package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.main.impl.WorkBook;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.web.core.Service;
import com.fr.web.TestServer;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.write.DBManipulation;
import com.fr.write.DMLConfigJob;
import com.fr.write.NameSubmitJob;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.IntelliDMLConfig;
import com.fr.write.config.InsertConfig;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Excel submit jobs: op=excel_submit refuses without a licence; behind that check its
 * handler array is reached by real requests to the servlet, dispatched as the service does.
 */
public class ExcelSubmitServiceTest {
    private static TestServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        // Cookies the server sets are kept and sent back on later java.net requests. stop() clears
        // this so other classes are unaffected.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        server = new TestServer();
        WorkSheet sheet = new WorkSheet();
        // The write attribute makes write.cpt a write report, which es_template later shows as
        // write=true.
        sheet.setReportWriteAttr(new ReportWriteAttr());
        WorkBook book = new WorkBook(sheet);
        OutputStream out = FRContext.getCurrentEnv().writeBean("write.cpt", "reportlets");
        book.export(out);
        out.close();
        // noSessionActions is read by reflection as a static field. Its handlers are registered
        // under an op of their own, so they run without the licence check and without a session.
        Field f = ExcelSubmitService.class.getDeclaredField("noSessionActions");
        f.setAccessible(true);
        final ActionNoSessionCMD[] handlers = (ActionNoSessionCMD[]) f.get(null);
        // behind the licence check: the service's handler array under an op of its own
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "excel_submit_behind_licence";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, handlers);
            }
        }});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        CookieHandler.setDefault(null);
    }

    /** The answer's body to the handler array with these parameters; a status other than 200 fails. */
    private static String call(String... params) throws Exception {
        // Puts the op in front, so call("cmd=es_list") sends
        // "op=excel_submit_behind_licence&cmd=es_list".
        String[] all = new String[params.length + 1];
        all[0] = "op=excel_submit_behind_licence";
        System.arraycopy(params, 0, all, 1, params.length);
        String answer = server.get("/ReportServer", all);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4);
    }

    @Test
    public void unlicensedServiceRefuses() throws Exception {
        String answer = server.get("/ReportServer", "op=excel_submit", "cmd=es_list");
        // Without a licence, op=excel_submit answers 500 and names MUITI_EXCEL_IMPORT.
        assertTrue(answer, answer.startsWith("500 ") && answer.contains("MUITI_EXCEL_IMPORT"));
    }

    @Test
    public void tasksAreSavedListedEditedShownRunAndDeleted() throws Exception {
        assertTrue(call("cmd=init_es_html").contains("/WebReport/ReportServer"));
        JSONObject saved = new JSONObject(call("cmd=es_save", "task={\"name\":\"orders\",\"reportpath\":\"write.cpt\"}"));
        long id = saved.getLong("id");
        assertTrue(call("cmd=es_list").contains("\"name\":\"orders\""));
        // es_edit changes only the fields it is given. The report path saved earlier stays, as the
        // next check shows.
        assertEquals("{\"success\":true}", call("cmd=es_edit", "id=" + id, "task={\"description\":\"monthly\"}"));
        JSONObject shown = new JSONObject(call("cmd=es_detail", "id=" + id));
        assertEquals("monthly", shown.getString("description"));
        assertEquals("write.cpt", shown.getString("reportpath"));
        JSONArray sheets = new JSONObject(call("cmd=es_template", "id=" + id)).getJSONArray("sheets");
        assertTrue(sheets.toString(), sheets.length() == 1 && sheets.getJSONObject(0).getBoolean("write"));

        // executed: a process starts; it is followed, cancelled, and its result read once
        String pid = new JSONObject(call("cmd=es_execute", "id=" + id)).getString("processid");
        // A new process has not started reading, so it is at 0 percent and still running.
        JSONObject progress = new JSONObject(call("cmd=es_progress", "processid=" + pid));
        assertEquals(0, progress.getInt("percent"));
        assertEquals(UploadProcess.STATUS_RUNNING, progress.getInt("status"));
        // es_execute with a processid runs the uploaded file, and none has been uploaded yet.
        assertTrue(call("cmd=es_execute", "processid=" + pid).contains("no file uploaded"));
        assertEquals("{\"success\":true}", call("cmd=es_cancel", "processid=" + pid));
        // A cancelled process is finished, so a second cancel is refused.
        assertTrue(call("cmd=es_cancel", "processid=" + pid).contains("process finished"));
        JSONObject result = new JSONObject(call("cmd=es_result", "processid=" + pid));
        assertEquals(UploadProcess.STATUS_CANCELLED, result.getInt("status"));
        // A result can be read only once, so the second read finds no process.
        assertTrue(call("cmd=es_result", "processid=" + pid).contains("process not found"));

        // ids is a JSON array, cjk-encoded.
        assertEquals("{\"success\":true}", call("cmd=es_del", "ids=" + CodeUtils.cjkEncode("[" + id + "]")));
        assertTrue(call("cmd=es_detail", "id=" + id).contains("task not found"));
    }

    @Test
    public void uploadedRowsAreWrittenToTheDatabase() throws Exception {
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:excelsubmit", "SA", "");
        // The connection stays open until the end of the test, which keeps the in-memory table
        // reachable.
        db.createStatement().execute("CREATE TABLE emp (id INT, name VARCHAR(20))");
        DatasourceManager.getInstance().putConnection("hr", new JDBCDatabaseConnection(
                "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:excelsubmit", "SA", ""));
        // a write report whose A1 and B1 are inserted as a row of emp
        InsertConfig insert = new InsertConfig();
        insert.setTable(new Table(null, "emp"));
        // The third argument marks the key column, as the later tests use it. Here neither column
        // is a key, so each row is inserted.
        insert.addColumnConfig(new ColumnConfig("id", ColumnRow.valueOf("A1"), false, false));
        insert.addColumnConfig(new ColumnConfig("name", ColumnRow.valueOf("B1"), false, false));
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName("hr");
        dbm.setDmlConfig(insert);
        DMLConfigJob job = new DMLConfigJob();
        job.setDBManipulation(dbm);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmitJob(new NameSubmitJob("emp", job));
        WorkSheet sheet = new WorkSheet();
        // Empty A1 and B1 are the cells the uploaded row fills.
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, ""));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, ""));
        sheet.setReportWriteAttr(attr);
        OutputStream out = FRContext.getCurrentEnv().writeBean("emp.cpt", "reportlets");
        new WorkBook(sheet).export(out);
        out.close();
        long id = new JSONObject(call("cmd=es_save", "task={\"name\":\"emp\",\"reportpath\":\"emp.cpt\"}")).getLong("id");
        upload(id, new HSSFWorkbook(), "emp.xls", 7, "Ann");
        // Both .xls (HSSF) and .xlsx (XSSF) must be read. Ids 7 and 8 make the ORDER BY give
        // "7=Ann;8=Bob;".
        upload(id, new XSSFWorkbook(), "emp.xlsx", 8, "Bob");
        ResultSet rs = db.createStatement().executeQuery("SELECT id, name FROM emp ORDER BY id");
        StringBuffer rows = new StringBuffer();
        while (rs.next()) {
            rows.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
        }
        assertEquals("7=Ann;8=Bob;", rows.toString());
        db.close();
    }

    /** Runs the task over an Excel file whose first row is id, name: a process, its upload, its submit. */
    private static void upload(long taskID, Workbook excel, String fileName, int id, String name) throws Exception {
        Row row = excel.createSheet("emp").createRow(0);
        row.createCell(0).setCellValue(id);
        row.createCell(1).setCellValue(name);
        send(taskID, excel, fileName);
    }

    /** Runs the task over the Excel file: a process, its upload, its submit. */
    private static void send(long taskID, Workbook excel, String fileName) throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        excel.write(file);
        String pid = new JSONObject(call("cmd=es_execute", "id=" + taskID)).getString("processid");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The multipart body is built by hand around the boundary "b0undary". ISO-8859-1 keeps
        // each header byte as written, and the closing boundary ends with "--".
        body.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
        body.write(file.toByteArray());
        body.write("\r\n--b0undary--\r\n".getBytes("ISO-8859-1"));
        assertEquals("200 {\"success\":true}", server.post("/ReportServer?op=excel_submit_behind_licence&cmd=es_upload&processid=" + pid,
                "multipart/form-data; boundary=b0undary", body.toByteArray()));
        // The second es_execute submits the uploaded rows. Any status other than success fails
        // with the process JSON.
        JSONObject done = new JSONObject(call("cmd=es_execute", "processid=" + pid));
        assertEquals(done.toString(), UploadProcess.STATUS_SUCCESS, done.getInt("status"));
    }

    @Test
    public void uploadedRowsOfSeveralColumnsUpdateTheirRecordsByKey() throws Exception {
        String url = "jdbc:hsqldb:mem:excelstaff";
        Connection db = DriverManager.getConnection(url, "SA", "");
        db.createStatement().execute("CREATE TABLE staff (id INT PRIMARY KEY, name VARCHAR(20), pay DECIMAL(10,2), hired DATE)");
        db.createStatement().execute("INSERT INTO staff VALUES (1, 'Ann', 10.5, DATE '2020-01-02'), (2, 'Bob', 20, DATE '2021-03-04')");
        JDBCDatabaseConnection conn = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        DatasourceManager.getInstance().putConnection("staffdb", conn);
        // A1:D1 the staff's columns expanding down; the id is the key
        WorkSheet sheet = new WorkSheet();
        String[] cols = {"ID", "NAME", "PAY", "HIRED"};
        IntelliDMLConfig upsert = new IntelliDMLConfig();
        upsert.setTable(new Table(null, "staff"));
        for (int c = 0; c < cols.length; c++) {
            // Each column is filled from table data "ds" and expands downward, one record per row.
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(c, 0, new DSColumn("ds", cols[c]));
            CellExpandAttr down = new CellExpandAttr();
            down.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
            cell.setCellExpandAttr(down);
            sheet.addCellElement(cell);
            // c == 0 makes id the key, so an uploaded row with an existing id updates that record.
            upsert.addColumnConfig(new ColumnConfig(cols[c].toLowerCase(), ColumnRow.valueOf(c, 0), c == 0, false));
        }
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName("staffdb");
        dbm.setDmlConfig(upsert);
        DMLConfigJob job = new DMLConfigJob();
        job.setDBManipulation(dbm);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmitJob(new NameSubmitJob("staff", job));
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook(sheet);
        // The records are ordered by id, so the report lists Ann, then Bob, the same order as the
        // upload.
        book.putTableData("ds", new DBTableData(conn, "SELECT id, name, pay, hired FROM staff ORDER BY id"));
        OutputStream out = FRContext.getCurrentEnv().writeBean("staff.cpt", "reportlets");
        book.export(out);
        out.close();
        long id = new JSONObject(call("cmd=es_save", "task={\"name\":\"staff\",\"reportpath\":\"staff.cpt\"}")).getLong("id");

        // row 1 changes Ann in every column; row 2 moves Bob's date and leaves his pay empty,
        // which keeps the pay he has
        HSSFWorkbook excel = new HSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet s = excel.createSheet("staff");
        org.apache.poi.ss.usermodel.CellStyle date = excel.createCellStyle();
        date.setDataFormat(excel.createDataFormat().getFormat("yyyy-mm-dd"));
        // Bob's pay is null, so its cell is never created. The empty cell leaves his pay at 20.00.
        Object[][] rows = {{1, "Anna", 11.25, "2020-01-05"}, {2, "Bob", null, "2021-03-09"}};
        for (int r = 0; r < rows.length; r++) {
            Row row = s.createRow(r);
            row.createCell(0).setCellValue(((Integer) rows[r][0]).intValue());
            row.createCell(1).setCellValue((String) rows[r][1]);
            if (rows[r][2] != null) {
                row.createCell(2).setCellValue(((Double) rows[r][2]).doubleValue());
            }
            org.apache.poi.ss.usermodel.Cell d = row.createCell(3);
            // java.sql.Date is a java.util.Date, so POI stores a date serial, and the yyyy-mm-dd
            // style marks it as a date.
            d.setCellValue(java.sql.Date.valueOf((String) rows[r][3]));
            d.setCellStyle(date);
        }
        send(id, excel, "staff.xls");
        ResultSet rs = db.createStatement().executeQuery("SELECT id, name, pay, hired FROM staff ORDER BY id");
        StringBuffer got = new StringBuffer();
        while (rs.next()) {
            got.append(rs.getInt(1)).append(',').append(rs.getString(2)).append(',').append(rs.getBigDecimal(3))
                    .append(',').append(rs.getDate(4)).append(';');
        }
        // DECIMAL(10,2) comes back with two places, so 20 reads as 20.00.
        assertEquals("1,Anna,11.25,2020-01-05;2,Bob,20.00,2021-03-09;", got.toString());
        db.close();
    }

    @Test
    public void moreUploadedRowsThanRecordsAreAppended() throws Exception {
        String url = "jdbc:hsqldb:mem:excelpay";
        Connection db = DriverManager.getConnection(url, "SA", "");
        db.createStatement().execute("CREATE TABLE pay (id INT PRIMARY KEY, name VARCHAR(20), pay INT)");
        db.createStatement().execute("INSERT INTO pay VALUES (1, 'Ann', 10), (2, 'Bob', 20)");
        JDBCDatabaseConnection conn = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", url, "SA", "");
        DatasourceManager.getInstance().putConnection("paydb", conn);
        // row 1 the titles; A2:C2 the records listed down, inserted or updated by id
        WorkSheet sheet = new WorkSheet();
        String[] cols = {"ID", "NAME", "PAY"};
        IntelliDMLConfig upsert = new IntelliDMLConfig();
        upsert.setTable(new Table(null, "pay"));
        for (int c = 0; c < cols.length; c++) {
            // Row 1 holds the titles, and the records start in row 2.
            sheet.addCellElement(new DefaultTemplateCellElement(c, 0, cols[c]));
            DSColumn column = new DSColumn("ds", cols[c]);
            FunctionGrouper list = new FunctionGrouper();
            // List mode lists every record rather than grouping equal values, so each id gets its
            // own row.
            list.setDivideMode(FunctionGrouper.LIST_MODE);
            column.setGrouper(list);
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(c, 1, column);
            CellExpandAttr down = new CellExpandAttr();
            down.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
            cell.setCellExpandAttr(down);
            sheet.addCellElement(cell);
            upsert.addColumnConfig(new ColumnConfig(cols[c].toLowerCase(), ColumnRow.valueOf(c, 1), c == 0, false));
        }
        DBManipulation dbm = new DBManipulation();
        dbm.setDBName("paydb");
        dbm.setDmlConfig(upsert);
        DMLConfigJob job = new DMLConfigJob();
        job.setDBManipulation(dbm);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addSubmitJob(new NameSubmitJob("pay", job));
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds", new DBTableData(conn, "SELECT id, name, pay FROM pay ORDER BY id"));
        OutputStream out = FRContext.getCurrentEnv().writeBean("pay.cpt", "reportlets");
        book.export(out);
        out.close();
        long id = new JSONObject(call("cmd=es_save", "task={\"name\":\"pay\",\"reportpath\":\"pay.cpt\"}")).getLong("id");

        // the same titles over three rows: the two records and a new one
        HSSFWorkbook excel = new HSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet s = excel.createSheet("pay");
        // The first Excel row repeats the titles so the data lines up with row 2. There are three
        // data rows against two records, so the third row is appended.
        Object[][] rows = {cols, {1, "Ann", 11}, {2, "Bob", 20}, {3, "Cid", 30}};
        for (int r = 0; r < rows.length; r++) {
            Row row = s.createRow(r);
            for (int c = 0; c < cols.length; c++) {
                // The title row holds strings, and the data rows hold Integer id and pay with a
                // String name.
                if (rows[r][c] instanceof Integer) {
                    row.createCell(c).setCellValue(((Integer) rows[r][c]).intValue());
                } else {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
        send(id, excel, "pay.xls");
        ResultSet rs = db.createStatement().executeQuery("SELECT id, name, pay FROM pay ORDER BY id");
        StringBuffer got = new StringBuffer();
        while (rs.next()) {
            got.append(rs.getInt(1)).append(',').append(rs.getString(2)).append(',').append(rs.getInt(3)).append(';');
        }
        // Ann's pay changes from 10 to 11, Bob is unchanged and Cid is inserted.
        assertEquals("1,Ann,11;2,Bob,20;3,Cid,30;", got.toString());
        db.close();
    }

    @Test
    public void badTasksAreRefused() throws Exception {
        // An empty name, an unknown report path, an unknown task id, empty ids and ids of no task
        // are each refused with their own message.
        assertTrue(call("cmd=es_save", "task={\"name\":\"\",\"reportpath\":\"write.cpt\"}").contains("name is null"));
        assertTrue(call("cmd=es_save", "task={\"name\":\"x\",\"reportpath\":\"none.cpt\"}").contains("report not found"));
        assertTrue(call("cmd=es_execute", "id=9999").contains("task not found"));
        assertTrue(call("cmd=es_del", "ids=").contains("ids is null"));
        assertTrue(call("cmd=es_del", "ids=" + CodeUtils.cjkEncode("[9999]")).contains("Do delete task failed!"));
    }

    @Test
    public void reportletsListed() throws Exception {
        // A sub-folder and a file that is not a template check how the report list is built.
        new File(server.home, "reportlets/sub").mkdirs();
        new File(server.home, "reportlets/notes.txt").createNewFile();
        OutputStream out = FRContext.getCurrentEnv().writeBean("sub/inner.cpt", "reportlets");
        new WorkBook(new WorkSheet()).export(out);
        out.close();
        String list = call("cmd=es_get_report");
        // Templates are listed by their path under reportlets. Other files are left out.
        assertTrue(list, list.contains("\"path\":\"write.cpt\"") && list.contains("\"path\":\"sub/inner.cpt\"") && !list.contains("notes.txt"));
        JSONArray nodes = new JSONArray(list);
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            // Only folder nodes, here "sub", carry hasChildren=true.
            assertEquals(node.getString("text").equals("sub"), node.optBoolean("hasChildren"));
        }
    }

    @Test
    public void roleTaskCheckAndRoleList() throws Exception {
        // The root manager is set up so that the role check has credentials to accept.
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        // Without credentials, es_check_role answers an empty body.
        assertEquals("", call("cmd=es_check_role"));
        // With the root manager's credentials, the answer is root and allowed to edit.
        JSONObject check = new JSONObject(call("cmd=es_check_role", "fr_username=boss", "fr_password=s3cret"));
        assertTrue(check.toString(), check.getBoolean("isRoot") && check.getBoolean("plEditable"));
        // No roles are defined, so the role list is empty.
        assertEquals(0, new JSONArray(call("cmd=get_pl_roles")).length());
    }
}
