/*
 * Stand-in for Google's app indexing (com.google.android.gms.appindexing): the indexed content.
 * Nothing reads it here.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        /**
         * Keeps no name or URL, unlike Google's.
         */
        public Thing build() {
            return new Thing();
        }
    }
}
