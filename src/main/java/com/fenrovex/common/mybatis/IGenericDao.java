/*
 * Declares a generic CRUD mapper that MyBatis binds to SQL built at call time, where each method
 * points to the GenericSqlProvider method of the same name. The @Param names "list", "map" and
 * "id" are the keys under which the provider and the statement read the arguments.
 */
package com.fenrovex.common.mybatis;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.InsertProvider;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * 通用Dao：表名、列名取自实体的 @PTable/@PField，SQL 由 GenericSqlProvider 生成
 *
 * @param <T> 实体
 * @param <ID> 主键
 */
public interface IGenericDao<T, ID> {

	@InsertProvider(type = GenericSqlProvider.class, method = "addSingleEntity")
	void addSingleEntity(T t);

	/**
	 * The batch arrives under the key list, the name the generated insert must iterate over.
	 */
	@InsertProvider(type = GenericSqlProvider.class, method = "batchAddEntity")
	void batchAddEntity(@Param("list") List<T> list);

	/** 按 id 修改，值为 null 的属性不修改 */
	@UpdateProvider(type = GenericSqlProvider.class, method = "updateSingleEntity")
	void updateSingleEntity(T t);

	/** map 中 id 为主键，其余 key 为要修改的属性 */
	@UpdateProvider(type = GenericSqlProvider.class, method = "updateSingleEntityById")
	void updateSingleEntityById(@Param("map") Map<String, Object> map);

	/**
	 * The id is bound under the name id, so the generated DELETE refers to it by that name.
	 */
	@DeleteProvider(type = GenericSqlProvider.class, method = "deleteSingleEntityById")
	void deleteSingleEntityById(@Param("id") ID id);

	/**
	 * The method string must match the provider method's name exactly, including the capital B, so
	 * renaming one means renaming the other.
	 */
	@DeleteProvider(type = GenericSqlProvider.class, method = "BatchDeleteEntity")
	void BatchDeleteEntity(@Param("list") List<ID> list);

	/** map 中的 key 为属性，值相等的行被删除 */
	@DeleteProvider(type = GenericSqlProvider.class, method = "deleteSomeEntity")
	void deleteSomeEntity(@Param("map") Map<String, Object> map);

	/**
	 * Returns a single T; if the generated query yields more than one row, MyBatis throws rather
	 * than picking one.
	 */
	@SelectProvider(type = GenericSqlProvider.class, method = "findSingleEntity")
	T findSingleEntity(@Param("id") ID id);

	/** 值不为 null 的属性作为相等条件 */
	@SelectProvider(type = GenericSqlProvider.class, method = "findSomeEntity")
	List<T> findSomeEntity(T t);

	/** map 中的 key 为属性，值作为相等条件（以 % 开头或结尾的字符串按 LIKE），orderby/sortby 为排序 */
	@SelectProvider(type = GenericSqlProvider.class, method = "findSomeEntityByMap")
	List<T> findSomeEntityByMap(@Param("map") Map<String, Object> map);

	/**
	 * Ids arrive under the key list, as in BatchDeleteEntity.
	 */
	@SelectProvider(type = GenericSqlProvider.class, method = "BatchFindEntity")
	List<T> BatchFindEntity(@Param("list") List<ID> list);
}
