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
	 * @param projectId
	 * @return
	 */
	List<Role> queryRoleByProjectProcessId(String projectId);

	/**
	 * 获取我的角色：流程整合期间临时使用
	 * 
	 * @param currentUser 当前用户
	 * @param projectProcessId 项目关联过程id
	 * @return 角色列表
	 */
	List<Role> getMyRoles(String currentUser, String projectProcessId);

	/**
	 * 获取我的角色：流程整合期间临时使用
	 * @param currentUser 当前用户
	 * @param projectId 项目大权限id
	 * @return 角色列表
	 */
	List<Role> getMyRolesSpec(String currentUser, String projectId);

	/**
	 * 查询角色组列表和角色组中关联的角色列表
	 * @param projectId 项目大权限id
	 * @param groupId 角色组id，groupId为null，查询所有角色组的列表
	 * @param currentUser 当前登录用户
	 * @return 角色组与角色的关联列表
	 */
	List<RelationGroupRole> getRelationGroupRoleInRG(String projectId,String groupId,UserTest currentUser);

	/**
	 * 保存角色组和角色的关联
	 * @param groupId 角色组id
	 * @param projectId 项目id
	 * @param roleIds 关联的角色
	 * @param currentUser 当前登录用户
	 */
	void saveGRPRelation(String groupId, String projectId, List<String> roleIds, UserTest currentUser);

}
