/*
 * Holds the process-wide list of field encryption entries behind a lazily created singleton, and
 * picks out the entries that apply to a given API string. The setter replaces the list whole, and
 * the getter hands back that same object, so callers share it.
 */
package com.cv.media.m.e2ee.encFieldInfo;

import com.cv.media.m.e2ee.encFieldInfo.model.ApiEncFieldInfo;

import java.util.ArrayList;
import java.util.List;

public class ApiEncFieldInfoBox {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ApiEncFieldInfoBox instance = null;
    private List<ApiEncFieldInfo> apiEncFieldInfoList = new ArrayList<>();

    private ApiEncFieldInfoBox() {
    }

    public static ApiEncFieldInfoBox getInstance() {
        if (instance == null) {
            synchronized (ApiEncFieldInfoBox.class) {
                if (instance == null) {
                    instance = new ApiEncFieldInfoBox();
                }
            }
        }
        return instance;
    }

    public List<ApiEncFieldInfo> getApiEncFieldInfoList() {
        return apiEncFieldInfoList;
    }

    public void setApiEncFieldInfoList(List<ApiEncFieldInfo> apiEncFieldInfoList) {
        this.apiEncFieldInfoList = apiEncFieldInfoList;
    }

    /**
     * Keeps entries whose api equals the requested api or occurs inside it, so an entry with api
     * "/user" matches a request for "/v1/user/info". Entries without an api are skipped, and the
     * result is a new list.
     */
    public ArrayList<ApiEncFieldInfo> getCleanEncFieldInfoListByApi(String api) {
        ArrayList<ApiEncFieldInfo> encFieldInfos = new ArrayList<>();
        for (ApiEncFieldInfo encFieldInfo : apiEncFieldInfoList) {
            if (encFieldInfo.getMetaData() != null && encFieldInfo.getMetaData().getApi() != null) {
                if (encFieldInfo.getMetaData().getApi().equals(api)) {
                    encFieldInfos.add(encFieldInfo);
                } else if (api.contains(encFieldInfo.getMetaData().getApi())) {
                    encFieldInfos.add(encFieldInfo);
                }
            }
        }
        return encFieldInfos;
    }

    public boolean isApiEncFieldInfoListEmpty() {
        return apiEncFieldInfoList == null || apiEncFieldInfoList.isEmpty();
    }
}
