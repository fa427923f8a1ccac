/*
 * Callback for command outcomes, each method tagged with the message code it answers.
 */
package com.cydedex.protocol;

/**
 * 回调接口
 */
public interface CommandCallback {

    void onResult2(int msgCode, boolean result, String requestId);

    void onStatus(int msgCode, int status);

    void onError(int msgCode, String error);
}
