/*
 * Builds a new ride request: the outer object holds user_id, versao and a SolicitacaoObj, all
 * transient so Java serialization skips them. SolicitacaoObj is a setter-only bag of ride fields
 * covering schedule, passenger, preferences, pickup, destination, stops, payment and estimates.
 * Stops arrive as EnderecoObj and are converted to EnderecoParada in setParadas.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;

import java.util.HashMap;
import java.util.List;

/**
 * Pedido de uma nova solicitação (solicitacao20/nova): user_id, versao e a solicitação em json
 */
public class SolicitacaoBaseObj extends DefaultObj {

    private transient String user_id;
    private transient String versao;
    private transient SolicitacaoObj solicitacao;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public SolicitacaoObj getSolicitacao() {
        return solicitacao;
    }

    public void setSolicitacao(SolicitacaoObj solicitacao) {
        this.solicitacao = solicitacao;
    }

    /**
     * Non-static inner class: create it through an outer instance (base.new SolicitacaoObj()), so
     * it keeps a hidden reference to that SolicitacaoBaseObj. It has no getters, so its fields are
     * read only by code that walks them directly.
     */
    public class SolicitacaoObj {
        /**
         * data and hora are plain strings, and their format is left entirely to callers.
         */
        private String data;
        private String hora;
        private String cliente_id;
        private String nome_passageiro;
        private String telefone_passageiro;
        /**
         * Primitive int and boolean fields default to 0 and false when never set. An unset flag
         * such as motorista_mulher therefore reads as false, never null.
         */
        private int passageiros;
        private String observacao;
        private boolean motorista_mulher;
        private boolean aceita_animais;
        private boolean aceita_encomendas;
        /**
         * Extra boolean filters keyed by name. This stays null until setFiltros_solicitacao is
         * called, and the map passed in is stored as is, not copied.
         */
        private HashMap<String, Boolean> filtros_solicitacao;
        private boolean veiculo_a_disposicao;
        private boolean aceita_cartao_credito;
        private boolean aceita_cartao_debito;
        private boolean adaptado_cadeirante;
        private String idioma_id;
        private String endereco_partida;
        private String apelido_endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private String nome_cidade_partida;
        private String nome_uf_partida;
        /**
         * Pickup and destination coordinates are boxed Double, so unset ones stay null instead of
         * 0.0.
         */
        private Double lat_partida;
        private Double lng_partida;
        private String cep_partida;
        /**
         * Each address carries a provider string beside its text: the pickup, the destination, and
         * every stop through endereco_parada_provider.
         */
        private String endereco_partida_provider;
        private String taxista_id;
        private Double lat_desejado;
        private Double lng_desejado;
        /**
         * The destination has no complemento or cep fields, unlike the pickup, which has
         * complemento_partida and cep_partida.
         */
        private String endereco_desejado;
        private String apelido_endereco_desejado;
        private String bairro_desejado;
        private String nome_cidade_desejado;
        private String nome_uf_desejado;
        private String endereco_desejado_provider;
        /**
         * Filled only by setParadas, and stays null when that method is never called.
         */
        private EnderecoParada[] paradas;
        private String tipo_pagamento;
        /**
         * The ticket and voucher flags sit beside three voucher strings (bandeira id, serie,
         * numero) that are stored without checks against the flags.
         */
        private boolean pedido_via_ticket;
        private boolean pedido_via_voucher;
        private String bandeira_voucher_pedido_id;
        private String serie_voucher_pedido;
        private String numero_voucher_pedido;
        private String cc_id;
        /**
         * All estimate and difference amounts are stored as strings, exactly as passed.
         */
        private String estimativa_valor;
        private String estimativa_valor_integral;
        private String diferenca_desconto;
        private String diferenca_cupom;
        private String estimativa_minutos;
        private String estimativa_km;
        private String[] solicitacao_pendencias_ids;
        /**
         * These ids and perc_desconto are boxed, so null means unset, unlike the primitive flags.
         */
        private Integer categoria_id;
        private Integer estimativa_id;
        private Integer tarifa_categoria_id;
        private Float perc_desconto;
        private String codigo_cupom;
        private String referencia_partida;
        private boolean utilizar_carteira_creditos;

