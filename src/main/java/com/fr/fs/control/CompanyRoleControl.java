package com.fr.fs.control;

import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.CompanyRoleDAO;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The company roles: a post in a department, held by the users who have that job.
 */
public class CompanyRoleControl {
    private static CompanyRoleControl instance;

    public static synchronized CompanyRoleControl getInstance() {
        if (instance == null) {
            instance = new CompanyRoleControl();
        }
        return instance;
    }

    private CompanyRoleDAO dao() {
        return FSConfig.getInstance().getControl().getCompanyRoleDAO();
    }

    /**
     * The role of the post in the department; made when there is none yet.
     *
     * @return the role's id
     */
    public long addCompanyRole(long depID, long postID, String description) throws Exception {
        // Adding the same department and post twice gives back the existing role's id instead of
        // storing a second role.
        List found = dao().findByPostAndDepartment(new Long(postID), new Long[]{new Long(depID)});
        if (found != null && !found.isEmpty()) {
            // With several matches the first one found is used.
            return ((CompanyRole) found.get(0)).getId();
        }
        CompanyRole role = new CompanyRole(depID, postID, description);
        dao().save(role);
        return role.getId();
    }

    public CompanyRole getCompanyRole(long roleID) throws Exception {
        return dao().findByID(roleID);
    }

    public boolean removeCompanyRole(long roleID) throws Exception {
        return dao().deleteByID(roleID);
    }

    public List getAllCompanyRole() throws Exception {
        return dao().findAll();
    }

    /**
     * Every company role as JSON, with its department's and post's names.
     */
    public JSONArray getAllCompanyRoleInfo() throws Exception {
        JSONArray ja = new JSONArray();
        List roles = getAllCompanyRole();
        for (int i = 0; i < roles.size(); i++) {
            CompanyRole role = (CompanyRole) roles.get(i);
            JSONObject jo = role.createJSONConfig();
            // The full department path joined by ",", or null when the department is gone.
            jo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(role.getDepartmentId(), ","));
            jo.put("postname", PostControl.getInstance().getPostName(new Long(role.getPostId())));
            ja.put(jo);
        }
        return ja;
    }

    /**
     * The company roles of the user: those of the jobs he holds.
     */
    public Set getCompanyRoleSet(long userID) throws Exception {
        Set result = new HashSet();
        Set jobs = UserControl.getInstance().getJobs(userID);
        // A user without jobs has no company roles.
        if (jobs == null) {
            return result;
        }
        for (Iterator it = jobs.iterator(); it.hasNext(); ) {
            RelationObject job = (RelationObject) it.next();
            Long depID = (Long) job.getValue(Department.class);
            Long postID = (Long) job.getValue(Post.class);
            // A job lacking its department or its post gives no role.
            if (depID != null && postID != null) {
                List roles = dao().findByPostAndDepartment(postID, new Long[]{depID});
                if (roles != null) {
                    result.addAll(roles);
                }
            }
        }
        return result;
    }
}
