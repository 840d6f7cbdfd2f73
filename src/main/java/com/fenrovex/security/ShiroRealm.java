/*
 * A Shiro realm that authenticates users looked up by email through UserTestService and authorizes
 * them from the UserTest stored in the session. Authentication returns the username as the
 * principal and the stored password as the credential, and leaves the comparison to the configured
 * matcher. Authorization reads the session's loginUser and grants at most one role.
 */
package com.fenrovex.security;

import com.ixvavex.tce.entity.UserTest;
import com.ixvavex.tce.service.UserTestService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

public class ShiroRealm extends AuthorizingRealm{

	@Resource
	private UserTestService userTestService;

	/** 凭证为库中保存的密码散列，由 PasswordMatcher（applicationContext.xml）与提交的密码比对 */
	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(
			AuthenticationToken authcToken) throws AuthenticationException{
		UsernamePasswordToken token= (UsernamePasswordToken) authcToken;
		// The submitted username is used as the email. No match raises UnknownAccountException,
		// which fails the login attempt.
		UserTest user = userTestService.queryUserTestByEmail(token.getUsername());
		if (user == null) {
			throw new UnknownAccountException(token.getUsername());
		}
		// The principal is the plain username string, not the UserTest object.
		return new SimpleAuthenticationInfo(token.getUsername(),user.getPassword(), getName());
	}

	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        if( principals == null ) {
            throw new AuthorizationException("PrincipalCollection method argument cannot be null.");
        }
        List<String> roles = new ArrayList<String>();
				
		Subject currentUser = SecurityUtils.getSubject();
		// This requires a session that already holds loginUser, because getSession(false) does not
		// create one.
		Session session = currentUser.getSession(false);//防止重复创建session
		
		UserTest loginUser = (UserTest)session.getAttribute("loginUser");
		// The flags are checked in priority order and only the first true one counts, e.g. a user
		// flagged as both admin and dev gets only "admin". A user with none of the flags gets an
		// empty role set.
		if(loginUser.isAdmin()){
			roles.add("admin");
		}else if(loginUser.isDev()){
			roles.add("dev");			
		}else if(loginUser.isTestor()){
			roles.add("testor");			
		}else if(loginUser.isFinance()){
			roles.add("finance");
		}
		SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
		info.addRoles(roles);
		
		return info;
	}

}
