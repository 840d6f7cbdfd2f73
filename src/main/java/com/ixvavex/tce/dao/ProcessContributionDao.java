/*
 * MyBatis mapper for process contribution rows that adds a delete narrowed by a user id and two
 * definition ids, alltestdefinitionid and tcedefinitionid.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.ProcessContribution;
import com.fenrovex.common.base.CommonDao;

import org.apache.ibatis.annotations.Param;

public interface ProcessContributionDao extends CommonDao<ProcessContribution> {

    void deleteSomeEntityByUserId(@Param("userId") String userId, @Param("alltestdefinitionid") String alltestdefinitionid,
                                   @Param("tcedefinitionid") String tcedefinitionid);

}
