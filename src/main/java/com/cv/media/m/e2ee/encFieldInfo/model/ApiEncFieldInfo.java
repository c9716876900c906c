/*
 * Serializable pair of a metaType code and its MetaData; the codes match the MetaType values "0"
 * and "2".
 */
package com.cv.media.m.e2ee.encFieldInfo.model;

import java.io.Serializable;

public class ApiEncFieldInfo implements Serializable {
    //元数据分类 0 作为参数加密   2 作为文件加密
    private String metaType;
    //元数据对象
    private MetaData metaData;


    public String getMetaType() {
        return metaType;
    }

    public void setMetaType(String metaType) {
        this.metaType = metaType;
    }

    /**
     * Never returns null: when no MetaData is set, an empty one is created, stored and returned.
     */
    public MetaData getMetaData() {
        if (metaData != null) {
            return metaData;
        }
        return metaData = new MetaData();
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }


}
