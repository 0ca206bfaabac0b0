package com.fr.privilege;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.web.TestServer;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings jobs through the servlet: roles stored and refreshed, the LDAP and HTTP
 * authentication settings saved and read back from privilege.xml, and the digital-sign filter.
 */
public class PrivilegeSettingsTest {
    /**
     * One server is shared by all tests. Each test turns privilege control off again in its
     * finally, so the tests do not depend on their order.
     */
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        Files.copy(new File("src/main/resources/com/fr/web/platform/cpt/server/Unregistered.cpt").toPath(),
                new File(server.home, "reportlets/a.cpt").toPath());
    }

    @AfterClass
    public static void stop() throws Exception {
        // PrivilegeManager is a singleton that outlives this server. Resetting its filter and
        // provider keeps later test classes from running under this class's control.
        PrivilegeManager.getInstance().setPrivilegeFilter(null);
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        server.stop();
    }

    /**
     * This prefixes op=fr_p_e and cmd, requires a 200 answer, and returns the body after "200 ".
     */
    private static String pe(String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "op=fr_p_e";
        all[1] = "cmd=" + cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        String answer = server.get("/ReportServer", all);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4).trim();
    }

    /** Forgets the settings in memory: the next use reads privilege.xml again. */
    private static void reload() {
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
    }

    private static String role(String name, String path) {
        // value holds two lists. The first gives reportlet paths with view, write and design
        // flags, here view only. Name and path are inserted unescaped, so a quote in them breaks
        // the JSON.
        return "{\"text\":\"" + name + "\",\"value\":[[{\"path\":\"" + path + "\",\"view\":1,\"write\":0,\"design\":0}],[]]}";
    }

    @Test
    public void rolesStoredAndReadBack() throws Exception {
        try {
            assertEquals("{\"success\":true,\"reinit\":false}",
                    pe("pe_store_role", "auth_role=[" + role("sales", "/a.cpt") + "]", "__editable__=false"));
            // written with the current xmlVersion: the next start does not take it for an old file
            String saved = new String(Files.readAllBytes(new File(server.home, "resources/privilege.xml").toPath()), "UTF-8");
            // The xmlVersion literal must follow the version the writer uses, or this fails after
            // a version change.
            assertTrue(saved, saved.contains("<PrivilegeManager xmlVersion=\"20131111\""));
            reload();
            AuthorityAllocation sales = AuthorityRoleDAOManager.getAuthorityAllocation(AuthorityRoleDAOManager.getAuthControlFilter(false), "sales");
            assertNotNull(sales);
            JSONArray tree = new JSONArray(pe("pe_role_privilege", "role=sales"));
            assertEquals("/a.cpt", tree.getJSONObject(0).getString("path"));
            assertEquals(1, tree.getJSONObject(0).getInt("view"));
            // editing: sales is left out, so it goes; hr is new; a kept role missing from the filter asks to reinit
            assertEquals("{\"success\":true,\"reinit\":false}", pe("pe_store_role", "auth_role=[" + role("hr", "/a.cpt") + "]",
                    "init_role=[{\"text\":\"sales\"}]", "__editable__=true"));
            assertNull(AuthorityRoleDAOManager.getAuthorityAllocation(AuthorityRoleDAOManager.getAuthControlFilter(false), "sales"));
            assertNotNull(AuthorityRoleDAOManager.getAuthorityAllocation(AuthorityRoleDAOManager.getAuthControlFilter(false), "hr"));
            // ghost is in both init_role and auth_role but was never in the filter, so the answer
            // asks for a reinit.
            assertEquals("{\"success\":true,\"reinit\":true}", pe("pe_store_role", "auth_role=[" + role("ghost", "/a.cpt") + "]",
                    "init_role=[{\"text\":\"ghost\"}]", "__editable__=true"));
            // Input that is not JSON still answers 200, but with success false.
            assertEquals("{\"success\":false,\"reinit\":false}", pe("pe_store_role", "auth_role=not json"));
        } finally {
            // no_control_save turns privilege control off for the tests that follow.
            pe("no_control_save");
        }
    }

    @Test
    public void roleAllowedOneReportletAndRefusedAnother() throws Exception {
        // REPLACE_EXISTING lets the copy succeed when b.cpt already exists in the shared home.
        Files.copy(new File(server.home, "reportlets/a.cpt").toPath(), new File(server.home, "reportlets/b.cpt").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Port 0 on the loopback address takes a free port. The URL below reads the actual port
        // back.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/auth", ex -> {
            // The provider sends the login as a form body. The handler answers the role name
            // "sales" for password pw and "false" otherwise, which refuses the login.
            String body = java.net.URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            byte[] answer = (body.contains("fr_password=pw") ? "sales" : "false").getBytes("UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        page.start();
        try {
            com.fr.privilege.providers.HttpAuthenticationProvider provider = new com.fr.privilege.providers.HttpAuthenticationProvider();
            provider.setUrl("http://127.0.0.1:" + page.getAddress().getPort() + "/auth");
            PrivilegeManager.getInstance().setAuthenticationProvider(provider);
            pe("pe_store_role", "auth_role=[" + role("sales", "/a.cpt") + "]", "__editable__=false");
            assertEquals("{\"success\":true}", pe("pe_privilege_save", "filterType=2"));
            assertEquals(2, new JSONObject(pe("pe_privilege_load")).getInt("filterType"));
            String a = server.get("/ReportServer", "reportlet=a.cpt", "fr_username=ann", "fr_password=pw");
            assertTrue(a, a.startsWith("200 ") && a.contains("sessionID"));
            // viewing it is not writing it
            assertTrue(server.get("/ReportServer", "op=write", "reportlet=a.cpt", "fr_username=ann", "fr_password=pw").startsWith("403 "));
            String b = server.get("/ReportServer", "reportlet=b.cpt", "fr_username=ann", "fr_password=pw");
            assertTrue(b, b.startsWith("403 "));
            // the weblet service (op=fr_weblet) gets the same vote
            assertTrue(server.get("/ReportServer", "op=fr_weblet", "cmd=open_weblet", "path=b.cpt", "fr_username=ann", "fr_password=pw").startsWith("403 "));
            assertTrue(server.get("/ReportServer", "op=fr_weblet", "cmd=open_weblet", "path=a.cpt", "fr_username=ann", "fr_password=pw").startsWith("200 {\"sessionID\""));
            pe("pe_store_role", "auth_role=[" + role("sales", "/a.cpt") + "]", "__editable__=false");
            String wrong = server.get("/ReportServer", "reportlet=a.cpt", "fr_username=ann", "fr_password=bad");
            // A wrong password gets the login page, not a 403.
            assertTrue(wrong, wrong.contains("LoginUI"));
            // read again from privilege.xml: the same answers
            reload();
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt", "fr_username=ann", "fr_password=pw").contains("sessionID"));
            assertTrue(server.get("/ReportServer", "reportlet=b.cpt", "fr_username=ann", "fr_password=pw").startsWith("403 "));
            // the role's authority changed while the control is on: the next requests follow it
            pe("pe_store_role", "auth_role=[" + role("sales", "/b.cpt") + "]", "__editable__=false");
            // id="fr-page" marks the rendered report page.
            assertTrue(server.get("/ReportServer", "reportlet=b.cpt", "fr_username=ann", "fr_password=pw").contains("id=\"fr-page\""));
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt", "fr_username=ann", "fr_password=pw").startsWith("403 "));
        } finally {
            pe("no_control_save");
            PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
            page.stop(0);
        }
    }

    @Test
    public void ldapSettingsSavedReadBackAndRolesRefreshed() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "adminpw");
        // Without a schema the directory accepts groupOfNames entries that have no member
        // attribute.
        config.setSchema(null);
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
        ldap.add("dn: cn=sales,dc=example,dc=com", "objectClass: groupOfNames", "cn: sales");
        ldap.add("dn: cn=hr,dc=example,dc=com", "objectClass: groupOfNames", "cn: hr");
        ldap.startListening();
        try {
            String url = "ldap://127.0.0.1:" + ldap.getListenPort();
            pe("au_ldap_save", "url=" + url, "searchBase=dc=example,dc=com", "suffix=@example.com",
                    "sysUser=cn=admin,dc=example,dc=com", "sysPassword=adminpw", "authen=simple", "referral=follow");
            reload();
            JSONObject load = new JSONObject(pe("au_ldap_load"));
            assertEquals(url, load.getString("url"));
            assertEquals("dc=example,dc=com", load.getString("searchBase"));
            assertEquals("@example.com", load.getString("suffix"));
            assertEquals("cn=admin,dc=example,dc=com", load.getString("sysUser"));
            assertEquals("follow", load.getString("referral"));
            assertFalse("the password is not sent back", load.has("sysPassword"));
            // the roles come from the directory, with the saved (and re-read) system password
            String roles = pe("pe_refresh_roles");
            // Only the two groupOfNames entries come back as roles, not the dc=example base entry.
            assertEquals(roles, 2, new JSONArray(roles).length());
            assertTrue(roles, roles.contains("{\"text\":\"sales\"}") && roles.contains("{\"text\":\"hr\"}"));
            // no provider of the kind: nothing to load
            assertEquals("{}", pe("au_http_load"));
        } finally {
            ldap.shutDown(true);
            PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        }
    }

    @Test
    public void httpSettingsSavedAndReadBack() throws Exception {
        try {
            // the login option too: a custom login page kept in privilege.xml
            pe("pe_login_option_save", "useEmb=false", "customUrl=http://127.0.0.1:1/mylogin.jsp");
            reload();
            // The cast fails unless the login UI read back is a CustomLogin.
            assertEquals("http://127.0.0.1:1/mylogin.jsp", ((com.fr.privilege.ui.CustomLogin) PrivilegeManager.getInstance().getUi()).getLoginPath());
            pe("pe_login_option_save", "useEmb=true");
            reload();
            assertTrue(PrivilegeManager.getInstance().getUi() instanceof com.fr.privilege.ui.EmbeddedLogin);
            pe("au_http_save", "url=http://127.0.0.1:1/check");
            reload();
            assertEquals("{\"url\":\"http://127.0.0.1:1/check\"}", pe("au_http_load"));
            // Saving the HTTP setting replaced the LDAP provider, so the LDAP load is empty.
            assertEquals("{}", pe("au_ldap_load"));
        } finally {
            PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        }
    }

    @Test
    public void forwardUrlReadAtStartAndUsedAfterTheManagersLogin() throws Exception {
        File file = new File(server.home, "resources/privilege.xml");
        // The file's bytes are kept so the finally restores them and reloads, leaving
        // privilege.xml as the other tests expect.
        byte[] before = Files.readAllBytes(file.toPath());
        try {
            // The current xmlVersion keeps the file from being read as an old format.
            Files.write(file.toPath(), ("<PrivilegeManager xmlVersion=\"20131111\"><ForwardUrl>http://127.0.0.1:1/after</ForwardUrl>"
                    + "</PrivilegeManager>").getBytes("UTF-8"));
            reload();
            // With __redirect__=false the login answers JSON carrying the forward url read from
            // the file.
            assertEquals("200 {\"status\":\"success\",\"url\":\"http://127.0.0.1:1/after\"}", server.get("/ReportServer",
                    "op=fr_auth", "cmd=ah_login", "fr_username=admin", "fr_password=123456", "__redirect__=false"));
        } finally {
            Files.write(file.toPath(), before);
            reload();
        }
    }

    @Test
    public void digitalSignFilterLetsOnlySignedRequestsThrough() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        RSAPublicKey pub = (RSAPublicKey) keys.getPublic();
        HttpServer keyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        keyServer.createContext("/key", ex -> {
            // The public key is served as decimal modulus "&" decimal exponent.
            byte[] body = (pub.getModulus() + "&" + pub.getPublicExponent()).getBytes("ISO-8859-1");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        keyServer.start();
        try {
            pe("pe_privilege_save", "filterType=3", "keyURL=http://127.0.0.1:" + keyServer.getAddress().getPort() + "/key");
            String unsigned = server.get("/ReportServer", "reportlet=a.cpt");
            assertTrue(unsigned, unsigned.startsWith("403 "));
            String now = String.valueOf(System.currentTimeMillis());
            String signed = server.get("/ReportServer", "reportlet=a.cpt", "fr_dscurrenttime=" + now,
                    "fr_dsigninfo=" + sign(keys, "a.cpt&" + now));
            assertTrue(signed, signed.startsWith("200 ") && signed.contains("sessionID"));
            // signed for another template, or too long ago
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt", "fr_dscurrenttime=" + now,
                    "fr_dsigninfo=" + sign(keys, "b.cpt&" + now)).startsWith("403 "));
            // The time is 100000 ms, 100 s, in the past. The filter must refuse it as timed out,
            // so its window is shorter than that.
            String old = String.valueOf(System.currentTimeMillis() - 100000L);
            String late = server.get("/ReportServer", "reportlet=a.cpt", "fr_dscurrenttime=" + old,
                    "fr_dsigninfo=" + sign(keys, "a.cpt&" + old));
            assertTrue(late, late.startsWith("403 ") && late.contains("timed out"));
            // requests that name no template are not the filter's
            assertTrue(pe("digital_key_get").endsWith("/key"));
            // a new key saved: requests signed with it pass, those signed with the old one no more
            KeyPair keys2 = gen.generateKeyPair();
            // The old /key stays served. Refusing signatures made with the old key therefore comes
            // from the saved keyURL, not from a missing endpoint.
            keyServer.createContext("/key2", ex -> {
                RSAPublicKey pub2 = (RSAPublicKey) keys2.getPublic();
                byte[] body = (pub2.getModulus() + "&" + pub2.getPublicExponent()).getBytes("ISO-8859-1");
                ex.sendResponseHeaders(200, body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            pe("pe_privilege_save", "filterType=3", "keyURL=http://127.0.0.1:" + keyServer.getAddress().getPort() + "/key2");
            now = String.valueOf(System.currentTimeMillis());
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt", "fr_dscurrenttime=" + now,
                    "fr_dsigninfo=" + sign(keys2, "a.cpt&" + now)).startsWith("200 "));
            assertTrue(server.get("/ReportServer", "reportlet=a.cpt", "fr_dscurrenttime=" + now,
                    "fr_dsigninfo=" + sign(keys, "a.cpt&" + now)).startsWith("403 "));
        } finally {
            pe("no_control_save");
            keyServer.stop(0);
        }
    }

    /**
     * The signature is SHA1withRSA in lowercase hex, two digits per byte: byte 0x0a gives "0a".
     * The 1024-bit key gives 128 bytes, so 256 characters.
     */
    private static String sign(KeyPair keys, String content) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(content.getBytes("ISO-8859-1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : s.sign()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
