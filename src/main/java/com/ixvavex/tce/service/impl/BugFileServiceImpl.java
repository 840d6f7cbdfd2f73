/*
 * Deletes bug attachments and prepares them for in-browser preview. deleteEntrity removes the file
 * record and, for projects whose type is "0", also asks a remote SOAP service, built with CXF from
 * the syncBugAlltestUrl setting, to delete the matching file there. previewFile checks the
 * original extension against a whitelist of office, text and PDF types, converts non-PDF files
 * into a PDF beside the stored upload with OpenOffice, and reports the outcome in a Result rather
 * than throwing.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.BugFileDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IBugFileService;
import com.fenrovex.common.ConfigUtil;
import com.ixvavex.tce.util.FileUtil;
import com.ixvavex.webservice.service.SyncBugAtService;
import com.fenrovex.common.OpenOfficeUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.io.File;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.springframework.stereotype.Service;

@Service
public class BugFileServiceImpl extends AbstractCommonService<BugFile> implements IBugFileService {
	@Resource
	private BugFileDao bugFileDao;
	@Resource
	private	ProjectDao projectDao;
	
	@Override
	protected CommonDao<BugFile> getCommonDao() {
		return this.bugFileDao;
	}

	//可以预览的文件格式
	String fileName = ",TXT,DOC,XLS,PPT,DOCX,XLSX,PPTX,PDF,";
	/**
	 * 删除缺陷文件
	 * 如果项目类型为0，同步删除alltest缺陷文件
	 * @param fileId
	 * @param user
	 */
	@Override
	public void deleteEntrity(String fileId,UserTest user) {
		// Every exception here, including the remote service's own failure message, is replaced by
		// the one generic ServiceException.
		try {
			//查询文件
			BugFile bugFile = this.bugFileDao.findSingleEntity(fileId);
			//查询项目
			Project project = projectDao.findSingleEntity(bugFile.getProjectId());
			//删除文件
			this.bugFileDao.deleteSingleEntityById(fileId);
			//同步删除
			if(project != null && "0".equals(project.getProType())){
				// The client proxy is built anew on each delete; the address is read from
				// configuration every time.
				JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		        factory.setServiceClass(SyncBugAtService.class);
		        String path = ConfigUtil.getValue("syncBugAlltestUrl");
		        factory.setAddress(path);
		        SyncBugAtService client = (SyncBugAtService) factory.create();
		        JSONObject json = client.syncDelBugFl(fileId, user.getId());
		        // A reply without a flag key counts as success; only an explicit false flag raises
		        // the error.
		        if(json.containsKey("flag")) {
		        	//如果失败则抛异常
		        	if(!json.getBoolean("flag")){
		        		throw new ServiceException(json.getString("message"));
		        	} 
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("删除缺陷文件失败！");
		}
	}

	@Override
	public Result previewFile(String fileId,String projectId) {
		Result result = new Result();
		try {
			// The extension is taken after the last dot; a name without a dot yields the whole
			// name, which then fails the whitelist.
			BugFile bugFile = this.queryById(fileId);
			//文件名后缀
			String extFilename =  bugFile.getOldFlName()
					.substring(bugFile.getOldFlName().lastIndexOf(".")+1);
			//判断该格式是否支持预览
			if(fileName.indexOf("," + extFilename.toUpperCase() + "," )==-1){
				result.setSuccess(false);
				result.setMsg("该文件不支持预览");
			}
			else {
				// PDFs are previewed as stored, so only other formats need a converted copy.
				if( ",PDF,".indexOf("," + extFilename.toUpperCase() + ",") == -1) {
					//判断是否已经转换过
					String path = FileUtil.getUpLoadFilePath() +"bug/"+ bugFile.getNewFlName().substring(0, bugFile.getNewFlName().lastIndexOf(".")) + ".pdf";
					// The target keeps the stored name minus its extension: stored "a1.docx"
					// becomes "a1.pdf" in the bug upload folder.
					File file = new File(path);
					//txt文件 生成对应的utf-8文件
					if(",TXT,".indexOf("," + extFilename.toUpperCase() + ",") != -1){
						// An existing PDF is reused, so each file is converted at most once while
						// that copy exists.
						if (!file.exists()) {
							// 获取文件编码
							String code=FileUtil.getFileEnCode(FileUtil.getUpLoadFilePath() +"bug/"+ bugFile.getNewFlName());
							// Text is first rewritten as a UTF-8 copy named with an "utf8.txt"
							// suffix, and that copy is converted, so the PDF is built from UTF-8
							// text; if no encoding is detected nothing is converted.
							if(null != code){
								//将原文件转存为utf-8文件
								FileUtil.writeUtf8TXTFile(FileUtil.getUpLoadFilePath() +"bug/"+ bugFile.getNewFlName(), code,
										FileUtil.getUpLoadFilePath() +"bug/"+ bugFile.getNewFlName().substring(0, bugFile.getNewFlName().lastIndexOf("."))+"utf8.txt", "UTF-8");
								//转存后的utf-8附件文件
								File oldFile = new File(FileUtil.getUpLoadFilePath() +"bug/"+ bugFile.getNewFlName().substring(0, bugFile.getNewFlName().lastIndexOf("."))+"utf8.txt");
								//生成pdf文件
								OpenOfficeUtil.WordToPdf(oldFile, file);
							}
						}
					}
					else{
						if (!file.exists()) {
							//原来的附件文件
							File oldFile = new File(FileUtil.getUpLoadFilePath() +"bug/"+ bugFile.getNewFlName());
							//生成pdf文件
							OpenOfficeUtil.WordToPdf(oldFile, file);
						}
					}
				}
				// Success is set whenever the format is allowed and no exception was raised.
				result.setSuccess(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message becomes the Result message, so callers see the underlying
			// cause instead of a fixed text.
			result.setMsg(e.getMessage());
			result.setSuccess(false);
		}
		return result;
	}

}
