/*
 * Holds the passenger's current ride request as one shared in-memory object and persists it in the
 * "SHARED_PREFS" SharedPreferences file. carregar builds the instance on first use from stored
 * keys and from three nested setup objects, and returns the cached object on later calls.
 * updateFromDetalhesCorrida merges a ride-details response into that object, refreshes the stop
 * list kept by NovaSolicitacaoSetupObj, and then calls salvar, which writes every field back under
 * "SolicitacaoSetupObj_" keys. apagar resets the fields in place and saves. The remaining methods
 * derive map positions, stop lists, the polling interval and the route-recalculation decision from
 * this state.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RegistroCorridaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The constructor is private, so carregar is the only way to obtain an instance, and every caller
 * shares the one it caches.
 */
public class SolicitacaoSetupObj {
    /**
     * Created lazily inside carregar and never replaced afterwards; apagar clears the fields of
     * this same object rather than building a new one.
     */
    private static SolicitacaoSetupObj instance;

    private Boolean entradaPeloPassageiro;
    private String clienteID;
    /**
     * Holds the request id and a nested status object; salvar treats it as valid only when both it
     * and the nested status are non-null.
     */
    private SolicitarTaxiObj.SolicitarTaxiJson statusSolicitacao;
    private String referenciaPartida;
    private String taxistaID;
    /**
     * Persisted only while statusSolicitacao is valid; otherwise salvar writes 0, which is also
     * carregar's default.
     */
    private Long timestampSolicitacao;
    private String dadosTaxi;
    private RegistroCorridaObj registroCorrida;
    private MotivoCancelamentoObj.MotivoCancelamento motivoCancelamento;
    private EnderecoSolicitacaoSetupObj endereco;
    private ClienteSolicitacaoSetupObj cliente;
    private AvaliacaoSetupObj avaliacao;
    private Boolean canceladaPeloCliente;
    /**
     * Last accepted taxi position; updateFromDetalhesCorrida keeps these when an incoming sample
     * is older than tempoPosicaoTaxi.
     */
    private Double lat_taxi, lng_taxi;
    /**
     * Time of the sample behind lat_taxi/lng_taxi; null means no sample is known yet, so the next
     * position from the server is taken without comparison.
     */
    private Long tempoPosicaoTaxi;
    /**
     * Only refreshed from the server while the request status is EM_ESPERA; other statuses keep
     * the last value.
     */
    private Double lat_destino_taxi, lng_destino_taxi;
    private String tipo_pagamento;
    private String tipoPagamentoUrl;
    /**
     * Unread conversation count; temConversaNaoLida reports true for any value above zero.
     */
    private int nao_lidas;
    /**
     * Not written by salvar, so after a reload it stays null until the next update and
     * getTempoAtualizacao falls back to 10.
     */
    private Integer tempo_atualizacao;
    private DetalhesCorridaClienteObj.Taxista taxista;
    private EnderecoObj endereco_partida;
    private EnderecoObj endereco_desejado;
    private SolicitacaoParadaObj[] solicitacaoParadas;
    private String estimativa_valor;
    private Boolean permite_alterar_destino;
    private Boolean trajeto_alterado;
    private Boolean ligacaoViaIntegracao;
    private boolean exibirRotaStatusAceita;
    private boolean exibirRotaStatusEmAndamento;
    /**
     * Limit on route recalculations chosen per status in updateFromDetalhesCorrida;
     * podeSolicitarRecalculoRota treats a negative value as no limit.
     */
    private int qtdRecalculoRota;
    /**
     * Count of recalculations already made; raised by incrementarQtdRotaRecalculada and set back
     * to 0 by reiniciarQtdRotaRecalculada and by some status changes.
     */
    private int qtdRotaRecalculada;
    /**
     * Gate checked first by podeSolicitarRecalculoRota; carregar defaults it to true when the key
     * is absent.
     */
    private boolean podeDesenharRota;
    private boolean tocouBuzina3min;
    private String motoristaUltimaBuzina3min;
    private boolean utilizarCarteiraCreditos;
    private String codigoPixCopiaCola;
    private String valorPix;
    private String urlCompartilhamento;
    private boolean primeiraSolicitacao;
    /**
     * Absolute expiry time in epoch milliseconds; null means no expiry has been computed for the
     * current request yet.
     */
    private Long momentoExpiracaoCodigoPix;

    private SolicitacaoSetupObj()
    {
    }

