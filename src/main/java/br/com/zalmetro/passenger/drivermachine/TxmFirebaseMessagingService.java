/*
 * Handles Firebase Cloud Messaging callbacks for the passenger app. When a new registration token
 * arrives, it is stored in FcmConfigObj together with the current app version code and then handed
 * to MessageController. Incoming data messages are copied from short keys into a PushPayloadObj.
 * Each unexpired payload goes through a chain of GCMConstants tests, and the first test that
 * matches picks the branch. Push type "216" and any other payload with a "message" key also post a
 * local notification through showNotification, which picks the activity opened on tap from the
 * push type.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.zalmetro.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.AutorizacaoActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class TxmFirebaseMessagingService extends FirebaseMessagingService {

	public static final String TAG = "FIREBASE_LOG";
	/**
	 * Set by onNewToken and kept only on this service instance.
	 */
	public String push_token;


	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		push_token = token;
		// The token itself is a credential for reaching this device, so it is not logged
		Log.d("FCMDBG","New token received");

		// The config is loaded, updated with the token and version, and saved before
		// MessageController is told, so the stored token is current when the controller reacts.
		FcmConfigObj fcmConfig = FcmConfigObj.carregar(this);
		fcmConfig.setToken(token);
		fcmConfig.setVersion(ManagerUtil.getAppVersionCode(this));
		fcmConfig.salvar(this);

		MessageController.getInstance(TxmFirebaseMessagingService.this).instanceIdFromFCMArrived(new FcmToken(token));
	}


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.i(TAG, "onMessageReceived: "+ remoteMessage.getData());

		// A message without a data map is dropped.
		if(remoteMessage.getData()==null){
			return;
		}

		Map<String,String> data 	= remoteMessage.getData();
		PushPayloadObj pushPayload 	= new PushPayloadObj();


		// Each setter takes the raw string for its short key, and keys absent from the message
		// yield null.
		pushPayload.setDateTime(data.get("dt"));
		pushPayload.setId(data.get("id"));
		pushPayload.setLatitude(data.get("lat"));
		pushPayload.setLongitude(data.get("lng"));
		pushPayload.setRegistroCorrida(data.get("re"));
		pushPayload.setSolicitacaoId(data.get("sid"));
		pushPayload.setStatus(data.get("st"));
		pushPayload.setTicketStatus(data.get("stk"));
		pushPayload.setTipoEvento(data.get("tp"));
		pushPayload.setTipoFinalizacao(data.get("tf"));
		pushPayload.setDistanceKm(data.get("dkm"));
		pushPayload.setPushExpirationDate(data.get("expiration"));
		pushPayload.setMessage(data.get("message"));
		pushPayload.setTipoPush(data.get("pid"));
		pushPayload.setCid(data.get("cid"));
		pushPayload.setUltimoSequencial(data.get("sq"));
		pushPayload.setMensagemNaoLidas(data.get("nl"));

		// Expired payloads are dropped before any branch runs, including ones that would only show
		// a notification.
		if (!Util.pushIsExpired(pushPayload.getPushExpirationDate())) {
			// Branch order matters: a payload matching several tests is handled only by the first
			// one.
			if(GCMConstants.isMensagemNova(pushPayload)){
				MessageController.getInstance(TxmFirebaseMessagingService.this).notificationFromGCMArrived(TxmFirebaseMessagingService.this, pushPayload);
			}else if(GCMConstants.isLogout(pushPayload)){
				MessageController.getInstance(TxmFirebaseMessagingService.this).notificationLogout();
			}else if(GCMConstants.isFcmPing(pushPayload)){
				MessageController.getInstance(TxmFirebaseMessagingService.this).notificationFcmPing(pushPayload);
			}else if(GCMConstants.isLogSolicitacaoPush(pushPayload)){
				MessageController.getInstance(TxmFirebaseMessagingService.this).notificationLogRequest(pushPayload);
			}else if(GCMConstants.isAvisoValorSolicitacaoProgramada(pushPayload)){
				MessageController.getInstance(TxmFirebaseMessagingService.this).notificationValorSolicitacaoProgramada(pushPayload);
				// Detail polling is started only while the app is in the foreground.
				if(ManagerUtil.isApplicationInForeground(TxmFirebaseMessagingService.this)){
					MessageController.getInstance(TxmFirebaseMessagingService.this).startDetalhePolling(TxmFirebaseMessagingService.this);
				}
			}else if (GCMConstants.isNotificacaoCashback(pushPayload)){
				MessageController.getInstance(TxmFirebaseMessagingService.this).notificationCashback(pushPayload);
			}else if ("216".equals(pushPayload.getPushType())){
				// Type "216" both shows a notification with the payload message and forwards the
				// payload to its controller handler.
				showNotification(pushPayload.getMessage(),pushPayload.getPushType());
				MessageController.getInstance(TxmFirebaseMessagingService.this).notificationPixPresencialArrived(pushPayload);
			}else if (remoteMessage.getData().containsKey("message")) {
				showNotification(remoteMessage.getData().get("message"), pushPayload.getPushType());
			}else {
				// A payload that is not an accept notification ends here with no effect.
				if (GCMConstants.isNotificarAceite(pushPayload)) {
					MessageController.getInstance(TxmFirebaseMessagingService.this).notificationFromPollingArrived(pushPayload);
				}
			}
		}
	}

	private void showNotification(String mensagem, String tipoPush) {
		NotificationCompat.Builder builder;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if(manager != null){
			// Notification channels exist only from API 26 on, and the channel ID here must match
			// the one given to the builder below.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String name = getString(R.string.notification_name);
				String description = getString(R.string.notification_description);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel channel = new NotificationChannel("MCH_NOTIFICATION_CHANNEL_ID", name, importance);
				channel.setDescription(description);


				manager.createNotificationChannel(channel);
			}

			Intent activityIntent,intent;

			// A null type becomes "" so the switch cannot throw and falls to default. For example,
			// "29" opens AutorizacaoActivity, "216" opens MainPassageiroActivity with the message
			// in EXTRA_MODAL_AVISO_PIX, and "211", null or any other value open
			// MainPassageiroActivity.
			switch (tipoPush == null ? "" : tipoPush){
				case "216":
					activityIntent = new Intent(this, MainPassageiroActivity.class);
					activityIntent.putExtra("EXTRA_MODAL_AVISO_PIX", mensagem);
					break;
				case "29":
					 activityIntent = new Intent(this, AutorizacaoActivity.class);
					break;
				case "211":
					 activityIntent = new Intent(this, MainPassageiroActivity.class);
					break;
				default:
					 activityIntent = new Intent(this, MainPassageiroActivity.class);
					break;

			}

			intent = activityIntent;
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			// setFlags replaces all earlier flags, so after this line the intent carries only
			// FLAG_ACTIVITY_CLEAR_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// With request code 0 and FLAG_CANCEL_CURRENT, each new notification cancels the
			// earlier pending intent for a matching intent before building its own.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | ManagerUtil.getSafeImmutableFlag());

			Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification);
			// An executive-taxi build gets the car icon, a moto-taxi build gets the moto icon, and
			// every other build gets the taxi icon.
			int smallIcon = Util.isTaxiExecutivo(this) ? R.drawable.ic_carro_white_24 : Util.isMotoTaxi(this) ? R.drawable.ic_moto_machine_white_24 : R.drawable.ic_taxi_white_24;

			builder = new NotificationCompat.Builder(this, "MCH_NOTIFICATION_CHANNEL_ID")
					.setSmallIcon(smallIcon)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setContentTitle(getString(R.string.app_name))
					.setContentText(mensagem)
					.setTicker(mensagem)
					.setPriority(NotificationCompat.PRIORITY_HIGH)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
					.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
					.setSound(soundUri)
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent);

			// The fixed ID 1 makes each notification replace the previous one instead of stacking.
			manager.notify(1, builder.build());
		}
	}

	/**
	 * Wraps the token string passed to MessageController.instanceIdFromFCMArrived.
	 */
	public static class FcmToken{
		String token;

		public FcmToken(String token) {
			this.token = token;
		}

		public String getToken() {
			return token;
		}
	}
}
