package com.quanonor.sdk.pay.utils;

/**
 * Outcome of an IabHelper operation: a billing response code (0..8) or one of IabHelper's own
 * negative codes, with a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A blank or whitespace-only message is replaced by the code's description alone; any
        // other message gets the description appended in parentheses.
        mMessage = (message == null || message.trim().length() == 0)
                ? IabHelper.getResponseDescCN(response)
                : message + " (" + IabHelper.getResponseDescCN(response) + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        // Only the OK code counts as success; IabHelper's negative codes and every other billing
        // code are failures.
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mResponse + ", " + mMessage;
    }
}
