package com.ixvavex.webservice.service;

import com.ixvavex.webservice.model.TcBug;

import java.util.List;

import javax.jws.WebService;

import net.sf.json.JSONObject;

@WebService(targetNamespace = "http://service.webservice.ixvavex.com/")
public interface SyncBugAtService {
    /**
     * 同步保存或更新bug数据
     * @return
     */
    public String syncSaveOrUpBug(TcBug tcBug, String id, String userId);
    /**
     * 测试项目删除同步
     * @param testProjectId
     * @return
     */
    public String syncDeleteProject(String testProjectId);
    
    /**
     * 删除bug附件
     * @param bugId
     * @param fileId
     * @return
     */
    public JSONObject syncDelBugFl(String bugId,String fileId);
    
    /**
     * 
     * <b>概要：</b> 测试库项目人员变更同步方法<br>
     *
     * @param id 项目ID
     * @param listJoinPerson 参与人员
     * @return 
     * JSONObject
     */
	public JSONObject syncDelProjectPerson(String id, List<String> listJoinPerson);
}
