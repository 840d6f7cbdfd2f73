/*
 * MyBatis mapper for users' project applications. It has filtered lists and counts over a map, a
 * lookup by id, a list update and an import-export user query.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.UserApplyProject;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface UserApplyProjectDao extends CommonDao<UserApplyProject> {

    List<UserApplyProject> findUserApplyProjectByMap(@Param("map") Map<String, Object> map);

    Long countAllUserApplyProjectByMap(@Param("map") Map<String, Object> map);

    List<UserApplyProject> queryUserApplyProjectByMap(@Param("map") Map<String, Object> map);

    UserApplyProject queryUserApplyProjectInfoById(@Param("id") String id);

    /**
     * Takes the whole list in one call, bound under the name list.
     */
    void updateEntrityByList(@Param("list") List<UserApplyProject> list);

    List<UserApplyProject> queryUserOfProjectForImpAndExp(@Param("map")Map<String,Object> map);

    /**
     * Takes the same map argument as countAllUserApplyProjectByMap and also returns a Long.
     */
    Long countAllUserApplyProjectByMapTest(@Param("map")Map<String, Object> map);

}
