package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.Dict;
import com.fenrovex.common.base.CommonService;

import java.util.List;
import java.util.Map;

/**
 * ClassName:IDictService
 * Title:提供缺陷相关数据字典操作方法调用
 */
public interface IDictService extends CommonService<Dict> {

	/**
	 * 根据传入代码识别码得到具体代码lst
	 * 
	 * @param map
	 * @return
	 */
	List<Dict> queryDistByMap(Map<String, Object> map);

}
