package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.BugHistory;
import com.fenrovex.common.base.CommonService;

/**
 * ClassName:IBugHistoryService
 * Title:提供缺陷历史数据相关操作
 */
public interface IBugHistoryService extends CommonService<BugHistory> {

}
