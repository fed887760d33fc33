/*
 * Covers a plain login of "solo" that goes straight into the game, and a login of "player01" that
 * goes through the sub-account list. The list path opens the about layer, tries creating a
 * sub-account with an empty name and then a real one, and enters the game with the new one.
 * google_open in the server's game data is toggled before each entry, and BTSDKModel.isOpen is
 * expected to follow it once the login completes.
 */
package com.quanonor.sdk.model;

import static com.quanonor.sdk.GameHost.shown;
import static com.quanonor.sdk.GameHost.type;
import static com.quanonor.sdk.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.ui.BTFloatView;
import com.quanonor.sdk.utils.BTSDKCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTSDKLoginTest {
    /**
     * Group 1 takes the "xh<digits>" name and \2 needs the same digits after the token. So
     * "login:true:xh42:<32 hex>:42:" matches, and the same with ":43:" does not.
     */
    private static final String OK = "login:true:(xh(\\d+)):[0-9a-f]{32}:\\2:";

    @Test
    @SuppressWarnings("unchecked")
    public void accountLoginGoesToTheGameOrThroughTheSubAccountList() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        assertTrue(BTSDKModel.getInstance().isOpen());
        // With google_open at 0, isOpen should turn false after the next login.
        host.server.game().addProperty("google_open", 0);
        host.server.addAccount("solo", "solo1234", "英雄");

        // A stale password is saved first so the test can show the login replacing it with the one
        // it used.
        BTSDKModel.getInstance().saveAccounts("solo", "old-password");
        String result = host.login("solo", "solo1234");
        assertTrue(result, result.matches(OK));
        assertEquals("a login keeps the password it used", "solo1234",
                ((List<AccountBean>) BTSDKCache.get(host.app).getAsObject("bt_gp_sdk_accounts")).get(0).getPassword());
        // A successful login closes the dialog and adds the float view as the last child of the
        // content root.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof BTFloatView);
        // isOpen changes only after the login has already called back, so the test polls for it.
        waitFor(() -> !BTSDKModel.getInstance().isOpen());

        Dialog d = host.openLogin();
        type(d, R.id.sdkEtUsernameLogin, "player01");
        type(d, R.id.sdkEtPasswordLogin, "abc12345");
        d.findViewById(R.id.sdkBtnLogin).performClick();
        ListView list = d.findViewById(R.id.sdkListViewAcc1);
        // The list is ready once its adapter is set, the accounts layer shows and the loading view
        // is gone.
        waitFor(() -> list.getAdapter() != null && shown(d, R.id.sdkLayerAccounts) && !shown(d, R.id.sdkLayerLoadingContainer));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("player01", ((TextView) d.findViewById(R.id.sdkTvAccountAcc1)).getText().toString());
        assertEquals("勇者一号", name(list, 0));

        d.findViewById(R.id.sdkBtnAboutXHAcc1).performClick();
        assertTrue(shown(d, R.id.sdkLlLayerAcc2));
        d.findViewById(R.id.sdkTvCancelAcc2).performClick();
        assertFalse(shown(d, R.id.sdkLlLayerAcc2));

        d.findViewById(R.id.sdkBtnAddAcc1).performClick();
        assertTrue(shown(d, R.id.sdkLlLayerAcc3));
        int toasts = ShadowToast.shownToastCount();
        d.findViewById(R.id.sdkTvCreateAcc3).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Create with an empty name only toasts this prompt and adds nothing.
        assertEquals("请输入小号！", ShadowToast.getTextOfLatestToast());
        type(d, R.id.sdkEtXHAcc3, "新的小号");
        d.findViewById(R.id.sdkTvCreateAcc3).performClick();
        // The new sub-account makes the count 3, closes the create layer and is listed first.
        waitFor(() -> list.getAdapter().getCount() == 3 && !shown(d, R.id.sdkLlLayerAcc3)
                && "小号创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新的小号", name(list, 0));

        // Setting google_open back to 1 makes isOpen turn true after this entry.
        host.server.game().addProperty("google_open", 1);
        BTUserXHListBean created = (BTUserXHListBean) list.getAdapter().getItem(0);
        int before = host.results.size();
        list.getAdapter().getView(0, null, list).findViewById(R.id.sdkTvXHAction).performClick();
        waitFor(() -> host.results.size() > before && !d.isShowing());
        // The callback's user name must be the one just created, followed by ":" so a longer name
        // cannot match.
        assertTrue(host.last(), host.last().matches(OK) && host.last().startsWith("login:true:" + created.getUsername() + ":"));
        waitFor(() -> BTSDKModel.getInstance().isOpen());
        assertEquals(created.getUsername(), BTSDKModel.getInstance().getBtXHBean().getUsername());
    }

    /**
     * Builds row i through the adapter and reads its sdkTvXH text, without needing the list to be
     * laid out.
     */
    private static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.sdkTvXH)).getText().toString();
    }
}
