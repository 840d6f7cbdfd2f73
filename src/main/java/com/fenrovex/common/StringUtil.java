/*
 * Static helpers for empty and blank checks on strings and for formatting and parsing dates in a
 * few fixed patterns. The public SimpleDateFormat fields are shared instances, while each method
 * builds its own formatter per call. Parsing methods pass ParseException on to the caller.
 */
package com.fenrovex.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串与日期的常用方法
 */
public class StringUtil {

	/** yyyy-MM-dd HH:mm:ss */
	public static SimpleDateFormat sdfLong = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** 精确到小时：yyyy-MM-dd HH */
	public static SimpleDateFormat sdfLong3 = new SimpleDateFormat("yyyy-MM-dd HH");

	/** 只有日期：yyyy-MM-dd */
	public static SimpleDateFormat sdfLong4 = new SimpleDateFormat("yyyy-MM-dd");

	/** yyyy-MM-dd */
	public static SimpleDateFormat sdfShort = new SimpleDateFormat("yyyy-MM-dd");

	private static final String LONG = "yyyy-MM-dd HH:mm:ss";
	private static final String SHORT = "yyyy-MM-dd";

	/**
	 * Checks length only: "  " is not empty here, but it counts as blank for isNotBlank and
	 * isNull.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** null、空串或只有空白 */
	public static boolean isNull(String str) {
		return !isNotBlank(str);
	}

	public static String getFormatDate(Date date) {
		// A null date gives null instead of an exception; the short-date formatters do the same,
		// but getYear does not.
		return date == null ? null : new SimpleDateFormat(LONG).format(date);
	}

	public static Date getFormatDate(String date) throws ParseException {
		// SimpleDateFormat is lenient by default, so an out-of-range part such as month 13 rolls
		// over into the next year instead of failing; text after the matched part is ignored.
		return new SimpleDateFormat(LONG).parse(date);
	}

	/** 统计页的时间：yyyy-MM-dd HH:mm */
	public static Date getFormatDate3(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date);
	}

	public static Date getFormatDate4(String date) throws ParseException {
		// Same pattern as getFormatDatePlug and getFormatShortDate(String); the three parse
		// identically.
		return new SimpleDateFormat(SHORT).parse(date);
	}

	/** 日期控件传入的日期：yyyy-MM-dd */
	public static Date getFormatDatePlug(String date) throws ParseException {
		return new SimpleDateFormat(SHORT).parse(date);
	}

	public static String getFormatShortDate(Date date) {
		return date == null ? null : new SimpleDateFormat(SHORT).format(date);
	}

	public static Date getFormatShortDate(String date) throws ParseException {
		return new SimpleDateFormat(SHORT).parse(date);
	}

	/** yyyy/MM/dd */
	public static String getFormatShortDate2(Date date) {
		return date == null ? null : new SimpleDateFormat("yyyy/MM/dd").format(date);
	}

	public static String getYear(Date date) {
		return new SimpleDateFormat("yyyy").format(date);
	}

	/** 当前时间的前一小时 */
	public static Date getNowDataPreviousHour() {
		Calendar calendar = Calendar.getInstance();
		// Adding -1 to HOUR_OF_DAY rolls back across midnight: 00:30 becomes 23:30 on the previous
		// day.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		return calendar.getTime();
	}
}
