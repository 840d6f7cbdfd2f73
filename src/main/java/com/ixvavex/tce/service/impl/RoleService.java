/*
 * Manages roles and each role's permission set inside a role group. The permission set is stored
 * on a relation row as a decimal string of a bitmask, with one bit for each permission id.
 * saveGRPRelation builds that mask and either updates the shared row (no user id) or replaces the
 * caller's own row. getRelationGroupRoleInRG picks one relation row and expands its mask back into
 * one item per permission whose bit is set. Adding or deleting a role is refused while its group
 * is referenced by a workflow definition.
 */
package com.ixvavex.tce.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixvavex.tce.dao.RelationGroupRoleDao;
import com.ixvavex.tce.dao.ResourcePremissionDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.RoleGroupDao;
import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.ResourcePremission;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.RoleGroup;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IRoleService;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.exception.ServiceException;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class RoleService extends AbstractCommonService<Role> implements IRoleService {

	@Resource
	private RoleDao roleDao;

	@Resource
	private RelationGroupRoleDao relationGroupRoleDao;

	@Resource
	private ResourcePremissionDao resourcePremissionDao;

	@Resource
	private RoleGroupDao roleGroupDao;

	@Resource
	private WorkflowDefinitionDao workflowDefinitionDao;

	@Override
	protected CommonDao<Role> getCommonDao() {
		return roleDao;
	}

	@Override
	public List<Role> getMyRoles(String userId, String groupId) {
		return roleDao.getMyRoles(userId, groupId);
	}
	
	@Override
	public List<Role> getMyRolesSpec(String userId, String groupId) {
		return roleDao.getMyRolesSpec(userId, groupId);
		}

	@Override
	public void addEntrity(Role t) throws ServiceException {

		Map<String, Object> map = Maps.newHashMap();
		// A role cannot be added to a group that any workflow definition uses.
		map.put("roleGroupId", t.getGroupId());
		List<WorkflowDefinition> workflowDefinitions = workflowDefinitionDao.findSomeEntityByMap(map);

		if (CollectionUtils.isNotEmpty(workflowDefinitions)) {
			throw new ServiceException("相关角色组已经被使用，不能新增角色!");
		}

		getCommonDao().addSingleEntity(t);
	}

	@Override
	public void deleteEntrity(String id) throws ServiceException {

		// The role is loaded only to find its group for the workflow check. Its relation rows are
		// removed before the role row.
		Role role = getCommonDao().findSingleEntity(id);
		Map<String, Object> map = Maps.newHashMap();
		map.put("roleGroupId", role.getGroupId());
		List<WorkflowDefinition> workflowDefinitions = workflowDefinitionDao.findSomeEntityByMap(map);

		if (CollectionUtils.isNotEmpty(workflowDefinitions)) {
			throw new ServiceException("角色已经被使用，不能删除!");
		}

		map.clear();
		map.put("roleId", id);
		relationGroupRoleDao.deleteSomeEntity(map);
		getCommonDao().deleteSingleEntityById(id);
	}

	@Override
	public List<RelationGroupRole> getRelationGroupRoleInRG(String groupId, String roleId, UserTest user) {

		List<RelationGroupRole> resultList = Lists.newArrayList();

		// The rows may include the caller's own row and unowned default rows, and a null result
		// yields an empty list.
		List<RelationGroupRole> list = relationGroupRoleDao.getGroupPermission(groupId,roleId,user.getId());
		
		if (list == null) {
			return resultList;
		}

		RelationGroupRole dbData = null;
		RelationGroupRole defaultPermission = null;

		// A single row is used as is, without comparing its owner, group or role.
		if (list.size() != 1) {

			for (RelationGroupRole relationGroupRole : list) {

				// An admin takes the first unowned row of this group. The role id is not compared
				// here.
				if (user.isAdmin()) {
					if (relationGroupRole.getUserId() == null && groupId.equalsIgnoreCase(relationGroupRole.getGroupId())) {
						dbData = relationGroupRole;
						if (relationGroupRole.getGroupId() == null) {

						} else {
							dbData = relationGroupRole;
							break;
						}
					}
				} else {

					// A non-admin prefers their own row for this group and role. The last unowned
					// matching row seen is kept as a fallback.
					if (user.getId().equals(relationGroupRole.getUserId()) && groupId.equalsIgnoreCase(relationGroupRole.getGroupId()) && roleId.equalsIgnoreCase(relationGroupRole.getRoleId())) {
						dbData = relationGroupRole;
						break;
					} else if (relationGroupRole.getUserId() == null && groupId.equalsIgnoreCase(relationGroupRole.getGroupId()) && roleId.equalsIgnoreCase(relationGroupRole.getRoleId())) {
						defaultPermission = relationGroupRole;
					}

				}

			}

			if (dbData == null && defaultPermission != null) {
				dbData = defaultPermission;
			}

		} else {
			dbData = list.get(0);
		}

		if (dbData == null) {
			return resultList;
		}

		// The stored decimal string is read as a bitmask. For example, "10" is binary 1010, so
		// only the permissions with ids 1 and 3 are returned.
		BigInteger permissionCode = new BigInteger(dbData.getPermissionCode());
		
		List<ResourcePremission> resourcePremissions = resourcePremissionDao.findSomeEntity(null);

		RelationGroupRole relationGroupRole = null;
		for (ResourcePremission resourcePremission : resourcePremissions) {

			if (permissionCode.testBit(resourcePremission.getId())) {
				relationGroupRole = new RelationGroupRole();
				// Each result carries only the permission id, as a string, in permissionCode.
				relationGroupRole.setPermissionCode(String.valueOf(resourcePremission.getId()));
				resultList.add(relationGroupRole);
			}

		}

		return resultList;
	}

	@Override
	public void saveGRPRelation(String groupId, String roleId, List<String> permissionCodes, UserTest user) {

		Map<String, Object> map = Maps.newHashMap();
		// Each id is trimmed and its bit is set. For example, ["1", " 3 "] gives 2+8=10, stored as
		// "10", and an empty list stores "0". A non-numeric entry throws NumberFormatException.
		BigInteger permissionCode = BigInteger.ZERO;
		if (CollectionUtils.isNotEmpty(permissionCodes)) {
			Integer permissionId = null;
			for (String str : permissionCodes) {
				permissionId = Integer.valueOf(str.trim());
				permissionCode = permissionCode.setBit(permissionId);
			}
		}

		RoleGroup rg = roleGroupDao.findSingleEntity(groupId);

		// An admin editing an unowned group changes the shared row rather than a per-user one. An
		// admin on an owned group takes the else branch.
		if (user.isAdmin() && rg.getUserId() == null) {
			RelationGroupRole toUpd = null;

			// 查询tce项目角色权限数据列表
			List<RelationGroupRole> list = relationGroupRoleDao.getGroupPermission(groupId, roleId, user.getId());
			for (RelationGroupRole relationGroupRole : list) {

				// 类型0、2：取user_id为空且角色组、角色一致的数据
				if (rg.getType().intValue() == 0 || rg.getType().intValue() == 2) {
					if (relationGroupRole.getUserId() == null && groupId.equalsIgnoreCase(relationGroupRole.getGroupId()) && roleId.equalsIgnoreCase(relationGroupRole.getRoleId())) {
						toUpd = relationGroupRole;
						break;
					}
				}

				// 类型1：同样只取user_id为空的数据
				if (rg.getType().intValue() == 1) {
					if (relationGroupRole.getUserId() != null) {
						continue;
					}
					// 角色组和角色与被查询的一致时
					if (groupId.equalsIgnoreCase(relationGroupRole.getGroupId()) && roleId.equalsIgnoreCase(relationGroupRole.getRoleId())) {
						toUpd = relationGroupRole;
						break;
					}
				}
			}

			if (toUpd != null) {// 不为空，则修改
				// Only permissionCode is written, and the row is addressed by its id.
				map.put("permissionCode", permissionCode.toString());
				map.put("id", toUpd.getId());
				relationGroupRoleDao.updateSingleEntityById(map);
			} else {// 为空，则新建

				// The new shared row has no user id, so it serves as the default for users without
				// their own row.
				RelationGroupRole relationGroupRole = new RelationGroupRole();
				relationGroupRole.setId(UUIDUtil.uuid());
				relationGroupRole.setGroupId(groupId);
				relationGroupRole.setRoleId(roleId);
				relationGroupRole.setPermissionCode(permissionCode.toString());

				relationGroupRoleDao.addSingleEntity(relationGroupRole);
			}
		} else {

			// Any existing rows of the caller for this group and role are deleted before a fresh
			// row is inserted, so the caller keeps at most one. The shared default row is left
			// unchanged.
			map.put("groupId", groupId);
			map.put("roleId", roleId);
			map.put("userId", user.getId());

			relationGroupRoleDao.deleteSomeEntity(map);

			RelationGroupRole relationGroupRole = new RelationGroupRole();
			relationGroupRole.setId(UUIDUtil.uuid());
			relationGroupRole.setGroupId(groupId);
			relationGroupRole.setRoleId(roleId);
			relationGroupRole.setUserId(user.getId());
			relationGroupRole.setPermissionCode(permissionCode.toString());

			relationGroupRoleDao.addSingleEntity(relationGroupRole);
		}

	}

	@Override
	public List<Role> queryRoleByProjectProcessId(String processId) {
		// The process id is passed to the DAO under the map key "processId".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("processId",processId);
		return roleDao.findListRoleByProcess(map);
	}
}
