/*
 * Unchecked business exception carrying a code that is either an i18n key or literal text.
 * getI18NInfomation resolves the code through I18NUtil and falls back to the code itself.
 */
package com.fenrovex.common.exception;

import com.fenrovex.common.I18NUtil;

/**
 * 业务异常，errorCode 为国际化的 key 或直接显示的提示
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public ServiceException(String errorCode) {
		// The code is also the exception message, so getMessage and logs show the raw code.
		super(errorCode);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/** 国际化提示，没有配置时即 errorCode */
	public String getI18NInfomation() {
		String info = I18NUtil.getI18NInfomation(errorCode);
		return info == null || info.isEmpty() ? errorCode : info;
	}
}
