/*
 * Message-only subtype of WorkflowException; being unchecked, listing it in throws clauses is
 * optional.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 工作流状态节点操作异常
 */
public class WorkFlowStateOperateException extends WorkflowException {

    public WorkFlowStateOperateException(String message) {
        super(message);
    }
}
