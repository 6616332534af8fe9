/*
 * Holds one page of a client's ride history: the request side (user_id, cliente_id, pagina,
 * apenas_finalizadas) lives in transient fields, and the reply arrives in response as an array of
 * CorridaFinalizadaJson. Each ride can nest a Cidade with its UF, a CartaoInfo, an array of
 * SolicitacaoValorDetalhe entries and lost-item records typed by OcorrenciasObjetosPerdidosObj.
 * Every nested type is a non-static inner class, so each instance carries a hidden reference to an
 * enclosing HistoricoCorridasFinalizadasObj and cannot be built without one. Accessors store and
 * return values unchanged, except getValorCancelamento, which turns a missing value into zero.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * POJO de dado de corridas finalizadas por um cliente
 *
 */
public class HistoricoCorridasFinalizadasObj extends DefaultObj {

    /**
     * Java deserialization checks this value, so changing it makes previously serialized instances
     * unreadable with an InvalidClassException.
     */
    private static final long serialVersionUID = -4104962196013838431L;
    /**
     * Single-letter codes held as Strings; test a received value with equals, because == compares
     * references and a String built at runtime is generally not the same object as these literals.
     */
    public static String STATUS_CANCELAMENTO_AGUARDANDO_PAGAMENTO = "A";
    public static String STATUS_CANCELAMENTO_PAGO = "P";
    public static String STATUS_CANCELAMENTO_DESCARTADO = "D";
    public static String STATUS_CANCELAMENTO_ESTORNADO = "E";

    /**
     * Fills the three request values and leaves response null; apenas_finalizadas also stays null
     * until setApenasFinalizadas is called, since this constructor does not take it.
     */
    public HistoricoCorridasFinalizadasObj(String user_id, String cliente_id, int pagina) {
        this.user_id = user_id;
        this.cliente_id = cliente_id;
        this.pagina = pagina;
    }

    /**
     * Leaves every field at its default, null for references and 0 for pagina, for code that
     * instantiates reflectively and fills fields afterwards.
     */
    public HistoricoCorridasFinalizadasObj() {
    }

    /**
     * Java serialization skips transient fields, so an instance read back that way has user_id,
     * cliente_id and apenas_finalizadas as null and pagina as 0, whatever they held before.
     */
    private transient String user_id;
    private transient String cliente_id;
    private transient int pagina;
    private transient Boolean apenas_finalizadas;

    /**
     * Rides for the requested page; null until setResponse or a direct field write assigns it, so
     * check before iterating.
     */
    private CorridaFinalizadaJson[] response;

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

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    /**
     * Returns the wrapper Boolean, which is null when never set; unboxing that null into a
     * primitive boolean throws NullPointerException, so test for null first.
     */
    public Boolean isApenasFinalizadas() {
        return apenas_finalizadas;
    }

    public void setApenasFinalizadas(Boolean apenas_finalizadas) {
        this.apenas_finalizadas = apenas_finalizadas;
    }

    public CorridaFinalizadaJson[] getResponse() {
        return response;
    }

    public void setResponse(CorridaFinalizadaJson[] response) {
        this.response = response;
    }

    /**
     * One ride record; being a non-static inner class, it needs an enclosing instance, as in
     * outer.new CorridaFinalizadaJson(), and keeps a reference to that outer object.
     */
    public class CorridaFinalizadaJson implements Serializable {

        private static final long serialVersionUID = -3002078861138680797L;

        /**
         * Id and all three timestamps are raw Strings; nothing here parses them or checks their
         * format.
         */
        private String id;
        private String data_hora_solicitacao;
        private String inicio_corrida;
        private String final_corrida;

        private String apelido_endereco_partida;
        private String endereco_partida;
        private String complemento_partida;
        private String cep_partida;
        private String bairro_partida;
        /**
         * Coordinates are Double wrappers, so a missing value is null rather than 0.0; unboxing a
         * null into double throws NullPointerException.
         */
        private Double lat_partida;
        private Double lng_partida;

        private String bairro_destino;
        private String endereco_destino;

        /**
         * Named in camelCase while its neighbours use snake_case, so any binding by field name
         * expects the key cidadePartida exactly as written.
         */
        private Cidade cidadePartida;

        /**
         * Duration, distance and money figures are wrappers and stay null when absent; only
         * valor_cancelamento gets a zero default, in its getter.
         */
        private Integer duracao;
        private Double distancia_percorrida_km;
        private Double valor_corrida_integral;
        private Double valor_corrida;
        private String codigo_cupom;
        private Double valor_cupom;
        private Double valor_desconto;

        private Double valor_cashback;

        private Double lat_destino;
        private Double lng_destino;

