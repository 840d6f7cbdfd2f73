/*
 * Converts loosely typed values to BigDecimal and divides them three ways: as a truncated
 * percentage string, as a truncated two-decimal string and as a rounded int. Each division sends
 * both operands through toBig and returns a zero result when either operand is zero, so a zero
 * divisor never reaches BigDecimal.divide.
 */
package com.fenrovex.file.upload.process;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NumUtil {
	
	/**
	 * 对象转换
	 * @param o
	 * @return
	 */
	public static BigDecimal toBig(Object o){
		// Null, empty text and the literal "NaN" all become zero; any other non-numeric text makes
		// the BigDecimal constructor throw NumberFormatException.
		if(null == o || o.toString().equals("") || o.toString().equals("NaN")){
			return new BigDecimal(0);
		}
		return (new BigDecimal(o.toString()));
	}
	
	/**
	 * 计算百分比
	 * @param divisor 被除数
	 * @param dividend 除数(这里是当量)
	 * @return
	 */
	public static String getPercent(Object divisor, Object dividend){
		if(null == divisor || null == dividend){
			return "";
		}
		
		NumberFormat percent = NumberFormat.getPercentInstance();  //建立百分比格式化用对象
		percent.setMaximumFractionDigits(2); //百分比小数点最多2位
		
		BigDecimal a = toBig(divisor);
		BigDecimal b = toBig(dividend);
		if(a.signum() == 0 || b.signum() == 0){
			return "0.00%";
		}
		//保留4位小数，多余位数直接舍去
		BigDecimal c = a.divide(b, 4, BigDecimal.ROUND_DOWN);
		
		// The quotient is truncated to four places before formatting, e.g. 1 / 3 gives 0.3333,
		// which the percent format scales by 100 to "33.33%" in an English locale.
		return percent.format(c);
	}
	
	/**
	 * 计算平均值
	 * return string
	 */
	public static String divideNumber(Object divisor, Object dividend){ //被除数，除数（除数不可以为0）
		if(null == divisor || null == dividend){
			return "";
		}
		
		BigDecimal a = toBig(divisor);
		BigDecimal b = toBig(dividend);
		if(a.signum() == 0 || b.signum() == 0){
			return 0+"";
		}
		
		//保留2位小数，多余位数直接舍去
		BigDecimal c = a.divide(b, 2, BigDecimal.ROUND_DOWN);
		
		// For example, 10 / 3 is truncated to "3.33".
		return c.toString();
	}
	
	/**
	 * 计算平均值
	 * return int
	 */
	public static int averageNumber(Object divisor, Object dividend){ //被除数，除数（除数不可以为0）
		if(null == divisor || null == dividend){
			return 0;
		}
		
		BigDecimal a = toBig(divisor);
		BigDecimal b = toBig(dividend);
		if(a.signum() == 0 || b.signum() == 0){
			return 0;
		}
		
		//取整，四舍五入
		BigDecimal c = a.divide(b, 0, BigDecimal.ROUND_HALF_UP);
		
		// For example, 7 / 2 = 3.5 rounds half up to 4.
		return c.intValue();
	}
 
}
