/*
 * Serializes any Java object into a JSON string through json-lib's JSONObject.fromObject.
 */
package com.fenrovex.file.upload.process;

import net.sf.json.JSONObject;

public class JsonUtil {

    /**
     * 将java对象转换为json字符串
     *
     * @param javaObj
     * @return
     */
    public static String getJsonString4JavaPOJO(Object javaObj) {
        return JSONObject.fromObject(javaObj).toString();
    }
}
