/*
 * Holds the reply to a ride request. The outer object carries one SolicitarTaxiJson, which holds
 * the request id, the pix_copia_cola, valor_pix and tempo_expiracao values, and a nested
 * StatusSolicitacaoObj. StatusSolicitacaoObj keeps each display text in three language variants.
 * Its getNomeCorreto and getMensagem_clienteCorreta hand all three variants to
 * Util.getMessageFromIdioma, which picks the one to show. Both nested classes are inner
 * (non-static), so each instance is tied to an enclosing SolicitarTaxiObj.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.util.Util;

public class SolicitarTaxiObj extends SolicitacaoBaseObj {
	
	private SolicitarTaxiJson response;
	
	public SolicitarTaxiJson getResponse() {
		return response;
	}

	public void setResponse(SolicitarTaxiJson response) {
		this.response = response;
	}

	public class SolicitarTaxiJson   {
		private String pix_copia_cola;
		private String valor_pix;
		private String id;
		/**
		 * tempo_expiracao is a boxed Integer, so it stays null when the reply leaves it out;
		 * callers must check for null before unboxing it.
		 */
		private Integer tempo_expiracao;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public StatusSolicitacaoObj getStatusSolicitacao() {
			return statusSolicitacao;
		}
		/**
		 * The setter is named setStatus_solicitacao but the getter is getStatusSolicitacao; both
		 * use the statusSolicitacao field declared below.
		 */
		public void setStatus_solicitacao(StatusSolicitacaoObj statusSolicitacao) {
			this.statusSolicitacao = statusSolicitacao;
		}
		public String getCodigoPixCopiaCola() {
			return pix_copia_cola;
		}
		public void setCodigoPixCopiaCola(String pix_copia_cola) {
			this.pix_copia_cola = pix_copia_cola;
		}
		public String getValorPix() {
			return valor_pix;
		}
		public void setValorPix(String valor_pix) {
			this.valor_pix = valor_pix;
		}
		public Integer getTempoExpiracao() {
			return tempo_expiracao;
		}
		public void setTempoExpiracao(Integer tempo_expiracao) {
			this.tempo_expiracao = tempo_expiracao;
		}
		/**
		 * Declared after the accessors that use it; field order does not matter in Java, so the
		 * methods above still resolve to this field.
		 */
		private StatusSolicitacaoObj statusSolicitacao;
		
		
	}
	public class StatusSolicitacaoObj {
		private String nome;
		private String nome_es;
		private String nome_en;
		private String mensagem_cliente;
		private String mensagem_cliente_es;
		private String mensagem_cliente_en;
		private String status;
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		
		public String getMensagem_cliente() {
			return mensagem_cliente;
		}
		public void setMensagem_cliente(String mensagem_cliente) {
			this.mensagem_cliente = mensagem_cliente;
		}
		public String getMensagem_cliente_es() {
			return mensagem_cliente_es;
		}
		public void setMensagem_cliente_es(String mensagem_cliente_es) {
			this.mensagem_cliente_es = mensagem_cliente_es;
		}
		public String getMensagem_cliente_en() {
			return mensagem_cliente_en;
		}
		public void setMensagem_cliente_en(String mensagem_cliente_en) {
			this.mensagem_cliente_en = mensagem_cliente_en;
		}
		
		/**
		 * Passes the base, _en and _es messages in that order; Util.getMessageFromIdioma decides
		 * which one comes back.
		 */
		public String getMensagem_clienteCorreta() {
			return Util.getMessageFromIdioma(mensagem_cliente,mensagem_cliente_en,mensagem_cliente_es);
		}
		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}
		public String getNome_es() {
			return nome_es;
		}
		public void setNome_es(String nome_es) {
			this.nome_es = nome_es;
		}
		public String getNome_en() {
			return nome_en;
		}
		public void setNome_en(String nome_en) {
			this.nome_en = nome_en;
		}
		
		/**
		 * Uses the same selection as getMensagem_clienteCorreta, applied to the nome, nome_en and
		 * nome_es variants.
		 */
		public String getNomeCorreto() {
			return Util.getMessageFromIdioma(nome,nome_en,nome_es);
		}
		
	}
	
}
