/*
 * Parameters for a third-party login. The fields are public, and getPlatform maps the platform
 * name to a SHARE_MEDIA value.
 */
package com.telvolio.webapp.modes;

/**
 * 联合登录参数: platform(QQ/WEIXIN/SINA), forwardurl, callbackMethod
 */
public class LoginItem {

    public String platform;
    public String forwardurl;
    public String callbackMethod;

    public LoginItem() {
    }

    public LoginItem(String platform, String forwardurl, String callbackMethod) {
        this.platform = platform;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    /**
     * 登录平台,不区分大小写: QQ, WEIXIN, 其余为新浪微博
     */
    public SHARE_MEDIA getPlatform() {
        // Matching ignores case, so "qq" or "Qq" gives QQ. A null, empty or unknown name falls
        // through to SINA.
        if ("QQ".equalsIgnoreCase(platform)) {
            return SHARE_MEDIA.QQ;
        } else if ("WEIXIN".equalsIgnoreCase(platform)) {
            return SHARE_MEDIA.WEIXIN;
        }
        return SHARE_MEDIA.SINA;
    }
}
