/*
 * Converts objects and string-keyed maps to JSON text, and reads one top-level value back out of a
 * JSON string. toJson hands the work to Gson, map2JsonString builds a flat object by hand in key
 * order, and getJsonDataValue parses with org.json. The methods share no state and can be called
 * in any order.
 */
package com.jaltano.basecompose.utils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONObject;

public class JsonUtils {

    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }

    public static String map2JsonString(HashMap<String, Object> map) {
        SortedSet<String> keys = new TreeSet<String>(map.keySet()); //按key升序排列

        String jsonStr = "{";

        for (String key : keys) {
            // Every value becomes a quoted string, numbers included, and a null value becomes the
            // text null: a=1 and b=null give {"a":"1","b":"null"}.
            String val = String.valueOf(map.get(key)); //String.valueOf 对null值不会抛出空指针异常
            jsonStr += JSONObject.quote(key) + ":" + JSONObject.quote(val) + ",";//JSONObject.quote()会返回用双引号引用的字符串。
        }

        // Removes the trailing comma. An empty map adds no pairs, so the result is {}.
        if (jsonStr.endsWith(",")) {
            jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
        }

        jsonStr += "}";
        return jsonStr;
    }

    /***
     * 解析返回的json字符串
     * @param tag
     * @return
     */
    public static String getJsonDataValue(String result, String tag) {
        String data = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing tag and unparseable input both leave the result as an empty string.
            if (jsonObject.has(tag))
                data = jsonObject.optString(tag, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

}
