/*
 * Callback receiving an activity's request code, result code and returned Intent.
 */
package com.quanonor.sdk.callback;

import android.content.Intent;
import android.support.annotation.Nullable;

public interface BTPageResult {
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}
