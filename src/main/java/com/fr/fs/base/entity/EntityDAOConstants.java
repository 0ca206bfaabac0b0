package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.FSHelper;
import com.fr.fs.adhoc.ADHOCReportNode;

import java.sql.Types;

/**
 * The tables of the platform's entities in the embedded database, and the relations between them.
 */
public class EntityDAOConstants {

    private EntityDAOConstants() {
    }

    /**
     * Every table's key is a BIGINT column named "id", sized 10.
     */
    static PrimaryKeyFCMapper key() {
        return new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10));
    }

    static CommonFieldColumnMapper column(String field, int type, int size) {
        return new CommonFieldColumnMapper(field, type, new ColumnSize(size));
    }

    static ObjectTableMapper mapper(Class beanClass, String table, FieldColumnMapper[] columns) {
        return new ObjectTableMapper(beanClass, new Table(table), columns);
    }

    /**
     * A privilege table: id, the role's id and the privilege's own two columns.
     */
    static ObjectTableMapper privilegeMapper(Class beanClass, String table, String field1, int type1, String field2, int type2) {
        // A null field2 gives a three-column table, and type2 is then ignored. For example, a
        // module privilege has id, roleid and moduleid.
        FieldColumnMapper[] columns = field2 == null
                ? new FieldColumnMapper[]{key(), column("roleid", Types.BIGINT, 10), column(field1, type1, 10)}
                : new FieldColumnMapper[]{key(), column("roleid", Types.BIGINT, 10), column(field1, type1, 10), column(field2, type2, 10)};
        return mapper(beanClass, table, columns);
    }

    public static final class USER {
        /**
         * A user's jobs: each links a department and a post.
         */
        public static final RelationFCMapper RELATION_JOB = new MToMRelationFCMapper("jobs", new Class[]{Department.class, Post.class});
        /**
         * Column sizes: names and password 63, phones 31, email 127.
         */
        public static final ObjectTableMapper TABLE_MAPPER = mapper(User.class, "FR_T_USER", new FieldColumnMapper[]{
                key(),
                new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(63), false),
                column("password", Types.VARCHAR, 63),
                column("realname", Types.VARCHAR, 63),
                column("birthday", Types.TIMESTAMP, 20),
                column("male", Types.BOOLEAN, 1),
                column("mobile", Types.VARCHAR, 31),
                column("workphone", Types.VARCHAR, 31),
                column("email", Types.VARCHAR, 127),
                RELATION_JOB
        });
    }

    public static final class CUSTOMROLECONSTANTS {
        /**
         * Custom roles link to users many-to-many. Company roles have no such relation; users
         * reach them through their jobs.
         */
        public static final RelationFCMapper RELATION_USER = new MToMRelationFCMapper("users", User.class);
        /**
         * The privilege rows point back to their role through roleid, the column privilegeMapper
         * gives every privilege table.
         */
        public static final RelationFCMapper RELATION_MODULE = new OToMRelationFCMapper("modulePrivileges", CustomRoleModulePrivilege.class, "roleid");
        public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", CustomRoleEntryPrivilege.class, "roleid");
    }

    public static final class COMPANYROLECONSTANTS {
        /**
         * The privilege rows point back to their company role through roleid.
         */
        public static final RelationFCMapper RELATION_MODULE = new OToMRelationFCMapper("modulePrivileges", CompanyRoleModulePrivilege.class, "roleid");
        public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", CompanyRoleEntryPrivilege.class, "roleid");
    }

    public static final class CUSTOMROLE {
        /**
         * These columns are taken from FSHelper when the class is initialised. FSConfig.getMappers
         * rebuilds the role mappers so that plate columns added later count.
         */
        public static final ObjectTableMapper TABLE_MAPPER = mapper(CustomRole.class, "FR_T_CUSTOMROLE", FSHelper.getCustomFieldColumnMapper());
    }

    public static final class COMPANYROLE {
        public static final ObjectTableMapper TABLE_MAPPER = mapper(CompanyRole.class, "FR_T_COMPANYROLE", FSHelper.getCompanyFieldColumnMapper());
    }

    public static final class POST {
        public static final ObjectTableMapper TABLE_MAPPER = mapper(Post.class, "FR_T_POST", new FieldColumnMapper[]{
                key(), new CommonFieldColumnMapper("postname", Types.VARCHAR, new ColumnSize(63), false),
                column("description", Types.VARCHAR, 255)});
    }

    public static final class DEPARTMENT {
        /**
         * parentId is -1 for a department at the top of the tree.
         */
        public static final ObjectTableMapper TABLE_MAPPER = mapper(Department.class, "FR_T_DEPARTMENT", new FieldColumnMapper[]{
                key(), new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false),
                column("parentId", Types.BIGINT, 10), column("description", Types.VARCHAR, 255)});
    }

    public static final class MODULE {
        /**
         * Modules also form a tree through parentId, and sortindex orders the modules under a
         * parent.
         */
        public static final ObjectTableMapper TABLE_MAPPER = mapper(Module.class, "FR_T_MODULE", new FieldColumnMapper[]{
                key(), column("name", Types.VARCHAR, 63), column("src", Types.VARCHAR, 255), column("icon", Types.VARCHAR, 255),
                column("sortindex", Types.BIGINT, 10), column("parentId", Types.BIGINT, 10)});
    }

    public static final class FAVORITENODE {
        /**
         * type and entryid name the favourite entry, and userid names its owner.
         */
        public static final ObjectTableMapper TABLE_MAPPER = mapper(FavoriteNode.class, "FR_T_FAVORITENODE", new FieldColumnMapper[]{
                key(), column("userid", Types.BIGINT, 10), column("type", Types.INTEGER, 10), column("entryid", Types.BIGINT, 10)});
    }

    public static final class ADHOCREPORTNODE {
        public static final ObjectTableMapper TABLE_MAPPER = mapper(ADHOCReportNode.class, "FR_T_ADHOCREPORTNODE", new FieldColumnMapper[]{
                key(), column("userid", Types.BIGINT, 10), column("reportname", Types.VARCHAR, 255), column("reportpath", Types.VARCHAR, 255)});
    }

    public static final class COMPANYROLEENTRYPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CompanyRoleEntryPrivilege.class, "FR_T_COMPANYROLE_ENTRY", "entrytype", Types.INTEGER, "entryid", Types.BIGINT);
    }

    public static final class CUSTOMROLEENTRYPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CustomRoleEntryPrivilege.class, "FR_T_CUSTOMROLE_ENTRY", "entrytype", Types.INTEGER, "entryid", Types.BIGINT);
    }

    public static final class COMPANYROLEMODULEPRIVILEGE {
        /**
         * A module privilege has one own column, so the second field is null and its type 0 is not
         * used.
         */
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CompanyRoleModulePrivilege.class, "FR_T_COMPANYROLE_MODULE", "moduleid", Types.BIGINT, null, 0);
    }

    public static final class CUSTOMROLEMODULEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CustomRoleModulePrivilege.class, "FR_T_CUSTOMROLE_MODULE", "moduleid", Types.BIGINT, null, 0);
    }

    public static final class COMPANYROLEDEPANDCROLEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CompanyRoleDepAndCRolePrivilege.class, "FR_T_COMPANYROLE_DEPANDCROLE", "deporcroleid", Types.BIGINT, "type", Types.INTEGER);
    }

    public static final class CUSTOMROLEDEPANDCROLEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CustomRoleDepAndCRolePrivilege.class, "FR_T_CUSTOMROLE_DEPANDCROLE", "deporcroleid", Types.BIGINT, "type", Types.INTEGER);
    }

    public static final class COMPANYROLEESPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CompanyRoleESPrivilege.class, "FR_T_COMPANYROLE_ES", "estype", Types.INTEGER, "esid", Types.BIGINT);
    }

    public static final class CUSTOMROLEESPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = privilegeMapper(CustomRoleESPrivilege.class, "FR_T_CUSTOMROLE_ES", "estype", Types.INTEGER, "esid", Types.BIGINT);
    }
}
