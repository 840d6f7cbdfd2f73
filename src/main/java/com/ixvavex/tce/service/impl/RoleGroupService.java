/*
 * Manages role groups: listing the groups a user can see, renaming them, creating them with
 * default permission rows, and deleting them together with their roles and relations. The
 * inherited base methods work through roleGroupDao, which getCommonDao returns, while addEntrity
 * replaces the base insert. The rename and delete paths use the same ownership rule: the caller's
 * id must equal the group's userId unless the caller is an admin. updateNames relies on
 * isDuplicationName, which returns true when the name is free.
 */
package com.ixvavex.tce.service.impl;

import com.google.common.collect.Maps;
import com.ixvavex.tce.dao.RelationGroupRoleDao;
import com.ixvavex.tce.dao.ResourcePremissionDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.RoleGroupDao;
import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.RoleGroup;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IRoleGroupService;
import com.ixvavex.tce.workflow.dao.WorkflowDefinitionDao;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.exception.ServiceException;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class RoleGroupService extends AbstractCommonService<RoleGroup> implements IRoleGroupService {

	@Resource
	private RoleGroupDao roleGroupDao;

	@Resource
	private RoleDao roleDao;

	@Resource
	private RelationGroupRoleDao relationGroupRoleDao;

	@Resource
	private ResourcePremissionDao resourcePremissionDao;

	@Resource
	private WorkflowDefinitionDao workflowDefinitionDao;

	@Override
	protected CommonDao<RoleGroup> getCommonDao() {
		return roleGroupDao;
	}

	@Override
	public List<RoleGroup> getMyRoleGroups(UserTest userTest) {
		// Admins get every group from getRoleGroupsForAdmin. An unowned type-0 group has its
		// display name replaced on the returned object only, and that name is not saved here.
		if (userTest.isAdmin()) {
			List<RoleGroup> list = roleGroupDao.getRoleGroupsForAdmin();
			for (RoleGroup roleGroup : list) {
				if (roleGroup.getUserId() == null && roleGroup.getType().intValue() == 0) {
					roleGroup.setName("TC项目默认角色组");
				}
			}
			return list;
		} else {
			return roleGroupDao.getMyRoleGroups(userTest.getId());
		}

	}

	@Override
	public void updateNames(List<String> ids, List<String> names, UserTest userTest) {
		// If ids is empty or the two lists differ in length, the method returns without renaming
		// anything and without an error.
		if (CollectionUtils.isNotEmpty(ids) && ids.size() == names.size()) {

			Map<String, Object> map = Maps.newHashMap();
			boolean flag;

			for (int i = 0; i < ids.size(); i++) {

				RoleGroup rg = roleGroupDao.findSingleEntity(ids.get(i));
				// When no group exists for an id, the ownership check is skipped and the rename
				// still runs.
				if (rg != null && !userTest.getId().equals(rg.getUserId()) && !userTest.isAdmin()) {
					throw new ServiceException("权限不足!");
				}

				// One map is reused for every pair, so it is cleared first. The same id/name map
				// feeds both the duplicate-name count and the update.
				map.clear();
				map.put("id", ids.get(i));
				map.put("name", names.get(i));
				flag = isDuplicationName(map);
				// Pairs before the clashing one have already been updated when this throws.
				if (!flag) {
					throw new RuntimeException("角色组名字重复，修改失败！");
				}
				roleGroupDao.updateSingleEntityById(map);
			}
		}
	}

	/**
	 * 新设置一个新的角色组时，其中的角色权限为默认类型的角色（id=0）中的权限。
	 * */
	@Override
	public void addEntrity(RoleGroup t) throws ServiceException {

		// The relation rows of group id "0" act as a template. Each copy gets a fresh id, plus the
		// new group's id and owner, so t must already have its id set when this is called.
		List<RelationGroupRole> defaultRelationGroupRoles = relationGroupRoleDao.getDefaultPermission("0");

		if (CollectionUtils.isNotEmpty(defaultRelationGroupRoles)) {
			for (RelationGroupRole relationGroupRole : defaultRelationGroupRoles) {
				relationGroupRole.setId(UUIDUtil.uuid());
				relationGroupRole.setGroupId(t.getId());
				relationGroupRole.setUserId(t.getUserId());
			}

			relationGroupRoleDao.batchAddEntity(defaultRelationGroupRoles);
		}

		// The group row is inserted only after its relation rows.
		getCommonDao().addSingleEntity(t);
	}

	@Override
	public void deleteMyRoleGroups(List<String> ids, UserTest userTest) {
		// Ids with no matching group are skipped by the loop but are still passed to the batch
		// delete at the end.
		List<RoleGroup> list = roleGroupDao.BatchFindEntity(ids);

		if (CollectionUtils.isNotEmpty(list)) {

			List<WorkflowDefinition> workflowDefinitions;

			for (RoleGroup rg : list) {

				Map<String, Object> map = Maps.newHashMap();
				map.put("roleGroupId", rg.getId());
				// A group referenced by any workflow definition cannot be deleted.
				workflowDefinitions = workflowDefinitionDao.findSomeEntityByMap(map);
				if (CollectionUtils.isNotEmpty(workflowDefinitions)) {
					throw new ServiceException("角色组已经被使用，不能删除!");
				}

				if (!userTest.getId().equals(rg.getUserId()) && !userTest.isAdmin()) {
					throw new ServiceException("权限不足!");
				}

				// Unowned groups of type 0 or 2 count as defaults and are refused, while an
				// unowned type-1 group passes this check.
				if (rg.getType().intValue() == 0 || rg.getType().intValue() == 2) {

					if (rg.getUserId() == null) {
						throw new ServiceException("默认角色组不允许删除!");
					}

				}

				// Relation and role rows are deleted group by group. The group rows are deleted
				// only after every group passes; a later failure throws, and the transaction rolls
				// back the earlier groups' roles and relations.
				map.clear();
				map.put("groupId", rg.getId());
				relationGroupRoleDao.deleteSomeEntity(map);
				roleDao.deleteSomeEntity(map);

			}

			roleGroupDao.BatchDeleteEntity(ids);
		}
	}

	@Override
	public boolean isDuplicationName(Map<String, Object> map) {
		// A count of 0 means no other group has this name, and the method returns true.
		int count = roleGroupDao.queryDuplicationNameCountByMap(map);
		if (count > 0) {
			return false;
		}
		return true;
	}

}
