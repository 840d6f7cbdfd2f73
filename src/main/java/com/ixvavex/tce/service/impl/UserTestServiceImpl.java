/*
 * Spring service for UserTest accounts covering registration defaults, paged and map queries,
 * email login, password reset and an administrator change of account type, limits and permissions.
 * The administrator path compares the requested values with the stored user and turns the
 * differences into a description. It saves that description as a zero-price Order through
 * IOrderService and only then writes the new values back. Persistence goes through UserTestDao,
 * which is also the DAO the inherited base class uses.
 */
package com.ixvavex.tce.service.impl;

import com.google.common.collect.Maps;
import com.ixvavex.tce.dao.UserTestDao;
import com.ixvavex.tce.entity.Order;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IOrderService;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.tce.service.UserTestService;
import com.ixvavex.tce.util.VerifyCodeUtils;
import com.fenrovex.common.StringUtil;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.bean.PageInfo;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.exception.ServiceException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.stereotype.Service;

@Service
public class UserTestServiceImpl extends AbstractCommonService<UserTest> implements UserTestService{
	
	@Resource
	private UserTestDao testDao;
	@Resource
    private IOrderService orderService;
	@Resource
	private IProcessService processService;

	/**
	 * Overwrites any counters, status, money and id the caller supplied, so a registration starts
	 * from zero values with a fresh UUID and the user name copied as nickname.
	 */
	@Override
	public void addEntrity(UserTest t) throws ServiceException {
		t.setApplyProjectNum(0);
		t.setCreateTime(new Date());
		t.setDescription("");
		t.setId(UUIDUtil.uuid());
		t.setIntegral(0);
		t.setIsmember("1");
		t.setJoinProjectNum(0);
		t.setMoney(new BigDecimal("0"));
		t.setNickName(t.getUserName());
		t.setRegistertype((short) 2);
		t.setStatus((short) 0);
		// Runs after the id is assigned, so the user handed over already carries its new id, while
		// the user row itself is inserted only afterwards.
		processService.addDefaultStateGroup(t);//缺陷状态
		testDao.addSingleEntity(t);
		
	}

	@Override
	public PageInfo<UserTest> queryUserTestByPageInfo(Map<String, Object> map,
			PageInfo<UserTest> pageInfo) {
		// Writes the paging keys into the caller's map, so the caller sees them afterwards and the
		// count query below receives them too.
		map.put("pageNum", pageInfo.getStart());
		map.put("pageSize", pageInfo.getPageSize());
		List<UserTest> userTests = testDao.findUserTestByMap(map);
		Long count = testDao.countAllUserTestByMap(map);
		pageInfo.setData(userTests);
		pageInfo.setCountRows(count);
		return pageInfo;
	}

	@Override
	public UserTest queryUserTestByEmail(String email) {
		return testDao.queryUserTestByEmail(email);
	}

	@Override
	protected CommonDao<UserTest> getCommonDao() {
		return testDao;
	}

	@Override
	public UserTest queryLoginUser(String id) {
		return testDao.queryUserTestById(id);
	}

