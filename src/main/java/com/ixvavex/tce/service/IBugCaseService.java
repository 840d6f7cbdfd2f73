package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.BugCase;
import com.fenrovex.common.base.CommonService;

import java.util.List;
import java.util.Map;

/**
 * 提供缺陷用例关联的相关操作 
 *
 */
public interface IBugCaseService extends CommonService<BugCase>{

	/** 批量插入或删除关联数据
	 * @param bugCaseList 表示缺陷和用例的关系对象集
	 * @param caseIds 表示关联删除的用例id
	 * @param params 表示
	 *     Set<String> caseIdSet 表示去重的新关联用例id数据 
	 *	   String bugId 
	 */
	void addEntrityBatch(List<BugCase> bugCaseList, List<String> caseIds, Map<String,Object> params);

}
