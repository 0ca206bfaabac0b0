package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.dao.CustomRoleDAO;
import org.json.JSONArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The custom roles and the users who have them.
 */
public class CustomRoleControl {
    private static CustomRoleControl instance;

    public static synchronized CustomRoleControl getInstance() {
        if (instance == null) {
            instance = new CustomRoleControl();
        }
        return instance;
    }

    private CustomRoleDAO dao() {
        return FSConfig.getInstance().getControl().getCustomRoleDAO();
    }

    /**
     * The id that stands for the manager's role, which may manage every role.
     */
    public long getSuperCustomRoleID() {
        // The same number as the manager's user id.
        return UserControl.getInstance().getSuperManagerID();
    }

    /**
     * Adds a role of a name not used yet.
     *
     * @return the role's id, or -1 when the name is empty or taken
     */
    public long addCustomRole(String roleName, String description) throws Exception {
        // A name of only spaces counts as empty; the name is looked up and stored untrimmed, so "
        // A" and "A" are different names.
        if (roleName == null || roleName.trim().length() == 0 || dao().findByRoleName(roleName) != null) {
            return -1;
        }
        CustomRole role = new CustomRole(roleName, description);
        dao().save(role);
        return role.getId();
    }

    public boolean removeCustomRole(long roleID) throws Exception {
        return dao().deleteByID(roleID);
    }

    public CustomRole getCustomRole(long roleID) throws Exception {
        // A negative id gives null without a lookup.
        return roleID < 0 ? null : dao().findByID(roleID);
    }

    public List getAllCustomRole() throws Exception {
        return dao().findAll();
    }

    public JSONArray getAllCustomRoleInfo() throws Exception {
        JSONArray ja = new JSONArray();
        List roles = getAllCustomRole();
        for (int i = 0; i < roles.size(); i++) {
            ja.put(((CustomRole) roles.get(i)).createJSONConfig());
        }
        return ja;
    }

    /**
     * The ids (Long) of the users who have the role.
     */
    public Set getUsersID(long roleID) throws Exception {
        Set ids = new HashSet();
        Set users = dao().getUserSet(roleID, true);
        // A null set from the DAO counts as no users.
        for (Iterator it = users == null ? new HashSet().iterator() : users.iterator(); it.hasNext(); ) {
            ids.add(new Long(((User) it.next()).getId()));
        }
        return ids;
    }

    /**
     * The custom roles that the user has.
     */
    public Set getCustomRoleSet(long userID) throws Exception {
        // Negative ids have no roles; answered without asking the DAO.
        if (userID < 0) {
            return new HashSet();
        }
        return FSConfig.getInstance().getControl().getUserDAO().getSRoleSet(userID);
    }
}
