/*
 * Holds the login page path in a public, mutable static field.
 */
package com.fenrovex.security;

/**
 * 统一登录地址
 */
public class CasShiroRealm {

	public static String casLoginUrl = "/loginVW.do";
}
