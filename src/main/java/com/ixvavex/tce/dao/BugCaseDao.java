/*
 * MyBatis mapper for bug-to-test-case link rows, adding a bulk delete by a list of bug ids to the
 * inherited CommonDao operations.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.BugCase;
import com.fenrovex.common.base.CommonDao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 缺陷与用例关联表
 */
public interface BugCaseDao extends CommonDao<BugCase> {
    void delBugCaseBybugIds(@Param("bugIds")  List<String> bugIds);

}
