/*
 * Provides one entry point for user operations: looking up and checking users, editing their
 * details and passwords, managing their department-post jobs, system roles and favorites, and
 * building JSON listings for the front end. The built-in administrator is handled on its own path.
 * When a user name or id matches the root manager in PrivilegeManager, data is read from and
 * written back to PrivilegeManager instead of the DAOs reached through FSConfig. Methods that
 * change stored jobs or roles write through the DAO first and only then patch UserCache. If that
 * patch throws, they evict the affected entry. The permission checks read from UserCache, which
 * login fills and logout clears.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.FSContext;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.StringUtils;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserControl {

    /**
     * Lazily created shared instance; the class keeps no other state, so every method works only
     * from its arguments, the DAOs and the caches.
     */
    private static UserControl instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static UserControl getInstance() {
        if (instance == null) {
            instance = new UserControl();
        }
        return instance;
    }

    /**
     * The administrator's id is a constant from PrivilegeManager, not a database row, so every
     * id-based method compares against it before touching a DAO.
     */
    public long getSuperManagerID() {
        return PrivilegeManager.SYSADMINID;
    }

    /**
     * 根据用户名密码查询用户
     *
     * @param userName
     * @param password
     * @return 用户
     * @throws Exception
     */
    public User getUser(String userName, String password) throws Exception {
        // 系统管理员的身份
        if (userName != null && ComparatorUtils.equals(userName, PrivilegeManager.getInstance().getRootManagerName())) {
            // A name matching the root manager never reaches the user DAO, even when the password
            // is wrong; a mismatch yields null instead of a database lookup.
            return (password != null && ComparatorUtils.equals(password, PrivilegeManager.getInstance()
                    .getRootManagerPassword())) ? getSysManagerUser() : null;
        }
        // Checked after the root-manager test because that test already guards against null; an
        // empty or null name cannot match any stored user, so the DAO is skipped.
        if (StringUtils.isEmpty(userName))
            return null;
        // The DAO does the password matching; a null return means no user has this name and
        // password pair.
        return FSConfig.getInstance().getControl().getUserDAO().findByUserNameAndPassWord(userName, password);
    }

    /**
     * 根据id查找用户
     *
     * @param id
     * @return
     * @throws Exception
     */
    public User getUser(long id) throws Exception {
        // 系统管理员的身份
        if (id == getSuperManagerID()) {
            // Checked before the negative-id guard, so the administrator id is always served from
            // PrivilegeManager whatever its value.
            return getSysManagerUser();
        }
        if (id < 0)
            return null;
        return FSConfig.getInstance().getControl().getUserDAO().findByID(id);
    }

    /**
     * 根据名字查找用户id
     *
     * @param userName
     * @return
     * @throws Exception
     */
    public Long getUser(String userName) throws Exception {
        // Reverse of getUser(long): maps a name to an id, returning null both for an empty name
        // and for a name the DAO does not know.
        if (StringUtils.isEmpty(userName)) {
            return null;
        }
        if (ComparatorUtils.equals(userName, PrivilegeManager.getInstance().getRootManagerName())) {
            // The administrator has no DAO row, so its id comes from the constant and not from a
            // lookup.
            return new Long(getSuperManagerID());
        }
        User user = FSConfig.getInstance().getControl().getUserDAO().findByUserName(userName);
        return user == null ? null : new Long(user.getId());
    }


    /**
     * 登录，加载用户的详细信息到缓存
     *
     * @param userID 用户的 id
     * @throws Exception 抛出异常
     */
    public void login(long userID) throws Exception {
        // Loads the user's details into UserCache; the privilege and role queries below read from
        // that cache, so they depend on this having run for the user.
        UserCache.cache(userID);
    }

    /**
     * 注销，清除缓存
     *
     * @param userID 用户的 id
     */
    public void logout(long userID) {
        // Drops the cached details, so later cache-backed privilege checks for this id no longer
        // see the loaded data.
        UserCache.removeCache(userID);
    }

    /**
     * 添加用户
     *
     * @param user 待添加的用户对象
     * @return true，添加成功，false，添加失败
     * @throws Exception 抛出异常
     */
    public boolean addUser(User user) throws Exception {
        // Refuses null and any user that would share the administrator's name, so a stored user
        // can never take over the root login handled in getUser.
        if (user == null || ComparatorUtils.equals(getInstance().getSysManagerUser().getUsername(), user.getUsername())) {
            return false;
        }
        FSContext.setUseingFS();
        // Resets the id to -1 before saving; success is then judged only by the DAO having given
        // it a non-negative id.
        user.setId(-1);
        FSConfig.getInstance().getControl().getUserDAO().save(user);
        // For example, if save assigns id 17 the result is true; if the id stays -1 the save is
        // reported as failed.
        return user.getId() >= 0;
    }

    /**
     * 根据id删除用户
     *
     * @param id 用户的id
     * @return true 删除成功， false 删除失败
     * @throws Exception 抛出异常
     */
    public boolean deleteUser(long id) throws Exception {
        // Negative ids name no stored user, so nothing is attempted.
        if (id < 0)
            return false;
        boolean state = FSConfig.getInstance().getControl().getUserDAO().deleteByID(id);
        // The cache is touched only after the row is really gone, so a failed delete leaves the
        // cached data as it was.
        if (state) {
            try {
                UserCache.removeCache(id);
            } catch (Exception e) {
                // If evicting the single entry throws, the whole cache is cleared so no entry for
                // the deleted user can survive.
                UserCache.removeAllCache();
            }
        }
        return state;
    }

    /**
     * 修改用户的身份验证信息，用户的身份验证信息包括用户名，密码，真实姓名
     *
     * @param user 修改过用户的信息
     * @return true 修改成功， false 修改失败
     * @throws Exception 抛出异常
     */
    public boolean updateUserAuthInfo(User user) throws Exception {
        // Reads the id, name, password and real name from the passed object; only these four
        // fields are written, all other fields are ignored.
        long id = user.getId();
        String userName = user.getUsername();
        String password = user.getPassword();
        String realName = user.getRealname();
        // A negative id or a blank user name or real name rejects the update; the password is
        // passed on without any check.
        if (isInvalidUser(id, userName, realName)) {
            return false;
        }
        return FSConfig.getInstance().getControl().getUserDAO().update(id, userName, password, realName);
    }

    /**
     *
     * @param user 用户的个人信息
     * @return
     * @throws Exception
     */
    public boolean updateUserPersonalInfo(User user) throws Exception {
        // The administrator's personal data lives in PrivilegeManager, so it is set there and then
        // persisted with writeResource; without that write the change would not be saved.
        if (user.getId() == getInstance().getSuperManagerID()) {// 管理员的个人信息保存在 PrivilegeManager 中
            PrivilegeManager.getInstance().setUserInfo(user.getRealname(), user.getBirthday(),
                    user.isMale(), user.getMobile(), user.getWorkphone(), user.getEmail());
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            return true;
        }
        // After the administrator case, a negative id cannot name a stored user.
        if (user.getId() < 0)
            return false;
        // Only sex, birthday, mobile and email are passed to the DAO here; the admin branch above
        // also stores real name and work phone.
        return FSConfig.getInstance().getControl().getUserDAO().update(user.getId(), user.isMale(), user.getBirthday(),
                user.getMobile(), user.getEmail());
    }

    /**
     * 根据id号修改用户密码
     *
     * @param id            用户的唯一识别号
     * @param oldPassword   用户旧密码
     * @param newPassword   用户新密码
     * @return true，修改成功，false，修改失败
     * @throws Exception
     */
    public boolean updatePassword(long id, String oldPassword, String newPassword) throws Exception {
        // The administrator path is taken only when the old password matches. A mismatch for the
        // administrator id is not rejected here and falls through to the checks below.
        if(id == getSuperManagerID() && ComparatorUtils.equals(oldPassword, PrivilegeManager.getInstance().getRootManagerPassword())) {
            PrivilegeManager.getInstance().setRootManagerPassword(newPassword);
            // Persists the changed PrivilegeManager resource; setting the password alone would not
            // store it.
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
            return true;
        }
        if (id < 0) {
            return false;
        }
        // For stored users the old password is compared with the one held in the database before
        // the DAO update runs.
        User user = FSConfig.getInstance().getControl().getUserDAO().findByID(id);
        if (user != null) {
            if (ComparatorUtils.equals(oldPassword, user.getPassword())) {
                return FSConfig.getInstance().getControl().getUserDAO().updatePassword(id, newPassword);
            } else {
                // A wrong old password is reported by a RuntimeException, not by returning false;
                // callers must catch it to tell it apart from a failed update.
                throw new RuntimeException("Password is not right!");
            }
        } else {
            // An unknown id also throws instead of returning false.
            throw new RuntimeException("User not exist!");
        }
    }

    /**
     * 获取用户所有的系统角色名
     *
     * @param userID 用户的 id
     * @return FArray 系统角色名字的集合
     */
    public FArray getAllSRoleNames(long userID) {
        // Copies the cached role-name set into an FArray; a user with no cached set gets an empty
        // array, never null.
        Set sysRoleNames = UserCache.getAllSRoleNames(userID);
        FArray sysRoleNameArray = new FArray();
        if (sysRoleNames != null) {
            for (Object sysRoleName : sysRoleNames) {
                sysRoleNameArray.add(sysRoleName);
            }
        }
        return sysRoleNameArray;
    }

    /**
     * 取得所有数据库中的用户
     *
     * @return 用户的集合
     * @throws Exception
     */
    public List findAllUser() throws Exception {
        // The DAO returns users already sorted by user name, so the listings built from this list
        // keep that order.
        return FSConfig.getInstance().getControl().getUserDAO().findAllSortByUserName();
    }

    /**
     * 获取用户的各种信息
     *
     * @param currUserID
     * @return
     * @throws Exception
     */
    public JSONArray getAllUserInfo(long currUserID) throws Exception {
        // Builds one JSON object per visible user. A user is visible when the current user is the
        // administrator or hasUserPrivilege finds the user inside one of the current user's
        // managed departments or custom roles.
        JSONArray userInfoArray = new JSONArray();
        List users = findAllUser();
        // 缓存岗位id与岗位名称
        Map idAndPostNameMap = new HashMap(32);
        if (users != null) {
            int uCount = users.size();
            for (int i = 0; i < uCount; i++) {
                User user = (User) users.get(i);
                if (currUserID == getSuperManagerID() || hasUserPrivilege(currUserID, user)) {
                    JSONObject converUser = user.createUnEditInfoJSONConfig();
                    Set dpSet = getJobs(user.getId());
                    // Users with no jobs, or a negative id for which getJobs gives null, get no
                    // "depart" key.
                    if (dpSet != null) {
                        String depAndPostText = StringUtils.EMPTY;
                        Iterator iter = dpSet.iterator();
                        while (iter.hasNext()) {
                            RelationObject job = (RelationObject) iter.next();
                            long depID = (Long) job.getValue(Department.class);
                            String depName = DepartmentControl.getInstance().getDepartmentShowName(depID);
                            // A job whose department has no display name is left out of the text
                            // entirely.
                            if (depName != null) {
                                String postName = (String) idAndPostNameMap.get(job.getValue(Post.class));
                                // On a cache miss the name is fetched, cached and appended only if
                                // it exists; continue then skips the append below so the text is
                                // not added twice. A missing post name is not cached and is looked
                                // up again for the next job.
                                if(postName == null) {
                                    postName = PostControl.getInstance().getPostName((Long) job.getValue(Post.class));
                                    if (postName != null) {
                                        idAndPostNameMap.put(job.getValue(Post.class), postName);
                                        depAndPostText = depAndPostText + depName + "-" + postName + " ";
                                    }
                                    continue;
                                }
                                // Example: jobs in HR with post Sales and in IT with post Dev give
                                // "HR-Sales IT-Dev ", with a trailing space after each pair.
                                depAndPostText = depAndPostText + depName + "-" + postName + " ";
                            }
                        }
                        // Only set when at least one pair was appended, so the key is missing
                        // rather than blank for users whose jobs all lack names.
                        if (StringUtils.isNotBlank(depAndPostText)) {
                            converUser.put("depart", depAndPostText);
                        }
                    }
                    userInfoArray.put(converUser);
                }
            }
        }
        return userInfoArray;
    }

    /**
     * Builds a tree for a user picker: one node per department with its users, then one node for
     * users with no job. The administrator is left out.
     */
    public JSONArray getAllUserInfo4D() throws Exception {
        JSONArray userInfoArray = new JSONArray();
        List users = findAllUser();
        // 部门id与该部门用户集合的对应
        Map idAndDepMap = new HashMap(32);
        Set noDepSet = new HashSet();
        if (users != null) {
            int uCount = users.size();
            for (int i = 0; i < uCount; i++) {
                User user = (User) users.get(i);
                if(user.getId() == getSuperManagerID()) continue;//管理员不添加
                Set dpSet = getJobs(user.getId());
                boolean hasDep = false;
                if (dpSet != null) {
                    Iterator iter = dpSet.iterator();
                    while (iter.hasNext()) {
                        // Set only when the job set has at least one element, so both a null set
                        // and an empty set put the user in the no-department group.
                        hasDep = true;
                        RelationObject job = (RelationObject) iter.next();
                        Set depUserSet = (Set)idAndDepMap.get(job.getValue(Department.class));
                        if(depUserSet == null){
                            depUserSet = new HashSet();
                            idAndDepMap.put(job.getValue(Department.class), depUserSet);
                        }
                        // A set, so a user holding several posts in the same department is listed
                        // there once.
                        depUserSet.add(user);
                    }
                }
                if(!hasDep){
                    noDepSet.add(user);
                }
            }
        }
        // 先处理有部门组织的
        dealWithDepartmentUser(userInfoArray, idAndDepMap);
        // 再处理无部门组织的
        dealWithNoDepUser(userInfoArray, noDepSet);
        return userInfoArray;
    }

    /**
     * 取得用户对应部门与岗位的关系集合(一个用户)
     *
     * @param userID 用户的id号
     * @return 用户对应部门与岗位的关系集合
     * @throws Exception 抛出异常
     */
    public Set getJobs(long userID) throws Exception {
        // Negative ids return null rather than an empty set; callers must check for null.
        if (userID < 0)
            return null;
        return FSConfig.getInstance().getControl().getUserDAO().getJobSet(userID);
    }

    /**
     * 返回某个部门某个岗位下的用户集合
     * @param depID
     * @param postID
     * @return
     */
    public Set getDepartPostUsers(long depID, long postID) throws Exception {
        // Either id negative returns null without a DAO call.
        if (depID < 0 || postID < 0) return null;
        return FSConfig.getInstance().getControl().getUserDAO().getUserSet(depID, postID);
    }

    /**
     * Returns the display name of the department of whichever job the set's iterator yields first;
     * a user with several jobs gets just one of them, and a user with none gets null.
     */
    public String getCacheDepart(long userID) throws Exception {
        if (userID < 0) return null;
        Set depSet = getJobs(userID);
        Iterator iterator = depSet.iterator();
        while (iterator.hasNext()) {
            RelationObject job = (RelationObject) iterator.next();
            // The loop body returns on its first pass, so the loop acts only as an "if there is a
            // first element" check.
            return DepartmentControl.getInstance().getDepartmentShowName(((Long) job.getValue(Department.class)).longValue());
        }
        return null;
    }

    /**
     * 取得用户的部门和岗位信息
     *
     * @param userID 用户的id
     * @return
     * @throws Exception
     */
    public FArray getUserDP(long userID) throws Exception {
        // Builds one JSON object per job, holding the department name (built with the ","
        // separator) and the post title.
        Set dpSet = getJobs(userID);
        if (dpSet == null) {
            return null;
        }
        Iterator iterator = dpSet.iterator();
        FArray dp = new FArray();
        while (iterator.hasNext()) {
            JSONObject job = new JSONObject();
            RelationObject object = (RelationObject) iterator.next();
            String departmentName = DepartmentControl.getInstance().getDepartmentShowName(((Long) object.getValue(Department.class)).longValue(), ",");
            // A job is listed only when both its department name and post name resolve; any other
            // job is dropped.
            if (departmentName != null) {
                String jobTitle = PostControl.getInstance().getPostName((Long) object.getValue(Post.class));
                if (jobTitle != null) {
                    dp.add(job.put("departments", departmentName).put("jobTitle", jobTitle));
                }
            }
        }
        // Returns null instead of an empty FArray when no job survives, so callers see the same
        // result for "no jobs" and "no nameable jobs".
        return dp.length() > 0 ? dp : null;
    }

    /**
     * 给用户添加岗位部门关系
     *
     * @param userID   用户的id号
     * @param depID    部门的id号
     * @param postID   岗位的id号
     * @return 添加的关系的id号
     * @throws Exception
     */
    public long addDepartmentAndPost2User(long userID, long depID, long postID) throws Exception {
        if (userID < 0)
            return -1L;
        // A job is stored as a relation between one Department and one Post, both given by id
        // only.
        RelationObject relationObject = RelationObject.getInstance(new DAOBean[] { new Department(depID),
                new Post(postID) });
        boolean state = FSConfig.getInstance().getControl().getUserDAO().addJob(userID, relationObject);
        // The cache is patched only after the DAO has stored the job.
        if (state) {
            try {
                UserCache.cacheJob(userID, depID, postID);
            } catch (Exception e) {
                // If adding the job to the cache throws, the user's whole entry is evicted, so the
                // cache is not left out of step with the stored jobs.
                UserCache.removeCache(userID);
            }
            // The returned id is the one the relation object holds after addJob; -1 signals any
            // failure, including a negative user id.
            return relationObject.getId();
        }
        return -1L;
    }

    /**
     * 给用户移除一个关系
     *
     * @param jobID 关系的id号
     * @return true 移除成功， false 移除失败
     * @throws Exception
     */
    public boolean removeDepartmentAndPost2User(long jobID) throws Exception {
        if (jobID < 0)
            return false;
        // The DAO reports the owning user's id; a negative value means nothing was removed.
        long userID = FSConfig.getInstance().getControl().getUserDAO().removeJob(jobID);
        if (userID >= 0) {
            try {
                // Refreshes that user's cached jobs from storage; if the refresh throws, the entry
                // is evicted instead.
                UserCache.refreshCacheJob(userID);
            } catch (Exception e) {
                UserCache.removeCache(userID);
            }
            return true;
        }
        return false;
    }

    /**
     * 修改用户的岗位部门关系
     *
     * @param jobID
     * @param userID 可以不变
     * @param postID
     * @return
     */
    public boolean updateDepartmentAndPost2User(long jobID, long userID,
                                                long postID) throws Exception {
        // All three ids must be non-negative; the department is not a parameter, so only the user
        // and post of a job can change.
        if (!isValidateDepUser(jobID, userID, postID))
            return false;
        RelationObject relationObject = FSConfig.getInstance().getControl().getUserDAO()
                .updateJob(jobID, userID, postID);
        if (relationObject != null) {
            // The relation returned by updateJob carries a user id and a department id. When that
            // user differs from userID, the job has moved to another user, so both users' caches
            // must change.
            long oldUserID = (Long)relationObject.getValue(User.class);
            long changedDepID = (Long)relationObject.getValue(Department.class);
            // 如果被修改了用户，那么老用户和新用户都需要更新缓存
            if (oldUserID != userID) {
                try {
                    // The user the job left is refreshed from storage, so the moved job disappears
                    // from its cached jobs.
                    UserCache.refreshCacheJob(oldUserID);
                } catch (Exception e) {
                    UserCache.removeCache(oldUserID);
                }
                try {
                    // The receiving user gets the job added to its cache incrementally, using the
                    // department read from the relation and the new post.
                    UserCache.cacheJob(userID, changedDepID, postID);
                } catch (Exception e) {
                    UserCache.removeCache(userID);
                }
            } else {
                // 用户未变，刷新该用户的缓存
                try {
                    // Same user, so a single refresh picks up the changed post.
                    UserCache.refreshCacheJob(userID);
                } catch (Exception e) {
                    UserCache.removeCache(userID);
                }
            }
            // Cache failures never change the result: once the DAO update succeeds the method
            // reports true.
            return true;
        }
        return false;
    }

    /**
     * 取得用户对应的系统权限集合(一个用户)
     *
     * @param userID 用户的id号
     * @return 用户所对应的职权Set集合
     * @throws Exception 抛出异常
     */
    public Set getSRoles(long userID) throws Exception {
        // Negative ids return null rather than an empty set.
        if (userID < 0)
            return null;
        return FSConfig.getInstance().getControl().getUserDAO().getSRoleSet(userID);
    }

    /**
     * 给用户添加一个系统角色
     *
     * @param userID 用户的id号
     * @param sRoleID 系统角色的id号
     * @return true 添加成功， false 添加失败
     * @throws Exception 抛出异常
     */
    public boolean addSRole(long userID, long sRoleID) throws Exception {
        if (userID < 0)
            return false;
        // The role is resolved through CustomRoleControl, so a system role here is a CustomRole
        // object, and the same object goes to both the DAO and the cache.
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(sRoleID);
        boolean state = FSConfig.getInstance().getControl().getUserDAO().addSRole(userID, role);
        if (state) {
            try {
                // On success the role is added to the cached user; a failure there evicts the
                // user's entry rather than failing the call.
                UserCache.cacheSRole(userID, role);
            } catch (Exception e) {
                UserCache.removeCache(userID);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 移除系统角色
     *
     * @param userID 用户的id号
     * @param sRoleID 系统角色的id号
     * @return true 移除成功， false 移除失败
     * @throws Exception 抛出异常
     */
    public boolean removeSRole(long userID, long sRoleID) throws Exception {
        if (userID < 0)
            return false;
        // Mirrors addSRole: resolve the role, remove it in storage, then drop it from the cached
        // user.
        CustomRole role = CustomRoleControl.getInstance().getCustomRole(sRoleID);
        boolean state = FSConfig.getInstance().getControl().getUserDAO().removeSRole(userID, role);
        if (state) {
            try {
                // If the cached removal throws, the whole user entry is evicted instead.
                UserCache.removeCacheSRole(userID, role);
            } catch (Exception e) {
                UserCache.removeCache(userID);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取得用户的所有权限信息集合(包括各种角色权限和个人权限)
     *
     * @param userID 用户的id号
     * @return 用户的所有权限Set
     */
    public Set getAllEntryPrivileges(long userID) {
        // Answered from UserCache only; no DAO is read here.
        return UserCache.getAllEntryPrivileges(userID);
    }

    /**
     * 获取所有部门职位和自定义角色信息
     *
     *
     * @param customRoleID
     * @return
     * @throws Exception
     */
    public JSONArray getAllDepAndCRoleInfo(long customRoleID) throws Exception {
        // The super custom role sees everything: all company roles followed by all custom roles,
        // appended onto the company-role array.
        if(customRoleID == CustomRoleControl.getInstance().getSuperCustomRoleID()) {
        	JSONArray companyRoleInfo = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
        	JSONArray customRoleNames = CustomRoleControl.getInstance().getAllCustomRoleInfo();
        	for(int i = 0, len = customRoleNames.length(); i < len; i++){
        		companyRoleInfo.put(customRoleNames.get(i));
        	}
        	return companyRoleInfo;
        }
        JSONArray depAndCRolename = new JSONArray();
        int i = 0, len = 0, j = 0, len1 = 0;
        // Every privilege record found for this id adds its roles to one array. The array is not
        // de-duplicated, so overlapping records can list a role more than once.
        List depAndCRolePrivilegesList = getAllDepAndCRolePrivilege(customRoleID);
        for (i = 0, len = depAndCRolePrivilegesList.size(); i < len; i++) {
            RoleDepAndCRolePrivilege drc = (RoleDepAndCRolePrivilege) depAndCRolePrivilegesList.get(i);
            // Type 0 with -1 is a blanket grant over all company (department-post) roles.
            if (drc.getDeporcroleid() == -1 && drc.getType() == 0) {//拥有所有部门职位的权限
                JSONArray companyRoles = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
                for (j = 0, len1 = companyRoles.length(); j < len1; j++) {
                    depAndCRolename.put(companyRoles.get(j));
                }
            } else if (drc.getDeporcroleid() == -2 && drc.getType() == 0) {//拥有所有自定义角色的权限
                JSONArray customRoles = CustomRoleControl.getInstance().getAllCustomRoleInfo();
                for (j = 0, len1 = customRoles.length(); j < len1; j++) {
                    depAndCRolename.put(customRoles.get(j));
                }
            } else if (drc.getType() == 1) {//可以管理单个部门权限
            	List companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
            	for(j = 0, len1 = companyRoles.size(); j < len1; j++){
            		CompanyRole companyRole = (CompanyRole) companyRoles.get(j);
            		if(companyRole.getDepartmentId() == drc.getDeporcroleid()){
            			JSONObject roleObj = companyRole.createJSONConfig();
            			String depName = DepartmentControl.getInstance().getDepartmentShowName(companyRole.getDepartmentId(), ",");
            			String postName = PostControl.getInstance().getPostName(companyRole.getPostId());
            			// A role whose department or post name does not resolve is skipped.
            			if (depName != null && postName != null) {
            				roleObj.put("departmentname", depName);
            				roleObj.put("postname", postName);
            				depAndCRolename.put(roleObj);
            			}
            		}
            	}
            } else if(drc.getType() == 2) {//拥有某个自定义角色的权限
                // Type 2 names one custom role, which is added by its own JSON config.
                depAndCRolename.put(CustomRoleControl.getInstance().getCustomRole(drc.getDeporcroleid()).createJSONConfig());
            }
        }
        return depAndCRolename;
    }

    /**
     * 取得用户的模块权限
     *
     * @param userID 用户的id号
     * @return 返回Set 每个元素是模块id号的Long
     * @see com.fr.fs.cache.UserCache#getAllModulePrivileges(long)
     */
    public Set getAllModulePrivileges(long userID) {
        // Reads the module ids from UserCache.
        return UserCache.getAllModulePrivileges(userID);
    }

    /**
     * 判断用户对某个module有没有权限
     *
     * @param userID 用户的id
     * @param module 模块的id号
     * @return true 有权限， false 没权限
     */
    public boolean hasModulePrivilege(long userID, long module) {
        // A cache lookup only, so it reflects what login loaded for the user.
        return UserCache.containModulePrivilege(userID, module);
    }

    /**
     * 判断用户对portal（应用）plate（板块）的权限
     *
     * @param userID 用户的id号
     * @param portalID  portal的id号
     * @param plateID  板块的id号
     * @return true 有权限， false 没权限
     */
    public boolean hasPlatePrivilege(long userID, long portalID, String plateID) {
        // The plate id is a string, unlike the numeric portal and module ids; the check is
        // answered by UserCache.
        return UserCache.containPlatePrivilege(userID, portalID, plateID);
    }

    /**
     * 判断用户对带条目文件是否有某种权限
     *
     * @param userID 用户的id号
     * @param privilegeType 权限的类型
     * @param entryID 带条目文件id
     * @return true 有权限，false 无权限
     */
    public boolean hasEntryPrivilege(long userID, int privilegeType, long entryID) {
        // The privilege type selects which kind of access is tested on the entry, all within
        // UserCache.
        return UserCache.containEntryPrivilege(userID, privilegeType, entryID);
    }

    /**
     * 根据用户id取得用户自己的所有收藏夹节点信息
     *
     * @param userID 用户的id号
     * @return 用户快捷方式集合(保存的具体内容为对象Favorite)
     * @throws Exception 抛出异常
     */
    public List getFavoriteNodes(long userID) throws Exception {
        // The administrator's favorites are kept by SystemManagerFavoriteAndADHOC, not by the
        // favorite-node DAO.
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysFavoriteNodes();
        }
        // Negative ids return null.
        if (userID < 0)
            return null;
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
    }


    /**
     * 根据用户id取得用户自己的所有ADHOCReport节点信息
     *
     * @param userID 用户的id号
     * @return 用户ADHOCReport集合
     * @throws Exception 抛出异常
     */
    public List getADHOCReportNodes(long userID) throws Exception {
        // Same split as getFavoriteNodes: the administrator's ad hoc reports come from
        // SystemManagerFavoriteAndADHOC.
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysADHOCReportNodes();
        }
        if (userID < 0)
            return null;
        return FSConfig.getInstance().getControl().getADHOCReportDAO().findByUserID(userID);
    }

    /**
     * 只取得用户个人的BIreport的信息
     *
     * @param userID 用户的id号
     * @return 用户BIreport集合
     * @throws Exception 抛出异常
     */
    public List getBIReportNodes(long userID) throws Exception {
        // The administrator's own BI reports also come from SystemManagerFavoriteAndADHOC.
        if (userID == getSuperManagerID()) {
            return SystemManagerFavoriteAndADHOC.getInstance().findSysBIReportNodes();
        }
        if (userID < 0)
            return null;
        return FSConfig.getInstance().getControl().getBIReportDAO().findByUserID(userID);
    }
    /**
     * 取得共享给该用户的BIreport节点
     * @param userID
     * @return
     * @throws Exception
     */
    public List getBIReportNodesShared2UserId(long userID) throws Exception {
        // Nothing is ever shared to the administrator, so an empty immutable list is returned;
        // callers must not add to it.
        if (userID == getSuperManagerID()) {
            return Collections.emptyList();
        }
        if (userID < 0)
            return null;
        // The shared-report DAO gives only template ids; each is resolved to its node one by one.
        long[] templateIds = FSConfig.getInstance().getControl().getBISharedReportDAO().findTemplateIdsByUserId(userID);
        List bireportNodes = new ArrayList();
        for(int i=0; i<templateIds.length; i++){
            BIReportNode node = FSConfig.getInstance().getControl().getBIReportDAO().findByID(templateIds[i]);
            // Ids whose node no longer exists are skipped, so the list can be shorter than the id
            // array.
            if (node!=null) {
                bireportNodes.add(node);
            }
        }
        return bireportNodes;
    }

    /**
     * Lists favorites and then ad hoc reports in one array. Favorite items carry "id" and "entry";
     * ad hoc items carry "type" set to "adhoc", "entry" and "icon", but no "id".
     */
    public JSONArray getFavoriteNodesInfo(long userID) throws Exception {
        JSONArray favoriteNodesInfo = new JSONArray();
        List favoriteNodes = getFavoriteNodes(userID);
        if (favoriteNodes != null) {
            for (int i = 0, len = favoriteNodes.size(); i < len; i++) {
                FavoriteNode favorite = (FavoriteNode) favoriteNodes.get(i);
                // Each favorite stores only a type and entry id; the entry is resolved through
                // EntryControl.
                Entry entry = EntryControl.getInstance().getEntry(favorite.getType(),
                        favorite.getEntryid());
                // A favorite whose entry no longer resolves is left out of the list, but its
                // stored node is not deleted.
                if (entry != null) {
                    JSONObject favJO = new JSONObject();
                    JSONObject entryJO = entry.createJSONConfig();
                    favJO.put("id", favorite.getId());
                    favJO.put("entry", entryJO);
                    favoriteNodesInfo.put(favJO);
                }
            }
        }
        //ADHOC条目单独枚举出来
        List adhocreports = getADHOCReportNodes(userID);
        if (adhocreports != null) {
            for (Iterator iterator = adhocreports.iterator(); iterator.hasNext(); ) {
                ADHOCReportNode adhocNode = (ADHOCReportNode) iterator.next();
                JSONObject entryJO = adhocNode.createJSONConfig();
                favoriteNodesInfo.put(new JSONObject().put("type", "adhoc").put("entry", entryJO).put("icon", adhocNode.getICON()));
            }
        }


        return favoriteNodesInfo;
    }

    /**
     * 给用户添加收藏夹节点
     *
     * @param userID 用户的id号
     * @param type   收藏夹节点的类型
     * @param id     收藏夹节点的id号
     * @return 收藏夹id号
     * @throws Exception 抛出异常
     */
    public long addFavoriteNode(long userID, int type, long id)
            throws Exception {
        // The administrator's favorite is saved by SystemManagerFavoriteAndADHOC and no id check
        // is made on this path.
        if(userID == getSuperManagerID()) {
            FavoriteNode favoriteNode = new FavoriteNode(userID, type, id);
            SystemManagerFavoriteAndADHOC.getInstance().saveFavoriteNode(favoriteNode);
            return favoriteNode.getId();
        }
        // For other users a negative user id or entry id returns -1 without saving.
        if (userID < 0 || id < 0)
            return -1;
        FavoriteNode fn = new FavoriteNode(userID, type, id);
        // The id is reset to -1 before saving; the returned value is whatever id the DAO leaves on
        // the node.
        fn.setId(-1);
        FSConfig.getInstance().getControl().getFavoriteNodeDAO().save(fn);
        return fn.getId();
    }

    /**
     * 移除用户的收藏夹节点
     *
     * @param userID       用户的id号
     * @param favoriteNodeID 收藏夹节点的id号
     * @return true 移除成功， false 移除失败
     * @throws Exception 抛出异常
     */
    public boolean deleteFavoriteNode(long userID, long favoriteNodeID) throws Exception {
        if(userID == getSuperManagerID()) {
            // The administrator deletes by node id alone, with no ownership check.
            return SystemManagerFavoriteAndADHOC.getInstance().deleteFavoriteNodeById(favoriteNodeID);
        }
        // Other users may delete only nodes in their own favorites, so one user cannot remove
        // another's node by guessing its id.
        if (userID < 0 || !isFavoriteNodeOfUser(userID, favoriteNodeID)) {
            return false;
        }
        return FSConfig.getInstance().getControl().getFavoriteNodeDAO().deleteByID(favoriteNodeID);
    }

    /**
     * Loads all of the user's favorites and scans them for the id; a null list or no match gives
     * false.
     */
    private boolean isFavoriteNodeOfUser(long userID, long favoriteNodeID) throws Exception {
        List favoriteNodes = FSConfig.getInstance().getControl().getFavoriteNodeDAO().findByUserID(userID);
        if (favoriteNodes == null) {
            return false;
        }
        for (int i = 0, len = favoriteNodes.size(); i < len; i++) {
            FavoriteNode favorite = (FavoriteNode) favoriteNodes.get(i);
            // Null elements in the list are skipped rather than failing the scan.
            if (favorite != null && favorite.getId() == favoriteNodeID) {
                return true;
            }
        }
        return false;
    }


    /**
     * 用于返回管理员对应的User对象
     *
     * @return 管理员身份对应的User对象
     */
    private User getSysManagerUser() {
        // Builds a new User from the root manager fields in PrivilegeManager on each call, so
        // changes made there show up at once; the password is included because callers compare on
        // it.
        User user = new User(PrivilegeManager.getInstance().getRootManagerName(),
                PrivilegeManager.getInstance().getRootManagerPassword(),
                PrivilegeManager.getInstance().getRootManagerRealname(),
                PrivilegeManager.getInstance().getRootManagerBirthday(),PrivilegeManager.getInstance().isRootManagerMale(),
                PrivilegeManager.getInstance().getRootManagerMobile(), PrivilegeManager.getInstance().getRootManagerWorkphone(),
                PrivilegeManager.getInstance().getRootManagerEmail());
        // Gives the object the fixed administrator id, which the id checks elsewhere rely on.
        user.setId(getSuperManagerID());
        return user;
    }

    /**
     * Decides whether currUserID may see user, using the privilege records of every company and
     * custom role held by currUserID.
     */
    private boolean hasUserPrivilege(long currUserID, User user) throws Exception {
        // 根据角色查找该用户所管理的用户
        long userID = user.getId();
        List depAndCRolePrivilegesList = getAllDepAndCRolePrivilege(currUserID);
        for (int i = 0, len = depAndCRolePrivilegesList.size(); i < len; i++) {
            RoleDepAndCRolePrivilege drc = (RoleDepAndCRolePrivilege) depAndCRolePrivilegesList.get(i);
            // Type 1 records grant the users of one department; membership is checked against the
            // "userid" field of each row DepartmentControl returns for it.
            if (drc.getType() == 1) {
                // 部门权限
                Department dep = DepartmentControl.getInstance().getDepartment(drc.getDeporcroleid());
                JSONArray depUsers = DepartmentControl.getInstance().getUserAndPostsInfo(dep.getId());
                for (int j = 0, len2 = depUsers.length(); j < len2; j++) {
                    JSONObject jo = depUsers.getJSONObject(j);
                    if (jo.getLong("userid") == userID)
                        return true;
                }
            } else if (drc.getType() == 2) {
                // 自定义角色权限
                if (CustomRoleControl.getInstance().getUsersID(drc.getDeporcroleid()).contains(
                        Long.valueOf(user.getId()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断用户的信息是否不合法
     */
    private boolean isInvalidUser(long userID, String userName, String realName) {
        // Invalid when the id is negative or either name is null, empty or only whitespace.
        return userID < 0 || StringUtils.isBlank(userName) || StringUtils.isBlank(realName);
    }

    private boolean isValidateDepUser(long jobID, long userID, long postID) {
        // Valid only when all three ids are zero or greater.
        return jobID >= 0 && userID >= 0 && postID >= 0;
    }

    /**
     * Writes one node per department. "departmentname" holds the display name, and "users" holds
     * one {id, text} object per user, with text set to the user name.
     */
    private void dealWithDepartmentUser(JSONArray userInfoArray, Map idAndDepMap) throws JSONException {
        Iterator iterator = idAndDepMap.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            JSONObject jo = new JSONObject();
            jo.put("departmentname", DepartmentControl.getInstance().getDepartmentShowName(((Long) entry.getKey()).longValue()));
            Set depUsers = (Set)entry.getValue();
            // Each set was created when its key was first put, so the null branch is not reached
            // with maps built by getAllUserInfo4D.
            if(depUsers != null){
                JSONArray users = new JSONArray();
                jo.put("users", users);
                Iterator userIter = depUsers.iterator();
                while(userIter.hasNext()) {
                    User user = (User) userIter.next();
                    JSONObject userNode = new JSONObject();
                    userNode.put("id", user.getId());
                    userNode.put("text", user.getUsername());
                    users.put(userNode);
                }
            }
            userInfoArray.put(jo);
        }
    }

    /**
     * Concatenates the privilege records of each company role and each custom role of the user
     * into one list. Overlapping records are kept, and both role sets are expected to be non-null.
     */
    private List getAllDepAndCRolePrivilege(long userID) throws Exception {
        List depAndCRolePrivilegesList = new ArrayList();
        Set compRolesSet = CompanyRoleControl.getInstance().getCompanyRoleSet(userID);
        Iterator compRolesIterator = compRolesSet.iterator();
        while (compRolesIterator.hasNext()) {
            CompanyRole cRole = (CompanyRole) compRolesIterator.next();
            depAndCRolePrivilegesList.addAll(CompanyRoleCache.getAllDepAndCRolePrivileges(cRole.getId(), true));
        }
        Set customRolesSet = CustomRoleControl.getInstance().getCustomRoleSet(userID);
        Iterator customRolesIterator = customRolesSet.iterator();
        while (customRolesIterator.hasNext()) {
            CustomRole customRole = (CustomRole) customRolesIterator.next();
            depAndCRolePrivilegesList.addAll(CustomRoleCache.getAllDepAndCRolePrivileges(customRole.getId(), true));
        }
        return depAndCRolePrivilegesList;
    }

    /**
     * Adds the "No-Department" group only when at least one user lacks a job, so an empty group
     * never appears.
     */
    private void dealWithNoDepUser(JSONArray userInfoArray, Set noDepSet) throws JSONException {
        Iterator iterator = noDepSet.iterator();
        if(iterator.hasNext()){
            JSONObject jo = new JSONObject();
            // The group label comes from Inter's localized text, so its wording depends on the
            // current locale.
            jo.put("departmentname", Inter.getLocText("No-Department"));
            JSONArray users = new JSONArray();
            jo.put("users", users);
            while(iterator.hasNext()) {
                User user = (User) iterator.next();
                JSONObject userNode = new JSONObject();
                userNode.put("id", user.getId());
                userNode.put("text", user.getUsername());
                users.put(userNode);
            }
            userInfoArray.put(jo);
        }
    }

}
