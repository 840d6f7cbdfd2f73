package com.ixvavex.tce.workflow.service;

/**
 * 工作流表单Service
 */
public interface WorkflowFromService {

}
