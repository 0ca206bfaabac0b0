/*
 * Holds the platform's table mappers in lazily built static arrays: the tables the platform needs,
 * plus the column layouts of the company-role and custom-role privilege tables. Each getter builds
 * its default array on the first call and then keeps returning that same instance. The register
 * and add methods extend a list by copying the current array into a larger one and storing it back
 * in the static field. An array fetched before an append does not gain the new entries, so a
 * reader sees appended mappers only if it calls the getter afterwards. The Post and Department
 * classes that the company layout refers to are loaded by name once and cached.
 */
package com.fr.fs;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.OToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.stable.ArrayUtils;
import com.fr.web.platform.entry.AnalysisEntry;
import com.fr.web.platform.entry.BIReportEntry;
import com.fr.web.platform.entry.FastQueryEntry;
import com.fr.web.platform.entry.FileEntry;
import com.fr.web.platform.entry.ProcessEntry;
import com.fr.web.platform.entry.URLEntry;

import java.sql.Types;

public class FSHelper {

    /**
     * Null until the first getNecessaryMapper call; after that, registerNecessaryMappers replaces
     * it wholesale and never changes it in place.
     */
    private static ObjectTableMapper[] necessaryMapper = null;
    /**
     * Null until the first getCompanyFieldColumnMapper call; addColumnFieldMappers4Company later
     * replaces it with a longer array.
     */
    private static FieldColumnMapper[] companyFieldColumnMapper = null;
    /**
     * Null until the first getCustomFieldColumnMapper call; putColumnFieldMappers4Custom later
     * replaces it with a longer array.
     */
    private static FieldColumnMapper[] customFieldColumnMapper = null;

    /**
     * The default list has 24 entries: six entity tables, eight entry tables, eight role privilege
     * tables, and the favorite and ad hoc report nodes.
     */
    public static ObjectTableMapper[] getNecessaryMapper() {
        if (necessaryMapper == null) {
            necessaryMapper = new ObjectTableMapper[]{
                    EntityDAOConstants.USER.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLE.TABLE_MAPPER,
                    EntityDAOConstants.POST.TABLE_MAPPER,
                    EntityDAOConstants.MODULE.TABLE_MAPPER,
                    EntityDAOConstants.DEPARTMENT.TABLE_MAPPER,
                    EntityDAOConstants.COMPANYROLE.TABLE_MAPPER,
                    FolderEntry.TABLE_MAPPER,
                    ReportletEntry.TABLE_MAPPER,
                    FileEntry.TABLE_MAPPER,
                    URLEntry.TABLE_MAPPER,
                    ProcessEntry.TABLE_MAPPER,
                    FastQueryEntry.TABLE_MAPPER,
                    AnalysisEntry.TABLE_MAPPER,
                    BIReportEntry.TABLE_MAPPER,
                    // 添加权限表
                    EntityDAOConstants.COMPANYROLEENTRYPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEENTRYPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.COMPANYROLEMODULEPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEMODULEPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.COMPANYROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEDEPANDCROLEPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.COMPANYROLEESPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.CUSTOMROLEESPRIVILEGE.TABLE_MAPPER,
                    EntityDAOConstants.FAVORITENODE.TABLE_MAPPER,
                    EntityDAOConstants.ADHOCREPORTNODE.TABLE_MAPPER
            };
        }
        return necessaryMapper;
    }

