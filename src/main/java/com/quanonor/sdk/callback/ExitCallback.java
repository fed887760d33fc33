/*
 * Single-method callback with no arguments and no return value.
 */
package com.quanonor.sdk.callback;

public interface ExitCallback {

    /**
     * 退出游戏
     */
    void onExit();
}
