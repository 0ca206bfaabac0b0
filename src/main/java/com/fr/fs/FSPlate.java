package com.fr.fs;

import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.base.entity.Module;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.stable.web.core.Service;

import java.util.List;

/**
 * 面板接口
 */
public interface FSPlate {


    /**
     * 初始化数据
     */
    void initData();

    /**
     * 注册下面面板所需的Service
     *
     * @return 返回新加的一些Action
     */
    Service[] service4Register();

    /**
     * 返回面板所需要注册的Mapper，返回空数组则什么都不注册。
     *
     * @return 返回面板所需要注册的Mapper
     */
    ObjectTableMapper[] mappers4Register();

    /**
     * 关联的类
     *
     * @return 关联类
     */
    Class getRelationClass();

    /**
     * 返回面板数据表的column
     *
     * @return 返回面板数据表的column
     */
    TableDataDAOControl.ColumnColumn[] getTableDataColumns();

    /**
     * 返回部门职位角色权限表的列设置
     *
     * @return 数据表的列描述
     */
    FieldColumnMapper[] columnMappers4Company();

    /**
     * 返回自定义角色权限表的列设置
     *
     * @return 数据表的列描述
     */
    FieldColumnMapper[] columnMappers4Custom();

    /**
     * 返回自定义角色的权限关联
     *
     * @return 用户权限关联
     */
    RelationFCMapper getRelationFCMapper4Custom();

    /**
     * 返回部门职位角色的权限关联
     *
     * @return 用户权限关联
     */
    RelationFCMapper getRelationFCMapper4Company();

    /**
     * 创建用户或者组对应的权限Entity
     *
     * @param panelUserOrRoleId id
     * @return 用户或者组对应的权限Entity
     */
    Object createPrivilegeObject(long panelUserOrRoleId);

    /**
     * 返回所有有权限的ID的list
     *
     * @return 所有有权限的ID的list
     */
    List getAllPrivilegesID();

    /**
     * 将面板转换为应该呈现到module中的面板
     *
     * @param slaveEntityId 面板id
     * @return 面板权限表
     */
    Module plate2EntityModule(long slaveEntityId);

    /**
     * 返回数据访问对象
     *
     * @return 返回DaoAccess
     */
    DaoAccess getDaoAccess();

    /**
     * 刷新管理器
     */
    void refreshManager();

    /**
     * 释放资源
     */
    void release();

    /**
     * 说明此面板包是否出错。
     *
     * @return 面板包不正常则返回false
     */
    boolean isSupport();

    /**
     * 是否需要权限控制。
     *
     * @return 要权限控制返回true,否则false
     */
    boolean needPrivilege();
}
