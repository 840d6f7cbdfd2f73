package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.PageInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 工作流定义DAO
 */
public interface WorkflowDefinitionDao extends CommonDao<WorkflowDefinition> {

    /**
     * 根据条件分页查询用户所属的工作流定义
     *
     * @param params 参数
     * @param page   分页
     */
    List<WorkflowDefinition> listForUser(@Param("map") Map<String, Object> params,
                                         @Param("page") PageInfo<WorkflowDefinition> page);

    /**
     * 根据条件查询用户所属的工作流定义的总记录数
     *
     * @param params 参数
     * @param page   分页
     */
    Long countListForUser(@Param("map") Map<String, Object> params,
                          @Param("page") PageInfo<WorkflowDefinition> page);
}
