/*
 * Groups string constants for a default workflow: its display name and id, seven state ids, a
 * state group id, a default user id and a group id. The class is abstract and has only static
 * fields, so they are read through the class name.
 */
package com.ixvavex.tce.entity;

public abstract class TCProcessDefinition {

	public final static String PROCESSDEFINITIONNAME = "TCE默认流程";
	public final static String PROCESSDEFINITIONID = "TCWORKFLOW";

	/**
	 * Each of these seven values equals its constant's own name.
	 */
	public final static String TCWORKFLOWSTATE_NEWSTARTID = "TCWORKFLOWSTATE_NEWSTARTID";
	public final static String TCWORKFLOWSTATE_AGREEID = "TCWORKFLOWSTATE_AGREEID";
	public final static String TCWORKFLOWSTATE_DISTRIBUTIONID = "TCWORKFLOWSTATE_DISTRIBUTIONID";
	public final static String TCWORKFLOWSTATE_DONEID = "TCWORKFLOWSTATE_DONEID";
	public final static String TCWORKFLOWSTATE_CLOSEID = "TCWORKFLOWSTATE_CLOSEID";
	public final static String TCWORKFLOWSTATE_RESTRATID = "TCWORKFLOWSTATE_RESTRATID";
	public final static String TCWORKFLOWSTATE_REFUSEID = "TCWORKFLOWSTATE_REFUSEID";
	
	public final static String TCSTATEGROUPID = "TCSTATEGROUP";
	public final static String DEFUSERID = "ALLTESTUSER";
	public final static String TCGROUPID = "tc";

}
