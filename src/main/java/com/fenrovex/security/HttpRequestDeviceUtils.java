/*
 * Classifies a request as mobile when its User-Agent contains any listed keyword, ignoring case.
 */
package com.fenrovex.security;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * 按 User-Agent 判断请求是否来自移动设备
 */
public class HttpRequestDeviceUtils {

	private static final Pattern MOBILE = Pattern.compile(
			"android|iphone|ipod|ipad|windows phone|mobile|micromessenger|blackberry|opera mini", Pattern.CASE_INSENSITIVE);

	public static boolean isMobileDevice(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		// A missing header counts as not mobile, and find matches the keyword anywhere in the
		// string.
		return agent != null && MOBILE.matcher(agent).find();
	}
}
