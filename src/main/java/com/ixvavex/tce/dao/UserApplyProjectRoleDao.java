/*
 * MyBatis mapper for user-project application roles that adds a bulk delete taking a list of
 * application ids bound as list.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.fenrovex.common.base.CommonDao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface UserApplyProjectRoleDao extends CommonDao<UserApplyProjectRole> {

    void deleteUAPRByListUAPId(@Param("list") List<String> list);


}
