/*
 * Seven constants, each naming a target that PlatformBean pairs with a label and an icon.
 */
package com.telvolio.webapp.modes;

/**
 * 分享/登录平台
 */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    COPY,
    BROWSER
}
