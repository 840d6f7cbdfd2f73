/*
 * Represents one node of a permission resource tree in sys_resource_premission, and answers
 * whether a position is granted in either of two code strings. id, parentId and children override
 * TreeEntity accessors; children is flagged isIgnore and filled through setChildren.
 * defaultPDTCodeEnterprise and defaultPDTCodeFree are read one character per position, and only
 * the character 1 counts as granted. isAuthEn and isAuthFree take any position, while the PM, Dev
 * and Test pairs fix it at 0, 1 and 2.
 */
package com.ixvavex.tce.entity;

import com.fenrovex.common.bean.TreeEntity;
import com.fenrovex.common.mybatis.entity.PField;
import com.fenrovex.common.mybatis.entity.PTable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@PTable("sys_resource_premission")
public class ResourcePremission extends TreeEntity<ResourcePremission>{

    @PField(isIgnore = true)
    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer parentId;
    @PField(isIgnore = true)
    private List<ResourcePremission> children;
    @PField("name")
    private String name;

    /**
     * 默认的权限编码
     */
    @PField("defaultPDTCodeEnterprise")
    private String defaultPDTCodeEnterprise;
    
    @PField("defaultPDTCodeFree")
    private String defaultPDTCodeFree;

    @PField("permissionCode")
    private String permissionCode;

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    
    /**
     * 是否授权--企业版
     * 
     * @param index
     * @return
     */
    public boolean isAuthEn(int index){
    	// index must be zero or more, because a negative index passes the length test and then
    	// charAt throws StringIndexOutOfBoundsException. With code 101, index 1 gives false, index
    	// 2 gives true, and index 3 gives false because the string is too short. A null or
    	// all-whitespace code gives false.
    	if(StringUtils.isNotBlank(this.defaultPDTCodeEnterprise) && this.defaultPDTCodeEnterprise.length() > index){
    		if(String.valueOf(this.defaultPDTCodeEnterprise.charAt(index)).equals("1")){
    			return true;
    		}
    	}
		return false;
    }

    
    /**
     * 是否授权--免费版
     * 
     * @param index
     * @return
     */
    public boolean isAuthFree(int index){
    	if(StringUtils.isNotBlank(this.defaultPDTCodeFree) && this.defaultPDTCodeFree.length() > index){
    		if(String.valueOf(this.defaultPDTCodeFree.charAt(index)).equals("1")){
    			return true;
    		}
    	}
		return false;
    }
    
    
    /**
     * 是否授权--企业版
     */
    public boolean isPMAuthEn(){
    	// Same test as isAuthEn(0); any character other than 1, such as 0, counts as not granted.
    	if(StringUtils.isNotBlank(this.defaultPDTCodeEnterprise) && this.defaultPDTCodeEnterprise.length() > 0){
    		if("1".equals(String.valueOf(this.defaultPDTCodeEnterprise.charAt(0)))){
    			return true;
    		}
    	}
		return false;
    }

    
    /**
     * 是否授权--免费版
     */
    public boolean isPMAuthFree(){
    	// Mirrors isPMAuthEn on defaultPDTCodeFree; the two strings are checked independently, so
    	// one can grant while the other denies.
    	if(StringUtils.isNotBlank(this.defaultPDTCodeFree) && this.defaultPDTCodeFree.length() > 0){
    		if("1".equals(String.valueOf(this.defaultPDTCodeFree.charAt(0)))){
    			return true;
    		}
    	}
		return false;
    }

    
    
    /**
     * 是否授权--企业版
     */
    public boolean isDevAuthEn(){
    	// Same as isAuthEn(1), so a one-character code is too short and gives false.
    	if(StringUtils.isNotBlank(this.defaultPDTCodeEnterprise) && this.defaultPDTCodeEnterprise.length() > 1){
    		if("1".equals(String.valueOf(this.defaultPDTCodeEnterprise.charAt(1)))){
    			return true;
    		}
    	}
		return false;
    }

    
    /**
     * 是否授权--免费版
     */
    public boolean isDevAuthFree(){
    	if(StringUtils.isNotBlank(this.defaultPDTCodeFree) && this.defaultPDTCodeFree.length() > 1){
    		if("1".equals(String.valueOf(this.defaultPDTCodeFree.charAt(1)))){
    			return true;
    		}
    	}
		return false;
    }

    
    
    /**
     * 是否授权--企业版
     */
    public boolean isTestAuthEn(){
    	// Same as isAuthEn(2), so only a code of three or more characters can grant this.
    	if(StringUtils.isNotBlank(this.defaultPDTCodeEnterprise) && this.defaultPDTCodeEnterprise.length() > 2){
    		if("1".equals(String.valueOf(this.defaultPDTCodeEnterprise.charAt(2)))){
    			return true;
    		}
    	}
		return false;
    }

    
    /**
     * 是否授权--免费版
     */
    public boolean isTestAuthFree(){
    	if(StringUtils.isNotBlank(this.defaultPDTCodeFree) && this.defaultPDTCodeFree.length() > 2){
    		if("1".equals(String.valueOf(this.defaultPDTCodeFree.charAt(2)))){
    			return true;
    		}
    	}
		return false;
    }

    
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultPDTCodeEnterprise() {
        return defaultPDTCodeEnterprise;
    }

    public void setDefaultPDTCodeEnterprise(String defaultPDTCodeEnterprise) {
        this.defaultPDTCodeEnterprise = defaultPDTCodeEnterprise;
    }

    public String getDefaultPDTCodeFree() {
		return defaultPDTCodeFree;
	}

	public void setDefaultPDTCodeFree(String defaultPDTCodeFree) {
		this.defaultPDTCodeFree = defaultPDTCodeFree;
	}

	@Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    @Override
    public List<ResourcePremission> getChildren() {
        return children;
    }

    @Override
    public void setChildren(List<ResourcePremission> children) {
        this.children = children;
    }
}
