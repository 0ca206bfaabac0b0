package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.web.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cluster jobs: two servers on loopback ports are each other's peer (A, and B which holds
 * the shared state), plus a service whose port nobody listens on.
 */
public class ClusterTest {
    private static TestServer a;
    private static TestServer b;
    private static String portB;

    @BeforeClass
    public static void start() throws Exception {
        a = new TestServer();
        b = new TestServer();
        portB = port(b);
        // Binding port 0 picks a free port, and closing the socket leaves nobody listening on it.
        // Requests to "Down" are then refused.
        ServerSocket closed = new ServerSocket(0);
        String portDown = String.valueOf(closed.getLocalPort());
        closed.close();
        // useShare with main="B" makes B the service holding the shared state. Only A's home gets
        // this file, so only A knows the cluster.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ClusterConfigManager useShare=\"true\" main=\"B\">"
                + service("A", port(a)) + service("B", portB) + service("Down", portDown) + "</ClusterConfigManager>";
        new File(a.home, "resources").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(a.home, "resources/cluster.xml"))) {
            out.write(xml.getBytes("UTF-8"));
        }
        // The environment is pointed at A's home after cluster.xml is written, so A reads it from
        // there.
        FRContext.setCurrentEnv(new FolderEnv(a.home.getPath()));
    }

    @AfterClass
    public static void stop() throws Exception {
        a.stop();
        b.stop();
    }

    private static String port(TestServer server) {
        return server.base.replaceAll(".*:(\\d+)/.*", "$1");
    }

    private static String service(String name, String port) {
        return "<Service name=\"" + name + "\" ip=\"127.0.0.1\" port=\"" + port + "\" webAppName=\"WebReport\"/>";
    }

    @Test
    public void clusterInfoAndOperationAnsweredByThePeer() throws Exception {
        String info = a.get("/ReportServer", "op=fr_cluster", "cmd=cluster_info");
        assertTrue(info, info.startsWith("200 SELF:<br/>ServiceName:A<br/>IP:127.0.0.1<br/>PORT:" + port(a)));
        assertTrue(info, info.contains("Main Service Name: B") && info.contains("B:127.0.0.1:" + portB + "/WebReport<br/>"));
        // sent to every other service: B answers with its info, the service nobody runs fails
        String answers = a.get("/ReportServer", "op=fr_cluster", "cmd=cluster_operation", "operation=cluster_info");
        // B answers the forwarded cluster_info with its own view, which starts with A's SELF block
        // and lists the services.
        assertTrue(answers, answers.contains("B:<br/>SELF:<br/>ServiceName:A") && answers.contains("SERVICES:"));
        assertTrue(answers, answers.contains("Down:<br/><font color='red'>Error:"));
        // A sends the operation to every other service but never to itself. A failed peer shows as
        // a red "Error:" entry rather than failing the whole answer.
        assertFalse(answers, answers.contains("A:<br/>"));
        // to one named service; a cmd the peer doesn't know comes back as its status
        assertEquals("200 SELF:<br/>ServiceName:A<br/>IP:127.0.0.1<br/>PORT:" + port(a) + "<br/>WebAppName:WebReport<br/><br/>B:<br/>400<br/>",
                a.get("/ReportServer", "op=fr_cluster", "cmd=cluster_operation", "operation=no_such", "service=B"));
        // Sending cluster_operation itself as the operation is refused instead of being forwarded.
        assertEquals("200 Error:No operation to send.", a.get("/ReportServer", "op=fr_cluster", "cmd=cluster_operation",
                "operation=cluster_operation"));
    }

    @Test
    public void sharedStateReadFromThePeer() throws Exception {
        // The info call makes A load the cluster config first, so getMainService can report B's
        // port.
        a.get("/ReportServer", "op=fr_cluster", "cmd=cluster_info");
        assertEquals(portB, ClusterAction.getInstance().getMainService().getPort());
        // the first asker of a parameter set holds its result; a newer template version takes it over
        assertEquals("200 SN:A", share("A", "5", "area=north"));
        // B asking the same set at the same version still gets A.
        assertEquals("200 SN:A", share("B", "5", "area=north"));
        // A newer version, 6, hands the set over to the asker B.
        assertEquals("200 SN:B", share("B", "6", "area=north"));
        // Different parameters are a separate entry, so A holds area=south.
        assertEquals("200 SN:A", share("A", "1", "area=south"));
        // A version that is not a number, such as "x", is answered with an error.
        assertTrue(share("A", "x", "area=north").startsWith("200 Error:"));
        assertEquals("200 Error:Request Info Error. BookPath :demo.cpt, SN :, VT :5",
                b.get("/ReportServer", "op=cluster_share", "CS_BOOKPATH=demo.cpt", "CS_SN=", "CS_VT=5"));
    }

    private static String share(String sn, String vt, String param) throws Exception {
        return b.get("/ReportServer", "op=cluster_share", "CS_BOOKPATH=demo.cpt", "CS_SN=" + sn, "CS_VT=" + vt, param);
    }

    @Test
    public void requestsForAnotherMembersSessionForwardedToIt() throws Exception {
        // The template path is relative to the working directory, so the test must run from the
        // module root.
        Files.copy(new File("src/main/resources/com/fr/web/platform/cpt/server/Unregistered.cpt").toPath(),
                new File(a.home, "reportlets/c.cpt").toPath(), StandardCopyOption.REPLACE_EXISTING);
        String page = a.get("/ReportServer", "reportlet=c.cpt");
        // Sessions opened on A are prefixed with A's service name. The prefix names the member a
        // request belongs to.
        assertTrue(page, page.contains("sessionID=\"A_"));
        // another member's session, or a request sent to a member by name, goes to that member
        String down = a.get("/ReportServer", "op=fr_session", "cmd=session_state", "sessionID=Down_12345");
        // Down_12345 is forwarded to Down, where nobody listens, so the refused connection
        // surfaces as a 500.
        assertTrue(down, down.startsWith("500 ") && down.contains("Connection refused"));
        assertTrue(a.get("/ReportServer", "op=fr_status", "cmd=server_status", "cluster_redirect=Down").contains("Connection refused"));
        String toB = a.get("/ReportServer", "op=fr_status", "cmd=server_status", "cluster_redirect=B");
        assertTrue(toB, toB.startsWith("200 {") && toB.contains("\"sessionCount\":"));
        // B_12345 reaches B, which never opened it, so it reports the session as not valid.
        assertEquals("200 {\"valid\":false}", a.get("/ReportServer", "op=fr_session", "cmd=session_state", "sessionID=B_12345"));
    }

    @Test
    public void clusterTestCommandAnswersOnEachServer() throws Exception {
        assertEquals("200 OK", a.get("/ReportServer", "op=fr_cluster_state", "cmd=re_cluster_test"));
        assertEquals("200 OK", b.get("/ReportServer", "op=fr_cluster_state", "cmd=re_cluster_test"));
    }
}
