package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTSDKApiInitArgsTest {

    @Test
    public void initSDKRefusesBadArgumentsWithTheirMessages() {
        // Stands in for the app-start init by giving the model its Application before initSDK.
        BTSDKModel.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        BTSDKApi api = BTSDKApi.getInstance();
        // Each call breaks one argument and keeps the rest valid ("10a1" is a pid with a
        // non-digit), so each message names that argument. The results are read without waiting,
        // so these refusals are answered synchronously.
        api.initSDK(null, "1001", "7", "key", (ok, msg) -> results.add(ok + ":" + msg));
        api.initSDK(activity, "10a1", "7", "key", (ok, msg) -> results.add(ok + ":" + msg));
        api.initSDK(activity, "1001", "", "key", (ok, msg) -> results.add(ok + ":" + msg));
        api.initSDK(activity, "1001", "7", "", (ok, msg) -> results.add(ok + ":" + msg));
        assertEquals("false:activity 为空", results.get(0));
        assertEquals("false:参数pid错误", results.get(1));
        assertEquals("false:参数gameid错误", results.get(2));
        assertEquals("false:参数appkey错误", results.get(3));
    }
}
