/*
 * Calls the SDK's utilities the way the SDK does and checks what each one leaves behind. These are
 * the wifi IP lookup and the saved password image with its gallery insert, media scan and toast.
 * Then come the browser and Play Store intents, account saving with restorePwd, and the
 * shared-preference helpers. The model must be initialized with the application first. Native
 * graphics mode makes the password image's text measured for real.
 */
package com.quanonor.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.quanonor.sdk.model.BTSDKModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, as on a device
public class BTUtilitiesTest {

    @Test
    public void utilitiesWorkAsTheSdkCallsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BTSDKModel model = BTSDKModel.getInstance();
        // Initializes the model before any utility runs, since the utilities reach the application
        // through it.
        model.init(app);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Mobile data is disconnected and wifi connected, so the address must come from the wifi
        // connection info set below.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("192.168.1.23", BTNetUtils.getIpAddress());

        // The image is written under pwd/pwd.png in the data directory. The test reads it, then
        // deletes the file and its folder so later runs start empty.
        assertTrue(BTPwdImageFactory.writeImage("abc12345"));
        File png = new File(Environment.getDataDirectory(), "pwd/pwd.png");
        byte[] bytes = Files.readAllBytes(png.toPath());
        png.delete();
        png.getParentFile().delete();
        Bitmap pwd = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Ink in both the top and bottom rows means the text reaches both edges without being cut
        // off.
        assertTrue("the text fills its image, unclipped", ink(pwd, 0) && ink(pwd, pwd.getHeight() - 1));
        // The first content insert must target external images as a JPEG, followed by a media-scan
        // broadcast and the saved toast.
        ShadowContentResolver.InsertStatement row = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals("image/jpeg", row.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("密码已保存到系统相册,请尽快更改密码删除.", ShadowToast.getTextOfLatestToast());

        // With "app" the model must open the site carrying tgid=996 in a view intent.
        model.toBrowser("app");
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://www.gamesite.example/?tgid=996", browse.getDataString());
        // The store intent opens this package's market details and is pinned to the Play Store
        // package.
        model.toPlayStore();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Of the two saved accounts, only miju7001 must have an auto password cached after
        // restorePwd; player01 must have none.
        model.saveAccounts("miju7001", "auto1");
        model.saveAccounts("player01", "abc12345");
        model.restorePwd();
        BTSDKCache cache = BTSDKCache.get(app);
        assertEquals("auto1", cache.getAsString("auto_password_miju7001"));
        assertNull(cache.getAsString("auto_password_player01"));

        // Each put returns true when written; the && chain stops at the first failure.
        assertTrue(BTSPUtils.putStr("s", "v") && BTSPUtils.putLong("l", 7L) && BTSPUtils.putInt("i", 3)
                && BTSPUtils.putBoolean("b", true));
        assertEquals("v", BTSPUtils.getString("s", ""));
        assertEquals(7L, BTSPUtils.getLong("l", 0));
        assertEquals(3, BTSPUtils.getInt("i", 0));
        assertTrue(BTSPUtils.getBoolean("b", false));
        BTSPUtils.remove("s");
        // Once the key is removed, the caller's default is returned.
        assertEquals("gone", BTSPUtils.getString("s", "gone"));
    }

    /**
     * Scans one row and returns true at the first pixel with a nonzero red channel. A row with no
     * red anywhere gives false.
     */
    private static boolean ink(Bitmap image, int row) {
        for (int x = 0; x < image.getWidth(); x++) {
            if (Color.red(image.getPixel(x, row)) > 0) return true;
        }
        return false;
    }
}
