package com.fr.web.core.action;

import com.fr.web.TestServer;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The function list: the page lists the user's function definitions kept in functions.xml.
 */
public class FunctionListTest {

    @Test
    public void listsTheDefinitionsOfFunctionsXml() throws Exception {
        TestServer server = new TestServer();
        try {
            File resources = new File(server.home, "resources");
            resources.mkdirs();
            // as FunctionManager writes it; a definition without a class is not kept
            Files.write(new File(resources, "functions.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<FunctionManager>\n<FunctionDef name=\"TOTAL\" description=\"adds &lt;numbers&gt;\" class=\"com.fr.function.SUM\"/>\n"
                    + "<FunctionDef name=\"BROKEN\" description=\"no class\"/>\n</FunctionManager>\n").getBytes("UTF-8"));
            // The list is a report frame, so its page is fetched in a second request with the
            // session id taken from the frame.
            String frame = server.get("/ReportServer", "op=fr_resource", "cmd=sc_functionlisthtml");
            Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(frame);
            assertTrue(frame, frame.startsWith("200 ") && m.find());
            String page = server.get("/ReportServer", "op=page_content", "sessionID=" + m.group(1), "pn=1");
            // The XML entity is decoded when the file is read, so finding &lt;numbers&gt; here
            // means the page escapes the description again.
            assertTrue(page, page.matches("(?s).*>TOTAL<.*>com\\.fr\\.function\\.SUM<.*>adds &lt;numbers&gt;<.*"));
            assertFalse(page, page.contains("BROKEN"));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
