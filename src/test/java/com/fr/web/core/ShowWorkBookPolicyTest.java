package com.fr.web.core;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.*;

/**
 * The view policy of a reportlet request is picked from its op, showtype and __bypagesize__.
 */
public class ShowWorkBookPolicyTest {

    /** A request that only carries the "name=value" parameters. */
    private static HttpServletRequest request(String... params) {
        final Map map = new HashMap();
        for (int i = 0; i < params.length; i++) {
            // Each parameter must hold an '='; without one indexOf gives -1 and substring throws.
            // Only the first '=' splits, so "a=b=c" maps a to "b=c".
            int eq = params[i].indexOf('=');
            map.put(params[i].substring(0, eq), params[i].substring(eq + 1));
        }
        // The proxy answers getParameter and getParameterNames only. Every other method returns
        // null, so a request method with a primitive return type would throw on unboxing.
        return (HttpServletRequest) Proxy.newProxyInstance(ShowWorkBookPolicyTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) ->
                        "getParameter".equals(method.getName()) ? map.get(args[0])
                                : "getParameterNames".equals(method.getName()) ? Collections.enumeration(map.keySet()) : null);
    }

    private static Class policyOf(String... params) {
        // The second argument is null; the choice rests on the request alone.
        return ShowWorkBookPolicy.getInstance(request(params), null).getClass();
    }

    @Test
    public void policyIsPickedByRequest() {
        // With no parameters the policy is Policy4Page; "__bypagesize__=false" alone changes it to
        // Policy4PageNoPBP.
        assertEquals(ShowWorkBookPolicy.Policy4Page.class, policyOf());
        assertEquals(ShowWorkBookPolicy.Policy4PageNoPBP.class, policyOf("__bypagesize__=false"));
        assertEquals(ShowWorkBookPolicy.Policy4Write.class, policyOf("op=write"));
        assertEquals(ShowWorkBookPolicy.Policy4Form.class, policyOf("op=form"));
        assertEquals(ShowWorkBookPolicy.Policy4View.class, policyOf("op=view"));
        assertEquals(ShowWorkBookPolicy.Policy4Edit.class, policyOf("op=edit"));
        assertEquals(ShowWorkBookPolicy.Policy4Analysis.class, policyOf("op=analysis"));
        // Without an op, showtype 2 picks the view policy and showtype 1 the page policy.
        assertEquals(ShowWorkBookPolicy.Policy4View.class, policyOf("showtype=2"));
        assertEquals(ShowWorkBookPolicy.Policy4Page.class, policyOf("showtype=1"));
    }
}
