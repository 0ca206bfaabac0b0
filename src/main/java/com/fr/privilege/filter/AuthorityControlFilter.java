/*
 * Grants or denies report access by matching the requested file path against per-role allocations
 * kept in a map keyed by role name. filter takes the single "reportlet" (or else "formlet")
 * parameter, or failing that each value in the "reportlets" JSON array, derives an operation type
 * from "op", and hands each file name to access. access vets the authentication, lets root
 * through, then walks the user's authorities and succeeds on the first allocation whose view, form
 * or write path is a prefix of the file name and that Allow does not disallow. readXML,
 * addAuthorityAllocation and joinAuthorityAllocationWithPrivilege fill the map, writeXML saves it
 * and clone copies it entry by entry.
 */
package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.Allow;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;


public class AuthorityControlFilter extends BasePrivilegeFilter {
    /**
     * Role name (String) to AuthorityAllocation; a later add under the same name replaces the
     * earlier entry.
     */
    protected Map authorityAllocationMap = new HashMap();

    protected void addAuthorityAllocation(AuthorityAllocation aa) {
        // Entries with no authority or no authority name are dropped quietly, so no key in the map
        // is null.
        if (aa == null || aa.getAuthority() == null || aa.getAuthority().getName() == null) {

            return;
        }

        authorityAllocationMap.put(aa.getAuthority().getName(), aa);
    }

