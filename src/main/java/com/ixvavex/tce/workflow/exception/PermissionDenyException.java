/*
 * Message-only, unchecked WorkflowException subtype that any WorkflowException handler also
 * catches.
 */
package com.ixvavex.tce.workflow.exception;

/**
 * 权限不足异常类
 */
public class PermissionDenyException extends WorkflowException {

    public PermissionDenyException(String message) {
        super(message);
    }
}
