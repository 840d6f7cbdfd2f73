/*
 * Takes a timed snapshot of how many bugs each active project has in each workflow state.
 * countNowDateProjectBugstate selects the projects to count, maps each state of the project's
 * workflow to its count as JSON, then replaces any snapshot already stored for the same time point
 * with the new rows. getStaticsData looks up one state's count in the key/value list.
 */
package com.ixvavex.tce.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.ixvavex.tce.dao.CountProjectBugstateDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.entity.CountProjectBugstate;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.service.ICountProjectBugstateService;
import com.ixvavex.tce.workflow.dao.WorkFlowInstanceDao;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.service.WorkflowDefService;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.KeyValue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class CountProjectBugstateService extends
		AbstractCommonService<CountProjectBugstate> implements
		ICountProjectBugstateService {
	@Resource
	private CountProjectBugstateDao countProjectBugstateDao;
	@Resource
	private ProjectDao projectDao;
	@Resource
	private WorkflowDefService workflowDefService;
	@Resource
	WorkFlowInstanceDao workflowInstanceDao;

	@Override
	protected CommonDao<CountProjectBugstate> getCommonDao() {
		return this.countProjectBugstateDao;
	}
	/**
	 * 统计各个项目当前各个状态的缺陷数量
	 * @param dataTime 统计的时间点
	 */
	@Override
	public void countNowDateProjectBugstate(String dataTime) {
		// The incoming value stops at the hour; ":00:00" adds minutes and seconds so it can be
		// parsed as a full time.
		dataTime=dataTime+":00:00";
		List<CountProjectBugstate> listCountProjectBugstate = new ArrayList<CountProjectBugstate>();
		// 查询需要统计的项目（notProState为1）
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("notProState", 1);
		List<Project> listProject = projectDao.queryProjectCountBugByMap(map);
		CountProjectBugstate countProjectBugstate;
		Project project;
		try {
			// No projects means nothing is deleted or inserted, so an earlier snapshot for this
			// time survives.
			if (listProject.size() > 0) {
				for (int i = 0, size = listProject.size(); i < size; i++) {
					project = listProject.get(i);
					countProjectBugstate = new CountProjectBugstate();
					countProjectBugstate.setId(UUIDUtil.uuid());
					countProjectBugstate.setCreateTime(new Date());
					countProjectBugstate.setProjectId(project.getId());
					// A ParseException here happens before any delete or insert, so a bad time
					// string leaves stored data untouched.
					countProjectBugstate.setDataTime(StringUtil.getFormatDate(dataTime));
					
					// 查询某个流程下的所有缺陷状态
					List<WorkflowState> listWFT = workflowDefService.listWorkflowStateByProcessDefinitionId(project.getProcessId());

					JSONObject json = new JSONObject();
					List<KeyValue> listKeyValue = workflowInstanceDao.queryListKeyValue(project.getId(), project.getProcessId());
					// Without any counts for the project the JSON stays empty ("{}") instead of
					// listing every state as 0.
					if (listKeyValue.size() > 0) {
						for (WorkflowState wft : listWFT) {
							// Example: states Open and Closed with pairs [("open",3)] gives
							// {"Open":3,"Closed":0}, since the match ignores case and a missing
							// state becomes 0.
							Object obj = getStaticsData(listKeyValue, wft.getName());
							if (obj == null) {
								json.put(wft.getName(), 0);
							} else {
								json.put(wft.getName(), obj);
							}
						}
					}
					countProjectBugstate.setContentData(json.toJSONString());
					listCountProjectBugstate.add(countProjectBugstate);
				}
				// 先删除该时间点的旧数据
				map.clear();
				// Old rows for the same time point are removed before inserting, so running the
				// count twice for one hour replaces instead of duplicating.
				map.put("dataTime", StringUtil.getFormatDate(dataTime) );
				List<CountProjectBugstate> oldCountProjectBugstates = countProjectBugstateDao.findSomeEntityByMap(map);
				if(oldCountProjectBugstates.size()>0){
					List<String> ids = new ArrayList<String>();
					for(CountProjectBugstate c : oldCountProjectBugstates){
						ids.add(c.getId());
					}
					this.deleteEntrityBatch(ids);
				}
				// 再批量插入数据库
				this.addEntrityBatch(listCountProjectBugstate);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the value of the first pair whose key equals the state name ignoring case, or null
	 * when none matches or the list is empty.
	 */
	private Object getStaticsData(List<KeyValue> bugs, String key) {
		Object obj = null;
		if (CollectionUtils.isNotEmpty(bugs)) {
			for (KeyValue kv : bugs) {
				if (kv.getKey().equalsIgnoreCase(key)) {
					obj = kv.getValue();
					break;
				}
			}
		}
		return obj;
	}



}
