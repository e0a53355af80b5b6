// Stand-in for the analytics SDK's init configuration (com.bytedance.applog.InitConfig): holds what it is given.
package com.bytedance.applog;

public class InitConfig {

    private final String aid;
    private final String channel;
    private int uriConfig;
    private boolean enablePlay;
    private String appName;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Override
    public String toString() {
        return "aid=" + aid + ",channel=" + channel + ",uriConfig=" + uriConfig + ",enablePlay=" + enablePlay
                + ",appName=" + appName;
    }
}
