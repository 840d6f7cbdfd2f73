package com.fenrovex.common.base;

import com.fenrovex.common.mybatis.IGenericDao;

/**
 * 
 * 基础Dao，继承该接口，实现自己的Dao操作。
 *
 * @param <T>
 */
public interface CommonDao<T> extends IGenericDao<T,String> {

}
