/*
 * Declares removal and map-based lookup of roles linked to user-project records.
 */
package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.UserApplyProjectRole;
import com.fenrovex.common.base.CommonService;

import java.util.List;
import java.util.Map;

/**
 *
 * 项目用户关联角色业务接口
 */
public interface IUserApplyProjectRoleService extends CommonService<UserApplyProjectRole>{
    /*删除UAPR表中，老的userApplyProject中级联映射的角色*/
    void deleteUAPRByListUAPId(List<String> idList);

    /**
     * The accepted condition keys are set by the implementation, not by this signature.
     */
    List<UserApplyProjectRole> findSomeEntityByMap(Map<String,Object> userAppRoleMap);
}
