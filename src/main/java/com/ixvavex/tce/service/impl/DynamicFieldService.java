/*
 * Stores and reads values of configurable per-project, per-module form fields. addEntrity and
 * updateEntrity load the field definitions for a project and module, read each field's value from
 * request parameters named by the field id, check required fields, and batch-insert one
 * DynAttrValue per field for the given instance; update first deletes the instance's existing
 * values. queryByEntrity returns field definitions with the instance's stored values attached.
 */
package com.ixvavex.tce.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixvavex.tce.dao.DynAttrValueDao;
import com.ixvavex.tce.dao.DynamicFieldDao;
import com.ixvavex.tce.entity.DynAttrValue;
import com.ixvavex.tce.entity.DynamicField;
import com.ixvavex.tce.service.IDynamicFieldService;
import com.fenrovex.common.UUIDUtil;
import com.fenrovex.common.base.AbstractCommonService;
import com.fenrovex.common.base.CommonDao;
import com.fenrovex.common.exception.ServiceException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class DynamicFieldService extends AbstractCommonService<DynamicField> implements IDynamicFieldService {
	
	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own yyyy-MM-dd parser instead
	 * of sharing one.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

	@Resource
	private DynamicFieldDao dynamicFieldDao;
	
	@Resource
	private DynAttrValueDao dynAttrValueDao;
	
	@Override
	protected CommonDao<DynamicField> getCommonDao() {
		return this.dynamicFieldDao;
	}

	@Override
	public void addEntrity(Serializable instanceId, String projectId, String module, HttpServletRequest request) throws ServiceException{
		Map<String, Object> map = Maps.newHashMap();
		map.put("projectId", projectId);
		map.put("module", module);
		//查询项目下该模块的动态字段
		List<DynamicField> list = this.getCommonDao().findSomeEntityByMap(map);
		if(CollectionUtils.isNotEmpty(list)){
			//动态字段值列表
			List<DynAttrValue> dynAttrValues = Lists.newArrayList();
			DynAttrValue dynAttrValue = null;
			for (DynamicField dynamicField : list) {
				//生成动态字段值对象
				dynAttrValue = new DynAttrValue();
				dynAttrValue.setId(UUIDUtil.uuid());
				dynAttrValue.setFormId(dynamicField.getId());
				dynAttrValue.setInstanceId(instanceId.toString());
				// If parsing fails, for example "abc", the date stays null and the string is not
				// stored either, so a required date field then throws.
				if("Date".equalsIgnoreCase(dynamicField.getDisplayType()) && request.getParameter(dynamicField.getId()) != null){
					try {
						dynAttrValue.setDateValue(sdf.get().parse(request.getParameter(dynamicField.getId())));
						dynAttrValue.setStrValue(request.getParameter(dynamicField.getId()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if((dynamicField.getIsRequired()).equalsIgnoreCase("是")){
						if(dynAttrValue.getDateValue() == null ){
							throw new ServiceException(dynamicField.getName()+"必须填写");
						}
					}
				}else if(request.getParameter(dynamicField.getId()) != null) {
						// A field whose parameter is absent from the request still gets a value
						// row, left empty, and is not checked as required.
						dynAttrValue.setStrValue(request.getParameter(dynamicField.getId()));
						if((dynamicField.getIsRequired()).equalsIgnoreCase("是")){
							if(StringUtils.isEmpty(dynAttrValue.getStrValue())){
								throw new ServiceException(dynamicField.getName()+"必须填写");
							}
						}

				}
				dynAttrValues.add(dynAttrValue);
			}
			// All values are inserted in one batch after every field passed its checks, so a
			// required-field error stores none of them.
			dynAttrValueDao.batchAddEntity(dynAttrValues);
		}
	}

	@Override
	public void updateEntrity(Serializable instanceId, String projectId, String module, HttpServletRequest request) throws ServiceException{
		Map<String, Object> map = Maps.newHashMap();
		//查询动态字段
		map.put("projectId", projectId);
		map.put("module", module);
		List<DynamicField> list = this.getCommonDao().findSomeEntityByMap(map);
		//根据实例id删除动态字段值
		map.clear();
		map.put("instanceId", instanceId);
		// Deletion happens before the fields are checked, since only the instance id is needed to
		// remove the old values.
		dynAttrValueDao.deleteSomeEntity(map);
		if(CollectionUtils.isNotEmpty(list)){
			List<DynAttrValue> dynAttrValues = Lists.newArrayList();
			DynAttrValue dynAttrValue = null;
			for (DynamicField dynamicField : list) {
				//生成动态字段值对象
				dynAttrValue = new DynAttrValue();
				dynAttrValue.setId(UUIDUtil.uuid());
				dynAttrValue.setFormId(dynamicField.getId());
				dynAttrValue.setInstanceId(instanceId.toString());
				if("Date".equalsIgnoreCase(dynamicField.getDisplayType()) && request.getParameter(dynamicField.getId()) != null){
					try {
						dynAttrValue.setDateValue(sdf.get().parse(request.getParameter(dynamicField.getId())));
						dynAttrValue.setStrValue(request.getParameter(dynamicField.getId()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if(dynamicField.getIsRequired().equalsIgnoreCase("是")){
						if(dynAttrValue.getDateValue() == null ){
							throw new ServiceException(dynamicField.getName()+"必须填写");
						}
					}
				}else if(request.getParameter(dynamicField.getId()) != null) {
					dynAttrValue.setStrValue(request.getParameter(dynamicField.getId()));
					if((dynamicField.getIsRequired()).equalsIgnoreCase("是")){
						if(StringUtils.isEmpty(dynAttrValue.getStrValue())){
							throw new ServiceException(dynamicField.getName()+"必须填写");
						}
					}
				}
				dynAttrValues.add(dynAttrValue);
			}
			dynAttrValueDao.batchAddEntity(dynAttrValues);
		}
	}

	@Override
	public List<DynamicField> queryByEntrity(DynamicField t, String instanceId) throws ServiceException{
		List<DynamicField> list = this.getCommonDao().findSomeEntity(t);
		if(StringUtils.isNotBlank(instanceId) && CollectionUtils.isNotEmpty(list)){
			Map<String, Object> map = Maps.newHashMap();
			//查询实例对应的动态字段值
			map.put("instanceId", instanceId);
			List<DynAttrValue> dynAttrValues = dynAttrValueDao.findSomeEntityByMap(map);
			for(DynamicField dynamicField : list){
				for(DynAttrValue dynAttrValue : dynAttrValues){
					//根据动态字段id将字段值跟动态字段匹配
					if(dynamicField.getId().equalsIgnoreCase(dynAttrValue.getFormId())){
						dynamicField.setDynAttrValue(dynAttrValue);
					}
				}
			}
			return list;
		}
		return list;
	}
	
}
