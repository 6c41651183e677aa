/*
 * Converts between JSON strings and Java values: Gson for whole objects, and org.json for single
 * fields, string lists and maps. Each field getter parses the whole string on every call and turns
 * a parse error or missing key into a fixed default. As a result, a default cannot be told apart
 * from a stored value that happens to equal it.
 */
package com.rallabex.sdk.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {



    public static <T> T jsonToClass(String jsonStr, Class<T> cls) {
        // A new Gson is created on every call. Null or empty input gives null, and malformed JSON
        // throws instead of being caught here.
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, cls);
    }

    /**
     * 从json对象中获取指定string值
     *
     * @param json
     * @param key
     * @return 值，默认：""
     */
    public static String getStringValue(String json, String key) {
        // Only this getter checks for empty input before parsing.
        if (TextUtils.isEmpty(json))
            return "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString turns a non-string value into text; for example, {"n":5} gives "5".
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 从json对象中获取指定int值
     *
     * @param json
     * @param key
     * @return 值，默认：-1
     */
    public static int getIntValue(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt accepts numbers and numeric strings and drops any fraction, so both 7.9 and
            // "7" give 7. -1 also signals failure, so it matches a stored -1.
            return jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 从json对象中获取指定double值
     *
     * @param json
     * @param key
     * @return 值，默认：0
     */
    public static double getDoubleValue(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Failure returns 0, the same as a stored zero.
            return jsonObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 从json对象中获取指定boolean值
     *
     * @param json
     * @param key
     * @return 值
     */
    public static boolean getBooleanValue(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Accepts true/false or the strings "true"/"false" in any case. Anything else, and any
            // failure, returns false.
            return jsonObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 从jsonstringList数组中获取List<String>,如果为空，返回null
     *
     * @param jsonString
     * @return
     */
    public static List<String> jsonArrayToStringList(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            // Both an empty array and invalid JSON give null, so callers must null-check.
            if (jsonArray.length() == 0) return null;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Non-string items are turned into text; for example, [1,"a"] gives ["1","a"].
                list.add(jsonArray.getString(i));
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String stringListToJsonString(List<String> list) {
        // null gives an empty string, while an empty list gives "[]".
        if (list == null) return "";
        JSONArray jsonArray = new JSONArray(list);
        return jsonArray.toString();
    }

    //创建jsonObject
    public static String mapToJsonString(Map maps) {
        // DesTool builds its value/iv/sign envelope through this. The key order of a HashMap input
        // is not fixed, so the output order can vary.
        JSONObject jsonObject = new JSONObject(maps);
        return jsonObject.toString();
    }
}
