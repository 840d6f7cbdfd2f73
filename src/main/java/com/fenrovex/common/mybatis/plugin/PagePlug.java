/*
 * Intercepts Executor.query so that the first query on a thread after startPage runs twice. One
 * run is wrapped in COUNT(*) to fill the page total. The other has a MySQL-style LIMIT appended
 * and fetches one page into the returned Page. The pending request lives in a ThreadLocal and is
 * removed before either query runs, so those inner queries are never paged again.
 */
package com.fenrovex.common.mybatis.plugin;

import com.fenrovex.common.mybatis.entity.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis 分页插件：startPage 之后的第一条查询被分页，返回带总条数的 Page。
 * 页码从 1 开始；pageSize 小于 1 时不限制条数，只统计总数。
 */
@Intercepts(@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
		RowBounds.class, ResultHandler.class }))
public class PagePlug implements Interceptor {

	// Pending page request for each thread; startPage sets it and the next intercepted query on
	// that thread consumes it.
	private static final ThreadLocal<Page<?>> LOCAL_PAGE = new ThreadLocal<Page<?>>();

	public static void startPage(int pageNum, int pageSize) {
		// Page numbers below 1 become 1; pageSize is kept as given.
		LOCAL_PAGE.set(new Page<Object>(pageNum < 1 ? 1 : pageNum, pageSize));
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object intercept(Invocation invocation) throws Throwable {
		// With no pending page, the query runs untouched.
		Page page = LOCAL_PAGE.get();
		if (page == null) {
			return invocation.proceed();
		}
		// The request is cleared before querying, so it is used once and cannot carry over to a
		// later query on a pooled thread.
		LOCAL_PAGE.remove();
		Executor executor = (Executor) invocation.getTarget();
		Object[] args = invocation.getArgs();
		MappedStatement ms = (MappedStatement) args[0];
		Object parameter = args[1];
		BoundSql boundSql = ms.getBoundSql(parameter);

		// The original SQL becomes a derived table, so COUNT(*) still works with its own joins,
		// grouping or ordering; the count query takes the same parameter object and parameter
		// mappings.
		List<Object> count = executor.query(statement(ms, "_COUNT", "SELECT COUNT(*) FROM (" + boundSql.getSql() + ") page_count",
				boundSql, Long.class), parameter, RowBounds.DEFAULT, null);
		// The count statement maps its single column to Long, so the first row is the total.
		page.setTotal(((Number) count.get(0)).longValue());

		String sql = boundSql.getSql();
		if (page.getPageSize() > 0) {
			// The offset is (pageNum-1)*pageSize computed as a long; for example, page 3 of size
			// 20 gives LIMIT 40,20, and the cast keeps a large page number from overflowing int.
			sql += " LIMIT " + (long) (page.getPageNum() - 1) * page.getPageSize() + "," + page.getPageSize();
		}
		// This keeps the original result maps and the caller's ResultHandler; RowBounds.DEFAULT is
		// used because LIMIT already bounds the rows.
		List rows = executor.query(statement(ms, "_PAGE", sql, boundSql, null), parameter, RowBounds.DEFAULT,
				(ResultHandler) args[3]);
		page.addAll(rows);
		return page;
	}

	/** 以给定 SQL 复制一条查询，参数与原查询相同；resultType 为 null 时沿用原结果映射 */
	private static MappedStatement statement(MappedStatement ms, String suffix, String sql, final BoundSql boundSql,
			Class<?> resultType) {
		// The original parameter mappings are reused, so the ? placeholders still line up; the
		// added COUNT wrapper and LIMIT numbers contain none.
		final SqlSource source = new StaticSqlSource(ms.getConfiguration(), sql, boundSql.getParameterMappings());
		// Additional parameters from the original BoundSql, such as foreach item bindings, are
		// copied in because a StaticSqlSource alone would not carry them.
		SqlSource withAdditional = parameterObject -> {
			BoundSql bound = source.getBoundSql(parameterObject);
			for (ParameterMapping mapping : boundSql.getParameterMappings()) {
				String name = mapping.getProperty();
				if (boundSql.hasAdditionalParameter(name)) {
					bound.setAdditionalParameter(name, boundSql.getAdditionalParameter(name));
				}
			}
			return bound;
		};
		// The suffixed id keeps the copy apart from the original statement, and useCache(false)
		// keeps these results out of the second-level cache.
		MappedStatement.Builder builder = new MappedStatement.Builder(ms.getConfiguration(), ms.getId() + suffix,
				withAdditional, ms.getSqlCommandType()).resource(ms.getResource()).statementType(ms.getStatementType())
				.timeout(ms.getTimeout()).useCache(false);
		if (resultType == null) {
			builder.resultMaps(ms.getResultMaps());
		} else {
			List<ResultMap> maps = new ArrayList<ResultMap>();
			// An empty result map of the given type makes MyBatis map the single count column to
			// Long.
			maps.add(new ResultMap.Builder(ms.getConfiguration(), ms.getId() + suffix, resultType,
					Collections.<org.apache.ibatis.mapping.ResultMapping>emptyList()).build());
			builder.resultMaps(maps);
		}
		return builder.build();
	}

	@Override
	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	@Override
	public void setProperties(Properties properties) {
	}

}
