/*
 * MyBatis mapper for bug history rows that adds one lookup, taking a filter map bound under the
 * name map, to the inherited CommonDao operations.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.BugHistory;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface BugHistoryDao extends CommonDao<BugHistory> {
    List<BugHistory> getBugHistoryByMap(@Param("map") Map<String, Object> map);
}
