/*
 * Holds one record about drawing a taxi marker: the request, client and user ids, the taxi's
 * coordinates, two times, alignment and animation flags, a free-text note, an origin and a request
 * status. Callers fill it through the setters and read it back through the getters, and nothing is
 * computed. Ten of the twelve fields are transient, so Java serialization, and any serializer that
 * honours that modifier, carries only origem and status_solicitacao.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class LogDesenhoMarcadorObj extends DefaultObj {
	
	/**
	 * Transient: left out when this object is serialized, so these values exist only in memory.
	 */
	private transient String solicitacao_id;
	private transient String cliente_id;
	private transient String user_id;
	private transient Double lat_taxi;
	private transient Double lng_taxi;
	/**
	 * Two separate times are kept side by side; nothing here compares or converts them.
	 */
	private transient Long tempo_aparelho; 
	private transient Long tempo_posicao_taxi; 
	/**
	 * Wrapper Boolean: it stays null until set, and unboxing a null in a condition throws
	 * NullPointerException.
	 */
	private transient Boolean alinhado; 
	private transient Boolean animado; 
	private transient String observacao;
	/**
	 * Not transient, so these are the only two fields declared here that survive serialization.
	 */
	private String origem;
	private String status_solicitacao;

	public LogDesenhoMarcadorObj() {
		super();
	}
	
	public String getSolicitacaoId() {
		return solicitacao_id;
	}
	
	public void setSolicitacaoId(String solicitacao_id) {
		this.solicitacao_id = solicitacao_id;
	}
	
	public String getClienteId() {
		return cliente_id;
	}
	
	public void setClienteId(String cliente_id) {
		this.cliente_id = cliente_id;
	}
	
	public String getUserId() {
		return user_id;
	}
	
	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	
	public Double getLatTaxi() {
		return lat_taxi;
	}
	
	public void setLatTaxi(Double lat_taxi) {
		this.lat_taxi = lat_taxi;
	}
	
	public Double getLngTaxi() {
		return lng_taxi;
	}
	
	public void setLngTaxi(Double lng_taxi) {
		this.lng_taxi = lng_taxi;
	}
	
	public Long getTempoPosicaoTaxi() {
		return tempo_posicao_taxi;
	}
	
	public void setTempoPosicaoTaxi(Long tempo_posicao_taxi) {
		this.tempo_posicao_taxi = tempo_posicao_taxi;
	}
	
	public Long getTempoAparelho() {
		return tempo_aparelho;
	}
	
	public void setTempoAparelho(Long tempo_aparelho) {
		this.tempo_aparelho = tempo_aparelho;
	}
	
	/**
	 * Returns the wrapper as stored, so null is possible until setAlinhado is called; isAnimado
	 * behaves the same way.
	 */
	public Boolean isAlinhado() {
		return alinhado;
	}
	
	public void setAlinhado(Boolean alinhado) {
		this.alinhado = alinhado;
	}

	public Boolean isAnimado() {
		return animado;
	}

	public void setAnimado(Boolean animado) {
		this.animado = animado;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

    public void setStatusSolicitacao(String status_solicitacao) {
        this.status_solicitacao = status_solicitacao;
    }

    public String getStatusSolicitacao() {
	    return status_solicitacao;
    }
}
