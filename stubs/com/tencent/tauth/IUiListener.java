package com.tencent.tauth;

/**
 * Stand-in for the QQ share SDK's result listener (see README).
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
