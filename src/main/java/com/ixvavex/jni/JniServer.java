/*
 * Loads the native library on construction, then answers license queries natively.
 */
package com.ixvavex.jni;

public class JniServer {
	
	public JniServer(String path) {
		System.load(path);

	}
	
	public native int isValid();

	public native  int getLicCount();

	public native String getType();
	
}
