/*
 * Reports to the server how a taxi marker was drawn for a ride request, with forced retry and no
 * progress display. The static log helpers are the entry point. They return at once unless the
 * stored client setup enables these logs. Otherwise they fill a LogDesenhoMarcadorObj from their
 * arguments, the stored request setup, the FCM token and the client id, stamp the device time, and
 * send it through a fresh instance with no callback. prepareToSend maps each field of that object
 * to its parameter name.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LogDesenhoMarcadorObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogDesenhoMarcadorService extends CoreCommJ {

    private static final String URL = "log/exibicaoMarcador";
    private static final String USER_ID = "user_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String LAT_TAXI = "lat_taxi";
    private static final String LNG_TAXI = "lng_taxi";
    private static final String TEMPO_POSICAO_TAXI = "tempo_posicao_taxi";
    private static final String TEMPO_APARELHO = "tempo_aparelho";
    private static final String ANIMADO = "animado";
    private static final String ALINHADO = "alinhado";
    private static final String STATUS_SOLICITACAO = "status_solicitacao";
    private static final String OBSERVACAO = "observacao";
    private static final String ORIGEM = "origem";
    private LogDesenhoMarcadorObj objeto;

    public LogDesenhoMarcadorService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        super.setForceRetry(true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String response) {
        objeto = new Gson().fromJson(response, LogDesenhoMarcadorObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        // The Boolean and Double fields may be null, for example animado and alinhado from the
        // ride-details overload. Whatever addParam does with null decides what the server sees.
        addParam(params, USER_ID,objeto.getUserId());
        addParam(params, CLIENTE_ID, objeto.getClienteId());
        addParam(params, SOLICITACAO_ID, objeto.getSolicitacaoId());
        addParam(params, STATUS_SOLICITACAO, objeto.getStatusSolicitacao());
        addParam(params, LAT_TAXI, objeto.getLatTaxi());
        addParam(params, LNG_TAXI, objeto.getLngTaxi());
        addParam(params, TEMPO_POSICAO_TAXI, objeto.getTempoPosicaoTaxi());
        addParam(params, TEMPO_APARELHO, objeto.getTempoAparelho());
        addParam(params, ANIMADO, objeto.isAnimado());
        addParam(params, ALINHADO, objeto.isAlinhado());
        addParam(params, OBSERVACAO, objeto.getObservacao());
        addParam(params, ORIGEM, objeto.getOrigem());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (LogDesenhoMarcadorObj) obj;
        return super.enviar();
    }

    public static void log(Context ctx, String solicitacaoId, Double posicaoTaxiLatitude, Double posicaoTaxiLongitude,
                           Boolean animado, Boolean alinhado, String observacao, String origem) {
        // Exits early when the client setup flag is off, so no object is built and no request is
        // made.
        if (!ClienteSetupObj.carregar(ctx).isEnviarLogsDesenhoMarcador()) return;

        SolicitacaoSetupObj setup = SolicitacaoSetupObj.carregar(ctx);

        // A fresh instance per log with no callback. The helper returns void, so callers never
        // learn whether the send succeeded.
        LogDesenhoMarcadorService service = new LogDesenhoMarcadorService(ctx, null);
        LogDesenhoMarcadorObj obj = new LogDesenhoMarcadorObj();
        obj.setSolicitacaoId(solicitacaoId);
        // The status is null unless both the stored solicitacao and its status object exist, which
        // avoids a NullPointerException on either.
        obj.setStatusSolicitacao(setup.getSolicitacao() != null && setup.getSolicitacao().getStatusSolicitacao() != null ? setup.getSolicitacao().getStatusSolicitacao().getStatus() : null);
        obj.setLatTaxi(posicaoTaxiLatitude);
        obj.setLngTaxi(posicaoTaxiLongitude);
        // The position time comes from the stored request setup, not from the arguments, so it
        // reflects whatever that setup last saved.
        obj.setTempoPosicaoTaxi(setup.getTempoPosicaoTaxi());
        obj.setAnimado(animado);
        obj.setAlinhado(alinhado);
        obj.setObservacao(observacao);
        obj.setOrigem(origem);

        FcmConfigObj fcmConfig = FcmConfigObj.carregar(ctx);
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(ctx);

        // user_id is the FCM token loaded from stored config, and cliente_id is the stored client
        // id.
        obj.setUserId(fcmConfig.getToken());
        obj.setClienteId(clienteSetup.getClienteID());
        // Device wall-clock time in milliseconds since the epoch, taken at the moment of logging.
        obj.setTempoAparelho(System.currentTimeMillis());

        service.enviar(obj);
    }

    /**
     * Convenience overload that takes the id, taxi coordinates and API origin from the ride
     * details. It always passes null for animado and alinhado.
     */
    public static void log(Context ctx, DetalhesCorridaClienteObj.DetalhesCorridaJson detalhesCorrida, String observacao) {
        String idSolicitacao = null;
        Double lat = null, lng = null;
        String origem = null;
        if (detalhesCorrida != null) {
            idSolicitacao = detalhesCorrida.getId();
            lat = detalhesCorrida.getLat_taxi();
            lng = detalhesCorrida.getLng_taxi();
            origem = detalhesCorrida.getApiOrigem();

            log(ctx, idSolicitacao, lat, lng, null, null, observacao, origem);
        } else {
            // With no details, the note is tagged instead. A null observacao becomes "null obj
            // nulo" through string concatenation.
            observacao += " obj nulo";
            log(ctx, null, null, null, null, null, observacao, null);
        }
    }
}
