/*
 * Implements the user sync web service by copying incoming transport models (User, USMobilePhone,
 * Order) into persistence entities and saving them through the injected DAOs and services. User
 * lists are saved on a background thread pool, while registration, order updates and phone changes
 * run on the caller's thread. Most operations return a JSON string with a boolean flag and, on
 * failure, the exception message. Registration also settles pending project invitations for the
 * new user's email. Order updates grant account rights only after the order's decrypted code
 * matches a configured value.
 */
package com.ixvavex.webservice.service.impl;

import com.ixvavex.tce.dao.UserTestDao;
import com.ixvavex.tce.entity.UserApplyProject;
import com.ixvavex.tce.entity.UserMobilePhone;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IOrderService;
import com.ixvavex.tce.service.IProcessService;
import com.ixvavex.tce.service.IUserApplyProjectService;
import com.ixvavex.tce.service.UserTestService;
import com.ixvavex.tce.service.impl.UserMobilePhoneService;
import com.ixvavex.webservice.model.Order;
import com.ixvavex.webservice.model.USMobilePhone;
import com.ixvavex.webservice.model.User;
import com.ixvavex.webservice.service.SyncUserService;
import com.fenrovex.common.ConfigUtil;
import com.fenrovex.encrypt.EncryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.jws.WebService;

import net.sf.json.JSONObject;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@WebService(endpointInterface = "com.ixvavex.webservice.service.SyncUserService")
public class SyncUserServiceImpl implements SyncUserService {

	/**
	 * Lets the user-list sync run off the request thread; only syncListUser uses it.
	 */
	@Resource
	private ThreadPoolTaskExecutor taskExecutor;
	@Resource
	private UserTestDao userTestDao;
	/**
	 * Writes phone records both during user sync and in the phone update, upsert and delete
	 * methods.
	 */
	@Resource
	private UserMobilePhoneService userMobilePhoneService;
	@Resource
	private IUserApplyProjectService userApplyProjectService;
	@Resource
	private IOrderService orderService;
	@Resource
	private IProcessService processService;
	/**
	 * Used only during registration, to load the approving user of each pending invitation.
	 */
	@Resource
	private UserTestService userTestService;
	
