/*
 * MyBatis mapper for role groups, covering the groups of one user, a no-argument listing and a
 * duplicate-name count over a filter map.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.RoleGroup;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface RoleGroupDao extends CommonDao<RoleGroup> {
    List<RoleGroup> getMyRoleGroups(@Param("userId") String userId);

    List<RoleGroup> getRoleGroupsForAdmin();

    /**
     * Returns a primitive int count of rows matching the map filter.
     */
    int queryDuplicationNameCountByMap(@Param("map") Map<String, Object> map);
}
