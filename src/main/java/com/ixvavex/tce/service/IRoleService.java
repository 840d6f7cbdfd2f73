package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;

import java.util.List;

/**
 * TODO 提供角色相关操作方法
 * 
 */
public interface IRoleService extends CommonService<Role> {
	/**
	 * 根据projectId获取权限信息
	 * 
	 * @param processId
	 * @return
	 */
	List<Role> queryRoleByProjectProcessId(String processId);

	/**
	 * 获取我的角色：流程整合期间临时使用
	 * 
	 * @param userId 当前用户
	 * @param groupId 角色组id
	 * @return 角色列表
	 */
	List<Role> getMyRoles(String userId, String groupId);

	/**
	 * 获取我的角色：流程整合期间临时使用
	 * @param userId 当前用户
	 * @param groupId 角色组id
	 * @return 角色列表
	 */
	List<Role> getMyRolesSpec(String userId, String groupId);

	/**
	 * 查询角色组列表和角色组中关联的角色列表
	 * @param groupId 角色组id
	 * @param roleId 角色id
	 * @param user 当前登录用户
	 * @return 角色组与角色的关联列表
	 */
	List<RelationGroupRole> getRelationGroupRoleInRG(String groupId,String roleId,UserTest user);

	/**
	 * 保存角色组和角色的关联
	 * @param groupId 角色组id
	 * @param roleId 角色id
	 * @param permissionCodes 关联的权限id
	 * @param user 当前登录用户
	 */
	void saveGRPRelation(String groupId, String roleId, List<String> permissionCodes, UserTest user);

}
