// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): the token is made on the device and kept in SharedPreferences, as are the topics.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String CHAVE_TOKEN = "token";
    private static final String CHAVE_TOPICOS = "topics";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    // O Firebase real guarda o contexto da aplicacao ao iniciar o processo
    private static Context getContext() {
        return ActivityThread.currentApplication();
    }

    private static SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Task<String> getToken() {
        String token;
        boolean novo = false;
        synchronized (this) {
            token = getPrefs().getString(CHAVE_TOKEN, null);
            if (token == null) {
                token = gerarToken();
                getPrefs().edit().putString(CHAVE_TOKEN, token).apply();
                novo = true;
            }
        }
        if (novo)
            avisarNovoToken(token);
        // This Task is already complete when getToken returns. The SDK's getToken task can
        // complete later, once the token has been fetched.
        TaskCompletionSource<String> fonte = new TaskCompletionSource<>();
        fonte.setResult(token);
        return fonte.getTask();
    }

    public Task<Void> subscribeToTopic(String topic) {
        return alterarTopico(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return alterarTopico(topic, false);
    }

    private synchronized Task<Void> alterarTopico(String topico, boolean inscrever) {
        Set<String> topicos = new HashSet<>(getPrefs().getStringSet(CHAVE_TOPICOS, new HashSet<String>()));
        if (inscrever)
            topicos.add(topico);
        else
            topicos.remove(topico);
        getPrefs().edit().putStringSet(CHAVE_TOPICOS, topicos).apply();
        TaskCompletionSource<Void> fonte = new TaskCompletionSource<>();
        fonte.setResult(null);
        return fonte.getTask();
    }

    private static String gerarToken() {
        SecureRandom aleatorio = new SecureRandom();
        byte[] id = new byte[16];
        byte[] corpo = new byte[100];
        aleatorio.nextBytes(id);
        aleatorio.nextBytes(corpo);
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString(id, flags) + ":APA91b" + Base64.encodeToString(corpo, flags);
    }

    // Entrega o novo token ao servico de mensagens declarado pelo app, como o FCM faz
    private static void avisarNovoToken(String token) {
        Context context = getContext();
        Intent evento = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> servicos = context.getPackageManager().queryIntentServices(evento, 0);
        if (servicos.isEmpty())
            return;
        ResolveInfo servico = servicos.get(0);
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .setComponent(new ComponentName(servico.serviceInfo.packageName, servico.serviceInfo.name))
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        context.startService(intent);
    }
}
