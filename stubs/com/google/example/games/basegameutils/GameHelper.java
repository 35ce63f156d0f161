// Stand-in: the game services' sign-in helper. No sign-in service is reached: a sign-in the user
// starts succeeds at once, and the client stays connected between onStart and onStop.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private boolean signedInBefore;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    /** Reconnects a user who signed in before. */
    public void onStart(Activity activity) {
        // Only after this helper's sign-in; the real one tries on every start.
        if (signedInBefore) {
            client.connect();
        }
    }

    public void onStop() {
        client.disconnect();
    }

    /** Sign-in needs no resolution screen here, so no result is awaited. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public void beginUserInitiatedSignIn() {
        client.connect();
        signedInBefore = true;
        listener.onSignInSucceeded();
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return client;
    }
}
