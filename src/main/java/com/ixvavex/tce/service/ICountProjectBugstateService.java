package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.CountProjectBugstate;
import com.fenrovex.common.base.CommonService;

/**
 * 项目缺陷状态统计Service
 *  
 *
 */
public interface ICountProjectBugstateService extends CommonService<CountProjectBugstate>{
	
	/**
	 * 按天为单位汇总当前项目的缺陷状态
	 * @param proId
	 */
	void countNowDateProjectBugstate(String proId);
}
