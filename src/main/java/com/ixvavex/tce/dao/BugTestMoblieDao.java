package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.BugTestMoblie;
import com.fenrovex.common.base.CommonDao;

/**
 * 移动终端缺陷dao
 */
public interface BugTestMoblieDao extends CommonDao<BugTestMoblie> {

}