    /**
     * Stages every field into one editor, lets the nested objects save themselves, then applies
     * the batch. Keys and prefix must match those read in carregar, or a value written here will
     * not come back after a restart.
     */
    public synchronized void salvar(Context context)
    {
        SharedPreferences.Editor prefs = context.getSharedPreferences("SHARED_PREFS", context.MODE_PRIVATE).edit();
        // These flags pick between the real value and an empty fallback, so a missing object still
        // overwrites any earlier stored text with "".
        boolean statusSolicitacaoValida = statusSolicitacao != null && statusSolicitacao.getStatusSolicitacao() != null;
        boolean registroCorridaValida = registroCorrida != null;
        boolean motivoCancelamentoValido = motivoCancelamento != null;

        prefs.putString("SolicitacaoSetupObj_referenciaPartida", referenciaPartida);
        prefs.putBoolean("SolicitacaoSetupObj_canceladaPeloCliente", canceladaPeloCliente);
        prefs.putString("SolicitacaoSetupObj_clienteID", clienteID);
        prefs.putString("SolicitacaoSetupObj_taxistaID", taxistaID);
        prefs.putString("SolicitacaoSetupObj_tipo_pagamento", tipo_pagamento);
        prefs.putString("SolicitacaoSetupObj_tipo_pagamento_url", tipoPagamentoUrl);
        prefs.putString("SolicitacaoSetupObj_solicitacaoID", (statusSolicitacaoValida ? statusSolicitacao.getId() : ""));
        prefs.putString("SolicitacaoSetupObj_registro_corrida", (registroCorridaValida ? registroCorrida.getRegistro() : ""));
        prefs.putString("SolicitacaoSetupObj_nome_registro_corrida", (registroCorridaValida ? registroCorrida.getNome() : ""));
        prefs.putString("SolicitacaoSetupObj_nome_es_registro_corrida", (registroCorridaValida ? registroCorrida.getNome_es() : ""));
        prefs.putString("SolicitacaoSetupObj_nome_en_registro_corrida", (registroCorridaValida ? registroCorrida.getNome_en() : ""));
        prefs.putString("SolicitacaoSetupObj_mensagem_solicitacao", (statusSolicitacaoValida ? statusSolicitacao.getStatusSolicitacao().getMensagem_clienteCorreta() : ""));
        prefs.putString("SolicitacaoSetupObj_nome_solicitacao", (statusSolicitacaoValida ? statusSolicitacao.getStatusSolicitacao().getNome() : ""));
        prefs.putString("SolicitacaoSetupObj_nome_es_solicitacao", (statusSolicitacaoValida ? statusSolicitacao.getStatusSolicitacao().getNome_es() : ""));
        prefs.putString("SolicitacaoSetupObj_nome_en_solicitacao", (statusSolicitacaoValida ? statusSolicitacao.getStatusSolicitacao().getNome_en() : ""));
        prefs.putString("SolicitacaoSetupObj_nome_solicitacao", (statusSolicitacaoValida ? statusSolicitacao.getStatusSolicitacao().getNome() : ""));
        prefs.putString("SolicitacaoSetupObj_status_solicitacao", (statusSolicitacaoValida ? statusSolicitacao.getStatusSolicitacao().getStatus() : ""));
        prefs.putString("SolicitacaoSetupObj_dadosTaxi", dadosTaxi);
        // Writes 0 when the status is not valid, matching the default carregar uses for this key.
        prefs.putLong("SolicitacaoSetupObj_timestampSolicitacao", (statusSolicitacaoValida ? timestampSolicitacao : 0));
        prefs.putBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", entradaPeloPassageiro);
        prefs.putString("SolicitacaoSetupObj_cancelamento_id", (motivoCancelamentoValido ? motivoCancelamento.getId() : ""));
        prefs.putString("SolicitacaoSetupObj_cancelamento_motivo", (motivoCancelamentoValido ? motivoCancelamento.getMotivo() : ""));
        prefs.putString("SolicitacaoSetupObj_cancelamento_motivo_en", (motivoCancelamentoValido ? motivoCancelamento.getMotivo_en() : ""));
        prefs.putString("SolicitacaoSetupObj_cancelamento_motivo_es", (motivoCancelamentoValido ? motivoCancelamento.getMotivo_es() : ""));
        // SharedPreferences has no double setter, so the cancellation value is stored as a float
        // and read back with getFloat in carregar.
        prefs.putFloat("SolicitacaoSetupObj_cancelamento_valor_cancelamento", (motivoCancelamentoValido ? motivoCancelamento.getValor_cancelamento().floatValue() : 0.0F));
        // Coordinates are stored as text; a null Double becomes the text "null", which makes
        // Double.valueOf in carregar throw and end in its catch, leaving the fields null.
        prefs.putString("SolicitacaoSetupObj_lat_taxi", String.valueOf(lat_taxi));
        prefs.putString("SolicitacaoSetupObj_lng_taxi", String.valueOf(lng_taxi));

        // A missing or non-positive time removes the key, so carregar leaves tempoPosicaoTaxi null
        // and the first position received after loading is accepted.
        if(tempoPosicaoTaxi != null && tempoPosicaoTaxi > 0)
        {
            prefs.putLong("SolicitacaoSetupObj_tempo_posicao_taxi", tempoPosicaoTaxi);
        }
        else
        {
            prefs.remove("SolicitacaoSetupObj_tempo_posicao_taxi");
        }

        // Both coordinates must be present to be stored; otherwise both keys are removed and
        // carregar falls back to its "0" default.
        if(lat_destino_taxi != null && lng_destino_taxi != null)
        {
            prefs.putString("SolicitacaoSetupObj_lat_destino_taxi", String.valueOf(lat_destino_taxi));
            prefs.putString("SolicitacaoSetupObj_lng_destino_taxi", String.valueOf(lng_destino_taxi));
        }
        else
        {
            prefs.remove("SolicitacaoSetupObj_lat_destino_taxi");
            prefs.remove("SolicitacaoSetupObj_lng_destino_taxi");
        }

        prefs.putString("SolicitacaoSetupObj_estimativa_valor", estimativa_valor);
        prefs.putBoolean("SolicitacaoSetupObj_permite_alterar_destino", permite_alterar_destino);
        prefs.putBoolean("SolicitacaoSetupObj_trajeto_alterado", trajeto_alterado);
        prefs.putInt("SolicitacaoSetupObj_nao_lidas", nao_lidas);
        prefs.putBoolean("SolicitacaoSetupObj_ligacao_via_integracao", ligacaoViaIntegracao);
        prefs.putBoolean("SolicitacaoSetupObj_exibir_rota_status_aceita", exibirRotaStatusAceita);
        prefs.putBoolean("SolicitacaoSetupObj_exibir_rota_status_em_andamento", exibirRotaStatusEmAndamento);
        prefs.putInt("SolicitacaoSetupObj_qtd_recalculo_rota", qtdRecalculoRota);
        prefs.putInt("SolicitacaoSetupObj_qtd_rota_recalculada", qtdRotaRecalculada);
        prefs.putBoolean("SolicitacaoSetupObj_pode_desenhar_rota", podeDesenharRota);
        prefs.putBoolean("SolicitacaoSetupObj_tocou_buzina_3min", tocouBuzina3min);
        prefs.putString("SolicitacaoSetupObj_motorista_ultima_buzina_3min", motoristaUltimaBuzina3min);
        prefs.putBoolean("SolicitacaoSetupObj_utilizar_carteira_creditos", utilizarCarteiraCreditos);
        prefs.putString("SolicitacaoSetupObj_codigo_pix_copia_cola", codigoPixCopiaCola);
        // Removing the key lets carregar's contains check leave the expiry null instead of reading
        // 0.
        if (momentoExpiracaoCodigoPix != null) {
            prefs.putLong("SolicitacaoSetupObj_momento_expiracao_codigo_pix", momentoExpiracaoCodigoPix);
        } else {
            prefs.remove("SolicitacaoSetupObj_momento_expiracao_codigo_pix");
        }
        prefs.putString("SolicitacaoSetupObj_valor_pix", valorPix);
        prefs.putString("SolicitacaoSetupObj_url_compartilhamento", urlCompartilhamento);
        prefs.putBoolean("SolicitacaoSetupObj_primeira_solicitacao", primeiraSolicitacao);

        // The object fields below are stored as JSON text and parsed back with Gson in carregar.
        Gson gson = new Gson();

        // Removing the key when taxista is null makes it stay null after a reload, since carregar
        // only parses non-empty text.
        if(taxista != null) {
            prefs.putString("SolicitacaoSetupObj_Taxista", gson.toJson(taxista));
        } else {
            prefs.remove("SolicitacaoSetupObj_Taxista");
        }

        if(endereco_partida != null) {
            prefs.putString("SolicitacaoSetupObj_endereco_partida", gson.toJson(endereco_partida));
        }

        if(endereco_desejado != null) {
            prefs.putString("SolicitacaoSetupObj_endereco_desejado", gson.toJson(endereco_desejado));
        } else {
            prefs.remove("SolicitacaoSetupObj_endereco_desejado");
        }

        // Stored as a JSON array; carregar parses it back as SolicitacaoParadaObj[].
        if(solicitacaoParadas != null)
            prefs.putString("SolicitacaoSetupObj_solicitacaoParadas", gson.toJson(solicitacaoParadas));
        else
            prefs.remove("SolicitacaoSetupObj_solicitacaoParadas");

        // These nested objects are created in carregar, so they are non-null on any instance it
        // returned; each writes to storage itself.
        endereco.salvar(context);
        cliente.salvar(context);
        avaliacao.salvar(context);

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so a later carregar in the same process sees these values.
        prefs.apply();
    }

