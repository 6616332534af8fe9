/*
 * Holds a client's list of ratings: user_id and cliente_id are transient request values, and
 * response carries AvaliacaoJson entries. Each entry points to a Taxista, which points to a
 * RelacionamentoCliente, all non-static inner classes that need an enclosing ListaAvaliacoesObj to
 * be created. Accessors only store and return values; nothing is parsed, defaulted or validated.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * POJO de dado de lista de avaliacoes de um cliente
 *
 *
 */
public class ListaAvaliacoesObj extends DefaultObj {

    private static final long serialVersionUID = -791962282054831955L;

    /**
     * Sets both request ids and leaves response null until a reply is assigned.
     */
    public ListaAvaliacoesObj(String user_id, String cliente_id) {
        this.user_id = user_id;
        this.cliente_id = cliente_id;
    }

    public ListaAvaliacoesObj() {
    }

    /**
     * Java serialization skips transient fields, so after such a round trip both ids read back as
     * null.
     */
    private transient String user_id;
    private transient String cliente_id;

    /**
     * Rating entries of the reply; null until assigned, so check before iterating.
     */
    private AvaliacaoJson[] response;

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

    public AvaliacaoJson[] getResponse() {
        return response;
    }

    public void setResponse(AvaliacaoJson[] response) {
        this.response = response;
    }

    public class AvaliacaoJson implements Serializable {

        private static final long serialVersionUID = -8887726460559620156L;

        private String id;
        /**
         * Rating, note and timestamp are plain Strings; callers must parse avaliacao and
         * data_hora_avaliacao, and a non-numeric rating is not rejected here.
         */
        private String avaliacao;
        private String observacao_avaliacao;
        private String data_hora_avaliacao;
        private Taxista taxista;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvaliacao() {
            return avaliacao;
        }

        public void setAvaliacao(String avaliacao) {
            this.avaliacao = avaliacao;
        }

        public String getObservacao_avaliacao() {
            return observacao_avaliacao;
        }

        public void setObservacao_avaliacao(String observacao_avaliacao) {
            this.observacao_avaliacao = observacao_avaliacao;
        }

        public String getData_hora_avaliacao() {
            return data_hora_avaliacao;
        }

        public void setData_hora_avaliacao(String data_hora_avaliacao) {
            this.data_hora_avaliacao = data_hora_avaliacao;
        }

        public Taxista getTaxista() {
            return taxista;
        }

        public void setTaxista(Taxista taxista) {
            this.taxista = taxista;
        }
    }

    /**
     * Person record nested in each rating; avaliacao_media is a String, so averaging or comparing
     * it needs parsing first, for example "4.5" to 4.5.
     */
    public class Taxista implements Serializable {

        private static final long serialVersionUID = 8999125630110464439L;

        private String id;
        private String nome;
        private String avaliacao_media;
        private String status_taxi;
        /**
         * camelCase name unlike the snake_case siblings, so any binding by field name uses the key
         * relacionamentoCliente as written.
         */
        private RelacionamentoCliente relacionamentoCliente;

        public RelacionamentoCliente getRelacionamentoCliente() {
            return relacionamentoCliente;
        }

        public void setRelacionamentoCliente(RelacionamentoCliente relacionamentoCliente) {
            this.relacionamentoCliente = relacionamentoCliente;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvaliacao_media() {
            return avaliacao_media;
        }

        public void setAvaliacao_media(String avaliacao_media) {
            this.avaliacao_media = avaliacao_media;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getStatus_taxi() {
            return status_taxi;
        }

        public void setStatus_taxi(String status_taxi) {
            this.status_taxi = status_taxi;
        }
    }

    /**
     * Holds an id and a tipo_relacionamento String; this code fixes no set of allowed types and
     * accepts null for either.
     */
    public class RelacionamentoCliente implements Serializable {

        private static final long serialVersionUID = 4986952516794408665L;

        private String id;
        private String tipo_relacionamento;

        public String getTipo_relacionamento() {
            return tipo_relacionamento;
        }

        public void setTipo_relacionamento(String tipo_relacionamento) {
            this.tipo_relacionamento = tipo_relacionamento;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
