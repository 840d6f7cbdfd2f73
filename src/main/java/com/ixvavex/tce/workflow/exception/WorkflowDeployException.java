/*
 * Unchecked WorkflowException subtype that keeps only a message, since no constructor accepts a
 * cause.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 部署工作流数据异常类
 */
public class WorkflowDeployException extends WorkflowException {

    public WorkflowDeployException(String message) {
        super(message);
    }
}
