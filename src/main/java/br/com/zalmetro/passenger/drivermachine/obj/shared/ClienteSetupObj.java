/*
 * Holds the passenger's account data and the fleet's app settings in one process-wide instance,
 * mirrored into the private "SHARED_PREFS" preferences file. carregar builds the instance from
 * stored keys on its first call, filling defaults for absent ones, and every later call returns
 * that same object. The carregarFrom* methods copy a server response (login, registration, fleet
 * configuration, category estimates, signup configuration) into the fields and then call salvar,
 * which rewrites the whole key set. A few helpers read and write their own keys directly without
 * salvar. doLogout clears session and push state and reopens the login screen.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.LoginActivity;
import br.com.zalmetro.passenger.drivermachine.LoginAntigoActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoBandeiraEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ConfiguracaoCadastroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginJson;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.CadastroActivity;
import br.com.zalmetro.passenger.drivermachine.servico.core.BooleanJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.core.HashMapJsonAdapter;
import br.com.zalmetro.passenger.drivermachine.util.BandeiraUtil;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnvironmentUtil;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.google.PlacesAutocompleteRequest;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

/**
 * Only one instance exists per process, created through carregar because the constructor is
 * private. Fields fall into three groups. Most are persisted by salvar and restored by carregar.
 * Some live only in memory: configPosition, configBandeira, configBeforeLogin, forceLogout,
 * messageLogout, the first-request coupon values, valorRecargaPrimeiroLogin and fotoRemovida. The
 * rest are read and written by their own methods. Changing a persisted field without calling
 * salvar leaves storage behind the in-memory copy until the next salvar.
 */
public class ClienteSetupObj {
    /**
     * Cached singleton, null until the first carregar and never reset in this class, so later
     * carregar calls ignore their Context and do not read the stored keys again.
     */
    private static ClienteSetupObj instance;

    private String clienteID;
    private String identityLogin;
    private String sessionToken;
    private String sessionTokenExpiresAt;
    private boolean enableSessionToken;
    private String nome;
    private String email;
    private String telefone;
    private String tipoLogin;
    private String cpf;
    private String avaliacao_media;
    private String genero;
    private String status;
    private String funcionarioId;
    private String aceita_ticket;
    private Boolean exibir_cadastro_passageiro;
    /**
     * Pending-charge trio. salvar writes the type only while possui_cobranca_pendente is non-null,
     * and writes the two amounts only when both are non-null, removing their keys otherwise.
     * carregar reads absent amounts back as 0, not null, so a reloaded instance cannot tell an
     * unset amount from zero.
     */
    private String tipoCobrancaPendente;
    private Float valorPagoCobrancaPendente;
    private Float valorFinalCobrancaPendente;
    private String bandeira_configuracao_id;
    private Boolean exibir_endereco_desejado;
    private Boolean exibir_estimativa_corrida;

    /**
     * These three arrays are stored as Gson JSON strings. They are filled by
     * carregarFromBandeiraConfiguracaoObj while usarTelaEstimativasCategorias is false, and by
     * carregarFromEstimativaCategoriasObj otherwise.
     */
    private TipoPagamentoObj[] tipo_pagamento;
    private CategoriaObj[] categorias;
    private EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao;

    /**
     * Held only in memory; neither salvar nor carregar touches it.
     */
    private String messageLogout;

    /**
     * carregarFromLoginObj fills these. It stores the Facebook token when one is given and the
     * password otherwise, and it overwrites the SMS token only when a non-empty one arrives.
     */
    private String senha;
    private String fb_access_token;
    private String smsTxmToken;

    private Boolean error_facebook_login;
    private Boolean possui_cobranca_pendente;

    private Boolean clienteValidado;
    private Boolean exigirAtivacaoCliente;
    private Boolean exigir_cpf_passageiro;
    private Boolean exigir_cpf_passageiro_existente;
    private Boolean permiteAgendarCorrida;
    private Boolean primeiraVez;

    private String tipoBandeira;
    private Boolean estimativaPrefixada;

    private String siglaMoeda;

    private String legendaObservacao;
    private String aceita_voucher;

    /**
     * Null means no delay is configured. salvar removes the key for null, and carregar sets the
     * field only when the key exists, so callers must handle null.
     */
    private Integer autocomplete_delay;

    /**
     * Set to true by carregarFromLoginJson and to false by forcarLogout and doLogout, each of
     * which then saves it. carregar defaults it to false.
     */
    private Boolean logado;
    private boolean forceLogout;
    private Boolean bandeiraAgregradora;
    private Boolean observacaoObrigatoria;
    private Boolean permiteSelecaoTaxista;
    private Boolean voucherObrigatorio;
    private Boolean exibeSerieVoucher;
    private Boolean serieVoucherObrigatoria;
    private Boolean apenasEticket;
    private Boolean exigir_endereco_desejado;
    private Boolean habilita_auto_complete_app;
    private Boolean permite_alterar_senha;
    private Boolean permite_alterar_email;
    private Boolean exigir_confirmacao_telefone;

    private boolean fazSomenteEntregas;
    private Float descontoCupomPrimeiraSolicitacao;
    private Float valorMaximoCupomPrimeiraSolicitacao;
    private BandeiraConfiguracaoObj.PainelPersonalizado painelPersonalizado;

    /**
     * Not persisted: after a process restart configBandeira is false until
     * carregarFromBandeiraConfiguracaoObj runs again, configPosition is null, and
     * configBeforeLogin reads as true through isConfigBeforeLogin while it is still null.
     */
    private GPSDataObj configPosition;
    private boolean configBandeira;
    private Boolean configBeforeLogin;

    private String url_sobre;
    private String chave_google_api;

    private String geocode_api_url;
    private String geocode_api_key;

    private String autocomplete_api_url;

    private String cor_app;
    private String cor_app_escolhida;

    private Boolean usar_geocode_nativo_gps;
    private Boolean usar_geocode_nativo_input;
    private Boolean usar_geocode_nativo_autocomplete;
    private Boolean configuracao_por_area;
    private Boolean permitir_agendamento_multidestinos;
    private Boolean permitir_multidestinos;

    /**
     * Last payment type and category the user picked, written by salvarDadosNova and preferred by
     * getTipoPagamentoDefault and getCategoriaDefault. The category id is kept as the decimal
     * string of the Integer that was passed in.
     */
    private String ultimo_tipo_pagamento_tipo;
    private String ultima_categoria_id;
    private boolean exibirMensagemDinamicaAtiva;

    private Boolean usarTelaEstimativasCategorias;
    private Boolean permitirDinamicaProgramada;
    private boolean usarReskinSelecaoEnderecos;
    private boolean usarRedesignLogin;
    private Boolean destacarVeiculoCondutor;
    private boolean enviarLogsCorrida;
    private boolean dinamizarBuscaPorMotoristas;
    private boolean permitirCartaoApp;
    private boolean permitirCarteiraCreditos;
    /**
     * Nullable balance. salvar removes the key when it is null, and carregar sets it only when the
     * key exists, so a balance that was never received stays null rather than 0.
     */
    private Float saldoCreditos;
    private boolean permitirInformarObjetoPerdido;

    private boolean exigirCpfPortadorCartao;
    private boolean enviarLogsDesenhoMarcador;
    private Float valorRecargaPrimeiroLogin;

    private boolean exigirFotoCliente;
    private boolean exibirFotoCliente;
    private String urlFotoPassageiro;
    private boolean fotoRemovida;

    private boolean permitirIndicacao;
    private String urlFotoAnuncio;
    private String urlAnuncio;

    /**
     * idUltimaNotificacao comes from the login response, and idUltimaNotificacaoVisualizada is
     * advanced through salvarIdUltimaNotificacaoVisualizada. Both default to 0 in carregar.
     */
    private int idUltimaNotificacao;
    private int idUltimaNotificacaoVisualizada;
    private boolean exibirCentralNotificacoes;

    private boolean exibirMuralCupons;
    private int qtdCuponsBanner;

    /**
     * Private so the only way to obtain an instance is carregar, which keeps a single shared
     * object per process.
     */
    private ClienteSetupObj(){}

    /**
     * Keys shared by salvar, carregar and the single-value salvar* helpers. Holding them as
     * constants keeps the writers and the readers on identical names.
     */
    private static final String CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE = "ClienteSetupObj_possui_cobranca_pendente";
    private static final String CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE = "ClienteSetupObj_tipo_cobranca_pendente";
    private static final String CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE = "ClienteSetupObj_valor_pago_cobranca_pendente";
    private static final String CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE = "ClienteSetupObj_valor_final_cobranca_pendente";
    private static final String CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO = "ClienteSetupObj_id_ultima_notificacao";
    private static final String CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA = "ClienteSetupObj_id_ultima_notificacao_visualizada";
    private static final String CLIENTE_SETUP_EXIBIR_CENTRAL_NOTIFICACOES = "ClienteSetupObj_exibir_central_notificacoes";
    private static final String CLIENTE_SETUP_EXIBIR_MURAL_CUPONS = "ClienteSetupObj_exibir_mural_cupons";
    private static final String CLIENTE_SETUP_QTD_CUPONS_BANNER = "ClienteSetupObj_qtd_cupons_banner";
    /**
     * Both are primitive booleans written on every salvar. termos_uso_habilitado starts false
     * before any configuration arrives.
     */
    private boolean aceite_pendente;
    private boolean termos_uso_habilitado = false;

