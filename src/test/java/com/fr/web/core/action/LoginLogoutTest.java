package com.fr.web.core.action;

import com.fr.form.main.Form;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.web.TestServer;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The login jobs through the servlet: the root manager, an HTTP-authenticated and an LDAP
 * user log in (right and wrong password), the session tells who is in, and both logouts end it.
 */
public class LoginLogoutTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        server = new TestServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        CookieHandler.setDefault(null);
    }

    @Before
    public void rootManager() {
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
    }

    private static String login(String op, String user, String password) throws Exception {
        return server.get("/ReportServer", "op=" + op, "cmd=ah_login", "fr_username=" + user, "fr_password=" + password,
                "showError=true", "fr_from=http://127.0.0.1/after", "__redirect__=false");
    }

    private static JSONObject state() throws Exception {
        return new JSONObject(server.get("/ReportServer", "op=fr_auth", "cmd=ah_state").substring(4));
    }

    @Test
    public void rootManagerLogsInAndOutBothWays() throws Exception {
        assertEquals("200 {\"resError\":\"showError\"}", login("auth_login", "boss", "wrong"));
        assertFalse(state().getBoolean("login"));
        assertEquals("200 {\"status\":\"success\",\"url\":\"http://127.0.0.1/after\"}", login("auth_login", "boss", "s3cret"));
        JSONObject state = state();
        assertTrue(state.toString(), state.getBoolean("login") && state.getBoolean("isRoot"));
        assertEquals("200 {\"status\":\"logout\"}", server.get("/ReportServer", "op=auth_logout"));
        assertFalse(state().getBoolean("login"));
        // no page to go back to: the manager is sent on to the platform
        String plain = server.get("/ReportServer", "op=auth_login", "cmd=ah_login", "fr_username=boss", "fr_password=s3cret");
        assertTrue(plain, plain.startsWith("200 ") && plain.contains("<title>frplatform</title>"));
        server.get("/ReportServer", "op=auth_logout");
        // nor is it sent back to another server
        String elsewhere = server.get("/ReportServer", "op=auth_login", "cmd=ah_login", "fr_username=boss", "fr_password=s3cret",
                "fr_from=http://elsewhere.invalid/after");
        assertTrue(elsewhere, elsewhere.startsWith("200 ") && elsewhere.contains("<title>frplatform</title>"));
        server.get("/ReportServer", "op=auth_logout");
        // the touch platform logs in the same way; ssout logs out and answers the callback
        assertTrue(login("touchpf", "boss", "s3cret").contains("success"));
        assertTrue(state().getBoolean("login"));
        assertEquals("200 cb({\"status\":\"logout\"})", server.get("/ReportServer", "op=fr_auth", "cmd=ssout", "callback=cb").trim());
        assertFalse(state().getBoolean("login"));
        // single sign-on keeps the manager in the session until ssout
        assertTrue(server.get("/ReportServer", "op=fr_auth", "cmd=sso", "fr_username=boss", "fr_password=s3cret").contains("success"));
        assertTrue(state().getBoolean("isRoot"));
        server.get("/ReportServer", "op=fr_auth", "cmd=ssout");
        assertFalse(state().getBoolean("login"));
        // user and password control: a report needs a logged-in user
        java.nio.file.Files.copy(new java.io.File("src/main/resources/com/fr/web/platform/cpt/server/Unregistered.cpt").toPath(),
                new java.io.File(server.home, "reportlets/u.cpt").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server.get("/ReportServer", "op=fr_p_e", "cmd=user_password_control_save");
        try {
            assertTrue(server.get("/ReportServer", "reportlet=u.cpt").startsWith("403 "));
            login("auth_login", "boss", "s3cret");
            assertTrue(server.get("/ReportServer", "reportlet=u.cpt").contains("id=\"fr-page\""));
            server.get("/ReportServer", "op=auth_logout");
            assertTrue(server.get("/ReportServer", "reportlet=u.cpt").startsWith("403 "));
        } finally {
            server.get("/ReportServer", "op=fr_p_e", "cmd=no_control_save");
        }
    }

    @Test
    public void httpAuthenticatedUser() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/auth", exchange -> {
            InputStream in = exchange.getRequestBody();
            String body = URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8");
            byte[] answer = (body.contains("fr_username=ann") && body.contains("fr_password=pw") ? "sales,hr" : "false").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        page.start();
        try {
            HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
            provider.setUrl("http://127.0.0.1:" + page.getAddress().getPort() + "/auth");
            PrivilegeManager.getInstance().setAuthenticationProvider(provider);
            assertEquals("200 {\"resError\":\"showError\"}", login("auth_login", "ann", "bad"));
            assertTrue(login("auth_login", "ann", "pw").contains("success"));
            JSONObject state = state();
            assertEquals("ann", state.getString("username"));
            assertEquals(2, state.getJSONArray("roles").length());
            // under user and password control his session opens forms too, and none without him
            new Form().export(new FileOutputStream(new File(server.home, "reportlets/f.frm")));
            server.get("/ReportServer", "op=fr_p_e", "cmd=user_password_control_save");
            try {
                assertTrue(server.get("/FormServer", "formlet=f.frm").contains("id=\"fr-form\""));
                server.get("/ReportServer", "op=fr_auth", "cmd=ah_logout");
                assertFalse(state().getBoolean("login"));
                assertFalse(server.get("/FormServer", "formlet=f.frm").contains("id=\"fr-form\""));
            } finally {
                server.get("/ReportServer", "op=fr_p_e", "cmd=no_control_save");
            }
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void loggedInUserOpensOnlyHisRolesReportlets() throws Exception {
        java.io.File a = new java.io.File(server.home, "reportlets/a.cpt");
        java.nio.file.Files.copy(new java.io.File("src/main/resources/com/fr/web/platform/cpt/server/Unregistered.cpt").toPath(),
                a.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        java.nio.file.Files.copy(a.toPath(), new java.io.File(server.home, "reportlets/b.cpt").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/auth", exchange -> {
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            String roles = body.contains("fr_password=pw") ? (body.contains("fr_username=ann") ? "sales" : "hr") : "false";
            byte[] answer = roles.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        page.start();
        try {
            HttpAuthenticationProvider provider = new HttpAuthenticationProvider();
            provider.setUrl("http://127.0.0.1:" + page.getAddress().getPort() + "/auth");
            PrivilegeManager.getInstance().setAuthenticationProvider(provider);
            String role = "{\"text\":\"sales\",\"value\":[[{\"path\":\"/a.cpt\",\"view\":1,\"write\":0,\"design\":0}],[]]}";
            server.get("/ReportServer", "op=fr_p_e", "cmd=pe_store_role", "auth_role=[" + role + "]", "__editable__=false");
            server.get("/ReportServer", "op=fr_p_e", "cmd=pe_privilege_save", "filterType=2");
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt").contains("LoginUI"));
            // logged in (twice: the second login keeps him in), the session opens a.cpt and refuses b.cpt
            assertTrue(login("auth_login", "ann", "pw").contains("success"));
            assertTrue(login("auth_login", "ann", "pw").contains("success"));
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt").contains("id=\"fr-page\""));
            assertTrue(server.get("/ReportServer", "reportlet=b.cpt").startsWith("403 "));
            // another user in the same session takes his place, with his roles
            assertTrue(login("auth_login", "bob", "pw").contains("success"));
            JSONObject state = state();
            assertEquals("bob", state.getString("username"));
            assertEquals("[\"hr\"]", state.getJSONArray("roles").toString());
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt").startsWith("403 "));
            server.get("/ReportServer", "op=auth_logout");
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt").contains("LoginUI"));
        } finally {
            server.get("/ReportServer", "op=fr_p_e", "cmd=no_control_save");
            page.stop(0);
        }
    }

    @Test
    public void ldapUser() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "adminpw");
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: uid=lee,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: lee", "cn: Lee", "sn: Lee", "userPassword: ldappw");
        ldap.add("dn: cn=sales,dc=example,dc=com", "objectClass: groupOfNames", "cn: sales", "member: uid=lee,dc=example,dc=com");
        ldap.startListening();
        try {
            LDAPAuthenticationProvider provider = new LDAPAuthenticationProvider();
            provider.setUrl("ldap://127.0.0.1:" + ldap.getListenPort());
            provider.setSearchBase("dc=example,dc=com");
            provider.setSystemUsername("cn=admin,dc=example,dc=com");
            provider.setSystemPassword("adminpw");
            PrivilegeManager.getInstance().setAuthenticationProvider(provider);
            assertEquals("200 {\"resError\":\"showError\"}", login("fr_auth", "lee", "nope"));
            assertTrue(login("fr_auth", "lee", "ldappw").contains("success"));
            JSONObject state = state();
            assertEquals("lee", state.getString("username"));
            assertEquals("sales", state.getJSONArray("roles").getString(0));
            server.get("/ReportServer", "op=auth_logout");
            // his password changed in the directory: the old one is refused, the new one let in
            ldap.modify("dn: uid=lee,dc=example,dc=com", "changetype: modify", "replace: userPassword", "userPassword: newpw");
            assertEquals("200 {\"resError\":\"showError\"}", login("fr_auth", "lee", "ldappw"));
            assertTrue(login("fr_auth", "lee", "newpw").contains("success"));
            server.get("/ReportServer", "op=auth_logout");
            // with no page to go back to he is sent on to the platform, as the manager is
            String plain = server.get("/ReportServer", "op=fr_auth", "cmd=ah_login", "fr_username=lee", "fr_password=newpw", "__redirect__=false");
            assertTrue(plain, plain.contains("op=fr_platform"));
            server.get("/ReportServer", "op=auth_logout");
        } finally {
            ldap.shutDown(true);
        }
    }
}
