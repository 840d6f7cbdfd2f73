/*
 * Runtime-kept field annotation that maps an entity field to a column name or excludes it from
 * reads and writes.
 */
package com.fenrovex.common.mybatis.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性对应的列名；isIgnore 为 true 的属性不读写数据库
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PField {
	String value() default "";

	boolean isIgnore() default false;
}
