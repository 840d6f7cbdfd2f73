/*
 * Times each request passed down the filter chain and logs the elapsed milliseconds with the
 * client IP and a slash-normalized URI, adding an extra warning line when a call takes more than
 * 3000 ms. It also holds a per-IP, per-URL request counter kept in two Ehcache caches, which moves
 * an IP into a blacklist cache once its count passes ipFilterLimit. A static helper redirects a
 * request to a desktop or mobile start page.
 */
package com.fenrovex.security;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionValidateFilter implements Filter{
	private Logger log = LoggerFactory.getLogger(SessionValidateFilter.class);
	FilterConfig config = null;
	private Cache ipFilterCache = null;
	private Cache ipBlackList = null;
	/**
	 * This is the highest stored count that is still only incremented; a request that finds a
	 * larger count blacklists the IP.
	 */
	private int ipFilterLimit = 3;
	@Override
	public void destroy() {
		
	}
	
	public String getIpAddr(HttpServletRequest request) {   
	    return "";  
	}
	
	/**
	 * 记录用户请求方法&IP到缓存
	 * @param httpRequest
	 * @param ip
	 * @param url
	 * @return IP是否已被列入黑名单
	 */
	private boolean validateIp(HttpServletRequest httpRequest,String ip,String url){
		boolean isReturn=false;
		//如果黑名单中已经存在则直接返回
		Element eleBlack=ipBlackList.get(ip);
		// An IP that is already blacklisted is reported at once, and its counter is left
		// unchanged.
		if(null!=eleBlack){
			return true;
		}
		// Counts are stored as strings under the key IP+URL. The first request stores "1" and the
		// next three raise it to "4". The fifth request finds 4 > 3, puts the IP in the blacklist
		// and returns true.
		Element ele=ipFilterCache.get(ip+url);
		if(null!=ele){
			int count=Integer.parseInt((String)ele.getObjectValue());
			if(count>ipFilterLimit){
				eleBlack=ipBlackList.get(ip);
				if(null==eleBlack){
					eleBlack=new Element(ip,url);
					ipBlackList.put(eleBlack);
				}
				isReturn=true;
			}else{
				ele=new Element(ip+url,String.valueOf(++count));
				ipFilterCache.put(ele);
			}
		}else{
			ele=new Element(ip+url,"1");
			ipFilterCache.put(ele);
		}
		return isReturn;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		
		// The start and end times bracket chain.doFilter, so the measured time includes every
		// downstream filter and the handler.
		Date before = new Date();
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String uri = httpRequest.getRequestURI();
		String ip=getIpAddr(httpRequest);
		
		if(!StringUtils.isEmpty(uri)){
			// Collapses repeated slashes, e.g. "/app//list.do" becomes "/app/list.do". The "///"
			// pass must run first, because replacing "//" alone turns "///" into "//".
			uri=uri.replaceAll("///", "/");
			uri=uri.replaceAll("//", "/");
		}
		Subject currentUser = SecurityUtils.getSubject();
		// Passing false means no session is created for a caller that has none.
		Session s = currentUser.getSession(false);
		if(s != null){
			 s.getAttribute("loginUser");
		}
		
		 chain.doFilter(httpRequest, httpResponse);
		 Date after = new Date();
		 if((after.getTime() - before.getTime()) > 3000L){
			  log.info(uri +" ==========红线：响应超过3秒============= " + (after.getTime() - before.getTime()));
		 }
		 log.info(ip + " ："+uri+" ============费时============= " + (after.getTime() - before.getTime()));
	}

	public static void index(HttpServletRequest httpRequest, HttpServletResponse httpResponse,String baseUrl) {
		try {
			// Mobile devices are sent to the wechatIndex login view and all others to index.do; an
			// IOException from sendRedirect is only printed.
			if(!HttpRequestDeviceUtils.isMobileDevice(httpRequest)){
				httpResponse.sendRedirect(baseUrl + "/index.do");
			}else{
				httpResponse.sendRedirect(baseUrl + "/wechatIndex/toLoginView.do");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
	}
}
