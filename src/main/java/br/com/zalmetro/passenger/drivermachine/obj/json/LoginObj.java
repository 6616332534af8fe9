/*
 * Holds the data for a login call: login, user id, password, login type, an SMS code and token, a
 * social access token, OS version, carrier, model and version, with the reply stored in response
 * as a LoginJson. The login type falls back to TIPO_LOGIN_EMAIL on both read and write, so the
 * accessors never yield null. The nested Funcionario and Bandeira types are the shapes LoginJson
 * uses for its employee and brand data.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class LoginObj extends DefaultObj {
	
	public static final String TIPO_LOGIN_EMAIL = "E";
	public static final String TIPO_LOGIN_TELEFONE = "T";
	
	/**
	 * Changing this value makes instances serialized under the old value incompatible.
	 */
	private static final long serialVersionUID = -3519027222594660794L;
	
	/**
	 * Transient: the login, user id and password are left out when this object is serialized,
	 * while response and the other fields are kept.
	 */
	private transient String login;
	private transient String user_id;
	private transient String senha;
	private LoginJson response;
	private String smsCode;
	private String txmSmsToken;
	private String tipoLogin;
	private String fb_access_token;

	private String versao_so;
	private String operadora;

	/**
	 * Typed Object: setModelo accepts only a String, setVersao accepts anything, and both getters
	 * return Object, so callers must cast.
	 */
	private Object modelo;
	private Object versao;

	public LoginObj() {
		super();
	}
	
	public Object getVersao() {
		return versao;
	}
	
	public void setVersao(Object versao) {
		this.versao = versao;
	}
	
	public String getFbAccessToken() {
		return fb_access_token;
	}
	
	public void setFb_access_token(String fb_access_token) {
		this.fb_access_token = fb_access_token;
	}
	
	public void setModelo(String modelo) {
		this.modelo = modelo;
	}
	
	public void setVersao_so(String versao_so) {
		this.versao_so = versao_so;
	}
	
	public String getVersao_so() {
		return versao_so;
	}
	
	public void setOperadora(String operadora) {
		this.operadora = operadora;
	}
	
	public String getOperadora() {
		return operadora;
	}
	
	public Object getModelo() {
		return modelo;
	}
	
	public String getSmsCode() {
		return smsCode;
	}
	
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
	
	public String getTxmSmsToken() {
		return txmSmsToken;
	}
	
	public void setTxmSmsToken(String txmSmsToken) {
		this.txmSmsToken = txmSmsToken;
	}
	
	/**
	 * A null field falls back to "E", so a fresh object reports TIPO_LOGIN_EMAIL.
	 */
	public String getTipoLogin() {
		return tipoLogin != null ? tipoLogin : TIPO_LOGIN_EMAIL;
	}
	
	/**
	 * Null is stored as "E" too, so a later read can't tell an explicit null from an email login.
	 */
	public void setTipoLogin(String tipoLogin) {
		this.tipoLogin = tipoLogin != null ? tipoLogin : TIPO_LOGIN_EMAIL;
	}
	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
	    this.user_id = user_id;
    }

	public String getLogin() {
	    return login;
    }

    public void setLogin(String login){
	    this.login = login;
    }

	public String getSenha() {
	    return senha;
    }

    public void setSenha(String senha){
	    this.senha = senha;
    }

	public LoginJson getResponse() {
        return response;
    }

    public void setResponse(LoginJson response) {
        this.response = response;
    }

    /**
     * Inner and not static, so creating one with new needs an enclosing LoginObj instance. Every
     * field is a string kept as given.
     */
    public class Funcionario {
		private String id;
		private String status;
		private String aceita_ticket;
		private String aceita_voucher;
		private String empresa_id;
		private String centro_custo_id;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getAceitaTicket() {
			return aceita_ticket;
		}

		public void setAceitaTicket(String aceita_ticket) {
			this.aceita_ticket = aceita_ticket;
		}

		public String getAceitaVoucher() {
			return aceita_voucher;
		}

		public void setAceitaVoucher(String aceita_voucher) {
			this.aceita_voucher = aceita_voucher;
		}

		public String getEmpresa_id() {
			return empresa_id;
		}

		public void setEmpresa_id(String empresa_id) {
			this.empresa_id = empresa_id;
		}

		public String getCentro_custo_id() {
			return centro_custo_id;
		}

		public void setCentro_custo_id(String centro_custo_id) {
			this.centro_custo_id = centro_custo_id;
		}
	}

	/**
	 * Also an inner class, with the same enclosing-instance rule as Funcionario.
	 */
	public class Bandeira {
		private String agregadora;

		public String getAgregadora() {
			return agregadora;
		}

		public void setAgregadora(String agregadora) {
			this.agregadora = agregadora;
		}
	}
}
