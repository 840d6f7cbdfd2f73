package com.fenrovex.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 定义树形实体基类
 * 
 */
public abstract class TreeEntity<T> implements Serializable {
	/**
	 * 获取实体主键
	 * 
	 * @return
	 */
	public abstract Serializable getId();

	/**
	 * 获取父节点主键
	 * 
	 * @return
	 */
	public abstract Serializable getParentId();

	/**
	 * 获取子节点
	 * 
	 * @return
	 */
	public abstract List<T> getChildren();

	/**
	 * 设置子节点对象
	 * 
	 * @param children
	 *            子节点对象
	 */
	public abstract void setChildren(List<T> children);

}
