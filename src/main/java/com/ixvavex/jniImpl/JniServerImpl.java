/*
 * Caches one lazily created JniServer. The path given on the first call chooses which library is
 * loaded, and later paths are ignored.
 */
package com.ixvavex.jniImpl;

import com.ixvavex.jni.JniServer;
import com.fenrovex.common.ConfigUtil;

public class JniServerImpl {
	private static JniServer obj = null;

	public static JniServer getInstance(String path) {
		if(obj == null){
			if(path == null)
				path = ConfigUtil.getRootPath() + "/WEB-INF/lisr/TCE.dll";
			obj = new JniServer(path);
		}
		return obj;
	}

	private JniServerImpl(String path) {
		obj = new JniServer(path);
	}

}
