/*
 * Vehicle category data whose fields follow snake_case JSON keys, with nullable Boolean flags read
 * as false when absent. Estimates per payment type live in a map from payment type to an array of
 * EstimativaPagamentoObj. The lookup methods chain map, then array, then element, returning null
 * at each missing step, and getValorEstimativaMaiorDesconto simply takes the array's first
 * element.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.HashMap;

/**
 * Categoria de veículo com as estimativas da corrida por tipo de pagamento
 * (estimativa_pagamentos: tipo de pagamento -> descontos, o de maior desconto primeiro)
 */
public class CategoriaObj {

    private String id;
    private String nome;
    private String descricao;
    private String descricao_longa;
    private String url_icone;
    private String maximo_passageiros;
    private Float estimativa_original;
    /**
     * Boxed so an absent value stays null; the getters below turn null into false.
     */
    private Boolean permitir_cashback;
    private Boolean padrao;
    private HashMap<String, EstimativaPagamentoObj[]> estimativa_pagamentos;

    public String getId() {
        return id;
    }

    public String getNome() {
        return nome;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDescricaoLonga() {
        return descricao_longa;
    }

    public String getUrlIcone() {
        return url_icone;
    }

    public String getMaximoPassageiros() {
        return maximo_passageiros;
    }

    public Float getEstimativaOriginal() {
        return estimativa_original;
    }

    public boolean getPermitirCashback() {
        // null or false give false; only a stored true gives true.
        return permitir_cashback != null && permitir_cashback;
    }

    public boolean isDefault() {
        return padrao != null && padrao;
    }

    public HashMap<String, EstimativaPagamentoObj[]> getEstimativaPagamentos() {
        return estimativa_pagamentos;
    }

    public EstimativaPagamentoObj[] getEstimativaPagamentos(String tipoPagamento) {
        // Returns null both when the map is absent and when the payment type has no entry.
        return estimativa_pagamentos != null ? estimativa_pagamentos.get(tipoPagamento) : null;
    }

    public Float getValorEstimativaMaiorDesconto(String tipoPagamento) {
        EstimativaPagamentoObj[] estimativas = getEstimativaPagamentos(tipoPagamento);
        // Null for a missing or empty array; otherwise the first element's value, which itself may
        // be null.
        return estimativas != null && estimativas.length > 0 ? estimativas[0].getValorEstimativa() : null;
    }

    /**
     * One estimate row: discount percentage, driver count and estimated value, all boxed and
     * possibly null.
     */
    public static class EstimativaPagamentoObj {
        private Float perc_desconto;
        private Integer qtd_motoristas;
        private Float valor_estimativa;

        public Float getPercDesconto() {
            return perc_desconto;
        }

        public void setPercDesconto(Float perc_desconto) {
            this.perc_desconto = perc_desconto;
        }

        public Integer getQtdMotoristas() {
            return qtd_motoristas;
        }

        public Float getValorEstimativa() {
            return valor_estimativa;
        }

        /**
         * Formatting goes to Util.getDescontoString with perc_desconto alone, which may be null.
         */
        public String getDescontoString(Context context) {
            return Util.getDescontoString(perc_desconto);
        }
    }
}
