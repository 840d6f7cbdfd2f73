/*
 * MyBatis mapper for user phone records that adds a batch update taking the whole list in one
 * call.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.UserMobilePhone;
import com.fenrovex.common.base.CommonDao;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface UserMobilePhoneDao extends CommonDao<UserMobilePhone> {
    void updateEntrityBatch(@Param("list") List<UserMobilePhone> list);

}
