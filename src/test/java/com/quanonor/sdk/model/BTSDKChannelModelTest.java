/*
 * Checks that BTSDKChannelModel starts at "996" once BTSDKModel is initialised. resumeChannel
 * takes the value stored under BTSDKConstance.str2, falling back to "996", and ignores any value
 * given to setChannel.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;

import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.utils.BTSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BTSDKChannelModelTest {

    @Test
    public void channelDefaultsTo996AndResumesTheSavedOne() {
        BTSDKModel.getInstance().init(RuntimeEnvironment.getApplication());
        BTSDKChannelModel channel = BTSDKChannelModel.getInstance();
        assertEquals("996", channel.getChannel());
        channel.setChannel("9967");
        // With nothing stored yet, resumeChannel replaces "9967" with the default.
        channel.resumeChannel();
        assertEquals("nothing saved", "996", channel.getChannel());
        BTSPUtils.putStr(BTSDKConstance.str2, "99642");
        channel.resumeChannel();
        assertEquals("99642", channel.getChannel());
    }
}
