package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.DynAttrValue;
import com.fenrovex.common.base.CommonService;

/**
 * 
 *TODO  动态属性值业务接口
 *
 */
public interface IDynAttrValueService extends CommonService<DynAttrValue>{

}
