/*
 * Handles push messages delivered as Intent extras through a JobIntentService queue. enqueueWork
 * hands the intent to the background worker, which copies the extras into a PushPayloadObj.
 * Non-expired payloads go either to MessageController or to a system notification built by
 * sendNotification. Every handled intent also logs a crash report that names the method as
 * deprecated.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import br.com.zalmetro.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.AutorizacaoActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class GCMIntentService extends JobIntentService {
    /**
     * JobIntentService groups queued work by this id, so every call to enqueueWork for this class
     * passes the same value.
     */
    private static int JOB_ID = 150801;
    /**
     * Set on each sendNotification call rather than in a lifecycle method.
     */
    private NotificationManager mNotificationManager;

    /**
     * Entry point for callers: the intent is queued and later delivered to onHandleWork on a
     * background thread.
     */
    public static void enqueueWork(Context context, Intent i) {
        GCMIntentService.enqueueWork(context, GCMIntentService.class, GCMIntentService.JOB_ID, i);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        onHandleIntent(intent);
    }

    /**
     * Intents without extras are dropped without logging anything.
     */
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        // Each field is filled from a short extra key; missing keys leave the field null, because
        // getString returns null for them.
        PushPayloadObj pr = new PushPayloadObj();
        pr.setDateTime(extras.getString("dt"));
        pr.setId(extras.getString("id"));
        pr.setLatitude(extras.getString("lat"));
        pr.setLongitude(extras.getString("lng"));
        pr.setRegistroCorrida(extras.getString("re"));
        pr.setSolicitacaoId(extras.getString("sid"));
        pr.setStatus(extras.getString("st"));
        pr.setTicketStatus(extras.getString("stk"));
        pr.setTipoEvento(extras.getString("tp"));
        pr.setTipoFinalizacao(extras.getString("tf"));
        pr.setDistanceKm(extras.getString("dkm"));
        pr.setPushExpirationDate(extras.getString("expiration"));
        pr.setMessage(extras.getString("message"));
        pr.setTipoPush(extras.getString("pid"));
        pr.setCid(extras.getString("cid"));
        pr.setUltimoSequencial(extras.getString("sq"));
        pr.setMensagemNaoLidas(extras.getString("nl"));

        // Nothing is shown when Util.pushIsExpired reports the expiration string as expired.
        if (!Util.pushIsExpired(pr.getPushExpirationDate())) {
            // Payloads that GCMConstants.isMensagemNova accepts go to the message controller; all
            // others become a plain notification showing the raw message text.
            if (GCMConstants.isMensagemNova(pr))
                MessageController.getInstance(this).notificationFromGCMArrived(this, pr);
            else {
                String mensagem = extras.getString("message").toString();
                this.sendNotification(mensagem, pr.getPushType());
            }
        }

        // Runs on every intent that has extras, including expired pushes and those passed to the
        // message controller.
        CrashUtil.logException(new Exception("Push sendo tratado por método deprecado."));
    }

    /**
     * Returns a single sender id read from string resources.
     */
    public String[] getSenderIds(final Context context) {
        return new String[] { context.getResources().getString(R.string.gcm_gaudium_id) };
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String pushType) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent;
        // A push type of "29" opens AutorizacaoActivity, and any other value, including null,
        // opens MainPassageiroActivity.
        if ("29".equals(pushType))
            intent = new Intent(this, AutorizacaoActivity.class);
        else if ("211".equals(pushType))
            intent = new Intent(this, MainPassageiroActivity.class);
        else
            intent = new Intent(this, MainPassageiroActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once, so tapping the notification
        // launches the activity at most one time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | ManagerUtil.getSafeImmutableFlag());

        // Taxi is the default icon; the executive and moto checks replace it, in that order.
        int iconeMostrar = R.drawable.ic_taxi_white_24;
        if (Util.isTaxiExecutivo(this))
            iconeMostrar = R.drawable.ic_carro_white_24;
        else if (Util.isMotoTaxi(this))
            iconeMostrar = R.drawable.ic_moto_machine_white_24;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "MCH_NOTIFICATION_CHANNEL_ID")
                        .setSmallIcon(iconeMostrar)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setTicker(msg)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .setSound(Uri.parse("android.resource://" + this.getPackageName() + "/2131689475"))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent);

        // A fixed id of 1 means each new notification replaces the previous one posted by this
        // service instead of stacking.
        mNotificationManager.notify(1, mBuilder.build());

    }
}
