/*
 * Unchecked subtype of WorkflowException whose constructor only forwards a message.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 存在相同流程实例异常类
 */
public class InstanceExistsException extends WorkflowException {

    public InstanceExistsException(String message) {
        super(message);
    }
}
