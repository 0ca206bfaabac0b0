package com.fr.web.factory;

import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes weblets through the creators that the modules registered, asking them in order.
 */
public class WebletFactory {

    private static final List CREATORS = new ArrayList();

    private WebletFactory() {
    }

    /**
     * Registers a creator once; later ones are asked after it.
     */
    public static void registerWebletCreator(WebletCreator creator) {
        synchronized (CREATORS) {
            if (creator != null && !CREATORS.contains(creator)) {
                CREATORS.add(creator);
            }
        }
    }

    /**
     * The weblet that the request asks for (e.g. reportlet=... or formlet=...): the one of the
     * first creator that takes the request.
     *
     * @return the weblet, or null if no creator takes the request
     */
    public static Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Object[] creators;
        synchronized (CREATORS) {
            creators = CREATORS.toArray();
        }
        for (int i = 0; i < creators.length; i++) {
            Weblet weblet = ((WebletCreator) creators[i]).createWebletByRequest(req, res);
            if (weblet != null) {
                return weblet;
            }
        }
        return null;
    }

    /**
     * The embedded weblet of the first creator that takes the template path.
     *
     * @param tplPath    the template path
     * @param parameters the parameters of the weblet
     * @return the weblet, or null if no creator takes the path
     */
    public static Weblet createEmbeddedWeblet(String tplPath, Map parameters) throws Exception {
        Object[] creators;
        synchronized (CREATORS) {
            creators = CREATORS.toArray();
        }
        for (int i = 0; i < creators.length; i++) {
            Weblet weblet = ((WebletCreator) creators[i]).createEmbeddedWeblet(tplPath, parameters);
            if (weblet != null) {
                return weblet;
            }
        }
        return null;
    }
}
