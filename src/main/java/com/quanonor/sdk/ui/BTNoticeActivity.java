/*
 * Shows the notice page from the SDK's init data: its title, its text and, when the page asks for
 * a jump and has a URL, a button that opens that URL through an ACTION_VIEW intent. A notice with
 * empty content closes the activity at once.
 */
package com.quanonor.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.PageDataBean;

public class BTNoticeActivity extends BTBaseActivity {
    @Override
    int setUI() {
        return R.layout.bt_activity_browser;
    }

    @Override
    void setAnything() {

        Button btnLink = findViewById(R.id.btnSdkLink);
        TextView textNotice = findViewById(R.id.sdkTextNotice);
        TextView title = findViewById(R.id.sdkTvTitleBrowser);
        TextView close = findViewById(R.id.sdkTvCancelBrowser);
        close.setOnClickListener(v->{
            finish();
        });
        PageDataBean pageDataBean = BTSDKModel.getInstance().getInitDataBean().getPage_data();
        title.setText(pageDataBean.getTitle());
        // Empty content finishes the activity from within onCreate, so the notice is never
        // displayed.
        if(TextUtils.isEmpty(pageDataBean.getContent())){
            finish();
            return;
        }
        textNotice.setText(pageDataBean.getContent());
        if(pageDataBean.isJump_type() && !TextUtils.isEmpty(pageDataBean.getJump_url())){
            btnLink.setVisibility(View.VISIBLE);
        }else {
            btnLink.setVisibility(View.GONE);
            // Returning here leaves the button hidden and without a click listener.
            return;
        }
        btnLink.setOnClickListener(v->{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pageDataBean.getJump_url()));
            // Hands the URL to whatever app handles ACTION_VIEW for it; if none does,
            // startActivity throws ActivityNotFoundException.
            startActivity(intent);
        });
    }
}
