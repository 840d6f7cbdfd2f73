package com.fenrovex.common.base;

import com.fenrovex.common.exception.ServiceException;
import com.fenrovex.common.mybatis.entity.Page;

import java.util.List;
import java.util.Map;

/**
 * 基础Service 增 删 改 查
 *
 * @param <T>
 */
public interface CommonService<T>{
	void addEntrity(T t)throws ServiceException;
	void addEntrityBatch(List<T> list)throws ServiceException;
	void updateEntrity(T t)throws ServiceException;
	void updateEntrityByMap(Map<String,Object> m)throws ServiceException;
	void deleteEntrity(String id)throws ServiceException;   
	void deleteEntrityBatch(List<String> list)throws ServiceException;
	
	T queryById(String id)throws ServiceException;
	List<T> queryByEntrity(T t)throws ServiceException;
	/**
	 * Implementations may return null when paging is unavailable. AbstractCommonService does so
	 * when isSJar is false, and it does not declare this interface.
	 */
	Page<T> queryByPageInfo(T t,int page,int pagesize)throws ServiceException;
	
}
