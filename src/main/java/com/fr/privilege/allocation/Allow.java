package com.fr.privilege.allocation;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;

/**
 * What some roles together may do with the paths under reportlets. Each answer is NOT (0),
 * ALLOWED (1) or, for a folder, PART (2): something inside it is allowed.
 */
public class Allow {

    public static final int NOT = 0;
    public static final int ALLOWED = 1;
    public static final int PART = 2;

    public static final int VIEW = 0;
    public static final int WRITE = 1;
    private static final int DESIGN = 2;
    public static final int FORM = 3;

    private String[] roles;

    public Allow(String[] roles) {
        this.roles = roles == null ? new String[0] : roles;
    }

    /**
     * The allocation of a role under the current authority control, empty when it has none.
     */
    public static Allocation getAllocation(String roleName) {
        AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(false);
        if (filter != null) {
            AuthorityAllocation aa = filter.getAuthorityAllocation(roleName);
            if (aa != null && aa.getAllocation() != null) {
                return aa.getAllocation();
            }
        }
        return new Allocation();
    }

    public int allowView(String file) {
        return allowFile(VIEW, file);
    }

    public int allowWrite(String file) {
        return allowFile(WRITE, file);
    }

    public int allowDesign(String file) {
        return allowFile(DESIGN, file);
    }

    public int allowForm(String file) {
        return allowFile(FORM, file);
    }

    public int allowFileFolderView(String folder) {
        return allowFolder(VIEW, folder);
    }

    public int allowFileFolderWrite(String folder) {
        return allowFolder(WRITE, folder);
    }

    public int allowFileFolderDesign(String folder) {
        return allowFolder(DESIGN, folder);
    }

    /**
     * Any single role that allows the path is enough, and roles are tried in order. Matching is by
     * text prefix: a grant on "/dir/" covers "/dir/a.cpt".
     */
    private int allowFile(int kind, String file) {
        if (isRoot()) {
            return ALLOWED;
        }
        // Backslashes become slashes and a leading "/" is added, so "dir\a.cpt" compares as
        // "/dir/a.cpt".
        String path = normalize(file);
        for (int i = 0; i < roles.length; i++) {
            Allocation allocation = getAllocation(roles[i]);
            // A disallow that covers the path rules out this role only. A later role can still
            // allow it.
            if (disallowed(allocation, kind, path)) {
                continue;
            }
            for (int k = 0, len = count(allocation, kind); k < len; k++) {
                FileFrag frag = frag(allocation, kind, k);
                if (!frag.isDisallow() && frag.getPath() != null && path.startsWith(frag.getPath())) {
                    return ALLOWED;
                }
            }
        }
        return NOT;
    }

    private int allowFolder(int kind, String folder) {
        if (isRoot()) {
            return ALLOWED;
        }
        // "/root/" stands for the reportlets folder itself
        String path = ComparatorUtils.equals(folder, "/root/") ? "/" : StringUtils.perfectEnd(normalize(folder), "/");
        int state = NOT;
        for (int i = 0; i < roles.length; i++) {
            Allocation allocation = getAllocation(roles[i]);
            if (disallowed(allocation, kind, path)) {
                continue;
            }
            for (int k = 0, len = count(allocation, kind); k < len; k++) {
                FileFrag frag = frag(allocation, kind, k);
                if (frag.isDisallow() || frag.getPath() == null) {
                    continue;
                }
                // A grant on the folder itself or on a folder above it settles the answer at once.
                if (path.startsWith(frag.getPath())) {
                    return ALLOWED;
                }
                // A grant only inside the folder makes it PART. The scan goes on, since a later
                // grant may cover the whole folder.
                if (frag.getPath().startsWith(path)) {
                    state = PART;
                }
            }
        }
        return state;
    }

    private boolean isRoot() {
        // The root role skips every allocation, so it is allowed everything and never PART.
        for (int i = 0; i < roles.length; i++) {
            if (ComparatorUtils.equals(PrivilegeManager.ROOT_ROLE, roles[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only disallow entries count here. Allow entries are ignored.
     */
    public static boolean disallowed(Allocation allocation, int kind, String path) {
        for (int k = 0, len = count(allocation, kind); k < len; k++) {
            FileFrag frag = frag(allocation, kind, k);
            if (frag.isDisallow() && frag.getPath() != null && path.startsWith(frag.getPath())) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String path) {
        return StringUtils.perfectStart(path == null ? "" : path.replace('\\', '/'), "/");
    }

    private static int count(Allocation allocation, int kind) {
        switch (kind) {
            case VIEW:
                return allocation.getViewCount();
            case WRITE:
                return allocation.getWriteCount();
            case DESIGN:
                return allocation.getDesignCount();
            // Any kind other than VIEW, WRITE or DESIGN reads the form lists.
            default:
                return allocation.getFormCount();
        }
    }

    private static FileFrag frag(Allocation allocation, int kind, int index) {
        switch (kind) {
            case VIEW:
                return allocation.getView(index);
            case WRITE:
                return allocation.getWrite(index);
            case DESIGN:
                return allocation.getDesign(index);
            default:
                return allocation.getForm(index);
        }
    }
}
