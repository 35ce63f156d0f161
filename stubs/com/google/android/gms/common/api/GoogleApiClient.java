// Stand-in: the game services' client connection, opened by the stand-in GameHelper.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        // At once, unlike the real asynchronous connect.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }
}
