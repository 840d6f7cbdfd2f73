/*
 * MyBatis mapper for roles, looked up by user and group, by a filter map, by one user-project
 * application id or by a list of ids.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.Role;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface RoleDao extends CommonDao<Role> {
    List<Role> getMyRoles(@Param("userId") String userId, @Param("groupId") String groupId);

    List<Role> getMyRolesSpec(@Param("userId") String userId, @Param("groupId") String groupId);

    List<Role> findListRoleByProcess(@Param("map") Map<String, Object> map);

    List<Role> queryRoleByUserApplyProjectId(@Param("userApplyProjectId") String userApplyProjectId);

    List<Role> queryRoleByIds(@Param("ids")List<String> ids);

}
