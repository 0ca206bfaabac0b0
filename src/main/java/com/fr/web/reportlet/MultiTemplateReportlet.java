package com.fr.web.reportlet;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.report.TemplateReport;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.request.ReportletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Several templates shown as one book: the request parameter reportlets lists them, as a JSON
 * array of {reportlet: path} (or of paths), and each sheet of each template becomes a sheet of the
 * book.
 */
public class MultiTemplateReportlet extends Reportlet {

    private final String reportlets;
    private ShowWorkBookPolicy policy;

    /**
     * @param reportlets         the JSON list of templates
     * @param parameters         the parameters of the request (the session gets them anew from
     *                           the request)
     * @param cumulatePageNumber whether the pages are numbered across the templates (the book's
     *                           pages are always numbered through)
     */
    public MultiTemplateReportlet(String reportlets, Map parameters, boolean cumulatePageNumber) {
        this.reportlets = reportlets;
    }

    public void setPolicy(ShowWorkBookPolicy policy) {
        this.policy = policy;
    }

    protected ShowWorkBookPolicy createWorkBookPolicy(HttpServletRequest request) {
        return policy == null ? super.createWorkBookPolicy(request) : policy;
    }

    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        WorkBook book = new WorkBook();
        List parameters = new ArrayList();
        try {
            JSONArray ja = new JSONArray(reportlets);
            for (int i = 0; i < ja.length(); i++) {
                Object item = ja.get(i);
                String path = item instanceof JSONObject ? ((JSONObject) item).optString("reportlet", null) : String.valueOf(item);
                if (StringUtils.isBlank(path)) {
                    continue;
                }
                TemplateWorkBook part = new TemplateReportlet(path).createReport(req);
                for (int j = 0; j < part.getReportCount(); j++) {
                    TemplateReport report = part.getTemplateReport(j);
                    book.addReport(part.getReportName(j), report);
                }
                // the sheets read the data and the parameter defaults of their templates; a data set
                // whose name an earlier template holds gives way to the earlier one
                for (Iterator it = part.getTableDataNameIterator(); it.hasNext(); ) {
                    String name = (String) it.next();
                    if (book.getTableData(name) == null) {
                        book.putTableData(name, part.getTableData(name));
                    }
                }
                parameters.addAll(Arrays.asList(part.getParameters()));
            }
            book.setParameters((Parameter[]) parameters.toArray(new Parameter[parameters.size()]));
        } catch (WebletException e) {
            throw e;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new WebletException(e.getMessage());
        }
        return book;
    }
}
