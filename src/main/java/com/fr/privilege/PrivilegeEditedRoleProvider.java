/*
 * Supplies the set of all roles that have been edited.
 */
package com.fr.privilege;

import java.util.HashSet;

/**
 * 提供所有已编辑角色的集合
 *
 */
public interface PrivilegeEditedRoleProvider {

    public HashSet getAllEditedRoleSet();
}