	/**
	 * 异步同步用户列表：已存在的用户更新，否则新增。
	 */
	@Override
	public String syncListUser(final List<User> listUser) {
		JSONObject json=new JSONObject();
		try {
			// The work is queued and the method returns at once, so flag true only means the task
			// was accepted. Exceptions thrown inside run() never reach the catch below or the
			// caller.
			taskExecutor.execute(new Runnable(){
				@Override
				public void run() {
					// Users are handled one after another; an exception on one ends the loop, so
					// later users in the list are not saved.
					for (User user : listUser) {
						Map<String, Object> parem = new HashMap<String, Object>();
						parem.put("id", user.getId());
						parem.put("email", user.getEmail());
						// Looks up by a map holding both id and email; when several rows come
						// back, only the first is updated.
						List<UserTest> userTeseOlds = userTestDao.findSomeEntityByMap(parem);
						if (userTeseOlds != null && userTeseOlds.size() > 0) {
							UserTest userTeseOld =userTeseOlds.get(0);
							userTeseOld.setAlipayAccount(user.getAlipayAccount());
							userTeseOld.setApplyProjectNum(user.getApplyProjectNum());
							userTeseOld.setCendTime(user.getCendTime());
							userTeseOld.setCity(user.getCity());
							userTeseOld.setClevel(user.getClevel());
							userTeseOld.setCompanyName(user.getCompanyName());
							userTeseOld.setCreateTime(user.getCreateTime());
							userTeseOld.setDescription(user.getDescription());
							userTeseOld.setEmail(user.getEmail());
							userTeseOld.setId(user.getId());
							userTeseOld.setIndustry(user.getIndustry());
							userTeseOld.setIntegral(user.getIntegral());
							userTeseOld.setIsmember(user.getIsmember());
							userTeseOld.setJoinProjectNum(user.getJoinProjectNum());
							userTeseOld.setLogintype(user.getLogintype());
							userTeseOld.setMicrosignal(user.getMicrosignal());
							userTeseOld.setMobilephone(user.getMobilephone());
							userTeseOld.setMoney(user.getMoney());
							userTeseOld.setNickName(user.getNickName());
							userTeseOld.setOpenId(user.getOpenId());
							// The incoming password is hashed with Shiro's DefaultPasswordService
							// before storage, which salts each hash, so syncing the same password
							// again stores a different value.
							userTeseOld.setPassword(new DefaultPasswordService().encryptPassword(user.getPassword()));
							userTeseOld.setPaymentcode(user.getPaymentcode());
							userTeseOld.setPosition(user.getPosition());
							userTeseOld.setProvince(user.getProvince());
							userTeseOld.setQqNumber(user.getQqNumber());
							userTeseOld.setRegistertype(user.getRegistertype());
							userTeseOld.setReserve1(user.getReserve1());
							userTeseOld.setReserve2(user.getReserve2());
							userTeseOld.setReserve3(user.getReserve3());
							userTeseOld.setReserve4(user.getReserve4());
							userTeseOld.setReserve5(user.getReserve5());
							userTeseOld.setReserve6(user.getReserve6());
							userTeseOld.setSkilled(user.getSkilled());
							userTeseOld.setStatus(user.getStatus());
							userTeseOld.setTel(user.getTel());
							userTeseOld.setTestExperience(user.getTestExperience());
							userTeseOld.setUserName(user.getUserName());
							userTeseOld.setUsPhotoId(user.getUsPhotoId());
							// Phones are written before the user row: an existing user's phones go
							// through a batch update, a new user's through a batch insert.
							if (user.getListUSMobilePhone() != null&& user.getListUSMobilePhone().size() > 0) {
								List<UserMobilePhone> listUMP = listUMP(user
										.getListUSMobilePhone());
								userMobilePhoneService.updateEntrityBatch(listUMP);
							}
							
							userTestDao.updateSingleEntity(userTeseOld);
						} else {
							UserTest userTest = new UserTest();
							userTest.setAlipayAccount(user.getAlipayAccount());
							userTest.setApplyProjectNum(user.getApplyProjectNum());
							userTest.setCendTime(user.getCendTime());
							userTest.setCity(user.getCity());
							userTest.setClevel(user.getClevel());
							userTest.setCompanyName(user.getCompanyName());
							userTest.setCreateTime(user.getCreateTime());
							userTest.setDescription(user.getDescription());
							userTest.setEmail(user.getEmail());
							userTest.setId(user.getId());
							userTest.setIndustry(user.getIndustry());
							userTest.setIntegral(user.getIntegral());
							userTest.setIsmember(user.getIsmember());
							userTest.setJoinProjectNum(user.getJoinProjectNum());
							userTest.setLogintype(user.getLogintype());
							userTest.setMicrosignal(user.getMicrosignal());
							userTest.setMobilephone(user.getMobilephone());
							userTest.setMoney(user.getMoney());
							userTest.setNickName(user.getNickName());
							userTest.setOpenId(user.getOpenId());
							userTest.setPassword(new DefaultPasswordService().encryptPassword(user.getPassword()));
							userTest.setPaymentcode(user.getPaymentcode());
							userTest.setPosition(user.getPosition());
							userTest.setProvince(user.getProvince());
							userTest.setQqNumber(user.getQqNumber());
							userTest.setRegistertype(user.getRegistertype());
							userTest.setReserve1(user.getReserve1());
							userTest.setReserve2(user.getReserve2());
							userTest.setReserve3(user.getReserve3());
							userTest.setReserve4(user.getReserve4());
							userTest.setReserve5(user.getReserve5());
							userTest.setReserve6(user.getReserve6());
							userTest.setSkilled(user.getSkilled());
							userTest.setStatus(user.getStatus());
							userTest.setTel(user.getTel());
							userTest.setTestExperience(user.getTestExperience());
							userTest.setUserName(user.getUserName());
							userTest.setUsPhotoId(user.getUsPhotoId());
							if (user.getListUSMobilePhone() != null&& user.getListUSMobilePhone().size() > 0) {
								List<UserMobilePhone> listUMP = listUMP(user.getListUSMobilePhone());
								userMobilePhoneService.addEntrityBatch(listUMP);
							}
							
							userTestDao.addSingleEntity(userTest);
							// New users also get a default state group from the process service,
							// called after the insert with the saved entity.
							processService.addDefaultStateGroup(userTest);
						}
					}
				}
			});
			json.put("flag", true);
		}catch(Exception e ){
			e.printStackTrace();
			json.put("flag", false);
			json.put("message", e.getMessage());
		}
		
		return json.toString();
	}

