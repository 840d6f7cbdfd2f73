/*
 * Serves dictionary entries as JSON: getDict creates a fresh Dict, sets only its type to the
 * requested value, asks IDictService for rows matching that probe, and wraps the resulting list in
 * a success response. An absent type parameter still runs the query, with the type left null.
 */
package com.ixvavex.tce.controller;

import com.ixvavex.tce.entity.Dict;
import com.ixvavex.tce.service.IDictService;
import com.fenrovex.common.base.BaseController;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据字典Controller
 */
@Controller
@RequestMapping(value = "/dict")
public class DictController extends BaseController {

    @Autowired
    private IDictService dictService;

    /**
     * 获取字典数据
     * @param type
     * @param request
     * @return
     */
    @RequestMapping("/getDict")
    @ResponseBody
    public Object queryDict(String type, HttpServletRequest request){
        Dict dict = new Dict();
        dict.setType(type);
        List<Dict> dicts = dictService.queryByEntrity(dict);
        return renderSuccess(dicts);
    }
}
