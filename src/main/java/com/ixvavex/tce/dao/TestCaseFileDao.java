/*
 * MyBatis mapper for test case files that adds an export query bound to a project id and a list of
 * case ids named caseIdList.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.TestCaseFile;
import com.fenrovex.common.base.CommonDao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TestCaseFileDao extends CommonDao<TestCaseFile> {
    List<TestCaseFile> findTestCaseFilesForExport(@Param("projectId") String projectId,
                                                  @Param("caseIdList") List<String> caseIdList);
}
