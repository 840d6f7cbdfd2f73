/*
 * MyBatis mapper that declares no methods of its own, so DynamicField rows go only through the
 * inherited CommonDao operations.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.DynamicField;
import com.fenrovex.common.base.CommonDao;

public interface DynamicFieldDao extends CommonDao<DynamicField> {
}
