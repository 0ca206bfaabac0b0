package com.fr.fs.control.dao;

import com.fr.bi.fs.BIReportNode;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.hsqldb.HSQLBeanDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCompanyRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLUserDAO;

import java.util.List;

/**
 * The DAOs of the platform's data in the embedded database.
 */
public class DAOControl {
    /**
     * One DAO per bean class, made with the control and handed out by the getters. An HSQLBeanDAO
     * holds nothing but its class.
     */
    private HSQLUserDAO userDAO = new HSQLUserDAO();
    private HSQLBeanDAO favoriteNodeDAO = new HSQLBeanDAO(FavoriteNode.class);
    private HSQLBeanDAO adhocReportDAO = new HSQLBeanDAO(ADHOCReportNode.class);
    private BIReportDAO biReportDAO = new BIReportDAO();
    private BISharedReportDAO biSharedReportDAO = new BISharedReportDAO();
    private HSQLBeanDAO departmentDAO = new HSQLBeanDAO(Department.class);
    private HSQLBeanDAO postDAO = new HSQLBeanDAO(Post.class);
    private HSQLBeanDAO moduleDAO = new HSQLBeanDAO(Module.class);

    public HSQLUserDAO getUserDAO() {
        return userDAO;
    }

    /**
     * The role DAOs are singletons rather than fields, so every control hands out the same ones.
     */
    public CompanyRoleDAO getCompanyRoleDAO() {
        return HSQLCompanyRoleDAO.getInstance();
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return HSQLCustomRoleDAO.getInstance();
    }

    public HSQLBeanDAO getFavoriteNodeDAO() {
        return favoriteNodeDAO;
    }

    public HSQLBeanDAO getADHOCReportDAO() {
        return adhocReportDAO;
    }

    public BIReportDAO getBIReportDAO() {
        return biReportDAO;
    }

    public BISharedReportDAO getBISharedReportDAO() {
        return biSharedReportDAO;
    }

    public HSQLBeanDAO getDepartmentDAO() {
        return departmentDAO;
    }

    public HSQLBeanDAO getPostDAO() {
        return postDAO;
    }

    public HSQLBeanDAO getModuleDAO() {
        return moduleDAO;
    }

    /**
     * The users' analysis reports.
     */
    public static class BIReportDAO extends HSQLBeanDAO {
        public BIReportDAO() {
            super(BIReportNode.class);
        }

        /**
         * Only narrows the return type. A negative id still gives null, as in HSQLBeanDAO.
         */
        public BIReportNode findByID(long id) throws Exception {
            return (BIReportNode) super.findByID(id);
        }
    }

    /**
     * Which analysis reports are shared with which users.
     */
    public static class BISharedReportDAO extends HSQLBeanDAO {
        public BISharedReportDAO() {
            super(BIReportNode.Shared.class);
        }

        /**
         * The ids of the reports shared with the user.
         */
        public long[] findTemplateIdsByUserId(long userID) throws Exception {
            // Rows whose userid field is the user's. Each gives one template id, in list order, so
            // no rows give an empty array.
            List shared = findByUserID(userID);
            long[] ids = new long[shared.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ((BIReportNode.Shared) shared.get(i)).getTemplateid();
            }
            return ids;
        }
    }
}
