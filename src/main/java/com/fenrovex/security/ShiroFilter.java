/*
 * Checks Shiro state before a request goes on down the chain. A request that has a session, other
 * than one for /home/main2.do under the context path, must carry a loginUser attribute. If that
 * attribute is missing, or the session turns out to be expired or unknown, the client is
 * redirected to CasShiroRealm.casLoginUrl. A request that passes this check continues only when
 * the subject is authenticated, and is otherwise redirected to the same URL.
 */
package com.fenrovex.security;

import com.ixvavex.tce.entity.UserTest;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.ExpiredSessionException;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.UnknownSessionException;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShiroFilter implements Filter{
	private static final transient Logger log = LoggerFactory.getLogger(ShiroFilter.class);
	FilterConfig config = null;
	
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		log.info("===========ShiroFilter========"+httpRequest.getRequestURI());
		
		Subject currentUser = SecurityUtils.getSubject();
		Session ses = currentUser.getSession(false);//防止重复创建session
		
		// Requests without a session skip this check and fall through to the authentication test
		// below.
		if(ses != null
				&& !httpRequest.getRequestURI().startsWith(request.getServletContext().getContextPath()+"/home/main2.do")
				){//登录成功之后进入main2.do
			try{
				UserTest u = (UserTest)ses.getAttribute("loginUser");//会话过期或不存在时抛出异常
				if(u == null){
					// Returning after each redirect stops the authentication test below from
					// sending a second redirect on a response that is already committed.
					httpResponse.sendRedirect(CasShiroRealm.casLoginUrl);
					return;
				}
			}catch(ExpiredSessionException e){
				httpResponse.sendRedirect(CasShiroRealm.casLoginUrl);
				e.printStackTrace();
				return;
			}catch(UnknownSessionException e){
				httpResponse.sendRedirect(CasShiroRealm.casLoginUrl);
				e.printStackTrace();
				return;
			}
		}
	    
	    Subject subject = SecurityUtils.getSubject();
	    // This test also covers sessionless requests, which were not checked above.
	    if(subject.isAuthenticated()){
	    	chain.doFilter(httpRequest, httpResponse);
	    }else{
			httpResponse.sendRedirect(CasShiroRealm.casLoginUrl);
	    }
	}
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
	}
}
