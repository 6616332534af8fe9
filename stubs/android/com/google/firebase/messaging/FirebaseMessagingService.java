// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService): hands a new token or a push message intent to the app's overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_TOKEN = "token";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The overrides run on the main thread here, while FCM calls them on a worker thread.
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction()))
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            else if (ACTION_RECEIVE.equals(intent.getAction()))
                onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Sobrescrito pelo app; a classe base nao faz nada com o token. */
    public void onNewToken(String token) {
    }

    /** Sobrescrito pelo app; a classe base nao faz nada com a mensagem. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
