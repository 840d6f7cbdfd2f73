/*
 * MyBatis mapper for per-project bug-state count rows. It adds two queries, queryEveryOmnHour and
 * queryEveryOmnDay, which take the same filter map bound under the name map and differ only in the
 * statement each one runs.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.CountProjectBugstate;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface CountProjectBugstateDao extends CommonDao<CountProjectBugstate>{
    List<CountProjectBugstate> queryEveryOmnHour(@Param("map")Map<String, Object> map);

    List<CountProjectBugstate> queryEveryOmnDay(@Param("map")Map<String, Object> map);

}
