/*
 * Holds one field path as an unchecked string; MetaData.FieldList groups these.
 */
package com.cv.media.m.e2ee.encFieldInfo.model;

import java.io.Serializable;

public class Fields implements Serializable {
    //字段路径，如 $.result.title
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
