/*
 * Unchecked WorkflowException subtype whose one constructor passes its message up to
 * RuntimeException.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 工作流定义操作异常类
 */
public class WorkFlowDefinitionOperateException extends WorkflowException {

    public WorkFlowDefinitionOperateException(String message) {
        super(message);
    }
}