    /**
     * Synchronized with salvar on the class and instance respectively; the context is only read on
     * the first call, and later calls return the cached object without re-reading storage.
     */
    public synchronized static SolicitacaoSetupObj carregar(Context context)
    {
        if (instance == null)
        {
            instance = new SolicitacaoSetupObj();
            // The status classes are inner classes, so each needs an enclosing SolicitarTaxiObj;
            // the nested status is created here so the setters below have a target.
            instance.statusSolicitacao = new SolicitarTaxiObj().new SolicitarTaxiJson();
            instance.statusSolicitacao.setStatus_solicitacao(new SolicitarTaxiObj().new StatusSolicitacaoObj());
            instance.motivoCancelamento = new MotivoCancelamentoObj().new MotivoCancelamento();
            instance.registroCorrida = new RegistroCorridaObj();
            // The nested objects load their own stored state before this object's keys are read.
            instance.endereco = EnderecoSolicitacaoSetupObj.carregar(context);
            instance.cliente = ClienteSolicitacaoSetupObj.carregar(context);
            instance.avaliacao = AvaliacaoSetupObj.carregar(context);

            SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFS", context.MODE_PRIVATE);
            instance.clienteID = prefs.getString("SolicitacaoSetupObj_clienteID", "");
            instance.taxistaID = prefs.getString("SolicitacaoSetupObj_taxistaID", "");
            // Of the status fields salvar writes, only the id, nome and status are read back here.
            instance.statusSolicitacao.setId(prefs.getString("SolicitacaoSetupObj_solicitacaoID", ""));
            instance.timestampSolicitacao = prefs.getLong("SolicitacaoSetupObj_timestampSolicitacao", 0);
            instance.tipo_pagamento = prefs.getString("SolicitacaoSetupObj_tipo_pagamento", "");
            instance.tipoPagamentoUrl = prefs.getString("SolicitacaoSetupObj_tipo_pagamento_url", "");
            instance.statusSolicitacao.getStatusSolicitacao().setNome(prefs.getString("SolicitacaoSetupObj_nome_solicitacao", ""));
            instance.statusSolicitacao.getStatusSolicitacao().setStatus(prefs.getString("SolicitacaoSetupObj_status_solicitacao", ""));
            instance.registroCorrida.setRegistro(prefs.getString("SolicitacaoSetupObj_registro_corrida", ""));
            instance.registroCorrida.setNome(prefs.getString("SolicitacaoSetupObj_nome_registro_corrida", ""));
            instance.registroCorrida.setNome_es(prefs.getString("SolicitacaoSetupObj_nome_es_registro_corrida", ""));
            instance.registroCorrida.setNome_en(prefs.getString("SolicitacaoSetupObj_nome_en_registro_corrida", ""));
            instance.dadosTaxi = prefs.getString("SolicitacaoSetupObj_dadosTaxi", "");
            instance.motivoCancelamento.setId(prefs.getString("SolicitacaoSetupObj_cancelamento_id", ""));
            instance.motivoCancelamento.setMotivo(prefs.getString("SolicitacaoSetupObj_cancelamento_motivo", ""));
            instance.motivoCancelamento.setMotivo_en(prefs.getString("SolicitacaoSetupObj_cancelamento_motivo_en", ""));
            instance.motivoCancelamento.setMotivo_es(prefs.getString("SolicitacaoSetupObj_cancelamento_motivo_es", ""));
            // Read as a float because salvar stored it with putFloat.
            instance.motivoCancelamento.setValor_cancelamento(prefs.getFloat("SolicitacaoSetupObj_cancelamento_valor_cancelamento", (float) 0));
            instance.entradaPeloPassageiro = prefs.getBoolean("SolicitacaoSetupObj_entradaPeloPassageiro", false);
            instance.canceladaPeloCliente = prefs.getBoolean("SolicitacaoSetupObj_canceladaPeloCliente", false);
            instance.referenciaPartida = prefs.getString("SolicitacaoSetupObj_referenciaPartida", "");

            // Parsing the stored text can throw, for example when "null" was written for a missing
            // coordinate; the failure is logged and the coordinates remain null.
            try
            {
                instance.lat_taxi = Double.valueOf(prefs.getString("SolicitacaoSetupObj_lat_taxi", "0"));
                instance.lng_taxi = Double.valueOf(prefs.getString("SolicitacaoSetupObj_lng_taxi", "0"));
                // Logs the loaded taxi position to the ride log for tracing.
                LogCorrida.getInstance().registrarMensagem(context, "solObjCarr latlng_taxi = " + instance.lat_taxi + "," + instance.lng_taxi);
            }
            catch(Exception ex)
            {
                CrashUtil.logException(ex);
            }

            // A missing key reads as 0, and only positive values are kept, so a null field still
            // means no known sample.
            long tempoPosicaoTaxi = prefs.getLong("SolicitacaoSetupObj_tempo_posicao_taxi", 0L);

            if(tempoPosicaoTaxi > 0)
                instance.tempoPosicaoTaxi = tempoPosicaoTaxi;

            // Missing keys give "0" and therefore 0.0; any parse failure is ignored and leaves the
            // fields null.
            try {
                instance.lat_destino_taxi = Double.valueOf(prefs.getString("SolicitacaoSetupObj_lat_destino_taxi", "0"));
                instance.lng_destino_taxi = Double.valueOf(prefs.getString("SolicitacaoSetupObj_lng_destino_taxi", "0"));
            }
            catch(Exception ex){ }
            instance.estimativa_valor = prefs.getString("SolicitacaoSetupObj_estimativa_valor", "");
            instance.permite_alterar_destino = prefs.getBoolean("SolicitacaoSetupObj_permite_alterar_destino", false);
            instance.trajeto_alterado = prefs.getBoolean("SolicitacaoSetupObj_trajeto_alterado", false);
            instance.nao_lidas = prefs.getInt("SolicitacaoSetupObj_nao_lidas", 0);
            instance.ligacaoViaIntegracao = prefs.getBoolean("SolicitacaoSetupObj_ligacao_via_integracao", false);
            instance.exibirRotaStatusAceita = prefs.getBoolean("SolicitacaoSetupObj_exibir_rota_status_aceita", false);
            instance.exibirRotaStatusEmAndamento = prefs.getBoolean("SolicitacaoSetupObj_exibir_rota_status_em_andamento", false);
            instance.qtdRecalculoRota = prefs.getInt("SolicitacaoSetupObj_qtd_recalculo_rota", 0);
            instance.qtdRotaRecalculada = prefs.getInt("SolicitacaoSetupObj_qtd_rota_recalculada", 0);
            // The only flag here that defaults to true, so route drawing is allowed when nothing
            // has been stored yet.
            instance.podeDesenharRota = prefs.getBoolean("SolicitacaoSetupObj_pode_desenhar_rota", true);
            instance.tocouBuzina3min = prefs.getBoolean("SolicitacaoSetupObj_tocou_buzina_3min", false);
            instance.motoristaUltimaBuzina3min = prefs.getString("SolicitacaoSetupObj_motorista_ultima_buzina_3min", "");
            instance.utilizarCarteiraCreditos = prefs.getBoolean("SolicitacaoSetupObj_utilizar_carteira_creditos", false);
            // The Pix fields and the sharing URL default to null rather than "", the same values
            // apagar sets.
            instance.codigoPixCopiaCola = prefs.getString("SolicitacaoSetupObj_codigo_pix_copia_cola", null);
            instance.valorPix = prefs.getString("SolicitacaoSetupObj_valor_pix", null);
            instance.urlCompartilhamento = prefs.getString("SolicitacaoSetupObj_url_compartilhamento", null);
            instance.primeiraSolicitacao = prefs.getBoolean("SolicitacaoSetupObj_primeira_solicitacao", false);
            // contains separates an absent expiry, which stays null, from a stored value.
            if (prefs.contains("SolicitacaoSetupObj_momento_expiracao_codigo_pix")) {
                instance.momentoExpiracaoCodigoPix = prefs.getLong("SolicitacaoSetupObj_momento_expiracao_codigo_pix", 0);
            }

            // Each JSON field is parsed only when Util.ehVazio rejects it as empty; otherwise the
            // field keeps its null default.
            String taxistaJson = prefs.getString("SolicitacaoSetupObj_Taxista", "");

            if(!Util.ehVazio(taxistaJson)) {
                Gson gson = new Gson();
                DetalhesCorridaClienteObj.Taxista taxista = gson.fromJson(taxistaJson, DetalhesCorridaClienteObj.Taxista.class);

                instance.taxista = taxista;
            }

            String jsonEnderecoPartida = prefs.getString("SolicitacaoSetupObj_endereco_partida", "");
            if(!Util.ehVazio(jsonEnderecoPartida)) {
                Gson gson = new Gson();
                EnderecoObj endereco_partida = gson.fromJson(jsonEnderecoPartida, EnderecoObj.class);

                instance.endereco_partida = endereco_partida;
            }

            String jsonEnderecoDesejado = prefs.getString("SolicitacaoSetupObj_endereco_desejado", "");
            if(!Util.ehVazio(jsonEnderecoDesejado)) {
                Gson gson = new Gson();
                EnderecoObj endereco_desejado = gson.fromJson(jsonEnderecoDesejado, EnderecoObj.class);

                instance.endereco_desejado = endereco_desejado;
            }

            String jsonSolicitacaoParadas = prefs.getString("SolicitacaoSetupObj_solicitacaoParadas", "");
            if(!Util.ehVazio(jsonSolicitacaoParadas)) {
                Gson gson = new Gson();
                SolicitacaoParadaObj[] paradas = gson.fromJson(jsonSolicitacaoParadas, SolicitacaoParadaObj[].class);

                instance.solicitacaoParadas = paradas;
            }
        }
        // The same object on every call, including those made after apagar.
        return instance;
    }

