/*
 * Carries a passenger account request. The top-level fields hold tokens, the version, the terms
 * and privacy ids, bandeira_id, and the LoginJson reply in response. A nested
 * TratarPassageiroCliente holds the personal and password data, and most personal accessors on the
 * outer class just forward to that cliente instance. cliente, user_id, op and smsCode are
 * transient, so Java serialization and any serializer that honours the modifier leave them out.
 * Only the other fields travel with a serialized object.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class TratarPassageiroObj extends DefaultObj {

	/**
	 * Created together with the outer object, so the forwarding accessors below have a target from
	 * construction on.
	 */
	private transient TratarPassageiroCliente cliente = new TratarPassageiroCliente();
	
	private String fb_access_token;
	
	private String txm_sms_token;
	
	private transient String user_id;
	
	private String versao;
	
	/**
	 * A boxed Boolean that starts at false instead of null, so getTermo_enviado returns false
	 * until it is set; setTermo_enviado(null) can still make it null.
	 */
	private Boolean termo_enviado = false;
	
	private String termos_uso_id;
	
	private String politica_privacidade_id;
	
	private String bandeira_id;
	
	private transient String op;
	
	private transient String smsCode;
	
	/**
	 * A fixed serialVersionUID keeps serialized instances compatible while this value stays the
	 * same; changing it makes data serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 5852489845662378873L;
	
	private LoginJson response;
	
	/**
	 * The setter name differs from the field: it writes fb_access_token, which getFb_access_token
	 * reads back.
	 */
	public void setFbAccessToken(String accessToken) {
		this.fb_access_token = accessToken;
	}
	
	public String getFb_access_token() {
		return fb_access_token;
	}
	
	public String getTxm_sms_token() {
		return txm_sms_token;
	}

	/**
	 * Despite the setter name, this stores the value in txm_sms_token, which getTxm_sms_token
	 * reads.
	 */
	public void setTxmAccessToken(String txm_sms_token) {
		this.txm_sms_token = txm_sms_token;
	}

	
	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public Boolean getTermo_enviado() {
		return termo_enviado;
	}

	public void setTermo_enviado(Boolean termo_enviado) {
		this.termo_enviado = termo_enviado;
	}

	public String getTermos_uso_id() {
		return termos_uso_id;
	}

	public void setTermos_uso_id(String termos_uso_id) {
		this.termos_uso_id = termos_uso_id;
	}

	public String getPolitica_privacidade_id() {
		return politica_privacidade_id;
	}

	public void setPolitica_privacidade_id(String politica_privacidade_id) {
		this.politica_privacidade_id = politica_privacidade_id;
	}
	
	public String getBandeiraId() {
		return bandeira_id;
	}

	public void setBandeiraId(String bandeiraId) {
		this.bandeira_id = bandeiraId;
	}

	public LoginJson getResponse() {
		return response;
	}

	public void setResponse(LoginJson response) {
		this.response = response;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	
	public TratarPassageiroCliente getCliente() {
		return cliente;
	}

	/**
	 * From here on, the personal-data accessors forward to cliente; the values live only there,
	 * not in fields of this class.
	 */
	public String getTelefone() {
		return this.cliente.getTelefone();
	}
	
	public void setTelefone(String telefone) {
		this.cliente.setTelefone(telefone);
	}
	
	/**
	 * Write-only on the outer class: no forwarding getter exists, so read the value back through
	 * getCliente().getCodigoIndicacao().
	 */
	public void setCodigoIndicacao(String codigoIndicacao) {
		this.cliente.setCodigoIndicacao(codigoIndicacao);
	}
	
	/**
	 * Reads the cliente field nome; no field is named nome_razao.
	 */
	public String getNome_razao() {
		return this.cliente.getNome_razao();
	}
	
	public void setNome_razao(String nome_razao) {
		this.cliente.setNome_razao(nome_razao);
	}
	
	public String getSenha() {
		return this.cliente.getSenha();
	}
	public void setSenha(String senha) {
		this.cliente.setSenha(senha);
	}
	
	public String getEmail() {
		return this.cliente.getEmail();
	}
	
	public void setEmail(String email) {
		this.cliente.setEmail(email);
	}
	
	public String getLogin() {
		return this.cliente.getLogin();
	}
	
	public void setLogin(String login) {
		this.cliente.setLogin(login);
	}
	
	public String getSenha_atual() {
		return this.cliente.getSenha_atual();
	}
	
	public void setSenha_atual(String senha_atual) {
		this.cliente.setSenha_atual(senha_atual);
	}
	
	public String getSenha_nova() {
		return this.cliente.getSenha_nova();
	}
	
	public void setSenha_nova(String senha_nova) {
		this.cliente.setSenha_nova(senha_nova);
	}
	
	/**
	 * op and smsCode are transient and kept only on this object; unlike the personal data, they
	 * are not forwarded to cliente.
	 */
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
	
	public String getSmsCode() {
		return smsCode;
	}

	public String getCpf() {
		return this.cliente.getCpf();
	}
	
	public void setCpf(String cpf) {
		this.cliente.setCpf(cpf);
	}
	
	public String getGenero() {
		return this.cliente.getGenero();
	}
	
	public void setGenero(String genero) {
		this.cliente.setGenero(genero);
	}
	
	/**
	 * An inner (non-static) class, so each instance keeps a reference to its enclosing
	 * TratarPassageiroObj. It holds the fields the outer accessors forward to, including
	 * senha_atual and senha_nova next to senha.
	 */
	public class TratarPassageiroCliente {
		private String telefone;
		private String nome;
		private String senha;
		private String email;
		private String login;
		private String cpf;
		private String genero;
		private String codigo_indicacao;
		
		private String senha_atual;
		
		private String senha_nova;
		
		public String getEmail() {
			return email;
		}
		
		public void setEmail(String email) {
			this.email = email;
		}
		
		public String getSenha() {
			return senha;
		}
		public void setSenha(String senha) {
			this.senha = senha;
		}
		
		public String getTelefone() {
			return telefone;
		}
		public void setTelefone(String telefone) {
			this.telefone = telefone;
		}
		/**
		 * Gets and sets the field nome; the _razao part exists only in the accessor names.
		 */
		public String getNome_razao() {
			return nome;
		}
		public void setNome_razao(String nome_razao) {
			this.nome = nome_razao;
		}

		public String getLogin() {
			return login;
		}

		public void setLogin(String login) {
			this.login = login;
		}

		public String getSenha_atual() {
			return senha_atual;
		}

		public void setSenha_atual(String senha_atual) {
			this.senha_atual = senha_atual;
		}

		public String getSenha_nova() {
			return senha_nova;
		}

		public void setSenha_nova(String senha_nova) {
			this.senha_nova = senha_nova;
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
		
		public String getCodigoIndicacao() {
			return codigo_indicacao;
		}
		
		public void setCodigoIndicacao(String codigoIndicacao) {
			this.codigo_indicacao = codigoIndicacao;
		}
		
	}

}
