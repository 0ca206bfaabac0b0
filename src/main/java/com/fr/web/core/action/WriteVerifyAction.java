/*
 * Runs write-report validation for the write_verify command and returns the results as a JSON
 * array. Either the one report named by reportIndex or every report in the shown workbook is
 * checked. Each write report first has its verifier setup checked; if that setup is usable, the
 * report is recalculated with the session's execute parameters and its verifiers are evaluated.
 * Each checked report adds one fr_verifyinfo object with success and info. Each failing verifier
 * adds its own object, placed before that summary. Nothing is written when the array stays empty.
 */
package com.fr.web.core.action;

import com.fr.data.Verifier;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.WClassVerifier;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报校验-Action.
 */
public class WriteVerifyAction implements ActionCMD {


	public WriteVerifyAction() {
	}

	public String getCMD() {
		return "write_verify";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String reportletSessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)ReportSessionRegistry.getSession(reportletSessionID);
        if (sessionIDInfor == null){
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + reportletSessionID + "\" time out.");
            return;
        }
        // Paged mode is on only when cutPage is exactly the string v. It decides whether page
        // numbers are computed for failing cells.
        boolean isCutPage = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "cutPage"), "v");
        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        JSONArray ja = new JSONArray();
        // reportIndex must parse as an int when present. When it is absent, indexes 0 to
        // reportCount-1 are checked in order.
        if (reportIndex != null) {
            writeVerifyReport(req, isCutPage, sessionIDInfor, Integer.parseInt(reportIndex), ja);
        } else {
            int reportCount = sessionIDInfor.getWorkBook2Show().getReportCount();
            for (int i = 0; i < reportCount; i++) {
                writeVerifyReport(req, isCutPage, sessionIDInfor, i, ja);
            }
        }
        // The array is empty only when no checked report is a WriteECReport, and then the response
        // body is left untouched.
        if (ja != null && ja.length() > 0) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            ja.write(writer);
            writer.flush();
            writer.close();
        }
	}

    /**
     * Reports that are not WriteECReport are skipped and add nothing to ja.
     */
    private void writeVerifyReport(HttpServletRequest req, boolean isCutPage, ReportSessionIDInfor sessionIDInfor, int i, JSONArray ja) throws Exception {
        ResultReport rr = sessionIDInfor.getWorkBook2Show().getResultReport(i);
        if (rr instanceof WriteECReport) {
            WriteECReport wr = (WriteECReport)rr;
            // A setup problem short-circuits: success becomes the empty string and info a
            // localized explanation, and neither recalculation nor verifier evaluation runs.
            boolean[] checkResult = checkWriteVerifiers(wr);
            JSONObject jo = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            if (checkResult[0]) {               //未设置校验属性
                jsonObject.put("success", "");
                jsonObject.put("info", Inter.getLocText("Not_Set_Verify_Attribute"));
            } else if (checkResult[1]) {        //校验类未设置
                jsonObject.put("success", "");
                jsonObject.put("info", Inter.getLocText("Not_Set_Verify_Class_Path"));
            }  else {
                // Recalculating first means checkVerifiers sees values computed from the session's
                // execute parameters.
                wr.recalculate(null, sessionIDInfor.getParameterMap4Execute());
                WebWriteByPageReportCase wrCase = null;
                if (isCutPage) {
                    // The page case exists only in paged mode. Otherwise wrCase stays null, and
                    // putVerifierInfo does not touch it because isCutPage is false.
                    wrCase = new WebWriteByPageReportCase((ECReport)rr, new ReportRepositoryDeal(req, sessionIDInfor, 96), 1);
                }
                boolean isSuccess = true;
                Verifier[] verifiers = wr.checkVerifiers();
                List toAdds = new ArrayList();
                for (int j = 0; j < verifiers.length; j++) {
                    Verifier verifier = verifiers[j];
                    int typeInt = verifier.getType();
                    if (typeInt != 0) {        //当typeInt为0的时候，表示没有校验错误的内容
                        isSuccess = false;  //只要有错误的页面就为校验失败
                        putVerifierInfo(verifier, ja, typeInt, isCutPage, toAdds, i, wrCase);
                    }
                }
                // success is a boolean here but the empty string for setup problems, so clients
                // can receive either type.
                jsonObject.put("success", isSuccess);
                if (isSuccess) {
                    jsonObject.put("info", "Verify Successfully!");
                } else {
                    // On failure, info holds one summary string per failing verifier, in verifier
                    // order.
                    jsonObject.put("info", toAdds.toArray(new String[toAdds.size()]));
                }
            }
            // The summary object lands after the per-verifier objects that putVerifierInfo has
            // already appended.
            jo.put("fr_verifyinfo", jsonObject);
            ja.put(jo);
        }
    }

    /**
     * The object is appended to ja first and filled in afterwards. Its summary also goes to toAdds
     * for the report's info list.
     */
    private void putVerifierInfo(Verifier verifier, JSONArray ja, int typeInt, boolean isCutPage, List toAdds, int i, WebWriteByPageReportCase wrCase) throws Exception {
        JSONObject jo;
        String summary = "";
        jo = new JSONObject();
        ja.put(jo);
        // Type 1 carries the verifier's own message, which also starts the summary. Type 2 uses a
        // localized formula-parse message and leaves the summary empty. Any other non-zero type
        // sets no message.
        if (typeInt == 1) {
            jo.put("message", verifier.getMessage());
            summary = verifier.getMessage();
        } else if (typeInt == 2) {
            jo.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
        }

        // Without column rows, the summary is just the message.
        if (verifier.getColumnRows() != null) {  //如果校验项有问题
            jo.put("columnrows", verifier.getColumnRows());
            if (isCutPage) {
                int[] pages = new int[verifier.getColumnRows().length];     //错误格子对应的页面
                for (int j = 0; j < verifier.getColumnRows().length; j++) {
                    // Each cell reference is parsed with ColumnRow.valueOf and mapped to its page,
                    // so pages lines up index for index with columnrows.
                    pages[j] = wrCase.getCellPage(ColumnRow.valueOf(verifier.getColumnRows()[j]));
                }
                jo.put("pages", pages);
            }
            // Cell names are joined with no separator: cells A1 and B2 with message Required give
            // the summary A1B2:Required.
            String tmp = "";
            for (int j = 0; j < verifier.getColumnRows().length; j++) {
                tmp += verifier.getColumnRows()[j];
            }
            summary = tmp + ":" + summary;
        }
        // reportIndex ties each failing entry to its report when several reports are checked.
        jo.put("reportIndex", i);
        toAdds.add(summary);   //描述信息仅仅用来提示一下
    }

    /**
     * Returns two flags. With no write attribute or no verifiers it returns [true, false]. It
     * returns [false, true] as soon as a class verifier has a blank class name or a class that
     * cannot be loaded. Otherwise it returns [false, false].
     */
    private boolean[] checkWriteVerifiers(WriteECReport wr) {
        ReportWriteAttr rwa = wr.getReportWriteAttr();
        boolean[] checkResult = {false, false}; //第一个代表未设置校验属性，第二个代表校验类路径无效
        if (rwa == null || rwa.getVerifierCount() == 0) {
            checkResult[0] = true;
            return checkResult;
        } else {
            for (int j = 0; j < rwa.getVerifierCount(); j++) {
                Verifier val = rwa.getVerifier(j);
                // Only class verifiers are inspected; other verifier kinds never set a flag.
                if (val instanceof WClassVerifier) {
                    String className = ((WClassVerifier)val).getClassVerifyJob().getClassName();
                    if (StringUtils.isBlank(className)) {
                        checkResult[1] = true;
                    } else {
                        try {
                            // A null from classForName and any thrown exception count the same as
                            // a blank name.
                            if (GeneralUtils.classForName(className) == null) {
                                checkResult[1] = true;
                            }
                        } catch (Exception e) {
                            checkResult[1] = true;
                        }

                    }
                }
                // Stops at the first invalid class verifier, so later verifiers are not examined.
                if (checkResult[1]) {
                    return checkResult;
                }
            }
        }

        return checkResult;
    }
}
