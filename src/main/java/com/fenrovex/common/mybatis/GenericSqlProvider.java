/*
 * Builds SQL text for generic DAO methods at call time, based on the entity type declared by the
 * mapper interface. entityClass() finds the entity, and columns() maps its properties to column
 * names and caches the result per class. The public methods combine the table, the column list and
 * #{} placeholders into INSERT, UPDATE, DELETE and SELECT statements. Map-based methods accept
 * keys that match a property or column name in any case and drop all other keys. Empty id lists
 * and deletes without conditions become a 1=0 condition, so they match no rows.
 */
package com.fenrovex.common.mybatis;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.builder.annotation.ProviderContext;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * IGenericDao 的 SQL 生成器：一个实现服务所有 Dao。表名取 @PTable，列名取 @PField（为空时取属性名），
 * isIgnore 与 static 属性不参与，主键为 id。所有值都以 #{} 参数传入。
 */
public class GenericSqlProvider {

	/** 排序用的 map key：orderby 为属性名，sortby 为 asc/desc */
	private static final String ORDER_BY = "orderby";
	private static final String SORT_BY = "sortby";

	/**
	 * Per-class cache for columns(). Two threads may build the same map at once; the later put
	 * wins.
	 */
	private static final Map<Class<?>, Map<String, String>> COLUMNS = new ConcurrentHashMap<Class<?>, Map<String, String>>();

