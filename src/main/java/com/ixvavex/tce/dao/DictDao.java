/*
 * MyBatis mapper that declares no methods of its own, so Dict rows go only through the inherited
 * CommonDao operations.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.Dict;
import com.fenrovex.common.base.CommonDao;

public interface DictDao extends CommonDao<Dict> {
}
