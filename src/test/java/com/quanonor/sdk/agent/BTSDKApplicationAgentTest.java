package com.quanonor.sdk.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.BTSDKModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BTSDKApplicationAgentTest {

    @Test
    public void initStartsTheSdkAtAppStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stands for an APK left by an earlier update; init must delete it.
        File staleApk = new File(app.getExternalCacheDir(), "app_apk/btgame.apk");
        assertTrue(staleApk.getParentFile().mkdirs() && staleApk.createNewFile());
        // Saved before init so the last assertion can show the domain check left the URL
        // unchanged.
        String url = BTSDKConstance.HTTP_URL;

        BTSDKApplicationAgent.init(app);

        assertEquals(app, BTSDKModel.getInstance().getApp());
        assertFalse("the stale APK is removed", staleApk.exists());
        assertNotNull(BTSDKApplicationAgent.getTracker());
        assertNotNull(BTSDKApplicationAgent.getFirebaseAnalytics());
        assertTrue(logs("GoogleAnalytics").contains("new tracker UA-000000-1"));
        String firebase = logs("FirebaseAnalytics");
        assertTrue(firebase.contains("event activate ") && firebase.contains("event activate_only ")
                && firebase.contains("event init_app "));
        assertTrue(logs("AppEventsLogger").contains("event fb_mobile_activate_app"));
        assertTrue("no real phone CPU here, but not an emulator's either", BTSDKModel.getInstance().getIsMobile());
        // The domain check resolves each URL on its own thread; none resolves here, so the URL stays.
        Thread.sleep(200);
        assertEquals(url, BTSDKConstance.HTTP_URL);
    }

    /**
     * Joins every message of one tag into one string, so contains() searches them all at once.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }
}