    /**
     * The first build resolves Post and Department by name, so a missing class surfaces here as a
     * NoClassDefFoundError.
     */
    public static FieldColumnMapper[] getCompanyFieldColumnMapper() {
        if (companyFieldColumnMapper == null) {
            companyFieldColumnMapper = new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new OToOForeignFCMapper("postId", Types.BIGINT, "postid", new ColumnSize(10), false, postClass == null ? postClass = loadClass("com.fr.fs.base.entity.Post") : postClass, true),
                    new OToOForeignFCMapper("departmentId", Types.BIGINT, "departmentid", new ColumnSize(10), false, departmentClass == null ? departmentClass = loadClass("com.fr.fs.base.entity.Department") : departmentClass, true),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
                    EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_MODULE,
                    EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ENTRY
            };
        }
        return companyFieldColumnMapper;
    }

    /**
     * The custom layout replaces the company layout's post and department keys with a rolename
     * column of size 63, and it adds a user relation.
     */
    public static FieldColumnMapper[] getCustomFieldColumnMapper() {
        if (customFieldColumnMapper == null) {
            customFieldColumnMapper = new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                    new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(63), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
                    EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER,
                    EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_MODULE,
                    EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY
            };
        }
        return customFieldColumnMapper;
    }

    /**
     * With nothing to add, it returns without touching the field. Otherwise it appends after the
     * current entries, for example six defaults plus two given mappers become eight, with the new
     * ones at indexes 6 and 7. No duplicate check is made, so passing the same mappers twice adds
     * them twice.
     */
    public static void addColumnFieldMappers4Company(FieldColumnMapper[] fieldColumnMappers) {
        if (ArrayUtils.isEmpty(fieldColumnMappers)) {
            return;
        }
        // Calling the getter makes sure the defaults exist before copying, so the appended mappers
        // always follow them. The local variable shadows the static field, which is why the store
        // below names the class.
        FieldColumnMapper[] companyFieldColumnMapper = FSHelper.getCompanyFieldColumnMapper();

        FieldColumnMapper[] result = new FieldColumnMapper[companyFieldColumnMapper.length + fieldColumnMappers.length];
        int pos = 0;
        System.arraycopy(companyFieldColumnMapper, 0, result, pos, companyFieldColumnMapper.length);
        pos += companyFieldColumnMapper.length;
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            result[pos + i] = fieldColumnMappers[i];
        }
        // Only the reference changes, so arrays handed out earlier keep their old length.
        FSHelper.companyFieldColumnMapper = result;
    }

    /**
     * Works like addColumnFieldMappers4Company, but on the custom-role layout of six default
     * mappers.
     */
    public static void putColumnFieldMappers4Custom(FieldColumnMapper[] fieldColumnMappers) {
        if (ArrayUtils.isEmpty(fieldColumnMappers)) {
            return;
        }
        FieldColumnMapper[] customFieldColumnMapper = FSHelper.getCustomFieldColumnMapper();

        FieldColumnMapper[] result = new FieldColumnMapper[customFieldColumnMapper.length + fieldColumnMappers.length];
        int pos = 0;
        System.arraycopy(customFieldColumnMapper, 0, result, pos, customFieldColumnMapper.length);
        pos += customFieldColumnMapper.length;
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            result[pos + i] = fieldColumnMappers[i];
        }
        FSHelper.customFieldColumnMapper = result;
    }

    // 必要的表注册
    public static void registerNecessaryMappers(ObjectTableMapper[] necessaryMappers) {
        // With no prior registrations, adding three mappers to the 24 defaults gives a 27-entry
        // array whose new entries sit at indexes 24 to 26.
        if (ArrayUtils.isEmpty(necessaryMappers)) {
            return;
        }
        ObjectTableMapper[] necessaryMapper = getNecessaryMapper();

        ObjectTableMapper[] result = new ObjectTableMapper[necessaryMapper.length + necessaryMappers.length];
        int pos = 0;
        System.arraycopy(necessaryMapper, 0, result, pos, necessaryMapper.length);
        pos += necessaryMapper.length;
        for (int i = 0; i < necessaryMappers.length; i++) {
            result[pos + i] = necessaryMappers[i];
        }
        FSHelper.necessaryMapper = result;
    }

    /**
     * Cached class objects, null until the company layout is first built.
     */
    static Class postClass;
    static Class departmentClass;

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so callers
     * inside array initialisers and conditional expressions need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the cast restores the error type for the throw.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
