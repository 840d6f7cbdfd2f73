/*
 * Manages files attached to projects: paged listing, storing uploads, deleting by project and
 * preparing PDF previews. Uploads are written under the projectFile folder through FileUtil. A
 * ProjectFile row holding size, uploader, time, stored path and an image-or-other flag is added
 * only when that write succeeds. A preview first looks for a cached PDF named after the file id
 * under the upload root's pdf folder. If that PDF is absent, the stored file is read back and
 * either copied there directly, for PDFs, or copied to pdf/oldFile and converted with
 * OpenOfficeUtil.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.ProjectFileDao;
import com.ixvavex.tce.entity.ProjectFile;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IProjectFileService;
import com.ixvavex.tce.util.FileUtil;
import com.fenrovex.common.OpenOfficeUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ProjectFileService extends AbstractCommonService<ProjectFile> implements IProjectFileService {
	@Resource
	private ProjectFileDao projectFileDao;

	@Override
	protected CommonDao<ProjectFile> getCommonDao() {
		return projectFileDao;
	}

	@Override
	public PageInfo<ProjectFile> queryProjectFileByPageInfo(Map<String, Object> map, PageInfo<ProjectFile> page) {
		// Paging values travel inside the filter map, so the caller's map is modified and still
		// holds them when the count runs.
		map.put("pageNum", page.getStart());
		map.put("pageSize", page.getPageSize());
		List<ProjectFile> listProjectFile = projectFileDao.findProjectFileByMap(map);
		Long count = projectFileDao.countAllProjectFileByMap(map);
		page.setData(listProjectFile);
		page.setCountRows(count);
		return page;
	}

	@Override
	public void saveFile(List<MultipartFile> files, UserTest userInfo, String projectId) throws Exception {
		// This path is relative to the upload root. The same prefix goes into both the write
		// location and the stored filePath.
		String path = "projectFile"+File.separator;
		for (MultipartFile file : files) {
			DecimalFormat df = new DecimalFormat("#0.0");
			// Size in KB with one decimal: 1536 bytes gives "1.5".
			String size = df.format(file.getSize() / 1024.0);
			ProjectFile info = new ProjectFile();
			info.setId(UUIDUtil.uuid());
			info.setName(file.getOriginalFilename());
			info.setSize(new BigDecimal(size));
			info.setCreateUser(userInfo.getId());
			info.setCreateTime(new Date());
			info.setProjectId(projectId);
			// FileUtil derives the stored name from the prefixed original name. filePath keeps the
			// prefix so previewFile can rebuild the absolute path from the upload root.
			String newFileName = FileUtil.encodeSaveFileName(path+file.getOriginalFilename());
			info.setFilePath(path+newFileName);
			// 图片文件标记为2，其它文件标记为1
			String notMatchExtFileName=",JPG,JPEG,PNG,GIF,";
			String originalFilename = String.valueOf(file.getOriginalFilename());
			// The text after the last dot is upper-cased and wrapped in commas. For example,
			// photo.png becomes ,PNG, and matches, while a.pn becomes ,PN, and does not match
			// inside PNG. A name with no dot uses the whole name as its extension.
			if(notMatchExtFileName.indexOf(","+originalFilename.substring(originalFilename.lastIndexOf(".")+1).toUpperCase()+",")!=-1) {
				info.setReserver1("2");
			}else {
				info.setReserver1("1");
			}
			info.setReserver2(null);
			info.setReserver3(null);
			info.setReserver4(null);
			// The whole upload is buffered in memory before it is written.
			InputStream sbs = new ByteArrayInputStream(file.getBytes());
			Boolean flg = FileUtil.saveUploadFile(path, newFileName,sbs);
			// If the write reports failure, no row is added and the loop continues without raising
			// an error.
			if (flg) {
				// 保存
				projectFileDao.addSingleEntity(info);
			}
		}
	}

	@Override
	public void deleteProjectFileByProject(String id) {
		projectFileDao.deleteProjectFileByProject(id);

	}

	/**
	 * Lists the extensions accepted for preview, in the same comma-wrapped form as the image list
	 * in saveFile.
	 */
	String fileName=",TXT,DOC,XLS,PPT,DOCX,XLSX,PPTX,PDF,";
	@Override
	public Result previewFile(String fileId, String projectId) {
		Result result=new Result();
		try {
			ProjectFile projectFile=this.queryById(fileId);
			String extFilename=projectFile.getName().substring(projectFile.getName().lastIndexOf(".")+1);
			if(fileName.indexOf(","+extFilename.toUpperCase()+",")==-1) {
				result.setSuccess(false);
				result.setMsg("该文件不支持预览");
				return result;
			}
			// The cached PDF is keyed by file id, so later previews of the same file find it and
			// skip reading and conversion.
			String path=FileUtil.getUpLoadFilePath()+"pdf/"+projectFile.getId()+".pdf";
			File file=new File(path);
			if(!file.exists()) {
				// 文件内容不在库中（只存 filePath），从上传目录读出
				projectFile.setData(java.nio.file.Files.readAllBytes(new File(FileUtil.getUpLoadFilePath() + projectFile.getFilePath()).toPath()));
				if(",PDF,".indexOf(","+extFilename.toUpperCase()+",")!=-1) {
					File fileDir =new File(FileUtil.getUpLoadFilePath()+"pdf/");
			        //如果文件夹不存在则创建
			        if(!fileDir.exists()){
			        	// mkdir creates only this last folder, so the upload root itself must
			        	// already exist.
			        	fileDir.mkdir();
			        } 
			        try (FileOutputStream out = new FileOutputStream(file)) {
			        	out.write(projectFile.getData());
			        }
				}else {
					File oldFileDir =new File(FileUtil.getUpLoadFilePath()+"pdf/oldFile/");
			        if(!oldFileDir.exists()){
			        	oldFileDir.mkdirs();
			        }
			        // Strips any directory part so the copy lands directly in pdf/oldFile. For
			        // example, a/b\c.doc becomes c.doc.
			        String oldFileName = baseFileName(projectFile.getName());
			        File oldFile=new File(FileUtil.getUpLoadFilePath()+"pdf/oldFile/"+oldFileName);
			        try (FileOutputStream out = new FileOutputStream(oldFile)) {
			        	out.write(projectFile.getData());
			        }
				    OpenOfficeUtil.WordToPdf(oldFile, file);
				}
			}
			result.setSuccess(true);
		} catch (Exception e) {
			e.printStackTrace();
			result.setMsg(e.getMessage());
			result.setSuccess(false);
		}
		return result;
	}

	private static String baseFileName(String name) {
		// Takes whichever separator appears later. With neither present, idx is -1 and the whole
		// name is returned.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}
}
