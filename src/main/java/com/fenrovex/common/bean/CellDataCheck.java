package com.fenrovex.common.bean;

/**
 * 导入时单元格数据的校验结果
 */
public class CellDataCheck {
}
