/*
 * Message-only unchecked WorkflowException subtype, received by any catch of WorkflowException or
 * RuntimeException.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 目标流程实例有多个抛异常
 */
public class TargetHasMoreThanOneInstanceException extends WorkflowException {

    public TargetHasMoreThanOneInstanceException(String message) {
        super(message);
    }
}
