/*
 * Maps the two metaType codes used by ApiEncFieldInfo to named constants, readable through
 * getValue.
 */
package com.cv.media.m.e2ee.encFieldInfo.model;

public enum MetaType {
    /**
     * 0 作为参数加密
     */
    API("0"),

    /**
     * 2 作为文件加密
     */
    FILE("2");

    private String value;

    MetaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
