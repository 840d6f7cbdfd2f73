/*
 * Declares, beside the inherited CommonService operations, one query that yields the permission
 * strings a user holds within one project.
 */
package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.ResourcePremission;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;

import java.util.Set;

/**
 * 权限相关服务
 *
 */
public interface IResourcePremissionService extends CommonService<ResourcePremission>{
    Set<String> getPermissionInProject(String projectId,UserTest currentUser);
}
