/*
 * Holds a lookup of scheduled rides keyed by user_id and cliente_id, together with the reply it
 * receives. The reply nests as response, then programadas, an array of CorridaAgendadaJson ride
 * records. Neither response nor any ride field has a setter here, so they are filled by code that
 * writes the fields directly.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ListaCorridasAgendadasObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    private ListaCorridasAgendadasJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public ListaCorridasAgendadasJson getResponse() {
        return response;
    }

    /**
     * Wraps the ride array, and getProgramadas returns null when no array was filled. This is a
     * non-static inner class, so each instance belongs to an enclosing ListaCorridasAgendadasObj.
     */
    public class ListaCorridasAgendadasJson {
        private CorridaAgendadaJson[] programadas;

        public CorridaAgendadaJson[] getProgramadas() {
            return programadas;
        }
    }

    public class CorridaAgendadaJson {
        private String id;
        private String data;
        private String hora;
        private String endereco_partida;
        private String endereco_desejado;
        /**
         * Primitive int, so a missing stop count reads as 0, never null.
         */
        private int qtd_paradas;
        private String estimativa_valor;
        private String tipo_pagamento;
        private String categoria_nome;
        private String observacao;

        public String getId() {
            return id;
        }

        public String getData() {
            return data;
        }

        public String getHora() {
            return hora;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public String getEnderecoDesejado() {
            return endereco_desejado;
        }

        public int getQtdParadas() {
            return qtd_paradas;
        }

        public String getEstimativaValor() {
            return estimativa_valor;
        }

        public String getTipoPagamento() {
            return tipo_pagamento;
        }

        public String getCategoriaNome() {
            return categoria_nome;
        }

        public String getObservacao() {
            return observacao;
        }
    }
}
