/*
 * Carries one configuration exchange: the outer object holds request parameters (two string ids
 * and a latitude/longitude pair), and the nested Configuracao holds the returned settings as
 * flags, strings, numbers and arrays. The outer object creates an empty Configuracao up front, so
 * callers can set the request fields and read or fill getResponse() in any order without a null
 * check. Configuracao and BandeirasVoucher are inner classes bound to an enclosing instance, while
 * PainelPersonalizado is static. Many Configuracao getters fold a null Boolean or Integer into
 * false or 0; others return the stored value, so callers must know which kind they are reading.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

/**
 * Beyond what DefaultObj brings, this class adds four request fields and one response object, and
 * only the response is not transient.
 */
public class BandeiraConfiguracaoObj extends DefaultObj {
    /**
     * Fixed stream version for Java serialization; changing it makes data written with the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1925083700978782808L;
    /**
     * The four request fields are transient, so default Java serialization skips them and they
     * read null after a round trip; only response is written.
     */
    private transient String cliente_id;
    private transient String user_id;
    /**
     * Boxed Double, so an unset coordinate is null rather than 0.0; unboxing it without a null
     * check throws NullPointerException.
     */
    private transient Double lat;
    private transient Double lng;
    /**
     * Created eagerly, so getResponse() returns a usable object on a fresh instance and is null
     * only after setResponse(null); because Configuracao is an inner class, this instance becomes
     * its enclosing instance.
     */
    private Configuracao response = new Configuracao();

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Returns the live object, not a copy, so changes made through it are seen by anyone else
     * holding this BandeiraConfiguracaoObj.
     */
    public Configuracao getResponse() {
        return response;
    }

    /**
     * Accepts null and any Configuracao, including one whose enclosing instance is a different
     * BandeiraConfiguracaoObj.
     */
    public void setResponse(Configuracao response) {
        this.response = response;
    }

    /**
     * Non-static inner class: each instance keeps a hidden reference to an enclosing
     * BandeiraConfiguracaoObj and, outside that class, can only be created as outer.new
     * BandeirasVoucher(). Its three strings stay null until set.
     */
    public class BandeirasVoucher {
        private String id;
        private String nome;
        private String razao_social;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getRazao_social() {
            return razao_social;
        }

        public void setRazao_social(String razao_social) {
            this.razao_social = razao_social;
        }

    }

