/*
 * MyBatis mapper for bugs, layering list, count, analysis, export and batch-update queries on the
 * inherited CommonDao operations. Each argument is bound under its @Param name, so a map passed as
 * sParam is reached in the mapped statement through that prefix.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.KeyValue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BugDao extends CommonDao<Bug>{
    List<Bug> queryBugData(@Param("sParam") Map<String,Object> sParam);

    /**
     * Accepts the same sParam filter map as queryBugData, but returns a long count instead of
     * rows.
     */
    long queryBugCount(@Param("sParam") Map<String,Object> sParam);

    List<UserTest> getUserTestByroIdOrProId(@Param("map") Map<String,Object> map);

    Integer getLastId();

    long queryBugCountByProjectId(@Param("projectId") String projectId);

    List<KeyValue> analysisBug(@Param("projectId") String projectId, @Param("type") String type, @Param("subType") String subType);

    List<Bug> getBugsForExp(@Param("sParam") Map<String, Object> sParam);

    List<Bug> queryByIds(@Param("ids") List<String> ids);

    /**
     * Takes one user id and one timestamp for the whole bug list rather than one per bug.
     */
    void upBatchAppUsBug(@Param("bugs") List<Bug> bugs, @Param("userId") String userId, @Param("upTime") Date upTime);

    List<Bug> queryAdminApBugData(@Param("sParam") Map<String, Object> map);

    long queryAdminBugApCount(@Param("sParam") Map<String, Object> map);

    Bug queryBugDetail(@Param("id") String id);
}
