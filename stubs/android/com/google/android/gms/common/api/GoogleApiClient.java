/*
 * Stand-in for Google Play services (com.google.android.gms.common.api). There is no Play
 * services host here: connecting and disconnecting do nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Ignores the added APIs; Google's client connects to each.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
