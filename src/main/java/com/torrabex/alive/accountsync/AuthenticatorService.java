/*
 * Bound service whose onBind returns the binder of an AccountAuthenticator created once in
 * onCreate, so every binding gets that one instance.
 */
package com.torrabex.alive.accountsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
