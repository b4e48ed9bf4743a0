// Stand-in for the QQ open SDK's IUiListener: the callback the app hands to login, user info and share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
