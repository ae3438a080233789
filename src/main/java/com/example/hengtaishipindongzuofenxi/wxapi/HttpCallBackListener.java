/*
 * Callback pair for HttpUtil: the body text on success, the exception on failure.
 */
package com.example.hengtaishipindongzuofenxi.wxapi;

public interface HttpCallBackListener {
    void onFinish(String response);

    void onError(Exception e);
}