    /**
     * Non-static inner class holding the settings. Primitive boolean fields default to false and
     * boxed Boolean fields to null; most getters for boxed fields turn null into false, so callers
     * see false both when the value is absent and when it is false. A few getters return the
     * stored Boolean, and those can be null.
     */
    public class Configuracao {
        /**
         * The four arrays have no default, so each getter returns null until its setter is called.
         */
        private BandeirasVoucher[] bandeirasVoucher;
        private CategoriaObj[] categorias;
        private EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao;
        /**
         * C-style array declarator; the type is the same as TipoPagamentoObj[].
         */
        private TipoPagamentoObj tipo_pagamento[];
        private String tipo_bandeira;
        private String url_sobre;
        private String chave_google_api;
        private String geocode_api_url;
        private String autocomplete_api_url;
        private String geocode_api_key;
        private String bandeira_configuracao_id;
        private String cor_app;
        private String url_anuncio;
        private String url_foto_anuncio;
        /**
         * Boxed Float, so both coupon values are null when not supplied, and their getters pass
         * that null through; no range is enforced.
         */
        private Float desconto_cupom_primeira_solicitacao;
        private Float valor_maximo_cupom_primeira_solicitacao;
        /**
         * Stored as an int but read as a boolean: only the exact value 1 counts as enabled, and
         * the default 0 reads as false.
         */
        private int habilita_auto_complete_app;
        /**
         * Null means not supplied; getQtdCuponsBanner reads it as 0.
         */
        private Integer qtd_cupons_banner;
        private Integer autocomplete_delay;
        private Boolean exigir_cpf_passageiro_existente;
        private Boolean exigir_confirmacao_telefone;
        /**
         * Its getter returns the Boolean as stored, so null must be handled by the caller.
         */
        private Boolean configuracao_por_area;
        private boolean usar_reskin_selecao_enderecos;
        private boolean usar_redesign_login;
        /**
         * Neither a setter nor an initializer is declared for this flag, so it reads false until
         * the field is written.
         */
        private boolean faz_somente_entregas;
        private Boolean exibir_cadastro_passageiro;
        private Boolean exigir_cpf_passageiro;
        private Boolean exibir_endereco_desejado;
        private Boolean exigir_endereco_desejado;
        private Boolean exibir_estimativa_corrida;
        private Boolean permitir_dinamica_programada;
        private boolean enviar_logs_corrida;
        private boolean usar_reskin_icones_condutor;
        private boolean permitir_cartao_app;
        private boolean permitir_carteira_creditos;
        private boolean dinamizar_busca_por_motoristas;
        private boolean permitir_informar_objeto_perdido;
        private PainelPersonalizado painel_personalizado;
        private boolean permitir_indicacao;
        private Boolean exibe_trasporta_cadeirantes;
        private Boolean exibe_trasporta_animais;
        private Boolean exibe_transporta_encomendas;
        private Boolean exibe_motorista_mulher;
        private Boolean exibe_favoritos;
        private Boolean exibe_calculadora;
        private boolean exibir_mural_cupons;
        private boolean exibir_central_notificacoes;
        private boolean destacar_veiculo_condutor;
        private boolean exibir_foto_cliente;
        private boolean exigir_foto_cliente;
        private boolean exigir_cpf_portador_cartao;
        private Boolean numero_voucher_obrigatorio;
        private Boolean exibe_serie_voucher;
        private Boolean serie_voucher_obrigatoria;
        private Boolean apenas_eticket;
        private String sigla_moeda;
        private Boolean observacao_obrigatoria_app;
        private Boolean permite_selecao_taxista_app;
        private Boolean permite_agendamento_app;
        private Boolean estimativa_prefixada_app;
        private Boolean permitir_multidestinos;
        private Boolean permitir_agendamento_multidestinos;
        private boolean enviar_logs_desenho_marcador;
        private String legenda_observacao;
        private Boolean error_facebook_login;
        /**
         * The initializer gives the same value as the primitive default, so the flag reads false
         * until setTermos_uso_habilitado is called.
         */
        private boolean termos_uso_habilitado = false;
        private Boolean usar_tela_estimativas_categorias;
        /**
         * These three flags have getters but no setters here; when unset, each getter returns
         * false.
         */
        private Boolean usar_geocode_nativo_autocomplete;
        private Boolean usar_geocode_nativo_gps;
        private Boolean usar_geocode_nativo_input;
        private boolean exibir_opcao_genero_cadastro;

        /**
         * Returns the stored Boolean, so null is possible; unboxing it in a condition throws
         * NullPointerException. The other exibe_ getters up to getExibe_trasporta_cadeirantes
         * behave the same way.
         */
        public Boolean getExibe_favoritos() {
            return exibe_favoritos;
        }

        public void setExibe_favoritos(Boolean exibe_favoritos) {
            this.exibe_favoritos = exibe_favoritos;
        }

        public Boolean getExibe_calculadora() {
            return exibe_calculadora;
        }

        public void setExibe_calculadora(Boolean exibe_calculadora) {
            this.exibe_calculadora = exibe_calculadora;
        }

        public Boolean getExibe_motorista_mulher() {
            return exibe_motorista_mulher;
        }

        public void setExibe_motorista_mulher(Boolean exibe_motorista_mulher) {
            this.exibe_motorista_mulher = exibe_motorista_mulher;
        }

        public Boolean getExibe_trasporta_animais() {
            return exibe_trasporta_animais;
        }

        public void setExibe_trasporta_animais(Boolean exibe_trasporta_animais) {
            this.exibe_trasporta_animais = exibe_trasporta_animais;
        }

        public Boolean getExibe_transporta_encomendas() {
            return exibe_transporta_encomendas;
        }

        public void setExibe_transporta_encomendas(Boolean exibe_transporta_encomendas) {
            this.exibe_transporta_encomendas = exibe_transporta_encomendas;
        }

        public Boolean getExibe_trasporta_cadeirantes() {
            return exibe_trasporta_cadeirantes;
        }

        public void setExibe_trasporta_cadeirantes(Boolean exibe_trasporta_cadeirantes) {
            this.exibe_trasporta_cadeirantes = exibe_trasporta_cadeirantes;
        }

