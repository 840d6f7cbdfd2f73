package com.fenrovex.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SystemConfigUtil {

	/**
	 * Maps a user id to its sub-user id set. It is a synchronized HashMap shared across requests,
	 * filled lazily by BaseController.getSubUserByUser.
	 */
	public static Map<String,Set<String>> subUserIdMap = Collections.synchronizedMap(new HashMap<String,Set<String>>());

	public static Map<String, Set<String>> getSubUserIdMap() {
		return subUserIdMap;
	}

	public static void setSubUserIdMap(Map<String, Set<String>> subUserIdMap) {
		SystemConfigUtil.subUserIdMap = subUserIdMap;
	}
	/**
	 * 初始化系统可配置信息
	 */
	public static void initSysConfig() {
		// Initialisation only empties the map.
		clearSysConfig();	
	}
	
	public static void clearSysConfig(){
		SystemConfigUtil.subUserIdMap.clear();
	}

}
