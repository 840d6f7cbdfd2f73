package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.ProjectFile;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * TODO 项目文件业务接口
 *
 */
public interface IProjectFileService extends CommonService<ProjectFile>{
	/**
	 * 分页查询所有项目资料
	 * 
	 * @param params
	 * @param pageInfo
	 * @return PageInfo
	 */
	PageInfo<ProjectFile> queryProjectFileByPageInfo(Map<String,Object> params, PageInfo<ProjectFile> pageInfo);

	/**
	 * 保存附件以及id
	 * @param sff
	 * @param currentUser
	 * @throws IOException 
	 * @throws Exception 
	 */
	void saveFile(List<MultipartFile> sff,UserTest currentUser,String proId) throws IOException, Exception;
	/**
	 * 删除项目附件资料根据projectId
	 * @param id
	 */
	void deleteProjectFileByProject(String id);
	/**
	 * 预览项目文档
	 */
	Result previewFile(String id, String projectId);

}
