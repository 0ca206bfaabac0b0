package com.fr.fs.control.dao.hsqldb;

import java.util.List;
import java.util.Map;

/**
 * Saving, finding and deleting the stored beans of one class.
 */
public class HSQLBeanDAO extends HSQLDAO {
    /**
     * The class of every bean this DAO reads and writes. Subclasses pass it to the constructor.
     */
    protected Class beanClass;

    public HSQLBeanDAO(Class beanClass) {
        this.beanClass = beanClass;
    }

    /**
     * Inserts the bean; one without id gets the next free one.
     */
    public void save(Object bean) throws Exception {
        createSession().save(bean);
    }

    public Object findByID(long id) throws Exception {
        // Negative ids count as no bean and never open a session.
        return id < 0 ? null : createSession().load(beanClass, id);
    }

    public List findAll() throws Exception {
        return createSession().list(beanClass);
    }

    public List findByField(String fieldName, Object value) throws Exception {
        return createSession().listByFieldValue(beanClass, fieldName, value);
    }

    public boolean update(long id, Map fieldValues) throws Exception {
        // Negative ids give false, and the && keeps the session from being created.
        return id >= 0 && createSession().update(beanClass, id, fieldValues);
    }

    public boolean deleteByID(long id) throws Exception {
        return id >= 0 && createSession().deleteByPrimaryKey(beanClass, id);
    }

    /**
     * The beans that belong to the user (their userid field).
     */
    public List findByUserID(long userID) throws Exception {
        // Boxed because findByField takes an Object. The beans must have a field named userid.
        return findByField("userid", new Long(userID));
    }
}
