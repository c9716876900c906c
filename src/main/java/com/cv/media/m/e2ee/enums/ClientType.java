package com.cv.media.m.e2ee.enums;

/**
 * 客户端类型
 */
public enum ClientType {
    // 机顶盒
    stb,
    // 手机端
    mobile
}
