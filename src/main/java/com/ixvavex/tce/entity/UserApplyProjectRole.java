/*
 * Pairs a userApplyProjectId with a roleId under its own id, all held as strings. Several rows
 * sharing one userApplyProjectId can attach several roles to it. The class only stores and returns
 * these values and is Serializable with a fixed serialVersionUID.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;

/**
 * 用户申请项目的角色中间表
 *
 */

@PTable("sys_user_apply_project_role")
public class UserApplyProjectRole implements Serializable {
    @PField(isIgnore = true)
    private static final long serialVersionUID = 1L;
    @PField("id")
    private String id;

    /**
     * Neither id is checked here, so null or empty values are kept as given.
     */
    @PField("userApplyProjectId")
    private String userApplyProjectId;

    @PField("roleId")
    private String roleId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserApplyProjectId() {
        return userApplyProjectId;
    }

    public void setUserApplyProjectId(String userApplyProjectId) {
        this.userApplyProjectId = userApplyProjectId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