	/**
	 *  按map中的字段同步更新已存在的用户。
	 */
	@Override
	public String syncUpdateUser(Map<String, Object> map) {
		JSONObject json=new JSONObject();
		try{
			// A null map yields flag false with a message. A map without an id, or an id that
			// matches no user, leaves the JSON empty, so the reply carries no flag.
			if(map !=null){
				if(map.containsKey("id")){
					String id=(String) map.get("id");
					UserTest userTeseOld =userTestDao.queryUserTestById(id);
					if(userTeseOld !=null){
						// The whole map, id included, is handed to the DAO; the loaded user is
						// used only to check that the row exists.
						userTestDao.updateSingleEntityById(map);
						json.put("flag", true);
						json.put("message", "同步更新成功!");
					}
				}
			}else{
				json.put("flag", false);
				json.put("message", "同步更新失败,数据为空!");
			}
		}catch(Exception e ){
			e.printStackTrace();
			json.put("flag", false);
			json.put("message", "同步更新失败!"+e.getMessage());
		}
		return json.toString();
	}

	/**
	 * Converts transport phone records to entities one to one, keeping id and userId so the batch
	 * update or insert targets the same rows. Callers pass only non-empty lists; a null list would
	 * throw on iteration.
	 */
	public List<UserMobilePhone> listUMP(List<USMobilePhone> list){
		List<UserMobilePhone> listUserMobilePhone = new ArrayList<UserMobilePhone>();
		UserMobilePhone userMobilePhone = null;
		for(USMobilePhone ump :list){
			userMobilePhone = new UserMobilePhone();
			userMobilePhone.setId(ump.getId());
			userMobilePhone.setUserId(ump.getUserId());
			userMobilePhone.setMobbrand(ump.getMobbrand());
			userMobilePhone.setMobCell(ump.getMobCell());
			userMobilePhone.setMobflName(ump.getMobflName());
			userMobilePhone.setMobImage(ump.getMobImage());
			userMobilePhone.setNetType(ump.getNetType());
			userMobilePhone.setCarrieroperator(ump.getCarrieroperator());
			userMobilePhone.setCapacity(ump.getCapacity());
			userMobilePhone.setCreateTime(ump.getCreateTime());
			userMobilePhone.setSysVersion(ump.getSysVersion());
			listUserMobilePhone.add(userMobilePhone);
		}
		return listUserMobilePhone;
	}
	
