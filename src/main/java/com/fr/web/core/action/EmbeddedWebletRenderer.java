package com.fr.web.core.action;

import com.fr.stable.web.Weblet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows an embedded weblet (a form or page that ships with the server) in answer to a request.
 */
public class EmbeddedWebletRenderer {

    /**
     * Only static use; the class is never instantiated.
     */
    private EmbeddedWebletRenderer() {
    }

    /**
     * Lets the weblet answer the request; its failures reach the caller.
     */
    public static void render(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        // Exceptions from the weblet are not caught here.
        weblet.dealWeblet(req, res);
    }
}
