/*
 * Declares role group operations tied to a given user: listing, deleting and renaming that user's
 * groups, and a name duplicate check.
 */
package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.RoleGroup;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;

import java.util.List;
import java.util.Map;

/**
 * 角色组
 *
 */
public interface IRoleGroupService extends CommonService<RoleGroup> {
    List<RoleGroup> getMyRoleGroups(UserTest currentUser);

    void deleteMyRoleGroups(List<String> ids, UserTest user);

    /**
     * Ids and new names arrive as two separate lists, and the acting user is passed as in
     * deleteMyRoleGroups.
     */
    void updateNames(List<String> ids, List<String> nameList, UserTest user);

    /**
     * 根据参数判断是否角色组名称查重
     * @param params name，id 若id为空 为添加，无需更新id，否则为更新
     * @return
     */
    boolean isDuplicationName(Map<String, Object> params);
}
