/*
 * Builds a random code one character at a time from one of two alphabets, taking each index from a
 * shared SecureRandom.
 */
package com.ixvavex.tce.util;

import java.security.SecureRandom;

/**
 * 随机验证码
 */
public class VerifyCodeUtils {

	/** type 1：数字加大写字母，去掉易混的 0、O、1、I、L */
	private static final String MIXED = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";
	/** 其它 type：纯数字 */
	private static final String DIGITS = "0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 生成 length 位验证码；type 1 为数字加大写字母（无易混字符），其它为纯数字
	 */
	public static String generateVerifyCode(int length, int type) {
		String chars = type == 1 ? MIXED : DIGITS;
		StringBuilder code = new StringBuilder(length);
		// A length of 0 gives an empty string, and a negative length throws from the StringBuilder
		// constructor.
		for (int i = 0; i < length; i++) {
			code.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return code.toString();
	}
}
