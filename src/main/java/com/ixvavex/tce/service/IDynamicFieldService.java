package com.ixvavex.tce.service;

import com.ixvavex.tce.entity.DynamicField;
import com.fenrovex.common.base.CommonService;
import com.fenrovex.common.exception.ServiceException;

import java.io.Serializable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 提供动态表单相关操作方法
 * 
 * 
 */
public interface IDynamicFieldService extends CommonService<DynamicField> {
	/**
	 * 根据里面的条件结合传入的类型找到所拥有的动态字段
	 * 
	 * @param df
	 *            注意里面除了projectId，多余的属性为条件
	 * @param type
	 *            类型
	 * 
	 * @return
	 * @throws ServiceException
	 */
	List<DynamicField> queryByEntrity(DynamicField df, String type) throws ServiceException;

	/**
	 * 根据id添加动态数据
	 * 
	 * @param id
	 * @param name
	 * @param value
	 * @throws ServiceException
	 */
	void addEntrity(Serializable id, String name, String value, HttpServletRequest request)throws ServiceException;

	/**
	 * 根据id修改动态值
	 * 
	 * @param key
	 * @param name
	 * @param value
	 * @throws ServiceException
	 */
	void updateEntrity(Serializable key, String name, String value,
			HttpServletRequest request) throws ServiceException;

}
