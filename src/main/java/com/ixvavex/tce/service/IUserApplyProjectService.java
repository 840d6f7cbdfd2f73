package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

/**
 * 
 * TODO 项目用户关联业务接口
 *
 */
public interface IUserApplyProjectService extends CommonService<UserApplyProject>{

	/**
	 * 分页读取UserApplyProjects
	 * @param map 查询条件
	 * @param pageInfo PageInfo
	 * @param rollList 角色列表
	 * @return PageInfo<UserApplyProject>
	 */
	PageInfo<UserApplyProject> queryUserApplyProjectByPageInfo(Map<String,Object> map,PageInfo<UserApplyProject> pageInfo,List<Role> rollList);
	/**
	 * 通过多个条件查询用户项目实体类，条件数量不定
	 * @param map 查询条件
	 * @return List<UserApplyProject>
	 */
	List<UserApplyProject> queryUserApplyProjectByMap(Map<String,Object> map);
	/**
	 * 通过多个条件查询用户项目实体类，条件数量不定
	 * @param map 查询条件
	 * @return List<UserApplyProject>
	 */
	List<UserApplyProject> queryByMap(Map<String,Object> map);
	
	
	/*TODO 论坛员职兼容旧数据，和保存项目人员时查看配置项使用 */
	UserApplyProject queryUserApplyProjectInfoById(String id);
	
	/*TODO 保存的时候记录userApplyProject中的项目角色对象*/
	void updateEntrityByList(List<UserApplyProject> list);

	/**
	 *统计项目已参与人员
	 * 
	 * @param params
	 * 		proId
	 * 		userTestId
	 * @return 数量
	 */
	long getCountByMap(Map<String, Object> params );
	
	/**
	 * 项目权益中项目关联人员的修改
	 * @param userApplyProject 用例项目实体
	 * @param currentUser 当前用户
	 * @return TODO 全部配置完成后删除
	 */
	Result updateUserApplyProject(UserApplyProject userApplyProject,UserTest currentUser);
	

	/**
	 * 项目权益中项目关联人员的添加
	 * @param userApplyProject 用例项目实体
	 * 		auditPerson 关联人员
	 * 			role 初始角色 1开发人员(普通员职) 2测试人员（qa,质量保证成员）3项目负责人 4，论坛版主（论坛员职）
	 * @param currentUser 当前用户
	 * @return
	 * @throws MessagingException 
	 */
	Result addUserApplyProject(UserApplyProject userApplyProject,UserTest currentUser) throws MessagingException;


	/**
	 * 加载项目中可以添加的人员
	 * @param project 项目
	 * @param auth 当前登录用户自己
	 * @return
	 */
	Result leadingInProjectPeople(Project project,UserTest auth);

	/**
	 * 判断用户角色是否能够创建缺陷，
	 * 判断用户的正常用户提出人id集合里是否包括该用户
	 * @param map projectId：String userId：String
	 * @return
	 */
	boolean queryUserIsCreateBug(Map<String, Object> map);
	
	/**
	 * 统计项目里面的所有用户
	 * 
	 * @param params
	 * 		proId
	 *     String selectState-搜索类型
	 * 		state-状态
	 * @return 数量
	 */
	long getCountByMapTest(Map<String, Object> params );

	/**
	 * 去除项目中的人员
	 * @param ids 
	 * @param projectId 项目iD
	 * @param currentUser 当前用户
	 * @return 删除状态
	 */
	Result deleteUserApplyProjectByIds(String ids,String projectId,UserTest currentUser);

}
