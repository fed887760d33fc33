/*
 * Checks that BTSDKDlgModel opens its card, server and recharge dialogs only when the loaded game
 * data and model flags allow it, and checks the text the dialogs show. The server's game data is
 * edited before init: the first card's claimed count is raised, and two servers are added whose
 * begin times are not dates. shown() reports whether a call opened a dialog. Last, downloadApp is
 * checked with the target package already installed.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.ui.BTUserCenterActivity;
import com.quanonor.sdk.utils.BTSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BTSDKDlgModelTest {

    /** The dialog the call showed, or null when it showed none. */
    private static Dialog shown(Runnable call) {
        // The check works by identity: if the call opens nothing, the latest dialog is still the
        // same object and the result is null.
        Dialog before = ShadowDialog.getLatestDialog();
        call.run();
        GameHost.settle();
        Dialog after = ShadowDialog.getLatestDialog();
        return after == before ? null : after;
    }

    @Test
    public void dialogsShowOnlyWhatTheGameDataAllows() throws Exception {
        // Fixing the zone at UTC keeps the formatted begin times in the expected text at fixed
        // hours.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        GameHost host = GameHost.start();
        // With the first card's claimed count set to 500, the user center hides the gift row and
        // showCardDlg opens nothing.
        host.server.game().getAsJsonArray("cardlist").get(0).getAsJsonObject().addProperty("cardcountget", "500");
        JsonObject undated = new JsonObject();
        undated.addProperty("servername", "S3 待定");
        // This begin time and the empty one below are not dates, and both show as an empty time
        // after the tab.
        undated.addProperty("begintime", "待定");
        host.server.game().getAsJsonArray("serverlist").add(undated);
        JsonObject blank = new JsonObject();
        blank.addProperty("servername", "S4 新服");
        blank.addProperty("begintime", "");
        host.server.game().getAsJsonArray("serverlist").add(blank);
        host.initSDK();
        host.login("player01", "abc12345");
        BTSDKModel model = BTSDKModel.getInstance();
        GameHost.waitFor(model::isHasServer);
        BTUserCenterActivity uc = Robolectric.buildActivity(BTUserCenterActivity.class).setup().get();
        BTSDKDlgModel dlg = BTSDKDlgModel.getInstance();

        assertEquals("every card is claimed", View.GONE, uc.findViewById(R.id.sdkTrMyGift).getVisibility());
        assertNull(shown(() -> dlg.showCardDlg(uc)));

        Dialog servers = shown(() -> dlg.showServerDlg(uc));
        // Each server becomes one line of "name\ttime", and dated entries are shown as month, day,
        // hour and minute.
        assertEquals("S1 晨曦\t1月01日 02:00\nS2 星河\t2月01日 02:00\nS3 待定\t\nS4 新服\t",
                ((TextView) servers.findViewById(R.id.tvServer)).getText().toString());

        // The recharge dialog needs isOpen, isRechargeBack and non-empty GAME_FULI text; each one
        // is turned off in turn and then restored.
        model.setOpen(false);
        assertNull(shown(() -> dlg.showRechargeDlg(uc)));
        model.setOpen(true);
        model.setRechargeBack(false);
        assertNull(shown(() -> dlg.showRechargeDlg(uc)));
        model.setRechargeBack(true);
        // Keeps the welfare text so it can be put back after the empty-text case.
        String text = BTSPUtils.getString("GAME_FULI", "");
        BTSPUtils.putStr("GAME_FULI", "");
        assertNull(shown(() -> dlg.showRechargeDlg(uc)));
        BTSPUtils.putStr("GAME_FULI", text);
        Dialog recharge = shown(() -> dlg.showRechargeDlg(uc));
        // The expected value is the dialog's text after trimming.
        assertEquals("单日充值满10美元返利10%\n请在充值后7天内联系客服申请",
                ((TextView) recharge.findViewById(R.id.sdkTvRechargeBack)).getText().toString().trim());

        PackageInfo app = new PackageInfo();
        // Installing this package makes downloadApp treat the app as present.
        app.packageName = "com.zqhy.asia.btcps";
        shadowOf(host.app.getPackageManager()).installPackage(app);
        // Clearing earlier starts means the null check below only sees what downloadApp itself
        // starts.
        shadowOf(host.app).clearNextStartedActivities();
        BTSdkAppModel.getInstance().downloadApp();
        GameHost.settle();
        assertEquals("您已安裝該應用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