        /**
         * Read-only from outside: this class declares no setter for faz_somente_entregas.
         */
        public boolean isFazSomenteEntregas(){
            return faz_somente_entregas;
        }

        /**
         * The array is returned by reference and is not copied, so writing into it changes this
         * configuration; it is null if never set.
         */
        public BandeirasVoucher[] getBandeirasVoucher() {
            return bandeirasVoucher;
        }

        public void setBandeirasVoucher(BandeirasVoucher[] bandeirasVoucher) {
            this.bandeirasVoucher = bandeirasVoucher;
        }

        public String getLegenda_observacao() {
            return legenda_observacao;
        }

        public void setLegenda_observacao(String legenda_observacao) {
            this.legenda_observacao = legenda_observacao;
        }

        /**
         * Null-safe read: null gives false, FALSE gives false, TRUE gives true. The same pattern
         * is used by the later getters that return primitive boolean from a Boolean field.
         */
        public boolean getObservacao_obrigatoria_app() {
            return (observacao_obrigatoria_app != null && observacao_obrigatoria_app);
        }

        public void setObservacao_obrigatoria_app(Boolean observacao_obrigatoria_app) {
            this.observacao_obrigatoria_app = observacao_obrigatoria_app;
        }

        public boolean getPermite_selecao_taxista_app() {
            return (permite_selecao_taxista_app != null && permite_selecao_taxista_app);
        }

        public void setPermite_selecao_taxista_app(Boolean permite_selecao_taxista_app) {
            this.permite_selecao_taxista_app = permite_selecao_taxista_app;
        }

        public boolean getPermite_agendamento_app() {
            return (permite_agendamento_app != null && permite_agendamento_app);
        }

        public void setPermite_agendamento_app(Boolean permite_agendamento_app) {
            this.permite_agendamento_app = permite_agendamento_app;
        }

        /**
         * Null-safe like the getter above; after setNumero_voucher_obrigatorio(null) it reads
         * false again.
         */
        public boolean getNumero_voucher_obrigatorio() {
            return (numero_voucher_obrigatorio != null && numero_voucher_obrigatorio);
        }

        public void setNumero_voucher_obrigatorio(Boolean numero_voucher_obrigatorio) {
            this.numero_voucher_obrigatorio = numero_voucher_obrigatorio;
        }

        public boolean getExibe_serie_voucher() {
            return (exibe_serie_voucher != null && exibe_serie_voucher);
        }

        public void setExibe_serie_voucher(Boolean exibe_serie_voucher) {
            this.exibe_serie_voucher = exibe_serie_voucher;
        }

        public boolean getSerie_voucher_obrigatoria() {
            return (serie_voucher_obrigatoria != null && serie_voucher_obrigatoria);
        }

        public void setSerie_voucher_obrigatoria(Boolean serie_voucher_obrigatoria) {
            this.serie_voucher_obrigatoria = serie_voucher_obrigatoria;
        }

        public String getSigla_moeda() {
            return sigla_moeda;
        }

        public void setSigla_moeda(String sigla_moeda) {
            this.sigla_moeda = sigla_moeda;
        }

        /**
         * Null-safe read; because the getter returns a primitive, the caller cannot tell a missing
         * value from an explicit false.
         */
        public boolean getApenas_eticket() {
            return (apenas_eticket != null && apenas_eticket);
        }

        public void setApenas_eticket(Boolean apenas_eticket) {
            this.apenas_eticket = apenas_eticket;
        }

        public boolean getExibir_endereco_desejado() {
            return (exibir_endereco_desejado != null && exibir_endereco_desejado);
        }

        public void setExibir_endereco_desejado(Boolean exibir_endereco_desejado) {
            this.exibir_endereco_desejado = exibir_endereco_desejado;
        }

        public boolean getExigir_endereco_desejado() {
            return (exigir_endereco_desejado != null && exigir_endereco_desejado);
        }

        public void setExigir_endereco_desejado(Boolean exigir_endereco_desejado) {
            this.exigir_endereco_desejado = exigir_endereco_desejado;
        }

        public boolean getExibir_estimativa_corrida() {
            return (exibir_estimativa_corrida != null && exibir_estimativa_corrida);
        }

