/*
 * MyBatis mapper for project files that adds a filtered list and a count taking the same map, plus
 * a delete keyed by project id.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.ProjectFile;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface ProjectFileDao extends CommonDao<ProjectFile> {
    List<ProjectFile> findProjectFileByMap(@Param("map")Map<String, Object> map);
    Long countAllProjectFileByMap(@Param("map")Map<String, Object> map);
    void deleteProjectFileByProject(@Param("projectId")String projectId);
}
