/*
 * MyBatis mapper for orders that offers a paged lookup with a matching count over the same filter
 * map. It also has an unpaged list and a single lookup by id.
 */
package com.ixvavex.tce.dao;

import com.ixvavex.tce.entity.Order;
import com.fenrovex.common.base.CommonDao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface OrderDao extends CommonDao<Order> {

    //分页查询订单的方法
    List<Order> findOrderByMap(@Param("map") Map<String, Object> map, @Param("pageNum") int pageNum, @Param("pageSize") int pageSize);

    //统计所有的订单数量
    Long countAllOrderByMap(@Param("map") Map<String, Object> map);

    /**
     * Returns the webservice model Order, a different type from the imported entity Order, so the
     * fully qualified name is needed.
     */
    com.ixvavex.webservice.model.Order getWebServiceOrderById(@Param("id") String id);

    List<Order> queryOrderByMap(@Param("map") Map<String, Object> map);
}
