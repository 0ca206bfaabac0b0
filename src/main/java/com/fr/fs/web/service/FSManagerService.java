package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.FSConfig;
import com.fr.fs.cache.UserCache;
import com.fr.general.FArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * The manager's work on users, departments, posts, roles and privileges (op=fs_manager); only
 * the manager may use it. Each cmd answers JSON.
 */
public class FSManagerService extends FSCommandService {

    /**
     * A manager's command: it runs only for the manager and answers the JSON that answer() gives.
     */
    abstract static class ManagerCMD extends FSCMD {
        ManagerCMD(String cmd) {
            super(cmd);
        }

        /**
         * answer() is called only after the manager check passes; otherwise only the error is
         * written.
         */
        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            if (requireManager(req, res)) {
                Object answer = answer(req);
                // answer() must give a JSONArray or a JSONObject; any other type fails the cast.
                if (answer instanceof JSONArray) {
                    WebUtils.printAsJSON(res, (JSONArray) answer);
                } else {
                    WebUtils.printAsJSON(res, (JSONObject) answer);
                }
            }
        }

        abstract Object answer(HttpServletRequest req) throws Exception;
    }

    /**
     * success is true for any id of zero or more, so -1 marks failure. For example id(7) gives
     * {"id":7,"success":true} and id(-1) gives success false.
     */
    private static JSONObject id(long id) throws Exception {
        return new JSONObject().put("id", id).put("success", id >= 0);
    }

    private static JSONObject success(boolean success) throws Exception {
        return new JSONObject().put("success", success);
    }

    private static final ActionNoSessionCMD[] CMDS = {
            new ManagerCMD("user_add") {
                Object answer(HttpServletRequest req) throws Exception {
                    User user = new User(param(req, "username"), param(req, "password"), param(req, "realname"));
                    // A missing username, a name already taken and a failed add all answer id -1.
                    if (param(req, "username") == null || UserControl.getInstance().getUser(param(req, "username")) != null
                            || !UserControl.getInstance().addUser(user)) {
                        return id(-1);
                    }
                    // The id is read from the user only after addUser returned true.
                    return id(user.getId());
                }
            },
            new ManagerCMD("user_list") {
                Object answer(HttpServletRequest req) throws Exception {
                    return UserControl.getInstance().getAllUserInfo(UserControl.getInstance().getSuperManagerID());
                }
            },
            new ManagerCMD("user_delete") {
                Object answer(HttpServletRequest req) throws Exception {
                    // A missing id asks to delete -1.
                    return success(UserControl.getInstance().deleteUser(longParam(req, "id", -1)));
                }
            },
            new ManagerCMD("user_addjob") {
                Object answer(HttpServletRequest req) throws Exception {
                    // Missing ids become -1, and success follows the returned id.
                    return id(UserControl.getInstance().addDepartmentAndPost2User(longParam(req, "userid", -1),
                            longParam(req, "depid", -1), longParam(req, "postid", -1)));
                }
            },
            new ManagerCMD("user_addsrole") {
                Object answer(HttpServletRequest req) throws Exception {
                    return success(UserControl.getInstance().addSRole(longParam(req, "userid", -1), longParam(req, "roleid", -1)));
                }
            },
            new ManagerCMD("user_roles") {
                Object answer(HttpServletRequest req) throws Exception {
                    JSONArray ja = new JSONArray();
                    // A missing userid becomes -1.
                    FArray names = UserControl.getInstance().getAllSRoleNames(longParam(req, "userid", -1));
                    for (int i = 0; i < names.length(); i++) {
                        ja.put(names.elementAt(i));
                    }
                    return ja;
                }
            },
            new ManagerCMD("dep_add") {
                Object answer(HttpServletRequest req) throws Exception {
                    return id(DepartmentControl.getInstance().addDepartment(param(req, "name"), longParam(req, "pid", -1), param(req, "description")));
                }
            },
            new ManagerCMD("post_add") {
                Object answer(HttpServletRequest req) throws Exception {
                    return id(PostControl.getInstance().addPost(param(req, "name"), param(req, "description")));
                }
            },
            new ManagerCMD("crole_add") {
                Object answer(HttpServletRequest req) throws Exception {
                    return id(CompanyRoleControl.getInstance().addCompanyRole(longParam(req, "depid", -1),
                            longParam(req, "postid", -1), param(req, "description")));
                }
            },
            new ManagerCMD("srole_add") {
                Object answer(HttpServletRequest req) throws Exception {
                    return id(CustomRoleControl.getInstance().addCustomRole(param(req, "name"), param(req, "description")));
                }
            },
            new ManagerCMD("roles_list") {
                Object answer(HttpServletRequest req) throws Exception {
                    return UserControl.getInstance().getAllDepAndCRoleInfo(CustomRoleControl.getInstance().getSuperCustomRoleID());
                }
            },
            new ManagerCMD("entry_privilege_add") {
                Object answer(HttpServletRequest req) throws Exception {
                    // Missing or unparsable parameters all become -1.
                    int entryType = (int) longParam(req, "entrytype", -1);
                    long entryID = longParam(req, "entryid", -1);
                    long roleID = longParam(req, "roleid", -1);
                    List add = new ArrayList();
                    // Only roletype=company goes to company roles. Any other or missing value goes
                    // to custom roles.
                    if ("company".equals(param(req, "roletype"))) {
                        add.add(new CompanyRoleEntryPrivilege(entryType, entryID));
                        // The list holds just this one privilege.
                        FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(roleID, add, null);
                    } else {
                        add.add(new CustomRoleEntryPrivilege(entryType, entryID));
                        FSConfig.getInstance().getControl().getCustomRoleDAO().updateEntryPrivileges(roleID, add, null);
                    }
                    // The whole user cache is cleared after each change. The answer is success
                    // true whenever nothing threw.
                    UserCache.removeAllCache();
                    return success(true);
                }
            },
            new ManagerCMD("module_list") {
                Object answer(HttpServletRequest req) throws Exception {
                    JSONArray ja = new JSONArray();
                    // Every module, each as its JSON config, in the order findAll gives.
                    List modules = FSConfig.getInstance().getControl().getModuleDAO().findAll();
                    for (int i = 0; i < modules.size(); i++) {
                        ja.put(((Module) modules.get(i)).createJSONConfig());
                    }
                    return ja;
                }
            }
    };

    public String actionOP() {
        return "fs_manager";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
