/*
 * Holds the four pieces of shared content in public mutable fields, so callers can fill them
 * directly or through the constructor; the empty constructor leaves all four null.
 */
package com.telvolio.webapp.modes;

/**
 * 分享内容: title, content, imageurl, targetUrl
 */
public class ShareItem {

    public String title;
    public String content;
    public String imageurl;
    public String targetUrl;

    public ShareItem() {
    }

    public ShareItem(String title, String content, String imageurl, String targetUrl) {
        this.title = title;
        this.content = content;
        this.imageurl = imageurl;
        this.targetUrl = targetUrl;
    }
}
