/*
 * Delivers onActivityResult data to the legacy billing path.
 */
package com.quanonor.sdk.pay;

import android.content.Intent;

public interface BillingCallback {
     void  onActivityResult(int requestCode, int resultCode, Intent data);

}