        public void setExibir_estimativa_corrida(Boolean exibir_estimativa_corrida) {
            this.exibir_estimativa_corrida = exibir_estimativa_corrida;
        }

        public boolean getEstimativa_prefixada_app() {
            return (estimativa_prefixada_app != null && estimativa_prefixada_app);
        }

        public void setEstimativa_prefixada_app(Boolean estimativa_prefixada_app) {
            this.estimativa_prefixada_app = estimativa_prefixada_app;
        }

        /**
         * Example values: 1 gives true, while 0 and any other value such as 2 or -1 give false.
         */
        public boolean getHabilita_auto_complete_app() {
            return this.habilita_auto_complete_app == 1;
        }

        public void setHabilita_auto_complete_app(int habilita_auto_complete_app) {
            this.habilita_auto_complete_app = habilita_auto_complete_app;
        }

        /**
         * Returns the stored array without copying; it may be null, so check before reading its
         * length.
         */
        public TipoPagamentoObj[] getTipo_pagamento() {
            return tipo_pagamento;
        }

        public void setTipo_pagamento(TipoPagamentoObj[] tipo_pagamento) {
            this.tipo_pagamento = tipo_pagamento;
        }

        /**
         * The element type is a nested type of EstimativasCategoriasObj; like the other arrays,
         * this one is returned without copying and may be null.
         */
        public EstimativasCategoriasObj.FiltroSolicitacao[] getFiltros_solicitacao() {
            return filtros_solicitacao;
        }

        public void setFiltros_solicitacao(EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao) {
            this.filtros_solicitacao = filtros_solicitacao;
        }

        public String getTipo_bandeira() {
            return tipo_bandeira;
        }

        public void setTipo_bandeira(String tipo_bandeira) {
            this.tipo_bandeira = tipo_bandeira;
        }

        /**
         * Unlike most flag getters, this one returns the raw Boolean: null means the value was
         * never set and must be checked before unboxing.
         */
        public Boolean getConfiguracao_por_area() {
            return configuracao_por_area;
        }

        public void setConfiguracao_por_area(Boolean configuracao_por_area) {
            this.configuracao_por_area = configuracao_por_area;
        }

        /**
         * Null-safe; a missing phone-confirmation flag reads as false.
         */
        public boolean getExigir_confirmacao_telefone() {
            return (exigir_confirmacao_telefone != null && exigir_confirmacao_telefone);
        }

        public void setExigir_confirmacao_telefone(Boolean exigir_confirmacao_telefone) {
            this.exigir_confirmacao_telefone = exigir_confirmacao_telefone;
        }

        public boolean getExibir_cadastro_passageiro(){
            return (exibir_cadastro_passageiro != null && exibir_cadastro_passageiro);
        }

        public void setExibir_cadastro_passageiro(Boolean exibir_cadastro_passageiro){
            this.exibir_cadastro_passageiro = exibir_cadastro_passageiro;
        }

        /**
         * The accessor name is camel case while the field is url_sobre; nothing here checks that
         * the value is a URL.
         */
        public String getUrlSobre() {
            return url_sobre;
        }

        public void setUrlSobre(String url_sobre) {
            this.url_sobre = url_sobre;
        }

        public String getChave_google_api() {
            return chave_google_api;
        }

        public void setChave_google_api(String chave_google_api) {
            this.chave_google_api = chave_google_api;
        }

        /**
         * Declared as Boolean, but the && expression is evaluated as a primitive and then boxed,
         * so this never returns null, only TRUE or FALSE.
         */
        public Boolean getExigir_cpf_passageiro() {
            return (exigir_cpf_passageiro != null && exigir_cpf_passageiro);
        }

        public void setExigir_cpf_passageiro(Boolean exigir_cpf_passageiro) {
            this.exigir_cpf_passageiro = exigir_cpf_passageiro;
        }

        /**
         * Same shape as the getter above: declared Boolean, yet null folds to FALSE.
         */
        public Boolean getExigir_cpf_passageiro_existente() {
            return (exigir_cpf_passageiro_existente != null && exigir_cpf_passageiro_existente);
        }

