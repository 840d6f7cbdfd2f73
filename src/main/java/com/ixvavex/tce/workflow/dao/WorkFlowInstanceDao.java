package com.ixvavex.tce.workflow.dao;

import com.ixvavex.tce.workflow.entity.WorkFlowInstance;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.KeyValue;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 工作流实例DAO
 */
public interface WorkFlowInstanceDao extends CommonDao<WorkFlowInstance> {

    /**
     * 根据项目ID和流程定义ID查询 key,value 列表
     *
     * @param projectId
     * @param processId
     */
    List<KeyValue> queryListKeyValue(@Param("projectId") String projectId,
                                     @Param("processId") String processId);
}
