// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

/** Error passed to the splash listener. */
public final class CSJAdError {
    private final int code;
    private final String msg;

    CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
