package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Runs an Excel submit task. With "id" (a task) it starts a process and answers its "processid",
 * which the upload (es_upload) then fills from the Excel file. With "processid" it writes the
 * uploaded rows to the database through the write report's submit settings; a session's processes
 * write one at a time, in the order they were started.
 */
public class ExcelSubmitExecuteAction extends ActionNoSessionCMD {

    /**
     * Ids of processes being written right now. It keeps two requests for the same process from
     * writing it at the same time.
     */
    private static final Set<String> EXECUTING = Collections.synchronizedSet(new HashSet<String>());

    public String getCMD() {
        return "es_execute";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = req.getSession().getId();
        String processID = WebUtils.getHTTPRequestParameter(req, ExcelSubmitService.PROCESS_ID_KEY);
        // With no process id, this request only starts a process for the task "id". Nothing is
        // written until the upload and a later es_execute.
        if (processID == null) {
            ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(WebUtils.getHTTPRequestIntParameter(req, "id"));
            if (task == null) {
                WebUtils.printAsJSON(res, new JSONObject().put("error", "task not found"));
                return;
            }
            processID = UUID.randomUUID().toString();
            // The new process is put into taskMap while holding the lock on
            // ExcelSubmitService.class.
            synchronized (ExcelSubmitService.class) {
                ExcelSubmitService.taskMap.put(processID, new UploadProcess(processID, task.getId()));
            }
            // Queues the process behind the session's earlier ones. Only the first in that queue
            // may write.
            ExcelSubmitService.addProcessId(sessionID, processID);
            WebUtils.printAsJSON(res, new JSONObject().put(ExcelSubmitService.PROCESS_ID_KEY, processID));
            return;
        }
        UploadProcess process = ExcelSubmitService.getTask(processID);
        String error = null;
        if (process == null) {
            error = "process not found";
        } else if (process.getStatus() != UploadProcess.STATUS_RUNNING) {
            error = "process finished";
        } else if (process.getWriteWorkBook() == null) {
            error = "no file uploaded";
        } else if (!ExcelSubmitService.isFirstProcessId(sessionID, processID)) {
            WebUtils.printAsJSON(res, new JSONObject().put("waiting", true));
            return;
        }
        if (error != null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", error));
            return;
        }
        // add returns false when another request already holds this process. That request also
        // answers "waiting".
        if (!EXECUTING.add(processID)) {
            WebUtils.printAsJSON(res, new JSONObject().put("waiting", true));
            return;
        }
        try {
            // The status is read again after taking the slot, because a cancel may have finished
            // the process since the first check.
            if (process.getStatus() != UploadProcess.STATUS_RUNNING) {
                WebUtils.printAsJSON(res, new JSONObject().put("error", "process finished"));
                return;
            }
            submit(process);
            process.finish(UploadProcess.STATUS_SUCCESS, "success");
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            process.finish(UploadProcess.STATUS_FAILED, e.getMessage());
        } finally {
            // Also runs on the early "process finished" return, so an ended process never blocks
            // the session's queue or keeps its slot.
            ExcelSubmitService.removeProcessId(sessionID, processID);
            EXECUTING.remove(processID);
        }
        WebUtils.printAsJSON(res, process.createJSON());
    }

    /**
     * Submits each sheet of the filled write report that has write settings.
     */
    private static void submit(UploadProcess process) throws Exception {
        UploadProgress progress = process.getProgress();
        progress.setStage(UploadProgress.STAGE_SUBMIT);
        WorkBook book = process.getWorkBook();
        ResultWorkBook writeBook = process.getWriteWorkBook();
        Map parameters = new HashMap();
        // Each sheet's submit gets the progress under PROGRESS_KEY.
        parameters.put(UploadProgress.PROGRESS_KEY, progress);
        for (int i = 0; i < book.getReportCount(); i++) {
            // Checked between sheets, so a cancel stops the writing at the next sheet. The stage
            // then stays at submit.
            if (process.getStatus() != UploadProcess.STATUS_RUNNING) {
                return;
            }
            Object report = book.getTemplateReport(i);
            // Only a WorkSheet can carry write attributes. Other reports, and sheets without
            // attributes, are skipped.
            ReportWriteAttr attr = report instanceof WorkSheet ? ((WorkSheet) report).getReportWriteAttr() : null;
            if (attr != null) {
                // The template sheet and the filled sheet are paired by the same index i.
                attr.submit((WriteECReport) writeBook.getResultReport(i), book, parameters);
            }
        }
        progress.setStage(UploadProgress.STAGE_FINISHED);
    }
}
