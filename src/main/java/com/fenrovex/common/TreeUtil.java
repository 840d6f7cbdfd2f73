/*
 * Builds a tree from a flat list by recursive parent-id lookup, starting from the children of
 * rootId and setting the children list on each node it attaches.
 */
package com.fenrovex.common;

import com.fenrovex.common.bean.TreeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 把平铺的节点列表组装成树
 */
public class TreeUtil<T extends TreeEntity<T>> {

	/**
	 * @param list 全部节点
	 * @param rootId 根节点 id：返回其子节点，每个节点带上自己的子节点
	 */
	public List<T> bulid(List<T> list, int rootId) {
		return children(list, String.valueOf(rootId));
	}

	/**
	 * Each level rescans the whole list. Ids are compared as strings, so a numeric parent id and
	 * its text form match, and nodes with a null parent id never attach.
	 */
	private List<T> children(List<T> list, String parentId) {
		List<T> children = new ArrayList<T>();
		for (T node : list) {
			if (node.getParentId() != null && parentId.equals(String.valueOf(node.getParentId()))) {
				node.setChildren(children(list, String.valueOf(node.getId())));
				children.add(node);
			}
		}
		return children;
	}
}
