package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test helper: the real web.xml and servlets in an embedded Jetty on a free loopback port, over a
 * temporary copy of the webapp (so WEB-INF, the server's home, can be changed by a test).
 */
public class TestServer {
    private final Server server;
    public final File home;
    public final String base;

    public TestServer() throws Exception {
        File webapp = Files.createTempDirectory("webreport").toFile();
        Path src = Paths.get("src/main/webapp");
        try (Stream<Path> paths = Files.walk(src)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path to = webapp.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        home = new File(webapp, "WEB-INF");
        new File(home, "reportlets").mkdirs();
        // the servlets keep the Env that is current, so each server gets its own home
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext(webapp.getPath(), "/WebReport");
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort() + "/WebReport";
        // past the licence check of a view: the session made as ReportSessionRegistry.createSession does
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "behind_licence";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
                HttpServletRequest view = new HttpServletRequestWrapper(req) {
                    public String getParameter(String name) {
                        return super.getParameter("op".equals(name) ? "view" : name);
                    }
                };
                Weblet weblet = WebletFactory.createWebletByRequest(view, res);
                SessionProvider infor = weblet.createSessionIDInfor(view, WebUtils.getIpAddr(view), WebUtils.parameters4SessionIDInfor(view));
                res.getWriter().print(ReportSessionRegistry.registerSession((SessionIDInfor) infor));
            }
        }});
    }

    /**
     * Opens a reportlet session as a user's request of these parameters (reportlet=..., op=write,
     * analysis or view) does, past the licence check of its view: its sessionID.
     */
    public String sessionBehindLicence(String... params) throws IOException {
        String[] all = new String[params.length + 1];
        all[0] = "op=behind_licence";
        for (int i = 0; i < params.length; i++) {
            all[i + 1] = params[i].startsWith("op=") ? "view=" + params[i].substring(3) : params[i];
        }
        String answer = get("/ReportServer", all);
        if (!answer.startsWith("200 ")) {
            throw new IOException(answer);
        }
        return answer.substring(4);
    }

    /** GET servlet path (e.g. "/ReportServer") with "name=value" pairs as the query; the answer's body. */
    public String get(String path, String... params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            int eq = params[i].indexOf('=');
            query.append(i == 0 ? '?' : '&').append(params[i], 0, eq + 1)
                    .append(URLEncoder.encode(params[i].substring(eq + 1), "UTF-8"));
        }
        return read((HttpURLConnection) new URL(base + path + query).openConnection());
    }

    /** POST a body to servlet path + query; the answer's body. */
    public String post(String pathAndQuery, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws IOException {
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(out);
        }
        return c.getResponseCode() + " " + out.toString("UTF-8");
    }

    public void stop() throws Exception {
        server.stop();
    }
}
