/*
 * Holds the error code, message and two timestamps of an answer; getErrorMessage joins code and
 * message, and ApiResultWrapResponse adds a typed result.
 */
package com.cv.media.m.e2ee.api.model;

public class ApiBaseResponse {

    private int errCode;
    private String errMsg;
    private long serverTimeMS;
    private long responseTimeTs;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public long getServerTimeMS() {
        return serverTimeMS;
    }

    public void setServerTimeMS(long serverTimeMS) {
        this.serverTimeMS = serverTimeMS;
    }

    public long getResponseTimeTs() {
        return responseTimeTs;
    }

    public void setResponseTimeTs(long responseTimeTs) {
        this.responseTimeTs = responseTimeTs;
    }

    /**
     * The error as text, code and message together.
     */
    public String getErrorMessage() {
        // With errCode 5 and errMsg "bad" this gives "[5]bad"; a null errMsg is appended as the
        // text null.
        return "[" + errCode + "]" + errMsg;
    }
}
