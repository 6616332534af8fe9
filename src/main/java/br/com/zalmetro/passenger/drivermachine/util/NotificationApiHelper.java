/*
 * Thin static pass-throughs that hand their arguments unchanged to Android platform calls on
 * notification channels, system services, scroll views and a foreground service. None of them
 * keeps state or checks its arguments, so a null argument reaches the platform call as is.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import br.com.zalmetro.passenger.drivermachine.CustomApplication;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.SolicitacaoPollingService;

public final class NotificationApiHelper {
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }

    public static Object getSystemService(CustomApplication ctx, Class classToGet){
        return ctx.getSystemService(classToGet);
    }

    public static void setOnScrollChangeListener(NestedScrollView scrollView, View.OnScrollChangeListener listener){
        scrollView.setOnScrollChangeListener(listener);
    }

    /**
     * Uses the three-argument startForeground, which passes a foreground service type together
     * with the notification and its id.
     */
    public static void startForeground(SolicitacaoPollingService service, int notificationId, Notification notificacao, int serviceTypeId){
        service.startForeground(notificationId, notificacao, serviceTypeId);
    }
}
