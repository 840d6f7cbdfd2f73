/*
 * Counts per-project bug states for the hour before now. It formats that hour with
 * StringUtil.sdfLong3 and passes the string to the injected counting service, printing start, end
 * or failure markers to standard output.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.service.ICountProjectBugstateService;
import com.fenrovex.common.StringUtil;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("projectAnalysisService") 
public class ProjectAnalysisService {

	
	@Resource
	private ICountProjectBugstateService countProjectBugstateService;
	
	public void record() {
		
		// Every exception is caught and printed here, so a failed run never propagates to whatever
		// invokes record.
		try {
			//统计上一小时的缺陷状态
			System.out.println("------------------定时调度用户数据统计---------开始------------------");
			String previousHour=StringUtil.sdfLong3.format(StringUtil.getNowDataPreviousHour());
			System.out.println(previousHour);
			countProjectBugstateService.countNowDateProjectBugstate(previousHour);
			
			
			System.out.println("------------------定时调度用户数据统计-----------结束----------------");
		} catch (Exception e) {
			System.out.println("------------------定时调度用户数据统计-----------异常退出----------------");
			e.printStackTrace();
		}
	}

}
