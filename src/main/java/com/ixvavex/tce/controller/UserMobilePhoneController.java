/*
 * Exposes a user's registered mobile device records over HTTP through one injected service. list
 * and save only run bean validation on the bound entity before querying or inserting. update and
 * delete first require a logged-in user and compare the stored record's userId with that user.
 * getUserMobilePhoneByUsId returns the records matched by the caller's userId, and toPage only
 * renders the account settings view.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.UserMobilePhone;
import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.IUserMobilePhoneService;
import com.fenrovex.common.base.BaseController;
import com.fenrovex.common.bean.Result;
import com.fenrovex.common.mybatis.entity.Page;

import java.io.IOException;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/tce/userMobilePhone")
public class UserMobilePhoneController extends BaseController{
	
	@Resource
	private IUserMobilePhoneService userMobilePhoneService;
	
	@ResponseBody
	@RequestMapping("list")
	public Object listUserMobilePhone(UserMobilePhone userMobilePhone, HttpServletRequest request,HttpServletResponse response) throws IOException{
		logger.info("-----进入 UserMobilePhoneController.listUserMobilePhone()方法-----");
		Result result = super.beanValidator(userMobilePhone);
		if(result.isSuccess()){
			Page<UserMobilePhone> list = userMobilePhoneService.queryByPageInfo(userMobilePhone, 0, 0);
			result.setObj(list);
			// The page's total count is returned separately in obj1, next to the page itself.
			result.setObj1(list.getTotal());
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("save")
	public Object saveUserMobilePhone(UserMobilePhone userMobilePhone, HttpServletRequest request,HttpServletResponse response) throws IOException{
		logger.info("-----进入 UserMobilePhoneController.saveUserMobilePhone()方法-----");
		Result result = super.beanValidator(userMobilePhone);
		// The Result from beanValidator is the response; insertion happens only when validation
		// succeeded, and an exception from the service is not caught here.
		if(result.isSuccess()){
			userMobilePhoneService.addEntrity(userMobilePhone);
		}
		return result;
	}
	
	@ResponseBody
	@RequestMapping("update")
	public Object updateUserMobilePhone(UserMobilePhone userMobilePhone,HttpServletRequest request,HttpServletResponse response) throws IOException{
		logger.info("-----进入UserMobilePhoneController.updateUserMobilePhone()方法-----");
		UserTest user = super.getUserInfo(request);
		if(user == null){
			return renderError("用户未登录，请登录！");
		}
		UserMobilePhone stored = userMobilePhoneService.queryById(userMobilePhone.getId());
		// Both the stored owner and any userId in the request must be the caller, so a record can
		// neither be edited by another user nor reassigned to one. A null submitted userId passes
		// this part of the check.
		if(stored == null || !user.getId().equals(stored.getUserId())
				|| (userMobilePhone.getUserId() != null && !user.getId().equals(userMobilePhone.getUserId()))){
			return renderError("你没有该操作权限");
		}
		// Validation runs only after ownership is confirmed, so a caller who does not own the
		// record gets the permission error rather than validation messages.
		Result result = super.beanValidator(userMobilePhone);
		if(result.isSuccess()){
			userMobilePhoneService.updateEntrity(userMobilePhone);
		}
		return result;
	}

	@ResponseBody
	@RequestMapping("delete")
	public Object deleteUserMobilePhone(String id, HttpServletRequest request,HttpServletResponse response){
		logger.info("-----进入UserMobilePhoneController.deleteUserMobilePhone()方法-----");
		UserTest user = super.getUserInfo(request);
		if(user == null){
			return renderError("用户未登录，请登录！");
		}
        try {
            UserMobilePhone stored = userMobilePhoneService.queryById(id);
            // A missing record gets the same permission error as someone else's record.
            if(stored == null || !user.getId().equals(stored.getUserId())){
                return renderError("你没有该操作权限");
            }
            userMobilePhoneService.deleteEntrity(id);
        } catch (Exception e) {
             e.printStackTrace();
             return renderError("删除失败！");
        }
        return renderSuccess("删除成功");
	}
	
	@RequestMapping("toPage")
	public ModelAndView toPage(HttpServletRequest request,HttpServletResponse response){
		logger.info("access into UserMobilePhoneController.toPage");
		ModelAndView view = new ModelAndView();
		view.setViewName("projectManage/accountSettings");
		return view;
	}
	
	/**
	 * 根据用户获取已设的设备记录
	 */
	@ResponseBody
	@RequestMapping("getUserMobilePhoneByUsId")
	public Object getUserMobilePhoneByUsId(HttpServletRequest request,HttpServletResponse response){
		logger.info("-----------Controller getUserMobilePhoneByUsId()-------------");
		Result result = new Result();
		try{
			UserTest user = super.getUserInfo(request);
			if(user == null){
				return renderError("用户未登录，请登录！");
			}
			// A probe entity with only userId set serves as the query filter, so the lookup is
			// narrowed to the current user's records.
			UserMobilePhone phone = new UserMobilePhone();
			phone.setUserId(user.getId());
			List<UserMobilePhone> mobilePhones = userMobilePhoneService.queryByEntrity(phone);
			result.setSuccess(true);
			result.setMsg("用户设备数据查询成功");
			result.setObj(mobilePhones);
		}catch (Exception e) {
			e.printStackTrace();
			result.setSuccess(false);
			result.setMsg("用户设备数据查询失败！");
		}
		return result;
	}
}
