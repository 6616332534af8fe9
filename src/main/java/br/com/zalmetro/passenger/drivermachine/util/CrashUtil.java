/*
 * Static wrappers over the shared FirebaseCrashlytics instance for messages, exceptions, custom
 * keys and the user id.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashUtil {

    /**
     * Sets a fixed app_bundle key; nothing is read from the context.
     */
    public static void initCrashlytics(Context context) {
        FirebaseCrashlytics.getInstance().setCustomKey("app_bundle", "br.com.zalmetro.passenger.drivermachine");
    }

    public static void log(String mensagem) {
        FirebaseCrashlytics.getInstance().log(mensagem);
    }

    public static void logException(Throwable throwable) {
        // A null throwable is dropped rather than recorded.
        if (throwable == null) return;
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void setString(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setUserId(String nome) {
        FirebaseCrashlytics.getInstance().setUserId(nome);
    }

    public static void setBool(String key, Boolean value) {
        // A null Boolean leaves the key unchanged, whereas setDouble below records 0 for null.
        if (value == null) return;
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setDouble(String key, Double value) {
        Double val = value != null ? value : 0d;
        FirebaseCrashlytics.getInstance().setCustomKey(key, val);
    }

}
