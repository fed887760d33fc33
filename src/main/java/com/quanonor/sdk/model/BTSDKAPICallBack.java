/*
 * Receives a request's outcome: a success flag with either the response body or an error message.
 */
package com.quanonor.sdk.model;

interface BTSDKAPICallBack {
    void onResponse(boolean success, String response);
}
