/*
 * E2eeBox is a singleton that rewrites chosen fields of JSON payloads according to per-API field
 * rules. For API-type rules it decrypts or encrypts the values. For FILE-type rules it prefixes
 * decrypted values with a proxy URL. Each public entry point parses its input, passes
 * checkConditionReady, and fetches the API's rules from ApiEncFieldInfoBox. It then hands each
 * rule to replaceArrayData or replaceObjectData, which split the rule's path and recurse down to
 * doReplaceData or doReplaceArrData. Before any transform acts, initMetaKeys, initApiEncFieldInfo
 * and setInited(true) must have filled the shared state in MetaKeyBox, ApiEncFieldInfoBox and the
 * isInited flag. JSON objects and arrays are modified in place.
 */
package com.cv.media.m.e2ee;

import android.text.TextUtils;
import android.util.Log;

import com.cv.media.m.e2ee.encFieldInfo.ApiEncFieldInfoBox;
import com.cv.media.m.e2ee.encFieldInfo.model.ApiEncFieldInfo;
import com.cv.media.m.e2ee.encFieldInfo.model.Fields;
import com.cv.media.m.e2ee.encFieldInfo.model.MetaType;
import com.cv.media.m.e2ee.metakey.MetaKeyBox;
import com.cv.media.m.e2ee.metakey.model.EncMetaKey;
import com.cv.media.m.e2ee.metakey.model.MetaKey;
import com.cv.media.m.e2ee.tool.DecrptTool;
import com.cv.media.m.e2ee.tool.EncryptTool;
import com.cv.media.m.e2ee.tool.JsonTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加解密工具类
 */

public class E2eeBox {

    private static final String TAG = "E2eeTool";
    /**
     * Used as a regex by String.split, so the dot is escaped; a bare "." would match every
     * character.
     */
    private final static String PATH_SEPARATOR = "\\.";
    /**
     * The mode picks which rule list applies: response fields when decrypting, request fields when
     * encrypting.
     */
    private final static int MODE_DECRYPT = 1;
    private final static int MODE_ENCRYPT = 2;
    /**
     * A path segment of "*" means every key of the object reached at that point.
     */
    private final static String PATH_ALL = "*";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile E2eeBox instance;
    /**
     * Only setInited changes this; while false, checkConditionReady makes every transform return
     * its input unchanged.
     */
    private boolean isInited;
    /**
     * Prepended to FILE values during decryption; set through initFileProxyUrlPrefix.
     */
    private String fileProxyUrlPrefix;

    private E2eeBox() {
    }

