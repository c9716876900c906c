/*
 * Wraps org.json parsing and lookups so that any failure returns null instead of throwing: bad
 * syntax, a missing key, a wrong type, an out-of-range index or a null source. Callers check for
 * null rather than catching JSONException.
 */
package com.cv.media.m.e2ee.tool;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTool {
    /**
     * 将字符串转JSONObject
     */
    public static JSONObject toJsonObject(Object jsonString) {
        // Accepts any object and parses its String.valueOf text; empty text returns null before
        // parsing is tried.
        if (jsonString == null || TextUtils.isEmpty(String.valueOf(jsonString))) {
            return null;
        }
        try {
            return new JSONObject(String.valueOf(jsonString));
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 将字符串转JSONArray
     */
    public static JSONArray toJsonArray(Object jsonString) {
        // Same as toJsonObject, but the text must be a JSON array; an object text fails parsing
        // and gives null.
        if (jsonString == null || TextUtils.isEmpty(String.valueOf(jsonString))) {
            return null;
        }
        try {
            return new JSONArray(String.valueOf(jsonString));
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 从JSONObject取JSONObject
     */
    public static JSONObject getJsonObjectFromJsonObject(JSONObject jsonObjectSrc, String key) {
        if (key == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            // A null jsonObjectSrc throws NullPointerException inside the try, and the catch turns
            // that into null as well.
            return jsonObjectSrc.getJSONObject(key);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 从JSONObject取JSONArray
     */
    public static JSONArray getJsonArrayFromJsonObject(JSONObject jsonObjectSrc, String key) {
        if (key == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            return jsonObjectSrc.getJSONArray(key);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 从 JSONArray 取 JSONObject
     */
    public static JSONObject getJsonObjectFromJsonArray(JSONArray jsonArraySrc, int index) {

        try {
            // A negative or too-large index, or an element of another type, ends in the catch and
            // gives null.
            return jsonArraySrc.getJSONObject(index);
        } catch (Exception e){
            return null;
        }
    }
    /**
     * 从 JSONArray 取 JSONArray
     */
    public static JSONArray getJsonArrayFromJsonArray(JSONArray jsonArraySrc, int index) {

        try {
            return jsonArraySrc.getJSONArray(index);
        } catch (Exception e){
            return null;
        }
    }
    /**
     * 从 JSONArray 取 String
     */
    public static String getStringFromJsonArray(JSONArray jsonArraySrc, int index) {
        try {
            return jsonArraySrc.getString(index);
        } catch (Exception e){
            return null;
        }
    }
    /**
     * 从 JsonObject 取 String
     */
    public static String getStringFromJsonObject(JSONObject jsonObjectSrc, String key) {
        try {
            // A null return can mean a missing key, a null source or a failed conversion; the
            // caller cannot tell these cases apart.
            return jsonObjectSrc.getString(key);
        } catch (Exception e){
            return null;
        }
    }
}
