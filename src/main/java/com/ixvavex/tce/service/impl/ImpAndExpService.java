/*
 * Moves a project's test cases and bugs between Excel workbooks and the database, driven by each
 * user's per-project settings record (settingType 0 for test cases, 1 for bugs). Settings are
 * looked up by user, project and type; when none is stored, a default column list is built from
 * fixed columns plus the project's dynamic fields. Exports query the records and optionally gather
 * attachments from disk, then write the workbook to a temp file and stream it zipped with those
 * attachments. Imports parse the upload through ExcelUtil using the settings' column JSON, resolve
 * references (groups, members, roles, workflow state) and insert rows one at a time. Bug drop-down
 * values are kept in a static per-project cache.
 */
package com.ixvavex.tce.service.impl;

import com.ixvavex.tce.dao.BugDao;
import com.ixvavex.tce.dao.BugFileDao;
import com.ixvavex.tce.dao.BugHistoryDao;
import com.ixvavex.tce.dao.ImpAndExpSettingsDao;
import com.ixvavex.tce.dao.ProjectDao;
import com.ixvavex.tce.dao.RoleDao;
import com.ixvavex.tce.dao.TestCaseDao;
import com.ixvavex.tce.dao.TestCaseFileDao;
import com.ixvavex.tce.dao.TestCaseGroupDao;
import com.ixvavex.tce.dao.TestCaseStepDao;
import com.ixvavex.tce.dao.UserApplyProjectDao;
import com.ixvavex.tce.dao.UserApplyProjectRoleDao;
import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.BugHistory;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.DynamicField;
import com.ixvavex.tce.entity.ImpAndExpSettings;
import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.Role;
import com.ixvavex.tce.entity.TestCase;
import com.ixvavex.tce.entity.TestCaseFile;
import com.ixvavex.tce.entity.TestCaseGroup;
import com.ixvavex.tce.entity.TestCaseStep;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IDynAttrValueService;
import com.ixvavex.tce.service.IDynamicFieldService;
import com.ixvavex.tce.service.IImpAndExpService;
import com.ixvavex.tce.service.IProjectService;
import com.ixvavex.tce.util.FileUtil;
import com.ixvavex.tce.util.ZipUtil;
import com.ixvavex.tce.workflow.entity.WorkflowDefinition;
import com.ixvavex.tce.workflow.entity.WorkflowState;
import com.ixvavex.tce.workflow.service.WorkflowDefService;
import com.ixvavex.tce.workflow.service.WorkflowInstanceService;
import com.fenrovex.common.ExcelUtil;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.CustomServcieException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ImpAndExpService implements IImpAndExpService {

	@Resource
	private IDynamicFieldService dynamicFieldService;
	@Resource
	private ImpAndExpSettingsDao impAndExpSettingsDao;
	@Resource
	private TestCaseDao testCaseDao;
	@Resource
	private TestCaseFileDao testCaseFileDao;
	@Resource
	private BugDao bugDao;
	@Resource
	private TestCaseGroupDao testCaseGroupDao;
	@Resource
	private TestCaseStepDao testCaseStepDao;
	@Resource
	private IDynAttrValueService dynAttrValueService;
	@Resource
	private RoleDao roleDao;
	@Resource
	private WorkflowInstanceService instanceService;
	@Resource
	private IProjectService projectService;
	@Resource
	private ProjectDao projectDao;
	@Resource
	private UserApplyProjectDao userApplyProjectDao;
	@Resource
	private WorkflowDefService workflowDefService;
	@Resource
	private UserApplyProjectRoleDao userApplyProjectRoleDao;
	/**
	 * Read once when the bean is built; bug export resolves attachment paths and its temp file
	 * against it, while test case export calls FileUtil.getUpLoadFilePath() again each time.
	 */
	private final String baseFilePath = FileUtil.getUpLoadFilePath();
	/**
	 * Subdirectory holding test case attachments and the test case export temp file;
	 * File.createTempFile throws an IOException if this directory does not exist.
	 */
	private static final String savePath = "/testcaseFile/";
	@Resource
	private BugFileDao bugFileDao;
	@Resource
	private BugHistoryDao historyDao;

	/**
	 * Returns the caller's first stored setting for the project and type, or an unsaved default
	 * with ";" as separator. A settingType of "1" means bugs and any other value means test cases;
	 * in the default branch Integer.valueOf throws NumberFormatException for non-numeric input.
	 */
	@Override
	public Result getMyExportSetting(UserTest userInfo, String projectId, String settingType) {
		Result result = new Result();

		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("userId", userInfo.getId());
		attr.put("projectId", projectId);
		attr.put("settingType", settingType);
		// If several records match, only the first is used, here and in every other lookup in this
		// class.
		List<ImpAndExpSettings> list = impAndExpSettingsDao.findSomeEntityByMap(attr);
		ImpAndExpSettings impAndExpSettings = null;
		if (list.size() > 0) {
			impAndExpSettings = list.get(0);
		} else {
			impAndExpSettings = new ImpAndExpSettings();
			impAndExpSettings.setUserId(userInfo.getId());
			impAndExpSettings.setProjectId(projectId);
			impAndExpSettings.setCatalogFlag(";");
			impAndExpSettings.setSourceTitle("");
			impAndExpSettings.setSettingType(Integer.valueOf(settingType));

		}
		if ("1".equalsIgnoreCase(settingType)) {
			// sourceTitle is regenerated on every call, so removed dynamic fields drop out and
			// newly added ones appear, while earlier "selected" flags are carried over by id.
			impAndExpSettings.setSourceTitle(getBugSourceTitleByProjectId(projectId, impAndExpSettings.getSourceTitle()).toString());
			// Only an empty title is replaced by the defaults; a stored title is returned as it
			// is.
			if (StringUtil.isEmpty(impAndExpSettings.getTitle())) {
				impAndExpSettings.setTitle(getdefaultTitle("1").toString());
			}
		} else {
			impAndExpSettings.setSourceTitle(getSourceTestCaseTitleByProjectId(projectId, impAndExpSettings.getSourceTitle()).toString());
			if (StringUtil.isEmpty(impAndExpSettings.getTitle())) {
				impAndExpSettings.setTitle(getdefaultTitle("0").toString());
			}
		}

		result.setSuccess(true);
		result.setObj(impAndExpSettings);
		result.setMsg("操作成功！");
		return result;
	}

	/**
	 * Builds the columns preselected for a new setting: case group and case name for "0", role,
	 * handler and bug name for anything else. orderCode gives column position, and the bug entries
	 * are added in the reverse of their orderCode values.
	 */
	private JSONArray getdefaultTitle(String type) {
		JSONObject obj = null;
		JSONArray array = new JSONArray();
		if ("0".equalsIgnoreCase(type)) {
			obj = new JSONObject();
			obj.put("title", "用例组");
			obj.put("id", "t_groupName");
			obj.put("orderCode", "1");
			obj.put("defselected", true);
			array.add(obj);
			obj = new JSONObject();
			obj.put("title", "用例名称");
			obj.put("id", "t_name");
			obj.put("orderCode", "2");
			obj.put("defselected", true);
			array.add(obj);
		} else {
			obj = new JSONObject();
			obj.put("id", "b_bugRoleName");
			obj.put("title", "角色");
			obj.put("selected", true);
			obj.put("defselected", true);
			obj.put("orderCode", "3");
			obj.put("onlyExp", true);
			array.add(obj);
			obj = new JSONObject();
			obj.put("id", "b_appUserName");
			obj.put("title", "处理人");
			obj.put("selected", true);
			obj.put("defselected", true);
			obj.put("orderCode", "2");
			array.add(obj);
			obj = new JSONObject();
			obj.put("id", "b_bugName");
			obj.put("title", "缺陷名称");
			obj.put("selected", true);
			obj.put("defselected", true);
			obj.put("orderCode", "1");
			array.add(obj);
		}
		return array;
	}

	/**
	 * Builds the full test case column catalogue. Group and name are always selected and flagged
	 * defselected. Every other fixed column, and each "case" dynamic field, gets a "selected" key
	 * only if oldTitle had an entry with that id carrying one. Example: oldTitle
	 * [{"id":"t_remark","selected":false}] gives t_remark selected:false, while t_excuteCondition
	 * has no selected key at all.
	 */
	private JSONArray getSourceTestCaseTitleByProjectId(String projectId, String oldTitle) {
		JSONObject obj = null;
		JSONArray array = new JSONArray();
		Map<String, Boolean> oldSelected = new HashMap<String, Boolean>();
		if (StringUtil.isNotEmpty(oldTitle)) {
			// JSONArray.fromObject throws on malformed JSON, and each element is cast to
			// JSONObject, so a non-object element also throws.
			JSONArray jsonArray = JSONArray.fromObject(oldTitle);
			for (int i = 0; i < jsonArray.size(); i++) {
				obj = (JSONObject) jsonArray.get(i);
				if (obj.containsKey("selected")) {
					oldSelected.put(obj.getString("id"), obj.getBoolean("selected"));
				}
			}
		}
		obj = new JSONObject();
		obj.put("title", "用例组");
		obj.put("id", "t_groupName");
		obj.put("selected", true);
		obj.put("defselected", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "用例名称");
		obj.put("id", "t_name");
		obj.put("selected", true);
		obj.put("defselected", true);
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "用例描述");
		obj.put("id", "t_remark");
		if (oldSelected.containsKey("t_remark")) {
			obj.put("selected", oldSelected.get("t_remark"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "前提条件");
		obj.put("id", "t_excuteCondition");
		if (oldSelected.containsKey("t_excuteCondition")) {
			obj.put("selected", oldSelected.get("t_excuteCondition"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "创建人");
		// onlyExp marks creator and creation time as export columns; impTestCase sets both itself,
		// from the importing user and the current time.
		obj.put("onlyExp", true);
		obj.put("id", "t_createUserName");
		if (oldSelected.containsKey("t_createUserName")) {
			obj.put("selected", oldSelected.get("t_createUserName"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "创建时间");
		obj.put("onlyExp", true);
		obj.put("id", "t_createTime");
		if (oldSelected.containsKey("t_createTime")) {
			obj.put("selected", oldSelected.get("t_createTime"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "用例步骤");
		// The tb_ prefix marks step-level columns, since a case can have several steps.
		obj.put("id", "tb_stepTitle");
		if (oldSelected.containsKey("tb_stepTitle")) {
			obj.put("selected", oldSelected.get("tb_stepTitle"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "步骤数据");
		obj.put("id", "tb_data");
		if (oldSelected.containsKey("tb_data")) {
			obj.put("selected", oldSelected.get("tb_data"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("title", "预期结果");
		obj.put("id", "tb_stepResult");
		if (oldSelected.containsKey("tb_stepResult")) {
			obj.put("selected", oldSelected.get("tb_stepResult"));
		}
		array.add(obj);
		// Dynamic field columns use "df_" plus the field id, keeping them apart from fixed ids so
		// a column can be mapped back to its field.
		DynamicField t = new DynamicField();
		t.setModule("case");
		t.setProjectId(projectId);
		List<DynamicField> list = dynamicFieldService.queryByEntrity(t, "");
		for (DynamicField df : list) {
			obj = new JSONObject();
			obj.put("title", df.getName());
			obj.put("id", "df_" + df.getId());
			if (oldSelected.containsKey("df_" + df.getId())) {
				obj.put("selected", oldSelected.get("df_" + df.getId()));
			}
			array.add(obj);
		}
		return array;
	}

	/**
	 * With no id, inserts the setting under a new UUID, owned by the caller, taking projectId and
	 * settingType from the posted object. With an id, updates only if that id is among the
	 * caller's own settings for the same project and type; otherwise it throws.
	 */
	@Override
	public Result saveImpAndExpSetting(UserTest userInfo, ImpAndExpSettings setting) {
		Result result = new Result();
		if (StringUtil.isEmpty(setting.getId())) {
			setting.setId(UUIDUtil.uuid());
			setting.setUserId(userInfo.getId());
			setting.setCreateTime(new Date());
			impAndExpSettingsDao.addSingleEntity(setting);
		} else {
			Map<String, Object> attr = new HashMap<String, Object>();
			attr.put("userId", userInfo.getId());
			attr.put("projectId", setting.getProjectId());
			attr.put("settingType", setting.getSettingType());
			boolean owned = false;
			for (ImpAndExpSettings own : impAndExpSettingsDao.findSomeEntityByMap(attr)) {
				if (setting.getId().equals(own.getId())) {
					owned = true;
					break;
				}
			}
			if (!owned) {
				throw new CustomServcieException("操作失败，设置不存在！");
			}
			// userId is always overwritten with the caller's id, so an update cannot hand the
			// setting to another user.
			setting.setUserId(userInfo.getId());
			impAndExpSettingsDao.updateSingleEntity(setting);
		}

		result.setSuccess(true);
		result.setMsg("操作成功！");
		return result;
	}

	/**
	 * Builds the import template from the stored title. Without a stored setting it uses the whole
	 * catalogue with no selections rather than getdefaultTitle; the download name puts the user
	 * name in parentheses before the template name.
	 */
	@Override
	public void downLoadExcelTempLate(UserTest userInfo, String projectId, String settingType, HttpServletResponse response) {
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("userId", userInfo.getId());
		attr.put("projectId", projectId);
		attr.put("settingType", settingType);
		List<ImpAndExpSettings> list = impAndExpSettingsDao.findSomeEntityByMap(attr);
		ImpAndExpSettings impAndExpSettings = null;
		if (list.size() > 0) {
			impAndExpSettings = list.get(0);
		} else {
			impAndExpSettings = new ImpAndExpSettings();
			if ("1".equalsIgnoreCase(settingType)) {
				impAndExpSettings.setTitle(getBugSourceTitleByProjectId(projectId, "").toString());
			} else {
				impAndExpSettings.setTitle(getSourceTestCaseTitleByProjectId(projectId, "").toString());
			}
		}
		String tempLateName = "";
		if ("1".equalsIgnoreCase(settingType)) {
			tempLateName = "缺陷导入模板";
		} else {
			tempLateName = "用例导入模板";
		}
		JSONArray titles = JSONArray.fromObject(impAndExpSettings.getTitle());
		try {
			// Any failure while building or streaming the workbook is printed and turned into one
			// generic CustomServcieException.
			Workbook wb = ExcelUtil.getExcelTempLateByTiTle(titles, tempLateName, projectId);
			FileUtil.downloadExcel(wb, response, "(" + userInfo.getUserName() + ")" + tempLateName + ".xlsx");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomServcieException("下载失败，请稍后再试!");
		}
	}

	/**
	 * caseIds is a comma-separated list that is split without trimming, so "a, b" looks up " b".
	 * Uses the type 0 setting; attachments are included only when canExpOthersFile() allows it,
	 * and attachments missing on disk are skipped.
	 */
	@Override
	public void expTestCases(UserTest userInfo, String projectId, String caseIds, HttpServletResponse response) {

		List<TestCase> cases = testCaseDao.findTestCasesForExport(projectId, Arrays.asList(caseIds.split(",")));
		Map<String, String> nameMap = new HashMap<String, String>();
		File excelfile = null;
		// Case names become zip folder names for attachments; cases that share a name share a
		// folder.
		for (TestCase tc : cases) {
			nameMap.put(tc.getId(), tc.getName());
		}

		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("userId", userInfo.getId());
		attr.put("projectId", projectId);
		attr.put("settingType", 0);
		List<ImpAndExpSettings> list = impAndExpSettingsDao.findSomeEntityByMap(attr);
		ImpAndExpSettings impAndExpSettings = null;
		if (list.size() > 0) {
			impAndExpSettings = list.get(0);
		} else {
			impAndExpSettings = new ImpAndExpSettings();
			impAndExpSettings.setTitle(getSourceTestCaseTitleByProjectId(projectId, "").toString());
		}

		JSONArray titles = JSONArray.fromObject(impAndExpSettings.getTitle());
		List<TestCaseFile> testcaseFiles = null;
		if (impAndExpSettings.canExpOthersFile()) {
			testcaseFiles = testCaseFileDao.findTestCaseFilesForExport(projectId, Arrays.asList(caseIds.split(",")));
		}

		try {
			File bugFile = null;
			Map<String, File> testcaseFile = new HashMap<String, File>();
			Map<String, File> testcaseFile2 = new HashMap<String, File>();
			if (testcaseFiles != null && testcaseFiles.size() > 0) {
				for (TestCaseFile fileBean : testcaseFiles) {
					bugFile = new File(FileUtil.getUpLoadFilePath() + savePath + fileBean.getSaveName());
					if (bugFile.exists()) {
						if (nameMap.containsKey(fileBean.getTestcaseId())) {
							// Zip entry key is caseName/millis-fileName, for example
							// "Login/<millis>-shot.png"; the case id is the folder when the case
							// was not among the exported ones.
							testcaseFile.put(nameMap.get(fileBean.getTestcaseId()) + File.separator + new Date().getTime() + "-"
									+ fileBean.getFileName(), bugFile);
						} else {
							testcaseFile.put(fileBean.getTestcaseId() + File.separator + new Date().getTime() + "-"
									+ fileBean.getFileName(), bugFile);
						}
						// Keyed by case id, so for a case with several attachments only the last
						// existing file is kept for ExcelUtil.
						testcaseFile2.put(fileBean.getTestcaseId(), bugFile);
					}
				}
			}
			// Same ";" fallback as the import, so segments written here split the same way on
			// re-import.
			if (StringUtil.isEmpty(impAndExpSettings.getCatalogFlag())) {
				impAndExpSettings.setCatalogFlag(";");
			}
			Workbook wb = ExcelUtil.expTestCases(titles, "用例导出", cases, impAndExpSettings.getCatalogFlag(), testcaseFile2);
			// The workbook is written to a temp file so it can be zipped beside the attachments;
			// the finally block deletes it on success or failure.
			excelfile = File.createTempFile("用例导出", ".xlsx", new File(FileUtil.getUpLoadFilePath() + savePath));
			FileOutputStream fileOut = new FileOutputStream(excelfile);
			wb.write(fileOut);
			fileOut.close();
			// The workbook goes into the zip under a fixed entry name beside the per-case folders.
			testcaseFile.put("用例导出" + "导出.xlsx", excelfile);
			ZipUtil.downLoadExcelFiles(wb, "用例导出", testcaseFile, response);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CustomServcieException("下载失败，请稍后再试!");
		} finally {
			if (excelfile != null) {
				excelfile.delete();
			}
		}

	}

	/**
	 * Loads the type 0 setting (default: full catalogue, ";" separator), parses rows with those
	 * columns and the project's case dynamic fields, builds the project's group tree, then for
	 * each case resolves its group path and inserts the case, its steps and its dynamic values. An
	 * exception thrown partway does not undo, in this method, the rows already inserted.
	 */
	@Override
	public Result impTestCase(MultipartFile file, String projectId, UserTest userInfo) throws Exception {
		Result result = new Result();
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("userId", userInfo.getId());
		attr.put("projectId", projectId);
		attr.put("settingType", 0);
		List<ImpAndExpSettings> list = impAndExpSettingsDao.findSomeEntityByMap(attr);
		ImpAndExpSettings impAndExpSettings = null;
		if (list.size() > 0) {
			impAndExpSettings = list.get(0);
		} else {
			impAndExpSettings = new ImpAndExpSettings();
			impAndExpSettings.setCatalogFlag(";");
			impAndExpSettings.setTitle(getSourceTestCaseTitleByProjectId(projectId, "").toString());
		}

		DynamicField t = new DynamicField();
		t.setProjectId(projectId);
		t.setModule("case");
		List<DynamicField> entrity = dynamicFieldService.queryByEntrity(t);
		JSONArray titles = JSONArray.fromObject(impAndExpSettings.getTitle());

		List<TestCase> testCases = ExcelUtil.impTestCase(file, projectId, userInfo, titles, entrity);
		// 保存的设置没有分隔符时同导出一样用 ";"
		if (StringUtil.isEmpty(impAndExpSettings.getCatalogFlag())) {
			impAndExpSettings.setCatalogFlag(";");
		}

		String[] groupNames = null;
		List<TestCaseGroup> groups = null;
		DynAttrValue dynAttrValue = null;

		// attr is reused; clearing it leaves projectId as the only filter for the group query.
		attr.clear();
		attr.put("projectId", projectId);

		if (testCases.size() > 0) {
			groups = testCaseGroupDao.findSomeEntityByMap(attr);
			// Root groups are indexed by name, so with duplicate root names the last one wins;
			// every group is also indexed by id for parent lookup.
			Map<String, TestCaseGroup> rootNode = new HashMap<String, TestCaseGroup>();
			Map<String, TestCaseGroup> nodeMap = new HashMap<String, TestCaseGroup>();

			for (TestCaseGroup group : groups) {
				if (group.checkIsRootNode()) {
					rootNode.put(group.getName(), group);
				}
				nodeMap.put(group.getId(), group);
			}
			TestCaseGroup temp = null;
			// The second pass runs only after nodeMap is complete, so it links children to parents
			// whatever order the groups come back in. A group whose parent id is unknown is not
			// linked under any group.
			for (TestCaseGroup group : groups) {
				if (nodeMap.containsKey(group.getParentId())) {
					temp = nodeMap.get(group.getParentId());
					temp.getNodes().add(group);
				}
			}
			String groupName = null;
			Integer orderCodeOfProject = 0;
			for (TestCase testcase : testCases) {
				groupName = testcase.getGroupName();
				if (StringUtil.isEmpty(groupName)) {
					throw new CustomServcieException("用例组不能为空！！");
				}
				// String.split treats catalogFlag as a regular expression. "Root;Login;Valid"
				// gives ["Root","Login","Valid"]; only the first segment is trimmed before the
				// root lookup, and deeper segments must match exactly.
				groupNames = groupName.split(impAndExpSettings.getCatalogFlag());
				if (!rootNode.containsKey(groupNames[0].trim())) {
					throw new CustomServcieException("找不到根节点，请从已经存在根节点开始写用例组！！");
				}
				temp = rootNode.get(groupNames[0].trim());
				temp = getTagetNodeOfImpData(temp, groupNames, 1);
				if (temp == null) {
					throw new CustomServcieException("找不到用例组，请检查用例组是否正确！！");
				}
				// The maximum is queried again for each case, so consecutive inserts count up:
				// with a max of 7 the first case gets 8, and the next query returns 8, giving 9.
				orderCodeOfProject = testCaseDao.getMaxOrderCodeOfProject(projectId);
				if (orderCodeOfProject == null) {
					orderCodeOfProject = 0;
				}
				testcase.setProjectId(projectId);
				testcase.setGroupId(temp.getId());
				testcase.setId(UUIDUtil.uuid());
				testcase.setCreateTime(new Date());
				testcase.setCreateUserId(userInfo.getId());
				testcase.setCreateUserName(userInfo.getUserName());

				testcase.setOrderCodeOfProject(orderCodeOfProject + 1);

				testCaseDao.addSingleEntity(testcase);
				// The same variable is reused as a step counter starting at 1, so steps get order
				// codes "1", "2", ... in list order.
				orderCodeOfProject = 1;
				// 上传测试步骤
				for (TestCaseStep step : testcase.getStepList()) {
					step.setId(UUIDUtil.uuid());
					step.setCaseId(testcase.getId());
					step.setCreateUserId(userInfo.getId());
					step.setCreateTime(new Date());
					step.setOrderCode(String.valueOf(orderCodeOfProject++));
					testCaseStepDao.addSingleEntity(step);
				}
				// 上传动态属性
				for (DynamicField df : testcase.getFields()) {
					// Each parsed field carries its value object; setting the instance id ties the
					// value to the new case's id.
					dynAttrValue = df.getDynAttrValue();
					dynAttrValue.setInstanceId(testcase.getId());
					try {
						// Date-type fields are parsed with StringUtil.sdfShort; a parse failure
						// aborts the import with a message showing the expected format.
						if ("Date".equalsIgnoreCase(df.getDisplayType())) {
							dynAttrValue.setDateValue(StringUtil.sdfShort.parse(dynAttrValue.getStrValue()));
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new CustomServcieException("自定义属性日期类型错误，格式为2017-12-23");
					}

					dynAttrValueService.addEntrity(dynAttrValue);
				}
			}
			result.setSuccess(true);
			result.setMsg("操作成功！");
			return result;
		} else {
			result.setSuccess(false);
			result.setMsg("导入数据失败,获取导入的数据失败！!");
			return result;
		}

	}

	/**
	 * Bug counterpart of the test case catalogue: fixed columns, then the project's "bug" dynamic
	 * fields as "bf_" plus the id. Name, role and handler are always selected and defselected; the
	 * others keep only their previous "selected" flags.
	 */
	private JSONArray getBugSourceTitleByProjectId(String projectId, String oldTitle) {
		JSONObject obj = null;
		JSONArray array = new JSONArray();
		Map<String, Boolean> oldSelected = new HashMap<String, Boolean>();
		if (StringUtil.isNotEmpty(oldTitle)) {
			JSONArray jsonArray = JSONArray.fromObject(oldTitle);
			for (int i = 0; i < jsonArray.size(); i++) {
				obj = (JSONObject) jsonArray.get(i);
				if (obj.containsKey("selected")) {
					oldSelected.put(obj.getString("id"), obj.getBoolean("selected"));
				}
			}
		}

		obj = new JSONObject();
		obj.put("id", "b_id");
		obj.put("title", "缺陷ID");
		obj.put("onlyExp", true);
		if (oldSelected.containsKey("b_id")) {
			obj.put("selected", oldSelected.get("b_id"));
		}
		array.add(obj);

		obj = new JSONObject();
		obj.put("id", "b_bugName");
		obj.put("title", "缺陷名称");
		obj.put("selected", true);
		obj.put("defselected", true);
		array.add(obj);

		obj = new JSONObject();
		obj.put("id", "b_projectName");
		obj.put("title", "项目名称");
		obj.put("onlyExp", true);
		if (oldSelected.containsKey("b_projectName")) {
			obj.put("selected", oldSelected.get("b_projectName"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "b_creUserName");
		obj.put("title", "提交者");
		obj.put("onlyExp", true);
		if (oldSelected.containsKey("b_creUserName")) {
			obj.put("selected", oldSelected.get("b_creUserName"));
		}
		array.add(obj);

		obj = new JSONObject();
		obj.put("id", "b_bugCreateTime");
		obj.put("title", "创建时间");
		obj.put("onlyExp", true);
		if (oldSelected.containsKey("b_bugCreateTime")) {
			obj.put("selected", oldSelected.get("b_bugCreateTime"));
		}
		array.add(obj);

		obj = new JSONObject();
		obj.put("id", "b_bugStateName");
		obj.put("title", "缺陷状态");
		obj.put("onlyExp", true);
		if (oldSelected.containsKey("b_bugStateName")) {
			obj.put("selected", oldSelected.get("b_bugStateName"));
		}
		array.add(obj);

		obj = new JSONObject();
		obj.put("id", "b_bugRoleName");
		obj.put("title", "角色");
		obj.put("selected", true);
		obj.put("onlyExp", true);
		obj.put("defselected", true);
		array.add(obj);

		obj = new JSONObject();
		obj.put("id", "b_appUserName");
		obj.put("title", "处理人");
		obj.put("selected", true);
		obj.put("defselected", true);
		array.add(obj);

		obj = new JSONObject();
		obj.put("id", "b_bugModel");
		obj.put("title", "项目模块");
		if (oldSelected.containsKey("b_bugModel")) {
			obj.put("selected", oldSelected.get("b_bugModel"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "b_bugCategory");
		obj.put("title", "缺陷类别");
		if (oldSelected.containsKey("b_bugCategory")) {
			obj.put("selected", oldSelected.get("b_bugCategory"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "b_bugLevel");
		obj.put("title", "缺陷等级");
		if (oldSelected.containsKey("b_bugLevel")) {
			obj.put("selected", oldSelected.get("b_bugLevel"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "b_bugFrequency");
		obj.put("title", "出现频率");
		if (oldSelected.containsKey("b_bugFrequency")) {
			obj.put("selected", oldSelected.get("b_bugFrequency"));
		}
		array.add(obj);
		obj = new JSONObject();
		obj.put("id", "b_bugDesc");
		obj.put("title", "缺陷描述");
		if (oldSelected.containsKey("b_bugDesc")) {
			obj.put("selected", oldSelected.get("b_bugDesc"));
		}
		array.add(obj);

		DynamicField t = new DynamicField();
		t.setModule("bug");
		t.setProjectId(projectId);
		List<DynamicField> list = dynamicFieldService.queryByEntrity(t, "");
		for (DynamicField df : list) {
			obj = new JSONObject();
			obj.put("id", "bf_" + df.getId());
			obj.put("title", df.getName());
			if (oldSelected.containsKey("bf_" + df.getId())) {
				obj.put("selected", oldSelected.get("bf_" + df.getId()));
			}
			array.add(obj);
		}
		// Called for its effect of storing this project's drop-down definitions in bugTemplateMap.
		getBugDefData(projectId);

		return array;
	}

	/**
	 * bugTemplateDefData is static and reassigned on every getBugDefData call; bugTemplateMap is
	 * public, keyed by project id and reachable from other classes.
	 */
	private static JSONObject bugTemplateDefData = null;
	public static Map<String, JSONObject> bugTemplateMap = new ConcurrentHashMap<String, JSONObject>();

	/**
	 * Synchronized on this bean. Returns drop-down definitions keyed by column id. Frequency,
	 * level and category lists are built only the first time a project is seen; later calls reuse
	 * the cached object. The module list comes from the project's proModel split on ";", and the
	 * result is stored back in the map.
	 */
	public synchronized JSONObject getBugDefData(String projectId) {
		bugTemplateDefData = new JSONObject();
		JSONObject defData = new JSONObject();
		defData.put("type", "dropDownList");
		JSONArray data = null;
		// On a cache hit the cached object itself is returned and may have its b_bugModel entry
		// replaced below.
		if (bugTemplateMap.containsKey(projectId)) {
			bugTemplateDefData = bugTemplateMap.get(projectId);
		} else {
			data = new JSONArray();
			data.add("经常");
			data.add("偶发");
			data.add("无法重现");
			defData.put("data", data);
			bugTemplateDefData.put("b_bugFrequency", defData);
			data = new JSONArray();
			data.add("低级");
			data.add("中级");
			data.add("高级");
			data.add("加急");
			defData.put("data", data);
			bugTemplateDefData.put("b_bugLevel", defData);

			data = new JSONArray();
			data.add("功能缺陷");
			data.add("功能建议");
			data.add("数据错误");
			data.add("界面建议");
			data.add("安全问题");
			data.add("系统崩溃");
			defData.put("data", data);
			bugTemplateDefData.put("b_bugCategory", defData);

		}
		Project singleEntity = projectDao.findSingleEntity(projectId);
		// With an empty proModel nothing is written here, so a cached object keeps whatever
		// b_bugModel entry it already had.
		if (StringUtil.isNotEmpty(singleEntity.getProModel())) {
			String[] strings = singleEntity.getProModel().split(";");
			data = new JSONArray();
			for (String key : strings) {
				data.add(key);
			}
			defData.put("data", data);
			bugTemplateDefData.put("b_bugModel", defData);
		}
		bugTemplateMap.put(projectId, bugTemplateDefData);
		return bugTemplateDefData;

	}

	/**
	 * Walks down from a root, matching groupNames[index] exactly (no trim) against child names;
	 * the first match wins. It returns the node once all segments are used, or null if any segment
	 * has no match. Example: ["Root","Login"] from index 1 finds Root's child "Login", recurses
	 * with index 2 and returns it. split drops trailing empties, so "Root;Login;" resolves the
	 * same way.
	 */
	private TestCaseGroup getTagetNodeOfImpData(TestCaseGroup temp, String[] groupNames, int index) {
		if (index >= groupNames.length) {
			return temp;
		}
		for (TestCaseGroup group : temp.getNodes()) {
			if (group.getName().equals(groupNames[index])) {
				return getTagetNodeOfImpData(group, groupNames, index + 1);
			}
		}
		return null;
	}

	/**
	 * Bugs are selected entirely by sParam; projectId is used only to find the user's type 1
	 * setting. Attachments resolve under baseFilePath, and the method throws when sParam matches
	 * no bugs.
	 */
	@Override
	public void downBugExcel(UserTest userInfo, String projectId, HttpServletResponse response, Map<String, Object> sParam) {

		List<Bug> bugs = bugDao.getBugsForExp(sParam);
		Map<String, String> bugNameMap = new HashMap<String, String>();
		for (Bug bug : bugs) {
			// Bug ids are converted to strings to match BugFile.getBugId() keys.
			bugNameMap.put(bug.getId().toString(), bug.getBugName());
		}
		File excelfile = null;

		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("userId", userInfo.getId());
		attr.put("projectId", projectId);
		attr.put("settingType", 1);
		List<ImpAndExpSettings> list = impAndExpSettingsDao.findSomeEntityByMap(attr);
		ImpAndExpSettings impAndExpSettings = null;
		if (list.size() > 0) {
			impAndExpSettings = list.get(0);
		} else {
			impAndExpSettings = new ImpAndExpSettings();
			impAndExpSettings.setTitle(getBugSourceTitleByProjectId(projectId, "").toString());
		}

		List<BugFile> bugfiles = null;
		if (impAndExpSettings.canExpOthersFile()) {
			// Attachments are fetched with the same sParam as the bugs, so they cover the same
			// selection.
			bugfiles = bugFileDao.findFileForExpBug(sParam);
		}
		if (bugs != null && bugs.size() > 0) {
			try {
				File bugFile = null;
				Map<String, File> bugFiles = new HashMap<String, File>();
				Map<String, Integer> bugFilesize = new HashMap<String, Integer>();
				if (bugfiles != null && bugfiles.size() > 0) {
					for (BugFile fileBean : bugfiles) {
						bugFile = new File(baseFilePath + fileBean.getFlpath());
						if (bugFile.exists()) {
							if (bugNameMap.containsKey(fileBean.getBugId())) {
								bugFiles.put(bugNameMap.get(fileBean.getBugId()) + File.separator + new Date().getTime() + "-"
										+ fileBean.getOldFlName(), bugFile);
							} else {
								bugFiles.put(fileBean.getBugId() + File.separator + new Date().getTime() + "-" + fileBean.getOldFlName(),
										bugFile);
							}

							// Counts only attachments found on disk. Example: bug 12 with two
							// existing files gives {"12":2}, which ExcelUtil receives as
							// bugFilesize.
							if (bugFilesize.containsKey(fileBean.getBugId())) {
								bugFilesize.put(fileBean.getBugId(), bugFilesize.get(fileBean.getBugId()) + 1);
							} else {
								bugFilesize.put(fileBean.getBugId(), 1);
							}
						}
					}
				}

				Workbook wb = ExcelUtil.expBug(JSONArray.fromObject(impAndExpSettings.getTitle()), "项目缺陷", bugs,
						impAndExpSettings.getCatalogFlag(), bugFilesize);
				excelfile = File.createTempFile("缺陷导出", ".xlsx", new File(baseFilePath));
				FileOutputStream fileOut = new FileOutputStream(excelfile);
				wb.write(fileOut);
				fileOut.close();
				// The workbook's zip entry is named after the first bug's project name.
				bugFiles.put("(" + bugs.get(0).getProjectName() + ")缺陷导出.xlsx", excelfile);
				ZipUtil.downLoadExcelFiles(wb, "缺陷导出", bugFiles, response);
			} catch (Exception e) {
				e.printStackTrace();
				throw new CustomServcieException("下载失败，请稍后再试!");
			} finally {
				if (excelfile != null) {
					excelfile.delete();
				}
			}
		} else {
			throw new CustomServcieException("下载失败，没有可下载数据！");
		}
	}

	/**
	 * Loads the type 1 setting, parses rows with the project's bug dynamic fields, then rejects
	 * projects whose proType is "0". Each bug is placed in the workflow's first state, assigned to
	 * a project member found by user name with a role the workflow allows to process, inserted,
	 * given a workflow instance, its dynamic values and a history row.
	 */
	@Override
	public Result uploadFileForImpBug(MultipartFile file, String projectId, UserTest userInfo) throws Exception {
		Result result = new Result();
		Map<String, Object> attr = new HashMap<String, Object>();
		attr.put("userId", userInfo.getId());
		attr.put("projectId", projectId);
		attr.put("settingType", 1);
		List<ImpAndExpSettings> list = impAndExpSettingsDao.findSomeEntityByMap(attr);
		ImpAndExpSettings impAndExpSettings = null;
		if (list.size() > 0) {
			impAndExpSettings = list.get(0);
		} else {
			impAndExpSettings = new ImpAndExpSettings();
			impAndExpSettings.setTitle(getBugSourceTitleByProjectId(projectId, "").toString());
		}
		DynamicField t = new DynamicField();
		t.setProjectId(projectId);
		t.setModule("bug");
		List<DynamicField> entrity = dynamicFieldService.queryByEntrity(t);
		JSONArray titles = JSONArray.fromObject(impAndExpSettings.getTitle());

		List<Bug> Bugs = ExcelUtil.impBugs(file, projectId, userInfo, titles, entrity);
		DynAttrValue dynAttrValue = null;
		Project project = projectService.queryProjectById(projectId);
		// The check runs after parsing but before any insert, so rejected projects write nothing.
		if ("0".equalsIgnoreCase(project.getProType())) {
			throw new CustomServcieException("失败,暂时不支持众测项目导入缺陷!");
		}
		if (Bugs.size() > 0) {

			Project singleEntity = projectDao.findSingleEntity(projectId);

			Map<String, String> modelMap = new HashMap<String, String>();
			Map<String, UserApplyProject> menbersMap = new HashMap<String, UserApplyProject>();
			// Every imported bug starts in this first state of the project's workflow.
			WorkflowState state = workflowDefService.findTheFirstWorkflowStateByProcessDefinitionId(project.getProcessId());

			attr.clear();
			attr.put("projectId", projectId);
			// Members are indexed by user name to match the handler column; entries without a user
			// are skipped, and duplicate names keep the last one.
			List<UserApplyProject> menbers = userApplyProjectDao.queryUserOfProjectForImpAndExp(attr);
			for (UserApplyProject user : menbers) {
				if (user != null && user.getUser() != null) {
					menbersMap.put(user.getUser().getUserName(), user);
				}
			}

			Map<String, String> processRoleMap = new HashMap<String, String>();
			WorkflowDefinition workflowDefinition = workflowDefService.findWorkflowDefinitionById(project.getProcessId());
			// The comma-separated role ids are put in a map used as a set; empty pieces such as
			// the one in "a,,b" are ignored.
			String processingRolesId = workflowDefinition.getProcessingRolesId(); // 工作流：处理人角色

			if (StringUtil.isNotEmpty(processingRolesId)) {
				for (String processRoleId : processingRolesId.split(",")) {
					if (StringUtil.isNotEmpty(processRoleId)) {
						processRoleMap.put(processRoleId, processRoleId);
					}
				}
			}

			// Module names known to the project; an imported module not in this list is replaced
			// with a fixed default name.
			if (StringUtil.isNotEmpty(singleEntity.getProModel())) {

				String[] strings = singleEntity.getProModel().split(";");
				for (String key : strings) {
					modelMap.put(key, key);
				}

			}
			UserApplyProject userApplyProject = null;
			Integer bugId = null;
			for (Bug bug : Bugs) {

				bug.setBugCreateTime(new Date());
				bug.setProcessId(UUIDUtil.uuid());
				if (!modelMap.containsKey(bug.getBugModel())) {
					bug.setBugModel("全部模块");
				}
				// The handler must be a project member by exact user name, otherwise the whole
				// import stops at this row.
				if (!menbersMap.containsKey(bug.getAppUserName())) {
					throw new CustomServcieException("处理人在该项目中不存在!");
				}
				userApplyProject = menbersMap.get(bug.getAppUserName());
				bug.setBugAppUsId(userApplyProject.getUserId());
				if (userApplyProject.getListAllRole() == null || userApplyProject.getListAllRole().size() <= 0) {
					throw new CustomServcieException("处理人角色查询失败!");
				}
				// 取处理人第一个属于流程处理角色的角色
				for (Role role : userApplyProject.getListAllRole()) {
					if (processRoleMap.containsKey(role.getId())) {
						bug.setBugRole(role.getId());
						break;
					}
				}
				// No handler role matched the workflow's processing roles, so the row is rejected.
				if (StringUtil.isEmpty(bug.getBugRole())) {
					throw new CustomServcieException("失败,处理人角色和流程配置角色不符合");
				}

				bug.setBugUpTime(new Date());
				bug.setBugProId(projectId);
				bug.setBugCreUsId(userInfo.getId());

				bug.setBugState(state.getId());
				bug.setBugStateName(state.getName());
				// An empty level is stored as "0".
				if (StringUtil.isEmpty(bug.getBugLevel())) {
					bug.setBugLevel("0");
				}
				bugDao.addSingleEntity(bug);
				// 新缺陷的自增主键，自定义属性值按它关联
				bug.setId(bugDao.getLastId());

				// The bug's processId UUID is the key that ties the new workflow instance to this
				// bug.
				instanceService.startAndCreateWorkFlowInstance(project.getProcessId(), userInfo.getId(), bug.getProcessId());
				for (DynamicField df : bug.getFields()) {
					dynAttrValue = df.getDynAttrValue();
					dynAttrValue.setInstanceId(String.valueOf(bug.getId()));
					try {
						if ("Date".equalsIgnoreCase(df.getDisplayType())) {
							dynAttrValue.setDateValue(StringUtil.sdfShort.parse(dynAttrValue.getStrValue()));
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw new CustomServcieException("自定义属性日期类型错误，格式为2017-12-23");
					}
					dynAttrValueService.addEntrity(dynAttrValue);
				}
				// The history row takes its bug id from a second getLastId call made after the
				// dynamic values are stored.
				bugId = bugDao.getLastId();
				BugHistory history = new BugHistory();
				history.setId(UUIDUtil.uuid());
				history.setBugId(bugId.toString());
				history.setProjectId(project.getId());
				history.setUserId(bug.getBugCreUsId());
				history.setOpertype(bug.getBugStateName());
				history.setCreateTime(new Date());
				// History records the creator, the starting state name as the operation and the
				// next handler's user name.
				history.setRemark("下一个处理人是 : " + bug.getAppUserName());
				historyDao.addSingleEntity(history);
			}

			result.setSuccess(true);
			result.setMsg("操作成功！");
			return result;
		} else {
			result.setSuccess(false);
			result.setMsg("导入数据失败,获取导入的数据失败！!");
			return result;
		}

	}
}
