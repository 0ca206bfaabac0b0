/*
 * Runs the Excel batch submission service ("excel_submit"). Each request is checked for a license
 * and for authentication. It then either gets the initial page or is dispatched to one of a fixed
 * table of actions by its "cmd" parameter. Static maps hold upload tasks by ID and the process IDs
 * opened in each session, and the methods here touch them under the class lock. A timer started at
 * class load prunes idle tasks and deletes their data files.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ExcelSubmitService extends BaseService {

    private ExcelSubmitTaskDAO taskDAO = ExcelSubmitTaskDAO.getInstance();

    public ExcelSubmitService() {
    }

    public String actionOP() {
        return "excel_submit";
    }

    public void process(HttpServletRequest request,
            HttpServletResponse response, String op) throws Exception {
        // licensed is fixed at class load from the license check and the multi-Excel-import
        // feature; when it is false, every request fails with a RegistEditionException.
        if (!licensed) {
            throw new RegistEditionException(VT4FR.MUITI_EXCEL_IMPORT);
        }

        Authentication authentication = AuthenticationFactory
                .exAuth4CommonAccess(request);
        HttpSession session = request.getSession();
        // Either a successful authentication or the "fr_fs_auth_key" session attribute lets the
        // request through. Only when both are missing does the platform auth error action run.
        boolean authenticated = (authentication != null && authentication
                .isAuthenticated());
        Object auth = session
                .getAttribute("fr_fs_auth_key");

        if (auth == null && !authenticated) {
            PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR.action(request, response);
            return;
        }

        String cmd =WebUtils.getHTTPRequestParameter(request, "cmd");
        
        // Without a "cmd" parameter the init action runs directly; otherwise the request goes to
        // the dispatcher along with the noSessionActions table.
        if (cmd == null) {
            cmd = "init_es_html";
            new ExcelSubmitInitAction().actionCMD(request, response);  
        } else {
        	WebActionsDispatcher.dealForActionNoSessionIDCMD(request, response, noSessionActions);
        }
    }

    /**
     * Upload tasks keyed by task ID. They are read and written here under the ExcelSubmitService
     * class lock, including from the cleanup timer thread.
     */
    public static final Map taskMap = new HashMap(64);

    private static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;//  1小时
    private static final long FIVE_MINUTES_MILLIS = 5 * 60 * 1000L;// 5分钟

    public static Timer cleanupTimer = null;

    /**
     * Works in two phases. Under the class lock it removes expired entries from taskMap and queues
     * those that still own a data file. Then, outside that lock, it deletes each queued file under
     * the task's own lock, so the class lock is not held during file deletion.
     */
    private static void cleanExpiredTasks() {
        List expiredTasks = new ArrayList();
        synchronized (ExcelSubmitService.class) {
            Iterator iterator = taskMap.entrySet().iterator();
            long currentTimeMillis = System.currentTimeMillis();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                UploadProcess task = (UploadProcess) entry.getValue();
                // Running tasks get a two-hour idle limit. One last touched 90 minutes ago stays;
                // one touched 130 minutes ago is removed, whether or not it has a file.
                if (task.getStatus() == UploadProcess.STATUS_RUNNING) {
                    if ((currentTimeMillis - task.getLastTime()) > ONE_HOUR_MILLIS * 2) {
                        if (task.getFilePath() != null) {
                            expiredTasks.add(task);
                        }
                        iterator.remove();
                    }
                } else {
                    // Tasks that are not running and still hold a file expire after one hour idle:
                    // at 70 minutes the entry is removed and its file queued. Those without a file
                    // are dropped after five minutes.
                    if (task.getFilePath() != null) {
                        if ((currentTimeMillis - task.getLastTime()) > ONE_HOUR_MILLIS) {
                            expiredTasks.add(task);
                            iterator.remove();
                        }
                    } else {
                        if ((currentTimeMillis - task.getLastTime()) > FIVE_MINUTES_MILLIS) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        int size = expiredTasks.size();
        for (int i = 0; i < size; i++) {
            UploadProcess task = (UploadProcess) expiredTasks.get(i);
            synchronized (task) {
                try {
                    // The path is checked again under the task lock. Setting it to null after
                    // deletion means a later pass will not try to delete the same file again.
                    if (task.getFilePath() != null) {
                        File dataFile = new File(task.getFilePath());
                        StableUtils.deleteFile(dataFile);
                        task.setFilePath(null);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    static {
        try {
            // The first cleanup runs 15 minutes after class load, then every 20 minutes. A failure
            // to schedule is only logged, and tasks then stay in the map.
            cleanupTimer = new Timer();
            cleanupTimer.schedule(new TimerTask() {
                public void run() {
                    cleanExpiredTasks();
                }
            }, 15 * 60 * 1000, 20 * 60 * 1000);
        } catch (Exception e) {
            FRContext.getLogger().error(
                    "ExcelSubmit timeout schedule init failed! "
                            + e.getMessage(), e);
        }
    }

    public static UploadProcess getTask(String taskID) throws Exception {
        synchronized (ExcelSubmitService.class) {
            // A null ID returns null without touching the map.
            if (taskID == null) {
                return null;
            }
            return (UploadProcess) taskMap.get(taskID);
        }
    }

    public static void removeTask(String taskID) throws Exception {
        synchronized (ExcelSubmitService.class) {
            if (taskID == null) {
                return;
            }
            taskMap.remove(taskID);
        }
    }

    /**
     * Appends processId to the session's list, creating the list on first use. Duplicates are
     * kept, and a null argument makes this a no-op.
     */
    public static void addProcessId(String sessionID, String processId) {
        synchronized (ExcelSubmitService.class) {
            if (sessionID == null || processId == null) {
                return;
            }
            List list = (List) sessionProcessIds.get(sessionID);
            if (list == null) {
                list = new ArrayList();
                list.add(processId);
                sessionProcessIds.put(sessionID, list);
            } else {
                list.add(processId);
            }
        }
    }

    /**
     * True only when processId is at index 0 of the session's list. For [a, b], a gives true and b
     * false; an unknown session or a null argument gives false.
     */
    public static boolean isFirstProcessId(String sessionID, String processId) {
        synchronized (ExcelSubmitService.class) {
            if (sessionID == null || processId == null) {
                return false;
            }
            boolean firstProcess = false;
            List list = (List) sessionProcessIds.get(sessionID);
            if (list != null) {
                int index = list.indexOf(processId);
                firstProcess = (index == 0);
            }
            return firstProcess;
        }
    }

    /**
     * Removes the first matching entry; a list that becomes empty stays mapped to its session.
     */
    public static void removeProcessId(String sessionID, String processId) {
        synchronized (ExcelSubmitService.class) {
            if (sessionID == null || processId == null) {
                return;
            }
            List list = (List) sessionProcessIds.get(sessionID);
            if (list == null) {
                return;
            }
            list.remove(processId);
        }
    }

    public static final String PROCESS_ID_KEY = "processid";
    /**
     * Maps a session ID to its process IDs, in the order addProcessId added them.
     */
    public static final Map sessionProcessIds = new HashMap(64); // 同一个session中可以有多个processid

    private static boolean licensed = true;

    /**
     * Actions handed to the dispatcher for requests that carry "cmd". ExcelSubmitInitAction is
     * also called directly when cmd is absent.
     */
    private static ActionNoSessionCMD[] noSessionActions = {
            new ExcelSubmitInitAction(),
            new ExcelSubmitTaskListAction(),
            new ExcelSubmitDeleteAction(),
    		new ExcelSubmitTaskSaveAction(),
            new ExcelSubmitTaskEditAction(),
            new ExcelUploadAction(),
            new ExcelSubmitProgressAction(),
            new ExcelSubmitResultAction(),
            new ExcelSubmitTemplateAction(),
            new ReportListAction(),
            new RoleListAction(),
    		new ExcelSubmitTaskDetailAction(),
    		new RoleTaskCheckAction(),
            new ExcelSubmitExecuteAction(),
            new ExcelSubmitCancelAction(),
            };

    static {
    	// Runs after licensed is initialised to true above, so the license result replaces that
    	// default before any instance can process a request.
    	licensed = (VT4FR.isLicAvailable(StableUtils
    			.getBytes()) && VT4FR.MUITI_EXCEL_IMPORT
    			.support());
    }
}
