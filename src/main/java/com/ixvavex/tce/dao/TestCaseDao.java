/*
 * MyBatis mapper for test cases that adds per-project paged listing and counting, a max order code
 * lookup, commit statistics and an export query.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.TestCase;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.PageInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface TestCaseDao extends CommonDao<TestCase> {
    /**
     * Receives both the filter map and a PageInfo, bound separately as map and page.
     */
    List<TestCase> listForProject(@Param("map") Map<String, Object> map, @Param("page") PageInfo<TestCase> page);

    /**
     * Takes the same map and page arguments as listForProject, but returns a Long total.
     */
    Long countForProject(@Param("map") Map<String, Object> map, @Param("page") PageInfo<TestCase> page);

    /**
     * The result is a boxed Integer, so check it for null before unboxing.
     */
    Integer getMaxOrderCodeOfProject(@Param("projectId") String projectId);

    /**
     * Each result row comes back as a Map from String to String.
     */
    List<Map<String, String>> findTestcaseCommitCountOfProject(@Param("projectId") String projectId,
                                                               @Param("submitUser") String submitUser,
                                                               @Param("startTimeStr") String startTimeStr
    );
    /**
     * Filters by one project id plus a list bound as instances.
     */
    List<TestCase> findTestCasesForExport(@Param("projectId") String projectId,
                                          @Param("instances") List<String> instances);
}
