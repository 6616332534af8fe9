/*
 * Requests ride estimates for a trip and parses the reply into EstimativaCorridaObj. Start and
 * destination coordinates, stops, date and time, payment type, discount, coupon code, category,
 * client and request filters are sent to solicitacao/estimativasCorrida. enviar stores the request
 * object, prepareToSend turns its getters into flat parameters, and prepareToReceive replaces the
 * stored object with the response. The same field therefore holds the request and then the
 * response. Progress is shown and the base error display is switched off.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EstimativaCorridaService extends CoreCommJ {
    private static final String URL = "solicitacao/estimativasCorrida";

    // PARAM
    private static final String CATEGORIA_ID = "categoria_id";
    private static final String LAT_DESEJADO = "lat_desejado";
    private static final String LAT_PARTIDA = "lat_partida";
    private static final String LNG_DESEJADO = "lng_desejado";
    private static final String LNG_PARTIDA = "lng_partida";
    private static final String CODIGO_CUPOM = "codigo_cupom";
    private static final String CLIENTE_ID = "cliente_id";
    private static final String LATLNG_PARADAS = "latlng_paradas";
    private static final String TIPO_PAGAMENTO = "tipo_pagamento";
    private static final String DATA = "data";
    private static final String HORA = "hora";
    private static final String PERC_DESCONTO = "perc_desconto";

    /**
     * Unlike the other keys, this one carries a JSON text rather than a single value.
     */
    private static final String FILTROS_SOLICITACAO = "filtros_solicitacao";

    private EstimativaCorridaObj objeto;

    public EstimativaCorridaService(Context _ctx, ICallback _callback) {
        super(_ctx, _callback, URL, false);
        super.setShowProgress(true);
        super.setShowError(false);
    }

    @Override
    protected Serializable prepareToReceive(String respJsonStr) {
        this.objeto = new Gson().fromJson(respJsonStr, EstimativaCorridaObj.class);
        return this.objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // A plain Gson is enough here because it only serializes the filters; a new one is built
        // on every send.
        Gson gson = new Gson();
        HashMap<String, Object> params = new HashMap<String, Object>();
        addParam(params, LAT_PARTIDA, this.objeto.getLat_partida());
        addParam(params, LNG_PARTIDA, this.objeto.getLng_partida());
        addParam(params, LAT_DESEJADO, this.objeto.getLat_desejado());
        addParam(params, LNG_DESEJADO, this.objeto.getLng_desejado());
        addParam(params, DATA, this.objeto.getData());
        addParam(params, HORA, this.objeto.getHora());
        addParam(params, TIPO_PAGAMENTO, this.objeto.getTipoPagamento());
        addParam(params, PERC_DESCONTO, this.objeto.getPerc_desconto());
        addParam(params, CODIGO_CUPOM, this.objeto.getCodigo_cupom());
        addParam(params, CATEGORIA_ID, this.objeto.getCategoria_id());
        addParam(params, CLIENTE_ID, this.objeto.getCliente_id());
        // The stops are passed exactly as the getter returns them, without the JSON conversion
        // applied to the filters below.
        addParam(params, LATLNG_PARADAS, this.objeto.getLatlng_paradas());

        // The filters object is flattened into one JSON string. If getFiltros_solicitacao returns
        // null, Gson writes the four-character text "null", so addParam receives that text rather
        // than a null value.
        addParam(params, FILTROS_SOLICITACAO, gson.toJson(this.objeto.getFiltros_solicitacao()));

        return params;
    }

    @Override
    public boolean enviar(DefaultObj _obj) {
        this.objeto = (EstimativaCorridaObj) _obj;
        return super.enviar();
    }

}
