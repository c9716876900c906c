package com.cv.media.m.e2ee.api.exception;

/**
 * 参数不允许为空时，中转的运行时异常
 */
public class ParamsHasNullExceptipn extends NullPointerException {
}
