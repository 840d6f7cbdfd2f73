/*
 * Unchecked business exception carrying the given error code as its message.
 */
package com.fenrovex.common.exception;

/**
 * 自定义业务异常处理类
 * 
 */
public class CustomServcieException extends RuntimeException {

	public CustomServcieException(String errorCode) {
		super(errorCode);
	}

}
