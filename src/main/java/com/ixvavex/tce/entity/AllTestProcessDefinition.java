/*
 * Holds the fixed identifiers of the default crowd-testing workflow as public static String
 * constants: the process name and id, ten state ids numbered "0" to "9", the default state group,
 * a default user id and a group id.
 */
package com.ixvavex.tce.entity;

/**
 * Every member is static, so the constants are read through the class name and no instance is
 * needed.
 */
public abstract class AllTestProcessDefinition {
	// 默认的 流程名称
	public static final String PROCESSDEFINITIONNAME = "众测默认流程";
	/**
	 * The state ids below are Strings, not numbers, so they must be compared with equals rather
	 * than ==.
	 */
	public static final String PROCESSDEFINITIONID = "ALLTESTWORKFLOW";
	
    // 状态部分
    // 状态审核中id
    public static final String WORKFLOWSTATE_REVIEWID = "0";
    // 状态审核通过id
    public static final String WORKFLOWSTATE_AGREEID = "1";
    // 状态被拒绝
    public static final String WORKFLOWSTATE_REFUSEID = "2";
    // 状态申诉中
    public static final String WORKFLOWSTATE_APPEALINGID = "3";
    // 申诉成功
    public static final String WORKFLOWSTATE_APPEALOKID = "4";
    // 申诉失败
    public static final String WORKFLOWSTATE_APPEALFAILID = "5";
    // 分配id
    public static final String WORKFLOWSTATE_DISTRIBUTIONID = "6";
    // 完成状态
    public static final String WORKFLOWSTATE_DONEID = "7";
    // 关闭
    public static final String WORKFLOWSTATE_CLOSEID = "8";
    // 重新开始
    public static final String WORKFLOWSTATE_RESTRATID = "9";
    
    //系统默认状态组
    public static final String ALLTESTSTATEGROUPID = "ALLTESTSTATEGROUP";
    public static final String ALLTESTSTATEGROUPNAME = "众测默认状态组";
    
    //默认用户ID
    public static final String DEFUSERID = "ALLTESTUSER";
    //群组ID
    public static final String ALLTESTGROUPID = "alltest";
    
}
