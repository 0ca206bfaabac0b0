package com.fr.schedule.web;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.fs.FSConfig;
import com.fr.fs.control.EntryControl;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.xml.XMLableReader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A run's saved results (info.xml, usercpr.xml, as the report jobs write them) are listed for
 * their user and read back.
 */
public class ScheduleServiceTest {

    /**
     * Released after each test, so FSConfig state tied to one temporary home does not reach the
     * next test.
     */
    @After
    public void tearDown() {
        FSConfig.release();
    }

    @Test
    public void savedResultIsListedForItsUserAndReadBack() throws Exception {
        File home = Files.createTempDirectory("schedule").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getAbsolutePath()));
        // The folder of one run of task "sales" at time 0. anna's results go into a subfolder
        // named after her.
        File runDir = ScheduleUtils.getTaskTimeDirFile(null, "sales", new Date(0));
        File annaDir = new File(runDir, "anna");
        annaDir.mkdirs();

        Map north = new HashMap();
        north.put("area", "north");
        Map south = new HashMap();
        south.put("area", "south");
        ViewScheduleSavedInfo info = new ViewScheduleSavedInfo();
        info.setShowType(1);
        // File names are keyed by the parameter map. South gets both a pdf and a cpr.
        info.addMapTemplateFileName(north, "sales_[area_0].pdf");
        info.addMapTemplateFileName(south, "sales_[area_1].pdf");
        info.addMapTemplateFileName(south, "sales_[area_1].cpr");
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(annaDir, "info.xml")), info);
        ScheduleUserAndCPRFile userCpr = new ScheduleUserAndCPRFile();
        // usercpr.xml sits in the run folder, not the user's, and maps each user to her cpr path.
        userCpr.addPath("anna", new File(annaDir, "sales_[area_1].cpr").getPath());
        BaseXMLUtils.writeXMLFile(new FileOutputStream(new File(runDir, "usercpr.xml")), userCpr);

        // Takes the task's folder, the parent of its run folders. There is one entry per run, with
        // the run folder's name as "time".
        JSONArray runs = ScheduleService.listSaved(runDir.getParentFile(), "anna");
        assertEquals(1, runs.length());
        JSONObject run = runs.getJSONObject(0);
        assertEquals(runDir.getName(), run.getString("time"));
        assertEquals(userCpr.getPath("anna"), run.getString("cpr"));
        // The cpr added for south is the first file listed.
        assertEquals("sales_[area_1].cpr", run.getJSONArray("files").getString(0));
        // results made per user are not listed for another
        assertEquals(0, ScheduleService.listSaved(runDir.getParentFile(), "bob").length());

        InputStream in = new FileInputStream(new File(annaDir, "info.xml"));
        // Read back through the same classes that wrote the files.
        ViewScheduleSavedInfo back = (ViewScheduleSavedInfo) info.readFileContent(XMLableReader.createXMLableReader(in));
        in.close();
        // No Excel name was ever added, so north's Excel name reads as an empty string, not null.
        assertEquals("sales_[area_1].pdf", back.getPDFName(south));
        assertEquals("sales_[area_0].pdf", back.getPDFName(north));
        assertEquals("", back.getExcelName(north));
        in = new FileInputStream(new File(runDir, "usercpr.xml"));
        ScheduleUserAndCPRFile cprBack = (ScheduleUserAndCPRFile) userCpr.readFileContent(XMLableReader.createXMLableReader(in));
        in.close();
        assertEquals(userCpr.getPath("anna"), cprBack.getPath("anna"));
        // An unknown user gives an empty path, not null.
        assertEquals("", cprBack.getPath("bob"));
    }

    @Test
    public void groupTasksAreThoseOfTheGroupEntrysReportletAndShowType() throws Exception {
        // A new temporary home, so neither entries nor tasks from the other test are seen.
        FRContext.setCurrentEnv(new FolderEnv(Files.createTempDirectory("schedule").toFile().getAbsolutePath()));
        long group = EntryControl.getInstance().addEntry(new ReportletEntry(0, "Sales", "sales.cpt", null));
        // Only "daily" matches. "fill" differs only in show type and "other" only in reportlet.
        String[][] tasks = {{"daily", "sales.cpt", "1"}, {"fill", "sales.cpt", "0"}, {"other", "stock.cpt", "1"}};
        for (int i = 0; i < tasks.length; i++) {
            ScheduleTask task = new ScheduleTask();
            task.setName(tasks[i][0]);
            task.setReportletPath(tasks[i][1]);
            task.setShowType(Integer.parseInt(tasks[i][2]));
            ScheduleContext.createDAOSession().saveOrUpdate(task);
        }
        JSONArray found = EntryManager.getTasks(group);
        // On failure the message shows which tasks were found.
        assertEquals(found.toString(), 1, found.length());
        assertEquals("daily", found.getJSONObject(0).getString("name"));
        // An id with no entry gives an empty array.
        assertEquals(0, EntryManager.getTasks(group + 100).length());
    }
}
