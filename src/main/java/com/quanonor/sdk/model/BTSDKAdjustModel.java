/*
 * Singleton holding whether Adjust tracking is on and the registration and purchase event tokens;
 * BTSDKApplicationAgent.adjustInit sets them at startup.
 */
package com.quanonor.sdk.model;

public class BTSDKAdjustModel {

    private static final BTSDKAdjustModel ourInstance = new BTSDKAdjustModel();
    private String eventRegisterToken;
    private String eventPurchaseToken;
    /**
     * Public as well as exposed through isOpen(); false until adjustInit marks it open.
     */
    public boolean isOpen;

    public static BTSDKAdjustModel getInstance() {
        return ourInstance;
    }

    private BTSDKAdjustModel() {
    }

    public String getEventRegisterToken() {
        return eventRegisterToken;
    }

    public void setEventRegisterToken(String eventRegisterToken) {
        this.eventRegisterToken = eventRegisterToken;
    }

    public String getEventPurchaseToken() {
        return eventPurchaseToken;
    }

    public void setEventPurchaseToken(String eventPurchaseToken) {
        this.eventPurchaseToken = eventPurchaseToken;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
