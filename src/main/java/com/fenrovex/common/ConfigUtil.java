/*
 * Loads config.properties from the classpath root once, when the class is first used, and answers
 * lookups with a JVM system property of the same key taking precedence. A missing file leaves the
 * table empty, so getValue then returns only system properties or null.
 */
package com.fenrovex.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.springframework.web.context.WebApplicationContext;

/**
 * 读取 classpath 下 config.properties 中的配置；同名的系统属性优先
 */
public class ConfigUtil {

	private static final Properties PROPERTIES = new Properties();

	static {
		InputStream in = ConfigUtil.class.getResourceAsStream("/config.properties");
		if (in != null) {
			try {
				// The file is read as UTF-8 rather than the ISO-8859-1 that
				// Properties.load(InputStream) assumes. A read failure escapes the static block as
				// ExceptionInInitializerError.
				PROPERTIES.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("config.properties 读取失败", e);
			}
		}
	}

	public static String getValue(String key) {
		// The file value is only the default for System.getProperty, so -DsofficePath=/opt/x
		// overrides the file's sofficePath.
		return System.getProperty(key, PROPERTIES.getProperty(key));
	}

	/**
	 * 应用根路径：Web 应用在文件系统中的根目录
	 */
	public static String getRootPath() {
		// Needs the context from WebCtxUtil to be a WebApplicationContext; otherwise the cast
		// throws ClassCastException.
		return ((WebApplicationContext) WebCtxUtil.getApplicationContext()).getServletContext().getRealPath("/");
	}
}
