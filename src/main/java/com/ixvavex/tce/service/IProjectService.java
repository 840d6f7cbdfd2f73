package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.util.List;
import java.util.Map;

/**
 * 
 * TODO 项目相关操作方法
 *
 */
public interface IProjectService {
	/**
	 * 查询用户已参与和所有未参与的项目，进行分页
	 * 
	 * @param map
	 *            getProList (List<String> users) 参与项目的用户id
	 *            proPageList_PI 分页
	 * @return PageInfo<Project>
	 */
	PageInfo<Project> listProject(Map<String, Object> map);

	/**
	 * 保存基本信息 基本信息(名称，开始日期，所属项目集，实际结束日期，描述)
	 * 添加项目和角色[项目，用户]
	 * 
	 * @param project 项目实体类
	 * @return void
	 */
	void addProject(Project project,UserTest userTest);
	
	/**
	 * 修改基本信息 编号 必须有  基本信息(名称，开始日期，所属项目集，是否关闭，实际结束日期，描述)
	 * 
	 * @param project 项目实体类
	 * 		id:表示更新到的项目id
	 * 		name:表示项目名
	 * 		describe:表示项目描述
	 * 		createTime:表示起始时间   时间字符串  yyyy-MM-dd
	 * 		finishTime:表示结束时间   时间字符串  yyyy-MM-dd
	 */
	void updtProject(Project project);

	/**
	 * 项目详细页面 检查项目id所有相关数据
	 * 
	 * @param proId 项目id
	 * @return Project 实体类
	 */
	Project queryProjectById(String proId);

	/**
	 * 项目详细页面，检查用户是否在项目中，在项目中获取项目相关信息(项目，项目權限)
	 *  @param proId 项目id
	 * @param userTest 登录用户
	 * @return Project 实体类
	 */
	Project queryProjectDetail(String proId, UserTest userTest);

	/**
	 * 根据项目id集合 删除项目，并且删除所有项目相关冗余信息
	 * 
	 * @param ids 项目id集合
	 * @return
	 */
	void delProjectByIds(List<String> ids);

	/**
	 * 电脑端用户管理，项目管理展示一览列表
	 * 
	 * @param map 根据项目名name和项目id字符串：表示要排除的项目id编号
	 * @return List<Project>
	 */
	List<Project> getProjectByMap(Map<String, Object> map);
	
	/**
	 * admin系统管理，项目管理展示列表[项目负责人不是创建人]
	 * 获取项目集合
	 * @param params
	 * 		projectName 项目名称
	 * 		createPerson 项目负责人
	 * 		createTimeS  结束起始时间 时间字符串 yyyy-MM-dd
	 * 		createTimeE 
	 * @return PageInfo<Project>
	 */
	PageInfo<Project> getProjectlistAdminByMap(Map<String, Object> params, PageInfo<Project> pageInfo);
	
	/**
	 * admin系统
	 * 获取项目集合 param： {projectName:(项目名称模糊搜索)}
	 * @param params
	 * 		projectName 项目名称
	 * 		createPerson 项目负责人
	 * 		createTimeS  结束起始时间 时间字符串 yyyy-MM-dd
	 * 		createTimeE 
	 * 
	 * @return List<Project> 没有数据为NULL
	 */
	List<Project> getProjectByMapAdmin(Map<String, Object> params);

	/**
	 * U：
	 * admin系统，系统管理员删除项目放入回收站，虽然标记但是相关用户不能看到。
	 * 
	 * @param proId 要删除的项目id
	 * @return void
	 */
	void deleteProjectById(String proId);
	
	/**
	 * admin系统，查找项目信息同时会查找有相关角色。
	 * 
	 * @param id 项目id
     * @return Project
	 */
	Project queryProjectByIdAdmin(String id);

	/**
	 * 查询当前用户所拥有的权限
	 * 
	 * @param userTest 当前用户
	 * @return Result
	 */
	Result queryUserAuthority(UserTest userTest);
	
	/**
	 * 获取用户自由项目
	 * @param map userId
	 * @return
	 */
	long queryUserProjectCountByMap(Map<String,Object> map);
	
	
	/**
	 * Looks up one project by id. Unlike queryProjectDetail and queryProjectByIdAdmin, it takes no
	 * user, so no membership or role check can come from its arguments. Callers needing one must
	 * do it themselves.
	 */
	Project findEntityById(String id);
}
