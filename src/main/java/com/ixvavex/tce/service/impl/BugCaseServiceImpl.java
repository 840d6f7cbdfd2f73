/*
 * Replaces the test cases linked to a set of bugs and writes one BugHistory entry per bug
 * recording the change. addEntrityBatch first deletes every existing link for the given bug ids,
 * then batch-inserts the new links, then builds a remark and stores a history row for each bug id.
 * Any failure is logged and rethrown as a ServiceException.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.BugCaseDao;
import com.ixvavex.tce.dao.BugHistoryDao;
import com.ixvavex.tce.entity.BugCase;
import com.ixvavex.tce.entity.BugHistory;
import com.ixvavex.tce.service.IBugCaseService;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.exception.ServiceException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BugCaseServiceImpl extends AbstractCommonService<BugCase> implements IBugCaseService {
	
	private static final Logger logger = LoggerFactory.getLogger(BugCaseServiceImpl.class);
	@Resource
	private BugCaseDao bugCaseDao;
	
	@Resource
	private BugHistoryDao historyDao;
	
	@Override
	protected CommonDao<BugCase> getCommonDao() {
		return this.bugCaseDao;
	}
	/**
	 *@param bugCases	将被添加的关联用例
	 *@param bugIds	要重新关联用例的缺陷ID
	 *@param map 日志需要的一些参数 projectId：项目ID  userId:请求用户ID
	 */
	@Override
	public void addEntrityBatch(List<BugCase> bugCases, List<String> bugIds,Map<String, Object> map) {
		try{
			// Old links go first so the insert replaces rather than adds; with an empty bugCases
			// list the net effect is unlinking every given bug.
			bugCaseDao.delBugCaseBybugIds(bugIds);
			if(bugCases!=null&&bugCases.size()>0){
				getCommonDao().batchAddEntity(bugCases);
			}
			// num stays 0 until the remark has been built from case names, which happens only on
			// the first bug id; later ids reuse that same remark.
			int num=0;
			String hisRemark="关联用例：";
			/*
			 * 取消关联用例与关联用例日志都走这步，根据hisRemark的初始值记录相应操作
			 */
			for(int i=0; i<bugIds.size();i++){
				String bugId=bugIds.get(i);
				// Example: bugIds [b1,b2], cases named A and B both for b1, gives "关联用例：A, B" on
				// both history rows, because num is 1 after b1.
				if(num<=0 && bugCases!=null && bugCases.size()>0){
					for(BugCase bgCase:bugCases){
						if(bgCase.getBugId().equals(bugId)){
							if(!hisRemark.equals("关联用例：")){
								hisRemark=hisRemark+", ";
							}
							hisRemark=hisRemark+bgCase.getCaseName();
						}
					}
					num++;
				}else if(num<=0 && (bugCases==null || bugCases.size()<=0)){
					hisRemark="取消关联用例";
				}
				
				BugHistory history=new BugHistory();
				history.setId(UUIDUtil.uuid());
				history.setBugId(bugId);
				// map must carry projectId and userId; a missing key throws inside the try and
				// surfaces as the generic ServiceException.
				history.setProjectId(map.get("projectId").toString());
				history.setUserId(map.get("userId").toString());
				history.setOpertype("关联用例");
				history.setRemark(hisRemark);
				history.setCreateTime(new Date());
				historyDao.addSingleEntity(history);
			}
			
		}catch (Exception e) {
			logger.error("关联用例错误：", e);
			throw new ServiceException("缺陷用例添加失败！");
		}
	}

}
