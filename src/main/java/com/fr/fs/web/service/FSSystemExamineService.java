package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.general.GeneralContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.sql.Connection;

/**
 * The manager's examination of the system (op=fs_sysexam, cmd=sys_exam): the Java and the
 * memory, whether the home folder may be written and whether the embedded database answers.
 */
public class FSSystemExamineService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("sys_exam") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    if (!requireManager(req, res)) {
                        return;
                    }
                    JSONObject jo = new JSONObject();
                    jo.put("javaVersion", System.getProperty("java.version"));
                    jo.put("os", System.getProperty("os.name"));
                    // Both values are in bytes, as Runtime gives them.
                    jo.put("maxMemory", Runtime.getRuntime().maxMemory());
                    jo.put("freeMemory", Runtime.getRuntime().freeMemory());
                    // No env provider or no path counts as not writable.
                    String home = GeneralContext.getEnvProvider() == null ? null : GeneralContext.getEnvProvider().getPath();
                    jo.put("homeWritable", home != null && new File(home).canWrite());
                    boolean database;
                    try {
                        Connection conn = FSConfig.getInstance().getDatabaseConnection().createConnection();
                        // Waits at most 5 seconds for the database to answer.
                        database = conn.isValid(5);
                        conn.close();
                    } catch (Exception e) {
                        database = false;
                    }
                    jo.put("database", database);
                    WebUtils.printAsJSON(res, jo);
                }
            }
    };

    public String actionOP() {
        return "fs_sysexam";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
