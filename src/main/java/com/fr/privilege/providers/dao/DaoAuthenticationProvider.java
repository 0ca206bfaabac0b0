package com.fr.privilege.providers.dao;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.providers.AbstractAuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Authenticates against server table data: a user table data with user names and passwords,
 * and a role table data with user names and roles.
 */
public class DaoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 1L;

    private UserConfig userConfig = new UserConfig();
    private RoleConfig roleConfig = new RoleConfig();
    private PasswordValidator passwordValidator = new ClassPasswordValidator();

    public UserConfig getUserConfig() {
        return userConfig;
    }

    public RoleConfig getRoleConfig() {
        return roleConfig;
    }

    public PasswordValidator getPasswordValidator() {
        return passwordValidator;
    }

    public int uType() {
        return 0;
    }

    public boolean authenticate(Authentication authentication) throws Exception {
        // This throws on a wrong root password. Its return value is not used: the outcome is read
        // from isAuthenticated.
        super.isRootManager(authentication);
        // Any authentication already marked authenticated, by whatever means, passes without
        // reading the tables.
        if (authentication.isAuthenticated()) {
            return true;
        }
        // String.valueOf turns a null principal or credential into the text "null".
        String userName = String.valueOf(authentication.getPrincipal());
        String password = String.valueOf(authentication.getCredentials());

        boolean passed = false;
        String[][] users = readColumns(userConfig);
        // The loop stops at the first row whose name matches and whose password passes. Rows
        // repeating the name are tried in turn. The entered password goes first, the stored one
        // second.
        for (int i = 0; i < users.length && !passed; i++) {
            passed = ComparatorUtils.equals(userName, users[i][0])
                    && passwordValidator.validatePassword(password, users[i][1]);
        }
        if (!passed) {
            authentication.setAuthenticated(false);
            return false;
        }

        List authorities = new ArrayList();
        // Without a role table data the user logs in with no authorities.
        if (StringUtils.isNotBlank(roleConfig.tableDataName)) {
            String[][] roles = readColumns(roleConfig);
            for (int i = 0; i < roles.length; i++) {
                // Each matching row adds a role, and duplicates are kept. Rows with a null role
                // are skipped.
                if (ComparatorUtils.equals(userName, roles[i][0]) && roles[i][1] != null) {
                    authorities.add(new Authority(roles[i][1]));
                }
            }
        }
        authentication.setAuthorities((Authority[]) authorities.toArray(new Authority[authorities.size()]));
        authentication.setAuthenticated(true);
        return true;
    }

    /**
     * @return the roles named in the role table data
     */
    public Authority[] listAuthorities() throws Exception {
        if (StringUtils.isBlank(roleConfig.tableDataName)) {
            return new Authority[0];
        }
        // Duplicates are dropped, and roles keep the order they first appear in.
        Set names = new LinkedHashSet();
        String[][] roles = readColumns(roleConfig);
        for (int i = 0; i < roles.length; i++) {
            if (roles[i][1] != null) {
                names.add(roles[i][1]);
            }
        }
        List authorities = new ArrayList();
        for (java.util.Iterator it = names.iterator(); it.hasNext(); ) {
            authorities.add(new Authority((String) it.next()));
        }
        return (Authority[]) authorities.toArray(new Authority[authorities.size()]);
    }

    /**
     * @return for each row of the config's table data, its user name field and its
     *         authentication field, as text (null for a null value)
     */
    private static String[][] readColumns(UserConfig config) throws Exception {
        // The whole table data is read on every call. Nothing here caches it.
        TableData tableData = DatasourceManager.getInstance().getTableData(config.tableDataName);
        if (tableData == null) {
            throw new Exception("No table data named " + config.tableDataName);
        }
        DataModel model = tableData.createDataModel(Calculator.createCalculator());
        try {
            // Names match ignoring case, and the first match wins. A missing or null field throws.
            int userColumn = columnIndex(model, config.usernameField);
            int valueColumn = columnIndex(model, config.authenticationField);
            int rowCount = model.getRowCount();
            String[][] rows = new String[rowCount][2];
            for (int i = 0; i < rowCount; i++) {
                // Column 0 is the user name. Column 1 is the password or the role, depending on
                // the config.
                rows[i][0] = text(model.getValueAt(i, userColumn));
                rows[i][1] = text(model.getValueAt(i, valueColumn));
            }
            return rows;
        } finally {
            // The model is released even when a column lookup throws.
            model.release();
        }
    }

    private static int columnIndex(DataModel model, String field) throws Exception {
        for (int i = 0, len = model.getColumnCount(); i < len; i++) {
            if (model.getColumnName(i) != null && model.getColumnName(i).equalsIgnoreCase(field)) {
                return i;
            }
        }
        throw new Exception("No column named " + field);
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    public void readXML(XMLableReader reader) {
        // Attributes and unknown child tags are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("UserConfig".equals(tagName)) {
            userConfig.read(reader);
        } else if ("RoleConfig".equals(tagName)) {
            roleConfig.read(reader);
        } else if ("PasswordValidator".equals(tagName)) {
            // The validator is always read back as a ClassPasswordValidator.
            ClassPasswordValidator validator = new ClassPasswordValidator();
            reader.readXMLObject(validator);
            passwordValidator = validator;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        userConfig.write(writer, "UserConfig");
        roleConfig.write(writer, "RoleConfig");
        writer.startTAG("PasswordValidator");
        passwordValidator.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The configs and the validator are cloned, so editing the copy leaves this provider
        // unchanged.
        DaoAuthenticationProvider cloned = (DaoAuthenticationProvider) super.clone();
        cloned.userConfig = (UserConfig) userConfig.clone();
        cloned.roleConfig = (RoleConfig) roleConfig.clone();
        cloned.passwordValidator = (PasswordValidator) passwordValidator.clone();
        return cloned;
    }

    /**
     * Where the users are: the table data, its user name field and its password field.
     */
    public static class UserConfig implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;

        public String tableDataName;
        public String usernameField;
        public String authenticationField;

        /**
         * An absent attribute sets the field to null, replacing any earlier value.
         */
        void read(XMLableReader reader) {
            tableDataName = reader.getAttrAsString("tableDataName", null);
            usernameField = reader.getAttrAsString("usernameField", null);
            authenticationField = reader.getAttrAsString("authenticationField", null);
        }

        void write(XMLPrintWriter writer, String tag) {
            writer.startTAG(tag);
            // Null fields are left out, and reading them back gives null.
            if (tableDataName != null) {
                writer.attr("tableDataName", tableDataName);
            }
            if (usernameField != null) {
                writer.attr("usernameField", usernameField);
            }
            if (authenticationField != null) {
                writer.attr("authenticationField", authenticationField);
            }
            writer.end();
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Where the roles are: the table data, its user name field and (as authenticationField) its
     * role field.
     */
    public static class RoleConfig extends UserConfig {
        private static final long serialVersionUID = 1L;
    }
}
