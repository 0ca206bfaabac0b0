package com.fr.fs.schedule.job;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.fs.FSConfig;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.platform.TransmitParameters;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * DoFileActionJob hands a run's files to the task's output actions: directly, and as the one-shot
 * Quartz job it schedules itself as; the mail action sends them to GreenMail.
 */
public class DoFileActionJobTest {
    /**
     * The output class a task names: records the files it is handed.
     */
    public static class RecordingAction implements OutputFileAction {
        /**
         * Static and synchronized: the action is built from its class name and, in the Quartz run,
         * called on a scheduler thread while the test thread reads the list.
         */
        static final List GOT = Collections.synchronizedList(new ArrayList());

        public File[] getFilesToDealWith(File[] files) {
            // Passes every file through, so both the PDF and the CPR reach doFileAction.
            return files;
        }

        public void doFileAction(File[] files) {
            GOT.addAll(Arrays.asList(files));
        }
    }

    private File home;
    private File pdf;
    private File cpr;

    @Before
    public void setUp() throws Exception {
        home = Files.createTempDirectory("schedule").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getAbsolutePath()));
        pdf = new File(home, "sales.pdf");
        cpr = new File(home, "sales.cpr");
        Files.write(pdf.toPath(), "%PDF-1.4 sales".getBytes("UTF-8"));
        Files.write(cpr.toPath(), "<WorkBook/>".getBytes("UTF-8"));
        // The list is static and outlives each test, so it is emptied first.
        RecordingAction.GOT.clear();
    }

    @After
    public void tearDown() {
        // A scheduler started by a test is shut down and dropped so the next test starts with
        // none.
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

    private static ScheduleTask task(FileActionList actions) throws Exception {
        ScheduledOutput output = new ScheduledOutput();
        output.setOutputFileActionList(actions);
        OnceITrigger trigger = new OnceITrigger();
        // The task's one parameter, area=north, is checked after the round trip through the store.
        return new ScheduleTask("sales", "", trigger, TransmitParameters.parseJSON(new JSONArray("[{\"name\":\"area\",\"value\":\"north\"}]")),
                output, "sales.cpt", 1, "0", "2");
    }

    @Test
    public void classActionGetsFilesDirectlyAndThroughQuartz() throws Exception {
        FileActionList actions = new FileActionList();
        actions.setClassAction(new ClassOutputFileAction(RecordingAction.class.getName()));
        ScheduleTask task = task(actions);
        // the task is kept with its parts and read back whole
        ScheduleContext.createDAOSession().saveOrUpdate(task);
        // A second session loads the task back, so the checks below read what was stored.
        ScheduleTask stored = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, task.getId());
        assertEquals("sales.cpt", stored.getReportletPath());
        assertEquals("area", stored.getParametersToArray()[0].getName());
        assertTrue(stored.getITrigger() instanceof OnceITrigger);
        assertEquals(RecordingAction.class.getName(), stored.getScheduledOutput().getOutputFileActionList().getClassAction().getClassName());

        List files = Arrays.asList(new File[]{pdf, cpr});
        DoFileActionJob.doFileAction(stored, files);
        assertEquals(files, new ArrayList(RecordingAction.GOT));

        RecordingAction.GOT.clear();
        DoFileActionJob.scheduleFileRestartTask(stored, files);
        // The scheduled run is asynchronous: polls up to 100 × 100 ms = 10 s for both files.
        for (int i = 0; i < 100 && RecordingAction.GOT.size() < 2; i++) {
            Thread.sleep(100);
        }
        // The files arrive in the order they were given.
        assertEquals(files, new ArrayList(RecordingAction.GOT));
    }

    @Test
    public void mailActionSendsThePdfToGreenMail() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed before GreenMail binds to
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The email manager is global; the old one is put back in finally.
        EmailManager old = ConfigManager.getInstance().getEmailManager();
        try {
            // The server account matches the user and password given to the email manager below.
            smtp.setUser("report@example.com", "mailer", "secret");
            EmailManager mail = new EmailManager();
            mail.setMailHost("127.0.0.1:" + port);
            mail.setUser("mailer");
            mail.setPassword("secret");
            mail.setFromEmailAddress("report@example.com");
            ConfigManager.getInstance().setEmailManager(mail);

            FileActionList actions = new FileActionList();
            actions.setEmailNotification(new EmailNotification("boss@example.com", null, null, "Sales", "Today's sales."));
            DoFileActionJob.doFileAction(task(actions), Arrays.asList(new File[]{pdf}));

            MimeMessage[] got = smtp.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("Sales", got[0].getSubject());
            Multipart parts = (Multipart) got[0].getContent();
            // Part 0 is the body; the PDF is the first attachment.
            assertEquals("sales.pdf", parts.getBodyPart(1).getFileName());

            // no file of a mailed format: the CPR goes first, then PDF, Word, Excel
            File[] picked = actions.getEmailNotification().getFilesToDealWith(new File[]{new File("a.xls"), new File("a.pdf"), new File("a.cpr")});
            assertEquals(Arrays.asList(new File[]{new File("a.cpr"), new File("a.pdf"), new File("a.xls")}), Arrays.asList(picked));
        } finally {
            ConfigManager.getInstance().setEmailManager(old);
            smtp.stop();
        }
    }
}
