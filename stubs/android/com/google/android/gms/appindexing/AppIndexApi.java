/*
 * Stand-in for Google's app indexing (com.google.android.gms.appindexing): reports a viewed
 * screen; true when the client could take the report.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    boolean start(GoogleApiClient client, Action action);

    boolean end(GoogleApiClient client, Action action);
}
