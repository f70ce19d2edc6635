/*
 * Stand-in for Google's app indexing (com.google.android.gms.appindexing). There is no indexing
 * service here: start and end only need a connected client.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public boolean start(GoogleApiClient client, Action action) {
            return client.isConnected() && client.hasApi(API);
        }

        @Override
        public boolean end(GoogleApiClient client, Action action) {
            return client.isConnected() && client.hasApi(API);
        }
    };
}