        public void setExigir_cpf_passageiro_existente(Boolean exigir_cpf_passageiro_existente) {
            this.exigir_cpf_passageiro_existente = exigir_cpf_passageiro_existente;
        }

        public CategoriaObj[] getCategorias() {
            return categorias;
        }

        public void setCategorias(CategoriaObj[] categorias) {
            this.categorias = categorias;
        }

        public String getGeocode_api_url() {
            return geocode_api_url;
        }

        public void setGeocode_api_url(String geocode_api_url) {
            this.geocode_api_url = geocode_api_url;
        }

        /**
         * No default is applied; the result is null when not supplied, and no unit is recorded
         * here.
         */
        public Integer getAutocomplete_delay() {
            return autocomplete_delay;
        }

        public void setAutocomplete_delay(Integer autocomplete_delay) {
            this.autocomplete_delay = autocomplete_delay;
        }

        public String getAutocomplete_api_url() {
            return autocomplete_api_url;
        }

        public void setAutocomplete_api_url(String autocomplete_api_url) {
            this.autocomplete_api_url = autocomplete_api_url;
        }

        public String getBandeira_configuracao_id() {
            return bandeira_configuracao_id;
        }

        public void setBandeira_configuracao_id(String bandeira_configuracao_id) {
            this.bandeira_configuracao_id = bandeira_configuracao_id;
        }

        /**
         * Plain passthrough; the stored string is returned unchanged and may be null.
         */
        public String getGeocode_api_key() {
            return geocode_api_key;
        }

        public void setGeocode_api_key(String geocode_api_key) {
            this.geocode_api_key = geocode_api_key;
        }

        /**
         * The ternary unboxes only when the field is non-null, so null gives false and the result
         * is never null.
         */
        public boolean getUsar_geocode_nativo_autocomplete() {
            return usar_geocode_nativo_autocomplete == null ? false : usar_geocode_nativo_autocomplete;
        }

        public boolean getUsar_geocode_nativo_input() {
            return usar_geocode_nativo_input == null ? false : usar_geocode_nativo_input;
        }

        public boolean getUsar_geocode_nativo_gps() {
            return usar_geocode_nativo_gps == null ? false : usar_geocode_nativo_gps;
        }

        /**
         * Reads a boxed field that is null until set, so the null check is needed.
         */
        public boolean getUsarTelaEstimativasCategorias() {
            return (usar_tela_estimativas_categorias != null && usar_tela_estimativas_categorias);
        }

        /**
         * Takes a primitive, so after any call the field is non-null and the getter returns
         * exactly the value passed.
         */
        public void setUsarTelaEstimativasCategorias(boolean usar_tela_estimativas_categorias) {
            this.usar_tela_estimativas_categorias = usar_tela_estimativas_categorias;
        }

        /**
         * Primitive field: reads false until set, with no null case.
         */
        public boolean isUsarReskinSelecaoEnderecos() {
            return usar_reskin_selecao_enderecos;
        }

        public void setUsarReskinSelecaoEnderecos(boolean usar_reskin_selecao_enderecos) {
            this.usar_reskin_selecao_enderecos = usar_reskin_selecao_enderecos;
        }

        public boolean getUsarRedesignLogin() {
            return usar_redesign_login;
        }

        public void setUsarRedesignLogin(boolean usar_redesign_login) {
            this.usar_redesign_login = usar_redesign_login;
        }

        public String getCor_app() {
            return cor_app;
        }

        public void setCor_app(String cor_app) {
            this.cor_app = cor_app;
        }

        /**
         * Null-safe via the ternary: null gives false, otherwise the stored value.
         */
        public boolean getPermitir_agendamento_multidestinos() {
            return (permitir_agendamento_multidestinos == null) ? false : permitir_agendamento_multidestinos;
        }

        public void setPermitir_agendamento_multidestinos(Boolean permitir_agendamento_multidestinos) {
            this.permitir_agendamento_multidestinos = permitir_agendamento_multidestinos;
        }

        public boolean getPermitir_multidestinos() {
            return (permitir_multidestinos == null) ? false : permitir_multidestinos;
        }

        public void setPermitir_multidestinos(Boolean permitir_multidestinos) {
            this.permitir_multidestinos = permitir_multidestinos;
        }

