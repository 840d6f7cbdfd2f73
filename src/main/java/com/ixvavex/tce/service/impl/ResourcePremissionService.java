/*
 * Computes the set of permission codes a user holds in one project. It loads every
 * ResourcePremission, the user's accepted memberships in the project and each membership's roles.
 * For each role it picks one group-permission row under the project's role group. That row's
 * permissionCode is a number whose set bits select resources by id, and the codes of every
 * selected resource are merged into one set.
 */
package com.ixvavex.tce.service.impl;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.RelationGroupRoleDao;
import com.ixvavex.tce.dao.ResourcePremissionDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.RelationGroupRole;
import com.ixvavex.tce.entity.ResourcePremission;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IResourcePremissionService;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * ResourcePremission Service接口的实现类，实现了ResourcePremissionService中定义的接口
 * <p>
 */
@Service
public class ResourcePremissionService extends AbstractCommonService<ResourcePremission> implements IResourcePremissionService {

    // 注入 resourcePremissionDao
    @Resource
    private ResourcePremissionDao resourcePremissionDao;

    @Resource
    private UserApplyProjectDao userApplyProjectDao;

    @Resource
    private RelationGroupRoleDao relationGroupRoleDao;

    @Resource
    private RoleDao roleDao;

    @Resource
    private ProjectDao projectDao;

    /**
     * Gives the inherited generic methods of AbstractCommonService this DAO.
     */
    @Override
    protected CommonDao<ResourcePremission> getCommonDao() {
        return resourcePremissionDao;
    }



    /**
     *  根据用户在项目中角色用户，返回用户在此项目的权限码
     */
    @Override
    public Set<String>  getPermissionInProject(String projectId, UserTest userTest){
        // The project must exist, because getProRolesId and getCreUserId are read from it for
        // every role.
        Project project=projectDao.findSingleEntity(projectId);
        Map<String,Object> map= Maps.newHashMap();
        map.put("projectId",projectId);
        map.put("userId",userTest.getId());
        map.put("state",1);
        // A null filter fetches all resources, and each resource's id is used as a bit index
        // further down.
        List<ResourcePremission> resourcePremissions=resourcePremissionDao.findSomeEntity(null);
        List<UserApplyProject> listUserApplyProject = userApplyProjectDao.findUserApplyProjectByMap(map);
        Set<String> permissionCodeSet= Sets.newHashSet();
        if (listUserApplyProject.size() > 0){
            for (UserApplyProject uap : listUserApplyProject){
                List<Role> listRole = roleDao.queryRoleByUserApplyProjectId(uap.getId());
                if (CollectionUtils.isNotEmpty(listRole)){
                    for (Role r:listRole){
                        List<RelationGroupRole> list= relationGroupRoleDao.getGroupPermission(project.getProRolesId(),r.getId(),project.getCreUserId());
                        if(list!=null) {
                            RelationGroupRole dbData = null;
                            RelationGroupRole defaultPermission = null;
                            // A single returned row is used as is. Otherwise a row matching the
                            // project's creator, group and role wins and ends the search. A row
                            // with a null userId for the same group and role is kept as a
                            // fallback, the last one found if there are several.
                            if (list.size() != 1) {
                                for (RelationGroupRole relationGroupRole : list) {
                                    if (project.getCreUserId().equals(relationGroupRole.getUserId()) && project.getProRolesId().equalsIgnoreCase(relationGroupRole.getGroupId()) && r.getId().equalsIgnoreCase(relationGroupRole.getRoleId())) {
                                        dbData = relationGroupRole;
                                        break;
                                    } else if (relationGroupRole.getUserId() == null && project.getProRolesId().equalsIgnoreCase(relationGroupRole.getGroupId()) && r.getId().equalsIgnoreCase(relationGroupRole.getRoleId())) {
                                        defaultPermission = relationGroupRole;
                                    }
                                }
                                if (dbData == null && defaultPermission != null) {
                                    dbData = defaultPermission;
                                }
                            } else {
                                dbData = list.get(0);
                            }
                            if (dbData != null) {//用户组已定义权限
                                // permissionCode is parsed as a decimal string. For example, "5"
                                // is binary 101, so resources with ids 0 and 2 are granted and id
                                // 1 is not. The set drops duplicates when several roles grant the
                                // same code.
                                BigInteger permissionCode = new BigInteger(dbData.getPermissionCode());
                                for (ResourcePremission resourcePremission : resourcePremissions) {
                                    if (permissionCode.testBit(resourcePremission.getId()))
                                        permissionCodeSet.add(resourcePremission.getPermissionCode());
                                }
                            }
                        }
                    }
                }
            }
            // Both paths return the same set, which is empty when the user has no accepted
            // membership.
            return permissionCodeSet;
        }
        return permissionCodeSet;
    }

}
