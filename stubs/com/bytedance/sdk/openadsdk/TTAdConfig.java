// Stand-in for the ByteDance/Pangle (CSJ) ad SDK, written for this build. It fetches no ads and opens no network connection.
package com.bytedance.sdk.openadsdk;

/** Holds the values set on its Builder; this stand-in reads none of them. */
public final class TTAdConfig {
    private final boolean debug;
    private final String appId;
    private final String appName;
    private final boolean allowShowNotify;
    private final int[] directDownloadNetworkType;
    private final boolean supportMultiProcess;
    private final TTCustomController customController;

    private TTAdConfig(Builder b) {
        this.debug = b.debug;
        this.appId = b.appId;
        this.appName = b.appName;
        this.allowShowNotify = b.allowShowNotify;
        this.directDownloadNetworkType = b.directDownloadNetworkType;
        this.supportMultiProcess = b.supportMultiProcess;
        this.customController = b.customController;
    }

    public static final class Builder {
        private boolean debug;
        private String appId;
        private String appName;
        private boolean allowShowNotify;
        private int[] directDownloadNetworkType = new int[0];
        private boolean supportMultiProcess;
        private TTCustomController customController;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            this.directDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder customController(TTCustomController customController) {
            this.customController = customController;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
