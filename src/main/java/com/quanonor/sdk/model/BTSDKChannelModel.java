/*
 * Singleton holding a channel string. getChannel falls back to "996" while nothing is set, and
 * resumeChannel reloads the value saved in preferences under BTSDKConstance.str2. BTSDKApi.initSDK
 * sets it to "996" plus the game id.
 */
package com.quanonor.sdk.model;

import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.utils.BTSPUtils;

public class BTSDKChannelModel {
    private static final BTSDKChannelModel ourInstance = new BTSDKChannelModel();
    private String channel = null;
    private static final String DEFAULT_CHANNEL = "996";

    public static BTSDKChannelModel getInstance() {
        return ourInstance;
    }

    private BTSDKChannelModel() {
    }

    String getChannel() {
        return channel == null ? DEFAULT_CHANNEL : channel;
    }

    void resumeChannel() {
        channel = BTSPUtils.getString(BTSDKConstance.str2, DEFAULT_CHANNEL);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
