package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

/**
 * Title: IBugFileService
 * Description: 提供bug附件相关操作实体类
 */
public interface IBugFileService extends CommonService<BugFile> {

	/**
	 * 删除缺陷附件
	 * @param id
	 * @param userTest
	 * @throws ServiceException
	 */
	void deleteEntrity(String id, UserTest userTest) throws ServiceException;

	/**
	 * 预览缺陷附件
	 * 
	 * @param id 文件编号
	 * @param state 0 已删除不能下载 1 正常
	 * @return
	 */
	Result previewFile(String id, String state);

}
