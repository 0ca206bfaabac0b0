package com.fr.schedule.web;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.fs.schedule.ViewScheduleSavedInfo;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.core.Service;
import com.fr.stable.xml.XMLFileReader;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The saved results of the schedule (op=fr_schedule): cmd=saved_list lists a task's runs with
 * the files saved for the user signed in to the session, or for anybody (task), cmd=saved_file
 * sends one of them (task, time, file).
 */
public class ScheduleService implements Service {

    public String actionOP() {
        return "fr_schedule";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        String taskName = WebUtils.getHTTPRequestParameter(req, "task");
        String user = PrivilegeInfoSessionMananger.getCurrentUserName(req.getSession(false));
        File taskDir = findTaskDir(taskName);
        if (taskDir == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No schedule task: " + taskName);
        } else if ("saved_list".equalsIgnoreCase(cmd)) {
            WebUtils.printAsJSON(res, listSaved(taskDir, user));
        } else if ("saved_file".equalsIgnoreCase(cmd)) {
            File file = findSavedFile(taskDir, WebUtils.getHTTPRequestParameter(req, "time"), user,
                    WebUtils.getHTTPRequestParameter(req, "file"));
            if (file == null) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
            } else {
                sendFile(res, file);
            }
        } else {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
        }
    }

    private static File findTaskDir(String taskName) {
        if (StringUtils.isBlank(taskName)) {
            return null;
        }
        List tasks = ScheduleContext.createDAOSession().listByFieldValue(ScheduleTask.class, "name", taskName);
        if (tasks.isEmpty()) {
            return null;
        }
        ScheduleTask task = (ScheduleTask) tasks.get(0);
        String repository = task.getScheduledOutput() == null ? null : task.getScheduledOutput().getFileRepository();
        return ScheduleUtils.getTaskDirFile(repository, taskName);
    }

    /**
     * The runs of the task, newest first, each with the result saved for the user (its CPR path
     * from usercpr.xml) and the files listed in the run's info.xml.
     */
    static JSONArray listSaved(File taskDir, String user) throws Exception {
        JSONArray runs = new JSONArray();
        String[] times = taskDir.list();
        if (times == null) {
            return runs;
        }
        Arrays.sort(times, Collections.reverseOrder());
        for (int i = 0; i < times.length; i++) {
            File timeDir = new File(taskDir, times[i]);
            if (!timeDir.isDirectory()) {
                continue;
            }
            ScheduleUserAndCPRFile userCpr = new ScheduleUserAndCPRFile();
            File userCprFile = new File(timeDir, "usercpr.xml");
            if (userCprFile.exists()) {
                userCpr = (ScheduleUserAndCPRFile) read(userCprFile, userCpr);
            }
            boolean ofUser = StringUtils.isNotBlank(user) && userCpr.hasUser(user);
            if (!userCpr.isEmpty() && !ofUser) {
                // results made per user, none for this one
                continue;
            }
            File dir = ofUser ? new File(timeDir, user) : timeDir;
            File infoFile = new File(dir, "info.xml");
            if (!infoFile.exists()) {
                continue;
            }
            ViewScheduleSavedInfo info = (ViewScheduleSavedInfo) read(infoFile, new ViewScheduleSavedInfo());
            JSONObject run = new JSONObject();
            run.put("time", times[i]);
            run.put("cpr", ofUser ? userCpr.getPath(user) : info.getSingleFileName(".cpr"));
            JSONArray files = new JSONArray();
            String[] suffixes = {".cpr", ".pdf", ".xls", ".doc"};
            for (int s = 0; s < suffixes.length; s++) {
                String[] names = info.getFileNames(suffixes[s]);
                for (int n = 0; n < names.length; n++) {
                    files.put(names[n]);
                }
            }
            run.put("files", files);
            runs.put(run);
        }
        return runs;
    }

    private static Object read(File file, Object readerObject) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            if (reader == null) {
                return readerObject;
            }
            return ((XMLFileReader) readerObject).readFileContent(reader);
        } finally {
            in.close();
        }
    }

    /**
     * A saved file of a run, in the user's folder of it when it has one; names of files not
     * directly in that folder, or that would leave the task's folder, give null.
     */
    private static File findSavedFile(File taskDir, String time, String user, String fileName) throws Exception {
        if (StringUtils.isBlank(time) || StringUtils.isBlank(fileName)) {
            return null;
        }
        File dir = new File(taskDir, time);
        if (StringUtils.isNotBlank(user) && new File(dir, user).isDirectory()) {
            dir = new File(dir, user);
        }
        File file = new File(dir, fileName);
        if (!file.getCanonicalPath().startsWith(taskDir.getCanonicalPath() + File.separator) || !file.isFile()
                || !file.getCanonicalFile().getParentFile().equals(dir.getCanonicalFile())) {
            return null;
        }
        return file;
    }

    private static void sendFile(HttpServletResponse res, File file) throws Exception {
        res.setContentType("application/octet-stream");
        res.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName().replace('"', '_') + "\"");
        InputStream in = new FileInputStream(file);
        OutputStream out = res.getOutputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        out.flush();
    }
}
