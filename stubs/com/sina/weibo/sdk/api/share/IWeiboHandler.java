// Stand-in for the Weibo SDK (com.sina.weibo.sdk, not served): receives what handleWeiboResponse decodes.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
