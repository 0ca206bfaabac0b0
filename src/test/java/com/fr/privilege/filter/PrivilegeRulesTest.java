package com.fr.privilege.filter;

import com.fr.privilege.AbstractPrivilege;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules behind the privilege filters and behind AbstractPrivilege's licence check.
 */
public class PrivilegeRulesTest {

    /**
     * Every user is "ann" with one authority, so the role is the only thing that differs between
     * calls.
     */
    private static UsernamePasswordAuthentication user(String role) {
        UsernamePasswordAuthentication auth = new UsernamePasswordAuthentication("ann", "pw");
        auth.setAuthenticated(true);
        auth.setAuthorities(new Authority[]{new Authority(role)});
        return auth;
    }

    @Test
    public void filterLetsThroughAndTurnsAwayByRole() {
        AuthorityControlFilter filter = new AuthorityControlFilter();
        Allocation allocation = new Allocation();
        allocation.addView(new FileFrag("/sales/", false));
        allocation.addWrite(new FileFrag("/sales/entry/", false));
        filter.addAuthorityAllocation(new AuthorityAllocation(new Authority("sales"), allocation));

        // The path matches the "/sales/" view folder with or without a leading slash. Here access
        // 0 is checked against the view folders.
        assertTrue(filter.access(user("sales"), "sales/q1.cpt", 0).isPermitted());
        assertFalse(filter.access(user("sales"), "hr/pay.cpt", 0).isPermitted());
        // a report that the role's allocation keeps out of its allowed folder
        allocation.addView(new FileFrag("/sales/secret.cpt", true));
        assertFalse(filter.access(user("sales"), "sales/secret.cpt", 0).isPermitted());
        // Access 2 is checked against the write folders. "/sales/entry/" is one, so it passes.
        assertTrue(filter.access(user("sales"), "/sales/entry/a.cpt", 2).isPermitted());
        // "/sales/" is a view folder only, so access 2 fails with the same role error as a wrong
        // role would.
        assertSame(PrivilegeVoteImpls.MP_ROLE_ERROR, filter.access(user("sales"), "/sales/q1.cpt", 2));
        assertSame(PrivilegeVoteImpls.MP_ROLE_ERROR, filter.access(user("hr"), "/sales/q1.cpt", 0));
        // not logged in, or logged in with no role
        assertSame(PrivilegeVoteImpls.MP_AUTH_ERROR, filter.access(new UsernamePasswordAuthentication("ann", "pw"), "/sales/q1.cpt", 0));
        // An authenticated user with no authority gets the role error, not the authentication
        // error.
        UsernamePasswordAuthentication noRole = new UsernamePasswordAuthentication("ann", "pw");
        noRole.setAuthenticated(true);
        assertSame(PrivilegeVoteImpls.MP_ROLE_ERROR, filter.access(noRole, "/sales/q1.cpt", 0));
        UsernamePasswordAuthentication root = user("root");
        // A root user passes even for write access to a folder that no role was given.
        root.setRoot(true);
        assertTrue(filter.access(root, "/hr/pay.cpt", 2).isPermitted());
    }

    @Test
    public void privilegeKeepsItsAuthoritiesButUnlicensedNeedsNone() {
        // The anonymous subclass adds nothing, so only AbstractPrivilege's own behaviour is
        // exercised.
        AbstractPrivilege privilege = new AbstractPrivilege() {
        };
        privilege.addAuthority(new Authority("sales"));
        privilege.addAuthority(new Authority("hr"));
        assertEquals(2, privilege.getAuthorityCount());
        // Authorities keep the order they were added in, indexed from 0. An index past the end
        // gives null, not an exception.
        assertEquals("hr", privilege.getAuthority(1).getName());
        assertNull(privilege.getAuthority(2));
        // the licence check stays: with no licence, no authority is needed
        assertEquals(0, privilege.neededAuthority().length);
        privilege.clearAuthority();
        assertEquals(0, privilege.getAuthorityCount());
    }
}
