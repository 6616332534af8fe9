/*
 * Holds the coupon-list request and its parsed reply. The caller sets the client id and
 * coordinates before sending, and the same class is the Gson target for the reply, whose response
 * wraps an array of CupomObj. Each CupomObj exposes discount, validity and usage limits, turns its
 * nullable Boolean flags into plain booleans and checks whether a given payment type is accepted.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;

public class ListarCuponsObj extends DefaultObj {

    /**
     * Request fields read by ListarCuponsService.prepareToSend; lat and lng stay 0.0 when never
     * set.
     */
    private String clienteId;
    private double lat;
    private double lng;
    /**
     * Filled by Gson from the reply's response key.
     */
    private ListaCuponsJson response;

    public String getClienteId() {
        return clienteId;
    }

    public void setClienteId(String clienteId) {
        this.clienteId = clienteId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public ListaCuponsJson getResponse() {
        return response;
    }

    public void setResponse(ListaCuponsJson response) {
        this.response = response;
    }

    /**
     * Reply payload; cupons is set only through Gson parsing.
     */
    public static class ListaCuponsJson {
        private CupomObj[] cupons;

        public CupomObj[] getCupons() {
            return cupons;
        }
    }

    public static class CupomObj {
        /**
         * Field names match the JSON keys because Gson maps by field name by default; renaming a
         * field stops that key from being parsed.
         */
        private String id;
        private String codigo;
        private double perc_desconto;
        private double valor_desconto;
        private double valor_maximo;
        private String validade;
        private int limite_uso_individual;
        /**
         * Flags are Boolean so a missing key stays null; the is getters below treat null as false.
         */
        private Boolean uso_apenas_novo_cliente;
        private Boolean uso_unico;
        private int qtd_usos_cupom;
        private Boolean primeira_viagem;
        private Boolean expirado;
        private TipoPagamentoObj[] tipos_pagamento;

        public String getId() {
            return id;
        }

        public String getCodigo() {
            return codigo;
        }

        public double getPercDesconto() {
            return perc_desconto;
        }

        public double getValorDesconto() {
            return valor_desconto;
        }

        public double getValorMaximo() {
            return valor_maximo;
        }

        public String getValidade() {
            return validade;
        }

        public int getLimiteUsoIndividual() {
            return limite_uso_individual;
        }

        public boolean isUsoApenasNovoCliente() {
            return uso_apenas_novo_cliente != null && uso_apenas_novo_cliente;
        }

        public boolean isUsoUnico() {
            return uso_unico != null && uso_unico;
        }

        public int getQtdUsosCupom() {
            return qtd_usos_cupom;
        }

        public boolean isPrimeiraViagem() {
            return primeira_viagem != null && primeira_viagem;
        }

        public boolean isExpirado() {
            return expirado != null && expirado;
        }

        public TipoPagamentoObj[] getTiposPagamento() {
            return tipos_pagamento;
        }

        /**
         * Returns true at the first accepted type whose isTipo matches the given type's getTipo
         * value, and false for an empty array.
         */
        public boolean possuiTipoPagamento(TipoPagamentoObj tipoPagamento) {
            for (TipoPagamentoObj tipo : tipos_pagamento) {
                if (tipo.isTipo(tipoPagamento.getTipo())) {
                    return true;
                }
            }
            return false;
        }
    }
}
