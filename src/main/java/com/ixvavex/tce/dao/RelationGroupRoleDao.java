/*
 * MyBatis mapper for group-role permission links, with a default lookup by type and permission
 * lookups scoped by group, role and user.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.RelationGroupRole;
import com.fenrovex.common.base.CommonDao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RelationGroupRoleDao extends CommonDao<RelationGroupRole> {
    List<RelationGroupRole> getDefaultPermission(@Param("type") String type);

    List<RelationGroupRole> getGroupPermission(@Param("groupId")String groupId, @Param("roleId")String roleId
            , @Param("userId")String userId
    );

    /**
     * Unlike getGroupPermission, this takes the roles as one String, roleIds, instead of a single
     * role id.
     */
    List<RelationGroupRole> getGroupPermissionInRoles(@Param("groupId") String groupId, @Param("roleIds") String roleIds, @Param("userId") String userId);


}
