/*
 * Carries the server's reply to a login: identity and contact data, client status, pending
 * acceptance, history and cards, employee and brand links, permission flags, push topics, photo, a
 * temporary access token, first-login credit and coupon figures, pending-charge details and the
 * last notification id. Most accessors return fields as stored, but a few turn raw values into
 * booleans with defaults so callers need no null checks. getNome and getNome_razao share the nome
 * field. identity_login and renovar_token_push have no setter, so outside code can fill them only
 * by setting the fields directly.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class LoginJson {
	
	// PENDENTE DE AMBOS OS TIPOS
	public static final String TIPO_COBRANCA_PENDENTE_AMBOS = "A";
	
	// PENDENTE DE VALOR INSUFICIENTE
	public static final String TIPO_COBRANCA_PENDENTE_VALOR_INSUFICIENTE = "I";
	
	// PENDENTE DE CANCELAMENTO
	public static final String TIPO_COBRANCA_PENDENTE_CANCELAMENTO = "C";

	private String id;
	private String email;
	private String nome;
	private String telefone;
	private String mensagem;
	/**
	 * Has a getter but no setter in this class.
	 */
	private String identity_login;

	/**
	 * Kept as the raw string; getExigir_ativacao_cliente turns it into a boolean.
	 */
	private String exigir_ativacao_cliente;
	private String status_cliente;

	/**
	 * Primitive, so it is false when never set.
	 */
	private boolean aceite_pendente;
	/**
	 * Raw flag string; getRenovarTokenPush treats only "1" as true.
	 */
	private String renovar_token_push;

	/**
	 * The getters hand back this same array reference, so a change made by a caller shows here
	 * too; the field is null when absent.
	 */
	private ClienteHistoricoObj.HistoricoPassageiro[] historico;
	private ClienteCartoesObj.CartaoObj[] cartoes;

	private String avaliacao_media;

	private LoginObj.Funcionario funcionario;

	private String cpf;

	private String genero;

	private LoginObj.Bandeira bandeira;

	private Boolean permite_alterar_senha;
	private Boolean permite_alterar_email;

	/**
	 * Same array-sharing rule as historico and cartoes.
	 */
	private String[] fcm_topics;

	private String url_foto;

	/**
	 * Primitive, so it defaults to false.
	 */
	private boolean foto_removida;

	private String temporary_access_token;
	
	/**
	 * Wrapper Floats: they stay null when absent, and the getters return null rather than 0.
	 */
	private Float valor_credito_primeiro_login;
	private Float desconto_cupom_primeira_solicitacao;
	private Float valor_maximo_cupom_primeira_solicitacao;
	
	/**
	 * Raw code string; nothing here checks it against the TIPO_COBRANCA constants.
	 */
	private String tipo_cobranca_pendente;
	/**
	 * The getter maps null to false.
	 */
	private Boolean possui_cobranca_pendente;
	private Float valor_pago_cobranca_pendente;
	private Float valor_final_cobranca_pendente;

	/**
	 * Primitive int, so it is 0 when never set.
	 */
	private int id_ultima_notificacao;
	/**
	 * The getter returns this as stored, so null is possible.
	 */
	private Boolean cliente_validado;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

    public String getIdentityLogin() {
        return identity_login;
    }

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Reads the same nome field as getNome, so a set through either name changes both.
	 */
	public String getNome_razao() {
		return nome;
	}

	public void setNome_razao(String nome) {
		this.nome = nome;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public LoginObj.Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(LoginObj.Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
	
	/**
	 * True when Util.ehVazio rejects the value and the value is not exactly "0". For example, "1"
	 * gives true and "0" gives false. The result is autoboxed from a boolean, so it is never null.
	 */
	public Boolean getExigir_ativacao_cliente() {
        return !Util.ehVazio(exigir_ativacao_cliente) && !("0".equals(exigir_ativacao_cliente));
    }

    public void setExigir_ativacao_cliente(String exigir_ativacao_cliente) {
        this.exigir_ativacao_cliente = exigir_ativacao_cliente;
    }

    public ClienteHistoricoObj.HistoricoPassageiro[] getHistorico() {
        return historico;
    }

    public void setHistorico(ClienteHistoricoObj.HistoricoPassageiro[] historico) {
        this.historico = historico;
    }

    public ClienteCartoesObj.CartaoObj[] getCartoes() {
        return cartoes;
    }

    public void setCartoes(ClienteCartoesObj.CartaoObj[] cartoes) {
        this.cartoes = cartoes;
    }

    public LoginObj.Bandeira getBandeira() {
        return bandeira;
    }

    public void setBandeira(LoginObj.Bandeira bandeira) {
        this.bandeira = bandeira;
    }

    /**
     * Unlike getPermite_alterar_email this has no default, so it returns null when the field was
     * never set.
     */
    public Boolean getPermite_alterar_senha(){
        return permite_alterar_senha;
    }
    
    public void setPermite_alterar_senha(Boolean permite_alterar_senha){
        this.permite_alterar_senha = permite_alterar_senha;
    }

    /**
     * Maps null to false: an unset field gives false and Boolean.TRUE gives true.
     */
    public Boolean getPermite_alterar_email(){
        return permite_alterar_email != null ? permite_alterar_email : false;
    }
    
    public void setPermite_alterar_email(Boolean permite_aleterar_email){
        this.permite_alterar_email = permite_aleterar_email;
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

	public String getAvaliacaoMedia() {
		return avaliacao_media;
	}

	public void setAvaliacaoMedia(String avaliacao_media) {
		this.avaliacao_media = avaliacao_media;
	}

	public String getStatus_cliente() {
		return status_cliente;
	}

	public void setStatus_cliente(String status_cliente) {
		this.status_cliente = status_cliente;
	}

	/**
	 * Same null-to-false default as getPermite_alterar_email.
	 */
	public Boolean getPossui_cobranca_pendente() {
		return possui_cobranca_pendente != null ? possui_cobranca_pendente : false;
	}

	public void setPossui_cobranca_pendente(Boolean possui_cobranca_pendente) {
		this.possui_cobranca_pendente = possui_cobranca_pendente;
	}

	public String[] getFcm_topics() {
		return fcm_topics;
	}

	public void setFcm_topics(String[] fcm_topics) {
		this.fcm_topics = fcm_topics;
	}
	
	/**
	 * Calls equals on the literal, so a null field gives false instead of an exception. "true" or
	 * "01" also give false.
	 */
	public Boolean getRenovarTokenPush() {
		return "1".equals(renovar_token_push);
	}

	public boolean getAceite_pendente() {
		return aceite_pendente;
	}

	public void setAceite_pendente(boolean aceite_pendente) {
		this.aceite_pendente = aceite_pendente;
	}

	public Boolean getClienteValidado(){
	    return cliente_validado;
    }

    public void setClienteValidado(Boolean cliente_validado){
	    this.cliente_validado = cliente_validado;
    }

	public String getUrlFotoCliente() {
		return url_foto;
	}

	public void setUrlFotoCliente(String url_foto) {
		this.url_foto = url_foto;
	}

	public boolean isFotoRemovida() {
		return foto_removida;
	}

	public void setFotoRemovida(boolean foto_removida) {
		this.foto_removida = foto_removida;
	}
	
	public String getTemporaryAccessToken() {
		return temporary_access_token;
	}

	public void setTemporaryAccessToken(String temporary_access_token) {
		this.temporary_access_token = temporary_access_token;
	}
	
	public Float getValorCreditoPrimeiroLogin() {
		return valor_credito_primeiro_login;
	}

	public void setValorCreditoPrimeiroLogin(Float valor_credito_primeiro_login) {
		this.valor_credito_primeiro_login = valor_credito_primeiro_login;
	}

	public String getTipoCobrancaPendente() {
		return tipo_cobranca_pendente;
	}

	public void setTipoCobrancaPendente(String tipo_cobranca_pendente) {
		this.tipo_cobranca_pendente = tipo_cobranca_pendente;
	}

	public Float getValorPagoCobrancaPendente() {
		return valor_pago_cobranca_pendente;
	}

	public void setValorPagoCobrancaPendente(Float valor_pago_cobranca_pendente) {
		this.valor_pago_cobranca_pendente = valor_pago_cobranca_pendente;
	}

	public Float getValorFinalCobrancaPendente() {
		return valor_final_cobranca_pendente;
	}

	public void setValorFinalCobrancaPendente(Float valor_final_cobranca_pendente) {
		this.valor_final_cobranca_pendente = valor_final_cobranca_pendente;
	}

	public int getIdUltimaNotificacao(){
	    return id_ultima_notificacao;
    }

    public void setIdUltimaNotificacao(int id_ultima_notificacao){
	    this.id_ultima_notificacao = id_ultima_notificacao;
    }
}
