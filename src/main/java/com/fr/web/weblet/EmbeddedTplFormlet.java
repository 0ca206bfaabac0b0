package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.stable.web.SessionProvider;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A formlet embedded by code: a template path and the parameters it is opened with, which go over
 * the request's. A path starting with "/" that names a resource on the class path (a form that
 * ships with the server) is read from there; any other path is a form of the server.
 */
public class EmbeddedTplFormlet extends TemplateFormlet {

    public EmbeddedTplFormlet(String path) {
        super(path);
    }

    public EmbeddedTplFormlet(String path, Map parameterMap) {
        super(path, parameterMap);
    }

    protected Form createForm(HttpServletRequest request) throws Exception {
        // Only a path starting with "/" is tried on the class path, as an absolute resource name.
        // If no resource is found there, the form is read from the server like any other path.
        InputStream in = tplPath != null && tplPath.startsWith("/") ? EmbeddedTplFormlet.class.getResourceAsStream(tplPath) : null;
        if (in == null) {
            return super.createForm(request);
        }
        try {
            Form form = new Form();
            form.readStream(in);
            return form;
        } finally {
            // Closed whether or not the read fails.
            in.close();
        }
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest request, String remoteAddress, Map dynamicParameterMap) throws Exception {
        // A null map is replaced by a new one. Otherwise the formlet's parameters go into the
        // given map itself, replacing entries of the same name.
        Map all = dynamicParameterMap == null ? new HashMap() : dynamicParameterMap;
        all.putAll(getParameterMap());
        return super.createSessionIDInfor(request, remoteAddress, all);
    }
}