        /**
         * Declared Boolean, but null is mapped to false, so it never returns null.
         */
        public Boolean getError_facebook_login() {
            return (error_facebook_login == null) ? false : error_facebook_login;
        }

        public void setError_facebook_login(Boolean error_facebook_login) {
            this.error_facebook_login = error_facebook_login;
        }

        public boolean getTermos_uso_habilitado() {
            return termos_uso_habilitado;
        }

        public void setTermos_uso_habilitado(boolean termos_uso_habilitado) {
            this.termos_uso_habilitado = termos_uso_habilitado;
        }

        /**
         * The && result is a primitive that is boxed for the return, so the Boolean returned is
         * never null.
         */
        public Boolean getPermitirDinamicaProgramada() {
            return permitir_dinamica_programada != null && permitir_dinamica_programada;
        }

        public void setPermitirDinamicaProgramada(Boolean permitir_dinamica_programada) {
            this.permitir_dinamica_programada = permitir_dinamica_programada;
        }

        public boolean getDestacarVeiculoCondutor() {
            return destacar_veiculo_condutor;
        }

        public void setDestacarVeiculoCondutor(boolean destacar_veiculo_condutor) {
            this.destacar_veiculo_condutor = destacar_veiculo_condutor;
        }

        /**
         * This class declares no setter for enviar_logs_corrida, so from outside it can only be
         * read.
         */
        public boolean isEnviarLogsCorrida() {
            return enviar_logs_corrida;
        }

        /**
         * Primitive getter and setter pair; the value is false until the setter is called.
         */
        public boolean getDinamizarBuscaPorMotoristas() {
            return dinamizar_busca_por_motoristas;
        }

        public void setDinamizarBuscaPorMotoristas(boolean dinamizar_busca_por_motoristas) {
            this.dinamizar_busca_por_motoristas = dinamizar_busca_por_motoristas;
        }

        /**
         * Getter and setter are each written on a single line; the field is primitive and reads
         * false until set.
         */
        public boolean isExigirCpfPortadorCartao() {return exigir_cpf_portador_cartao; }

        public void setExigirCpfPortadorCartao(boolean exigir_cpf_portador_cartao) { this.exigir_cpf_portador_cartao = exigir_cpf_portador_cartao; }

        /**
         * Like permitir_carteira_creditos and usar_reskin_icones_condutor below, this flag has a
         * getter but no setter in this class.
         */
        public boolean isPermitirCartaoApp() {
            return permitir_cartao_app;
        }

        public boolean isPermitirCarteiraCreditos() {
            return permitir_carteira_creditos;
        }

        public boolean isUsarReskinIconesCondutor() {
            return usar_reskin_icones_condutor;
        }

        /**
         * Primitive flag with a setter; it reads false until setEnviarLogsDesenhoMarcador is
         * called.
         */
        public boolean isEnviarLogsDesenhoMarcador() {
            return enviar_logs_desenho_marcador;
        }

        public void setEnviarLogsDesenhoMarcador(boolean enviar_logs_desenho_marcador) {
            this.enviar_logs_desenho_marcador = enviar_logs_desenho_marcador;
        }

        /**
         * This class declares no setter for permitir_informar_objeto_perdido; it reads false
         * unless the field is written.
         */
        public boolean isPermitirInformarObjetoPerdido() {return permitir_informar_objeto_perdido; }

        /**
         * Primitive flag, false until set; the setter follows directly.
         */
        public boolean isExibirOpcaoGeneroCadastro() { return exibir_opcao_genero_cadastro; }

        public void setExibirOpcaoGeneroCadastro(boolean exibir_opcao_genero_cadastro) {
            this.exibir_opcao_genero_cadastro = exibir_opcao_genero_cadastro;
        }

        /**
         * The two photo flags are independent primitive fields; nothing here ties the required
         * flag to the display flag.
         */
        public boolean isExigirFotoCliente() { return exigir_foto_cliente; }

        public void setExigirFotoCliente(boolean exigir_foto_cliente) {
            this.exigir_foto_cliente = exigir_foto_cliente;
        }

        public boolean isExibirFotoCliente() { return exibir_foto_cliente; }

        public void setExibirFotoCliente(boolean exibir_foto_cliente) {
            this.exibir_foto_cliente = exibir_foto_cliente;
        }

