/*
 * Base for SDK screens: onCreate sets the layout returned by setUI(), looks up the optional
 * loading text and container, and then calls setAnything(), so subclasses can fill in their views
 * there. showLoading and hideLoading switch the loading container on and off, and both can be
 * called from any thread.
 */
package com.quanonor.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonor.sdk.R;

abstract class BTBaseActivity extends Activity{

	private TextView tvMsg;
	private LinearLayout llLoading;
	abstract int setUI();
	abstract void setAnything();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setUI());
		try {
			// The loading views are optional; a layout without these ids leaves them null, and
			// showLoading then skips them.
			tvMsg = findViewById(R.id.sdk_dlg_tv_load_dialog);
			llLoading = findViewById(R.id.sdkLayerLoadingContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setAnything();
	}


	/**
	 * The update is posted with runOnUiThread, so the caller can be on a worker thread.
	 */
	public void showLoading(String str) {
		runOnUiThread(()->{
			if(tvMsg!=null) tvMsg.setText(str);
			if(llLoading!=null) llLoading.setVisibility(View.VISIBLE);
		});
	}

	public void hideLoading() {
		runOnUiThread(()->{
			if(llLoading != null) llLoading.setVisibility(View.GONE);
		});
	}

	private String getStr(int res){
		String str = getResources().getString(res);
		if(TextUtils.isEmpty(str)){
			return "";
		}
		return str;
	}
}