    public String getClienteID() {
        return clienteID;
    }

    public void setClienteID(String clienteID) {
        this.clienteID = clienteID;
    }

    public Long getTimestampSolicitacao() {
        return timestampSolicitacao;
    }

    public void setTimestampSolicitacao(Long timestampSolicitacao) {
        this.timestampSolicitacao = timestampSolicitacao;
    }

    public SolicitarTaxiObj.SolicitarTaxiJson getSolicitacao() {
        return statusSolicitacao;
    }

    public void setSolicitacao(SolicitarTaxiObj.SolicitarTaxiJson statusSolicitacao) {
        this.statusSolicitacao = statusSolicitacao;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }

    /**
     * Any exception, such as a null statusSolicitacao after setSolicitacao(null), yields null
     * instead of propagating.
     */
    public String getSolicitacaoID()
    {
        try
        {
            return this.getSolicitacao().getId();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Resets the request fields to empty defaults on this same object and persists them with
     * salvar. The nested cliente and avaliacao objects clear themselves.
     */
    public void apagar(Context context)
    {
        CrashUtil.log("Apagando os dados da solicitação");

        setClienteID("");
        // A fresh request with an empty nested status keeps the same shape carregar builds, so
        // code that reads getSolicitacao().getStatusSolicitacao() still finds an object.
        setSolicitacao(new SolicitarTaxiObj().new SolicitarTaxiJson());
        this.getSolicitacao().setStatus_solicitacao(new SolicitarTaxiObj().new StatusSolicitacaoObj());
        setRegistroCorrida(new RegistroCorridaObj());
        setMotivoCancelamento(new MotivoCancelamentoObj().new MotivoCancelamento());
        setCanceladaPeloCliente(false);
        setTaxistaID("");
        setTimestampSolicitacao((long) 0);
        setDadosTaxi("");
        setReferenciaPartida("");
        setTipo_pagamento("");
        setTipoPagamentoUrl("");
        this.cliente.apagar(context);
        this.avaliacao.apagar(context);
        setNaoLidas(0);
        setTaxista(null);
        setEndereco_partida(null);
        setEndereco_desejado(null);
        setSolicitacaoParadas(null);
        setEstimativa_valor("");
        setPermite_alterar_destino(false);
        setTrajeto_alterado(false);
        // Also sets podeDesenharRota back to true.
        reiniciarQtdRotaRecalculada();
        setTocouBuzina3min(false);
        setMotoristaUltimaBuzina3min("");
        setUtilizarCarteiraCreditos(false);
        setCodigoPixCopiaCola(null);
        // Clearing the expiry lets the next Pix response for a new request compute a new one.
        setMomentoExpiracaoCodigoPix(null);
        setValorPix(null);
        setUrlCompartilhamento(null);
        setPrimeiraSolicitacao(false);
        // Writes the cleared values so a later carregar in a new process starts empty as well.
        salvar(context);
    }

    public RegistroCorridaObj getRegistroCorrida() {
        return registroCorrida;
    }

    public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
        this.registroCorrida = registroCorrida;
    }

    public String getDadosTaxi() {
        return dadosTaxi;
    }

    public void setDadosTaxi(String dadosTaxi) {
        this.dadosTaxi = dadosTaxi;
    }

    public EnderecoSolicitacaoSetupObj getEndereco() {
        return endereco;
    }

    public void setEndereco(EnderecoSolicitacaoSetupObj endereco) {
        this.endereco = endereco;
    }

    /**
     * Merges a ride-details response into this object and then saves it. Null responses,
     * DefaultObj responses that report failure, and responses without a body are ignored; any
     * other object type passes the first check but is skipped by the instanceof test. Fields are
     * updated in place, so callers holding this instance see the new values.
     */
    public void updateFromDetalhesCorrida(Context context, Object retorno)
    {
        // && binds tighter than ||, so this reads as "null, or a DefaultObj that failed".
        if ((retorno == null) || (retorno instanceof DefaultObj) && !((DefaultObj) retorno).isSuccess())
        {
            return;
        }

        if (retorno instanceof DetalhesCorridaClienteObj)
        {
            DetalhesCorridaClienteObj detalhesCorrida = (DetalhesCorridaClienteObj)retorno;

            DetalhesCorridaClienteObj.DetalhesCorridaJson detalhesCorridaJson = detalhesCorrida.getResponse();

            if (detalhesCorridaJson == null)
            {
                return;
            }

            //popula dados pegos do detalhes corrida
            //mantem o objeto global, e atualiza seus valores

            //se for uma solicitação diferente, descarta a expiração do código pix
            if(getSolicitacaoID() != null && !getSolicitacaoID().equals(detalhesCorridaJson.getId()))
            {
                momentoExpiracaoCodigoPix = null;
            }

            // When the request changes, the taxi is missing, or a different taxi is assigned, the
            // recalculation count restarts and the taxi time is cleared, so the position check
            // below accepts the incoming sample.
            if((getSolicitacaoID() != null && !getSolicitacaoID().equals(detalhesCorridaJson.getId())) ||
                detalhesCorridaJson.getTaxista() == null ||
                !detalhesCorridaJson.getTaxista().getId().equals(this.taxistaID))
            {
                reiniciarQtdRotaRecalculada();
                tempoPosicaoTaxi = null;
            }

            // Each value is passed through Util.getSafeString before being stored.
            this.referenciaPartida = Util.getSafeString(detalhesCorridaJson.getReferencia_partida());
            this.tipo_pagamento = Util.getSafeString(detalhesCorridaJson.getTipo_pagamento());
            this.tipoPagamentoUrl = Util.getSafeString(detalhesCorridaJson.getTipoPagamentoUrl());

            // Drops out-of-order positions: with a stored time of 1000, an incoming 900 is ignored
            // and logged, while 1000 or 1100 replace the position. If either time is null the
            // sample is accepted, and a null incoming time then clears tempoPosicaoTaxi.
            if(detalhesCorridaJson.getTempoPosicaoTaxi() != null &&
               tempoPosicaoTaxi != null &&
               detalhesCorridaJson.getTempoPosicaoTaxi() < tempoPosicaoTaxi)
            {
                // The logged coordinates are the kept ones, not the rejected ones.
                LogCorrida.getInstance().registrarMensagem(context, "Ignorando posição (" + lat_taxi + "," + lng_taxi +") e tempo = " + detalhesCorridaJson.getTempoPosicaoTaxi() + " porque é menor que o último tempo: " + tempoPosicaoTaxi);
            }
            else
            {
                this.lat_taxi = detalhesCorridaJson.getLat_taxi();
                this.lng_taxi = detalhesCorridaJson.getLng_taxi();
                this.tempoPosicaoTaxi = detalhesCorridaJson.getTempoPosicaoTaxi();

                LogCorrida.getInstance().registrarMensagem(context, "solObjUpd latlng_taxi = (" + lat_taxi + "," + lng_taxi + ") e tempo = " + tempoPosicaoTaxi);
            }

            // Copies into the existing object when present; when the response has none, a new
            // empty object replaces it.
            if (detalhesCorridaJson.getRegistroCorrida() != null)
            {
                this.registroCorrida.setNome(detalhesCorridaJson.getRegistroCorrida().getNome());
                this.registroCorrida.setNome_es(detalhesCorridaJson.getRegistroCorrida().getNome_es());
                this.registroCorrida.setNome_en(detalhesCorridaJson.getRegistroCorrida().getNome_en());
                this.registroCorrida.setRegistro(detalhesCorridaJson.getRegistroCorrida().getRegistro());
            }
            else
            {
                this.registroCorrida = new RegistroCorridaObj();
            }

            // Same pattern as the ride record: copy when present, otherwise an empty reason
            // object.
            if (detalhesCorridaJson.getMotivoCancelamento() != null)
            {
                this.motivoCancelamento.setId(detalhesCorridaJson.getMotivoCancelamento().getId());
                this.motivoCancelamento.setMotivo(detalhesCorridaJson.getMotivoCancelamento().getMotivo());
                this.motivoCancelamento.setMotivo_en(detalhesCorridaJson.getMotivoCancelamento().getMotivo_en());
                this.motivoCancelamento.setMotivo_es(detalhesCorridaJson.getMotivoCancelamento().getMotivo_es());
                this.motivoCancelamento.setValor_cancelamento(detalhesCorridaJson.getMotivoCancelamento().getValor_cancelamento());
            }
            else
            {
                this.motivoCancelamento = new MotivoCancelamentoObj().new MotivoCancelamento();
            }

            // The status is rebuilt as a new object rather than edited; with no status in the
            // response, the nested status stays empty but non-null.
            SolicitarTaxiObj.SolicitarTaxiJson solicitarTaxiJson = new SolicitarTaxiObj().new SolicitarTaxiJson();

            solicitarTaxiJson.setId(detalhesCorridaJson.getId());

            SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacaoObj = new SolicitarTaxiObj().new StatusSolicitacaoObj();

            if (detalhesCorridaJson.getStatusSolicitacao() != null)
            {
                statusSolicitacaoObj.setMensagem_cliente(detalhesCorridaJson.getStatusSolicitacao().getMensagem_cliente());
                statusSolicitacaoObj.setMensagem_cliente_en(detalhesCorridaJson.getStatusSolicitacao().getMensagem_cliente_en());
                statusSolicitacaoObj.setMensagem_cliente_es(detalhesCorridaJson.getStatusSolicitacao().getMensagem_cliente_es());
                statusSolicitacaoObj.setNome(detalhesCorridaJson.getStatusSolicitacao().getNome());
                statusSolicitacaoObj.setNome_es(detalhesCorridaJson.getStatusSolicitacao().getNome_es());
                statusSolicitacaoObj.setNome_en(detalhesCorridaJson.getStatusSolicitacao().getNome_en());
                statusSolicitacaoObj.setStatus(detalhesCorridaJson.getStatusSolicitacao().getStatus());
            }

            solicitarTaxiJson.setStatus_solicitacao(statusSolicitacaoObj);

            // The taxi id is only overwritten when a taxi is present, so a response without one
            // keeps the previous id.
            if(detalhesCorridaJson.getTaxista() != null)
                setTaxistaID(detalhesCorridaJson.getTaxista().getId());

            // Resets the count and allows drawing again when the response status is EM_ANDAMENTO,
            // route display in that status is on, and isEmAndamento(context) is false. This check
            // runs before setSolicitacao below stores the new status.
            if(detalhesCorridaJson.isExibirRotaStatusEmAndamento() &&
                    !StatusSolicitacaoEnum.isEmAndamento(context) &&
                    StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(statusSolicitacaoObj.getStatus()))
            {
                qtdRotaRecalculada = 0;
                setPodeDesenharRota(true);
            }

            setSolicitacao(solicitarTaxiJson);

            // The taxi's destination is refreshed only while the new status is EM_ESPERA.
            if(StatusSolicitacaoEnum.EM_ESPERA.getData().equals(statusSolicitacaoObj.getStatus()))
            {
                lat_destino_taxi = detalhesCorridaJson.getLat_destino_taxi();
                lng_destino_taxi = detalhesCorridaJson.getLng_destino_taxi();
            }

            if (detalhesCorridaJson.getMotivoCancelamento() != null)
            {
                this.motivoCancelamento.setMotivo(detalhesCorridaJson.getMotivoCancelamento().getMotivo());
                this.motivoCancelamento.setMotivo_en(detalhesCorridaJson.getMotivoCancelamento().getMotivo_en());
                this.motivoCancelamento.setMotivo_es(detalhesCorridaJson.getMotivoCancelamento().getMotivo_es());
                this.motivoCancelamento.setValor_cancelamento(detalhesCorridaJson.getMotivoCancelamento().getValor_cancelamento());
                this.motivoCancelamento.setId(detalhesCorridaJson.getMotivoCancelamento().getId());
            }

            this.canceladaPeloCliente = detalhesCorridaJson.getCancelada_pelo_cliente();

            // The pickup fields of the nested address object are refreshed on every update, even
            // when the response leaves them null.
            this.endereco.setEndereco(detalhesCorridaJson.getEndereco_partida());
            this.endereco.setComplemento(detalhesCorridaJson.getComplemento_partida());
            this.endereco.setBairro(detalhesCorridaJson.getBairro_partida());
            this.endereco.setCep(detalhesCorridaJson.getCep_partida());

            // The city id is parsed only when Util.ehNumeroValido accepts it and is 0 otherwise;
            // with no city at all, the id becomes null and the names become empty.
            if (detalhesCorridaJson.getCidadePartida() != null)
            {
                this.endereco.setCidadeID(Util.ehNumeroValido(detalhesCorridaJson.getCidadePartida().getId()) ? Integer.parseInt(detalhesCorridaJson.getCidadePartida().getId()) : 0);
                this.endereco.setCidade(detalhesCorridaJson.getCidadePartida().getNome_cidade());
                if (detalhesCorridaJson.getCidadePartida().getUf() != null)
                    this.endereco.setUf(detalhesCorridaJson.getCidadePartida().getUf().getSigla());
                else
                    this.endereco.setUf("");
            }
            else
            {
                this.endereco.setCidadeID(null);
                this.endereco.setCidade("");
                this.endereco.setUf("");
            }

            this.endereco.setLat(detalhesCorridaJson.getLat_partida());
            this.endereco.setLng(detalhesCorridaJson.getLng_partida());
            this.endereco_partida = detalhesCorridaJson.getEnderecoPartidaObj();
            this.endereco_desejado = detalhesCorridaJson.getEnderecoDesejadoObj();
            this.solicitacaoParadas = detalhesCorridaJson.getSolicitacaoParadas();

            // The client id comes from the stored ClienteSetupObj, not from this response.
            ClienteSetupObj setup = ClienteSetupObj.carregar(context);
            this.setClienteID(setup.getClienteID());

            CrashUtil.log("Populando o estimativa_valor com " + detalhesCorridaJson.getEstimativa_valor() + " recebido do DetalhesCorrida");
            this.setEstimativa_valor(detalhesCorridaJson.getEstimativa_valor());
            this.setPermite_alterar_destino(detalhesCorridaJson.getPermite_alterar_destino());
            this.setTrajeto_alterado(detalhesCorridaJson.getTrajeto_alterado());
            this.setNaoLidas(detalhesCorridaJson.getConversa_nao_lidas());
            setTempo_atualizacao(detalhesCorridaJson.getTempo_atualizacao());
            this.setLigacaoViaIntegracao(detalhesCorridaJson.isLigacaoViaIntegracao());
            this.setExibirRotaStatusAceita(detalhesCorridaJson.isExibirRotaAceitaOuEspera());
            this.setExibirRotaStatusEmAndamento(detalhesCorridaJson.isExibirRotaStatusEmAndamento());
            // The limit is chosen per status: the in-progress limit while isEmAndamento(context)
            // is true, the general one otherwise.
            this.setQtdRecalculoRota(StatusSolicitacaoEnum.isEmAndamento(context) ?
                                        detalhesCorridaJson.getQtdRecalculoRotaEmAndamento() :
                                        detalhesCorridaJson.getQtdRecalculoRota());

            // Inactive and dispatching requests start with no recalculations counted.
            if(StatusSolicitacaoEnum.isInativa(context) || StatusSolicitacaoEnum.isSolicitacaoDespachando(context))
            {
                qtdRotaRecalculada = 0;
            }

            // Pix data is only taken while payment is awaited with PIX_AUTOMATICO. The expiry is
            // now plus seconds times 1000, so 300 seconds gives now + 300000 ms. It is set only
            // while null, so repeated polls for the same request do not push it forward.
            if (StatusSolicitacaoEnum.isAguardandoPagamento(context) && TipoPagamentoEnum.PIX_AUTOMATICO.getData().equals(tipo_pagamento)) {
                setCodigoPixCopiaCola(detalhesCorridaJson.getCodigoPixCopiaCola());
                if (momentoExpiracaoCodigoPix == null && detalhesCorridaJson.getTempoExpiracaoPix() != null) {
                    setMomentoExpiracaoCodigoPix(System.currentTimeMillis() + detalhesCorridaJson.getTempoExpiracaoPix().intValue() * 1000);
                }
                setValorPix(detalhesCorridaJson.getValorPix());
            }

            this.setTaxista(detalhesCorridaJson.getTaxista());
            setUtilizarCarteiraCreditos(detalhesCorridaJson.isUtilizarCarteiraCreditos());
            setUrlCompartilhamento(detalhesCorridaJson.getUrlCompartilhamento());
            setPrimeiraSolicitacao(detalhesCorridaJson.isPrimeiraSolicitacao());

            // The current stop list is copied into the new-request setup and saved before this
            // object is saved.
            NovaSolicitacaoSetupObj novaSolicitacaoSetupObj = NovaSolicitacaoSetupObj.carregar(context);
            novaSolicitacaoSetupObj.setListaParadas(getListaParadas());
            novaSolicitacaoSetupObj.salvar(context);

            // Persists everything merged above, including the nested address object.
            this.salvar(context);
        }
    }

    public MotivoCancelamentoObj.MotivoCancelamento getMotivoCancelamento() {
        return motivoCancelamento;
    }

    public void setMotivoCancelamento(MotivoCancelamentoObj.MotivoCancelamento motivoCancelamento) {
        this.motivoCancelamento = motivoCancelamento;
    }

    /**
     * Returns the ride whose numeric id is largest, for example "12" among "7", "12" and "9". An
     * empty array gives null, ids of 0 or below never win because the search starts at 0, and a
     * non-numeric id makes Integer.parseInt throw.
     */
    public CorridasDisponiveisObj.CorridaJson buscarCorridaMaisRecente(CorridasDisponiveisObj.CorridaJson[] corridas)
    {
        Integer maior_id = 0;
        CorridasDisponiveisObj.CorridaJson ultimaCorrida = null;

        for(CorridasDisponiveisObj.CorridaJson corrida : corridas)
        {
            if(Integer.parseInt(corrida.getId()) > maior_id)
            {
                maior_id = Integer.parseInt(corrida.getId());
                ultimaCorrida = corrida;
            }
        }

        return ultimaCorrida;
    }

    public Boolean getEntradaPeloPassageiro() {
        return entradaPeloPassageiro;
    }

    public void setEntradaPeloPassageiro(Boolean entradaPeloPassageiro) {
        this.entradaPeloPassageiro = entradaPeloPassageiro;
    }

    public ClienteSolicitacaoSetupObj getCliente() {
        return cliente;
    }

    public void setCliente(ClienteSolicitacaoSetupObj cliente) {
        this.cliente = cliente;
    }

    public Boolean getCanceladaPeloCliente() {
        return canceladaPeloCliente;
    }

    public void setCanceladaPeloCliente(Boolean canceladaPeloCliente) {
        this.canceladaPeloCliente = canceladaPeloCliente;
    }

    public AvaliacaoSetupObj getAvaliacao() {
        return avaliacao;
    }

    public void setAvaliacao(AvaliacaoSetupObj avaliacao) {
        this.avaliacao = avaliacao;
    }

    public Double getLat_taxi() {
        return lat_taxi;
    }

    public void setLat_taxi(Double lat_taxi) {
        this.lat_taxi = lat_taxi;
    }

    public Double getLng_taxi() {
        return lng_taxi;
    }

    public void setLng_taxi(Double lng_taxi) {
        this.lng_taxi = lng_taxi;
    }

    /**
     * Returns null unless both coordinates are set; no range check is made here.
     */
    public LatLng getLatLngTaxi()
    {
        LatLng latLngTaxi = null;

        if (this.getLat_taxi() != null && this.getLng_taxi() != null)
        {
            latLngTaxi = new LatLng(this.getLat_taxi(), this.getLng_taxi());
        }

        return latLngTaxi;
    }

    public void setTempoPosicaoTaxi(Long tempoPosicaoTaxi) {
        this.tempoPosicaoTaxi = tempoPosicaoTaxi;
    }

    public Long getTempoPosicaoTaxi() {
        return tempoPosicaoTaxi;
    }

    public Double getLat_destino_taxi() {
        return lat_destino_taxi;
    }

    public void setLat_destino_taxi(Double lat_destino_taxi) {
        this.lat_destino_taxi = lat_destino_taxi;
    }

    public Double getLng_destino_taxi() {
        return lng_destino_taxi;
    }

    public void setLng_destino_taxi(Double lng_destino_taxi) {
        this.lng_destino_taxi = lng_destino_taxi;
    }

    /**
     * Returns null when either coordinate is missing or when Util.invalidPosition rejects the
     * pair.
     */
    public LatLng getLatLngDestinoTaxi ()
    {
        LatLng latLngDestinoTaxi = null;

        if (this.getLat_destino_taxi() != null && this.getLng_destino_taxi() != null)
        {
            latLngDestinoTaxi = new LatLng(this.getLat_destino_taxi(), this.getLng_destino_taxi());

            if (! Util.invalidPosition(latLngDestinoTaxi))
            {
                return latLngDestinoTaxi;
            }
        }

        return null;
    }

    public String getReferenciaPartida() {
        return referenciaPartida;
    }

    public void setReferenciaPartida(String referenciaPartida) {
        this.referenciaPartida = referenciaPartida;
    }

    public String getTipo_pagamento() {
        return tipo_pagamento;
    }

    public void setTipo_pagamento(String tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    public String getTipoPagamentoUrl() {
        return tipoPagamentoUrl;
    }

    public void setTipoPagamentoUrl(String tipoPagamentoUrl) {
        this.tipoPagamentoUrl = tipoPagamentoUrl;
    }

    public boolean temConversaNaoLida()
    {
        return getNaoLidas() > 0;
    }

    public void setNaoLidas(int nao_lidas) {
        this.nao_lidas = nao_lidas;
    }

    public int getNaoLidas() {
        return nao_lidas;
    }

    /**
     * Server-provided interval in seconds when positive; null, 0 or negative values fall back to
     * 10.
     */
    public int getTempoAtualizacao()
    {
        if(this.tempo_atualizacao != null && this.tempo_atualizacao > 0)
            return this.tempo_atualizacao;

        return 10; //10 segundos
    }

    public void setTempo_atualizacao(Integer tempo_atualizacao) {
        this.tempo_atualizacao = tempo_atualizacao;
    }

    /**
     * Seconds to milliseconds, for example 10 gives 10000.
     */
    public int getTempoAtualizacaoMillis()
    {
        return getTempoAtualizacao() * 1000;
    }

    public DetalhesCorridaClienteObj.Taxista getTaxista() {
        return taxista;
    }

    public void setTaxista(DetalhesCorridaClienteObj.Taxista taxista) {
        this.taxista = taxista;
    }

    public EnderecoObj getEndereco_partida() {
        return endereco_partida;
    }

    public void setEndereco_partida(EnderecoObj endereco_partida) {
        this.endereco_partida = endereco_partida;
    }

    public EnderecoObj getEndereco_desejado() {
        return endereco_desejado;
    }

    public void setEndereco_desejado(EnderecoObj endereco_desejado) {
        this.endereco_desejado = endereco_desejado;
    }

    public String getEstimativa_valor() {
        return estimativa_valor;
    }

    public void setEstimativa_valor(String estimativa_valor) {
        this.estimativa_valor = estimativa_valor;
    }

    public Boolean getPermite_alterar_destino() {
        return permite_alterar_destino;
    }

    public void setPermite_alterar_destino(Boolean permite_alterar_destino) {
        this.permite_alterar_destino = permite_alterar_destino;
    }

    public SolicitacaoParadaObj[] getSolicitacaoParadas()
    {
        return this.solicitacaoParadas;
    }

    /**
     * Null when no stops are known, an empty list when none is active, otherwise the active stops
     * in their original order.
     */
    public ArrayList<SolicitacaoParadaObj> getSolicitacaoParadasAtivas()
    {
        if(this.solicitacaoParadas == null)
            return null;

        ArrayList<SolicitacaoParadaObj> lista = new ArrayList<>();

        for(SolicitacaoParadaObj solicitacaoParada : solicitacaoParadas)
            if(solicitacaoParada.isStatusAtiva())
                lista.add(solicitacaoParada);

        return lista;
    }

    /**
     * True as soon as any stop reports isStatusAtiva; false for a null or empty array.
     */
    public boolean possuiParadaAtiva()
    {
        if(this.solicitacaoParadas == null)
            return false;

        for(SolicitacaoParadaObj parada : this.solicitacaoParadas)
            if(parada.isStatusAtiva())
                return true;

        return false;
    }

    public void setSolicitacaoParadas(SolicitacaoParadaObj[] solicitacaoParadas)
    {
        this.solicitacaoParadas = solicitacaoParadas;
    }

    public void setTrajeto_alterado(Boolean trajeto_alterado) {
        this.trajeto_alterado = trajeto_alterado;
    }

    public Boolean getTrajeto_alterado() {
        return trajeto_alterado;
    }

    public void setLigacaoViaIntegracao(Boolean ligacaoViaIntegracao)
    {
        this.ligacaoViaIntegracao = ligacaoViaIntegracao;
    }

    public Boolean isLigacaoViaIntegracao()
    {
        return this.ligacaoViaIntegracao;
    }

    public boolean isExibirRotaStatusAceita() {
        return exibirRotaStatusAceita;
    }

    public void setExibirRotaStatusAceita(boolean exibirRotaStatusAceita) {
        this.exibirRotaStatusAceita = exibirRotaStatusAceita;
    }

    /**
     * Also requires a non-empty desired address, so the stored flag alone is not enough.
     */
    public boolean isExibirRotaStatusEmAndamento() {
        return exibirRotaStatusEmAndamento && !EnderecoUtil.ehVazio(endereco_desejado);
    }

    public void setExibirRotaStatusEmAndamento(boolean exibirRotaStatusEmAndamento) {
        this.exibirRotaStatusEmAndamento = exibirRotaStatusEmAndamento;
    }

    public void setQtdRecalculoRota(int qtdRecalculoRota) {
        this.qtdRecalculoRota = qtdRecalculoRota;
    }

    /**
     * Clearing the count also allows drawing again, which podeSolicitarRecalculoRota checks first.
     */
    public void reiniciarQtdRotaRecalculada()
    {
        qtdRotaRecalculada = 0;
        setPodeDesenharRota(true);
    }

    public int getQtdRotaRecalculada() {
        return qtdRotaRecalculada;
    }

    /**
     * Saves immediately so the count survives a restart of the process.
     */
    public void incrementarQtdRotaRecalculada(Context context)
    {
        qtdRotaRecalculada++;
        salvar(context);
    }

    /**
     * Requires drawing to be allowed and route display to be on for the current status: accepted
     * or waiting uses the accepted flag, in progress uses the in-progress flag. A negative limit
     * allows any count; otherwise counts up to and including the limit pass, so with a limit of 2
     * the counts 0, 1 and 2 are allowed and 3 is refused.
     */
    public boolean podeSolicitarRecalculoRota(Context context)
    {
        if(podeDesenharRota() &&
                (((StatusSolicitacaoEnum.isAceito(context) || StatusSolicitacaoEnum.isEmEspera(context)) && isExibirRotaStatusAceita()) ||
                (StatusSolicitacaoEnum.isEmAndamento(context) && isExibirRotaStatusEmAndamento())))
        {
            return qtdRecalculoRota < 0 || qtdRotaRecalculada <= qtdRecalculoRota;
        }

        return false;
    }

    public void setPodeDesenharRota(boolean podeDesenharRota) {
        this.podeDesenharRota = podeDesenharRota;
    }

    public boolean podeDesenharRota() {
        return podeDesenharRota;
    }

    // tipo 2 marca as paradas intermediárias e tipo 3 o último endereço (destino)
    public LinkedList<EnderecoObj> getListaParadas()
    {
        // Returns null when there is no desired address. The tipo is written onto the shared stop
        // and destination objects themselves, not onto copies.
        if(endereco_desejado != null)
        {
            LinkedList<EnderecoObj> li = new LinkedList<>();
            EnderecoObj enderecoDestino = endereco_desejado;

            int i = 0;
            // When the destination has no coordinates, only the stops are returned and the last
            // stop becomes the end point: two stops give [stop(2), stop(3)]. With no stops either,
            // control falls through and the destination is appended alone.
            if(enderecoDestino.getLatLng() == null && solicitacaoParadas != null) {
                for (SolicitacaoParadaObj solicitacaoParada : solicitacaoParadas) {
                    solicitacaoParada.getEnderecoParadaObj().setTipoEndereco(
                        i == solicitacaoParadas.length - 1 ? 3 : 2);
                    li.add(solicitacaoParada.getEnderecoParadaObj());
                    i++;
                }

                return li;
            }


            // Otherwise every stop is intermediate and the destination goes last: two stops give
            // [stop(2), stop(2), destination(3)].
            if(solicitacaoParadas != null && solicitacaoParadas.length > 0) {
                for (i = 0; i < solicitacaoParadas.length; i++) {
                    solicitacaoParadas[i].getEnderecoParadaObj().setTipoEndereco(2);
                    li.add(solicitacaoParadas[i].getEnderecoParadaObj());
                }
            }

            enderecoDestino.setTipoEndereco(3);
            li.add(enderecoDestino);

            return li;
        }

        return null;
    }

    public boolean isTocouBuzina3min() {
        return tocouBuzina3min;
    }

    public void setTocouBuzina3min(boolean tocouBuzina3min) {
        this.tocouBuzina3min = tocouBuzina3min;
    }

    public String getMotoristaUltimaBuzina3min() {
        return motoristaUltimaBuzina3min;
    }

    public void setMotoristaUltimaBuzina3min(String motoristaUltimaBuzina3min) {
        this.motoristaUltimaBuzina3min = motoristaUltimaBuzina3min;
    }

    public boolean isUtilizarCarteiraCreditos() {
        return utilizarCarteiraCreditos;
    }

    public void setUtilizarCarteiraCreditos(boolean utilizarCarteiraCreditos) {
        this.utilizarCarteiraCreditos = utilizarCarteiraCreditos;
    }

    public String getCodigoPixCopiaCola() {
        return codigoPixCopiaCola;
    }

    public void setCodigoPixCopiaCola(String codigoPixCopiaCola) {
        this.codigoPixCopiaCola = codigoPixCopiaCola;
    }

    public Long getMomentoExpiracaoCodigoPix() {
        return momentoExpiracaoCodigoPix;
    }

    public void setMomentoExpiracaoCodigoPix(Long momentoExpiracaoCodigoPix) {
        this.momentoExpiracaoCodigoPix = momentoExpiracaoCodigoPix;
    }

    public String getValorPix() {
        return valorPix;
    }

    public void setValorPix(String valorPix) {
        this.valorPix = valorPix;
    }

    public String getUrlCompartilhamento() {
        return urlCompartilhamento;
    }

    public void setUrlCompartilhamento(String urlCompartilhamento) {
        this.urlCompartilhamento = urlCompartilhamento;
    }

    public boolean isPrimeiraSolicitacao() {
        return primeiraSolicitacao;
    }

    public void setPrimeiraSolicitacao(boolean primeiraSolicitacao) {
        this.primeiraSolicitacao = primeiraSolicitacao;
    }
}
