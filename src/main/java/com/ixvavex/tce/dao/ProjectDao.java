/*
 * MyBatis mapper for projects, built on IGenericDao with String keys rather than CommonDao. It
 * adds filtered lists and counts, deletes by id or by id list, and single lookups by id or by old
 * project id.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.Project;
import com.fenrovex.common.mybatis.IGenericDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ProjectDao extends IGenericDao<Project, String> {

    List<Project> queryProjectData(@Param("sParam") Map<String,Object> sParam);

    long queryProjectCount(@Param("sParam") Map<String,Object> sParam);

    void deleteByIds(@Param("ids") List<String> pids);

    List<Project> queryListProjectByMap(@Param("map") Map<String, Object> map);

    Long queryAllProjectCountByMap(@Param("map") Map<String, Object> map);

    List<Project> getProjectByMapNotProjectId(Map<String, Object> map);

    void deleteProjectById(@Param("id") String id);

    Project queryProjectInfoByIdAdmin(@Param("id") String id);

    Project queryProjectByOldProject(@Param("proOldId") String proOldId);

    List<Project> queryProjectCountBugByMap(@Param("map") Map<String, Object> map);

}