    /**
     * Every role named in privilege gets, as its data-source privilege, the set of all connection
     * names DatasourceManager currently lists: an existing allocation has that privilege replaced,
     * and a missing one is created. Roles not named are left unchanged. Elements must be Strings
     * or the cast below throws ClassCastException.
     */
    public void joinAuthorityAllocationWithPrivilege(HashSet privilege) {

        this.authorityAllocationIterator();

        // One set instance is handed to every allocation touched in this call.
        HashSet set = new HashSet();
        Iterator iter = DatasourceManager.getInstance().getConnectionNameIterator();
        while (iter.hasNext()) {
            set.add(iter.next());
        }
        Iterator iterator = privilege.iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            AuthorityAllocation newAlloc = getAuthorityAllocation(name);
            if (newAlloc != null) {
                newAlloc.getAllocation().setDSPrivilege(set);
            } else {
                newAlloc = new AuthorityAllocation(new Authority(name), new Allocation(set));
                addAuthorityAllocation(newAlloc);
            }
        }
    }

    protected boolean removeAuthorityAllocation(Authority author) {

        return authorityAllocationMap.remove(author.getName()) != null;
    }

    public AuthorityAllocation getAuthorityAllocation(String name) {

        return (AuthorityAllocation) authorityAllocationMap.get(name);
    }

    protected void clearAuthorityAllocation() {

        authorityAllocationMap.clear();
    }

    public Iterator authorityAllocationIterator() {

        return authorityAllocationMap.entrySet().iterator();
    }

    /**
     * reportlet wins over formlet. With neither present, every entry of reportlets must pass. For
     * example [{"a":"x.cpt"},{"b":"y.cpt"}] checks x.cpt and y.cpt, and SUCCESS comes back only if
     * both are permitted.
     */
    public PrivilegeVote filter(HttpServletRequest req) {

        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        String filename = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (filename == null) {
            filename = WebUtils.getHTTPRequestParameter(req, "formlet");
        }
        int type = AuthorityControlFilter.createCheckType(req);

        if (filename == null) {
            boolean isSuccess = true;
            boolean isChecked = false;
            try {
                String param = WebUtils.getHTTPRequestParameter(req, "reportlets");

                // A missing or empty list is rejected as an authentication error before any JSON
                // parsing.
                if (StringUtils.isEmpty(param)) {
                    return PrivilegeVoteImpls.MP_AUTH_ERROR;
                }
                JSONArray array = new JSONArray(param);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Iterator iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        PrivilegeVote access = this.access(auth, String.valueOf(obj.get(name)), type);
                        isChecked = true;
                        // There is no early exit, so every entry is checked even after one fails.
                        if (!access.isPermitted()) {
                            isSuccess = false;
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is logged and counted as a failure.
                isSuccess = false;
                FRContext.getLogger().error(e.getMessage());
            }
            // A denied entry, malformed JSON or an empty array such as "[]" falls through to
            // access with a null file name, which then decides the vote.
            if (isSuccess && isChecked) {
                return PrivilegeVoteImpls.SUCCESS;
            }
        }
        return access(auth, filename, type);
    }

    /**
     * Maps "op" case-insensitively: "write" gives 2 and "form" gives 1. Anything else, including a
     * missing parameter or an exception while reading it (swallowed, leaving op null), gives 0
     * (view).
     */
    public static int createCheckType(HttpServletRequest req) {
        String op = null;
        try {
            op = WebUtils.getHTTPRequestParameter(req, "op");
        } catch (Exception e) {

        }
        if ("write".equalsIgnoreCase(op)) {
            return 2;
        }
        if ("form".equalsIgnoreCase(op)) {
            return 1;
        }
        return 0;
    }

    /**
     * The checks run in order: no or unauthenticated user gives MP_AUTH_ERROR, no authorities
     * gives MP_ROLE_ERROR, and root gives SUCCESS whatever the allocations say.
     */
    public PrivilegeVote access(Authentication auth, String filename, int type) {
        if ((auth == null) || !auth.isAuthenticated()) {
            return PrivilegeVoteImpls.MP_AUTH_ERROR;
        }
        Authority[] authorities = auth.getAuthorities();
        if (authorities == null || authorities.length == 0) {
            return PrivilegeVoteImpls.MP_ROLE_ERROR;
        }
        if (auth.isRoot()) {
            return PrivilegeVoteImpls.SUCCESS;
        }
        String fName = StringUtils.perfectStart(filename, "/");
        for (int i = 0; i < authorities.length; i++) {
            AuthorityAllocation alloc = getAuthorityAllocation(authorities[i].getName());
            if (alloc == null || alloc.getAllocation() == null) {
                continue;
            }
            Allocation allocation = alloc.getAllocation();
            // A role whose allocation disallows this file for the operation is skipped, but
            // another of the user's roles can still grant it.
            if (Allow.disallowed(allocation, type == 1 ? Allow.FORM : type == 2 ? Allow.WRITE : Allow.VIEW, fName)) {
                continue;
            }

            // 0: view, 1: form, 2: write
            switch (type) {
                case 0:
                    for (int k = 0; k < allocation.getViewCount(); k++) {
                        // This is a plain string prefix test: a view path "/sales/" admits
                        // "/sales/q1.cpt".
                        if (fName.startsWith(allocation.getView(k).getPath())) {
                            return PrivilegeVoteImpls.SUCCESS;
                        }
                    }
                    break;
                case 1:
                    for (int k = 0; k < allocation.getFormCount(); k++) {
                        if (fName.startsWith(allocation.getForm(k).getPath())) {
                            return PrivilegeVoteImpls.SUCCESS;
                        }
                    }
                    break;
                case 2:
                    for (int k = 0; k < allocation.getWriteCount(); k++) {
                        if (fName.startsWith(allocation.getWrite(k).getPath())) {
                            return PrivilegeVoteImpls.SUCCESS;
                        }
                    }
                    break;
            }
        }
        // Reached when no role's allocation granted the path for this operation.
        return PrivilegeVoteImpls.MP_ROLE_ERROR;
    }

    public int getID() {

        // Identifies this filter kind; the base filter returns 0 and the digital-sign filter 2.
        return 1;
    }

    /**
     * The attribute pass clears the map so that a reload replaces the old entries instead of
     * merging with them; each AuthorityAllocation child is then read and added.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            authorityAllocationMap.clear();
        }
        if (reader.isChildNode() && "AuthorityAllocation".equals(reader.getTagName())) {
            AuthorityAllocation aa = new AuthorityAllocation();
            reader.readXMLObject(aa);
            addAuthorityAllocation(aa);
        }
    }

    /**
     * Output order follows the HashMap's iteration order, not insertion order.
     */
    public void writeXML(XMLPrintWriter writer) {

        for (Iterator itr = authorityAllocationIterator(); itr.hasNext(); ) {
            AuthorityAllocation aa = (AuthorityAllocation) ((Map.Entry) itr.next()).getValue();
            if (aa != null) {
                aa.writeXML(writer);
            }
        }
    }

    /**
     * The clone gets a new map holding cloned allocations, so changes to its entries do not reach
     * the original's map; keys are taken again from each cloned authority's name.
     */
    public Object clone() throws CloneNotSupportedException {

        AuthorityControlFilter filter = (AuthorityControlFilter) super.clone();

        Map map = new HashMap();

        for (Iterator itr = authorityAllocationIterator(); itr.hasNext(); ) {
            AuthorityAllocation aa = (AuthorityAllocation) ((AuthorityAllocation) ((Map.Entry) itr.next()).getValue()).clone();
            map.put(aa.getAuthority().getName(), aa);
        }
        filter.authorityAllocationMap = map;

        return filter;
    }
}
