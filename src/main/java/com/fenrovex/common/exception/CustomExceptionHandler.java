/*
 * Spring MVC exception resolver that turns any exception from a handler into a title and message,
 * stores them as request attributes "name" and "msg", logs them and renders the view
 * "newVersion2/404". A FileNotFoundException gets fixed text; other exceptions use their simple
 * class name and message.
 */
package com.fenrovex.common.exception;

import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自定义 异常处理机制
 * 
 */
public class CustomExceptionHandler implements HandlerExceptionResolver {
	public static final Logger log = LoggerFactory.getLogger(CustomExceptionHandler.class);

	public ModelAndView resolveException(HttpServletRequest request,HttpServletResponse response, Object handle, Exception exception) {
		String exName = null;//异常名称
		String exMsg = null;//异常消息
		exception.printStackTrace();
		// 如果是 文件找不到 异常，使用固定的提示信息
		if (exception instanceof FileNotFoundException) {
			exName="文件没有找到";
			exMsg="重新定位文件的位置";
			exception.getCause();
		} else {
        exName=exception.getClass().getSimpleName();
        exMsg=exception.getMessage();
		}
		
		// A message containing the getUser expression text or "No process instance found for id"
		// gets a friendlier title and message; every other case gets the "错误 :" prefix on the
		// title.
		if(exMsg!=null&&exMsg.indexOf("${bean.getUser(execution,SYS_TASKID)")!=-1){
			exName="操作警告";
			exMsg="找不到处理人,请联系管理员配置。";
		}else if(exMsg!=null&&exMsg.indexOf("No process instance found for id")!=-1){
			exName="友情提示";
			exMsg="该状态流程已处理或被删除，请确认待处理列表是否有该流程。";
		}else{
			exName="错误 :"+exName;
		}
		request.setAttribute("name", exName);
		request.setAttribute("msg", exMsg);
		
		request.getHeader("x-requested-with");
		 
		log.error(exName, exMsg);
		log.error(exception.getMessage(), exception);
		
	
			return new ModelAndView("newVersion2/404");

	}
}
