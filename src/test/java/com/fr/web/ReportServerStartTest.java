package com.fr.web;

import com.fr.web.core.action.ActionContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The start: the real web.xml and ReportServlet start the modules over WEB-INF, and the
 * dispatcher hands each request to the service of its op.
 */
public class ReportServerStartTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void unitTestPageIsServed() throws Exception {
        String answer = server.get("/ReportServer", "op=unit");
        assertTrue(answer, answer.startsWith("200 "));
        assertTrue(answer, answer.toLowerCase().contains("<html"));
    }

    @Test
    public void heartBeatRefreshesTheUserItNames() throws Exception {
        ActionContext context = new ActionContext();
        String id = context.addUser("designer");
        long before = context.getUser(id).getLastActive();
        Thread.sleep(20);
        assertTrue(server.get("/ReportServer", "op=fr_core", "cmd=heart_beat", "userid=" + id).startsWith("200"));
        assertTrue(context.getUser(id).getLastActive() > before);
        assertEquals("400 Unknown cmd: no_such_cmd", server.get("/ReportServer", "op=fr_core", "cmd=no_such_cmd"));
    }

    @Test
    public void layoutServiceRefusesToLeaveItsFolder() throws Exception {
        assertEquals("200 ", server.get("/ReportServer", "op=__layout__", "cmd=../../web"));
        assertEquals("200 ", server.get("/ReportServer", "op=__layout__"));
    }

    @Test
    public void unknownOrMissingOpGetsTheDispatchersError() throws Exception {
        assertEquals("400 Unknown op: no_such_op", server.get("/ReportServer", "op=no_such_op"));
        assertEquals("400 No op given.", server.get("/ReportServer"));
    }
}
