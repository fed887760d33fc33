/*
 * Checks that the notice screen shows the notice from the SDK's init data, opens its link and
 * closes. The host is started and the SDK initialized first, so the model singleton holds the page
 * data the activity reads. The activity's title and body text are checked. Clicking the link must
 * record a view intent, and cancel must finish the activity. The same page object is then edited
 * in place, and fresh activities are built to see when the link button hides.
 */
package com.quanonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.PageDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BTNoticeActivityTest {

    /**
     * Builds and sets up a new activity on each call, so the returned visibility reflects the page
     * data as it stands at that moment.
     */
    private static int link() {
        return Robolectric.buildActivity(BTNoticeActivity.class).setup().get().findViewById(R.id.btnSdkLink).getVisibility();
    }

    @Test
    public void noticeShowsTheInitNoticeItsLinkAndCloses() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        BTNoticeActivity notice = Robolectric.buildActivity(BTNoticeActivity.class).setup().get();
        assertEquals("开服公告", ((TextView) notice.findViewById(R.id.sdkTvTitleBrowser)).getText().toString());
        assertEquals("新服「星河」今晚20:00开启，登录即送新手礼包。", ((TextView) notice.findViewById(R.id.sdkTextNotice)).getText().toString());
        notice.findViewById(R.id.btnSdkLink).performClick();
        // Takes the intent the link click recorded, so it can be checked without any screen
        // opening.
        Intent link = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/notice/7", link.getDataString());
        notice.findViewById(R.id.sdkTvCancelBrowser).performClick();
        assertTrue(notice.isFinishing());

        // the link button shows only when the notice is a jump with a url
        PageDataBean page = BTSDKModel.getInstance().getInitDataBean().getPage_data();
        // The page is the object the activity reads, so edits here change what the next link()
        // call builds. Both a non-jump notice and a jump with an empty url must hide the button.
        page.jump_type = false;
        assertEquals(View.GONE, link());
        page.jump_type = true;
        page.jump_url = "";
        assertEquals(View.GONE, link());
    }
}