	/**
	 * Returns a Result rather than throwing. It reports failure for an unknown id or a smaller
	 * member spec, and success with nothing saved when no difference is found. Otherwise it
	 * reports success after both the order and the user are written.
	 */
	@Override
	public Result editUserTestType(UserTest userTest) {
		Result result = new Result();
        UserTest user = queryById(userTest.getId());
        if (user != null) {
            // The member spec can only stay the same or grow; for example, stored 2 and requested
            // 1 is rejected before any order is built.
            if (user.getJoinProjectMaxPeople() > userTest.getJoinProjectMaxPeople()) {
                result.setSuccess(false);
                result.setMsg("项目成员规格不能小于当前规格！");
                return result;
            }
        	Order order = new Order();
        	order.setId(UUIDUtil.uuid());
            order.setOrderNumber(UUIDUtil.getOrderNo());
            order.setUserId(userTest.getId());
            order.setCreateTime(new Date());
            order.setProjectPeopleSpec(userTest.getJoinProjectMaxPeople());
            // Stored as the change, not the new total: requesting 5 projects when 3 are stored
            // gives 2, which becomes the increase text.
            order.setProjectNumberSpec(userTest.getCanCreateProject()-user.getCanCreateProject());
            order.setOrderStatus(1);
            order.setAccountType(userTest.getUserType());
            order.setCanRoleManage(userTest.getCanProjectRoleManage());
            order.setCanProcessManage(userTest.getCanProcessManage());
            order.setCanModelManage(userTest.getCanModelManage());
            // The comparison needs the stored values, so it must run before the user fields are
            // overwritten below.
            String orderContent = getOrderContentAdmin(user, order);
            // Null means nothing differs, so neither an order nor a user update is written.
            if (StringUtil.isNull(orderContent)) {
                result.setSuccess(true);
                result.setMsg("操作成功");
                return result;
            }
            order.setOrderContent(orderContent);
            order.setOrderPrice(new BigDecimal(0));
            order.setRemark("管理员修改!");
            orderService.addEntrity(order);
            user.setJoinProjectMaxPeople(userTest.getJoinProjectMaxPeople());
            user.setCanCreateProject(userTest.getCanCreateProject());
            user.setCanModelManage(userTest.getCanModelManage());
            user.setCanProjectRoleManage(userTest.getCanProjectRoleManage());
            user.setCanProcessManage(userTest.getCanProcessManage());
            // A type change overrides the three flags just copied. Moving from 0 to 1 turns all of
            // them on, and moving from 1 to 0 turns all of them off.
            if (userTest.getUserType()==1&&user.getUserType()==0) {
                user.setUserType(userTest.getUserType());
                user.setCanProcessManage(1);
                user.setCanModelManage(1);
                user.setCanProjectRoleManage(1);
            }else if (userTest.getUserType()==0&&user.getUserType()==1) {
                user.setUserType(userTest.getUserType());
                user.setCanProcessManage(0);
                user.setCanModelManage(0);
                user.setCanProjectRoleManage(0);
            }
            updateEntrity(user);
            result.setSuccess(true);
            result.setMsg("操作成功");
        }else {
            result.setSuccess(false);
            result.setMsg("数据不存在！");
        }
        return result;
	}
	/**
	 * Appends one space-separated phrase per difference between the stored user and the order, and
	 * returns null when nothing differs. For example, type 0 upgraded with projectNumberSpec 2
	 * gives "升级为企业版 增加项目数*2".
	 */
	public String getOrderContentAdmin(UserTest userTest, Order order) {
        String orderContent = null;
        // Only a move between type 0 and a non-zero type produces text; a change between two
        // non-zero types adds nothing.
        if (order.getAccountType() != 0 && userTest.getUserType() == 0) {
            orderContent = "升级为企业版";
        }else if (userTest.getUserType() != 0 && order.getAccountType() == 0) {
            orderContent = "降为免费版";
        }
        if (order.getProjectNumberSpec() != 0) {
            if (order.getProjectNumberSpec() > 0) {
                if (orderContent != null) {
                    orderContent += " 增加项目数*" + order.getProjectNumberSpec();
                }else {
                    orderContent = "增加项目数*" + order.getProjectNumberSpec();
                }
            }else {
                if (orderContent != null) {
                    orderContent += " 减少项目数*" + order.getProjectNumberSpec();
                }else {
                    orderContent = "减少项目数*" + order.getProjectNumberSpec();
                }
            }
        }
        // Compares against the stored user's spec; the switch maps codes 0 to 3 to member range
        // labels.
        if (order.getProjectPeopleSpec() != userTest.getJoinProjectMaxPeople()) {
            String joinProjectMaxPeople = null;
            switch (order.getProjectPeopleSpec()) {
            case 0:
                joinProjectMaxPeople = "0-10";
                break;
            case 1:
                joinProjectMaxPeople = "0-30";
                break;
            case 2:
                joinProjectMaxPeople = "0-50";
                break;
            case 3:
                joinProjectMaxPeople = "50+";
                break;
            }
            if (orderContent != null) {
                orderContent += " 修改项目成员规格为" + joinProjectMaxPeople;
            }else {
                orderContent = "修改项目成员规格为" + joinProjectMaxPeople;
            }
        }

        // 判断角色管理权限
        if (userTest.getCanProjectRoleManage() != order.getCanRoleManage()) {
            if (order.getCanRoleManage() != 0) {
                if (orderContent != null) {
                    orderContent += " 开启角色管理权限";
                }else {
                    orderContent = "开启角色管理权限";
                }
            }else {
                if (orderContent != null) {
                    orderContent += " 关闭角色管理权限";
                }else {
                    orderContent = "关闭角色管理权限";
                }
            }
        }

        if (userTest.getCanProcessManage() != order.getCanProcessManage()) {
            if (order.getCanProcessManage() != 0) {
                if (orderContent != null) {
                    orderContent += " 开启流程缺陷定制权限";
                }else {
                    orderContent = "开启流程缺陷定制权限";
                }
            }else {
                if (orderContent != null) {
                    orderContent += " 关闭流程缺陷定制权限";
                }else {
                    orderContent = "关闭流程缺陷定制权限";
                }
            }
        }

        // 判断自定义模块属性权限
        if (userTest.getCanModelManage() != order.getCanModelManage()) {
            if (order.getCanModelManage() != 0) {
                if (orderContent != null) {
                    orderContent += " 开启自定义模块属性权限";
                }else {
                    orderContent = "开启自定义模块属性权限";
                }
            }else {
                if (orderContent != null) {
                    orderContent += " 关闭自定义模块属性权限";
                }else {
                    orderContent = "关闭自定义模块属性权限";
                }
            }
        }
        return orderContent;
    
	}

	@Override
	public List<UserTest> queryUserTestByMap(Map<String, Object> map) {
		return testDao.findSomeEntityByMap(map);
	}

	/**
	 * Looks the user up by email alone and checks only the first match, testing the plain password
	 * against the stored hash with Shiro's DefaultPasswordService.
	 */
	@Override
	public UserTest loginTCE(String email, String password) {
		Map<String, Object> map = Maps.newHashMap();
		map.put("email", email);
		List<UserTest> ulist = testDao.findSomeEntityByMap(map);
		// Returns null both when no user has the email and when the password does not match, so
		// callers cannot tell the two apart.
		if (ulist != null && ulist.size() > 0 && new DefaultPasswordService().passwordsMatch(password, ulist.get(0).getPassword())) {
			return ulist.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Replaces the password with a newly generated code and returns the plain code, because only
	 * its hash is stored.
	 */
	@Override
	public String resettingPassword(String id) {
		UserTest userTest = testDao.findSingleEntity(id);
		if(userTest == null) throw new com.sun.star.uno.RuntimeException("用户不存在！");
		String password = VerifyCodeUtils.generateVerifyCode(8, 1);
		userTest.setPassword(new DefaultPasswordService().encryptPassword(password));
		testDao.updateSingleEntity(userTest);
		return password;
	}

}
