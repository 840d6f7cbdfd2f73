package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.base.CommonService;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;

import java.util.List;
import java.util.Map;

/**
 * Title: UserTestService
 * Description: 用户测试实体类相关操作，实现登录，注册，注册激活等功能
 */
public interface UserTestService extends CommonService<UserTest> {

    /**
     * 分页查询所有用户测试中的用户
     * @param map 查询条件
     * @param pageInfo PageInfo
     * @return PageInfo<UserTest>
     */
    PageInfo<UserTest> queryUserTestByPageInfo(Map<String, Object> map, PageInfo<UserTest> pageInfo);


    /**
     * 根据用户邮箱查询用户信息
     * @param email 邮箱
     * @return UserTest
     */
    UserTest queryUserTestByEmail(String email);

    /**
     * 直接返回第一条用户信息
     * @param loginName 通过登录名查询用户测试实体
     * @return
     */
    UserTest queryLoginUser(String loginName);

    /**
     * 改变用户权益等级
     * @param userTest 包含用户测试id和用户测试等级
     * @return
     */
    Result editUserTestType(UserTest userTest);

    /**
     * 根据字段查询用户信息lits
     * @param map
     * @return
     */
    List<UserTest> queryUserTestByMap(Map<String, Object> map);

    /***
     * TCE系统用户登录方法
     * 
     * @param loginName
     *            //用户登陆名
     * @param password
     *            //用户登陆密码
     * @return
     */
    UserTest loginTCE(String loginName, String password);

    /**
     *重置密码
     * @param id
     * @return 随机生成的新密码
     */
    String resettingPassword(String id);

}
