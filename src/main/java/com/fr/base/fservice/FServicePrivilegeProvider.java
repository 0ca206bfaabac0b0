/*
 * Gives the designer the platform's company role names; the lookup may throw.
 */
package com.fr.base.fservice;

/**
 * 获取决策平台上权限的相关属性
 */
public interface FServicePrivilegeProvider {
    public static final String XML_TAG_ROLE = "CompanyRoleControl";

    public String[] getAllCompanyRole4Desinger() throws Exception;
}
