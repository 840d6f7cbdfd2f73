/*
 * MyBatis mapper for users, with a filtered list and count over the same map, single lookups by
 * email or id, and the users of one project.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface UserTestDao extends CommonDao<UserTest> {

    List<UserTest> findUserTestByMap(@Param("map") Map<String, Object> map);

    Long countAllUserTestByMap(@Param("map") Map<String, Object> map);

    /**
     * Returns a single UserTest, so MyBatis throws TooManyResultsException if the statement
     * matches more than one row.
     */
    UserTest queryUserTestByEmail(@Param("email") String email);

    UserTest queryUserTestById(@Param("id") String id);

    List<UserTest> findProjectUsers(@Param("projectId") String projectId);
}
