package com.fr.web.core.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How far an Excel submit has come: its stage, its steps, and the sheet, row, cell and verifier
 * being worked on; the importers and the write engine set it, the progress command reads it.
 */
public class UploadProgress {
    /**
     * Key of the progress in the maps of parameters that the importers are given.
     */
    public static final String PROGRESS_KEY = "__upload_progress__";
    /**
     * Key of the progress among the calculator's attributes while the write engine runs.
     */
    public static final String KEY = "__upload_progress_calculator__";

    /**
     * The stages follow in this order. getPercent relies on it.
     */
    public static final int STAGE_PREPARE = 0;
    public static final int STAGE_START = 1;
    public static final int STAGE_SUBMIT = 2;
    public static final int STAGE_FINISHED = 3;

    private int stage = STAGE_PREPARE;
    private int stepCount;
    private int step;
    private int sheetTotal;
    private int sheetIndex;
    private int rowTotal;
    private int rowIndex;
    private int cellCount;
    private int cellIndex;
    private int verifierCount;
    private int verifierIndex;

    public UploadProgress() {
    }

    public synchronized int getStage() {
        return stage;
    }

    public synchronized void setStage(int stage) {
        this.stage = stage;
    }

    public synchronized void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public synchronized void setStep(int step) {
        this.step = step;
    }

    public synchronized void setSheetTotal(int sheetTotal) {
        this.sheetTotal = sheetTotal;
    }

    public synchronized void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    /**
     * Same as setSheetTotal (the Excel 2007 importer's name).
     */
    public void setSheetCount(int sheetCount) {
        // The alias needs no lock of its own, since it only calls the synchronized setter.
        setSheetTotal(sheetCount);
    }

    public void setCurrentSheet(int currentSheet) {
        setSheetIndex(currentSheet);
    }

    public synchronized void setRowTotal(int rowTotal) {
        this.rowTotal = rowTotal;
    }

    public synchronized void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setRowCount(int rowCount) {
        setRowTotal(rowCount);
    }

    public void setCurrentRow(int currentRow) {
        setRowIndex(currentRow);
    }

    public synchronized void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    public synchronized void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public synchronized void setVerifierCount(int verifierCount) {
        this.verifierCount = verifierCount;
    }

    public synchronized void setVerifierIndex(int verifierIndex) {
        this.verifierIndex = verifierIndex;
    }

    /**
     * The share done, 0 to 100: whole steps done plus the part of the current step that the
     * sheet and row (or, while submitting, the cell) positions give; 100 once finished.
     */
    public synchronized int getPercent() {
        // This is checked first, so 100 is given only when finished, whatever the counts say.
        if (stage == STAGE_FINISHED) {
            return 100;
        }
        // Also keeps stepCount out of the division below when it is zero or negative.
        if (stage == STAGE_PREPARE || stepCount <= 0) {
            return 0;
        }
        double part;
        if (stage == STAGE_SUBMIT) {
            // While submitting, only the cell position counts. Sheets and rows are ignored.
            part = cellCount > 0 ? (double) cellIndex / cellCount : 0;
        } else {
            // With no sheet total, the rows make up the whole step.
            double sheetPart = sheetTotal > 0 ? 1.0 / sheetTotal : 1;
            double rowPart = rowTotal > 0 ? (double) rowIndex / rowTotal : 0;
            // For example, sheetIndex 1 of 2 and rowIndex 50 of 200 give 1 × 0.5 + 0.25 × 0.5 =
            // 0.625 of the step.
            part = sheetTotal > 0 ? sheetIndex * sheetPart + rowPart * sheetPart : rowPart;
        }
        // Indexes past their counts are clamped. With step 1 of 4 and part 0.625, (1 + 0.625) / 4
        // = 0.40625, which rounds to 41.
        double done = (Math.min(step, stepCount) + Math.min(part, 1)) / stepCount;
        // Capped at 99, so only STAGE_FINISHED reports 100.
        return (int) Math.min(99, Math.round(done * 100));
    }

    public synchronized JSONObject createJSON() throws JSONException {
        // percent is computed under the same lock, so it matches the fields sent with it.
        return new JSONObject().put("stage", stage).put("step", step).put("stepCount", stepCount)
                .put("sheetIndex", sheetIndex).put("sheetTotal", sheetTotal)
                .put("rowIndex", rowIndex).put("rowTotal", rowTotal)
                .put("cellIndex", cellIndex).put("cellCount", cellCount)
                .put("verifierIndex", verifierIndex).put("verifierCount", verifierCount)
                .put("percent", getPercent());
    }
}
