package com.fr.web.reportlet;

import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.stable.web.SessionProvider;
import com.fr.web.WebletException;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.action.EmbeddedReportletRenderer;
import com.fr.web.request.ReportletRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A reportlet embedded by code: a template path, the policy it is shown by and the parameters it
 * is executed with. A path starting with "/" that names a resource on the class path is read from
 * there; any other path is a reportlet of the server.
 */
public class EmbeddedTplReportlet extends TemplateReportlet {

    private final String path;
    private final ShowWorkBookPolicy policy;
    private final Map parameters;

    public EmbeddedTplReportlet(String path, ShowWorkBookPolicy policy) {
        this(path, policy, null);
    }

    public EmbeddedTplReportlet(String path, ShowWorkBookPolicy policy, Map parameters) {
        super(path);
        this.path = path;
        this.policy = policy == null ? new ShowWorkBookPolicy.Policy4Page() : policy;
        this.parameters = parameters == null ? new HashMap() : parameters;
    }

    /**
     * The policy the reportlet is shown by.
     */
    public ShowWorkBookPolicy getPolicy() {
        return policy;
    }

    public TemplateWorkBook createReport(ReportletRequest req) throws WebletException {
        InputStream in = path != null && path.startsWith("/") ? EmbeddedTplReportlet.class.getResourceAsStream(path) : null;
        if (in == null) {
            return super.createReport(req);
        }
        try {
            WorkBook book = new WorkBook();
            try {
                book.readStream(in);
            } finally {
                in.close();
            }
            return book;
        } catch (Exception e) {
            throw new WebletException(e.getMessage());
        }
    }

    /**
     * The session is opened with the request's parameters and, over them, the reportlet's own.
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest request, String remoteAddress, Map map) throws WebletException {
        Map all = map == null ? new HashMap() : map;
        all.putAll(parameters);
        return super.createSessionIDInfor(request, remoteAddress, all);
    }

    protected ShowWorkBookPolicy createWorkBookPolicy(HttpServletRequest request) {
        return policy;
    }

    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        EmbeddedReportletRenderer.writeEmbeddedPage(req, res, this);
    }
}
