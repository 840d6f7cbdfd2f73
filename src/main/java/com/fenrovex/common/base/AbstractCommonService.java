/*
 * Base for CRUD services: each add, update, delete and query call passes straight to the CommonDao
 * that a subclass returns from getCommonDao, and ServiceException is only declared here, never
 * thrown. It also pages queries through PagePlug and offers user-based range helpers.
 */
package com.fenrovex.common.base;

import com.ixvavex.tce.entity.UserTest;
import com.fenrovex.common.exception.ServiceException;
import com.fenrovex.common.mybatis.entity.Page;
import com.fenrovex.common.mybatis.plugin.PagePlug;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCommonService<T> {

	protected abstract CommonDao<T> getCommonDao();
	protected boolean isSJar() {
		return true;
	}
	protected Logger log = LoggerFactory.getLogger(getClass());
	
	public void addEntrity(T t) throws ServiceException {
		getCommonDao().addSingleEntity(t);
	}
	public void addEntrityBatch(List<T> list) throws ServiceException {
		getCommonDao().batchAddEntity(list);
	}
	public void updateEntrity(T t) throws ServiceException {
		getCommonDao().updateSingleEntity(t);
	}
	public void updateEntrityByMap(Map<String, Object> m) throws ServiceException {
		getCommonDao().updateSingleEntityById(m);
	}
	public void deleteEntrity(String id) throws ServiceException {
		getCommonDao().deleteSingleEntityById(id);
	}
	public void deleteEntrityBatch(List<String> list) throws ServiceException {
		 getCommonDao().BatchDeleteEntity(list);
	}

	public T queryById(String id) throws ServiceException {
		return getCommonDao().findSingleEntity(id);
	}
	public List<T> queryByEntrity(T t) throws ServiceException {
		 return getCommonDao().findSomeEntity(t);
	}
	public Page<T> queryByPageInfo(T t,int page,int pagesize) throws ServiceException
	{
	    // Paging runs unless a subclass overrides isSJar to return false; then this method returns
	    // null.
	    if (isSJar()) {
	        // startPage must come right before the query so that PagePlug applies page and
	        // pagesize to that DAO query. The cast succeeds only if the DAO returns a Page and
	        // throws ClassCastException otherwise.
	        PagePlug.startPage(page, pagesize);
            List<T> list = getCommonDao().findSomeEntity(t);
            return (Page<T>) list;
        }else{
            return null;
        }
	}
	
	
	public static enum JurisdictionRange{
		all,one;
	}
	public JurisdictionRange queryUserJurisdictionRange(UserTest userInfo){
		// Always returns one here; only a subclass that overrides this method can grant all.
		return JurisdictionRange.one;
	}
	
	// admin has no range restriction (null); other users are limited to their own quoted id
	public String findJurisdictionRangeByUser(UserTest u){
		String ids = "";
			// The admin check is case-sensitive, unlike getSubUserByUser, and a null u throws
			// NullPointerException. For a user with id 42 the result is '42', the id wrapped in
			// single quotes.
			if ("admin".equals(u.getUserName())) {
				return null;
			}
			ids +="'"+u.getId()+"'";
		return ids;
	}
}
