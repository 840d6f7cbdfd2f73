/*
 * Defines a configurable extra attribute with a name, module, display type, visibility, required
 * flag, default value and option values, and puts Hibernate Validator constraints on the name and
 * the four flag fields. The same object also carries a current value and a related DynAttrValue,
 * both marked isIgnore. Bug holds a list of these in its fields property.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.io.Serializable;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;

@PTable("sys_dynamic_field")
public class DynamicField implements Serializable, Cloneable {

    /**
     * 系统预定义的模块
     */
    @PField(isIgnore = true)
    public static final String MODULE_TESTCASE = "case";

    /* 系列化id */
    @PField(isIgnore = true)
    private static final long serialVersionUID = 1L;

    /**
     * Marked isIgnore and left null until setDynAttrValue is called; nothing here ties it to
     * value.
     */
    @PField(isIgnore = true)
    private DynAttrValue dynAttrValue;

    /* 项目ID */
    private String projectId;
    
    /**
     * 属性ID
     */
    @PField("id")
    private String id;

	/**
	 * 属性名称
	 */
    @Length(max = 10, message = "属性名称长度不能超过10")
	@NotBlank(message = "属性名称不能为空")
	@PField("name")
	private String name;
    
    /**
     * 属性模块
     */
    @NotBlank(message = "所属模块不能为空")
    @PField("module")
    private String module;

	/**
	 * 显示类型
	 */
	@NotBlank(message = "显示类型不能为空")
	@PField("displayType")
	private String displayType;

	/**
	 * 是否显示
	 */
	@NotBlank(message = "是否显示不能为空")
	@PField("showable")
	private String showable;
    
	/**
	 * 是否必填
	 */
	@NotBlank(message = "是否必填不能为空")
	@PField("isRequired")
	private String isRequired;

    /**
     * 默认值
     */
    @PField("defaultValue")
    private String defaultValue;

    /**
	 * 选项值
     */
    @PField("OptionalValue")
    private String optionalValue;
    
    /**
     * Holds the current value apart from defaultValue; it stays null until set and has no
     * validation annotation.
     */
    @PField(isIgnore = true)
    private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getShowable() {
		return showable;
	}

	public void setShowable(String showable) {
		this.showable = showable;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

    public String getDefaultValue() {
		return defaultValue;
	}

    public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getOptionalValue() {
		return optionalValue;
	}

	public void setOptionalValue(String optionalValue) {
		this.optionalValue = optionalValue;
	}

	public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public DynAttrValue getDynAttrValue() {
        return dynAttrValue;
    }

    public void setDynAttrValue(DynAttrValue dynAttrValue) {
        this.dynAttrValue = dynAttrValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