	@Override
	public String syncRegisterUser(User user) {
		JSONObject json=new JSONObject();
		try{
			// Registration always inserts, with no lookup of an existing row, then adds the
			// default state group as syncListUser does; unlike syncListUser, it copies no mobile
			// phones.
			UserTest userTest = new UserTest();
			userTest.setAlipayAccount(user.getAlipayAccount());
			userTest.setApplyProjectNum(user.getApplyProjectNum());
			userTest.setCendTime(user.getCendTime());
			userTest.setCity(user.getCity());
			userTest.setClevel(user.getClevel());
			userTest.setCompanyName(user.getCompanyName());
			userTest.setCreateTime(user.getCreateTime());
			userTest.setDescription(user.getDescription());
			userTest.setEmail(user.getEmail());
			userTest.setId(user.getId());
			userTest.setIndustry(user.getIndustry());
			userTest.setIntegral(user.getIntegral());
			userTest.setIsmember(user.getIsmember());
			userTest.setJoinProjectNum(user.getJoinProjectNum());
			userTest.setLogintype(user.getLogintype());
			userTest.setMicrosignal(user.getMicrosignal());
			userTest.setMobilephone(user.getMobilephone());
			userTest.setMoney(user.getMoney());
			userTest.setNickName(user.getNickName());
			userTest.setOpenId(user.getOpenId());
			userTest.setPassword(new DefaultPasswordService().encryptPassword(user.getPassword()));
			userTest.setPaymentcode(user.getPaymentcode());
			userTest.setPosition(user.getPosition());
			userTest.setProvince(user.getProvince());
			userTest.setQqNumber(user.getQqNumber());
			userTest.setRegistertype(user.getRegistertype());
			userTest.setReserve1(user.getReserve1());
			userTest.setReserve2(user.getReserve2());
			userTest.setReserve3(user.getReserve3());
			userTest.setReserve4(user.getReserve4());
			userTest.setReserve5(user.getReserve5());
			userTest.setReserve6(user.getReserve6());
			userTest.setSkilled(user.getSkilled());
			userTest.setStatus(user.getStatus());
			userTest.setTel(user.getTel());
			userTest.setTestExperience(user.getTestExperience());
			userTest.setUserName(user.getUserName());
			userTest.setUsPhotoId(user.getUsPhotoId());
			userTestDao.addSingleEntity(userTest);
			processService.addDefaultStateGroup(userTest);
			// Finds invitations addressed to the new user's email so the user can be attached to
			// them.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("email", user.getEmail());
			List<UserApplyProject> listUserApplyProject=userApplyProjectService.queryUserApplyProjectByMap(map);
			//设置成员人数10,30,50
				int maxJoinProjectMaxPeople = 10;
				if(listUserApplyProject.size()>0){
					for(UserApplyProject u : listUserApplyProject){
						UserTest userInfo=userTestService.queryById(u.getApproveUser());
    					if(userInfo.getJoinProjectMaxPeople()==0){
    						maxJoinProjectMaxPeople=10;
    					}else if(userInfo.getJoinProjectMaxPeople()==1){
    						maxJoinProjectMaxPeople=30;
    					}else if(userInfo.getJoinProjectMaxPeople()==2){
    						maxJoinProjectMaxPeople=50;
    					}else if(userInfo.getJoinProjectMaxPeople()==3){
    						maxJoinProjectMaxPeople=51;
    					} 
    					// The map is reused: clearing it drops the email key before it becomes the
    					// count query for accepted (state 1) applications in this invitation's
    					// project.
    					map.clear();
    	            	map.put("state", 1);
    	            	map.put("projectId", u.getProjectId());
    	            	map.put("notest", true);
    	            	long count=userApplyProjectService.getCountByMapTest(map);
    	            	// Cap 51 fails the <=50 test, so tier 3 never blocks joining. Otherwise
    	            	// count minus one is compared with the cap: with cap 30 and count 31,
    	            	// 30>=30 sets state 3 (removed); with count 30, 29<30 sets state 1
    	            	// (joined). In both cases the invitation is bound to the new user id.
    	            	if(maxJoinProjectMaxPeople<=50 && (count-1)>=maxJoinProjectMaxPeople){
    	            		u.setUserId(user.getId());
							u.setRemark("项目成员数上限,状态改为移除。");
							u.setState(3);
    	            	}else{
    	            		u.setUserId(user.getId());
    						u.setRemark("用户已被邀请，注册自动加入");
    						u.setState(1);
    	            	}
					}
					// All invitations are saved in one call after the loop, so an exception inside
					// the loop saves none of them.
					userApplyProjectService.updateEntrityByList(listUserApplyProject);
				}
			json.put("flag", true);
			json.put("message", "同步成功!");
		}catch(Exception e ){
			e.printStackTrace();
			// Marks the current Spring transaction rollback-only, so the user insert and state
			// group are undone while the caller still gets a JSON error. This call needs an active
			// Spring transaction.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();//事务回滚
			json.put("flag", false);
			json.put("message", "同步更新失败!"+e.getMessage());
		}
		return json.toString();
	}
	
	@Override
	public Order getTCEOrderById(String id) {
		// Delegates to the order service, which already returns the web-service Order model.
		return orderService.getWebServiceOrderById(id);
	}

	@Override
	public void updateOrderWebService(Order order) {
		// A null order, or one with no encrypt code, is ignored. The method returns nothing, so
		// callers cannot tell whether an order was applied.
		if(order==null || order.getEncryptCode()==null)return;
		try{
			String decrpt = EncryptUtil.decrypt(order.getEncryptCode());
			// The order is applied only when the decrypted code equals the configured
			// serviceEncrypt value; on a mismatch nothing changes.
			if(ConfigUtil.getValue("serviceEncrypt").equals(decrpt)){
				com.ixvavex.tce.entity.Order oldOrder = orderService.queryById(order.getId());
				if(oldOrder!=null){
					UserTest userTest = userTestDao.queryUserTestById(oldOrder.getUserId());
					oldOrder.setAlipayAccount(order.getAlipayAccount());
					// Every applied order gets status 1, along with the payment account and order
					// code sent by the caller.
					oldOrder.setOrderStatus(1);
					oldOrder.setOrderCode(order.getOrderCode());
					// Only the first non-zero spec in this chain takes effect. Example:
					// projectNumberSpec 3 with canCreateProject 2 gives 5, and the remaining specs
					// are not checked.
					if(oldOrder.getProjectNumberSpec().intValue()!=0){//创建项目个数
						userTest.setCanCreateProject(userTest.getCanCreateProject().intValue()+oldOrder.getProjectNumberSpec().intValue());
					}else if(oldOrder.getProjectPeopleSpec()!=0 && oldOrder.getProjectPeopleSpec()>userTest.getJoinProjectMaxPeople()){//参与项目人员上限
						// Reached only when the purchased tier is above the current one, so this
						// limit only goes up.
						userTest.setJoinProjectMaxPeople(oldOrder.getProjectPeopleSpec());
					}else if(oldOrder.getAccountType().intValue()!=0){//账户类型
						// An account type upgrade adds 5 creatable projects, lifts the people tier
						// to at least 1, and switches on role, process and model management.
						userTest.setUserType(oldOrder.getAccountType());
						userTest.setCanCreateProject(userTest.getCanCreateProject().intValue()+5);
						if(userTest.getJoinProjectMaxPeople()<1)
							userTest.setJoinProjectMaxPeople(1);
						userTest.setCanProjectRoleManage(1);
						userTest.setCanProcessManage(1);
						userTest.setCanModelManage(1);
					}else if(oldOrder.getCanRoleManage().intValue()!=0){//项目角色管理
						userTest.setCanProjectRoleManage(oldOrder.getCanRoleManage());
					}else if(oldOrder.getCanProcessManage().intValue()!=0){//流程管理
						userTest.setCanProcessManage(oldOrder.getCanProcessManage());
						// Buying process management also enables project role management.
						userTest.setCanProjectRoleManage(1);
					}else if(oldOrder.getCanModelManage().intValue()!=0){//模型管理
						userTest.setCanModelManage(oldOrder.getCanModelManage());
					}
					// The order is saved first, then the user.
					orderService.updateEntrity(oldOrder);
					userTestDao.updateSingleEntity(userTest);
				}
			}
		}catch(Exception e){
			// Errors are printed and swallowed; nothing is reported back.
			e.printStackTrace();
		}
	}

