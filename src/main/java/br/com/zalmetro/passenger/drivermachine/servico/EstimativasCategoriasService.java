/*
 * Fetches per-category ride estimates from solicitacao20/estimativasCorrida. The trip is described
 * by coordinates, stops, date, time, a coupon id, an earlier estimate id, filters and an
 * automatic-coupon switch. enviar stores the request object, and prepareToSend builds parameters
 * from it. prepareToReceive parses the reply with a Gson that has two custom adapters and stores
 * the result in the same field. The constructor takes an ICallback2 instead of an ICallback, hides
 * progress and shows errors, the opposite of EstimativaCorridaService.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.HashMapJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EstimativasCategoriasService extends CoreCommJ {
    private static final String URL = "solicitacao20/estimativasCorrida";

    private static final String LAT_PARTIDA = "lat_partida";
    private static final String LNG_PARTIDA = "lng_partida";
    private static final String LAT_DESEJADO = "lat_desejado";
    private static final String LNG_DESEJADO = "lng_desejado";
    private static final String CUPOM_DESCONTO_ID = "cupom_desconto_id";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String LATLNG_PARADAS = "latlng_paradas";
    private static final String DATA = "data";
    private static final String HORA = "hora";
    private static final String ESTIMATIVA_ID = "estimativa_id";
    private static final String FILTROS_SOLICITACAO = "filtros_solicitacao";
    private static final String DESABILITAR_CUPOM_AUTOMATICO = "desabilitar_cupom_automatico";

    private EstimativasCategoriasObj objeto;

    public EstimativasCategoriasService(Context _ctx, ICallback2 _callback) {
        super(_ctx, _callback, URL, false);
        super.setShowProgress(false);
        super.setShowError(true);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        // The builder is rebuilt on every response. Boolean values pass through
        // BooleanJsonAdapter. HashMap values pass through a HashMapJsonAdapter set to read
        // EstimativaPagamentoObj arrays, so HashMap data in the response is decoded with that
        // element type.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
                .registerTypeAdapter(HashMap.class, new HashMapJsonAdapter<CategoriaObj.EstimativaPagamentoObj[]>(CategoriaObj.EstimativaPagamentoObj[].class))
                .create();
        // This assignment discards the request, so after a reply the field holds only response
        // values.
        this.objeto = gson.fromJson(respJsonStr, EstimativasCategoriasObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<String, Object>();
        addParam(params, DATA, this.objeto.getData());
        addParam(params, HORA, this.objeto.getHora());
        addParam(params, CLIENTE_ID, this.objeto.getClienteId());
        addParam(params, LAT_PARTIDA, this.objeto.getLatPartida());
        addParam(params, LNG_PARTIDA, this.objeto.getLngPartida());
        addParam(params, LAT_DESEJADO, this.objeto.getLatDesejado());
        addParam(params, LNG_DESEJADO, this.objeto.getLngDesejado());
        addParam(params, LATLNG_PARADAS, this.objeto.getLatlngParadas());
        // Unlike EstimativaCorridaService, which sends a coupon code, this endpoint receives a
        // coupon id.
        addParam(params, CUPOM_DESCONTO_ID, this.objeto.getCupomDescontoId());
        addParam(params, ESTIMATIVA_ID, this.objeto.getEstimativaId());
        // The filters are sent as a single JSON string, and a null filters object becomes the text
        // "null".
        addParam(params, FILTROS_SOLICITACAO, gson.toJson(this.objeto.getFiltrosSolicitacao()));
        addParam(params, DESABILITAR_CUPOM_AUTOMATICO, this.objeto.isDesabilitarCupomAutomatico());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        this.objeto = (EstimativasCategoriasObj) _obj;
        return super.enviar();
    }
}