        private String status_solicitacao;
        private String aceite;

        private String tipo_pagamento;

        private CartaoInfo cartao_info;

        private String numero_autorizacao;

        /**
         * Stored without validation; the setter accepts any String, including null or one outside
         * the STATUS_CANCELAMENTO codes above.
         */
        private String status_pagamento_cancelamento;
        private Double valor_cancelamento;

        /**
         * Reached through getSolicitacaoValorDetalhes and setSolicitacaoValorDetalhes, whose
         * camelCase names differ from this snake_case field, so property-based and field-based
         * binding see different names.
         */
        private SolicitacaoValorDetalhe[] solicitacao_valor_detalhes;


        /**
         * Held as a String, unlike the Double money fields, so it must be parsed before any
         * arithmetic, and a non-numeric value is not rejected here.
         */
        private String valor_carteira_creditos;
        /**
         * This field and valor_carteira_creditos have getters but no setters, so they change only
         * when the field is written directly, for instance by reflection.
         */
        private String nome_taxista;
        private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetos_perdidos;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }

        public void setData_hora_solicitacao(String data_hora_solicitacao) {
            this.data_hora_solicitacao = data_hora_solicitacao;
        }

        public String getInicio_corrida() {
            return inicio_corrida;
        }

        public void setInicio_corrida(String inicio_corrida) {
            this.inicio_corrida = inicio_corrida;
        }

        public String getFinal_corrida() {
            return final_corrida;
        }

        public void setFinal_corrida(String final_corrida) {
            this.final_corrida = final_corrida;
        }

        public String getApelido_endereco_partida() {
            return apelido_endereco_partida;
        }

        public void setApelido_endereco_partida(String apelido_endereco_partida) {
            this.apelido_endereco_partida = apelido_endereco_partida;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public void setComplemento_partida(String complemento_partida) {
            this.complemento_partida = complemento_partida;
        }

        public String getCep_partida() {
            return cep_partida;
        }

        public void setCep_partida(String cep_partida) {
            this.cep_partida = cep_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public void setBairro_partida(String bairro_partida) {
            this.bairro_partida = bairro_partida;
        }

        public Double getLat_partida() {
            return lat_partida;
        }

        public void setLat_partida(Double lat_partida) {
            this.lat_partida = lat_partida;
        }

        public Double getLng_partida() {
            return lng_partida;
        }

        public void setLng_partida(Double lng_partida) {
            this.lng_partida = lng_partida;
        }

        public String getAceite() {
            return aceite;
        }

        public void setAceite(String aceite) {
            this.aceite = aceite;
        }

        public Cidade getCidadePartida() {
            return cidadePartida;
        }

        public void setCidadePartida(Cidade cidadePartida) {
            this.cidadePartida = cidadePartida;
        }

        public Integer getDuracao() {
            return duracao;
        }

        public void setDuracao(Integer duracao) {
            this.duracao = duracao;
        }

        public Double getDistancia_percorrida_km() {
            return distancia_percorrida_km;
        }

        public void setDistancia_percorrida_km(Double distancia_percorrida_km) {
            this.distancia_percorrida_km = distancia_percorrida_km;
        }

        public Double getValor_corrida_integral() {
            return valor_corrida_integral;
        }

        public void setValor_corrida_integral(Double valor_corrida_integral) {
            this.valor_corrida_integral = valor_corrida_integral;
        }

        public Double getValor_corrida() {
            return valor_corrida;
        }

        public void setValor_corrida(Double valor_corrida) {
            this.valor_corrida = valor_corrida;
        }

        public String getCodigo_cupom() {
            return codigo_cupom;
        }

        public void setCodigo_cupom(String codigo_cupom) {
            this.codigo_cupom = codigo_cupom;
        }

        public Double getValor_cupom() {
            return valor_cupom;
        }

        public void setValor_cupom(Double valor_cupom) {
            this.valor_cupom = valor_cupom;
        }

        public Double getValor_desconto() {
            return valor_desconto;
        }

        public void setValor_desconto(Double valor_desconto) {
            this.valor_desconto = valor_desconto;
        }

        public Double getLng_destino() {
            return lng_destino;
        }

        public void setLng_destino(Double lng_destino) {
            this.lng_destino = lng_destino;
        }

        public Double getLat_destino() {
            return lat_destino;
        }

        public void setLat_destino(Double lat_destino) {
            this.lat_destino = lat_destino;
        }

        public String getStatus_solicitacao() {
            return status_solicitacao;
        }

        public void setStatus_solicitacao(String status_solicitacao) {
            this.status_solicitacao = status_solicitacao;
        }

        public String getTipo_pagamento() {
            return tipo_pagamento;
        }

        public void setTipo_pagamento(String tipo_pagamento) {
            this.tipo_pagamento = tipo_pagamento;
        }

        public String getBairro_destino() {
            return bairro_destino;
        }

        public void setBairro_destino(String bairro_destino) {
            this.bairro_destino = bairro_destino;
        }

        public String getEndereco_destino() {
            return endereco_destino;
        }

        public void setEndereco_destino(String endereco_destino) {
            this.endereco_destino = endereco_destino;
        }

        public String getNumero_autorizacao() {
            return numero_autorizacao;
        }

        public void setNumero_autorizacao(String numero_autorizacao) {
            this.numero_autorizacao = numero_autorizacao;
        }

        public SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
            return solicitacao_valor_detalhes;
        }

        public void setSolicitacaoValorDetalhes(SolicitacaoValorDetalhe[] solicitacao_valor_detalhes) {
            this.solicitacao_valor_detalhes = solicitacao_valor_detalhes;
        }

        public CartaoInfo getCartaoInfo() {
            return cartao_info;
        }

        public void setCartaoInfo(CartaoInfo cartao_info) {
            this.cartao_info = cartao_info;
        }


        /**
         * Returns 0.0 when nothing was stored, so callers can add or format the result without a
         * null check: null gives 0.0 and 12.5 gives 12.5. The mixed double/Double ternary unboxes
         * the stored value and boxes the result again, and the null case never reaches that
         * unboxing because the condition picks 0.0 first; unlike every other Double getter here,
         * this one never returns null.
         */
        public Double getValorCancelamento() {
            return valor_cancelamento == null ? 00.00 : valor_cancelamento;
        }

        public void setValorCancelamento(Double valor_cancelamento) {
            this.valor_cancelamento = valor_cancelamento;
        }

        public String getStatusPagamentoCancelamento() {
            return status_pagamento_cancelamento;
        }

        public void setStatusPagamentoCancelamento(String status_pagamento_cancelamento) {
            this.status_pagamento_cancelamento = status_pagamento_cancelamento;
        }


        public String getValorCarteiraCreditos() {
            return valor_carteira_creditos;
        }

        public String getNomeTaxista() {
            return nome_taxista;
        }

        public OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] getObjetosPerdidos() {
            return objetos_perdidos;
        }

