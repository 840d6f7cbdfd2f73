package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.Bug;
import com.ixvavex.tce.entity.BugFile;
import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Title: IBugService
 * Description: 提供bug相关操作，缺陷详情，新建bug，编辑bug，显示bug列表,增量bug,预览下载附件,审计中admin回复
 */
public interface IBugService extends CommonService<Bug> {
    /**
     * Purpose: 缺陷模块左侧导航和列表展示实现
     * @param params key（roId(角色id)、userId(用户id)、groupId(留意人分组id)、version(版本)、
     *              kfyCs(预计完成开始时间)、kfvCe(预计完成结束时间)、fixdCs(实际完成开始时间)、fixdCe(实际完成结束时间)、
     *              qxyr(缺陷提出人)、qxjb(缺陷级别)、qxlx(缺陷类型)、qxms(缺陷描述)、createTimeS(创建日期开)、createTimeE(创建日期结束)、
     *              keyword(关键字)、processId(用户当前流程)、bslx(表示查询类型：my，CollectionUser，my-maker)
     * @return PageInfo<Bug>
     */
    PageInfo<Bug> listBug(Map<String, Object> params);

    /**
     * 根据角色获得角色能添加的用户测试实体lst
     * @param params projectId和roleId(String)
     * @return
     */
    List<UserTest> getUserTestByroIdOrProId(Map<String, Object> params);

    /**
     * createBug() 保存bug实体和附件
     * 
     * @param bug用例实体
     * @param ls文件实体list
     * @param userTest 用户信息
     * @param sfjh 是否集成
     * @param request HttpServletRequest
     */
    void addEntrity(Bug bug, List<BugFile> ls, UserTest userTest, Boolean sfjh, HttpServletRequest request) throws ServiceException;

    /**
     * 同步的createBug() 保存bug实体和附件
     *
     * @param bug用例实体
     * @param ls文件实体list
     * @param userTest 用户信息
     * @param sfjh 是否集成
     * @param request HttpServletRequest
     */
    void addEntritySync(Bug bug, List<BugFile> ls, UserTest userTest, Boolean sfjh, HttpServletRequest request) throws ServiceException;
    /**
     * updateBug() 更新bug实体和附件
     * 
     * @param bug bug实体
     * @param ls 文件实体list
     * @param idsLs 被删除文件id
     * @param userTest 用户信息
     * @param sfjh true是，false否
     * @param request HttpServletRequest
     */
    void updateEntrity(Bug bug, List<BugFile> ls, List<String> idsLs, UserTest userTest, Boolean sfjh, HttpServletRequest request)
            throws ServiceException;

    /**
     * 查询缺陷是否存在
     * 
     * @param id 缺陷编号
     * @return Bug
     */
    Bug queryBugDetail(String id);

    /**
     * 根据编号查询缺陷集合
     * 
     * @param ids 缺陷编号
     * @return List<Bug>
     */
    List<Bug> queryByIds(List<String> ids);

    /**
     * 查询项目中是否存在缺陷
     * 
     * @param id 项目编号
     * @return Result
     */
    Result whetherHaveBugByProjectId(String id);

    /**
     * 统计项目缺陷，缺陷统计，第一象限，及时率柱状图统计
     * @param projectId 项目id
     * @param type 类型 column、pie、table、line
     * @param series 主数据类型，bugState,bugLevel,bugModel
     * @param subSeries 次数据类型，bugState,bugLevel,bugModel
     * @param startDate 开始时间
     * @param lastDate 结束时间,统计startDate至该日期
     * @return
     */
    Object analysisBug(String projectId, String type, String series, String subSeries, Date startDate, Date lastDate) throws ParseException;
    /**
     * 批量修改缺陷提出人，修改缺陷级别
     * @param map List<String> ids
     *		String value
     *		String name
     */
    void updateBugByMap(Map<String, Object> map, UserTest userTest, Boolean sfjh);

    /**
     * 集成接口(更新app用户提交的bug为已解决)
     * @param bugs 缺陷id集合
     * @param userTest 解决缺陷的人
     * @param type 缺陷的所属项目集合
     */
    void upBatchAppUsBug(List<Bug> bugs, UserTest userTest, String type);

    /**
     * 测试后台  APP提交的缺陷列表展示
     * @param params
     *        key(proId:缺陷所属项目id,bugDesc:缺陷描述,bugType:缺陷类型,bugGrade:缺陷等级，wtScrn:问题截图，devicenum:设备号
     *        ,thrdtype:是否疑难杂症，cs:是否测试,createTimeS:解决起始时间,createTimeE:解决结束时间)
     * @return
     */
    PageInfo<Bug> listAdminAppBug(Map<String, Object> params);
}
