/*
 * Sends ride and sign-up events to Firebase Analytics. The fare-carrying methods pass through
 * logRideEvent, which attaches the fare both as a custom amount and as the standard value with a
 * fixed currency. checkRideEvents compares the request status saved on the device with the status
 * in a server response. When the remote status has moved to in progress or finished, it fires the
 * start, completion and first-trip events.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;
import android.os.Bundle;

import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Classe responsável pela utilização do analytics para registrar eventos de conversão
 *
 */
public class AnalyticsUtil {

    /**
     * The string-taking wrappers convert the fare with Util.stringToFloat and differ only in the
     * event name.
     */
    public static void logRideRequestEvent(Context context, String fareAmount) {
        logRideEvent(context, EVENT_RIDE_REQUEST, Util.stringToFloat(fareAmount));
    }

    public static void logRideCompleteEvent(Context context, String fareAmount) {
        logRideEvent(context, EVENT_RIDE_COMPLETE, Util.stringToFloat(fareAmount));
    }

    public static void logRideCancelEvent(Context context, String clientFare) {
        logRideEvent(context, EVENT_RIDE_CANCEL, Util.stringToFloat(clientFare));
    }

    public static void logFirstTripEvent(Context context, Float clientFare) {
        logRideEvent(context, EVENT_FIRST_TRIP, clientFare);
    }

    /**
     * Logs the estimate event with an empty bundle, so it carries no parameters.
     */
    public static void logRideEstimate(Context context, final EstimativasCategoriasObj.EstimativasCategoriasJson response) {
        Bundle bundle = new Bundle();

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(EVENT_RIDE_ESTIMATE, bundle);
    }

    public static void logRideStart(Context context, String fareAmount) {
        logRideEvent(context, EVENT_RIDE_START, Util.stringToFloat(fareAmount));
    }

    /**
     * Método escondido para o disparo de todo e qualquer evento monetário.
     *
     * @param context  Obtém contexto
     * @param name     Nome do evento
     * @param fare     Preço da corrida
     */
    private static void logRideEvent(Context context, String name, Float fare) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = null;
        // A null fare still sends the event, with a null bundle and so with no parameters.
        if (fare != null) {
            bundle = new Bundle();

            // The same amount goes in twice: once under the custom key and once under Param.VALUE,
            // which is paired with Param.CURRENCY.
            bundle.putFloat(PARAM_FARE_AMOUNT, fare);
            bundle.putFloat(FirebaseAnalytics.Param.VALUE, fare);

            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "BRL");
        }

        firebaseAnalytics.logEvent(name, bundle);
    }

    public static void logSignUpEvent(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent(EVENT_SIGN_UP, null);
    }

    public static void logFAEvent(FirebaseAnalytics firebaseAnalytics, String eventName, String paramName, String sucesso, Integer tentativa) {
    }

    public static void checkRideEvents(Context context, DetalhesCorridaClienteObj response) {
        // Nothing is logged for a null or unsuccessful response, when the saved request has no
        // status, or when both statuses match ignoring case.
        if (response == null || !response.isSuccess()) return;

        SolicitacaoSetupObj currentTripSetup = SolicitacaoSetupObj.carregar(context);
        String currentStatus = currentTripSetup.getSolicitacao() != null && currentTripSetup.getSolicitacao().getStatusSolicitacao() != null
                ? currentTripSetup.getSolicitacao().getStatusSolicitacao().getStatus() : null;
        if (currentStatus == null) return;
        // A null remote status gets past the equality check but matches neither enum value below,
        // so nothing is logged.
        String remoteStatus = response.getResponse() != null && response.getResponse().getStatusSolicitacao() != null
                ? response.getResponse().getStatusSolicitacao().getStatus() : null;
        if (currentStatus.equalsIgnoreCase(remoteStatus)) return;

        // Registra o início ou a conclusão da corrida quando o status muda
        if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equalsIgnoreCase(remoteStatus)) {
            // Example: a saved status other than EM_ANDAMENTO and a remote status equal to
            // EM_ANDAMENTO's data send ride_start, using the estimated value as the fare.
            logRideStart(context, response.getResponse().getEstimativa_valor());
        } else if (StatusSolicitacaoEnum.FINALIZADO.getData().equalsIgnoreCase(remoteStatus)) {
            if (!remoteStatus.equalsIgnoreCase(currentStatus)) {
                logRideCompleteEvent(context, response.getResponse().getEstimativa_valor());

                // first_trip is sent in addition to ride_complete, and only when the saved setup
                // has a request marked as the first one. Its fare is the same estimate, converted
                // here because logFirstTripEvent takes a Float.
                if (currentTripSetup.getSolicitacao() != null && currentTripSetup.isPrimeiraSolicitacao()) {
                    AnalyticsUtil.logFirstTripEvent(context, Util.stringToFloat(response.getResponse().getEstimativa_valor()));
                }
            }
        }
    }

    private static final String EVENT_SIGN_UP = FirebaseAnalytics.Event.SIGN_UP;
    private static final String PARAM_FARE_AMOUNT = "fare_amount";

    private static final String EVENT_FIRST_TRIP = "first_trip";
    private static final String EVENT_RIDE_REQUEST = "ride_request";
    private static final String EVENT_RIDE_START = "ride_start";
    private static final String EVENT_RIDE_CANCEL = "ride_cancel";
    private static final String EVENT_RIDE_COMPLETE = "ride_complete";

    // Outros eventos
    private static final String EVENT_RIDE_ESTIMATE = "ride_estimate";

    private static final boolean ALLOW_MACHINE_ANALYTICS = false;

}
