package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.ImpAndExpSettings;
import com.fenrovex.common.base.CommonDao;

/**
 * 导入导出关系表
 */
public interface ImpAndExpSettingsDao extends CommonDao<ImpAndExpSettings> {
}
