package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.ImpAndExpSettings;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.bean.Result;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 用例导入导出服务层接口 
 *
 */
public interface IImpAndExpService{
	
	/** 保存用例设置
	 * @param user 当前用户
	 * @param settings 用例设置
	 * @return
	 */
	Result saveImpAndExpSetting(UserTest user,ImpAndExpSettings settings);
	
	/** 下载用例excel模板
	 * 多附件以“,”分割；其它选项以“,”分割 
	 * @param userInfo 当前用户
	 * @param projectId 项目Id
	 * @param settingType 设置类型，1缺陷，其它用例
	 * @param response 
	 */
	void downLoadExcelTempLate(UserTest userInfo, String projectId, String settingType, HttpServletResponse response);

	/** 导出测试用例
	 * @param userInfo 当前用户
	 * @param projectId 项目Id
	 * @param caseIds 用例id，逗号分隔
	 * @param response
	 */
	void expTestCases(UserTest userInfo, String projectId, String caseIds,HttpServletResponse response);

	/** 导入测试用例 保存文件,解析,保存入库
	 * @param file 导入的文件
	 * @param projectId 项目Id
	 * @param user 当前用户
	 * @return
	 * @throws Exception
	 */
	Result impTestCase(MultipartFile file, String projectId, UserTest user) throws Exception;
	

	/**
	 * 导出缺陷
	 * @param userInfo 当前登录用户
	 * @param projectId 项目id
	 * @param response
	 * @param sParam 缺陷查询条件
	 */
	void downBugExcel(UserTest userInfo, String projectId, HttpServletResponse response, Map<String, Object> sParam);

	/**
	 * 获取导出设置
	 * @param projectId
	 * @return
	 */
	Result getMyExportSetting(UserTest user, String projectId, String type);

	/**保存导入的execl*/
	Result uploadFileForImpBug(MultipartFile file, String projectId, UserTest userInfo) throws Exception;

}
