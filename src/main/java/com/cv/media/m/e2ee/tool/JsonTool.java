package com.cv.media.m.e2ee.tool;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTool {
    /**
     * 将字符串转JSONObject
     */
    public static JSONObject toJsonObject(Object jsonString) {
        if (jsonString == null || TextUtils.isEmpty(String.valueOf(jsonString))) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(jsonString));
            return jsonObject;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 将字符串转JSONArray
     */
    public static JSONArray toJsonArray(Object jsonString) {
        if (jsonString == null || TextUtils.isEmpty(String.valueOf(jsonString))) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(String.valueOf(jsonString));
            return jsonArray;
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
            JSONObject jsonObject = jsonObjectSrc.getJSONObject(key);
            return jsonObject;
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
            JSONArray jsonArray = jsonObjectSrc.getJSONArray(key);
            return jsonArray;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * 从 JSONArray 取 JSONObject
     */
    public static JSONObject getJsonObjectFromJsonArray(JSONArray jsonArraySrc, int index) {

        try {
            JSONObject jsonObject = jsonArraySrc.getJSONObject(index);
            return jsonObject;
        } catch (Exception e){
            return null;
        }
    }
    /**
     * 从 JSONArray 取 JSONArray
     */
    public static JSONArray getJsonArrayFromJsonArray(JSONArray jsonArraySrc, int index) {

        try {
            JSONArray jsonArray = jsonArraySrc.getJSONArray(index);
            return jsonArray;
        } catch (Exception e){
            return null;
        }
    }
    /**
     * 从 JSONArray 取 String
     */
    public static String getStringFromJsonArray(JSONArray jsonArraySrc, int index) {
        try {
            String retStr = jsonArraySrc.getString(index);
            return retStr;
        } catch (Exception e){
            return null;
        }
    }
    /**
     * 从 JsonObject 取 String
     */
    public static String getStringFromJsonObject(JSONObject jsonObjectSrc, String key) {
        try {
            String retStr = jsonObjectSrc.getString(key);
            return retStr;
        } catch (Exception e){
            return null;
        }
    }
}
