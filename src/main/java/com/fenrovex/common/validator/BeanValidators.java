/*
 * Wraps a JSR-303 Validator: one method turns any violations into a thrown exception, and the
 * other flattens such an exception into one readable string per violation.
 */
package com.fenrovex.common.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validator;

/**
 * JSR303 校验的辅助方法
 */
public class BeanValidators {

	/**
	 * With no groups given, the Default group is validated; the method returns quietly when
	 * nothing is violated.
	 */
	public static void validateWithException(Validator validator, Object object, Class<?>... groups)
			throws ConstraintViolationException {
		Set<ConstraintViolation<Object>> violations = validator.validate(object, groups);
		if (!violations.isEmpty()) {
			throw new ConstraintViolationException(violations);
		}
	}

	/** 每条为 属性 + separator + 提示 */
	public static List<String> extractPropertyAndMessageAsList(ConstraintViolationException e, String separator) {
		// Entries follow the exception's violation set, which has no fixed order.
		List<String> list = new ArrayList<String>();
		for (ConstraintViolation<?> violation : e.getConstraintViolations()) {
			list.add(violation.getPropertyPath() + separator + violation.getMessage());
		}
		return list;
	}
}
