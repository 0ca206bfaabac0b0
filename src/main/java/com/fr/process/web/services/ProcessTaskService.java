package com.fr.process.web.services;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.service.FSCommandService;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * The tasks given to the logged-in user (op=process_task, cmd=task_list).
 */
public class ProcessTaskService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("task_list") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    if (userID == null) {
                        return;
                    }
                    // One session holds both mappers: the links are TaskInfoUser rows and the
                    // tasks are TaskInfo rows.
                    DAOSession session = new DAOSession(FSConfig.getInstance().getDatabaseConnection(),
                            new ObjectTableMapper[]{TaskInfo.getObjectTableMapper(), TaskInfoUser.getObjectTableMapper()});
                    JSONArray ja = new JSONArray();
                    // Every link of this user, each holding one task id; the tasks are loaded one
                    // at a time below.
                    List links = session.listByFieldValue(TaskInfoUser.class, "userId", userID);
                    for (int i = 0; i < links.size(); i++) {
                        TaskInfo task = (TaskInfo) session.load(TaskInfo.class, ((TaskInfoUser) links.get(i)).getTaskId());
                        // A link whose task cannot be loaded is skipped, so the list may hold
                        // fewer entries than there are links.
                        if (task != null) {
                            ja.put(new JSONObject().put("id", task.getId()).put("name", task.getTaskName()).put("state", task.getState()));
                        }
                    }
                    WebUtils.printAsJSON(res, ja);
                }
            }
    };

    public String actionOP() {
        return "process_task";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
