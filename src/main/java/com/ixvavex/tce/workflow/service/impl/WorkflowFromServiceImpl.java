/*
 * Empty implementation of WorkflowFromService, adding no fields or methods.
 */
package com.ixvavex.tce.workflow.service.impl;

import com.ixvavex.tce.workflow.service.WorkflowFromService;

public class WorkflowFromServiceImpl implements WorkflowFromService {
}
