package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Test helper: a request of "name=value" pairs (in one session), dispatched over a service's
 * handler array as the service does; answers the response's body.
 */
class HandlerCall {
    private final ActionNoSessionCMD[] handlers;
    private final Map sessionAttributes = new HashMap();
    int status = 200;

    HandlerCall(Class service, String field) throws Exception {
        Field f = service.getDeclaredField(field);
        f.setAccessible(true);
        handlers = (ActionNoSessionCMD[]) f.get(null);
    }

    String call(String... params) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        WebActionsDispatcher.dealForActionNoSessionIDCMD(request(params), response(body), handlers);
        return body.toString("UTF-8");
    }

    HttpServletRequest request(String... params) {
        final Map map = new HashMap();
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            map.put(params[i].substring(0, eq), params[i].substring(eq + 1));
        }
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpSession.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        String n = m.getName();
                        if (n.equals("getId")) {
                            return "test-session";
                        } else if (n.equals("getAttribute")) {
                            return sessionAttributes.get(a[0]);
                        } else if (n.equals("getAttributeNames")) {
                            return Collections.enumeration(sessionAttributes.keySet());
                        } else if (n.equals("setAttribute")) {
                            sessionAttributes.put(a[0], a[1]);
                        }
                        return null;
                    }
                });
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletRequest.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        String n = m.getName();
                        if (n.equals("getParameter")) {
                            return map.get(a[0]);
                        } else if (n.equals("getParameterNames")) {
                            return Collections.enumeration(map.keySet());
                        } else if (n.equals("getAttributeNames") || n.equals("getHeaderNames")) {
                            return Collections.enumeration(Collections.EMPTY_LIST);
                        } else if (n.equals("getSession")) {
                            return session;
                        } else if (n.equals("getLocale")) {
                            return Locale.ENGLISH;
                        } else if (n.equals("getContextPath")) {
                            return "/WebReport";
                        } else if (n.equals("getServletPath")) {
                            return "/ReportServer";
                        }
                        return null;
                    }
                });
    }

    HttpServletResponse response(final ByteArrayOutputStream body) {
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{HttpServletResponse.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        if (m.getName().equals("getOutputStream")) {
                            return out;
                        } else if (m.getName().equals("sendError")) {
                            status = ((Integer) a[0]).intValue();
                        }
                        return null;
                    }
                });
    }
}
