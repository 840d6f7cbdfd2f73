package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.Project;
import com.ixvavex.tce.entity.TestCase;
import com.ixvavex.tce.entity.TestCaseFile;
import com.ixvavex.tce.entity.TestCaseGroup;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartFile;

/**
 * 用例相关service
 *
 */
public interface ITestCaseService {

    /**
     * 添加或修改用例组
     * @param userTest
     * @param group
     * @return
     */
    Result addOrUpdateTestCaseGroup(UserTest userTest, TestCaseGroup group);

    /**
     * 加载项目树结构
     * @param userTest
     * @param projectId
     * @return
     */
    Result loadAllGroupsOfProjectInTree(UserTest userTest, String projectId);

    /**
     * 删除用例组以及这个分组的用例
     * @param userTest
     * @param groupId
     * @return
     */
    Result deleteTestcaseGroup(UserTest userTest, String groupId);

    /**
     * 复制用例组
     * @param userTest
     * @param groupId
     * @return
     */
    Result copyTestCaseGroup(UserTest userTest, String groupId);

    /**
     * 分页查询用例组中的用例
     * @param userTest
     * @return
     */
    Result listTestCasesOfProject(UserTest userTest, PageInfo<TestCase> pageInfo, Map<String, Object> params);

    /**
     * 添加用例组脱敏用例
     * @param userTest
     * @return
     */
    Result addTestCase(UserTest userTest, TestCase testcase);

    /**
     * 删除用例组脱敏用例
     * @param userTest
     * @param ids
     * @return
     */
    Result deleteTestCaseByIds(UserTest userTest, String ids);

    /**
     * 复制/剪切脱敏用例到用例组
     * @param userTest
     * @param ids 用例id集合，逗号分隔
     * @param currentGroupId 用例组
     * @param optype 1剪切  2复制
     * @return
     */
    Result copyOrshearTestcases(UserTest userTest, String ids, String optype, String projectId, String currentGroupId);

    /**
     * 保存用例文件
     * @param file
     * @param testCaseFile
     * @param user
     * @return
     * @throws Exception 
     */
    Result saveTestcaseFile(MultipartFile file, TestCaseFile testCaseFile, UserTest user) throws Exception;

    /**
     * 根据用例id查用例文件
     * @param user
     * @param testCaseId
     * @return
     */
    Result listTestCaseFilesByTestcaseId(UserTest user, String testCaseId);
    /**
     * 根据用例文件id删除用例文件
     * @param user
     * @param fileId
     * @return
     */
    Result deleteTestcaseFile(UserTest user, String fileId);

    /**
     * 下载用例文件
     * @param user
     * @param fileId
     * @return
     */
    Result downloadTestCaseFile(UserTest user, String fileId);

    /**
     * TextCase界面 查询用例树
     * @param user
     * @param projectId
     * @return
     */
    Result loadAllGroupsCaseOfProjectInTree(UserTest user,String projectId);

    /**
     * 加载用例详情
     * @param user
     * @param testCaseId：测试用例id
     * @return
     */
    Result loadTestCaseDetail(UserTest user,String testCaseId);

    /**
     * 保存用例
     * @param user
     * @param testCase
     * @param steps
     * @return
     */
    Result saveTestCase(UserTest user,TestCase testCase,String[] steps,HttpServletRequest request);

    /**
     * 根据用例id加载所有有关联的用例步骤
     * @param userTest
     * @param testCaseId
     * @return
     */
    Result loadTestCaseSteps(UserTest userTest, String testCaseId);

    /**
     * 项目创建时，自动创建默认用例组
     * @param project
     * @param userTest
     */
    void createDefaultRootTestCaseGroup(Project project, UserTest userTest);

    /**
     * 查找该项目下的所有测试用例提交人,用于 分析
     *
     * @param currentUser
     * @param projectId
     * @return
     */
    Result findUsersOfProject(UserTest currentUser, String projectId);

    /**
     * 查找项目中在规定时间内用户提交的测试用例分组及数量
     * @param user
     * @param projectId
     * @param submitUser
     * @param startTimeStr
     * @return
     * @throws ParseException 
     */
	Result findTestcaseCommitCountOfProject(UserTest user, String projectId, String submitUser, String startTimeStr) throws ParseException;
	
	/**
	 * 更新用例组的父id
	 * @param user
	 * @param groupId
	 * @param newParentId
	 * @return
	 */
	Result updateTestCaseGroupParentId(UserTest user, String groupId, String newParentId);

	/** 保存多个测试用例的附件
	 * @param listFile 文件流
	 * @param projectId 项目id
	 * @param testcaseId 测试用例id
	 * @param userInfo 当前用户
	 * @return
	 * @throws Exception 
	 * @throws IOException 
	 */
	Result saveListTestcaseFile(List<MultipartFile> listFile, String projectId, String testcaseId, UserTest userInfo) throws IOException, Exception;
}
