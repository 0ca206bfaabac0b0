package com.fr.privilege.providers.ldap;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Authenticates against an LDAP directory: the user is found under searchBase (by uid, cn or
 * sAMAccountName) with the system user, or named as user name + principalSuffix, and binds with
 * his password; his roles are the common names of the groups that hold him.
 */
public class LDAPAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
    private static final String USER_FILTER = "(|(uid={0})(cn={0})(sAMAccountName={0}))";
    private static final String GROUP_FILTER = "(|(member={0})(uniqueMember={0})(memberUid={1}))";
    private static final String ALL_GROUPS_FILTER = "(|(objectClass=groupOfNames)(objectClass=groupOfUniqueNames)(objectClass=group)(objectClass=posixGroup))";

    private String url;
    private String searchBase;
    private String principalSuffix;
    private String systemUsername;
    private String systemPassword;
    private String authentication;
    private String contextFactory;
    private String referral;

    public int uType() {
        return 1;
    }

    public boolean authenticate(Authentication auth) throws Exception {
        // A caller whose auth is already marked authenticated gets true here without any contact
        // with the directory.
        super.isRootManager(auth);
        if (auth.isAuthenticated()) {
            return true;
        }
        // String.valueOf turns a null principal or credential into the text "null", which is not
        // empty and so passes the check below.
        String userName = String.valueOf(auth.getPrincipal());
        String password = String.valueOf(auth.getCredentials());
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            // an empty password would be an anonymous bind
            return false;
        }
        LdapContext userContext = null;
        try {
            String dn;
            // With a suffix, binding as user name plus suffix checks the password. The DN lookup
            // then runs as that user and may find nothing.
            if (StringUtils.isNotEmpty(principalSuffix)) {
                userContext = createContext(userName + principalSuffix, password);
                dn = findUserDN(userContext, userName);
            } else {
                // The system account only looks up the DN. Its context is closed before the user's
                // own bind.
                LdapContext systemContext = createContext(systemUsername, systemPassword);
                try {
                    dn = findUserDN(systemContext, userName);
                } finally {
                    systemContext.close();
                }
                // No matching entry means no bind is tried.
                if (dn == null) {
                    return false;
                }
                // A wrong password throws AuthenticationException here, which the catch below
                // turns into false.
                userContext = createContext(dn, password);
            }
            List authorities = new ArrayList();
            // This is null only on the suffix path when the lookup failed: the user is then logged
            // in with no roles.
            if (dn != null) {
                // {0} is the DN, for member and uniqueMember. {1} is the bare name, for memberUid.
                // JNDI escapes filter arguments, so special characters in the name stay literal.
                Set groups = searchNames(userContext, GROUP_FILTER, new Object[]{dn, userName});
                for (java.util.Iterator it = groups.iterator(); it.hasNext(); ) {
                    authorities.add(new Authority((String) it.next()));
                }
            }
            auth.setAuthorities((Authority[]) authorities.toArray(new Authority[authorities.size()]));
            auth.setAuthenticated(true);
            return true;
        } catch (AuthenticationException e) {
            auth.setAuthenticated(false);
            return false;
        } finally {
            if (userContext != null) {
                userContext.close();
            }
        }
    }

    /**
     * @return the groups under searchBase
     */
    public Authority[] listAuthorities() throws Exception {
        // With no system user set, this binds anonymously (see createContext).
        LdapContext context = createContext(systemUsername, systemPassword);
        try {
            Set names = searchNames(context, ALL_GROUPS_FILTER, new Object[0]);
            List authorities = new ArrayList();
            for (java.util.Iterator it = names.iterator(); it.hasNext(); ) {
                authorities.add(new Authority((String) it.next()));
            }
            return (Authority[]) authorities.toArray(new Authority[authorities.size()]);
        } finally {
            context.close();
        }
    }

    private LdapContext createContext(String principal, String credentials) throws NamingException {
        Hashtable env = new Hashtable();
        // Unset settings fall back to the JDK's LDAP provider, simple binds and ignored referrals.
        env.put(Context.INITIAL_CONTEXT_FACTORY, StringUtils.isBlank(contextFactory) ? DEFAULT_CONTEXT_FACTORY : contextFactory);
        env.put(Context.PROVIDER_URL, url == null ? "" : url);
        env.put(Context.REFERRAL, StringUtils.isBlank(referral) ? "ignore" : referral);
        // The connect timeout is in milliseconds: 10000 gives up after 10 s. This key is read by
        // the default provider.
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        // An empty principal makes an anonymous bind, and any credentials are not sent.
        if (StringUtils.isEmpty(principal)) {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, StringUtils.isBlank(authentication) ? "simple" : authentication);
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, credentials == null ? "" : credentials);
        }
        return new InitialLdapContext(env, null);
    }

    private String findUserDN(LdapContext context, String userName) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // Only the entry's name is needed, so no attributes are fetched.
        controls.setReturningAttributes(new String[0]);
        NamingEnumeration results = context.search(base(), USER_FILTER, new Object[]{userName}, controls);
        try {
            // When several entries match uid, cn or sAMAccountName, the first the server returns
            // is used.
            return results.hasMore() ? ((SearchResult) results.next()).getNameInNamespace() : null;
        } finally {
            results.close();
        }
    }

    /**
     * @return the common names of the entries that the filter finds under searchBase
     */
    private Set searchNames(LdapContext context, String filter, Object[] args) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[]{"cn"});
        // Keeps the server's order and folds groups with the same cn, found in different branches,
        // into one role.
        Set names = new LinkedHashSet();
        NamingEnumeration results = context.search(base(), filter, args, controls);
        try {
            while (results.hasMore()) {
                Attribute cn = ((SearchResult) results.next()).getAttributes().get("cn");
                // Entries without a cn are skipped. Of a multi-valued cn only one value is taken.
                if (cn != null && cn.get() != null) {
                    names.add(String.valueOf(cn.get()));
                }
            }
        } finally {
            results.close();
        }
        return names;
    }

    private String base() {
        // A null base searches from the root named by the URL.
        return searchBase == null ? "" : searchBase;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSearchBase() {
        return searchBase;
    }

    public void setSearchBase(String searchBase) {
        this.searchBase = searchBase;
    }

    public String getPrincipalSuffix() {
        return principalSuffix;
    }

    public void setPrincipalSuffix(String principalSuffix) {
        this.principalSuffix = principalSuffix;
    }

    public String getSystemUsername() {
        return systemUsername;
    }

    public void setSystemUsername(String systemUsername) {
        this.systemUsername = systemUsername;
    }

    public String getSystemPassword() {
        return systemPassword;
    }

    public void setSystemPassword(String systemPassword) {
        this.systemPassword = systemPassword;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getContextFactory() {
        return contextFactory;
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public void readXML(XMLableReader reader) {
        // Values of unknown tags are ignored, so older or newer files still load.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        String value = reader.getElementValue();
        if ("Url".equals(tagName)) {
            url = value;
        } else if ("SearchBase".equals(tagName)) {
            searchBase = value;
        } else if ("PrincipalSuffix".equals(tagName)) {
            principalSuffix = value;
        } else if ("SystemUsername".equals(tagName)) {
            systemUsername = value;
        } else if ("SystemPassword".equals(tagName)) {
            // The system password is kept encoded in the XML. writeXML encodes it the same way.
            systemPassword = CodeUtils.passwordDecode(value);
        } else if ("Authentication".equals(tagName)) {
            authentication = value;
        } else if ("ContextFactory".equals(tagName)) {
            contextFactory = value;
        } else if ("Referral".equals(tagName)) {
            referral = value;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writeTag(writer, "Url", url);
        writeTag(writer, "SearchBase", searchBase);
        writeTag(writer, "PrincipalSuffix", principalSuffix);
        writeTag(writer, "SystemUsername", systemUsername);
        // An empty password writes no tag, so after reading it back the field is null.
        writeTag(writer, "SystemPassword", StringUtils.isEmpty(systemPassword) ? null : CodeUtils.passwordEncode(systemPassword));
        writeTag(writer, "Authentication", authentication);
        writeTag(writer, "ContextFactory", contextFactory);
        writeTag(writer, "Referral", referral);
    }

    private static void writeTag(XMLPrintWriter writer, String tag, String value) {
        // Empty values write no tag, so they read back as null, which every use above treats like
        // empty.
        if (StringUtils.isNotEmpty(value)) {
            writer.startTAG(tag).textNode(value).end();
        }
    }
}
