// Stand-in for the QQ SDK (com.tencent.tauth, not served): how QQ answers a request (the old three-method listener).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
