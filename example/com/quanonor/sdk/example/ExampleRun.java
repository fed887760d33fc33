package com.quanonor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.PlayStoreStandIn;
import com.quanonor.sdk.R;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.stub.SdkServerStandIn;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Runs the example game under Robolectric, which plays Android, the host and the player: starts the
 * server stand-in, registers Picasso's provider and the Play billing service stand-in, launches the
 * game, types a known account into the login dialog, picks the first sub-account and buys one
 * product (the Play store stand-in is told to take the payment). Each SDK callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The API URL must be set before the activity starts, so the SDK's first request already
        // goes to this server.
        SdkServerStandIn server = SdkServerStandIn.start();
        BTSDKConstance.HTTP_URL = server.apiUrl();
        Application app = RuntimeEnvironment.getApplication();
        // Registered by hand so the Picasso image loading the SDK dialogs use has its provider
        // under Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        PlayStoreStandIn store = PlayStoreStandIn.get();
        // Registered before launch, so the billing bind made during setup gets the store's binder
        // instead of failing.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreStandIn.BIND_ACTION).setPackage(PlayStoreStandIn.STORE_PACKAGE),
                new ComponentName(PlayStoreStandIn.STORE_PACKAGE, "BillingService"), store.binder(app));
        // Must be armed before the purchase flow opens the buy screen.
        store.payNextPurchase();

        // setup() runs create, start and resume, so initSDK and onGameStart have both been called
        // here.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.sdkEtUsernameLogin)).setText("player01");
        ((EditText) login.findViewById(R.id.sdkEtPasswordLogin)).setText("abc12345");
        login.findViewById(R.id.sdkBtnLogin).performClick();

        ListView subAccounts = login.findViewById(R.id.sdkListViewAcc1);
        // The sub-account list fills in only after the login reply arrives, so its adapter may
        // still be null here.
        waitFor(() -> subAccounts.getAdapter() != null && subAccounts.getAdapter().getCount() > 0);
        // A row built fresh from the adapter. Its action view is clicked to choose the first
        // sub-account.
        subAccounts.getAdapter().getView(0, null, subAccounts).findViewById(R.id.sdkTvXHAction).performClick();

        waitFor(() -> game.reports.stream().anyMatch(line -> line.startsWith("pay:")));
        server.stop();
    }

    /**
     * Up to 1000 rounds of 10 ms, about 10 s. Each round idles the main looper so callbacks posted
     * to it run. If the condition is still false at the end, it throws.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the example game did not get that far");
        }
    }
}
