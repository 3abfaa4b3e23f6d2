/*
 * Pairs one sharing target with the label and icon that the share panel shows for it; having no
 * setters, the three values are fixed at construction.
 */
package com.telvolio.webapp.modes;

/**
 * 分享面板中的一个平台
 */
public class PlatformBean {

    private SHARE_MEDIA media;
    private String name;
    private int icon;

    public PlatformBean(SHARE_MEDIA media, String name, int icon) {
        this.media = media;
        this.name = name;
        this.icon = icon;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
