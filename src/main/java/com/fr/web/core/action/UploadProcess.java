package com.fr.web.core.action;

import com.fr.main.impl.WorkBook;
import com.fr.main.result.ResultWorkBook;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One run of an Excel submit task, kept by ExcelSubmitService under its process id: the task, the
 * write report it fills, its progress, its status and message, and the file of its results.
 */
public class UploadProcess {
    /**
     * Not finished (waiting for its file, importing or writing).
     */
    public static final int STATUS_RUNNING = 0;
    /**
     * A process leaves STATUS_RUNNING only through finish, and then keeps that status.
     */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_CANCELLED = 3;

    private String processID;
    private long taskID;
    /**
     * The progress has its own lock. It is never reassigned, so its getter needs no lock.
     */
    private UploadProgress progress = new UploadProgress();
    private int status = STATUS_RUNNING;
    private String message;
    /**
     * Starts at creation, so a new process counts as just used.
     */
    private long lastTime = System.currentTimeMillis();
    private String filePath;
    private WorkBook workBook;
    private ResultWorkBook writeWorkBook;

    public UploadProcess(String processID, long taskID) {
        this.processID = processID;
        this.taskID = taskID;
    }

    public String getProcessID() {
        return processID;
    }

    public long getTaskID() {
        return taskID;
    }

    public UploadProgress getProgress() {
        return progress;
    }

    public synchronized int getStatus() {
        return status;
    }

    /**
     * Ends the process with the status and its message (a finished process keeps its status).
     */
    public synchronized void finish(int status, String message) {
        // The first finish wins. A later call, such as a cancel after success, changes nothing and
        // does not refresh lastTime.
        if (this.status == STATUS_RUNNING) {
            this.status = status;
            this.message = message;
            touch();
        }
    }

    public synchronized String getMessage() {
        return message;
    }

    /**
     * When the process was last used (the service drops idle processes).
     */
    public synchronized long getLastTime() {
        return lastTime;
    }

    public synchronized void touch() {
        lastTime = System.currentTimeMillis();
    }

    /**
     * The file holding the process's results, deleted when the process expires; null if none.
     */
    public synchronized String getFilePath() {
        return filePath;
    }

    public synchronized void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The template of the task's write report.
     */
    public synchronized WorkBook getWorkBook() {
        return workBook;
    }

    public synchronized void setWorkBook(WorkBook workBook) {
        // Setting either workbook counts as use. Setting the file path does not.
        this.workBook = workBook;
        touch();
    }

    /**
     * The write report executed from the template and filled from the uploaded file.
     */
    public synchronized ResultWorkBook getWriteWorkBook() {
        return writeWorkBook;
    }

    public synchronized void setWriteWorkBook(ResultWorkBook writeWorkBook) {
        this.writeWorkBook = writeWorkBook;
        touch();
    }

    public JSONObject createJSON() throws JSONException {
        // Everything is read under one lock, so status, message and "uploaded" agree. "uploaded"
        // is true once the write workbook is set, and a null message is sent as "".
        synchronized (this) {
            return new JSONObject().put("processid", processID).put("taskid", taskID).put("status", status)
                    .put("message", message == null ? "" : message).put("uploaded", writeWorkBook != null);
        }
    }
}
