/*
 * Handles the es_upload command in six stages: look up an upload process by the processid
 * parameter, load that task's report template from the reportlets store, build a write-mode
 * workbook from it, read the uploaded Excel file from the request, import that file's data into
 * the write workbook, and reply with a JSON success object. One progress object is shared across
 * these stages: it is set to the start stage, then step 0 and step 1 of a two-step count. It
 * reaches both the upload reader and the importer through parameter maps under PROGRESS_KEY. The
 * template and write books are stored on the process before the import runs.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.io.importer.ExcelReportImporter;
import org.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.write.WriteWorkBook;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.core.excel.WebExcelUtils;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Excel上传
 */
 public class ExcelUploadAction extends ActionNoSessionCMD {
    private static Random random = null;

    @Override
    public String getCMD() {
        return "es_upload";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        //取得参数
        String processID = WebUtils.getHTTPRequestParameter(req, "processid");

        // The process must already be registered under this id. If it is not, process is null and
        // the next line throws.
        UploadProcess process = ExcelSubmitService.getTask(processID);
        UploadProgress progress = process.getProgress();
        progress.setStage(UploadProgress.STAGE_START);

        long id = process.getTaskID();
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(id);
        // The persisted submit task, found by the id the process holds, decides which template is
        // read.
        InputStream reportIn = FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");

        Map parameterMap = new HashMap();
        parameterMap.put(UploadProgress.PROGRESS_KEY, progress);

        // There are two steps: 0 while the uploaded file is read, and 1 while its data is imported
        // into the write book.
        progress.setStepCount(2);
        progress.setStep(0);

        WorkBook workbook = new WorkBook();
        workbook.readStream(reportIn);

        // The template is executed in write mode with an empty parameter map, giving the book that
        // receives the imported cells.
        WriteWorkBook writeBook = workbook.execute4Write(new HashMap());
        TemplateWorkBook templateBook = WebExcelUtils.dealWithUploadExcel(req, res, parameterMap);

        //存入一些变量
        process.setWriteWorkBook(writeBook);
        process.setWorkBook(workbook);

        // Report parameters come from the template alone, with no request values, and then carry
        // the progress object into the importer.
        Map parameters = ReportWebUtils.dealWithReportParameters(workbook, new HashMap());
        parameters.put(UploadProgress.PROGRESS_KEY, progress);

        progress.setStep(1);
        ExcelReportImporter.importExcel2Book(writeBook, workbook, templateBook, parameters, false);

        JSONObject jo = new JSONObject();
        jo.put("success", true);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

}