        public void setData(String data) { this.data = data; }
        public void setHora(String hora) { this.hora = hora; }
        public void setCliente_id(String cliente_id) { this.cliente_id = cliente_id; }
        public void setNome_passageiro(String nome_passageiro) { this.nome_passageiro = nome_passageiro; }
        public void setTelefone_passageiro(String telefone_passageiro) { this.telefone_passageiro = telefone_passageiro; }
        public void setPassageiros(int passageiros) { this.passageiros = passageiros; }
        public void setObservacao(String observacao) { this.observacao = observacao; }
        public void setMotorista_mulher(boolean motorista_mulher) { this.motorista_mulher = motorista_mulher; }
        public void setAceita_animais(boolean aceita_animais) { this.aceita_animais = aceita_animais; }
        public void setAceita_encomendas(boolean aceita_encomendas) { this.aceita_encomendas = aceita_encomendas; }
        public void setFiltros_solicitacao(HashMap<String, Boolean> filtros_solicitacao) { this.filtros_solicitacao = filtros_solicitacao; }
        public void setVeiculo_a_disposicao(boolean veiculo_a_disposicao) { this.veiculo_a_disposicao = veiculo_a_disposicao; }
        public void setAceita_cartao_credito(boolean aceita_cartao_credito) { this.aceita_cartao_credito = aceita_cartao_credito; }
        public void setAceita_cartao_debito(boolean aceita_cartao_debito) { this.aceita_cartao_debito = aceita_cartao_debito; }
        public void setAdaptado_cadeirante(boolean adaptado_cadeirante) { this.adaptado_cadeirante = adaptado_cadeirante; }
        public void setIdioma_id(String idioma_id) { this.idioma_id = idioma_id; }
        public void setEndereco_partida(String endereco_partida) { this.endereco_partida = endereco_partida; }
        public void setApelido_endereco_partida(String apelido_endereco_partida) { this.apelido_endereco_partida = apelido_endereco_partida; }
        public void setComplemento_partida(String complemento_partida) { this.complemento_partida = complemento_partida; }
        public void setBairro_partida(String bairro_partida) { this.bairro_partida = bairro_partida; }
        public void setNome_cidade_partida(String nome_cidade_partida) { this.nome_cidade_partida = nome_cidade_partida; }
        public void setNome_uf_partida(String nome_uf_partida) { this.nome_uf_partida = nome_uf_partida; }
        public void setLat_partida(Double lat_partida) { this.lat_partida = lat_partida; }
        public void setLng_partida(Double lng_partida) { this.lng_partida = lng_partida; }
        public void setCep_partida(String cep_partida) { this.cep_partida = cep_partida; }
        public void setEndereco_partida_provider(String endereco_partida_provider) { this.endereco_partida_provider = endereco_partida_provider; }
        public void setTaxista_id(String taxista_id) { this.taxista_id = taxista_id; }
        public void setLat_desejado(Double lat_desejado) { this.lat_desejado = lat_desejado; }
        public void setLng_desejado(Double lng_desejado) { this.lng_desejado = lng_desejado; }
        public void setEndereco_desejado(String endereco_desejado) { this.endereco_desejado = endereco_desejado; }
        public void setApelido_endereco_desejado(String apelido_endereco_desejado) { this.apelido_endereco_desejado = apelido_endereco_desejado; }
        public void setBairro_desejado(String bairro_desejado) { this.bairro_desejado = bairro_desejado; }
        public void setNome_cidade_desejado(String nome_cidade_desejado) { this.nome_cidade_desejado = nome_cidade_desejado; }
        public void setNome_uf_desejado(String nome_uf_desejado) { this.nome_uf_desejado = nome_uf_desejado; }
        public void setEndereco_desejado_provider(String endereco_desejado_provider) { this.endereco_desejado_provider = endereco_desejado_provider; }
        // As paradas vão ao servidor no formato de EnderecoParada
        public void setParadas(List<EnderecoObj> paradas) {
            // Sizes the array to the list and converts each stop with toEnderecoParada, keeping
            // the order. An empty list gives an empty array rather than null, a null list throws
            // NullPointerException, and each call replaces the previous array.
            this.paradas = new EnderecoParada[paradas.size()];
            for (int i = 0; i < paradas.size(); i++)
                this.paradas[i] = paradas.get(i).toEnderecoParada();
        }
        public void setTipo_pagamento(String tipo_pagamento) { this.tipo_pagamento = tipo_pagamento; }
        public void setPedido_via_ticket(boolean pedido_via_ticket) { this.pedido_via_ticket = pedido_via_ticket; }
        public void setPedido_via_voucher(boolean pedido_via_voucher) { this.pedido_via_voucher = pedido_via_voucher; }
        public void setBandeira_voucher_pedido_id(String bandeira_voucher_pedido_id) { this.bandeira_voucher_pedido_id = bandeira_voucher_pedido_id; }
        public void setSerie_voucher_pedido(String serie_voucher_pedido) { this.serie_voucher_pedido = serie_voucher_pedido; }
        public void setNumero_voucher_pedido(String numero_voucher_pedido) { this.numero_voucher_pedido = numero_voucher_pedido; }
        public void setCc_id(String cc_id) { this.cc_id = cc_id; }
        public void setEstimativa_valor(String estimativa_valor) { this.estimativa_valor = estimativa_valor; }
        public void setEstimativa_valor_integral(String estimativa_valor_integral) { this.estimativa_valor_integral = estimativa_valor_integral; }
        public void setDiferenca_desconto(String diferenca_desconto) { this.diferenca_desconto = diferenca_desconto; }
        public void setDiferenca_cupom(String diferenca_cupom) { this.diferenca_cupom = diferenca_cupom; }
        public void setEstimativa_minutos(String estimativa_minutos) { this.estimativa_minutos = estimativa_minutos; }
        public void setEstimativa_km(String estimativa_km) { this.estimativa_km = estimativa_km; }
        public void setSolicitacao_pendencias_ids(String[] solicitacao_pendencias_ids) { this.solicitacao_pendencias_ids = solicitacao_pendencias_ids; }
        public void setCategoria_id(Integer categoria_id) { this.categoria_id = categoria_id; }
        public void setEstimativa_id(Integer estimativa_id) { this.estimativa_id = estimativa_id; }
        public void setTarifa_categoria_id(Integer tarifa_categoria_id) { this.tarifa_categoria_id = tarifa_categoria_id; }
        /**
         * Camel-case name, unlike the other setters, but it still writes perc_desconto.
         */
        public void setPercDesconto(Float perc_desconto) { this.perc_desconto = perc_desconto; }
        public void setCodigo_cupom(String codigo_cupom) { this.codigo_cupom = codigo_cupom; }
        public void setReferencia_partida(String referencia_partida) { this.referencia_partida = referencia_partida; }
        public void setUtilizar_carteira_creditos(boolean utilizar_carteira_creditos) { this.utilizar_carteira_creditos = utilizar_carteira_creditos; }
    }

    // Parada enviada ao servidor: os mesmos campos de SolicitacaoParadaObj
    public static class EnderecoParada extends SolicitacaoParadaObj {
        /**
         * The only field added beyond those inherited from SolicitacaoParadaObj; it has a setter
         * but no getter.
         */
        private String endereco_parada_provider;

        public void setEndereco_parada_provider(String endereco_parada_provider) {
            this.endereco_parada_provider = endereco_parada_provider;
        }
    }
}