        /**
         * Primitive flag with a one-line setter; it reads false until set.
         */
        public boolean isPermitirIndicacao() {return permitir_indicacao; }

        public void setPermitirIndicacao(boolean permitir_indicacao) { this.permitir_indicacao = permitir_indicacao; }

        /**
         * May be null when no panel was supplied; PainelPersonalizado is static, so it can be
         * built without an enclosing object.
         */
        public PainelPersonalizado getPainelPersonalizado() {
            return painel_personalizado;
        }

        public void setPainelPersonalizado(PainelPersonalizado painel_personalizado) {
            this.painel_personalizado = painel_personalizado;
        }

        /**
         * The getter returns url_foto_anuncio as stored; the setter's parameter is named
         * foto_anuncio but writes the same field.
         */
        public String getUrlFotoAnuncio() {
            return this.url_foto_anuncio;
        }

        public void setUrlFotoAnuncio(String foto_anuncio) {
            this.url_foto_anuncio = foto_anuncio;
        }

        /**
         * The setter's parameter is named anuncio but writes url_anuncio; both may be null.
         */
        public String getUrlAnuncio() {
            return this.url_anuncio;
        }

        public void setUrlAnuncio(String anuncio) {
            this.url_anuncio = anuncio;
        }

        /**
         * May be null; no unit, range or relation to the maximum value is enforced here.
         */
        public Float getDescontoCupomPrimeiraSolicitacao() {
            return desconto_cupom_primeira_solicitacao;
        }

        public void setDescontoCupomPrimeiraSolicitacao(Float desconto_cupom_primeira_solicitacao) {
            this.desconto_cupom_primeira_solicitacao = desconto_cupom_primeira_solicitacao;
        }

        /**
         * May be null and is not compared to the discount value anywhere in this class.
         */
        public Float getValorMaximoCupomPrimeiraSolicitacao() {
            return valor_maximo_cupom_primeira_solicitacao;
        }

        public void setValorMaximoCupomPrimeiraSolicitacao(Float valor_maximo_cupom_primeira_solicitacao) {
            this.valor_maximo_cupom_primeira_solicitacao = valor_maximo_cupom_primeira_solicitacao;
        }

        /**
         * Primitive flag, false until set through setExibirCentralNotificacoes.
         */
        public boolean isExibirCentralNotificacoes() {
            return exibir_central_notificacoes;
        }

        public void setExibirCentralNotificacoes(boolean exibir_central_notificacoes) {
            this.exibir_central_notificacoes = exibir_central_notificacoes;
        }

        public boolean isExibirMuralCupons() {
            return exibir_mural_cupons;
        }

        public void setExibirMuralCupons(boolean exibir_mural_cupons) {
            this.exibir_mural_cupons = exibir_mural_cupons;
        }

        /**
         * Returns a primitive int: null gives 0, and a stored 3 gives 3.
         */
        public int getQtdCuponsBanner() {
            return qtd_cupons_banner == null ? 0 : qtd_cupons_banner;
        }

        /**
         * Accepts null, which getQtdCuponsBanner later reads as 0.
         */
        public void setQtdCuponsBanner(Integer qtd_cupons_banner) {
            this.qtd_cupons_banner = qtd_cupons_banner;
        }
    }

    /**
     * Static nested class, unlike the other two: it holds no reference to an enclosing instance
     * and can be created with new BandeiraConfiguracaoObj.PainelPersonalizado().
     */
    public static class PainelPersonalizado {
        private String nome_painel;
        private String url_icone_painel;
        private String url_marketplace;

        /**
         * The accessors use camel-case names while the fields keep snake_case; each returns the
         * stored string, which is null until set.
         */
        public String getNomePainel() {
            return nome_painel;
        }

        public void setNomePainel(String nome_painel) {
            this.nome_painel = nome_painel;
        }

        public String getUrlIconePainel() {
            return url_icone_painel;
        }

        public void setUrlIconePainel(String url_icone_painel) {
            this.url_icone_painel = url_icone_painel;
        }

        /**
         * Plain passthrough; the value is not checked as a URL.
         */
        public String getUrlMarketplace() {
            return url_marketplace;
        }

        public void setUrlMarketplace(String url_marketplace) {
            this.url_marketplace = url_marketplace;
        }
    }
}
