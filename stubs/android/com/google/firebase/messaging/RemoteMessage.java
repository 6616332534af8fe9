// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): a push message; its data are the intent extras that are not FCM's own.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String chave : bundle.keySet()) {
            Object valor = bundle.get(chave);
            if (valor instanceof String && !chave.startsWith("google.") && !chave.startsWith("gcm.")
                    && !chave.equals("from") && !chave.equals("message_type") && !chave.equals("collapse_key"))
                data.put(chave, (String) valor);
        }
        return data;
    }
}
