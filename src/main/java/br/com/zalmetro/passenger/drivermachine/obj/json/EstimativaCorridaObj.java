/*
 * Describes a ride fare-estimate request and holds the server's reply. The caller fills category,
 * origin, client, schedule, payment, coupon, discount and filters, then passes the ordered address
 * list to setLatlng_destinos. That method turns every address but the last into a pipe-separated
 * stop string and takes the last as the destination. Origin and destination coordinates are
 * transient, so Java serialization and Gson's default settings leave them out while the stop
 * string and the other fields are kept. The reply arrives in EstimativaCorridaJson, whose discount
 * getters replace missing values with zero.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedList;

public class EstimativaCorridaObj extends DefaultObj {

	private static final long serialVersionUID = -4104962196023838431L;

	private Integer categoria_id;
    private transient String lat_partida;
    /**
     * lat_desejado and lng_desejado have private setters, so only setLatlng_destinos(LinkedList)
     * can fill them.
     */
    private transient String lat_desejado;
    private transient String lng_desejado;
    private transient String lng_partida;
    private String cliente_id;
    private EstimativaCorridaObj.EstimativaCorridaJson response;
    
    /**
     * Written by both setPercDesconto and setPerc_desconto.
     */
    private Float perc_desconto;

    private String hora;
    private String data;
    private String tipo_pagamento;
    private String codigo_cupom;
    /**
     * Written by both setDescontoId and setDesconto_id.
     */
    private String desconto_id;
    /**
     * Maps a filter name to whether it is on; the setter keeps the reference it is given.
     */
    private HashMap<String, Boolean> filtros_solicitacao;
    public String getCodigo_cupom() {
        return codigo_cupom;
    }

    public void setCodigo_cupom(String codigo_cupom) {
        this.codigo_cupom = codigo_cupom;
    }

    /**
     * Stops as lat,lng pairs joined by |, with no trailing separator; the final destination is not
     * included.
     */
    private String latlng_paradas;

    public EstimativaCorridaObj() {
    	
    }
    
    public void setPercDesconto(Float perc) {
        perc_desconto = perc;
    }

    public Float getPerc_desconto(){
        return this.perc_desconto;
    }

    public void setPerc_desconto(Float perc_desconto){
        this.perc_desconto = perc_desconto;
    }

    public void setCategoria_id(Integer categoria_id){
        this.categoria_id = categoria_id;
    }
    public Integer getCategoria_id(){
        return this.categoria_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getLatlng_paradas() {
        return latlng_paradas;
    }

    /**
     * Stores the stop string as given, without parsing it and without changing the destination
     * coordinates.
     */
    public void setLatlng_destinos(String latlng_paradas) {
        this.latlng_paradas = latlng_paradas;
    }

    /**
     * Every element except the last is a stop, and the last is the destination. The list must hold
     * at least one address, because getLast throws on an empty list. With one address the stop
     * string is empty.
     */
    public void setLatlng_destinos(LinkedList<EnderecoObj> enderecos){
        StringBuilder latlng_destinos = new StringBuilder();

        for (int i = 0; i < enderecos.size() - 1; i++) {
            EnderecoObj enderecoObj = enderecos.get(i);
            // An invalid stop is logged with its JSON and a reported exception, then dropped
            // rather than aborting the estimate.
            if (Util.invalidPosition(enderecoObj)) {
                CrashUtil.log(new Gson().toJson(enderecoObj));
                CrashUtil.logException(new Exception("Estimativa com endereço inválido."));
            } else {
                // The separator goes in only after something has been appended, so a dropped stop
                // leaves no empty segment: for stops A (-23.5,-46.6), B invalid and C
                // (-23.4,-46.7) the result is "-23.5,-46.6|-23.4,-46.7".
                latlng_destinos.append(latlng_destinos.length() > 0 ? "|" : "");

                latlng_destinos.append(enderecoObj.getLat())
                        .append(",")
                        .append(enderecoObj.getLng());
            }
        }

        latlng_paradas = latlng_destinos.toString();

        // The destination is not checked with Util.invalidPosition before its coordinates are
        // read.
        EnderecoObj enderecoDestino = enderecos.getLast();

        setLat_desejado(enderecoDestino.getLat().toString());
        setLng_desejado(enderecoDestino.getLng().toString());
    }

    public void setFiltros_solicitacao(HashMap<String, Boolean> filtros) {
        this.filtros_solicitacao = filtros;
    }

    public HashMap<String, Boolean> getFiltros_solicitacao() {
        return filtros_solicitacao;
    }

    public EstimativaCorridaObj.EstimativaCorridaJson getResponse() {
    	return response;
    }
    public void setResponse(EstimativaCorridaObj.EstimativaCorridaJson response) {
    	this.response = response;
    }

    public String getLat_partida() {
        return lat_partida;
    }

    public void setLat_partida(String lat_partida) {
        this.lat_partida = lat_partida;
    }

    public String getLat_desejado() {
        return lat_desejado;
    }

    private void setLat_desejado(String lat_desejado) {
        this.lat_desejado = lat_desejado;
    }

    public String getLng_partida() {
        return lng_partida;
    }

    public void setLng_partida(String lng_partida) {
        this.lng_partida = lng_partida;
    }

    public String getLng_desejado() {
        return lng_desejado;
    }

    private void setLng_desejado(String lng_desejado) {
        this.lng_desejado = lng_desejado;
    }

    public String getHora() {
        return hora;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTipoPagamento() {
        return tipo_pagamento;
    }

    public void setTipoPagamento(String tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    public void setDescontoId(String desconto) {this.desconto_id = desconto;}
    public String getDesconto_id(){ return this.desconto_id; }

    public void setDesconto_id(String desconto_id){ this.desconto_id = desconto_id; }

    /**
     * Non-static inner class, so an instance built in code needs an enclosing
     * EstimativaCorridaObj.
     */
    public class EstimativaCorridaJson {

        private Integer estimativa_id;
        private Float estimativa_valor;
        private String estimativa_minutos;
        private String estimativa_km;
        private Integer tarifa_categoria_id;
        private String tarifa_categoria_nome;
        private String categoria_nome;
        private Float porcentagem_desconto;
        private Float diferenca_desconto;
        private Float estimativa_valor_sem_desconto;
        private Float diferenca_cupom;
        /**
         * Kept as the raw string; getDesconto_reajustado_valor_minimo turns it into a boolean.
         */
        private String desconto_reajustado_valor_minimo;
        private Float estimativa_valor_trajeto;
        private SolicitacaoValorDetalhe[] solicitacao_valor_detalhes;

        public Integer getEstimativa_id(){
            return this.estimativa_id;
        }

        public void setEstimativa_id(Integer estimativa_id){
            this.estimativa_id = estimativa_id;
        }

        public Float getEstimativa_valor(){
            return this.estimativa_valor;
        }

        public void setEstimativa_valor(Float estimativa_valor){
            this.estimativa_valor = estimativa_valor;
        }

        public String getEstimativa_minutos(){
            return this.estimativa_minutos;
        }

        public void setEstimativa_minutos(String estimativa_minutos){
            this.estimativa_minutos = estimativa_minutos;
        }

        public String getEstimativa_km(){
            return this.estimativa_km;

        }

        public void setEstimativa_km(String estimativa_km){
            this.estimativa_km = estimativa_km;
        }

        public Integer getTarifa_categoria_id(){
            return this.tarifa_categoria_id;
        }

        public void setTarifa_categoria_id(Integer tarifa_categoria_id){
            this.tarifa_categoria_id = tarifa_categoria_id;
        }

        public  String getTarifa_categoria_nome(){
            return this.tarifa_categoria_nome;
        }

        /**
         * Writes tarifa_categoria_nome, despite the setter's shorter name.
         */
        public void setTarifa_nome(String tarifa_nome){
            this.tarifa_categoria_nome = tarifa_nome;
        }

        /**
         * Returns 0 when the reply has no percentage, so callers never unbox null here.
         */
        public Float getPorcentagem_desconto() {
            return porcentagem_desconto == null ? 0 : porcentagem_desconto;
        }

        /**
         * Formats the percentage in the default locale with at most two fraction digits: 15.5
         * becomes "15.5" in an English locale and "15,5" in a Brazilian one, and 10.0 becomes
         * "10". If formatting throws, the plain float text is returned instead.
         */
        public String getPorcentagemDescontoString() {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(2);
            float value = getPorcentagem_desconto() == null ? 0 : getPorcentagem_desconto();

            try {
                return numberFormat.format(value);
            } catch (Exception e) {
                return "" + value;
            }
        }

        public void setPorcentagem_desconto(Float porcentagem_desconto) {
            this.porcentagem_desconto = porcentagem_desconto;
        }

        /**
         * Like the other discount getters, a missing value reads as 0.
         */
        public Float getDiferenca_desconto() {
            return diferenca_desconto == null ? 0 : diferenca_desconto;
        }

        public void setDiferenca_desconto(Float diferenca_desconto) {
            this.diferenca_desconto = diferenca_desconto;
        }

        public Float getEstimativa_valor_sem_desconto() {
            return estimativa_valor_sem_desconto == null ? 0 : estimativa_valor_sem_desconto;
        }

        public void setEstimativa_valor_sem_desconto(Float estimativa_valor_sem_desconto) {
            this.estimativa_valor_sem_desconto = estimativa_valor_sem_desconto;
        }

        /**
         * Unlike the discount getters above, this returns null when the reply lacks the field.
         */
        public Float getDiferenca_cupom() {
            return diferenca_cupom;
        }

        public void setDiferenca_cupom(Float diferenca_cupom) {
            this.diferenca_cupom = diferenca_cupom;
        }

        public String getCategoria_nome() {
            return categoria_nome;
        }

        public void setCategoria_nome(String categoria_nome) {
            this.categoria_nome = categoria_nome;
        }

        /**
         * True only for the exact string "1"; null, "0" or any other text gives false.
         */
        public boolean getDesconto_reajustado_valor_minimo() {
            return "1".equals(this.desconto_reajustado_valor_minimo);
        }

        public void setDesconto_reajustado_valor_minimo(String desconto_reajustado_valor_minimo) {
            this.desconto_reajustado_valor_minimo = desconto_reajustado_valor_minimo;
        }

        public SolicitacaoValorDetalhe[] getSolicitacao_valor_detalhes() {
            return solicitacao_valor_detalhes;
        }

        public void setSolicitacao_valor_detalhes(SolicitacaoValorDetalhe[] solicitacao_valor_detalhes) {
            this.solicitacao_valor_detalhes = solicitacao_valor_detalhes;
        }

        /**
         * May be null; no zero default is applied.
         */
        public Float getEstimativa_valor_trajeto() {
            return estimativa_valor_trajeto;
        }

        public void setEstimativa_valor_trajeto(Float estimativa_valor_trajeto) {
            this.estimativa_valor_trajeto = estimativa_valor_trajeto;
        }

    }

    /**
     * One line of the estimate's value breakdown, with an id, a label and an amount that may be
     * null; also a non-static inner class.
     */
    public class SolicitacaoValorDetalhe {

        private String id;
        private String nome;
        private Float valor;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public Float getValor() {
            return valor;
        }

        public void setValor(Float valor) {
            this.valor = valor;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
    
}
