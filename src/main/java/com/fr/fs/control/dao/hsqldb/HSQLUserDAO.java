package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.general.ComparatorUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stored users, their jobs (a post in a department) and their custom roles.
 */
public class HSQLUserDAO extends HSQLBeanDAO {

    public HSQLUserDAO() {
        super(User.class);
    }

    public User findByID(long id) throws Exception {
        return (User) super.findByID(id);
    }

    /**
     * The user of the name, or null.
     */
    public User findByUserName(String userName) throws Exception {
        List list = findByField("username", userName);
        // With several users of the name, the first one found is returned.
        return list.isEmpty() ? null : (User) list.get(0);
    }

    /**
     * The user of the name when the password is his, or null.
     */
    public User findByUserNameAndPassWord(String userName, String password) throws Exception {
        User user = findByUserName(userName);
        // An unknown name and a wrong password both give null, so callers cannot tell them apart.
        return user != null && ComparatorUtils.equals(user.getPassword(), password) ? user : null;
    }

    public List findAllSortByUserName() throws Exception {
        List users = findAll();
        Collections.sort(users, new Comparator() {
            public int compare(Object o1, Object o2) {
                String n1 = ((User) o1).getUsername();
                String n2 = ((User) o2).getUsername();
                // Null names sort first. The others use String.compareTo, which is case-sensitive:
                // null, "Bob", "alice".
                return n1 == null ? (n2 == null ? 0 : -1) : (n2 == null ? 1 : n1.compareTo(n2));
            }
        });
        return users;
    }

    /**
     * Deletes the user with his jobs, and takes him out of his custom roles.
     */
    public boolean deleteByID(long id) throws Exception {
        // Negative ids give false without opening a session.
        if (id < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // The user is first taken out of every custom role and then deleted, in one
            // transaction. A failure leaves both roles and user unchanged.
            List roles = session.list(CustomRole.class);
            for (int i = 0; i < roles.size(); i++) {
                new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, CustomRole.class,
                        new Long(((CustomRole) roles.get(i)).getId())).remove(new Long(id));
            }
            // Tells whether a user row was deleted. The role removals are committed even when it
            // is false.
            boolean done = session.deleteByPrimaryKey(User.class, id);
            session.commit();
            return done;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public boolean update(long id, String userName, String password, String realName) throws Exception {
        // Every field in the map is passed on, null values included. The same holds for the other
        // update methods.
        Map map = new HashMap();
        map.put("username", userName);
        map.put("password", password);
        map.put("realname", realName);
        return update(id, map);
    }

    public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception {
        Map map = new HashMap();
        map.put("male", Boolean.valueOf(male));
        map.put("birthday", birthday);
        map.put("mobile", mobile);
        map.put("email", email);
        return update(id, map);
    }

    public boolean updatePassword(long id, String password) throws Exception {
        Map map = new HashMap();
        map.put("password", password);
        return update(id, map);
    }

    private DAOHashSet jobs(DAOSession session, long userID) {
        return new DAOHashSet(session, EntityDAOConstants.USER.RELATION_JOB, User.class, new Long(userID));
    }

    /**
     * The user's jobs: RelationObjects of a Department and a Post.
     */
    public Set getJobSet(long userID) throws Exception {
        // Read through a session of its own, outside any transaction.
        return jobs(createSession(), userID).toSet(true);
    }

    /**
     * The users who hold the post in the department.
     */
    public Set getUserSet(long depID, long postID) throws Exception {
        // Loads every user and then each user's jobs, so the cost grows with the number of users.
        Set result = new HashSet();
        List users = findAll();
        for (int i = 0; i < users.size(); i++) {
            User user = (User) users.get(i);
            for (Iterator it = getJobSet(user.getId()).iterator(); it.hasNext(); ) {
                RelationObject job = (RelationObject) it.next();
                // Both ids are boxed to compare with the Long values that the job holds.
                if (ComparatorUtils.equals(job.getValue(Department.class), new Long(depID))
                        && ComparatorUtils.equals(job.getValue(Post.class), new Long(postID))) {
                    result.add(user);
                }
            }
        }
        return result;
    }

    /**
     * Gives the user the job; the job gets its id.
     */
    public boolean addJob(long userID, RelationObject job) throws Exception {
        // An unknown user gives false before the relation is touched.
        if (findByID(userID) == null) {
            return false;
        }
        return jobs(createSession(), userID).add(job);
    }

    /**
     * The stored job of the id (with its user), or null.
     */
    private RelationObject findJob(long jobID) throws Exception {
        // Scans every user's jobs. The first job with the id is returned.
        List users = findAll();
        for (int i = 0; i < users.size(); i++) {
            for (Iterator it = getJobSet(((User) users.get(i)).getId()).iterator(); it.hasNext(); ) {
                RelationObject job = (RelationObject) it.next();
                if (job.getId() == jobID) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Takes the job away.
     *
     * @return the id of the user who had it, or -1 when there is no such job
     */
    public long removeJob(long jobID) throws Exception {
        RelationObject job = findJob(jobID);
        if (job == null) {
            return -1;
        }
        // The user is read from the job. The removal runs in its own session, without a
        // transaction.
        long userID = ((Long) job.getValue(User.class)).longValue();
        return jobs(createSession(), userID).remove(job) ? userID : -1;
    }

    /**
     * Gives the job's department, with the post, to the user in place of the job.
     *
     * @return the job as it was (with its user), or null when there is no such job
     */
    public RelationObject updateJob(long jobID, long userID, long postID) throws Exception {
        RelationObject job = findJob(jobID);
        // A missing job or a missing target user gives null and changes nothing.
        if (job == null || findByID(userID) == null) {
            return null;
        }
        long oldUserID = ((Long) job.getValue(User.class)).longValue();
        // Only the department is kept from the old job. A job (user 3, dep 7, post 2) updated with
        // user 5 and post 4 becomes (user 5, dep 7, post 4).
        long depID = ((Long) job.getValue(Department.class)).longValue();
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // Removal and addition commit together, so a failure neither loses the job nor leaves
            // it twice.
            jobs(session, oldUserID).remove(job);
            jobs(session, userID).add(RelationObject.getInstance(new com.fr.data.dao.DAOBean[]{new Department(depID), new Post(postID)}));
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
        // This is the old job, not the new one.
        return job;
    }

    private DAOHashSet roleUsers(long roleID) {
        return new DAOHashSet(createSession(), EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, CustomRole.class, new Long(roleID));
    }

    /**
     * The custom roles that the user has.
     */
    public Set getSRoleSet(long userID) throws Exception {
        Set result = new HashSet();
        // Reads the users of every custom role, once per role.
        List roles = createSession().list(CustomRole.class);
        for (int i = 0; i < roles.size(); i++) {
            CustomRole role = (CustomRole) roles.get(i);
            Set users = roleUsers(role.getId()).toSet(false);
            for (Iterator it = users.iterator(); it.hasNext(); ) {
                if (((User) it.next()).getId() == userID) {
                    result.add(role);
                }
            }
        }
        return result;
    }

    public boolean addSRole(long userID, CustomRole role) throws Exception {
        // A null role or an unknown user gives false without writing.
        if (role == null || findByID(userID) == null) {
            return false;
        }
        return roleUsers(role.getId()).add(new Long(userID));
    }

    public boolean removeSRole(long userID, CustomRole role) throws Exception {
        // Does not check that the user exists. A null role gives false.
        return role != null && roleUsers(role.getId()).remove(new Long(userID));
    }
}
