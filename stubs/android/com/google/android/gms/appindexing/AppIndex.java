/*
 * Stand-in for Google's app indexing (com.google.android.gms.appindexing). There is no indexing
 * service here: start and end report nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final Api API = new Api();

    public static final class AppIndexApi {

        /**
         * Returns void; Google's returns a PendingResult with the outcome.
         */
        public static void start(GoogleApiClient client, Action action) {
        }

        public static void end(GoogleApiClient client, Action action) {
        }
    }
}
