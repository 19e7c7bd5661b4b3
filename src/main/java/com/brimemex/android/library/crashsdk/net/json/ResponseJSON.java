/*
 * Filled by Moshi from the server's answer. Fields are set by reflection, so no setters are
 * needed.
 */
package com.brimemex.android.library.crashsdk.net.json;

/** 服务器应答: {"code":0,"msg":"..","data":{"status":true}} */
public final class ResponseJSON {
    /**
     * Missing keys leave code at 0, msg at null and data at null.
     */
    private int code;
    private String msg;
    private Data data;

    public static final class Data {
        private boolean status;

        public boolean getStatus() {
            return status;
        }
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        // status prints as false when data is absent, so toString works on any parsed answer.
        return "ResponseJSON{code=" + code + ", msg=" + msg + ", status=" + (data != null && data.status) + "}";
    }
}
