/*
 * Manages test-case groups, test cases, their steps, dynamic attribute values and attached files
 * for a project, and reports each outcome as a Result with a success flag, message and payload.
 * Groups form a tree through parentId, and two tree loaders rebuild it in memory from one flat
 * query per project. Test cases carry a per-project order code taken from the current maximum plus
 * one. Edits, deletes and file uploads are limited to the user who created the case or group.
 * Attachments are written to disk under savePath through FileUtil, and a row is stored alongside
 * each one.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.BugCaseDao;
import com.ixvavex.tce.dao.DynAttrValueDao;
import com.ixvavex.tce.dao.TestCaseDao;
import com.ixvavex.tce.dao.TestCaseFileDao;
import com.ixvavex.tce.dao.TestCaseGroupDao;
import com.ixvavex.tce.dao.TestCaseStepDao;
import com.ixvavex.tce.dao.UserTestDao;
import com.ixvavex.tce.entity.BugCase;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.TestCase;
import com.ixvavex.tce.entity.TestCaseFile;
import com.ixvavex.tce.entity.TestCaseGroup;
import com.ixvavex.tce.entity.TestCaseStep;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IDynAttrValueService;
import com.ixvavex.tce.service.IDynamicFieldService;
import com.ixvavex.tce.service.ITestCaseService;
import com.ixvavex.tce.util.FileUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.CustomServcieException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class TestCaseService implements ITestCaseService {
	
	@Resource
	private TestCaseGroupDao testCaseGroupDao;
	
	@Resource
	private TestCaseDao testcaseDao;
	
	@Resource
	private TestCaseFileDao testCaseFileDao;
	
	@Resource
	private BugCaseDao bugCaseDao;
	
	@Resource
	private TestCaseStepDao testCaseStepDao;
	
	@Resource
	private IDynamicFieldService dynamicFieldService;
	
	@Resource
	private IDynAttrValueService dynAttrValueService;
	
	@Resource
	private DynAttrValueDao dynAttrValueDao;
	
	@Resource
	private UserTestDao userTestDao;

	/**
	 * Folder for attachments, relative to the upload root. It is stored in each file record's
	 * filePath and later joined with the upload root and saveName to find the file on disk.
	 */
	private final static String savePath="/testcaseFile/";
	
	@Override
	public synchronized Result addOrUpdateTestCaseGroup(UserTest userInfo,TestCaseGroup group) {
		Result result = new Result();		
		
		// Looks for siblings with the same name under the same parent; both the add and the update
		// branch use this result.
		Map<String,Object>att=new HashMap<String, Object>();
		att.put("parentId", group.getParentId());
		att.put("name", group.getName());
		List<TestCaseGroup> groups=testCaseGroupDao.findSomeEntityByMap(att);
		
		if(StringUtil.isEmpty(group.getId())){
			if(groups.size()>0){
				result.setSuccess(false);
				result.setMsg("添加失败,不能有相同的名词节点在同一父节点下!");
				return result;
			}
			// A new group's name gets the number of groups already under its parent appended:
			// "Login" with 2 existing siblings is saved as "Login2".
			att.clear();
			att.put("parentId", group.getParentId());
			groups=testCaseGroupDao.findSomeEntityByMap(att);
			group.setName(group.getName()+groups.size());
			//新建,设置相关流水号
			group.setId(UUIDUtil.uuid());
			group.setCreateUserId(userInfo.getId());
			group.setCreateTime(new Date());
			testCaseGroupDao.addSingleEntity(group);
		}else{
			TestCaseGroup singleEntity = testCaseGroupDao.findSingleEntity(group.getId());
			if(singleEntity==null){
				result.setSuccess(false);
				result.setMsg("更新失败,没有找到与此条数据对应的老数据!");
				return result;
			}else{
				// Only the first same-named sibling is compared, and renaming a group to its own
				// current name passes because that match has the same id.
				if(groups.size()>0&&!groups.get(0).getId().equalsIgnoreCase(singleEntity.getId())){
					result.setSuccess(false);
					result.setMsg("更新失败,不能有相同的名词节点在同一父节点下!");
					return result;
				}
				// Only the creator of the stored group may change it.
				if(!userInfo.getId().equalsIgnoreCase(singleEntity.getCreateUserId())){
					result.setSuccess(false);
					result.setMsg("更新失败,没有足够权限进行操作!");
					return result;
				}
			}
			
			// The creation time and creator come from the stored row, so values sent by the caller
			// cannot overwrite them.
			group.setCreateTime(singleEntity.getCreateTime());
			group.setCreateUserId(singleEntity.getCreateUserId());
			
			testCaseGroupDao.updateSingleEntity(group);
		}
		result.setSuccess(true);
		result.setMsg("保存成功！！");
		result.setObj(group);

		return result;
	}

	@Override
	public Result loadAllGroupsOfProjectInTree(UserTest userInfo,String projectId) {
		Result result=new Result();
		
		// Rows come back sorted by createTime ascending, so children are attached to their parents
		// in creation order.
		Map<String,Object> att = new HashMap<String, Object>();
		att.put("projectId", projectId);
		att.put("orderby", "createTime");
		att.put("sortby", "asc");
		
		List<TestCaseGroup> list=testCaseGroupDao.findSomeEntityByMap(att);
		List<TestCaseGroup> rootNode = new ArrayList<TestCaseGroup>();
		Map<String,TestCaseGroup> nodeMap = new HashMap<String, TestCaseGroup>();
		
		//循环遍历,找到所有的根节点
		for(TestCaseGroup group:list)
		{
			if(group.checkIsRootNode())
				rootNode.add(group);
			
			// Every group is indexed by id, roots included, so any group can be found as a parent
			// in the second pass.
			nodeMap.put(group.getId(), group);
		}
		
		//循环遍历,挂载所有的子节点
		TestCaseGroup temp = null;
		for(TestCaseGroup group:list)
		{
			// A group whose parentId matches no loaded group is attached nowhere; it shows up only
			// if checkIsRootNode already put it in rootNode.
			if(nodeMap.containsKey(group.getParentId()))
			{
				temp = nodeMap.get(group.getParentId());
				temp.getNodes().add(group);
			}
		}

		result.setSuccess(true);
		result.setMsg("保存成功！！");
		result.setObj(rootNode);
		
		return result;
	}

	@Override
	public Result deleteTestcaseGroup(UserTest userInfo, String groupId) {
		Result result=new Result();
		
		// A group can be deleted only when it is empty: it must have no child groups and no test
		// cases.
		Map<String,Object> attr=new HashMap<String, Object>();
		attr.put("parentId", groupId);
		List<TestCaseGroup> subGroups=testCaseGroupDao.findSomeEntityByMap(attr);
		if(subGroups.size()>0){
			result.setSuccess(false);
			result.setMsg("删除失败,此测试用例组里面有子用例组!");
			return result;
		}
		
		attr.clear();
		attr.put("groupId", groupId);
		List<TestCase> cases=testcaseDao.findSomeEntityByMap(attr);
		if(cases.size()>0){
			result.setSuccess(false);
			result.setMsg("删除失败,此测试用例组里面有测试用例!");
			return result;
		}
		
		testCaseGroupDao.deleteSingleEntityById(groupId);
		
		result.setSuccess(true);
		result.setMsg("删除成功！！");
		
		return result;
	}

	@Override
	public Result copyTestCaseGroup(UserTest userInfo, String groupId) {
		Result result=new Result();
		
		Map<String,Object> attr=new HashMap<String, Object>();
		attr.put("parentId", groupId);
		List<TestCaseGroup> subGroups=testCaseGroupDao.findSomeEntityByMap(attr);
		// Only a group without child groups can be copied, because the copy is a single row and
		// does not recurse.
		if(subGroups.size()>0){
			result.setSuccess(false);
			result.setMsg("拷贝失败,此测试用例组里面有子用例组!无法级联拷贝");
			return result;
		}
		TestCaseGroup singleEntity = testCaseGroupDao.findSingleEntity(groupId);
		if(singleEntity==null){
			result.setSuccess(false);
			result.setMsg("拷贝失败,找不到拷贝源数据!!");
			return result;
		}
		// The copy reuses the loaded entity with a new id, creation time and creator, and the
		// current epoch milliseconds appended to its name. Test cases in the source group are not
		// copied.
		singleEntity.setName(singleEntity.getName()+new Date().getTime());
		singleEntity.setId(UUIDUtil.uuid());
		singleEntity.setCreateTime(new Date());
		singleEntity.setCreateUserId(userInfo.getId());
		testCaseGroupDao.addSingleEntity(singleEntity);
		
		result.setSuccess(true);
		result.setMsg("删除成功！！");
		
		return result;

	}

	@Override
	public Result listTestCasesOfProject(UserTest userInfo, PageInfo<TestCase> page,
			Map<String, Object> attr) {
		Result result = new Result();
		
		// The same attr map and page go to both the list query and the count query, so the page
		// data and the total row count use one filter.
		List<TestCase> list = testcaseDao.listForProject(attr, page);
		Long count = testcaseDao.countForProject(attr, page);
		
		result.setSuccess(true);
		page.setData(list);
		page.setCountRows(count);
		result.setMsg("操作成功！");
		result.setObj(page);
		
		return result;
	}

	@Override
	public synchronized  Result addTestCase(UserTest userInfo, TestCase testCase) {
		Result result = new Result();
		
		testCase.setId(UUIDUtil.uuid());
		testCase.setCreateTime(new Date());
		testCase.setCreateUserId(userInfo.getId());
		testCase.setCreateUserName(userInfo.getUserName());
		Integer orderCodeOfProject = testcaseDao.getMaxOrderCodeOfProject(testCase.getProjectId());
		// The first case of a project has no maximum yet and gets order code 1; otherwise the code
		// is max + 1, for example 7 becomes 8.
		if (orderCodeOfProject == null) {
			orderCodeOfProject = 1;
		} else {
			orderCodeOfProject = orderCodeOfProject + 1;
		}
		testCase.setOrderCodeOfProject(orderCodeOfProject);
		testcaseDao.addSingleEntity(testCase);
		
		result.setSuccess(true);
		result.setMsg("操作成功！");
		
		return result;
	}

	@Override
	public Result deleteTestCaseByIds(UserTest userInfo, String ids) {
		Result result = new Result();
		
		TestCase singleEntity = null;
		List<BugCase> cases = null;
		Map<String, Object> attr = new HashMap<String, Object>();
		// Ids are handled one at a time in the order given. An id that is not found, has linked
		// bugs or was created by someone else throws and stops the loop.
		for (String id : ids.split(",")) {
			singleEntity = testcaseDao.findSingleEntity(id);
			if (singleEntity == null) {
				throw new CustomServcieException("删除失败！数据查询失败！");
			}
			
			attr.clear();
			attr.put("caseId", id);
			cases = bugCaseDao.findSomeEntityByMap(attr);
			if (cases.size() > 0) {
				throw new CustomServcieException("删除失败！用例【" + singleEntity.getName() + "】已经有关联缺陷！");
			}
			
			if (!singleEntity.getCreateUserId().equalsIgnoreCase(userInfo.getId())) {
				throw new CustomServcieException("删除失败！用例【" + singleEntity.getName() + "】没有操作权限！");
			}
			
			// The steps, the dynamic attribute values keyed by instanceId, and the attachments are
			// removed before the case row itself.
			attr.clear();
			attr.put("caseId", id);
			testCaseStepDao.deleteSomeEntity(attr);
			
			attr.clear();
			attr.put("instanceId", id);
			dynAttrValueDao.deleteSomeEntity(attr);
			deleteTestCaseFileByTestCaseId(id);
			testcaseDao.deleteSingleEntityById(id);
		}
		
		result.setSuccess(true);
		result.setMsg("操作成功！");
		
		return result;
	}

	/**
	 * Keeps only the text after the last '/' or '\\', so "a/b\\c.txt" becomes "c.txt". A name
	 * without separators gives index -1 and comes back whole, and null returns null.
	 */
	private static String stripDirectories(String fileName) {
		if (fileName == null) {
			return null;
		}
		int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(idx + 1);
	}

	/**
	 * Each attachment's disk path is the upload root plus the stored filePath and saveName. The
	 * file is deleted first, then its row.
	 */
	private void deleteTestCaseFileByTestCaseId(String id) {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("testcaseId", id);
		List<TestCaseFile> list = testCaseFileDao.findSomeEntityByMap(attr);
		for (TestCaseFile file : list) {
			FileUtil.deleteFolder(FileUtil.getUpLoadFilePath() + file.getFilePath() + file.getSaveName());
			testCaseFileDao.deleteSingleEntityById(file.getId());
		}
	}

	@Override
	public Result copyOrshearTestcases(UserTest userInfo, String ids, String optype, String projectId,
			String currentGroupId) {
		Result result = new Result();

		TestCase singleEntity = null;
		Integer orderCodeOfProject = 0;
		Map<String, Object> attr = new HashMap<String, Object>();
		// optype "0" means copy; any other value moves the case by changing its project and group
		// in place.
		for (String id : ids.split(",")) {
			singleEntity = testcaseDao.findSingleEntity(id);
			if (singleEntity == null) {
				throw new CustomServcieException("粘贴失败！找不到此数据！");
			}

			if ("0".equalsIgnoreCase(optype)) {
				attr.clear();
				singleEntity.setId(UUIDUtil.uuid());
				singleEntity.setCreateTime(new Date());
				singleEntity.setCreateUserId(userInfo.getId());
				singleEntity.setCreateUserName(userInfo.getUserName());
				singleEntity.setProjectId(projectId);
				singleEntity.setGroupId(currentGroupId);
				// Each copy reads the maximum order code again, so several copies into one project
				// get consecutive codes after the current maximum.
				orderCodeOfProject = testcaseDao.getMaxOrderCodeOfProject(projectId);
				singleEntity.setOrderCodeOfProject(orderCodeOfProject == null ? 1 : orderCodeOfProject + 1);
				testcaseDao.addSingleEntity(singleEntity);
				
				// Steps and dynamic values are looked up with the original id from the loop
				// variable, because singleEntity already holds the new id.
				attr.put("caseId", id);
				List<TestCaseStep> steps = testCaseStepDao.findSomeEntityByMap(attr);
				for (TestCaseStep step : steps) {
					step.setCaseId(singleEntity.getId());
					step.setId(UUIDUtil.uuid());
					step.setCreateUserId(userInfo.getId());
					step.setCreateTime(new Date());
					testCaseStepDao.addSingleEntity(step);
				}
				
				DynAttrValue t = new DynAttrValue();
				t.setInstanceId(id);
				List<DynAttrValue> list = dynAttrValueService.queryByEntrity(t);
				for (DynAttrValue df : list) {
					df.setId(UUIDUtil.uuid());
					df.setInstanceId(singleEntity.getId());
					dynAttrValueService.addEntrity(df);
				}
			} else {
				// A moved case keeps its id, creator and old order code; only its project and
				// group change.
				singleEntity.setProjectId(projectId);
				singleEntity.setGroupId(currentGroupId);
				testcaseDao.updateSingleEntity(singleEntity);
			}
		
		}
		
		result.setSuccess(true);
		result.setMsg("操作成功！");

		return result;
	}

	@Override
	public Result loadAllGroupsCaseOfProjectInTree(UserTest userInfo,
			String projectId) {
		Result result=new Result();
		
		Map<String,Object> att = new HashMap<String, Object>();
		att.put("projectId", projectId);

		List<TestCaseGroup> list=testCaseGroupDao.findSomeEntityByMap(att);
		List<TestCaseGroup> rootNode = new ArrayList<TestCaseGroup>();
		Map<String,TestCaseGroup> nodeMap = new HashMap<String, TestCaseGroup>();
		
		//循环遍历,找到所有的根节点
		for(TestCaseGroup group:list)
		{
			if(group.checkIsRootNode())
				rootNode.add(group);
			
			nodeMap.put(group.getId(), group);
			
			// att is reused for each group's case query, which is fine because the group list has
			// already been fetched.
			att.clear();
			att.put("groupId", group.getId());
			List<TestCase> cases = testcaseDao.findSomeEntityByMap(att);
			// Each group is loaded with its own cases, one query per group, before the tree is
			// linked.
			group.setCases(cases);
		}
		
		//循环遍历,挂载所有的子节点
		TestCaseGroup temp = null;
		for(TestCaseGroup group:list)
		{
			if(nodeMap.containsKey(group.getParentId()))
			{
				temp = nodeMap.get(group.getParentId());
				temp.getNodes().add(group);
			}
		}

		result.setSuccess(true);
		result.setMsg("保存成功！！");
		result.setObj(rootNode);
		
		return result;
	}

	@Override
	public Result saveTestcaseFile(MultipartFile file,TestCaseFile testCaseFile, UserTest userInfo) throws Exception {
		Result result = new Result();
		// The stored name is the current epoch milliseconds, an underscore and the bare file name,
		// for example "123_report.pdf", so uploads with the same name do not clash on disk.
		testCaseFile.setSaveName(new Date().getTime()+"_"+stripDirectories(testCaseFile.getFileName()));
		testCaseFile.setFilePath(savePath);
		testCaseFile.setId(UUIDUtil.uuid());
		testCaseFile.setCreateTime(new Date());
		testCaseFile.setCreateUserId(userInfo.getId());
		TestCase testcase = testcaseDao.findSingleEntity(testCaseFile.getTestcaseId());
		// Only the creator of the test case may attach files, and this is checked before anything
		// is written.
		if(!testcase.getCreateUserId().equals(userInfo.getId())){
			throw new CustomServcieException("文件保存失败，只有用例创建人才能执行此操作");
		}
			// The database row is added only after the file is written; if the write reports
			// false, an exception is thrown and no row is added.
			Boolean flg = FileUtil.saveUploadFile(savePath, testCaseFile.getSaveName(), file.getInputStream());
			if(flg){
				testCaseFileDao.addSingleEntity(testCaseFile);
			}else{
				throw new CustomServcieException("文件保存失败，请稍后再试！");
			}
		result.setSuccess(true);
		result.setMsg("保存成功！");
		return result;
	}

	@Override
	public Result listTestCaseFilesByTestcaseId(UserTest userInfo,
			String testcaseId) {
		Result result = new Result();
		
		Map<String,Object> attr=new HashMap<String, Object>();
		attr.put("testcaseId", testcaseId);
		attr.put("orderby", "createTime");
		attr.put("sortby", "desc");
		List<TestCaseFile> list=testCaseFileDao.findSomeEntityByMap(attr);
		
		result.setSuccess(true);
		result.setMsg("保存成功！");
		result.setObj(list);
		
		return result;
	}

	@Override
	public Result deleteTestcaseFile(UserTest userInfo, String ids) {
		Result result = new Result();
		
		TestCaseFile singleEntity = null;
		TestCase testcase = null;
		// Each id needs an existing file record whose test case belongs to the caller; the first
		// id that fails throws and stops the loop.
		for (String id : ids.split(",")) {
			singleEntity = testCaseFileDao.findSingleEntity(id);
			if (singleEntity == null) {
				throw new CustomServcieException("文件删除失败，找不到该文件！");
			}
			testcase = testcaseDao.findSingleEntity(singleEntity.getTestcaseId());
			if (!testcase.getCreateUserId().equals(userInfo.getId())) {
				throw new CustomServcieException("文件删除失败，只有用例创建人才能执行此操作");
			}
			FileUtil.deleteFolder(FileUtil.getUpLoadFilePath() + singleEntity.getFilePath() + singleEntity.getSaveName());
			testCaseFileDao.deleteSingleEntityById(id);

		}
		
		result.setSuccess(true);
		result.setMsg("删除成功！");

		return result;
	}

	@Override
	public Result downloadTestCaseFile(UserTest userInfo, String fileId) {
		Result result = new Result();
		
		// Returns only the file record; the caller uses its filePath and saveName to find the
		// bytes.
		TestCaseFile singleEntity=testCaseFileDao.findSingleEntity(fileId);
		if (singleEntity != null) {
			result.setSuccess(true);
			result.setMsg("下载成功！");
			result.setObj(singleEntity);
			return result;
		}
		result.setSuccess(false);
		result.setMsg("下载失败！找不到数据！");
		return result;
	}

	@Override
	public Result loadTestCaseDetail(UserTest userInfo, String testcaseId) {
		Result result = new Result();
		
		TestCase singleEntity = testcaseDao.findSingleEntity(testcaseId);
		if (singleEntity != null) {
			Map<String, Object> attr = new HashMap<String, Object>();
			attr.put("caseId", testcaseId);
			List<BugCase> cases = bugCaseDao.findSomeEntityByMap(attr);
			String ids = "";
			// Builds a comma-joined list of linked bug ids and then drops the trailing comma: bugs
			// b1 and b2 give "b1,b2," and then "b1,b2". With no bugs the list stays "".
			for (BugCase bc : cases) {
				ids += bc.getBugId() + ",";
			}
			if (cases.size() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			}
			singleEntity.setBugIds(ids);
			result.setSuccess(true);
			result.setMsg("查询成功！");
			result.setObj(singleEntity);
			return result;
		}
		result.setSuccess(false);
		result.setMsg("查询失败！找不到数据！");
		return result;
	}

	@Override
	public Result saveTestCase(UserTest userInfo, TestCase testCase,
			String[] steps,HttpServletRequest request) {
		Result result = new Result();

		TestCase singleEntity = testcaseDao.findSingleEntity(testCase.getId());
		// Only the creator may save. Just the name, remark and execution condition are copied onto
		// the stored row, so other fields sent by the caller are ignored.
		if (!singleEntity.getCreateUserId().equals(userInfo.getId())) {
			throw new CustomServcieException("保存失败，只有用例创建人才能执行此操作");
		} 
		singleEntity.setName(testCase.getName());
		singleEntity.setRemark(testCase.getRemark());
		singleEntity.setExcuteCondition(testCase.getExcuteCondition());
		testcaseDao.updateSingleEntity(singleEntity);

		JSONObject jsonobject = null;
		TestCaseStep tempObj = null;
		Map<String, Object> deleteAttr = new HashMap<String, Object>();
		deleteAttr.put("caseId", testCase.getId());
		// All existing steps are deleted and rebuilt from the submitted JSON strings, so the
		// submitted array becomes the full step list.
		testCaseStepDao.deleteSomeEntity(deleteAttr);
		for (String step : steps) {
			jsonobject = JSONObject.fromObject(step);
			// An empty JSON object such as "{}" adds no step.
			if(!jsonobject.isEmpty()){
				tempObj = (TestCaseStep)JSONObject.toBean(jsonobject,TestCaseStep.class);
				tempObj.setId(UUIDUtil.uuid());
				tempObj.setCreateTime(new Date());
				tempObj.setCreateUserId(userInfo.getId());
				tempObj.setCaseId(singleEntity.getId());
				testCaseStepDao.addSingleEntity(tempObj);
			}
		}
		
		// Dynamic field values for this case are updated from the request under the type "case".
		dynamicFieldService.updateEntrity(testCase.getId(), testCase.getProjectId(), "case", request);

		result.setSuccess(true);
		result.setMsg("保存成功！");

		return result;
	}

	@Override
	public Result loadTestCaseSteps(UserTest userInfo, String testCaseId) {
		Result result = new Result();
		
		Map<String,Object> attr=new HashMap<String, Object>();
		attr.put("caseId", testCaseId);
		// Steps come back ordered by orderCode ascending, the order they are meant to run in.
		attr.put("orderby", "orderCode");
		attr.put("sortby", "asc");
		List<TestCaseStep> list=testCaseStepDao.findSomeEntityByMap(attr);
		result.setSuccess(true);
		result.setMsg("保存成功！");
		result.setObj(list);
		
		return result;
	}

	@Override
	public void createDefaultRootTestCaseGroup(Project project, UserTest user) {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("projectId", project.getId());
		// Deletes every group of the project first, so calling this again leaves exactly one root
		// group.
		testCaseGroupDao.deleteSomeEntity(attr);
		
		TestCaseGroup group = new TestCaseGroup();
		group.setId(UUIDUtil.uuid());
		group.setCreateTime(new Date());
		group.setName("根用例组");
		// The root is marked by the parent id "0".
		group.setParentId("0");
		group.setCreateUserId(user.getId());
		group.setProjectId(project.getId());
		testCaseGroupDao.addSingleEntity(group);
	}

	@Override
	public Result findUsersOfProject(UserTest userInfo, String projectId) {
		Result result = new Result();

		List<UserTest> users = userTestDao.findProjectUsers(projectId);
		result.setSuccess(true);
		result.setMsg("查询成功！");
		result.setObj(users);

		return result;
	}

	@Override
	public Result findTestcaseCommitCountOfProject(UserTest userInfo, String projectId,
			String submitUser, String startTimeStr) throws ParseException {
		Result result = new Result();
		
		// The query and the filtering by submitter and start time are done entirely by the DAO;
		// this method only wraps the rows in a Result.
		List<Map<String, String>> caseCounts = testcaseDao.findTestcaseCommitCountOfProject(projectId, submitUser, startTimeStr);
		result.setSuccess(true);
		result.setMsg("查询成功！");
		result.setObj(caseCounts);
		
		return result;
	}

	@Override
	public Result updateTestCaseGroupParentId(UserTest userInfo,
			String targetId, String parentId) {
		Result result=new Result();

		TestCaseGroup singleEntity = testCaseGroupDao.findSingleEntity(targetId);
		if(singleEntity==null){
			result.setSuccess(false);
			result.setMsg("找不到要操作的目标！");
			return result;
		}
		
		// The group is re-parented without checking that the new parent exists or belongs to the
		// same project.
		singleEntity.setParentId(parentId);
		testCaseGroupDao.updateSingleEntity(singleEntity);
		result.setSuccess(true);
		result.setMsg("操作成功！");
		
		return result;
	}

	@Override
	public Result saveListTestcaseFile(List<MultipartFile> listFile,
			String projectId, String testcaseId, UserTest userInfo)
			throws IOException, Exception {
		Result result = new Result();
		TestCaseFile testCaseFile;
		// Files are processed one at a time, and the first file that fails the creator check or
		// cannot be written throws and stops the loop.
		for(MultipartFile file:listFile){//循环保存文件到服务器上，并且生成数据信息添加到数据表中
			testCaseFile = new TestCaseFile();
			testCaseFile.setProjectId(projectId);
			testCaseFile.setTestcaseId(testcaseId);
			testCaseFile.setFileName(file.getOriginalFilename());
			// The extension is the text after the last '.': "a.tar.gz" gives "gz", and a name with
			// no dot comes back whole because lastIndexOf returns -1.
			testCaseFile.setExtName(file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf(".")+1));
			testCaseFile.setFileSize(file.getSize());
			testCaseFile.setSaveName(new Date().getTime()+"_"+stripDirectories(testCaseFile.getFileName()));
			testCaseFile.setFilePath(savePath);
			testCaseFile.setId(UUIDUtil.uuid());
			testCaseFile.setCreateTime(new Date());
			testCaseFile.setCreateUserId(userInfo.getId());
			// The same test case is loaded and the creator check repeated for each file in the
			// list.
			TestCase testcase = testcaseDao.findSingleEntity(testCaseFile.getTestcaseId());
			if(!testcase.getCreateUserId().equals(userInfo.getId())){
				throw new CustomServcieException("文件保存失败，只有用例创建人才能执行此操作");
			}
				Boolean flg = FileUtil.saveUploadFile(savePath, testCaseFile.getSaveName(), file.getInputStream());//保存附件文件到服务器上
				if(flg){
					testCaseFileDao.addSingleEntity(testCaseFile);//保存附件信息到数据表中
				}else{
					throw new CustomServcieException("文件保存失败，请稍后再试！");
				}
		}
		result.setSuccess(true);
		result.setMsg("上传成功！");
		return result;
	}
}
