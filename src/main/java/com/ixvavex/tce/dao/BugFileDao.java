/*
 * MyBatis mapper for bug attachments that adds one export query, taking a filter map bound as
 * sParam, to the inherited CommonDao operations.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.BugFile;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BugFileDao extends CommonDao<BugFile> {
    List<BugFile> findFileForExpBug(@Param("sParam") Map<String, Object> sParam);
}
