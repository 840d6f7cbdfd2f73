/*
 * Unchecked root of the workflow exception types, so callers need no throws clause.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 工作流异常类
 */
public class WorkflowException extends RuntimeException {

    public WorkflowException(String message) {
        super(message);
    }
}
