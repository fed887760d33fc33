package com.quanonor.sdk.example;

import android.app.Application;

import com.quanonor.sdk.agent.BTSDKApplicationAgent;

/**
 * The example game's Application: starts the SDK's app part.
 */
public class ExampleGame extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BTSDKApplicationAgent.init(this);
    }
}
