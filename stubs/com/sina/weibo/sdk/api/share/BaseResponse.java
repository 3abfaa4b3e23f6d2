// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): the Weibo app's answer (errCode 0 success, 1 cancel,
// 2 fail).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String transaction;
}
