/*
 * Process-wide Application object. onCreate publishes the instance through a static getter,
 * registers itself for activity lifecycle callbacks, starts crash reporting and sets up the
 * notification channels. The resume and pause callbacks track which Activity is in the foreground.
 * Firebase Analytics is created lazily on the first request. getInstance returns null until
 * onCreate has run.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.NotificationApiHelper;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Application do app: guarda a instância do Firebase Analytics, acompanha a Activity em primeiro plano
 * e cria os canais de notificação usados pelo push e pelo acompanhamento da corrida.
 */
public class CustomApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static CustomApplication instance;

    private FirebaseAnalytics firebaseAnalytics;
    private Activity activeActivity;

    public static CustomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance is already non-null for everything that runs during the
        // rest of onCreate.
        instance = this;
        registerActivityLifecycleCallbacks(this);
        CrashUtil.initCrashlytics(this);
        criarCanaisNotificacao();
    }

    /**
     * Synchronized so that concurrent first calls create the analytics instance only once.
     */
    public synchronized FirebaseAnalytics getDefaultFirebaseAnalyticsInstance() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    /**
     * Activity visível no momento, ou null se o app está em segundo plano.
     */
    public Activity getActiveActivity() {
        return activeActivity;
    }

    private void criarCanaisNotificacao() {
        // Notification channels exist only from Android O onward; on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) NotificationApiHelper.getSystemService(this, NotificationManager.class);
        if (manager == null) {
            return;
        }
        // Deletes the channel under NOTIFICATION_CHANNEL_ID_DEPRECATED. Creating a channel whose
        // id already exists does not duplicate it, so this whole sequence can run on every process
        // start.
        manager.deleteNotificationChannel(Util.NOTIFICATION_CHANNEL_ID_DEPRECATED);
        manager.createNotificationChannel(NotificationApiHelper.createNotificationChannel(Util.NOTIFICATION_CHANNEL_ID,
                getString(R.string.notification_name), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(NotificationApiHelper.createNotificationChannel(Util.STATUS_CHANNEL_ID,
                getString(R.string.mainbuttonCorrida), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(NotificationApiHelper.createNotificationChannel(Util.VALOR_SOLICITACAO_PROGRAMADA_CHANNEL_ID,
                getString(R.string.corridasAgendadas), NotificationManager.IMPORTANCE_DEFAULT));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the field only when the paused Activity is the one being tracked, so a pause that
        // arrives after another Activity has resumed does not wipe out the newer one.
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
