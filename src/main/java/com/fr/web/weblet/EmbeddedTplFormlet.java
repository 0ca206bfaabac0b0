package com.fr.web.weblet;

import com.fr.stable.web.SessionProvider;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A formlet embedded by code: a template path and the parameters it is opened with, which go over
 * the request's.
 */
public class EmbeddedTplFormlet extends TemplateFormlet {

    public EmbeddedTplFormlet(String path) {
        super(path);
    }

    public EmbeddedTplFormlet(String path, Map parameterMap) {
        super(path, parameterMap);
    }

    public SessionProvider createSessionIDInfor(HttpServletRequest request, String sessionID, Map dynamicParameterMap) throws Exception {
        Map all = dynamicParameterMap == null ? new HashMap() : dynamicParameterMap;
        all.putAll(getParameterMap());
        return super.createSessionIDInfor(request, sessionID, all);
    }
}
