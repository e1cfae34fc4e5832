// Stand-in for the Weex SDK (not served here): conversions of JS values.
package com.taobao.weex.utils;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUtils {

    public static Boolean getBoolean(Object value, Boolean df) {
        if (value == null) {
            return df;
        }
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString().trim());
    }

    public static String getString(Object value, String df) {
        return value == null ? df : value.toString();
    }

    /**
     * JS arguments (strings, booleans, objects as Maps or JSON text, callbacks) as the parameter
     * types of the Java method they go to, as the bridge converts them; missing ones are null
     * (false for boolean).
     */
    public static Object[] toJavaArgs(Class<?>[] types, Object[] args) throws JSONException {
        Object[] out = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = args != null && i < args.length ? args[i] : null;
            if (types[i] == String.class && value != null && !(value instanceof String)) {
                value = JSON.toJSONString(value);
            } else if (types[i] == boolean.class || types[i] == Boolean.class) {
                value = getBoolean(value, types[i] == boolean.class ? false : null);
            } else if (types[i] == JSONObject.class && value != null && !(value instanceof JSONObject)) {
                value = new JSONObject(value instanceof String ? (String) value : JSON.toJSONString(value));
            }
            out[i] = value;
        }
        return out;
    }
}
