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
	 * @param user 当前用户
	 * @param projectId 项目Id
	 * @param filePath 文件路径
	 * @param response 
	 */
	void downLoadExcelTempLate(UserTest user, String projectId, String filePath, HttpServletResponse response);

	/** 导出测试用例
	 * @param user 当前用户
	 * @param projectId 项目Id
	 * @param filePath 文件路径
	 * @param response
	 */
	void expTestCases(UserTest user, String projectId, String filePath,HttpServletResponse response);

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
	 * @param user 当前登录用户
	 * @param filePath 文件路径
	 * @param response
	 * @param params projectId 项目id
	 */
	void downBugExcel(UserTest user, String filePath, HttpServletResponse response, Map<String, Object> params);

	/**
	 * 获取导出设置
	 * @param projectId
	 * @return
	 */
	Result getMyExportSetting(UserTest user, String projectId, String type);

	/**保存导入的execl*/
	Result uploadFileForImpBug(MultipartFile file, String path, UserTest user) throws Exception;

}
