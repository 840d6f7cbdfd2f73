package com.ixvavex.webservice.service;

import com.ixvavex.webservice.model.AtBug;
import com.ixvavex.webservice.model.AtProject;
import com.ixvavex.webservice.model.UserApplyProject;

import java.util.List;

import javax.jws.WebService;

import net.sf.json.JSONObject;

/**
 * 
 * <b>概要：</b> 测试项目同步服务接口<br>
 */
@WebService
public interface SyncProjectService {

	/**
	 * 
	 * <b>概要：</b> 同步测试项目列表。<br>
	 *
	 * @return String
	 */
	String syncListProject(List<AtProject> listProject);
	/**
	 * 
	 * <b>概要：</b>同步测试项目信息<br>
	 *
	 * @param testProject
	 * @return String
	 */
	String syncAdOrUpProject(AtProject testProject);

	/**
	 * 
	 * <b>概要：</b>同步报名数据<br>
	 *
	 * @param userApplyProject
	 * @return String
	 */
	String syncAddOrUpdateListUserApplyProject(List<UserApplyProject> userApplyProject);


	/**
	 * 
	 * <b>概要：</b>同步测试项目下bug<br>
	 *
	 * @param listTcProjectBug
	 * @param testProject
	 * @return JSONObject
	 */
	JSONObject syncAddProBug(List<AtBug> listTcProjectBug,AtProject testProject);
	
	/**
	 * 
	 * <b>概要：</b>测试项目删除同步<br>
	 *
	 * @param testProjectId
	 * @return String
	 */
	String syncDeleteProject(String testProjectId);
	
	/**
	 * 
	 * <b>概要：</b>更新项目状态(是否结束)<br>
	 *
	 * @param atProject
	 * @return JSONObject
	 */
	JSONObject syncUpProjectState(AtProject atProject);

}