    /**
     * Writes every persisted field through one editor and finishes with apply(), which updates the
     * in-memory preferences at once and writes to disk in the background. Boolean wrapper fields
     * are auto-unboxed by putBoolean, so each must be non-null when salvar runs; carregar gives
     * all of them a default. Values whose absence matters (pending-charge amounts, autocomplete
     * delay, credits balance, validation flag, custom panel) are removed instead of written when
     * null.
     */
    public void salvar(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("ClienteSetupObj_clienteID", clienteID);
        editor.putString("ClienteSetupObj_identityLogin", identityLogin);
        editor.putString("ClienteSetupObj_session_token", sessionToken);
        editor.putString("ClienteSetupObj_session_token_expires_at", sessionTokenExpiresAt);
        editor.putBoolean("ClienteSetupObj_enable_session_token", enableSessionToken);
        editor.putString("ClienteSetupObj_nome", nome);
        editor.putString("ClienteSetupObj_email", email);
        editor.putString("ClienteSetupObj_telefone", telefone);
        editor.putString("ClienteSetupObj_cpf", cpf);
        editor.putString("ClienteSetupObj_genero", genero);
        editor.putString("ClienteSetupObj_tipo_login", tipoLogin);
        editor.putString("ClienteSetupObj_avaliacao_media", avaliacao_media);
        editor.putString("ClienteSetupObj_status", status);
        editor.putString("ClienteSetupObj_funcionarioId", funcionarioId);
        editor.putString("ClienteSetupObj_ticket", aceita_ticket);
        // Example: possui_cobranca_pendente true, type "C", paid 10.0 and final null writes the
        // flag and the type but removes both amounts, which carregar then reads back as 0 and 0.
        if (possui_cobranca_pendente != null) {
            editor.putBoolean(CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE, possui_cobranca_pendente);
            editor.putString(CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE, tipoCobrancaPendente);
            if (valorPagoCobrancaPendente != null && valorFinalCobrancaPendente != null) {
                editor.putFloat(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE, valorPagoCobrancaPendente);
                editor.putFloat(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE, valorFinalCobrancaPendente);
            }else {
                editor.remove(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE);
                editor.remove(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE);
            }
        }else {
            editor.remove(CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE);
            editor.remove(CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE);
            editor.remove(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE);
            editor.remove(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE);
        }
        editor.putString("ClienteSetupObj_voucher", aceita_voucher);
        editor.putString("ClienteSetupObj_senha", senha);
        editor.putString("ClienteSetupObj_fb_access_token", fb_access_token);
        editor.putString("ClienteSetupObj_smsTxmToken",smsTxmToken);
        editor.putString("ClienteSetupObj_legendaobservacao",legendaObservacao);
        editor.putString("ClienteSetupObj_tipoBandeira",tipoBandeira);
        editor.putBoolean("ClienteSetupObj_logado",logado);
        editor.putBoolean("ClienteSetupObj_agregadora",bandeiraAgregradora);
        editor.putBoolean("ClienteSetupObj_oo",observacaoObrigatoria);
        editor.putBoolean("ClienteSetupObj_st",permiteSelecaoTaxista);
        editor.putBoolean("ClienteSetupObj_vo",voucherObrigatorio);
        editor.putBoolean("ClienteSetupObj_esv",exibeSerieVoucher);
        editor.putBoolean("ClienteSetupObj_svo",serieVoucherObrigatoria);
        editor.putBoolean("ClienteSetupObj_eac",exigirAtivacaoCliente);
        editor.putBoolean("ClienteSetupObj_ecp",exigir_cpf_passageiro);
        editor.putBoolean("ClienteSetupObj_ecpc", exigir_cpf_passageiro_existente);
        editor.putBoolean("ClienteSetupObj_aet",apenasEticket);
        editor.putBoolean("ClienteSetupObj_permitirAgendarCorrida",permiteAgendarCorrida);
        editor.putBoolean("ClienteSetupObj_firstTime",primeiraVez);
        editor.putBoolean("ClienteSetupObj_ebed",exibir_endereco_desejado);
        editor.putBoolean("ClienteSetupObj_exed",exigir_endereco_desejado);
        editor.putBoolean("ClienteSetupObj_exec",exibir_estimativa_corrida);
        editor.putBoolean("ClienteSetupObj_haca",habilita_auto_complete_app);
        editor.putBoolean("ClienteSetupObj_prefixada",estimativaPrefixada);
        editor.putBoolean("ClienteSetupObj_faz_somente_entregas", fazSomenteEntregas);
        editor.putString("ClienteSetupObj_siglaMoeda",siglaMoeda);
        editor.putBoolean("ClienteSetupObj_permite_alterar_senha",permite_alterar_senha);
        editor.putBoolean("ClienteSetupObj_permite_alterar_email",permite_alterar_email);
        editor.putBoolean("ClienteSetupObj_exigir_confirmacao_telefone", exigir_confirmacao_telefone);
        editor.putBoolean("ClienteSetupObj_exibir_cadastro_passageiro", exibir_cadastro_passageiro);
        editor.putString("ClienteSetupObj_url_sobre", url_sobre);
        editor.putString("ClienteSetupObj_chave_google_api", chave_google_api);
        editor.putBoolean("ClienteSetupObj_configuracao_por_area", configuracao_por_area);
        editor.putString("ClienteSetupObj_geocode_api_key", geocode_api_key);

        editor.putBoolean("ClienteSetupObj_usar_geocode_nativo_gps", usar_geocode_nativo_gps);
        editor.putBoolean("ClienteSetupObj_usar_geocode_nativo_input", usar_geocode_nativo_input);
        editor.putBoolean("ClienteSetupObj_usar_geocode_nativo_autocomplete", usar_geocode_nativo_autocomplete);
        editor.putBoolean("ClienteSetupObj_permite_agendamento_multidestinos", permitir_agendamento_multidestinos);
        editor.putBoolean("ClienteSetupObj_permite_multidestinos", permitir_multidestinos);
        editor.putBoolean("ClienteSetupObj_error_facebook_login", error_facebook_login);
        editor.putString("ClienteSetupObj_geocode_api_url", geocode_api_url);
        editor.putString("ClienteSetupObj_autocomplete_api_url", autocomplete_api_url);
        editor.putString("ClienteSetupObj_cor_app", cor_app);
        editor.putBoolean("ClienteSetupObj_exibirMensagemDinamicaAtiva",exibirMensagemDinamicaAtiva);
        if(autocomplete_delay != null) {
            editor.putInt("ClienteSetupObj_autocomplete_delay",autocomplete_delay);
        }else{
            editor.remove("ClienteSetupObj_autocomplete_delay");
        }
        editor.putString("ClienteSetupObj_bandeira_configuracao_id",bandeira_configuracao_id);
        // A plain Gson serializes the arrays. A null array becomes the JSON text null, which
        // carregar turns back into null.
        Gson gson = new Gson();
        String json = gson.toJson(tipo_pagamento);
        editor.putString("ClienteSetupObj_tipoPagamento_json",json);
        json = gson.toJson(categorias);
        editor.putString("ClienteSetupObj_categorias_json",json);
        json = gson.toJson(filtros_solicitacao);
        editor.putString("ClienteSetupObj_filtrosSolicitacao_json",json);
        // The topic list is stored under a key whose name mentions the request filters. carregar
        // reads the same key name, so the two must change together.
        json = gson.toJson(fcmTopics);
        editor.putString("ClienteSetupObj_filtrosSolicitacao_fcm_topics",json);
        editor.putBoolean("ClienteSetupObj_termos_uso_habilitado", termos_uso_habilitado);
        editor.putBoolean("ClienteSetupObj_aceite_pendente", aceite_pendente);
        editor.putBoolean("ClienteSetupObj_usar_tela_estimativas_categorias", usarTelaEstimativasCategorias);
        editor.putBoolean("ClienteSetupObj_permitir_dinamica_programada", permitirDinamicaProgramada);
        editor.putBoolean("ClienteSetupObj_usar_reskin_selecao_enderecos", usarReskinSelecaoEnderecos);
        editor.putBoolean("ClienteSetupObj_usar_redesign_login", usarRedesignLogin);
        editor.putBoolean("ClienteSetupObj_destacar_veiculo_condutor", destacarVeiculoCondutor);
        editor.putBoolean("ClienteSetupObj_enviar_logs_corrida", enviarLogsCorrida);
        editor.putBoolean("ClienteSetupObj_dinamizar_busca_por_motoristas", dinamizarBuscaPorMotoristas);
        editor.putBoolean("ClienteSetupObj_permitir_cartao_app", permitirCartaoApp);
        editor.putBoolean("ClienteSetupObj_permitir_carteira_creditos", permitirCarteiraCreditos);
        editor.putBoolean("ClienteSetupObj_usar_reskin_icones_condutor", usarReskinIconesCondutor);
        editor.putBoolean("ClienteSetupObj_permitir_informar_objeto_perdido", permitirInformarObjetoPerdido);
        if (saldoCreditos != null) {
            editor.putFloat("ClienteSetupObj_saldo_creditos", saldoCreditos);
        }else {
            editor.remove("ClienteSetupObj_saldo_creditos");
        }
        if (clienteValidado != null) {
            editor.putBoolean("ClienteSetupObj_cliente_validado", clienteValidado);
        }else {
            editor.remove("ClienteSetupObj_cliente_validado");
        }
        editor.putBoolean("ClienteSetupObj_exigir_cpf_portador_cartao", exigirCpfPortadorCartao);
        editor.putBoolean("ClienteSetupObj_enviar_logs_desenho_marcador", enviarLogsDesenhoMarcador);
        // The gender-option flag is written under a key containing "exigir_genero_passageiro", and
        // carregar reads it back from the same key into exibirOpcaoGeneroCadastro.
        editor.putBoolean("ClienteSetupObj_exigir_genero_passageiro", exibirOpcaoGeneroCadastro);
        editor.putBoolean("ClienteSetupObj_exigir_foto_cliente", exigirFotoCliente);
        editor.putBoolean("ClienteSetupObj_exibir_foto_cliente", exibirFotoCliente);
        editor.putString("ClienteSetupObj_url_foto_passageiro", urlFotoPassageiro);
        editor.putBoolean("ClienteSetupObj_permitir_indicacao", permitirIndicacao);

        // The custom panel is flattened into three string keys taken from its getters, and all
        // three are removed when there is no panel.
        if (painelPersonalizado != null){
            editor.putString("ClienteSetupObj_painel_personalizado_nome_painel", painelPersonalizado.getNomePainel());
            editor.putString("ClienteSetupObj_painel_personalizado_url_marketplace", painelPersonalizado.getUrlMarketplace());
            editor.putString("ClienteSetupObj_painel_personalizado_url_icone_painel", painelPersonalizado.getUrlIconePainel());
        } else {
            editor.remove("ClienteSetupObj_painel_personalizado_nome_painel");
            editor.remove("ClienteSetupObj_painel_personalizado_url_marketplace");
            editor.remove("ClienteSetupObj_painel_personalizado_url_icone_painel");
        }

        editor.putString("ClienteSetupObj_url_foto_anuncio", urlFotoAnuncio);
        editor.putString("ClienteSetupObj_url_anuncio", urlAnuncio);

        // The notification ids and coupon values are also written here, so a full salvar
        // overwrites what the single-key salvarId* and salvarQtdCuponsBanner helpers stored. Those
        // helpers update the field first, so both paths write the same value.
        editor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO, idUltimaNotificacao);
        editor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, idUltimaNotificacaoVisualizada);
        editor.putBoolean(CLIENTE_SETUP_EXIBIR_CENTRAL_NOTIFICACOES, exibirCentralNotificacoes);
        editor.putBoolean(CLIENTE_SETUP_EXIBIR_MURAL_CUPONS, exibirMuralCupons);
        editor.putInt(CLIENTE_SETUP_QTD_CUPONS_BANNER, qtdCuponsBanner);

        // Asynchronous write. Code that reads SHARED_PREFS right after this in the same process
        // already sees the new values.
        editor.apply();
    }

    /**
     * Records the payment type and category the user last chose. It updates both storage and the
     * fields, so getTipoPagamentoDefault and getCategoriaDefault use them without a reload. It
     * uses commit(), which writes synchronously, unlike salvar. Passing null to putString removes
     * the key in SharedPreferences. A null category likewise removes its key and clears the field,
     * so the category falls back to the flagged or the first one.
     */
    public void salvarDadosNova(Context context,String tipoPagamento, Integer idCategoria){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("ClienteSetupObj_ultimo_tipo_pagamento_tipo", tipoPagamento);
        this.ultimo_tipo_pagamento_tipo = tipoPagamento;
        if(idCategoria != null) {
            editor.putString("ClienteSetupObj_ultima_categoria_id", idCategoria + "");
            this.ultima_categoria_id = "" + idCategoria;
        }else{
            editor.remove("ClienteSetupObj_ultima_categoria_id");
            this.ultima_categoria_id = null;
        }

        editor.commit();
    }

    /**
     * Returns the process-wide instance, building it from SHARED_PREFS only on the first call. The
     * Context is used only then, for the preferences and for the default observation caption
     * resource. Absent keys take the defaults written here, so a fresh install yields a logged-out
     * client with tipoLogin "E", the TAXI fleet type and primeiraVez true.
     */
    public static ClienteSetupObj carregar(Context context){
        if (instance == null){
            instance = new ClienteSetupObj();

            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.clienteID = sharedPreferences.getString("ClienteSetupObj_clienteID", "");
            instance.identityLogin = sharedPreferences.getString("ClienteSetupObj_identityLogin", "");
            instance.sessionToken = sharedPreferences.getString("ClienteSetupObj_session_token", "");
            instance.sessionTokenExpiresAt = sharedPreferences.getString("ClienteSetupObj_session_token_expires_at", "");
            instance.enableSessionToken = sharedPreferences.getBoolean("ClienteSetupObj_enable_session_token", false);
            instance.nome = sharedPreferences.getString("ClienteSetupObj_nome", "");
            instance.email = sharedPreferences.getString("ClienteSetupObj_email", "");
            instance.telefone = sharedPreferences.getString("ClienteSetupObj_telefone", "");
            instance.tipoLogin = sharedPreferences.getString("ClienteSetupObj_tipo_login", "E");
            instance.cpf = sharedPreferences.getString("ClienteSetupObj_cpf", "");
            instance.genero = sharedPreferences.getString("ClienteSetupObj_genero", "");
            instance.avaliacao_media = sharedPreferences.getString("ClienteSetupObj_avaliacao_media", "");
            instance.status = sharedPreferences.getString("ClienteSetupObj_status", "");
            instance.funcionarioId = sharedPreferences.getString("ClienteSetupObj_funcionarioId", "");
            instance.aceita_ticket = sharedPreferences.getString("ClienteSetupObj_ticket", "");
            // Pending-charge values are read with non-null defaults (false, an empty type and 0
            // amounts), even when salvar had removed their keys.
            instance.possui_cobranca_pendente = sharedPreferences.getBoolean(CLIENTE_SETUP_POSSUI_COBRANCA_PENDENTE, false);
            instance.tipoCobrancaPendente = sharedPreferences.getString(CLIENTE_SETUP_TIPO_COBRANCA_PENDENTE, "");
            instance.valorPagoCobrancaPendente = sharedPreferences.getFloat(CLIENTE_SETUP_VALOR_PAGO_COBRANCA_PENDENTE, 0);
            instance.valorFinalCobrancaPendente = sharedPreferences.getFloat(CLIENTE_SETUP_VALOR_FINAL_COBRANCA_PENDENTE, 0);

            instance.aceita_voucher = sharedPreferences.getString("ClienteSetupObj_voucher", "");
            instance.senha = sharedPreferences.getString("ClienteSetupObj_senha", "");
            instance.fb_access_token = sharedPreferences.getString("ClienteSetupObj_fb_access_token", "");
            instance.smsTxmToken = sharedPreferences.getString("ClienteSetupObj_smsTxmToken", "");
            instance.tipoBandeira = sharedPreferences.getString("ClienteSetupObj_tipoBandeira", TipoBandeiraEnum.TAXI.getData());
            instance.logado = sharedPreferences.getBoolean("ClienteSetupObj_logado",false);
            // When no caption was saved, the default comes from the R.string.observacao resource.
            // carregarFromBandeiraConfiguracaoObj uses the same fallback.
            instance.legendaObservacao = sharedPreferences.getString("ClienteSetupObj_legendaobservacao", context.getResources().getString(R.string.observacao));
            instance.bandeiraAgregradora = sharedPreferences.getBoolean("ClienteSetupObj_agregadora",false);
            instance.observacaoObrigatoria = sharedPreferences.getBoolean("ClienteSetupObj_oo",false);
            instance.permiteSelecaoTaxista = sharedPreferences.getBoolean("ClienteSetupObj_st",false);
            instance.voucherObrigatorio= sharedPreferences.getBoolean("ClienteSetupObj_vo",false);
            instance.exibeSerieVoucher= sharedPreferences.getBoolean("ClienteSetupObj_esv",false);
            instance.serieVoucherObrigatoria = sharedPreferences.getBoolean("ClienteSetupObj_svo",false);
            instance.exigirAtivacaoCliente = sharedPreferences.getBoolean("ClienteSetupObj_eac",false);
            instance.exigir_cpf_passageiro = sharedPreferences.getBoolean("ClienteSetupObj_ecp",false);
            instance.exigir_cpf_passageiro_existente = sharedPreferences.getBoolean("ClienteSetupObj_ecpc", false);
            instance.apenasEticket= sharedPreferences.getBoolean("ClienteSetupObj_aet",false);
            // Unlike most flags, primeiraVez, exigir_confirmacao_telefone,
            // exibir_cadastro_passageiro, configuracao_por_area, exibirMensagemDinamicaAtiva and
            // clienteValidado default to true when they were never saved.
            instance.primeiraVez= sharedPreferences.getBoolean("ClienteSetupObj_firstTime",true);
            instance.permiteAgendarCorrida= sharedPreferences.getBoolean("ClienteSetupObj_permitirAgendarCorrida",false);
            instance.exibir_endereco_desejado= sharedPreferences.getBoolean("ClienteSetupObj_ebed",false);
            instance.exigir_endereco_desejado= sharedPreferences.getBoolean("ClienteSetupObj_exed",false);
            instance.exibir_estimativa_corrida= sharedPreferences.getBoolean("ClienteSetupObj_exec",false);
            instance.habilita_auto_complete_app= sharedPreferences.getBoolean("ClienteSetupObj_haca",false);
            instance.estimativaPrefixada = sharedPreferences.getBoolean("ClienteSetupObj_prefixada",false);
            instance.fazSomenteEntregas = sharedPreferences.getBoolean("ClienteSetupObj_faz_somente_entregas", false);
            instance.siglaMoeda = sharedPreferences.getString("ClienteSetupObj_siglaMoeda","");
            instance.permite_alterar_senha = sharedPreferences.getBoolean("ClienteSetupObj_permite_alterar_senha",false);
            instance.permite_alterar_email = sharedPreferences.getBoolean("ClienteSetupObj_permite_alterar_email",false);
            instance.exigir_confirmacao_telefone = sharedPreferences.getBoolean("ClienteSetupObj_exigir_confirmacao_telefone", true);
            instance.exibir_cadastro_passageiro = sharedPreferences.getBoolean("ClienteSetupObj_exibir_cadastro_passageiro", true);
            instance.url_sobre = sharedPreferences.getString("ClienteSetupObj_url_sobre", "");
            instance.chave_google_api = sharedPreferences.getString("ClienteSetupObj_chave_google_api", "");
            instance.configuracao_por_area = sharedPreferences.getBoolean("ClienteSetupObj_configuracao_por_area", true);
            instance.usar_geocode_nativo_gps = sharedPreferences.getBoolean("ClienteSetupObj_usar_geocode_nativo_gps", false);

            instance.usar_geocode_nativo_input = sharedPreferences.getBoolean("ClienteSetupObj_usar_geocode_nativo_input", false);
            instance.usar_geocode_nativo_autocomplete = sharedPreferences.getBoolean("ClienteSetupObj_usar_geocode_nativo_autocomplete", false);
            instance.permitir_agendamento_multidestinos = sharedPreferences.getBoolean("ClienteSetupObj_permite_agendamento_multidestinos", false);
            instance.permitir_multidestinos = sharedPreferences.getBoolean("ClienteSetupObj_permite_multidestinos", false);
            instance.error_facebook_login = sharedPreferences.getBoolean("ClienteSetupObj_error_facebook_login", false);
            instance.termos_uso_habilitado = sharedPreferences.getBoolean("ClienteSetupObj_termos_uso_habilitado", false);
            instance.aceite_pendente = sharedPreferences.getBoolean("ClienteSetupObj_aceite_pendente", false);
            // The geocode URL and key, the autocomplete URL, the colour and the last-choice values
            // default to null rather than to an empty string.
            instance.geocode_api_url = sharedPreferences.getString("ClienteSetupObj_geocode_api_url", null);
            instance.geocode_api_key = sharedPreferences.getString("ClienteSetupObj_geocode_api_key", null);
            instance.autocomplete_api_url = sharedPreferences.getString("ClienteSetupObj_autocomplete_api_url", null);
            instance.cor_app = sharedPreferences.getString("ClienteSetupObj_cor_app", null);
            instance.exibirMensagemDinamicaAtiva = sharedPreferences.getBoolean("ClienteSetupObj_exibirMensagemDinamicaAtiva",true);
            instance.ultimo_tipo_pagamento_tipo = sharedPreferences.getString("ClienteSetupObj_ultimo_tipo_pagamento_tipo",null);
            instance.ultima_categoria_id = sharedPreferences.getString("ClienteSetupObj_ultima_categoria_id",null);
            instance.clienteValidado = sharedPreferences.getBoolean("ClienteSetupObj_cliente_validado", true);

            // Set only when the key exists, so the field stays null after salvar removed it.
            // Because contains() was checked first, the PlacesAutocompleteRequest default passed
            // here is not what ends up in the field.
            if(sharedPreferences.contains("ClienteSetupObj_autocomplete_delay")) {
                instance.autocomplete_delay = sharedPreferences.getInt("ClienteSetupObj_autocomplete_delay", PlacesAutocompleteRequest.AUTOCOMPLETE_REQUEST_DELAY);
            }
            instance.usarTelaEstimativasCategorias = sharedPreferences.getBoolean("ClienteSetupObj_usar_tela_estimativas_categorias", false);
            instance.permitirDinamicaProgramada = sharedPreferences.getBoolean("ClienteSetupObj_permitir_dinamica_programada", false);
            instance.usarReskinSelecaoEnderecos = sharedPreferences.getBoolean("ClienteSetupObj_usar_reskin_selecao_enderecos", false);
            instance.usarRedesignLogin = sharedPreferences.getBoolean("ClienteSetupObj_usar_redesign_login", false);
            instance.destacarVeiculoCondutor = sharedPreferences.getBoolean("ClienteSetupObj_destacar_veiculo_condutor", false);
            instance.enviarLogsCorrida = sharedPreferences.getBoolean("ClienteSetupObj_enviar_logs_corrida", false);
            instance.dinamizarBuscaPorMotoristas = sharedPreferences.getBoolean("ClienteSetupObj_dinamizar_busca_por_motoristas", false);
            instance.permitirCartaoApp = sharedPreferences.getBoolean("ClienteSetupObj_permitir_cartao_app", false);
            instance.permitirCarteiraCreditos = sharedPreferences.getBoolean("ClienteSetupObj_permitir_carteira_creditos", false);
            instance.usarReskinIconesCondutor = sharedPreferences.getBoolean("ClienteSetupObj_usar_reskin_icones_condutor", false);
            instance.permitirInformarObjetoPerdido = sharedPreferences.getBoolean("ClienteSetupObj_permitir_informar_objeto_perdido", false);
            // Same pattern as the autocomplete delay: a removed key leaves the balance null.
            if (sharedPreferences.contains("ClienteSetupObj_saldo_creditos")) {
                instance.saldoCreditos = sharedPreferences.getFloat("ClienteSetupObj_saldo_creditos", 0);
            }
            instance.exigirCpfPortadorCartao = sharedPreferences.getBoolean("ClienteSetupObj_exigir_cpf_portador_cartao", false);
            instance.enviarLogsDesenhoMarcador = sharedPreferences.getBoolean("ClienteSetupObj_enviar_logs_desenho_marcador", false);
            instance.exibirOpcaoGeneroCadastro = sharedPreferences.getBoolean("ClienteSetupObj_exigir_genero_passageiro", false);
            instance.bandeira_configuracao_id = sharedPreferences.getString("ClienteSetupObj_bandeira_configuracao_id","");
            instance.exigirFotoCliente = sharedPreferences.getBoolean("ClienteSetupObj_exigir_foto_cliente", false);
            instance.exibirFotoCliente = sharedPreferences.getBoolean("ClienteSetupObj_exibir_foto_cliente", false);
            instance.urlFotoPassageiro = sharedPreferences.getString("ClienteSetupObj_url_foto_passageiro", "");
            instance.permitirIndicacao = sharedPreferences.getBoolean("ClienteSetupObj_permitir_indicacao", false);

            instance.urlFotoAnuncio = sharedPreferences.getString("ClienteSetupObj_url_foto_anuncio", "");
            instance.urlAnuncio = sharedPreferences.getString("ClienteSetupObj_url_anuncio", "");

            instance.idUltimaNotificacao = sharedPreferences.getInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO, 0);
            instance.idUltimaNotificacaoVisualizada = sharedPreferences.getInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, 0);
            instance.exibirCentralNotificacoes = sharedPreferences.getBoolean(CLIENTE_SETUP_EXIBIR_CENTRAL_NOTIFICACOES, false);

            instance.exibirMuralCupons = sharedPreferences.getBoolean(CLIENTE_SETUP_EXIBIR_MURAL_CUPONS, false);
            instance.qtdCuponsBanner = sharedPreferences.getInt(CLIENTE_SETUP_QTD_CUPONS_BANNER, 0);

            // Reading uses Gson with BooleanJsonAdapter for Boolean values and a
            // HashMapJsonAdapter built for CategoriaObj.EstimativaPagamentoObj[] for HashMap
            // values. salvar writes with a plain Gson, so the stored JSON must remain readable
            // through these adapters.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Boolean.class, new BooleanJsonAdapter())
                    .registerTypeAdapter(HashMap.class, new HashMapJsonAdapter<>(CategoriaObj.EstimativaPagamentoObj[].class)).create();

            String json = "";
            // A missing key yields "", for which Gson returns null, so each array stays null until
            // something saves it.
            json = sharedPreferences.getString("ClienteSetupObj_tipoPagamento_json","");
            instance.tipo_pagamento =  gson.fromJson(json, TipoPagamentoObj[].class);

            json = sharedPreferences.getString("ClienteSetupObj_categorias_json","");
            instance.categorias =  gson.fromJson(json, CategoriaObj[].class);

            json = sharedPreferences.getString("ClienteSetupObj_filtrosSolicitacao_json","");
            instance.filtros_solicitacao =  gson.fromJson(json, EstimativasCategoriasObj.FiltroSolicitacao[].class);

            json = sharedPreferences.getString("ClienteSetupObj_filtrosSolicitacao_fcm_topics","");
            instance.fcmTopics =  gson.fromJson(json, String[].class);
        }
        return instance;
    }

    /**
     * Uses the login and the password carried by the LoginObj itself.
     */
    public void carregarFromLoginObj(Context context, LoginObj loginObj){
        carregarFromLoginObj(context, loginObj, loginObj.getLogin(), loginObj.getSenha());
    }

    /**
     * Takes the login and password from the caller, and the Facebook and SMS tokens from the
     * LoginObj.
     */
    public void carregarFromLoginObj(Context context, LoginObj loginObj, String login, String senha){
        carregarFromLoginObj(context, loginObj, login, senha, loginObj.getFbAccessToken(), loginObj.getTxmSmsToken());
    }

    /**
     * Classifies the login as "T" when Util.isTelefoneComMascara accepts it and as "E" otherwise.
     * It then copies the response through carregarFromLoginJson, which saves everything. A
     * non-empty Facebook token is stored in place of the password, leaving senha unchanged;
     * otherwise the given password is stored. The SMS token is overwritten only when non-empty, so
     * an earlier one survives a login without it.
     */
    public void carregarFromLoginObj(Context context, LoginObj loginObj, String login, String senha, String fbAccessToken, String txmSmsToken){
        setTipoLogin(Util.isTelefoneComMascara(login) ? "T" : "E");
        setEmail(loginObj.getResponse().getEmail());
        if(!Util.ehVazio(fbAccessToken)) {
            setFb_access_token(fbAccessToken);
        } else {
            setSenha(senha);
        }
        if (!Util.ehVazio(txmSmsToken)) {
            setSmsTxmToken(txmSmsToken);
        }

        if(loginObj.getResponse().getRenovarTokenPush()){
            ManagerUtil.refreshPushToken(context);
        }

        carregarFromLoginJson(context, loginObj.getResponse());
    }

    /**
     * Registration path: the response is applied as in a login, and then the saved addresses are
     * refreshed through EnderecoUtil using the application context.
     */
    public void carregarFromTratarPassageiroObj(CadastroActivity cadastroActivity, TratarPassageiroObj resultJson) {
        carregarFromLoginJson(cadastroActivity, resultJson.getResponse());
        EnderecoUtil.setMeusEnderecos(cadastroActivity.getApplicationContext());
    }

    /**
     * Copies the server's account record into the fields, marks the client as logged in,
     * reconciles push topics, saves, and then hands the history and cards to their own singletons.
     * getBandeira() and getFuncionario() are dereferenced directly, so the response must contain
     * both. The fleet counts as an aggregator for any agregadora value other than the string "0",
     * including null.
     */
    public void carregarFromLoginJson(Context context, LoginJson json) {
        setNome(json.getNome_razao());
        setBandeiraAgregradora(!"0".equals(json.getBandeira().getAgregadora()));
        setClienteID(json.getId());
        // CrashUtil receives the id right after it is set, so crash reports from this point on
        // carry the new client id.
        CrashUtil.setUserId(getClienteID());
        setEmail(json.getEmail());
        setCpf(json.getCpf());
        setGenero(json.getGenero());
        setAvaliacaoMedia(json.getAvaliacaoMedia());
        setTelefone(json.getTelefone());
        setStatus(json.getFuncionario().getStatus());
        setFuncionarioId(json.getFuncionario().getId());
        setAceita_ticket(json.getFuncionario().getAceitaTicket());
        setAceita_voucher(json.getFuncionario().getAceitaVoucher());
        setExigirAtivacaoCliente(json.getExigir_ativacao_cliente());
        setPermite_alterar_senha(json.getPermite_alterar_senha());
        setPermite_alterar_email(json.getPermite_alterar_email());
        setPossui_cobranca_pendente(json.getPossui_cobranca_pendente());
        setTipoCobrancaPendente(json.getTipoCobrancaPendente());
        setValorPagoCobrancaPendente(json.getValorPagoCobrancaPendente());
        setValorFinalCobrancaPendente(json.getValorFinalCobrancaPendente());
        setAceite_pendente(json.getAceite_pendente());
        setClienteValidado(json.getClienteValidado());
        setUrlFotoPassageiro(json.getUrlFotoCliente());
        // fotoRemovida and valorRecargaPrimeiroLogin are not written by salvar, so they hold only
        // until the process ends.
        setFotoRemovida(json.isFotoRemovida());
        setValorRecargaPrimeiroLogin(json.getValorCreditoPrimeiroLogin());
        setIdUltimaNotificacao(json.getIdUltimaNotificacao());

        // Set before salvar, so the stored record says the client is logged in.
        setLogado(true);

        // Each previously saved topic that is absent from the new list is unsubscribed, and
        // exceptions are swallowed so that one failure does not stop the rest. Example: old [a, b]
        // and new [b, c] unsubscribe a; the next loop then subscribes b and c.
        if(getFcmTopics() != null) {
            for (String topic : getFcmTopics()) {
                if (!ArrayUtils.contains(json.getFcm_topics(), topic)) {
                    try {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    } catch (Exception e) { }
                }
            }
        }

        // Every topic in the new list is subscribed again, including ones already subscribed, and
        // each attempt is logged. A null list subscribes nothing.
        if(json.getFcm_topics() != null) {
            for (String topic : json.getFcm_topics()) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    Util.log("Subscribing to " + topic);
                } catch (Exception e) {
                    Util.log("Erro ao se inscrever no tópico " + topic);
                }
            }
        }
        // The new list replaces the old one and is persisted by the salvar below. A null list
        // leaves nothing for the next reconciliation or doLogout to unsubscribe.
        setFcmTopics(json.getFcm_topics());

        if(json.getRenovarTokenPush()){
            ManagerUtil.refreshPushToken(context);
        }

        // salvar runs before the history and cards are handed over, so an exception in those later
        // calls still leaves the account data saved.
        salvar(context);
        ClienteHistoricoObj.getInstance(context).setHistorico(json.getHistorico(), context);
        ClienteCartoesObj.getInstance(context).setCartoes(json.getCartoes(), context);
    }

    /**
     * Applies the fleet configuration. It sets configBandeira in memory, copies flags, URLs and
     * limits from the response, saves, and then refreshes the static address list and the voucher
     * fleet list.
     */
    public void carregarFromBandeiraConfiguracaoObj(Context context, BandeiraConfiguracaoObj bandeiraConfiguracaoObj) {
        configBandeira = true;
        // Any exception while reading the caption, such as a null response, falls back to the
        // R.string.observacao text, the same default carregar uses.
        try {
            setLegendaObservacao(bandeiraConfiguracaoObj.getResponse().getLegenda_observacao());
        } catch (Exception e){
            setLegendaObservacao(context.getResources().getString(R.string.observacao));
        }

        setUsarTelaEstimativasCategorias(bandeiraConfiguracaoObj.getResponse().getUsarTelaEstimativasCategorias());
        setUsarReskinSelecaoEnderecos(bandeiraConfiguracaoObj.getResponse().isUsarReskinSelecaoEnderecos());
        setUsarRedesignLogin(bandeiraConfiguracaoObj.getResponse().getUsarRedesignLogin());
        setDestacarVeiculoCondutor(bandeiraConfiguracaoObj.getResponse().getDestacarVeiculoCondutor());
        setEnviarLogsCorrida(bandeiraConfiguracaoObj.getResponse().isEnviarLogsCorrida());
        setDinamizarBuscaPorMotoristas(bandeiraConfiguracaoObj.getResponse().getDinamizarBuscaPorMotoristas());
        setPermitirCartaoApp(bandeiraConfiguracaoObj.getResponse().isPermitirCartaoApp());
        setPermitirCarteiraCreditos(bandeiraConfiguracaoObj.getResponse().isPermitirCarteiraCreditos());
        setExigirCpfPortadorCartao(bandeiraConfiguracaoObj.getResponse().isExigirCpfPortadorCartao());

        // Payment types, categories, filters and the voucher and estimate flags are taken from
        // this response only while the estimates screen is off. When it is on,
        // carregarFromEstimativaCategoriasObj supplies them. The Boolean is unboxed here, so the
        // response must have set it.
        if (!getUsarTelaEstimativasCategorias()) {
            setTipo_pagamento(bandeiraConfiguracaoObj.getResponse().getTipo_pagamento());
            setCategorias(bandeiraConfiguracaoObj.getResponse().getCategorias());
            setFiltros_solicitacao(bandeiraConfiguracaoObj.getResponse().getFiltros_solicitacao());

            setVoucherObrigatorio(bandeiraConfiguracaoObj.getResponse().getNumero_voucher_obrigatorio());
            setExibeSerieVoucher(bandeiraConfiguracaoObj.getResponse().getExibe_serie_voucher());
            setSerieVoucherObrigatoria(bandeiraConfiguracaoObj.getResponse().getSerie_voucher_obrigatoria());
            setApenasEticket(bandeiraConfiguracaoObj.getResponse().getApenas_eticket());
            setExibir_estimativa_corrida(bandeiraConfiguracaoObj.getResponse().getExibir_estimativa_corrida());
            setEstimativaPrefixada(bandeiraConfiguracaoObj.getResponse().getEstimativa_prefixada_app());
        }

        // The settings from here on are applied whichever estimates mode is in use.
        setPermitidoAgendarCorrida(bandeiraConfiguracaoObj.getResponse().getPermite_agendamento_app());
        setPermitirDinamicaProgramada(bandeiraConfiguracaoObj.getResponse().getPermitirDinamicaProgramada());
        setObservacaoObrigatoria(bandeiraConfiguracaoObj.getResponse().getObservacao_obrigatoria_app());
        setPermiteSelecaoTaxista(bandeiraConfiguracaoObj.getResponse().getPermite_selecao_taxista_app());
        setExibir_endereco_desejado(bandeiraConfiguracaoObj.getResponse().getExibir_endereco_desejado());
        setExigir_endereco_desejado(bandeiraConfiguracaoObj.getResponse().getExigir_endereco_desejado());
        setHabilita_auto_complete_app(bandeiraConfiguracaoObj.getResponse().getHabilita_auto_complete_app());
        setSiglaMoeda(bandeiraConfiguracaoObj.getResponse().getSigla_moeda());
        setConfiguracao_por_area(bandeiraConfiguracaoObj.getResponse().getConfiguracao_por_area());
        setUsar_geocode_nativo_gps(bandeiraConfiguracaoObj.getResponse().getUsar_geocode_nativo_gps());

        setUsar_geocode_nativo_input(bandeiraConfiguracaoObj.getResponse().getUsar_geocode_nativo_input());
        setUsar_geocode_nativo_autocomplete(bandeiraConfiguracaoObj.getResponse().getUsar_geocode_nativo_autocomplete());
        setPermitir_agendamento_multidestinos(bandeiraConfiguracaoObj.getResponse().getPermitir_agendamento_multidestinos());
        setPermitirMultidestinos(bandeiraConfiguracaoObj.getResponse().getPermitir_multidestinos());
        setError_facebook_login(bandeiraConfiguracaoObj.getResponse().getError_facebook_login());
        setTipoBandeira(bandeiraConfiguracaoObj.getResponse().getTipo_bandeira());
        setExigirConfirmacaoTelefone(bandeiraConfiguracaoObj.getResponse().getExigir_confirmacao_telefone());
        setUrlSobre(bandeiraConfiguracaoObj.getResponse().getUrlSobre());
        setExibir_cadastro_passageiro(bandeiraConfiguracaoObj.getResponse().getExibir_cadastro_passageiro());

        setExigirCpfPassageiro(bandeiraConfiguracaoObj.getResponse().getExigir_cpf_passageiro());
        setExigir_cpf_passageiro_existente(bandeiraConfiguracaoObj.getResponse().getExigir_cpf_passageiro_existente());

        setGeocodeApiUrl(bandeiraConfiguracaoObj.getResponse().getGeocode_api_url());
        setGeocodeApiKey(bandeiraConfiguracaoObj.getResponse().getGeocode_api_key());
        setAutocompleteApiUrl(bandeiraConfiguracaoObj.getResponse().getAutocomplete_api_url());
        // A null delay here makes salvar remove the stored key, and getAutocompleteDelay then
        // returns null.
        setAutocompleteDelay(bandeiraConfiguracaoObj.getResponse().getAutocomplete_delay());
        setBandeiraConfiguracaoId(bandeiraConfiguracaoObj.getResponse().getBandeira_configuracao_id());
        setChaveGoogleApi(bandeiraConfiguracaoObj.getResponse().getChave_google_api());
        setCorApp(bandeiraConfiguracaoObj.getResponse().getCor_app());
        setTermos_uso_habilitado(bandeiraConfiguracaoObj.getResponse().getTermos_uso_habilitado());
        setFazSomenteEntregas(bandeiraConfiguracaoObj.getResponse().isFazSomenteEntregas());
        setUsarReskinIconesCondutor(bandeiraConfiguracaoObj.getResponse().isUsarReskinIconesCondutor());
        setPermitirInformarObjetoPerdido(bandeiraConfiguracaoObj.getResponse().isPermitirInformarObjetoPerdido());
        setEnviarLogsDesenhoMarcador(bandeiraConfiguracaoObj.getResponse().isEnviarLogsDesenhoMarcador());
        setExibirOpcaoGeneroCadastro(bandeiraConfiguracaoObj.getResponse().isExibirOpcaoGeneroCadastro());
        setExigirFotoCliente(bandeiraConfiguracaoObj.getResponse().isExigirFotoCliente());
        setExibirFotoCliente(bandeiraConfiguracaoObj.getResponse().isExibirFotoCliente());
        setPermitirIndicacao(bandeiraConfiguracaoObj.getResponse().isPermitirIndicacao());
        // A null panel makes salvar remove the three panel keys.
        setPainelPersonalizado(bandeiraConfiguracaoObj.getResponse().getPainelPersonalizado());

        setUrlFotoAnuncio(bandeiraConfiguracaoObj.getResponse().getUrlFotoAnuncio());
        setUrlAnuncio(bandeiraConfiguracaoObj.getResponse().getUrlAnuncio());

        // These two coupon limits are not part of salvar, so they exist only in memory until the
        // next configuration load.
        setDescontoCupomPrimeiraSolicitacao(bandeiraConfiguracaoObj.getResponse().getDescontoCupomPrimeiraSolicitacao());
        setValorMaximoCupomPrimeiraSolicitacao(bandeiraConfiguracaoObj.getResponse().getValorMaximoCupomPrimeiraSolicitacao());

        setExibirCentralNotificacoes(bandeiraConfiguracaoObj.getResponse().isExibirCentralNotificacoes());

        setExibirMuralCupons(bandeiraConfiguracaoObj.getResponse().isExibirMuralCupons());
        setQtdCuponsBanner(bandeiraConfiguracaoObj.getResponse().getQtdCuponsBanner());

        // Saving happens before the address list and the voucher fleet list are refreshed, so the
        // new configuration is stored even if those calls fail.
        salvar(context);
        ListaEnderecosObj.getStaticResponse(context);
        BandeiraUtil.setListaBandeiras(context, bandeiraConfiguracaoObj.getResponse().getBandeirasVoucher());
    }

    /**
     * Applies the category-estimates response. Each payment type receives the discount entries
     * that the first category returns for that type's code. The arrays and the voucher and
     * estimate flags then replace those from the fleet configuration, and everything is saved.
     * Payment types must be non-null, and categories must have an entry whenever there is at least
     * one type. Example: types t1 and t2 with categories [X, Y] take both discounts from X only.
     */
    public void carregarFromEstimativaCategoriasObj(Context context, EstimativasCategoriasObj estimativasCategoriasObj){
        TipoPagamentoObj[] tipoPagamentoObjs = estimativasCategoriasObj.getResponse().getTiposPagamento();
        CategoriaObj[] categoriaObjs = estimativasCategoriasObj.getResponse().getCategorias();
        for (TipoPagamentoObj tipoPagamento: tipoPagamentoObjs) {
            tipoPagamento.setDesconto_app(categoriaObjs[0].getEstimativaPagamentos(tipoPagamento.getTipo()));
        }

        setTipo_pagamento(tipoPagamentoObjs);
        setCategorias(categoriaObjs);
        setFiltros_solicitacao(estimativasCategoriasObj.getResponse().getFiltrosSolicitacao());
        setVoucherObrigatorio(estimativasCategoriasObj.getResponse().isNumeroVoucherObrigatorio());
        setExibeSerieVoucher(estimativasCategoriasObj.getResponse().getExibeSerieVoucher());
        setSerieVoucherObrigatoria(estimativasCategoriasObj.getResponse().isSerieVoucherObrigatoria());
        setApenasEticket(estimativasCategoriasObj.getResponse().isApenasEticket());
        setExibir_estimativa_corrida(estimativasCategoriasObj.getResponse().isExibirEstimativaCorrida());
        setEstimativaPrefixada(estimativasCategoriasObj.getResponse().isEstimativaPrefixadaApp());
        // A null balance from the response makes salvar remove the stored balance.
        setSaldoCreditos(estimativasCategoriasObj.getResponse().getSaldoCreditosMpay());
        setExibirMensagemDinamicaAtiva(estimativasCategoriasObj.getResponse().isExibirMensagemDinamicaAtiva());
        salvar(context);
    }

    /**
     * Applies only the signup-related flags (phone confirmation, CPF requirement, photo display
     * and requirement, referral) and then saves the full record.
     */
    public void carregarFromConfiguracaoCadastroObj(Context context, ConfiguracaoCadastroObj configuracaoCadastroObj) {
        setExigir_confirmacao_telefone(configuracaoCadastroObj.getResponse().isExigirConfirmacaoTelefone());
        setExigirCpfPassageiro(configuracaoCadastroObj.getResponse().isExigirCpfPassageiro());
        setExibirFotoCliente(configuracaoCadastroObj.getResponse().isExibirFotoCliente());
        setExigirFotoCliente(configuracaoCadastroObj.getResponse().isExigirFotoCliente());
        setPermitirIndicacao(configuracaoCadastroObj.getResponse().isPermitirIndicacao());

        salvar(context);
    }

    public String getClienteID() {
        return clienteID;
    }

    public void setClienteID(String clienteID) {
        this.clienteID = clienteID;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getTipoLogin() {
        return tipoLogin;
    }

    /**
     * A type that Util.ehVazio reports as empty becomes "E", the same default carregar uses.
     */
    public void setTipoLogin(String tipo) {
        this.tipoLogin = Util.ehVazio(tipo)?"E":tipo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFuncionarioId() {
        return funcionarioId;
    }

    public void setFuncionarioId(String funcionarioId) {
        this.funcionarioId = funcionarioId;
    }

    public String getAceita_ticket() {
        return aceita_ticket;
    }

    public void setAceita_ticket(String aceita_ticket) {
        this.aceita_ticket = aceita_ticket;
    }

    public String getAceita_voucher() {
        return aceita_voucher;
    }

    public void setAceita_voucher(String aceita_voucher) {
        this.aceita_voucher = aceita_voucher;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    /**
     * Returns the wrapper, which after carregar is never null because it defaults to false.
     */
    public Boolean isLogado() {
        return logado;
    }

    public void setLogado(Boolean logado) {
        this.logado = logado;
    }

    public Boolean getBandeiraAgregradora() {
        return bandeiraAgregradora;
    }

    public void setBandeiraAgregradora(Boolean bandeiraAgregradora) {
        this.bandeiraAgregradora = bandeiraAgregradora;
    }

    public String getAvaliacaoMedia() {
        return avaliacao_media;
    }

    public void setAvaliacaoMedia(String avaliacaoMedia) {
        this.avaliacao_media = avaliacaoMedia;
    }

    /**
     * Lighter than doLogout: it only sets logado to false and saves. Tokens, topics, the client id
     * and addresses stay as they are, and no screen is opened.
     */
    public static void forcarLogout(Context context) {
        ClienteSetupObj instance = ClienteSetupObj.carregar(context);
        instance.setLogado(false);
        instance.salvar(context);
    }

    public String getLegendaObservacao() {
        return legendaObservacao;
    }

    public void setLegendaObservacao(String legendaObservacao) {
        this.legendaObservacao = legendaObservacao;
    }

    public Boolean getObservacaoObrigatoria() {
        return observacaoObrigatoria;
    }

    public void setObservacaoObrigatoria(Boolean observacaoObrigatoria) {
        this.observacaoObrigatoria = observacaoObrigatoria;
    }

    public Boolean getPermiteSelecaoTaxista() {
        return permiteSelecaoTaxista;
    }

    public void setPermiteSelecaoTaxista(Boolean permiteSelecaoTaxista) {
        this.permiteSelecaoTaxista = permiteSelecaoTaxista;
    }

    public Boolean getVoucherObrigatorio() {
        return voucherObrigatorio;
    }

    public void setVoucherObrigatorio(Boolean voucherObrigatorio) {
        this.voucherObrigatorio = voucherObrigatorio;
    }

    public Boolean getExibeSerieVoucher() {
        return exibeSerieVoucher;
    }

    public void setExibeSerieVoucher(Boolean exibeSerieVoucher) {
        this.exibeSerieVoucher = exibeSerieVoucher;
    }

    public Boolean getSerieVoucherObrigatoria() {
        return serieVoucherObrigatoria;
    }

    public void setSerieVoucherObrigatoria(Boolean serieVoucherObrigatoria) {
        this.serieVoucherObrigatoria = serieVoucherObrigatoria;
    }

    public Boolean getExigirAtivacaoCliente() {
        return exigirAtivacaoCliente;
    }

    public void setExigirAtivacaoCliente(Boolean exigirAtivacaoCliente) {
        this.exigirAtivacaoCliente = exigirAtivacaoCliente;
    }

    public Boolean getApenasEticket() {
        return apenasEticket;
    }

    public void setApenasEticket(Boolean apenasEticket) {
        this.apenasEticket = apenasEticket;
    }

    public Boolean getPrimeiraVez() {
        return primeiraVez;
    }

    public void setPrimeiraVez(Boolean primeiraVez) {
        this.primeiraVez = primeiraVez;
    }

    /**
     * In-memory flag only; it is not saved and resets to false with a new process.
     */
    public boolean isForceLogout() {
        return forceLogout;
    }

    public void setForceLogout(boolean forceLogout) {
        this.forceLogout = forceLogout;
    }

    public String getMessageLogout() {
        return messageLogout;
    }

    public void setMessageLogout(String messageLogout) {
        this.messageLogout = messageLogout;
    }

    public String getTipoBandeira(){ return tipoBandeira; }

    public void setTipoBandeira(String tipoBandeira) { this.tipoBandeira = tipoBandeira; }

    public void setPermitidoAgendarCorrida(Boolean permiteAgendarCorrida) {
        this.permiteAgendarCorrida = permiteAgendarCorrida;
    }

    public Boolean isPermitidoAgendarCorrida(){ return permiteAgendarCorrida; }

    public Boolean getExibir_endereco_desejado() {
        return true;
    }

    public void setExibir_endereco_desejado(Boolean exibir_endereco_desejado) {
        this.exibir_endereco_desejado=exibir_endereco_desejado;
    }

    public Boolean getExigir_endereco_desejado() {
        return exigir_endereco_desejado;
    }

    public void setExigir_endereco_desejado(Boolean exigir_endereco_desejado) {
        this.exigir_endereco_desejado=exigir_endereco_desejado;
    }

    public Boolean getExibir_estimativa_corrida() {
        return exibir_estimativa_corrida;
    }

    public void setExibir_estimativa_corrida(Boolean exibir_estimativa_corrida) {
        this.exibir_estimativa_corrida = exibir_estimativa_corrida;
    }

    public Boolean getHabilita_auto_complete_app() {
        return habilita_auto_complete_app;
    }

    public void setHabilita_auto_complete_app(Boolean habilita_auto_complete_app) {
        this.habilita_auto_complete_app = habilita_auto_complete_app;
    }

    public void setEstimativaPrefixada(Boolean estimativaPrefixada) {
        this.estimativaPrefixada = estimativaPrefixada;
    }

    /**
     * Unboxes the Boolean field, so it must be non-null when called. carregar defaults it to
     * false.
     */
    public boolean getEstimativaPrefixada() {
        return estimativaPrefixada;
    }

    public boolean isFazSomenteEntregas() {
        return fazSomenteEntregas;
    }

    public void setFazSomenteEntregas(boolean fazSomenteEntregas) {
        this.fazSomenteEntregas = fazSomenteEntregas;
    }

    public void setTipo_pagamento(TipoPagamentoObj[] tipo_pagamento) {
        this.tipo_pagamento = tipo_pagamento;
    }

    public TipoPagamentoObj[] getTiposPagamento() {
        return tipo_pagamento;
    }

    /**
     * Returns the payment type whose isTipo accepts the code, and otherwise falls back to
     * getTipoPagamentoDefault. An unknown code therefore still yields a type whenever the list is
     * non-empty. Example: with [t1, t2] and t2 as the last choice, an unknown code returns t2.
     */
    public TipoPagamentoObj getTipoPagamento(String tipo) {
        if(tipo_pagamento != null) {
            for (TipoPagamentoObj tipoPagamento : tipo_pagamento) {
                if (tipoPagamento.isTipo(tipo)) {
                    return tipoPagamento;
                }
            }
        }
        return getTipoPagamentoDefault();
    }

    /**
     * Prefers the payment type last saved by salvarDadosNova, comparing codes with equals, and
     * otherwise returns the first entry. It returns null when the array is null or Util.ehVazio
     * reports it empty. Example: a last-choice code that is not in [t1, t2] returns t1.
     */
    public TipoPagamentoObj getTipoPagamentoDefault(){

        if(!Util.ehVazio(ultimo_tipo_pagamento_tipo) && tipo_pagamento != null) {
            for (TipoPagamentoObj tipoPagamento : tipo_pagamento) {
                if (tipoPagamento.getTipo().equals(ultimo_tipo_pagamento_tipo)) {
                    return tipoPagamento;
                }
            }
        }

        return !Util.ehVazio(tipo_pagamento)?tipo_pagamento[0]:null;
    }

    /**
     * Returns the discount entries of the first type whose code equals tipo, or null when none
     * matches. Unlike getTipoPagamento it does not check tipo_pagamento for null, so it needs a
     * loaded list.
     */
    public CategoriaObj.EstimativaPagamentoObj[] getDescontos(String tipo){
        for(int i = 0; i<tipo_pagamento.length;i++){
            TipoPagamentoObj tipoPagamentoObj = tipo_pagamento[i];
            if(tipoPagamentoObj.getTipo().equals(tipo)){
                return tipoPagamentoObj.getDesconto_app();
            }
        }
        return null;
    }

    public void setSiglaMoeda(String siglaMoeda) {
        this.siglaMoeda = siglaMoeda;
    }

    public String getSiglaMoeda() {
        return siglaMoeda;
    }

    public EstimativasCategoriasObj.FiltroSolicitacao[] getFiltros_solicitacao() {
        return filtros_solicitacao;
    }

    public void setFiltros_solicitacao(EstimativasCategoriasObj.FiltroSolicitacao[] filtros_solicitacao) {
        this.filtros_solicitacao = filtros_solicitacao;
    }

    /**
     * True only after carregarFromBandeiraConfiguracaoObj has run in the current process, because
     * the flag is not persisted.
     */
    public boolean hasConfigBandeira(){
        return configBandeira;
    }

    public void setConfigPosition(GPSDataObj configPosition) {
        this.configPosition = configPosition;
    }

    public GPSDataObj getConfigPosition() {
        return configPosition;
    }

    public Boolean getConfiguracao_por_area() {
        return configuracao_por_area;
    }

    public void setConfiguracao_por_area(Boolean configuracao_por_area) {
        this.configuracao_por_area = configuracao_por_area;
    }

    public void setExigirConfirmacaoTelefone(Boolean exigir_confirmacao_telefone) {
        this.exigir_confirmacao_telefone = exigir_confirmacao_telefone;
    }

    public Boolean getExigir_confirmacao_telefone() {
        return exigir_confirmacao_telefone;
    }

    public void setExigir_confirmacao_telefone(Boolean exigir_confirmacao_telefone) {
        this.exigir_confirmacao_telefone = exigir_confirmacao_telefone;
    }

    public Boolean getPermite_alterar_senha() {
        return permite_alterar_senha;
    }

    public void setPermite_alterar_senha(Boolean permite_alterar_senha) {
        this.permite_alterar_senha = permite_alterar_senha;
    }

    public Boolean getPermite_alterar_email() {
        return permite_alterar_email;
    }

    public void setPermite_alterar_email(Boolean permite_alterar_email) {
        this.permite_alterar_email = permite_alterar_email;
    }

    /**
     * A never-set value counts as true, so only an explicit setConfigBeforeLogin(false) makes this
     * return false.
     */
    public boolean isConfigBeforeLogin() {
        return configBeforeLogin == null || configBeforeLogin;
    }

    public void setConfigBeforeLogin(boolean configBeforeLogin) {
        this.configBeforeLogin = configBeforeLogin;
    }

    public Boolean getExibir_cadastro_passageiro() {
        return exibir_cadastro_passageiro;
    }

    public void setExibir_cadastro_passageiro(Boolean exibir_cadastro_passageiro) {
        this.exibir_cadastro_passageiro = exibir_cadastro_passageiro;
    }

    public String getUrlSobre() {
        return url_sobre;
    }

    public void setUrlSobre(String url_sobre) {
        this.url_sobre = url_sobre;
    }

    public void setChaveGoogleApi(String chave_google_api) {
        this.chave_google_api = chave_google_api;
    }

    public String getChave_google_api() {
        return chave_google_api;
    }

    public void setChave_google_api(String chave_google_api) {
        this.chave_google_api = chave_google_api;
    }

    public Boolean getExigirCpfPassageiro() {
        return exigir_cpf_passageiro;
    }

    public void setExigirCpfPassageiro(Boolean exigir_cpf_passageiro) {
        this.exigir_cpf_passageiro = exigir_cpf_passageiro;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getGenero() {
        return genero;
    }

    public void setGenero(String genero) {
        this.genero = genero;
    }

    public Boolean getExigirCpfPassageiroExistente() {
        return exigir_cpf_passageiro_existente;
    }

    public void setExigir_cpf_passageiro_existente(Boolean exigir_cpf_passageiro_existente) {
        this.exigir_cpf_passageiro_existente = exigir_cpf_passageiro_existente;
    }

    public void setCategorias(CategoriaObj[] categorias) {
        this.categorias = categorias;
    }

    public CategoriaObj[] getCategorias() {
        return categorias;
    }

    /**
     * True only for two or more categories. Null or a single category gives false.
     */
    public boolean temCategoriasDiferentes(){
        return this.categorias!=null && this.categorias.length>1;
    }

    /**
     * Picks, in order: the category whose id equals the last saved id, the first one whose
     * isDefault is true, and then the first entry. It returns null when categories is null and
     * expects a non-empty array otherwise. Example: ids [1, 2, 3], saved id "5" and category 2
     * flagged default returns category 2.
     */
    public CategoriaObj getCategoriaDefault(){
        if(this.categorias == null) return null;

        if(!Util.ehVazio(ultima_categoria_id)) {
            for (CategoriaObj categoria : categorias) {
                if (categoria.getId().equals(ultima_categoria_id)) {
                    return categoria;
                }
            }
        }

        for (CategoriaObj categoria : categorias) {
            if (categoria.isDefault()) {
                return categoria;
            }
        }

        return categorias[0];
    }

    /**
     * Returns the category whose id equals idCategoria. With no match, including a null id, it
     * returns getCategoriaDefault. Each category's getId() must be non-null because equals is
     * called on it.
     */
    public CategoriaObj getCategoria(String idCategoria){
        if(categorias!=null){
            for(CategoriaObj categoria:categorias){
                if(categoria.getId().equals(idCategoria)){
                    return categoria;
                }
            }
        }

        return getCategoriaDefault();
    }

    public void setGeocodeApiUrl(String geocodeApiUrl) {
        this.geocode_api_url = geocodeApiUrl;
    }

    public String getGeocodeApiUrl() {
        return geocode_api_url;
    }

    public String getAutocompleteApiUrl() { return autocomplete_api_url; }

    public void setAutocompleteApiUrl(String autocompleteApiUrl) { this.autocomplete_api_url=autocompleteApiUrl; }

    public Integer getAutocompleteDelay() {
        return autocomplete_delay;
    }

    public void setAutocompleteDelay(Integer delay) { this.autocomplete_delay=delay; }

    public void setBandeiraConfiguracaoId(String bandeirasConfiguracaoId) {
        this.bandeira_configuracao_id = bandeirasConfiguracaoId;
    }

    public String getBandeiraConfiguracaoId() {
        return bandeira_configuracao_id;
    }

    public void setPossui_cobranca_pendente(Boolean possui_cobranca_pendente) {
        this.possui_cobranca_pendente = possui_cobranca_pendente;
    }

    public Boolean getPossui_cobranca_pendente() {
        return possui_cobranca_pendente;
    }

    public String getFb_access_token() {
        return fb_access_token;
    }

    public void setFb_access_token(String fb_access_token) {
        this.fb_access_token = fb_access_token;
    }

    public String getSmsTxmToken() {
        return smsTxmToken;
    }

    public void setSmsTxmToken(String smsTxmToken) {
        this.smsTxmToken = smsTxmToken;
    }

    public String getIdentityLogin() {
        return identityLogin;
    }

    public void setIdentityLogin(String identityLogin) {
        this.identityLogin = identityLogin;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionTokenExpiresAt() {
        return sessionTokenExpiresAt;
    }

    public void setSessionTokenExpiresAt(String sessionTokenExpiresAt) {
        this.sessionTokenExpiresAt = sessionTokenExpiresAt;
    }

    public boolean getEnableSessionToken() {
        return enableSessionToken;
    }

    public void setEnableSessionToken(boolean enableSessionToken) {
        this.enableSessionToken = enableSessionToken;
    }

    public String[] getFcmTopics(){
        return fcmTopics;
    }

    public void setFcmTopics(String[] fcmTopics){
        this.fcmTopics = fcmTopics;
    }

    /**
     * Topics from the last login. carregarFromLoginJson diffs the next login's list against this
     * one, and doLogout unsubscribes every entry.
     */
    private String[] fcmTopics;

    public String getGeocodeApiKey() {
        return geocode_api_key;
    }

    /**
     * Falls back to the bundled map key string resource when the configured key is empty. The
     * stored field is left unchanged.
     */
    public String getProperGeocodeApiKey(Context context) {
        return Util.ehVazio(this.geocode_api_key) ? context.getString(R.string.map_key_gaudium_get) : this.geocode_api_key;
    }

    public void setGeocodeApiKey(String geocode_api_key) {
        this.geocode_api_key = geocode_api_key;
    }

    public Boolean getUsar_geocode_nativo_gps() {
        return usar_geocode_nativo_gps;
    }

    public void setUsar_geocode_nativo_gps(Boolean usar_geocode_nativo_gps) {
        this.usar_geocode_nativo_gps = usar_geocode_nativo_gps;
    }

    public Boolean getUsar_geocode_nativo_input() {
        return usar_geocode_nativo_input;
    }

    public void setUsar_geocode_nativo_input(Boolean usar_geocode_nativo_input) {
        this.usar_geocode_nativo_input = usar_geocode_nativo_input;
    }

    public Boolean getUsar_geocode_nativo_autocomplete() {
        return usar_geocode_nativo_autocomplete;
    }

    public void setUsar_geocode_nativo_autocomplete(Boolean usar_geocode_nativo_autocomplete) {
        this.usar_geocode_nativo_autocomplete = usar_geocode_nativo_autocomplete;
    }

    public Boolean getUsarTelaEstimativasCategorias() {
        return usarTelaEstimativasCategorias;
    }

    public void setUsarTelaEstimativasCategorias(Boolean usarTelaEstimativasCategorias) {
        this.usarTelaEstimativasCategorias = usarTelaEstimativasCategorias;
    }

    public Boolean getPermitirDinamicaProgramada() {
        return permitirDinamicaProgramada;
    }

    public void setPermitirDinamicaProgramada(Boolean permitirDinamicaProgramada) {
        this.permitirDinamicaProgramada = permitirDinamicaProgramada;
    }

    public Boolean isUsarReskinSelecaoEnderecos() {
        return usarReskinSelecaoEnderecos;
    }

    public void setUsarReskinSelecaoEnderecos(boolean usarReskinSelecaoEnderecos) {
        this.usarReskinSelecaoEnderecos = usarReskinSelecaoEnderecos;
    }

    public boolean getUsarRedesignLogin() {
        return usarRedesignLogin;
    }

    public void setUsarRedesignLogin(boolean usarRedesignLogin) {
        this.usarRedesignLogin = usarRedesignLogin;
    }

    /**
     * A null field reads as false, so callers never receive null from this getter.
     */
    public Boolean isDestacarVeiculoCondutor() {
        return destacarVeiculoCondutor != null && destacarVeiculoCondutor;
    }

    public void setDestacarVeiculoCondutor(Boolean destacarVeiculoCondutor) {
        this.destacarVeiculoCondutor = destacarVeiculoCondutor;
    }

    public boolean isDinamizarBuscaPorMotoristas() {
        return dinamizarBuscaPorMotoristas;
    }

    public void setDinamizarBuscaPorMotoristas(boolean dinamizarBuscaPorMotoristas) {
        this.dinamizarBuscaPorMotoristas = dinamizarBuscaPorMotoristas;
    }

    private boolean usarReskinIconesCondutor;
    public boolean isUsarReskinIconesCondutor() {
        return usarReskinIconesCondutor;
    }

    public void setUsarReskinIconesCondutor(boolean usarReskinIconesCondutor) {
        this.usarReskinIconesCondutor = usarReskinIconesCondutor;
    }

    public boolean isPermitirInformarObjetoPerdido() {
        return permitirInformarObjetoPerdido;
    }

    public void setPermitirInformarObjetoPerdido(boolean permitirInformarObjetoPerdido) {
        this.permitirInformarObjetoPerdido = permitirInformarObjetoPerdido;
    }

    private boolean exibirOpcaoGeneroCadastro;

    public boolean isExibirOpcaoGeneroCadastro() {
        return exibirOpcaoGeneroCadastro;
    }

    public void setExibirOpcaoGeneroCadastro(boolean exibirOpcaoGeneroCadastro) {
        this.exibirOpcaoGeneroCadastro = exibirOpcaoGeneroCadastro;
    }

    public boolean isExigirFotoCliente() {
        return exigirFotoCliente;
    }

    public void setExigirFotoCliente(boolean exigirFotoCliente) {
        this.exigirFotoCliente = exigirFotoCliente;
    }

    public boolean isExibirFotoCliente() {
        return exibirFotoCliente;
    }

    public void setExibirFotoCliente(boolean exibirFotoCliente) {
        this.exibirFotoCliente = exibirFotoCliente;
    }

    /**
     * Maps a six-digit hex colour code to its display name, matching case-insensitively through
     * toUpperCase. It uses the cor_app parameter, not the field. An empty or unlisted code returns
     * "Piscina" when Util.isTaxiExecutivo is true and "Amarelo" otherwise. Example: "ffc400"
     * becomes "FFC400" and returns "Amarelo".
     */
    public String getNomeCorApp(Context context, String cor_app){

        if(!Util.ehVazio(cor_app)) {
            switch (cor_app.toUpperCase()) {
                case "0C6094":
                    return "Azul";
                case "FFC400":
                    return "Amarelo";
                case "13D1FE":
                    return "Piscina";
                case "102B5E":
                    return "Executivo";
                case "3463B4":
                    return "Ardósia";
                case "297188":
                    return "Petróleo";
                case "00C0D9":
                    return "Acqua";
                case "F2C869":
                    return "Ouro";
                case "FF9C1B":
                    return "Laranja";
                case "000000":
                    return "Preto";
                case "7148CC":
                    return "Violeta";
                case "FF6BA9":
                    return "Rosa";
                case "CE3345":
                    return "Vermelho";
                case "E72F49":
                    return "Escarlate";
                case "E14F54":
                    return "Carmesim";
                case "BB1D44":
                    return "Carmim";
                case "FF9294":
                    return "Salmão";
                case "FF7A64":
                    return "Coral";
                case "FF7000":
                    return "Lírio";
                case "E48D4E":
                    return "Outono";
                case "8BC34A":
                    return "Natureza";
                case "59835D":
                    return "Amazônia";
                case "DC256C":
                    return "Magenta";
                case "951329":
                    return "Grená";
                case "04D7B1":
                    return "Esmeralda";
                case "007068":
                    return "Nobre";
                case "00B1B3":
                    return "Turquesa";
                case "0ED872":
                    return "Lima";
                case "E8A73A":
                    return "Caramelo";
                case "404857":
                    return "Chumbo";
                case "2C2C2C":
                    return "Grafite";
                case "02A862":
                    return "Verde";
                case "2B7AFF":
                    return "Cobalto";
                case "8A7BFC":
                    return "Lilás";
                case "8B2EC6":
                    return "Roxo";
            }
        }

        if(Util.isTaxiExecutivo(context)){
            return "Piscina";
        }

        return "Amarelo";
    }

    /**
     * Resolves the style resource for the app colour using the hex codes in the switch. When no
     * code matches, the field itself is rewritten to the fallback hex, so a later getCorApp or
     * salvar sees the fallback instead of the original value. Example: an empty colour becomes
     * "13D1FE" with the Piscina theme when Util.isTaxiExecutivo is true, and "FFC400" with the
     * Amarelo theme otherwise.
     */
    public int getCorAppTheme(Context context){

        // On a trial URL the field is first replaced by the locally chosen colour, which may be
        // null, and then falls through to the fallback below.
        if(EnvironmentUtil.isTrial(Util.getURL(context))){
            cor_app = getCorAppEscolhida(context);
        }

        if(!Util.ehVazio(cor_app)) {
            switch (cor_app.toUpperCase()) {
                case "0C6094":
                    return R.style.AppTheme_AzulTheme;
                case "FFC400":
                    return R.style.AppTheme_AmareloTheme;
                case "13D1FE":
                    return R.style.AppTheme_PiscinaTheme;
                case "102B5E":
                    return R.style.AppTheme_ExecutivoTheme;
                case "3463B4":
                    return R.style.AppTheme_ArdosiaTheme;
                case "297188":
                    return R.style.AppTheme_PetroleoTheme;
                case "00C0D9":
                    return R.style.AppTheme_AcquaTheme;
                case "F2C869":
                    return R.style.AppTheme_OuroTheme;
                case "FF9C1B":
                    return R.style.AppTheme_LaranjaTheme;
                case "000000":
                    return R.style.AppTheme_PretoTheme;
                case "7148CC":
                    return R.style.AppTheme_VioletaTheme;
                case "FF6BA9":
                    return R.style.AppTheme_RosaTheme;
                case "CE3345":
                    return R.style.AppTheme_VermelhoTheme;
                case "E72F49":
                    return R.style.AppTheme_EscarlateTheme;
                case "E14F54":
                    return R.style.AppTheme_CarmesimTheme;
                case "BB1D44":
                    return R.style.AppTheme_CarmimTheme;
                case "FF9294":
                    return R.style.AppTheme_SalmaoTheme;
                case "FF7A64":
                    return R.style.AppTheme_CoralTheme;
                case "FF355A":
                    return R.style.AppTheme_AmarantoTheme;
                case "FF7000":
                    return R.style.AppTheme_LirioTheme;
                case "E48D4E":
                    return R.style.AppTheme_OutonoTheme;
                case "8BC34A":
                    return R.style.AppTheme_NaturezaTheme;
                case "59835D":
                    return R.style.AppTheme_AmazoniaTheme;
                case "DC256C":
                    return R.style.AppTheme_MagentaTheme;
                case "951329":
                    return R.style.AppTheme_GrenaTheme;
                case "04D7B1":
                    return R.style.AppTheme_EsmeraldaTheme;
                case "007068":
                    return R.style.AppTheme_NobreTheme;
                case "00B1B3":
                    return R.style.AppTheme_TurquesaTheme;
                case "0ED872":
                    return R.style.AppTheme_LimaTheme;
                case "E8A73A":
                    return R.style.AppTheme_CarameloTheme;
                case "404857":
                    return R.style.AppTheme_ChumboTheme;
                case "2C2C2C":
                    return R.style.AppTheme_GrafiteTheme;
                case "02A862":
                    return R.style.AppTheme_VerdeTheme;
                case "2B7AFF":
                    return R.style.AppTheme_CobaltoTheme;
                case "8A7BFC":
                    return R.style.AppTheme_LilasTheme;
                case "8B2EC6":
                    return R.style.AppTheme_RoxoTheme;

            }
        }

        // The assignments here change cor_app in memory only. They reach storage at the next
        // salvar.
        if(Util.isTaxiExecutivo(context)){
            cor_app = "13D1FE";
            return R.style.AppTheme_PiscinaTheme;
        }

        cor_app = "FFC400";
        return R.style.AppTheme_AmareloTheme;
    }

    public String getCorApp() {
        return cor_app;
    }

    public void setCorApp(String cor_app) {
        this.cor_app = cor_app;
    }

    /**
     * Outside a trial URL it returns the field as it stands without touching storage. On a trial
     * URL it loads the stored choice, keyed by backend domain, and caches it in the field. A value
     * that Util.ehVazio reports as empty triggers another read on the next call.
     */
    public String getCorAppEscolhida(Context context){

        if(EnvironmentUtil.isTrial(Util.getURL(context))){
            if(Util.ehVazio(cor_app_escolhida)) {
                cor_app_escolhida = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).getString("ClienteSetupObj_cor_app_escolhida_" + EnvironmentUtil.getBackendDomain(context), null);
            }
        }

        return cor_app_escolhida;
    }

    /**
     * Writes synchronously under a key suffixed with the backend domain, so each trial backend
     * keeps its own colour, and updates the cache. Outside a trial URL it does nothing.
     */
    public void setCorAppEscolhida(Context context, String cor_app) {

        if (EnvironmentUtil.isTrial(Util.getURL(context))) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ClienteSetupObj_cor_app_escolhida_" + EnvironmentUtil.getBackendDomain(context), cor_app);
            editor.commit();
            cor_app_escolhida = cor_app;
        }
    }

    /**
     * The pending action is stored as its toString() form and parsed back with fromString. A
     * missing key reads as NONE.
     */
    public InAppAcaoPendenteEnum getInAppAcaoPendente(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return InAppAcaoPendenteEnum.fromString( sharedPreferences.getString("InAppReview_acao_pendente", InAppAcaoPendenteEnum.NONE.toString()));
    }

    /**
     * Uses commit(), so the value is on disk when this returns. The stored text is read back by
     * getInAppAcaoPendente.
     */
    public void setInAppAcaoPendente(Context context, InAppAcaoPendenteEnum acao_pendente) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("InAppReview_acao_pendente", acao_pendente.toString());
        editor.commit();
    }

    public NPSAcaoPendenteEnum getNPSAcaoPendente(Context context){

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return NPSAcaoPendenteEnum.toNPSAcaoPendenteEnum(sharedPreferences.getString("NPSReview_acao_pendente", NPSAcaoPendenteEnum.NONE.toString()));
    }

    /**
     * Returns {nota, feedback} only while the NPS state is PENDING, and an empty array otherwise.
     * A missing score reads as "0" and missing feedback as "". Example: after
     * setNPSAcaoPendente(ctx, 9, "ok") it returns {"9", "ok"}.
     */
    public String[] getNPSRespostaPendente(Context context){
        Boolean possuiPendencia = getNPSAcaoPendente(context) == NPSAcaoPendenteEnum.PENDING;
        if (possuiPendencia) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            String nota = sharedPreferences.getString("NPSReview_nota", "0");
            String feedback = sharedPreferences.getString("NPSReview_feedback", "");

            return new String[]{nota, feedback};
        }
        return new String[]{};
    }

    /**
     * Setting NONE also blanks the stored score and feedback in the same commit. Other states
     * leave them as they are.
     */
    public void setNPSAcaoPendente(Context context, NPSAcaoPendenteEnum acao_pendente) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(acao_pendente == NPSAcaoPendenteEnum.NONE){
            editor.putString("NPSReview_nota", "");
            editor.putString("NPSReview_feedback", "");
        }

        editor.putString("NPSReview_acao_pendente", acao_pendente.toString());
        editor.commit();
    }

    /**
     * Marks the NPS answer as pending and stores the score as a decimal string along with the
     * feedback. It makes two separate commits, the state first and the values second, so between
     * them the state is PENDING with the previous values.
     */
    public void setNPSAcaoPendente(Context context, int nota, String feedback) {
        this.setNPSAcaoPendente(context, NPSAcaoPendenteEnum.PENDING);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NPSReview_nota", String.valueOf(nota));
        editor.putString("NPSReview_feedback", feedback);
        editor.commit();
    }

    public void setPermitir_agendamento_multidestinos(Boolean permitir_agendamento_multidestinos) {
        this.permitir_agendamento_multidestinos = permitir_agendamento_multidestinos;
    }

    public Boolean getPermitir_agendamento_multidestinos() {
        return permitir_agendamento_multidestinos;
    }

    public Boolean getPermitirMultidestinos() {
        return permitir_multidestinos;
    }

    public void setPermitirMultidestinos(boolean permitir_multidestinos) {
        this.permitir_multidestinos = permitir_multidestinos;
    }

    public Boolean getError_facebook_login() {
        return error_facebook_login;
    }

    public void setError_facebook_login(Boolean error_facebook_login){
        this.error_facebook_login = error_facebook_login;
    }

    public boolean getAceite_pendente(){
        return aceite_pendente;
    }

    public void setAceite_pendente(boolean aceite_pendente){
        this.aceite_pendente = aceite_pendente;
    }

    public boolean getTermos_uso_habilitado(){
        return termos_uso_habilitado;
    }

    public void setTermos_uso_habilitado(boolean termos_uso_habilitado){
        this.termos_uso_habilitado = termos_uso_habilitado;
    }

    public boolean isPermitirCartaoApp() {
        return permitirCartaoApp;
    }

    public void setPermitirCartaoApp(boolean permitirCartaoApp) {
        this.permitirCartaoApp = permitirCartaoApp;
    }

    public boolean isEnviarLogsCorrida() {
        return enviarLogsCorrida;
    }

    public void setEnviarLogsCorrida(boolean enviarLogsCorrida) {
        this.enviarLogsCorrida = enviarLogsCorrida;
    }

    public boolean isPermitirCarteiraCreditos() {
        return permitirCarteiraCreditos;
    }

    public void setPermitirCarteiraCreditos(boolean permitirCarteiraCreditos) {
        this.permitirCarteiraCreditos = permitirCarteiraCreditos;
    }

    public Float getSaldoCreditos() {
        return saldoCreditos;
    }

    public void setSaldoCreditos(Float saldoCreditos) {
        this.saldoCreditos = saldoCreditos;
    }

    public boolean isExigirCpfPortadorCartao() {
        return exigirCpfPortadorCartao;
    }

    public void setExigirCpfPortadorCartao(boolean exigirCpfPortadorCartao) {
        this.exigirCpfPortadorCartao = exigirCpfPortadorCartao;
    }

    /**
     * Ends the session. It logs out of the Facebook SDK, stops location retrieval, clears the
     * session and push state in the singleton, saves it, clears addresses, the coupon and
     * notifications, and then opens the login screen in a new, cleared task. Storage and services
     * use the application context; the passed context builds the Intent and, when it is an
     * Activity, sets the transition.
     */
    public static void doLogout(Context context) {
        final Context applicationContext = context.getApplicationContext();

        LoginManager.getInstance().logOut();
        LocationGooglePlayRetriever.getInstance(applicationContext).stopRetrieval();
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(applicationContext);

        clienteSetupObj.setLogado(false);
        // Both review states are reset to NONE. For NPS this also blanks the stored score and
        // feedback through setNPSAcaoPendente.
        clienteSetupObj.setInAppAcaoPendente(applicationContext, InAppAcaoPendenteEnum.NONE);
        clienteSetupObj.setNPSAcaoPendente(applicationContext, NPSAcaoPendenteEnum.NONE);
        clienteSetupObj.setIdentityLogin(null);
        clienteSetupObj.setSessionToken(null);
        clienteSetupObj.setSessionTokenExpiresAt(null);
        clienteSetupObj.setClienteID(null);

        // Every saved topic is unsubscribed, with errors ignored, and the list is replaced by an
        // empty array. The next login's reconciliation then has nothing left to unsubscribe.
        if (clienteSetupObj.getFcmTopics() != null) {
            for (String topic : clienteSetupObj.getFcmTopics()) {
                try {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                } catch (Exception e) { }
            }
        }
        clienteSetupObj.setFcmTopics(new String[]{});

        // The position is cleared before the configuration refresh is requested through
        // RefreshDataUtil.
        clienteSetupObj.setConfigPosition(null);
        RefreshDataUtil.refreshConfigData(applicationContext, false, null);
        clienteSetupObj.setFb_access_token(null);
        clienteSetupObj.setSmsTxmToken(null);
        clienteSetupObj.setExigirAtivacaoCliente(true);
        // Saved before addresses are cleared and the login screen starts, so the stored record is
        // already logged out with the session fields null.
        clienteSetupObj.salvar(applicationContext);
        EnderecoObj.getInstanceOrigem().apagar();
        EnderecoObj.getInstanceDestino().apagar();
        FormaPagamentoSetupObj formaPagamentoSetupObj = FormaPagamentoSetupObj.carregar(applicationContext);
        formaPagamentoSetupObj.setCupom(null);

        final NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Intent i;

        // The choice depends on usarRedesignLogin as held in memory from the last configuration
        // load.
        if(clienteSetupObj.getUsarRedesignLogin()){
            i = new Intent(context, LoginActivity.class);
        } else{
            i = new Intent(context, LoginAntigoActivity.class);
        }

        // Starting an Activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        // Together with FLAG_ACTIVITY_CLEAR_TASK it discards the existing task, so Back cannot
        // return to logged-in screens.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(i);
        // A non-Activity context throws ClassCastException here. The exception is logged and the
        // rest of the logout still runs.
        try {
            ((Activity) context).overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        } catch (ClassCastException ex){
            CrashUtil.logException(ex);
        }

        // Resets the stored permission-denied flag to false at the very end, written
        // asynchronously with apply().
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PERMISSION_DENIED_BY_USER", false);
        editor.apply();
    }

    public Boolean isClienteValidado() {
        return clienteValidado;
    }

    public void setClienteValidado(Boolean clienteValidado) {
        this.clienteValidado = clienteValidado;
    }

    public void setEnviarLogsDesenhoMarcador(boolean enviarLogsDesenhoMarcador) {
        this.enviarLogsDesenhoMarcador = enviarLogsDesenhoMarcador;
    }

    public boolean isEnviarLogsDesenhoMarcador() {
        return enviarLogsDesenhoMarcador;
    }

    public boolean isExibirMensagemDinamicaAtiva() {
        return exibirMensagemDinamicaAtiva;
    }

    private void setExibirMensagemDinamicaAtiva(boolean exibirMensagemDinamicaAtiva) {
        this.exibirMensagemDinamicaAtiva = exibirMensagemDinamicaAtiva;
    }

    /**
     * True only when photos are shown, a photo URL exists and it has not been flagged as removed.
     * Example: exibirFotoCliente true with a URL but fotoRemovida true gives false.
     */
    public boolean possuiFotoPassageiro() {
        return exibirFotoCliente && !Util.ehVazio(urlFotoPassageiro) && !fotoRemovida;
    }

    public void setUrlFotoPassageiro(String urlFotoPassageiro) {
        this.urlFotoPassageiro = urlFotoPassageiro;
    }

    public String getUrlFotoPassageiro() {
        return urlFotoPassageiro;
    }

    public void setFotoRemovida(boolean fotoRemovida) {
        this.fotoRemovida = fotoRemovida;
    }

    public boolean isFotoRemovida() {
        return fotoRemovida;
    }

    private boolean primeiraVezSolicitandoFoto;
    /**
     * The key is suffixed with the current clienteID, so each client keeps its own flag. After
     * doLogout the id is null and the suffix becomes the text "null".
     */
    public void setPrimeiraVezSolicitandoFoto(Context context, boolean primeiraVezSolicitandoFoto) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ClienteSetupObj_primeira_vez_solicitando_foto_" + clienteID, primeiraVezSolicitandoFoto);
        editor.apply();
    }

    /**
     * Defaults to true for a client with no stored flag, and caches the read value in the field.
     */
    public boolean isPrimeiraVezSolicitandoFoto(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        primeiraVezSolicitandoFoto = sharedPreferences.getBoolean("ClienteSetupObj_primeira_vez_solicitando_foto_" + clienteID, true);
        return primeiraVezSolicitandoFoto;
    }

    public void setPermitirIndicacao(boolean permitirIndicacao) {
        this.permitirIndicacao = permitirIndicacao;
    }

    public boolean isPermitirIndicacao() {
        return permitirIndicacao;
    }

    /**
     * Always writes false. Once called, isPrimeiraVezExibindoAvisoCredito returns false for that
     * client id from then on.
     */
    public void setPrimeiraVezExibindoAvisoCredito(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ClienteSetupObj_primeira_vez_exibindo_aviso_credito_" + clienteID, false);
        editor.apply();
    }

    /**
     * Defaults to true until setPrimeiraVezExibindoAvisoCredito has run for the same client id.
     */
    public boolean isPrimeiraVezExibindoAvisoCredito(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("ClienteSetupObj_primeira_vez_exibindo_aviso_credito_" + clienteID, true);
    }

    public void setValorRecargaPrimeiroLogin(Float valorCreditoPrimeiroLogin) {
        this.valorRecargaPrimeiroLogin = valorCreditoPrimeiroLogin;
    }

    public Float getValorRecargaPrimeiroLogin() {
        return this.valorRecargaPrimeiroLogin;
    }

    public Float getDescontoCupomPrimeiraSolicitacao() {
        return descontoCupomPrimeiraSolicitacao;
    }

    public void setDescontoCupomPrimeiraSolicitacao(Float descontoCupomPrimeiraSolicitacao) {
        this.descontoCupomPrimeiraSolicitacao = descontoCupomPrimeiraSolicitacao;
    }

    public Float getValorMaximoCupomPrimeiraSolicitacao() {
        return valorMaximoCupomPrimeiraSolicitacao;
    }

    public void setValorMaximoCupomPrimeiraSolicitacao(Float valorMaximoCupomPrimeiraSolicitacao) {
        this.valorMaximoCupomPrimeiraSolicitacao = valorMaximoCupomPrimeiraSolicitacao;
    }

    public BandeiraConfiguracaoObj.PainelPersonalizado getPainelPersonalizado() {
        return painelPersonalizado;
    }

    public void setPainelPersonalizado(BandeiraConfiguracaoObj.PainelPersonalizado painelPersonalizado) {
        this.painelPersonalizado = painelPersonalizado;
    }

    public void setUrlFotoAnuncio(String urlFotoAnuncio) {
        this.urlFotoAnuncio =  urlFotoAnuncio;
    }

    public String getUrlFotoAnuncio() {
        return urlFotoAnuncio;
    }

    public void setUrlAnuncio(String urlAnuncio) {
        this.urlAnuncio =  urlAnuncio;
    }

    public String getUrlAnuncio() {
        return urlAnuncio;
    }

    public void setTipoCobrancaPendente(String tipoCobrancaPendente) {
        this.tipoCobrancaPendente = tipoCobrancaPendente;
    }

    /**
     * The three isTipoCobrancaPendente* checks compare against the fixed codes "C", "I" and "A".
     * equals is called on the literal, so a null type gives false.
     */
    public boolean isTipoCobrancaPendenteCancelamento() {
        return "C".equals(tipoCobrancaPendente);
    }

    public boolean isTipoCobrancaPendenteValorInsuficiente() {
        return "I".equals(tipoCobrancaPendente);
    }

    public boolean isTipoCobrancaPendenteAmbos() {
        return "A".equals(tipoCobrancaPendente);
    }

    public void setValorPagoCobrancaPendente(Float valorPagoCobrancaPendente) {
        this.valorPagoCobrancaPendente = valorPagoCobrancaPendente;
    }

    public Float getValorPagoCobrancaPendente() {
        return valorPagoCobrancaPendente;
    }

    public void setValorFinalCobrancaPendente(Float valorFinalCobrancaPendente) {
        this.valorFinalCobrancaPendente = valorFinalCobrancaPendente;
    }

    public Float getValorFinalCobrancaPendente() {
        return valorFinalCobrancaPendente;
    }

    public void setIdUltimaNotificacao(int idUltimaNotificacao) {
        this.idUltimaNotificacao = idUltimaNotificacao;
    }

    public int getIdUltimaNotificacao() {
        return idUltimaNotificacao;
    }

    public void setIdUltimaNotificacaoVisualizada(int idUltimaNotificacaoVisualizada) {
        this.idUltimaNotificacaoVisualizada = idUltimaNotificacaoVisualizada;
    }

    public int getIdUltimaNotificacaoVisualizada() {
        return idUltimaNotificacaoVisualizada;
    }

    public boolean isExibirCentralNotificacoes() {
        return exibirCentralNotificacoes;
    }

    public void setExibirCentralNotificacoes(boolean exibirCentralNotificacoes) {
        this.exibirCentralNotificacoes = exibirCentralNotificacoes;
    }

    /**
     * Updates the field and only its own key with apply(), avoiding a full salvar. A later salvar
     * writes the same value again.
     */
    public void salvarIdUltimaNotificacaoVisualizada(Context context, int idUltimaNotificacaoVisualizada) {
        this.setIdUltimaNotificacaoVisualizada(idUltimaNotificacaoVisualizada);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO_VISUALIZADA, idUltimaNotificacaoVisualizada);
        editor.apply();
    }

    /**
     * Same single-key update as the method above, for the last received notification id.
     */
    public void salvarIdUltimaNotificacao(Context context, int idUltimaNotificacao) {
        this.setIdUltimaNotificacao(idUltimaNotificacao);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CLIENTE_SETUP_ID_ULTIMA_NOTIFICACAO, idUltimaNotificacao);
        editor.apply();
    }

    public void setExibirMuralCupons(boolean exibirMuralCupons) {
        this.exibirMuralCupons = exibirMuralCupons;
    }

    public boolean isExibirMuralCupons() {
        return this.exibirMuralCupons;
    }

    /**
     * The Integer is unboxed into the int field, so it must be non-null.
     */
    public void setQtdCuponsBanner(Integer qtdCuponsBanner) {
        this.qtdCuponsBanner = qtdCuponsBanner;
    }

    /**
     * Updates the field and then persists only this key with apply(). The argument must be
     * non-null, since both the setter and putInt unbox it.
     */
    public void salvarQtdCuponsBanner(Context context, Integer qtdCuponsBanner) {
        this.setQtdCuponsBanner(qtdCuponsBanner);

        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(CLIENTE_SETUP_QTD_CUPONS_BANNER, qtdCuponsBanner);
        editor.apply();
    }

    public int getQtdCuponsBanner() {
        return qtdCuponsBanner;
    }
}