	/**
	 * Every mapped column is inserted, null values included: columns id and name give "(id,name)
	 * VALUES (#{id},#{name})".
	 */
	public String addSingleEntity(Object t, ProviderContext context) {
		Map<String, String> columns = columns(entityClass(context));
		StringBuilder cols = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, String> e : columns.entrySet()) {
			cols.append(cols.length() > 0 ? "," : "").append(e.getValue());
			values.append(values.length() > 0 ? "," : "").append("#{").append(e.getKey()).append("}");
		}
		return "INSERT INTO " + table(context) + " (" + cols + ") VALUES (" + values + ")";
	}

	public String batchAddEntity(Map<String, Object> param, ProviderContext context) {
		List<?> list = (List<?>) param.get("list");
		Map<String, String> columns = columns(entityClass(context));
		if (list == null || list.isEmpty()) {
			// With no rows, the statement is an INSERT ... SELECT that yields nothing (WHERE 1=0),
			// so the call still executes valid SQL and inserts nothing.
			return "INSERT INTO " + table(context) + " (" + columns.get("id") + ") SELECT NULL FROM DUAL WHERE 1=0";
		}
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(table(context)).append(" (")
				.append(String.join(",", columns.values())).append(") VALUES ");
		for (int i = 0; i < list.size(); i++) {
			// One tuple per element, referenced by index: two rows give
			// (#{list[0].id},#{list[0].name}),(#{list[1].id},#{list[1].name}).
			sql.append(i > 0 ? ",(" : "(");
			boolean first = true;
			for (String property : columns.keySet()) {
				sql.append(first ? "" : ",").append("#{list[").append(i).append("].").append(property).append("}");
				first = false;
			}
			sql.append(")");
		}
		return sql.toString();
	}

	public String updateSingleEntity(Object t, ProviderContext context) {
		MetaObject meta = SystemMetaObject.forObject(t);
		StringBuilder set = new StringBuilder();
		for (Map.Entry<String, String> e : columns(entityClass(context)).entrySet()) {
			// Only non-null properties other than id go into SET, so null fields keep their
			// database value.
			if (!"id".equals(e.getKey()) && meta.getValue(e.getKey()) != null) {
				set.append(set.length() > 0 ? "," : "").append(e.getValue()).append("=#{").append(e.getKey()).append("}");
			}
		}
		return update(context, set, "#{id}");
	}

	public String updateSingleEntityById(Map<String, Object> param, ProviderContext context) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) param.get("map");
		StringBuilder set = new StringBuilder();
		// Unlike updateSingleEntity, a matched key whose value is null still sets its column to
		// NULL. Placeholders use the caller's original key, so key "NAME" gives =#{map.NAME}.
		for (Map.Entry<String, String> e : matched(entityClass(context), map).entrySet()) {
			if (!"id".equals(e.getKey())) {
				set.append(set.length() > 0 ? "," : "").append(columnOf(context, e.getKey())).append("=#{map.")
						.append(e.getValue()).append("}");
			}
		}
		return update(context, set, "#{map.id}");
	}

	private String update(ProviderContext context, StringBuilder set, String id) {
		if (set.length() == 0) {
			// With nothing to set, id=id keeps the statement valid and changes nothing.
			set.append(columnOf(context, "id")).append("=").append(columnOf(context, "id"));
		}
		return "UPDATE " + table(context) + " SET " + set + " WHERE " + columnOf(context, "id") + "=" + id;
	}

	public String deleteSingleEntityById(ProviderContext context) {
		return "DELETE FROM " + table(context) + " WHERE " + columnOf(context, "id") + "=#{id}";
	}

	public String BatchDeleteEntity(Map<String, Object> param, ProviderContext context) {
		// A null or empty list gives WHERE 1=0, which deletes nothing.
		return "DELETE FROM " + table(context) + " WHERE " + inIds(context, (List<?>) param.get("list"));
	}

	public String deleteSomeEntity(Map<String, Object> param, ProviderContext context) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) param.get("map");
		String where = whereOfMap(context, map);
		// 没有可用条件时不删除任何数据
		return "DELETE FROM " + table(context) + " WHERE " + (where.isEmpty() ? "1=0" : where);
	}

	public String findSingleEntity(ProviderContext context) {
		return select(context) + " WHERE " + columnOf(context, "id") + "=#{id}";
	}

	/** t 为 null 时查询全部 */
	public String findSomeEntity(Object t, ProviderContext context) {
		MetaObject meta = SystemMetaObject.forObject(t);
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, String> e : columns(entityClass(context)).entrySet()) {
			// Every non-null property becomes an equality condition, and the conditions are joined
			// with AND.
			if (t != null && meta.getValue(e.getKey()) != null) {
				where.append(where.length() > 0 ? " AND " : "").append(e.getValue()).append("=#{").append(e.getKey()).append("}");
			}
		}
		return select(context) + (where.length() > 0 ? " WHERE " + where : "");
	}

	public String findSomeEntityByMap(Map<String, Object> param, ProviderContext context) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) param.get("map");
		String where = whereOfMap(context, map);
		StringBuilder sql = new StringBuilder(select(context)).append(where.isEmpty() ? "" : " WHERE " + where);
		// The orderby and sortby keys only become WHERE conditions if the entity happens to have a
		// matching property or column.
		Object orderBy = map == null ? null : map.get(ORDER_BY);
		if (orderBy != null) {
			// The sort value is resolved to a known property, so only a mapped column name reaches
			// ORDER BY, and an unknown value drops the ORDER BY. The order is DESC only for "desc"
			// in any case; otherwise it is ASC.
			String property = propertyOf(entityClass(context), orderBy.toString());
			if (property != null) {
				sql.append(" ORDER BY ").append(columnOf(context, property))
						.append("desc".equalsIgnoreCase(String.valueOf(map.get(SORT_BY))) ? " DESC" : " ASC");
			}
		}
		return sql.toString();
	}

	public String BatchFindEntity(Map<String, Object> param, ProviderContext context) {
		return select(context) + " WHERE " + inIds(context, (List<?>) param.get("list"));
	}

	private String whereOfMap(ProviderContext context, Map<String, Object> map) {
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, String> e : matched(entityClass(context), map).entrySet()) {
			where.append(where.length() > 0 ? " AND " : "").append(columnOf(context, e.getKey()));
			// Example: {"name":"%ab%","status":null} gives "name LIKE #{map.name} AND status IS
			// NULL" when the columns share the property names.
			Object value = map.get(e.getValue());
			// 以 % 开头或结尾的字符串按 LIKE 匹配
			boolean like = value instanceof String && (((String) value).startsWith("%") || ((String) value).endsWith("%"));
			where.append(value == null ? " IS NULL" : (like ? " LIKE #{map." : "=#{map.") + e.getValue() + "}");
		}
		return where.toString();
	}

	private String inIds(ProviderContext context, List<?> ids) {
		if (ids == null || ids.isEmpty()) {
			return "1=0";
		}
		// Ids are referenced by position: [7,9] gives "id IN (#{list[0]},#{list[1]})".
		StringBuilder in = new StringBuilder(columnOf(context, "id")).append(" IN (");
		for (int i = 0; i < ids.size(); i++) {
			in.append(i > 0 ? "," : "").append("#{list[").append(i).append("]}");
		}
		return in.append(")").toString();
	}

	private String select(ProviderContext context) {
		StringBuilder cols = new StringBuilder();
		for (Map.Entry<String, String> e : columns(entityClass(context)).entrySet()) {
			// Each column is aliased to its property name, so result columns come back under
			// property names.
			cols.append(cols.length() > 0 ? "," : "").append(e.getValue()).append(" AS ").append(e.getKey());
		}
		return "SELECT " + cols + " FROM " + table(context);
	}

	/** map 中属于实体的 key：属性名 -> map key（key 可为属性名或列名，不区分大小写） */
	private static Map<String, String> matched(Class<?> entity, Map<String, Object> map) {
		Map<String, String> matched = new LinkedHashMap<String, String>();
		if (map != null) {
			for (String key : map.keySet()) {
				String property = propertyOf(entity, key);
				// When two keys resolve to the same property, e.g. "name" and "NAME", the first
				// one in the map's iteration order is kept.
				if (property != null && !matched.containsKey(property)) {
					matched.put(property, key);
				}
			}
		}
		return matched;
	}

	private static String propertyOf(Class<?> entity, String key) {
		for (Map.Entry<String, String> e : columns(entity).entrySet()) {
			if (e.getKey().equalsIgnoreCase(key) || e.getValue().equalsIgnoreCase(key)) {
				return e.getKey();
			}
		}
		return null;
	}

	private static String columnOf(ProviderContext context, String property) {
		return columns(entityClass(context)).get(property);
	}

	private static String table(ProviderContext context) {
		// The entity must carry @PTable; otherwise getAnnotation returns null and this throws.
		return entityClass(context).getAnnotation(PTable.class).value();
	}

	/** 属性名 -> 列名，按声明顺序，包括父类的属性 */
	static Map<String, String> columns(Class<?> entity) {
		Map<String, String> columns = COLUMNS.get(entity);
		if (columns == null) {
			columns = new LinkedHashMap<String, String>();
			// Walks from the class up through its superclasses, so a subclass field hides a parent
			// field of the same name through the containsKey check.
			for (Class<?> c = entity; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					PField pf = f.getAnnotation(PField.class);
					if (Modifier.isStatic(f.getModifiers()) || (pf != null && pf.isIgnore()) || columns.containsKey(f.getName())) {
						continue;
					}
					// With no @PField, or an empty value, the field name is the column name.
					columns.put(f.getName(), pf == null || pf.value().isEmpty() ? f.getName() : pf.value());
				}
			}
			COLUMNS.put(entity, columns);
		}
		return columns;
	}

	/** Dao 接口声明的实体类型：CommonDao<T> 或 IGenericDao<T, ID> 的第一个类型参数 */
	static Class<?> entityClass(ProviderContext context) {
		return entityClass(context.getMapperType());
	}

	private static Class<?> entityClass(Class<?> mapper) {
		for (Type type : mapper.getGenericInterfaces()) {
			// Takes the first generic interface whose first type argument is a concrete class.
			// Otherwise it searches plain super-interfaces recursively, skipping IGenericDao
			// itself, and returns null when nothing is found.
			if (type instanceof ParameterizedType && ((ParameterizedType) type).getActualTypeArguments()[0] instanceof Class) {
				return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
			}
			if (type instanceof Class && type != IGenericDao.class) {
				Class<?> found = entityClass((Class<?>) type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