    public static E2eeBox getInstance() {
        if (instance == null) {
            synchronized (E2eeBox.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new E2eeBox();
                }
            }
        }
        return instance;
    }

    /**
     * Used for a top-level JSON array: every rule path is applied to each element starting at
     * segment 0. The public callers have already run checkConditionReady, so the meta-key check
     * seen in replaceObjectData is not repeated here.
     */
    private void replaceArrayData(ApiEncFieldInfo apiEncFieldInfo, JSONArray jsonArray, String metaType, int mode) throws JSONException {
        List<Fields> fields = new ArrayList<Fields>();
        // Any other mode leaves the list empty, so the method returns at the next check.
        if (mode == MODE_DECRYPT) {
            fields = apiEncFieldInfo.getMetaData().getResponse().getFields();
        } else if (mode == MODE_ENCRYPT) {
            fields = apiEncFieldInfo.getMetaData().getRequest().getFields();
        }
        if (fields == null || fields.isEmpty()) {
            return;
        }
        for (Fields field : fields) {
            // For example "$.items[*].url" becomes "items.url", which splits into ["items",
            // "url"].
            String fieldPath = HandlePath(field.getPath());
            if (TextUtils.isEmpty(fieldPath)) {
                continue;
            }
            // "$.type1.type2.type3 be split to a string array type1,type2,type3
            String[] paths = fieldPath.split(PATH_SEPARATOR);
            // split drops trailing empty strings, so a path made only of dots, such as "..",
            // yields an empty array and is skipped here.
            if (paths.length <= 0) {
                continue;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                replaceArrayDataByPaths(jsonArray, i, paths, 0, metaType, mode);
            }
        }

    }

    private void replaceObjectData(ApiEncFieldInfo apiEncFieldInfo, JSONObject jsonObject, String metaType, int mode) throws JSONException {
        List<Fields> fields = new ArrayList<Fields>();
        if (mode == MODE_DECRYPT) {
            fields = apiEncFieldInfo.getMetaData().getResponse().getFields();
        } else if (mode == MODE_ENCRYPT) {
            fields = apiEncFieldInfo.getMetaData().getRequest().getFields();
        }
        if (fields == null || fields.isEmpty()) {
            return;
        }
        if (MetaKeyBox.getInstance().isMetaKeyEmpty()) {
            return;
        }

        for (Fields field : fields) {
            String fieldPath = HandlePath(field.getPath());
            if (TextUtils.isEmpty(fieldPath)) {
                continue;
            }
            // "$.type1.type2.type3 be split to a string array type1,type2,type3
            String[] pathArray = fieldPath.split(PATH_SEPARATOR);
            if (pathArray.length <= 0) {
                continue;
            }
            // A leading "*" rewrites every top-level key, and any further segments are ignored.
            if (pathArray[0].equals(PATH_ALL)) {
                replaceAllObjectData(jsonObject, metaType, mode);
            } else {
                // If the first segment is absent, the rule does not apply to this object.
                if (jsonObject.has(pathArray[0])) {
                    replaceObjectDataByPaths(jsonObject, pathArray, 0, metaType, mode);
                }
            }


        }
    }


    /**
     * Resolves paths[pathIndex] inside jsonObject, checking for a nested object first, then an
     * array, then a string value. Any exception is caught and printed, so a failing rule does not
     * stop the caller's loop over the other rules.
     */
    private void replaceObjectDataByPaths(JSONObject jsonObject, String[] paths, int pathIndex, String metaType, int mode) {
        try {

            String path = paths[pathIndex];
            if (path.equals(PATH_ALL)) {
                replaceAllObjectData(jsonObject, metaType, mode);
                return;
            }
            // If the key holds an object and this is the last segment, the object itself is handed
            // to doReplaceData as the value to replace.
            if (JsonTool.getJsonObjectFromJsonObject(jsonObject, path) != null) {
                JSONObject nestedJsonObject = jsonObject.getJSONObject(path);
                if (pathIndex + 1 < paths.length) {
                    // Looking ahead for "*" lets "a.*" rewrite every key of the object under "a"
                    // without another recursion step.
                    String nextPath = paths[pathIndex + 1];
                    if (nextPath.equals(PATH_ALL)) {
                        replaceAllObjectData(nestedJsonObject, metaType, mode);
                        return;
                    }
                    // If the next key is missing, the walk stops silently for this rule.
                    if (nestedJsonObject.has(nextPath)) {
                        replaceObjectDataByPaths(nestedJsonObject, paths, pathIndex + 1, metaType, mode);
                    }
                    return;
                } else {
                    doReplaceData(jsonObject, path, metaType, mode);
                    return;
                }
            } else if (JsonTool.getJsonArrayFromJsonObject(jsonObject, path) != null) {
                JSONArray nestedJsonArray = jsonObject.getJSONArray(path);
                // If more segments follow, each element continues at the next segment. At the last
                // segment, each element is itself the value that gets replaced.
                if (pathIndex + 1 < paths.length) {
                    for (int i = 0; i < nestedJsonArray.length(); i++) {
                        replaceArrayDataByPaths(nestedJsonArray, i, paths, pathIndex + 1, metaType, mode);
                    }
                    return;
                } else {
                    for (int i = 0; i < nestedJsonArray.length(); i++) {
                        doReplaceArrData(nestedJsonArray, i, metaType, mode);
                    }
                    return;
                }
            }

            // Reached only when the key holds neither an object nor an array; the value is
            // replaced only if JsonTool returns a string for it.
            if (JsonTool.getStringFromJsonObject(jsonObject, path) != null) {
                doReplaceData(jsonObject, path, metaType, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every key at this single level and does not descend into nested values.
     */
    private void replaceAllObjectData(JSONObject jsonObject, String metaType, int mode) throws JSONException {
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            doReplaceData(jsonObject, key, metaType, mode);
        }
    }

    /**
     * Handles one element of an array. An object element goes back into replaceObjectDataByPaths
     * at the same segment. Nested arrays are walked with the same pathIndex, so [[{...}]] is
     * treated like [{...}]. Elements that are neither objects nor arrays are left unchanged.
     */
    private void replaceArrayDataByPaths(JSONArray jsonArray, int arrayIndex, String[] paths, int pathIndex, String metaType, int mode) {
        try {
            String path = paths[pathIndex];
            if (JsonTool.getJsonObjectFromJsonArray(jsonArray, arrayIndex) != null) {
                JSONObject jsonObject = jsonArray.getJSONObject(arrayIndex);
                if (path.equals(PATH_ALL)) {
                    replaceAllObjectData(jsonObject, metaType, mode);
                } else if (jsonObject.has(path)) {
                    if (pathIndex < paths.length) {
                        replaceObjectDataByPaths(jsonObject, paths, pathIndex, metaType, mode);
                    } else {
                        doReplaceData(jsonObject, path, metaType, mode);
                    }
                }
            } else if (JsonTool.getJsonArrayFromJsonArray(jsonArray, arrayIndex) != null) {
                JSONArray nestedJsonArray = jsonArray.getJSONArray(arrayIndex);
                for (int i = 0; i < nestedJsonArray.length(); i++) {
                    replaceArrayDataByPaths(nestedJsonArray, i, paths, pathIndex, metaType, mode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * With API rules, decryption treats the value as a JSON envelope and replaces it with the
     * plaintext, while encryption stores the ciphertext. With FILE rules, decryption adds the
     * proxy prefix and encryption does nothing.
     */
    private void doReplaceData(JSONObject data, String key, String metaType, int mode) throws JSONException {

        if (mode == MODE_DECRYPT) {
            if (metaType.equals(MetaType.API.getValue())) {
                String valueToDecrypt = data.getString(key);
                // A value that does not parse as a JSON object, for example plain "abc", is left
                // as it is.
                if (JsonTool.toJsonObject(valueToDecrypt) != null) {
                    String decryptStr = DecrptTool.decryptJsonToStr(JsonTool.toJsonObject(valueToDecrypt));
                    data.put(key, decryptStr);
                }

            } else if (metaType.equals(MetaType.FILE.getValue())) {
                // A value "a/b.png" with prefix P becomes P + "a/b.png". Empty strings and the
                // literal text "null" are not prefixed.
                if (data.getString(key) != null && (!data.getString(key).equals("")) && (!data.getString(key).equals("null"))) {
                    data.put(key, fileProxyUrlPrefix + data.getString(key));
                }
            }
        } else if (mode == MODE_ENCRYPT) {
            if (metaType.equals(MetaType.API.getValue())) {
                String valueToEncrypt = data.getString(key);
                String encryptStr = EncryptTool.encryptString(valueToEncrypt);
                // The stored value is the ciphertext wrapped in quote characters: if encryptString
                // returns X, the field holds "\"X\"".
                data.put(key, "\"" + encryptStr + "\"");
            } else if (metaType.equals(MetaType.FILE.getValue())) {

            }
        }
    }

    /**
     * Does the same as doReplaceData for one array slot; put(index, ...) overwrites that slot in
     * place.
     */
    private void doReplaceArrData(JSONArray jsonArray, int index, String metaType, int mode) throws JSONException {
        if (mode == MODE_DECRYPT) {
            if (metaType.equals(MetaType.API.getValue())) {
                String valueToDecrypt = jsonArray.getString(index);
                if (JsonTool.toJsonObject(valueToDecrypt) != null) {
                    String decryptStr = DecrptTool.decryptJsonToStr(JsonTool.toJsonObject(valueToDecrypt));
                    jsonArray.put(index, decryptStr);
                }

            } else if (metaType.equals(MetaType.FILE.getValue())) {
                if (jsonArray.getString(index) != null && (!jsonArray.getString(index).equals("")) && (!jsonArray.getString(index).equals("null"))) {
                    jsonArray.put(index, fileProxyUrlPrefix + jsonArray.getString(index));
                }
            }
        } else if (mode == MODE_ENCRYPT) {
            if (metaType.equals(MetaType.API.getValue())) {
                String valueToEncrypt = jsonArray.getString(index);
                String encryptStr = EncryptTool.encryptString(valueToEncrypt);
                jsonArray.put(index, "\"" + encryptStr + "\"");
            } else if (metaType.equals(MetaType.FILE.getValue())) {

            }
        }
    }

    public boolean isInited() {
        return isInited;
    }

    public void setInited(boolean inited) {
        isInited = inited;
    }

    /**
     * Each encrypted meta key is decrypted with shareKey under AES/ECB/PKCS7Padding and stored
     * with its id and business type. Every call replaces the whole list in MetaKeyBox, and a null
     * or empty input stores an empty list.
     */
    public void initMetaKeys(String shareKey, List<EncMetaKey> encMetaKeys) {
        List<MetaKey> metaKeys = new ArrayList<MetaKey>();
        if (encMetaKeys == null || encMetaKeys.isEmpty()) {
            MetaKeyBox.getInstance().setMetaKeys(metaKeys);
            return;
        }

        for (EncMetaKey encMetaKey : encMetaKeys) {
            MetaKey metaKey = new MetaKey();
            byte[] decryptedByte = DecrptTool.decryptStr2Byte(shareKey, encMetaKey.getEncMetaKey(), "AES/ECB/PKCS7Padding");

            metaKey.setMetaKeyId(encMetaKey.getMetaKeyId());
            metaKey.setMetaKey(decryptedByte);
            metaKey.setBusinessType(encMetaKey.getBusinessType());
            metaKeys.add(metaKey);
        }
        MetaKeyBox.getInstance().setMetaKeys(metaKeys);
    }


    /**
     * Replaces the rule list that getCleanEncFieldInfoListByApi later filters by API.
     */
    public void initApiEncFieldInfo(List<ApiEncFieldInfo> apiEncFieldInfoList) {
        ApiEncFieldInfoBox.getInstance().setApiEncFieldInfoList(apiEncFieldInfoList);
    }

    public void initFileProxyUrlPrefix(String fileProxyUrlPrefix) {
        this.fileProxyUrlPrefix = fileProxyUrlPrefix;
    }

    /**
     * Array parsing is tried before object parsing. An object holding both "metaKeyId" and "data"
     * is treated as one encrypted envelope, and its plaintext is returned whole. Other objects go
     * through the field rules. Input that is not JSON, or a decryption failure, returns the
     * original string.
     */
    public String decryptString(String strToDecrypt, String api) {
        if (!checkConditionReady(strToDecrypt)) {
            return strToDecrypt;
        }

        if (JsonTool.toJsonArray(strToDecrypt) != null) {
            JSONArray jsonArray = JsonTool.toJsonArray(strToDecrypt);
            jsonArray = decryptJSONArray(jsonArray, api);
            if (jsonArray != null) {
                return jsonArray.toString();
            }
        } else if (JsonTool.toJsonObject(strToDecrypt) != null) {
            JSONObject jsonObject = JsonTool.toJsonObject(strToDecrypt);
            if (jsonObject.has("metaKeyId") && jsonObject.has("data")) {
                try {
                    return DecrptTool.decryptJsonToStr(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return strToDecrypt;
                }
            }
            jsonObject = decryptJSONObject(jsonObject, api);
            if (jsonObject != null) {
                return jsonObject.toString();
            }
        }

        return strToDecrypt;
    }

    /**
     * Rules are applied in list order, each with its own meta type, to the same array, which is
     * returned. If a JSONException occurs, the remaining rules are skipped but changes already
     * made stay.
     */
    public JSONArray decryptJSONArray(JSONArray jsonArray, String api) {
        if (!checkConditionReady(jsonArray)) {
            return jsonArray;
        }
        List<ApiEncFieldInfo> apiEncFieldInfoList = ApiEncFieldInfoBox.getInstance().getCleanEncFieldInfoListByApi(api);
        // The rule list is assumed to be non-null; an API with no rules leaves the data unchanged.
        if (apiEncFieldInfoList.isEmpty()) {
            Log.e(TAG, "Empty encFieldinfoList");
            return jsonArray;
        }

        try {
            for (ApiEncFieldInfo e : apiEncFieldInfoList) {
                replaceArrayData(e, jsonArray, e.getMetaType(), MODE_DECRYPT);
            }
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Works like decryptJSONArray, applied to an object through replaceObjectData.
     */
    public JSONObject decryptJSONObject(JSONObject jsonObject, String api) {
        if (!checkConditionReady(jsonObject)) {
            return jsonObject;
        }
        List<ApiEncFieldInfo> apiEncFieldInfoList = ApiEncFieldInfoBox.getInstance().getCleanEncFieldInfoListByApi(api);
        if (apiEncFieldInfoList.isEmpty()) {
            Log.e(TAG, "Empty encFieldinfoList");
            return jsonObject;
        }

        try {
            for (ApiEncFieldInfo e : apiEncFieldInfoList) {
                replaceObjectData(e, jsonObject, e.getMetaType(), MODE_DECRYPT);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Mirrors decryptString but has no envelope shortcut: both arrays and objects go through the
     * request-field rules.
     */
    public String encryptStringWithApi(String strToEncrypt, String api) {
        if (!checkConditionReady(strToEncrypt)) {
            return strToEncrypt;
        }
        if (JsonTool.toJsonArray(strToEncrypt) != null) {
            JSONArray jsonArray = JsonTool.toJsonArray(strToEncrypt);
            jsonArray = encryptJSONArray(jsonArray, api);
            if (jsonArray != null) {
                return jsonArray.toString();
            }
        } else if (JsonTool.toJsonObject(strToEncrypt) != null) {
            JSONObject jsonObject = JsonTool.toJsonObject(strToEncrypt);
            jsonObject = encryptJSONObject(jsonObject, api);
            if (jsonObject != null) {
                return jsonObject.toString();
            }
        }
        return strToEncrypt;
    }



    /**
     * Encrypts the whole string with the given key instead of using field rules, yet
     * checkConditionReady still requires loaded rules and meta keys.
     */
    public String encryptStringWithMetaKey(String strToEncrypt, MetaKey metaKey) {
        if (!checkConditionReady(strToEncrypt)) {
            return strToEncrypt;
        }
        return EncryptTool.encryptStringWithMetakey(strToEncrypt, metaKey);
    }

    /**
     * Works like decryptJSONArray, using the request-field rules and MODE_ENCRYPT.
     */
    public JSONArray encryptJSONArray(JSONArray jsonArray, String api) {
        if (!checkConditionReady(jsonArray)) {
            return jsonArray;
        }
        List<ApiEncFieldInfo> apiEncFieldInfoList = ApiEncFieldInfoBox.getInstance().getCleanEncFieldInfoListByApi(api);
        if (apiEncFieldInfoList.isEmpty()) {
            Log.e(TAG, "Empty encFieldinfoList");
            return jsonArray;
        }

        try {
            for (ApiEncFieldInfo e : apiEncFieldInfoList) {
                replaceArrayData(e, jsonArray, e.getMetaType(), MODE_ENCRYPT);
            }
            return jsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Works like decryptJSONObject, using the request-field rules and MODE_ENCRYPT.
     */
    public JSONObject encryptJSONObject(JSONObject jsonObject, String api) {
        if (!checkConditionReady(jsonObject)) {
            return jsonObject;
        }
        List<ApiEncFieldInfo> apiEncFieldInfoList = ApiEncFieldInfoBox.getInstance().getCleanEncFieldInfoListByApi(api);
        if (apiEncFieldInfoList.isEmpty()) {
            Log.e(TAG, "Empty encFieldinfoList");
            return jsonObject;
        }

        try {
            for (ApiEncFieldInfo e : apiEncFieldInfoList) {
                replaceObjectData(e, jsonObject, e.getMetaType(), MODE_ENCRYPT);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns false without calling DecrptTool when the source is null or missing, or when the
     * output file is null.
     */
    public boolean decryptFile(File encFile, File outputfile) {
        if (encFile != null && encFile.exists() && outputfile != null) {
            return DecrptTool.decryptFile(encFile, outputfile);
        }
        return false;
    }


    /**
     * originPath must be non-null because contains is called on it. For example, "$.list[*].cover"
     * becomes "list.cover".
     */
    public String HandlePath(String originPath) {
        String path = originPath;

        if (path.contains("[*]")) {
            path = path.replace("[*]", "");
        }

        if (path.startsWith("$.")) {
            path = path.replace("$.", "");
        }

        return path;
    }


    /**
     * Data presence, meta keys and rules are checked first and reported together as missing data;
     * the init flag is checked only after they pass.
     */
    public <T> boolean checkConditionReady(T data) {
        if (data == null
                || MetaKeyBox.getInstance().isMetaKeyEmpty()
                || ApiEncFieldInfoBox.getInstance().isApiEncFieldInfoListEmpty()) {
            Log.e(TAG, "Lack of necessary data");
            return false;
        }

        if (!isInited) {
            Log.e(TAG, "Not initialized");
            return false;
        }

        return true;
    }
}
