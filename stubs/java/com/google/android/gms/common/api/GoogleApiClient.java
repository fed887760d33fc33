// Stand-in for Play services' GoogleApiClient (not served here): keeps the APIs and options it was built with,
// which Auth.GoogleSignInApi reads to build the sign-in Intent. It never connects, as the SDK never calls connect().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Map<Api<?>, Object> options;
    private final ConnectionCallbacks callbacks;

    private GoogleApiClient(Builder builder) {
        options = new HashMap<>(builder.options);
        callbacks = builder.callbacks;
    }

    /**
     * The options given to addApi for this API, or null when the client was built without it.
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Map<Api<?>, Object> options = new HashMap<>();
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            // Replaces any earlier callbacks; Play services keeps every one added.
            callbacks = connectionCallbacks;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
