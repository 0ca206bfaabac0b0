package com.fr.privilege.providers.dao;

import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Checks passwords with a class of the user's (a PasswordValidator, named by className), or by
 * plain comparison when no class is named.
 */
public class ClassPasswordValidator implements PasswordValidator {

    private static final long serialVersionUID = 1L;

    private String className;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean validatePassword(String localPassword, String remotePassword) {
        // With no class named, the two passwords must simply be equal.
        if (StringUtils.isBlank(className)) {
            return ComparatorUtils.equals(localPassword, remotePassword);
        }
        try {
            // A new instance is made on every call. The class needs a public no-argument
            // constructor and must implement PasswordValidator.
            PasswordValidator validator = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
            return validator.validatePassword(localPassword, remotePassword);
        } catch (Exception e) {
            // Any failure, a wrong cast included, becomes this exception.
            // DaoAuthenticationProvider.authenticate does not catch it, so it is passed on to its
            // caller.
            throw new IllegalStateException("Cannot validate with " + className + ": " + e.getMessage(), e);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute clears the class name and brings back plain comparison.
            className = reader.getAttrAsString("className", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (StringUtils.isNotBlank(className)) {
            writer.attr("className", className);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
