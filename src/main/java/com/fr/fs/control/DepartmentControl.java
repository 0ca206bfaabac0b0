package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.dao.hsqldb.HSQLBeanDAO;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

/**
 * The departments, a tree by parent id.
 */
public class DepartmentControl {
    private static DepartmentControl instance;

    public static synchronized DepartmentControl getInstance() {
        if (instance == null) {
            instance = new DepartmentControl();
        }
        return instance;
    }

    private HSQLBeanDAO dao() {
        return FSConfig.getInstance().getControl().getDepartmentDAO();
    }

    /**
     * @return the new department's id
     */
    public long addDepartment(String name, long parentId, String description) throws Exception {
        Department department = new Department(name, parentId, description);
        dao().save(department);
        return department.getId();
    }

    public Department getDepartment(long id) throws Exception {
        return (Department) dao().findByID(id);
    }

    public List getAllDepartment() throws Exception {
        return dao().findAll();
    }

    /**
     * The department's name, or null when there is no such department.
     */
    public String getDepartmentShowName(long id) {
        // Failures are logged and answered with null, so callers cannot tell them from a missing
        // department.
        try {
            Department department = getDepartment(id);
            return department == null ? null : department.getName();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The department's path from the top, its names joined by the separator, or null.
     */
    public String getDepartmentShowName(long id, String separator) throws Exception {
        Department department = getDepartment(id);
        if (department == null) {
            return null;
        }
        // Example: Sales under East under HQ, with ",", gives "HQ,East,Sales".
        StringBuffer sb = new StringBuffer(department.getName());
        // A negative parent id is the top; at most 64 parents are added, so a loop in the parent
        // chain still ends.
        for (int depth = 0; department.getParentId() >= 0 && depth < 64; depth++) {
            department = getDepartment(department.getParentId());
            // A parent that is gone ends the path there.
            if (department == null) {
                break;
            }
            sb.insert(0, separator).insert(0, department.getName());
        }
        return sb.toString();
    }

    /**
     * The users who have a job in the department, each with the post and the job's id.
     */
    public JSONArray getUserAndPostsInfo(long depID) throws Exception {
        JSONArray ja = new JSONArray();
        List users = UserControl.getInstance().findAllUser();
        for (int i = 0; i < users.size(); i++) {
            User user = (User) users.get(i);
            // Every user's jobs are read; a user with two jobs in the department appears twice.
            for (Iterator it = UserControl.getInstance().getJobs(user.getId()).iterator(); it.hasNext(); ) {
                RelationObject job = (RelationObject) it.next();
                // Compared as Long, so a job without a department never matches.
                if (new Long(depID).equals(job.getValue(Department.class))) {
                    Long postID = (Long) job.getValue(Post.class);
                    ja.put(new JSONObject().put("userid", user.getId()).put("username", user.getUsername())
                            .put("postid", postID).put("postname", PostControl.getInstance().getPostName(postID))
                            .put("jobid", job.getId()));
                }
            }
        }
        return ja;
    }
}
