/*
 * Response envelope for JSON requests: a success flag, a message and two untyped payload slots.
 */
package com.fenrovex.common.bean;

/**
 * JSON 请求的返回结果
 */
public class Result {

	/**
	 * Defaults to false, so a Result counts as failed until setSuccess(true) is called.
	 */
	private boolean success;

	private String msg;

	private Object obj;

	private Object obj1;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public Object getObj1() {
		return obj1;
	}

	public void setObj1(Object obj1) {
		this.obj1 = obj1;
	}
}
