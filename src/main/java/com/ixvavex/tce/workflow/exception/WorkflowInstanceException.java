/*
 * Message-only unchecked WorkflowException subtype, caught by any handler of its parent type.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 工作流实例异常类
 */
public class WorkflowInstanceException extends WorkflowException {

    public WorkflowInstanceException(String message) {
        super(message);
    }
}