        public void setObjetosPerdidos(OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetos_perdidos) {
            this.objetos_perdidos = objetos_perdidos;
        }

        /**
         * Returns null when absent, unlike getValorCancelamento, so callers need their own null
         * check.
         */
        public Double getValorCashback() {
            return valor_cashback;
        }

        public void setValorCashback(Double valor_cashback) {
            this.valor_cashback = valor_cashback;
        }
    }

    /**
     * Departure city as an id, a name and a nested UF; also a non-static inner class, so it needs
     * an enclosing HistoricoCorridasFinalizadasObj instance.
     */
    public class Cidade implements Serializable {

        private static final long serialVersionUID = -3634410677538587569L;

        private String id;
        private String nome_cidade;
        private UF uf;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public UF getUf() {
            return uf;
        }

        public void setUf(UF uf) {
            this.uf = uf;
        }
    }

    /**
     * State data kept as three Strings; fuso_horario is neither parsed nor validated here, so any
     * conversion to a time zone happens elsewhere.
     */
    public class UF implements Serializable {

        private static final long serialVersionUID = 547345595404480982L;

        private String sigla;
        private String nome;
        private String fuso_horario;

        public String getSigla() {
            return sigla;
        }

        public void setSigla(String sigla) {
            this.sigla = sigla;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getFuso_horario() {
            return fuso_horario;
        }

        public void setFuso_horario(String fuso_horario) {
            this.fuso_horario = fuso_horario;
        }
    }

    /**
     * Card details as two Strings; keeping ultimos_digitos a String preserves leading zeros, so
     * "0042" stays "0042" instead of becoming 42.
     */
    public class CartaoInfo implements Serializable {
        private String operadora;
        private String ultimos_digitos;

        public String getOperadora() {
            return operadora;
        }

        public void setOperadora(String operadora) {
            this.operadora = operadora;
        }

        public String getUltimosDigitos() {
            return ultimos_digitos;
        }

        public void setUltimosDigitos(String ultimos_digitos) {
            this.ultimos_digitos = ultimos_digitos;
        }
    }

    /**
     * One named amount; valor is a Float while the ride totals are Double, so mixing them widens
     * to double and exposes float rounding, for example 0.1f becomes 0.10000000149011612.
     */
    public class SolicitacaoValorDetalhe implements Serializable {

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
    }

}
