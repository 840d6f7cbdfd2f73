/*
 * Unchecked WorkflowException subtype whose one constructor forwards the message and takes no
 * cause.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 工作流转换线操作异常类
 */
public class WorkflowTransitionOperateException extends WorkflowException {

    public WorkflowTransitionOperateException(String message) {
        super(message);
    }
}
