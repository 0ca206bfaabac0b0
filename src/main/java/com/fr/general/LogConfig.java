package com.fr.general;

/**
 * Which accesses the server records in its log: executions by kind, exports, prints and errors.
 */
public class LogConfig {
    /**
     * Every kind is recorded until it is switched off.
     */
    private boolean recordExe4page = true;
    private boolean recordExe4view = true;
    private boolean recordExe4write = true;
    private boolean recordExe4form = true;
    private boolean recordExp = true;
    private boolean recordPrt = true;
    private boolean recordErr = true;

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    public boolean isRecordExe4view() {
        return recordExe4view;
    }

    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

    public boolean isRecordExe4form() {
        return recordExe4form;
    }

    public void setRecordExe4form(boolean recordExe4form) {
        this.recordExe4form = recordExe4form;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }

    public boolean isRecordErr() {
        return recordErr;
    }

    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }
}
