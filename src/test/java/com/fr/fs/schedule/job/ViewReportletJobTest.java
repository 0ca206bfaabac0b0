package com.fr.fs.schedule.job;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.FolderEnv;
import com.fr.fs.FSConfig;
import com.fr.fs.FSModule;
import com.fr.fs.PlateFactory;
import com.fr.fs.dao.properties.ScheduleDAOProperties;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.schedule.SchedulePlate;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.TestServer;
import com.fr.web.core.ReportDispatcher;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.junit.Test;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A task saved (the plate started as behind its licence check) through the entry manager with a one-shot trigger: Quartz runs ViewReportletJob,
 * which executes the reportlet, saves its result files with info.xml and mails them to GreenMail.
 */
public class ViewReportletJobTest {

    private TestServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        if (ScheduleContext.getScheduler() != null) {
            try {
                ScheduleContext.getScheduler().shutdown();
            } catch (Exception e) {
                // done
            }
            ScheduleContext.setScheduler(null);
        }
        FSConfig.release();
        CookieHandler.setDefault(null);
    }

    @Test
    public void oneShotTaskSavesAndMailsTheResult() throws Exception {
        // the server's start brings up the modules the exporters use
        server = new TestServer();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "SALES"));
        // the task's parameter value reaches the template
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=$area + \"-AREA\"")));
        OutputStream out = FRContext.getCurrentEnv().writeBean("sales.cpt", "reportlets");
        new WorkBook(sheet).export(out);
        out.close();
        // the plate as it starts behind its licence check: its reportlet generator takes the path
        new SchedulePlate().initData();

        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        EmailManager old = ConfigManager.getInstance().getEmailManager();
        try {
            smtp.setUser("report@example.com", "mailer", "secret");
            EmailManager mail = new EmailManager();
            mail.setMailHost("127.0.0.1:" + port);
            mail.setUser("mailer");
            mail.setPassword("secret");
            mail.setFromEmailAddress("report@example.com");
            ConfigManager.getInstance().setEmailManager(mail);

            JSONObject cfg = new JSONObject();
            cfg.put("name", "sales");
            cfg.put("repeatTime", "0");
            cfg.put("repeatTimes", "0");
            cfg.put("iTrigger", new JSONObject("{\"recurrenceType\":\"once\"}"));
            cfg.put("reportletPath", "sales.cpt");
            cfg.put("showType", 1);
            cfg.put("transmitParameters", new JSONArray("[{\"name\":\"area\",\"value\":\"north\"}]"));
            JSONObject output = new JSONObject();
            output.put("formats", ScheduledOutput.CPR | ScheduledOutput.PDF | ScheduledOutput.EXCEL);
            output.put("fileActionList", new JSONObject().put("emailNotification", new JSONObject()
                    .put("toAddress", "boss@example.com").put("ccAddress", "").put("bccAddress", "")
                    .put("subject", "Sales").put("bodyContent", "Today's sales.")));
            cfg.put("scheduledOutput", output);
            ScheduleTask task = EntryManager.addOrUpdateTask(cfg);
            assertNotNull(task);

            // the entry manager lists the stored task
            JSONArray all = EntryManager.getAllTasks();
            assertEquals(1, all.length());
            assertEquals("sales", all.getJSONObject(0).getString("name"));
            assertEquals("sales.cpt", all.getJSONObject(0).getString("reportletPath"));

            File taskDir = ScheduleUtils.getTaskDirFile(null, "sales");
            for (int i = 0; i < 300 && smtp.getReceivedMessages().length == 0; i++) {
                Thread.sleep(100);
            }
            String[] runs = taskDir.list();
            assertEquals(1, runs.length);
            File runDir = new File(taskDir, runs[0]);
            File cpr = new File(runDir, "sales.cpr");
            // the saved result reads back as a result book
            PageRWorkBook back = new PageRWorkBook();
            InputStream cprIn = new FileInputStream(cpr);
            back.readStream(cprIn);
            cprIn.close();
            assertEquals(1, back.getReportCount());
            assertTrue(new String(Files.readAllBytes(cpr.toPath()), "UTF-8").contains("<O>SALES</O>"));
            assertTrue(new String(Files.readAllBytes(cpr.toPath()), "UTF-8").contains("north-AREA"));
            assertTrue(new File(runDir, "sales.pdf").length() > 0);
            assertTrue(new File(runDir, "sales.xls").length() > 0);

            InputStream in = new FileInputStream(new File(runDir, "info.xml"));
            ViewScheduleSavedInfo info = (ViewScheduleSavedInfo) new ViewScheduleSavedInfo().readFileContent(XMLableReader.createXMLableReader(in));
            in.close();
            Map north = new HashMap();
            north.put("area", "north");
            assertEquals("sales.pdf", info.getPDFName(north));
            assertEquals(1, info.getShowType());

            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("Sales", got[0].getSubject());
            Multipart parts = (Multipart) got[0].getContent();
            // the body, then the result files but the CPR
            assertEquals(3, parts.getCount());
            assertEquals("sales.pdf", parts.getBodyPart(1).getFileName());
            assertEquals("sales.xls", parts.getBodyPart(2).getFileName());
        } finally {
            ConfigManager.getInstance().setEmailManager(old);
            smtp.stop();
        }
    }

    @Test
    public void perUserResultIsSavedAndListedForItsUser() throws Exception {
        server = new TestServer();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$fr_username + \"-USER\"")));
        OutputStream out = FRContext.getCurrentEnv().writeBean("mine.cpt", "reportlets");
        new WorkBook(sheet).export(out);
        out.close();
        // the plate as it starts behind its licence check, with its services
        new SchedulePlate().initData();
        ReportDispatcher.registerGroupService(new SchedulePlate().service4Register());

        JSONObject cfg = new JSONObject();
        cfg.put("name", "mine");
        cfg.put("repeatTime", "0");
        cfg.put("repeatTimes", "0");
        cfg.put("iTrigger", new JSONObject("{\"recurrenceType\":\"once\"}"));
        cfg.put("reportletPath", "mine.cpt");
        cfg.put("showType", 1);
        cfg.put("transmitParameters", new JSONArray("[{\"name\":\"area\",\"value\":\"=[\\\"north\\\",\\\"south\\\"]\"}]"));
        cfg.put("scheduledOutput", new JSONObject().put("formats", ScheduledOutput.CPR | ScheduledOutput.PDF)
                .put("isCreateCPRByUsername", true).put("usernames", "anna"));
        assertTrue(server.get("/ReportServer", "op=fs_timer", "cmd=save", "task=" + cfg).startsWith("200 "));

        File taskDir = ScheduleUtils.getTaskDirFile(null, "mine");
        File runDir = null;
        for (int i = 0; i < 300 && runDir == null; i++) {
            Thread.sleep(100);
            String[] runs = taskDir.list();
            if (runs != null && runs.length == 1 && new File(taskDir, runs[0] + "/usercpr.xml").length() > 0) {
                runDir = new File(taskDir, runs[0]);
            }
        }
        assertNotNull("no usercpr.xml", runDir);
        assertTrue(new String(Files.readAllBytes(new File(runDir, "anna/mine_[area_0].cpr").toPath()), "UTF-8").contains("anna-USER"));

        // nobody signed in, whatever user the request names: no per-user run is listed or sent
        assertEquals("200 []", server.get("/ReportServer", "op=fr_schedule", "cmd=saved_list", "task=mine", "user=anna").trim());
        assertTrue(server.get("/ReportServer", "op=fr_schedule", "cmd=saved_file", "task=mine", "time=" + runDir.getName(),
                "user=anna", "file=mine_[area_1].pdf").startsWith("404 "));
        assertTrue(server.get("/ReportServer", "op=fr_schedule", "cmd=saved_file", "task=mine", "time=" + runDir.getName(),
                "file=anna/mine_[area_1].pdf").startsWith("404 "));

        // signed in as anna, the session keeps her
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        server.get("/ReportServer", "op=fr_auth", "cmd=ah_login", "fr_username=anna", "fr_password=pw", "fr_from=http://127.0.0.1/after", "__redirect__=false");
        String answer = server.get("/ReportServer", "op=fr_schedule", "cmd=saved_list", "task=mine");
        assertTrue(answer, answer.startsWith("200 "));
        JSONObject run = new JSONArray(answer.substring(4)).getJSONObject(0);
        assertEquals(runDir.getName(), run.getString("time"));
        assertEquals(new File(runDir, "anna/mine_[area_1].cpr").getAbsolutePath(), run.getString("cpr"));
        // a file of each kind per value of the parameter
        assertEquals("[\"mine_[area_0].cpr\",\"mine_[area_1].cpr\",\"mine_[area_0].pdf\",\"mine_[area_1].pdf\"]", run.getJSONArray("files").toString());
        assertTrue(server.get("/ReportServer", "op=fr_schedule", "cmd=saved_file", "task=mine", "time=" + runDir.getName(),
                "file=mine_[area_1].pdf").startsWith("200 %PDF"));
        // signed in as bob
        server.get("/ReportServer", "op=fr_auth", "cmd=ah_login", "fr_username=bob", "fr_password=pw", "fr_from=http://127.0.0.1/after", "__redirect__=false");
        assertEquals("200 []", server.get("/ReportServer", "op=fr_schedule", "cmd=saved_list", "task=mine").trim());

        // a trigger without its recurrence type is refused, and no task is stored for it
        cfg.put("name", "broken").put("iTrigger", new JSONObject());
        assertTrue(server.get("/ReportServer", "op=fs_timer", "cmd=save", "task=" + cfg).startsWith("400 "));
        assertFalse(server.get("/ReportServer", "op=fs_timer", "cmd=list").contains("broken"));
    }

    @Test
    public void editedTaskIsRescheduledAndDeletedTaskUnscheduled() throws Exception {
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("schedule").toFile().getAbsolutePath()));
        long later = System.currentTimeMillis() + 3600L * 1000L;
        JSONObject cfg = new JSONObject();
        cfg.put("name", "sales");
        cfg.put("repeatTime", "0");
        cfg.put("repeatTimes", "0");
        cfg.put("iTrigger", new JSONObject().put("recurrenceType", "simple").put("startType", 2).put("startTime", later)
                .put("repeatInterval", 5).put("repeatCount", 3));
        cfg.put("reportletPath", "sales.cpt");
        cfg.put("showType", 1);
        cfg.put("transmitParameters", new JSONArray());
        cfg.put("scheduledOutput", new JSONObject().put("formats", ScheduledOutput.PDF));
        ScheduleTask task = EntryManager.addOrUpdateTask(cfg);
        Scheduler sched = ScheduleContext.getScheduler();
        Trigger[] triggers = sched.getTriggersOfJob("sales", "sales.cpt");
        assertEquals(1, triggers.length);
        SimpleTrigger simple = (SimpleTrigger) triggers[0];
        assertEquals(3, simple.getRepeatCount());
        assertEquals(5 * 60 * 1000L, simple.getRepeatInterval());
        assertEquals(later, simple.getStartTime().getTime());

        // edited to a weekly calendar trigger: the job's one trigger is replaced
        cfg.put("id", task.getId());
        cfg.put("iTrigger", new JSONObject().put("recurrenceType", "calendar").put("startType", 2).put("startTime", later)
                .put("dateType", 1).put("days", "2,4").put("hour", 8).put("minute", 30));
        EntryManager.addOrUpdateTask(cfg);
        triggers = sched.getTriggersOfJob("sales", "sales.cpt");
        assertEquals(1, triggers.length);
        assertEquals("0 30 8 ? * 2,4", ((CronTrigger) triggers[0]).getCronExpression());
        assertEquals(1, EntryManager.getAllTasks().length());
        assertEquals("calendar", EntryManager.getAllTasks().getJSONObject(0).getJSONObject("iTrigger").getString("recurrenceType"));

        // the state command pauses the job, then resumes it
        assertEquals(Trigger.STATE_PAUSED, EntryManager.stateJob(task.getId()));
        assertEquals(Trigger.STATE_NORMAL, EntryManager.stateJob(task.getId()));

        // renamed: its job runs under the new name only
        cfg.put("name", "sales2");
        EntryManager.addOrUpdateTask(cfg);
        assertEquals(null, sched.getJobDetail("sales", "sales.cpt"));
        assertEquals(1, sched.getTriggersOfJob("sales2", "sales.cpt").length);

        EntryManager.delTasks(String.valueOf(task.getId()));
        assertEquals(null, sched.getJobDetail("sales2", "sales.cpt"));
        assertEquals(0, EntryManager.getAllTasks().length());
    }

    @Test
    public void storedTasksAreScheduledAgainAfterARestart() throws Exception {
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("schedule").toFile().getAbsolutePath()));
        SchedulePlate plate = new SchedulePlate();
        plate.initData();
        long later = System.currentTimeMillis() + 3600L * 1000L;
        JSONObject cfg = new JSONObject().put("name", "sales").put("repeatTime", "0").put("repeatTimes", "1")
                .put("iTrigger", new JSONObject().put("recurrenceType", "simple").put("startType", 2).put("startTime", later)
                        .put("repeatInterval", 5).put("repeatCount", 3))
                .put("reportletPath", "sales.cpt").put("showType", 1).put("transmitParameters", new JSONArray())
                .put("scheduledOutput", new JSONObject().put("formats", ScheduledOutput.PDF));
        ScheduleTask task = EntryManager.addOrUpdateTask(cfg);
        // a run again after a failure: its job carries the whole task
        EntryManager.reStartTask(task, 3600L * 1000L);

        // the platform stops (the plate, then the database) and starts again over the same database
        plate.release();
        FSConfig.release();
        plate.initData();
        Scheduler sched = ScheduleContext.getScheduler();
        Trigger[] triggers = sched.getTriggersOfJob("sales", "sales.cpt");
        assertEquals(1, triggers.length);
        assertEquals(later, triggers[0].getNextFireTime().getTime());
        String[] jobs = sched.getJobNames("sales.cpt");
        assertEquals(2, jobs.length);
        ScheduleTask again = (ScheduleTask) sched.getJobDetail(jobs["sales".equals(jobs[0]) ? 1 : 0], "sales.cpt")
                .getJobDataMap().get("__restarttask__");
        assertEquals(ScheduledOutput.PDF, again.getScheduledOutput().getFormats());
        assertEquals(task.getId(), again.getId());
    }

    @Test
    public void oldStoreIsMigratedOnlyBehindTheLicenceCheck() throws Exception {
        File home = Files.createTempDirectory("schedule").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getAbsolutePath()));
        Connection conn = ScheduleDAOProperties.getInstance().createDataBaseConnection().createConnection();
        try {
            conn.createStatement().execute("CREATE TABLE fr_schedule_output (id BIGINT PRIMARY KEY, formats INTEGER)");
            // unlicensed: the plate's refresh leaves the old table as it is
            new SchedulePlate().refreshManager();
            assertFalse(hasColumn(conn, "fr_schedule_output", "usernames"));
            // behind the check, the module's start refreshes the plate: the missing columns are added
            final Method deal = SchedulePlate.class.getDeclaredMethod("dealWithScheduleTable", new Class[]{Connection.class});
            deal.setAccessible(true);
            final Connection old = conn;
            PlateFactory.registerPlate("schedule-old", new SchedulePlate() {
                public void refreshManager() {
                    try {
                        deal.invoke(null, new Object[]{old});
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            new FSModule().startFinish();
            assertTrue(hasColumn(conn, "fr_schedule_output", "isCreateCPRByUsername"));
            assertTrue(hasColumn(conn, "fr_schedule_output", "usernames"));
        } finally {
            Field plates = PlateFactory.class.getDeclaredField("plates");
            plates.setAccessible(true);
            ((Map) plates.get(null)).remove("schedule-old");
            conn.close();
        }
    }

    private static boolean hasColumn(Connection conn, String table, String column) throws Exception {
        ResultSet rs = conn.getMetaData().getColumns(null, null, null, null);
        try {
            while (rs.next()) {
                if (table.equalsIgnoreCase(rs.getString("TABLE_NAME")) && column.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
                    return true;
                }
            }
            return false;
        } finally {
            rs.close();
        }
    }
}