	@Override
	public String syncUserMobulePhone(USMobilePhone userMobilePhone) {
		JSONObject json=new JSONObject();
		try {
			// Upserts by phone id. An existing record gets its device fields replaced but keeps
			// its id and userId; otherwise a new record is inserted with the caller's id and
			// userId.
			UserMobilePhone oldMobile = userMobilePhoneService.queryById(userMobilePhone.getId());
			if(oldMobile !=null){
				oldMobile.setCapacity(userMobilePhone.getCapacity());
				oldMobile.setCarrieroperator(userMobilePhone.getCarrieroperator());
				oldMobile.setCreateTime(userMobilePhone.getCreateTime());
				oldMobile.setMobbrand(userMobilePhone.getMobbrand());
				oldMobile.setMobCell(userMobilePhone.getMobCell());
				oldMobile.setMobflName(userMobilePhone.getMobflName());
				oldMobile.setMobImage(userMobilePhone.getMobImage());
				oldMobile.setNetType(userMobilePhone.getNetType());
				oldMobile.setSysVersion(userMobilePhone.getSysVersion());
				userMobilePhoneService.updateEntrity(oldMobile);
			}else{
				oldMobile = new UserMobilePhone();
				oldMobile.setCapacity(userMobilePhone.getCapacity());
				oldMobile.setCarrieroperator(userMobilePhone.getCarrieroperator());
				oldMobile.setCreateTime(userMobilePhone.getCreateTime());
				oldMobile.setMobbrand(userMobilePhone.getMobbrand());
				oldMobile.setMobCell(userMobilePhone.getMobCell());
				oldMobile.setMobflName(userMobilePhone.getMobflName());
				oldMobile.setMobImage(userMobilePhone.getMobImage());
				oldMobile.setNetType(userMobilePhone.getNetType());
				oldMobile.setSysVersion(userMobilePhone.getSysVersion());
				oldMobile.setId(userMobilePhone.getId());
				oldMobile.setUserId(userMobilePhone.getUserId());
				userMobilePhoneService.addEntrity(oldMobile);
			}
			json.put("flag", true);
		} catch (Exception e) {
			// Unlike the user methods, failures here are not printed, only returned in the
			// message.
			json.put("flag", false);
			json.put("message", e.getMessage());
		}
		return json.toString();
	}

	@Override
	public String syncUserMobulePhoneByMap(Map<String, Object> map) {
		JSONObject json=new JSONObject();
		try {
			// The map is passed to the service unchanged; no key is checked here.
			userMobilePhoneService.updateEntrityByMap(map);
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			json.put("message", e.getMessage());
		}
		return json.toString();
	}

	@Override
	public String syncDeleteUserMobulePhone(String id) {
		JSONObject json=new JSONObject();
		try {
			UserMobilePhone oldMobile = userMobilePhoneService.queryById(id);
			// Deleting an id that does not exist is not an error: the flag is still true.
			if(oldMobile !=null){
				userMobilePhoneService.deleteEntrity(id);
			}
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			json.put("message", e.getMessage());
		}
		return json.toString();
	}

}
