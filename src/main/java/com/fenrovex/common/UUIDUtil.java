/*
 * Generates random 32-character hex identifiers and order numbers built from the current time.
 */
package com.fenrovex.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

public class UUIDUtil {

	/** 32 位无横线的 UUID */
	public static String uuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 订单号：时间 yyyyMMddHHmmss 加 4 位随机数 */
	public static String getOrderNo() {
		// Yields 18 digits: 14 from the clock plus a zero-padded random number from 0 to 9999, so
		// 7 becomes "0007".
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
	}
}
