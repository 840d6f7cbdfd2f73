package com.fenrovex.common.exception;

/**
 * 错误码的常量定义
 * 
 */
public final class ErrorCode {

	/**
	 * 系统内部错误
	 */
	public static final String SYSTEM_INNER_ERROR = "100000000";
}
