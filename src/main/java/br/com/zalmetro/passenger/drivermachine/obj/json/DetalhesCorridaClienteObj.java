/*
 * Holds one client-side ride-request lookup: three identifiers set by the caller, plus a response
 * tree whose inner classes mirror the reply's nested objects (driver, vehicle, city and state,
 * status, events, cancellation reason). The identifiers are transient, so Java serialization keeps
 * only the response. A separate static slot holds one DetalhesCorridaJson shared by every
 * instance; it is written through an instance setter and read through a static getter. The inner
 * classes are non-static, so each one needs an enclosing instance. Several getters turn raw values
 * into safe defaults, such as Integer flags into booleans and a count string into an int, and they
 * rebuild the nested address fields as EnderecoObj values.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/**
 * Extends DefaultObj, so it inherits whatever that base class gives. The serialVersionUID below
 * only matters because the class is serializable.
 */
public class DetalhesCorridaClienteObj extends DefaultObj {
	
	/**
	 * Pinned so serialized instances stay readable across builds. Changing it makes previously
	 * stored forms fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -791962282054831955L;
		
	/**
	 * One slot for the whole process, separate from the per-instance response field. It stays null
	 * until some instance calls setStaticResponse, and each later call replaces the earlier value
	 * for every reader.
	 */
	private static DetalhesCorridaJson static_response;
	
	public static DetalhesCorridaJson getStaticResponse(){
		return static_response;
	}
	
	/**
	 * An instance method that writes the static slot. Calling it on any instance changes what
	 * getStaticResponse returns everywhere, not only for this object.
	 */
	public void setStaticResponse(DetalhesCorridaJson corrida_response) {
		static_response = corrida_response;
	}


	/**
	 * Field declarations are split in two: the first block is here and the rest follows the
	 * accessors further down. Flags arrive as Integer, Boolean or primitive values, and each
	 * getter below decides how a missing value reads.
	 */
	public class DetalhesCorridaJson {
		private String id;
		private String aceite;
		private String cancelamento;
		private StatusSolicitacao statusSolicitacao;
		private Taxista taxista;
		private EventoSolicitacao[] eventoSolicitacaos;
		private MotivoCancelamento motivoCancelamento;
		private Double lat_taxi;
		private Double lng_taxi;
		private Double lat_destino_taxi;
		private Double lng_destino_taxi;
		private Long tempo_posicao_taxi;
		private String estimativa_km_passageiro;
		private String estimativa_segundos_passageiro;
		private String valor_corrida;
		private RegistroCorridaObj registroCorrida;
		private String endereco_partida;
		private String complemento_partida;
		private String cep_partida;
		private String bairro_partida;
		private String estimativa_valor;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAceite() {
			return aceite;
		}

		public void setAceite(String aceite) {
			this.aceite = aceite;
		}

		public String getCancelamento() {
			return cancelamento;
		}

		public void setCancelamento(String cancelamento) {
			this.cancelamento = cancelamento;
		}

		public StatusSolicitacao getStatusSolicitacao() {
			return statusSolicitacao;
		}

		public void setStatusSolicitacao(StatusSolicitacao statusSolicitacao) {
			this.statusSolicitacao = statusSolicitacao;
		}

		public Taxista getTaxista() {
			return taxista;
		}

		public void setTaxista(Taxista taxista) {
			this.taxista = taxista;
		}

		public EventoSolicitacao[] getEventoSolicitacaos() {
			return eventoSolicitacaos;
		}

		public void setEventoSolicitacaos(EventoSolicitacao[] eventoSolicitacaos) {
			this.eventoSolicitacaos = eventoSolicitacaos;
		}

		public MotivoCancelamento getMotivoCancelamento() {
			return motivoCancelamento;
		}

		public void setMotivoCancelamento(MotivoCancelamento motivoCancelamento) {
			this.motivoCancelamento = motivoCancelamento;
		}

		public Double getLat_taxi() {
			return lat_taxi;
		}

		public void setLat_taxi(Double lat_taxi) {
			this.lat_taxi = lat_taxi;
		}

		public Double getLng_taxi() {
			return lng_taxi;
		}

		/**
		 * Read-only here: there is no setter for tempo_posicao_taxi, so this holds whatever value
		 * was placed in the field when it was populated.
		 */
		public Long getTempoPosicaoTaxi() {
			return tempo_posicao_taxi;
		}

		public void setLng_taxi(Double lng_taxi) {
			this.lng_taxi = lng_taxi;
		}

		public Double getLat_destino_taxi() {
			return lat_destino_taxi;
		}

		public void setLat_destino_taxi(Double lat_destino_taxi) {
			this.lat_destino_taxi = lat_destino_taxi;
		}

		public Double getLng_destino_taxi() {
			return lng_destino_taxi;
		}

		public void setLng_destino_taxi(Double lng_destino_taxi) {
			this.lng_destino_taxi = lng_destino_taxi;
		}
		
		public RegistroCorridaObj getRegistroCorrida() {
			return registroCorrida;
		}

		public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
			this.registroCorrida = registroCorrida;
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
		
		public Cidade getCidadePartida() {
			return cidadePartida;
		}

		public void setCidadePartida(Cidade cidade_partida) {
			this.cidadePartida = cidade_partida;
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
		
		public Boolean getCancelada_pelo_cliente() {
			return cancelada_pelo_cliente;
		}

		public void setCancelada_pelo_cliente(Boolean cancelada_pelo_cliente) {
			this.cancelada_pelo_cliente = cancelada_pelo_cliente;
		}

		public String getEstimativa_km_passageiro() {
			return estimativa_km_passageiro;
		}

		public void setEstimativa_km_passageiro(String estimativa_km_passageiro) {
			this.estimativa_km_passageiro = estimativa_km_passageiro;
		}

		public String getEstimativa_segundos_passageiro() {
			return estimativa_segundos_passageiro;
		}

		public void setEstimativa_segundos_passageiro(
				String estimativa__segundos_passageiro) {
			this.estimativa_segundos_passageiro = estimativa__segundos_passageiro;
		}

		
		public String getValor_corrida() {
			return valor_corrida;
		}

		public void setValor_corrida(String valor_corrida) {
			this.valor_corrida = valor_corrida;
		}
		
		public String getNumero_autorizacao() {
			return numero_autorizacao;
		}

		public void setNumero_autorizacao(String numero_autorizacao) {
			this.numero_autorizacao = numero_autorizacao;
		}

		public String getReferencia_partida() {
			return referencia_partida;
		}

		public void setReferencia_partida(String referencia_partida) {
			this.referencia_partida = referencia_partida;
		}
		
		public String getTipo_pagamento() {
			return tipo_pagamento;
		}

		public void setTipo_pagamento(String tipo_pagamento) {
			this.tipo_pagamento = tipo_pagamento;
		}
		
		public String getTipoPagamentoUrl() {
			return tipo_pagamento_url;
		}

		public void setTipoPagamentoUrl(String tipo_pagamento_url) {
			this.tipo_pagamento_url = tipo_pagamento_url;
		}
			
		public Integer getTempo_atualizacao() {
			return tempo_atualizacao;
		}

		public void setTempo_atualizacao(Integer tempo_atualizacao) {
			this.tempo_atualizacao = tempo_atualizacao;
		}
		
		/**
		 * This getter and the destination getters below have no setters. Those values only come
		 * from field population and are read mainly by getEnderecoDesejadoObj.
		 */
		public String getApelido_endereco_partida() {
			return apelido_endereco_partida;
		}
		
		public String getEndereco_desejado() {
			return endereco_desejado;
		}

		public String getApelido_endereco_desejado() {
			return apelido_endereco_desejado;
		}

		public String getBairro_desejado() {
			return bairro_desejado;
		}

		public String getNome_cidade_desejado() {
			return nome_cidade_desejado;
		}

		public String getNome_uf_desejado() {
			return nome_uf_desejado;
		}

		public Double getLat_desejado() {
			return lat_desejado;
		}

		public Double getLng_desejado() {
			return lng_desejado;
		}

		public String getEstimativa_valor() {
			return estimativa_valor;
		}

		/**
		 * Only an exact 1 counts as allowed; null, 0, 2 or any other value give false. The null
		 * check must come before the comparison, because comparing a null Integer with 1 unboxes
		 * it and throws. The declared Boolean is never null.
		 */
		public Boolean getPermite_alterar_destino() {
			boolean result = false;
			if (permite_alterar_destino != null && permite_alterar_destino == 1) {
				result = true;
			}
			return result;
		}

		/**
		 * Builds a new EnderecoObj on every call, so changing the result does not touch this
		 * object. Coordinates and text fields are copied as they are, nulls included. City and
		 * state are set only when their nested objects exist. For example, with cidadePartida
		 * present but its uf null, cidade is copied and uf stays at EnderecoObj's default.
		 * cep_partida and referencia_partida are not carried over.
		 */
		public EnderecoObj getEnderecoPartidaObj() {
			EnderecoObj enderecoObj = new EnderecoObj();
			enderecoObj.setLat(getLat_partida());
			enderecoObj.setLng(getLng_partida());
			enderecoObj.setLogradouro(getEndereco_partida());
			enderecoObj.setApelido(getApelido_endereco_partida());
			enderecoObj.setComplemento(getComplemento_partida());
			enderecoObj.setBairro(getBairro_partida());
			if (getCidadePartida() != null){
				enderecoObj.setCidade(getCidadePartida().getNome_cidade());
				if (getCidadePartida().getUf() != null){
					enderecoObj.setUf(getCidadePartida().getUf().getSigla());
				}
			}
			return enderecoObj;
		}

		/**
		 * Unlike the pickup version, city and state come from flat string fields, so no null
		 * guards are needed. No complement is copied because the destination has no such field.
		 */
		public EnderecoObj getEnderecoDesejadoObj() {
			EnderecoObj enderecoObj = new EnderecoObj();
			enderecoObj.setLat(getLat_desejado());
			enderecoObj.setLng(getLng_desejado());
			enderecoObj.setLogradouro(getEndereco_desejado());
			enderecoObj.setApelido(getApelido_endereco_desejado());
			enderecoObj.setBairro(getBairro_desejado());
			enderecoObj.setCidade(getNome_cidade_desejado());
			enderecoObj.setUf(getNome_uf_desejado());
			return enderecoObj;
		}

		/**
		 * The count is kept as a string and parsed on each read. Any parse failure gives 0. For
		 * example, "3" gives 3, while null, "" and " 3" all throw NumberFormatException, which is
		 * caught and turned into 0.
		 */
		public int getConversa_nao_lidas() {
			try {
				return Integer.parseInt(conversa_nao_lidas);
			} catch (Exception e){
				return 0;
			}
		}

		public SolicitacaoParadaObj[] getSolicitacaoParadas() {
			return solicitacaoParadas;
		}

		public void setSolicitacaoParadas(SolicitacaoParadaObj[] solicitacaoParadas) {
			this.solicitacaoParadas = solicitacaoParadas;
		}

		/**
		 * Same rule as getPermite_alterar_destino: null reads as false and only an exact 1 reads
		 * as true, so a value of 2 also gives false.
		 */
		public Boolean getTrajeto_alterado() {
			if (trajeto_alterado == null)
				return false;
			return trajeto_alterado == 1;
		}


		public void setLigacaoViaIntegracao(Boolean ligacaoViaIntegracao) {
			this.ligacao_via_integracao = ligacaoViaIntegracao;
		}

		/**
		 * A null wrapper, meaning the value was never set or was absent, reads as false instead of
		 * throwing on unboxing.
		 */
		public boolean isLigacaoViaIntegracao() {
			return ligacao_via_integracao == null ? false : ligacao_via_integracao;
		}

		public String getCodigoPixCopiaCola() {
			return codigo_pix_copia_cola;
		}

		public Integer getTempoExpiracaoPix() {
			return tempo_expiracao_pix;
		}

		public String getValorPix() {
			return valor_pix;
		}

		/**
		 * Backed by a primitive, so an absent value reads as false. The name says "AceitaOuEspera"
		 * but the field read is exibir_rota_status_aceita.
		 */
		public boolean isExibirRotaAceitaOuEspera() {
			return exibir_rota_status_aceita;
		}

		public boolean isExibirRotaStatusEmAndamento() {
			return exibir_rota_status_em_andamento;
		}

		/**
		 * Primitive int, so an absent value reads as 0 rather than null.
		 */
		public int getQtdRecalculoRota() {
			return qtd_recalculo_rota;
		}

		public int getQtdRecalculoRotaEmAndamento() {
			return qtd_recalculo_rota_em_andamento;
		}

		public boolean isUtilizarCarteiraCreditos() {
			return utilizar_carteira_creditos;
		}

		public String getApiOrigem() {
			return apiOrigem;
		}

		public void setApiOrigem(String apiOrigem) {
			this.apiOrigem = apiOrigem;
		}

		public String getUrlCompartilhamento() {
			return url_compartilhamento;
		}

		public void setUrlCompartilhamento(String url_compartilhamento) {
			this.url_compartilhamento = url_compartilhamento;
		}

		public boolean isPrimeiraSolicitacao() {
			return primeira_solicitacao;
		}

		public void setPrimeiraSolicitacao(boolean primeira_solicitacao) {
			this.primeira_solicitacao = primeira_solicitacao;
		}

		/**
		 * Continuation of the field list started at the top of DetalhesCorridaJson. These fields
		 * are declared after the accessors but behave the same.
		 */
		private String endereco_desejado;
		private String apelido_endereco_partida;
		private String apelido_endereco_desejado;
		private String bairro_desejado;
		private String nome_cidade_desejado;
		private String nome_uf_desejado;
		private Double lat_desejado;
		private Double lng_desejado;
		private String numero_autorizacao;
		private Boolean cancelada_pelo_cliente;
		private String referencia_partida;
		private String tipo_pagamento;
		private String tipo_pagamento_url;
		private Integer tempo_atualizacao;
		private Cidade cidadePartida;
		private Double lat_partida;
		private Double lng_partida;
		/**
		 * Stored as an Integer flag; getPermite_alterar_destino treats only the value 1 as true.
		 */
		private Integer permite_alterar_destino;
		private SolicitacaoParadaObj[] solicitacaoParadas;
		private Integer trajeto_alterado;
		private Boolean ligacao_via_integracao;
		private String codigo_pix_copia_cola;
		private Integer tempo_expiracao_pix;
		private String valor_pix;
		/**
		 * Kept as text; getConversa_nao_lidas parses it and falls back to 0.
		 */
		private String conversa_nao_lidas;
		private boolean exibir_rota_status_aceita;
		private boolean exibir_rota_status_em_andamento;
		private int qtd_recalculo_rota;
		private int qtd_recalculo_rota_em_andamento;
		private String apiOrigem;
		private boolean utilizar_carteira_creditos;
		private String url_compartilhamento;
		private boolean primeira_solicitacao;

	}

	public class Taxista {
		private String id;
		private String nome;
		private String telefone;
		private String sexo;
		private String email;		
		private Double avaliacao_media;
		private Veiculo veiculo;
		private String foto_rosto_url;
		private String foto_rosto_id;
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
		public String getTelefone() {
			return telefone;
		}
		public void setTelefone(String telefone) {
			this.telefone = telefone;
		}
		public String getSexo() {
			return sexo;
		}
		public void setSexo(String sexo) {
			this.sexo = sexo;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		/**
		 * Matches only objects whose runtime class is exactly Taxista, so subclasses are never
		 * equal. Two drivers are then equal when their id strings are equal, and no other field is
		 * compared.
		 */
		@Override
		public boolean equals(Object o) {
			if (o != null && o.getClass() == Taxista.class) {
				Taxista s_o = (Taxista)o;
				return id.equals(s_o.id);
			}
			return false;
		}
		/**
		 * Keeps at most the first four space-separated pieces of the name, joined again with
		 * single spaces. For example, "Ana Maria da Silva Souza" gives "Ana Maria da Silva". A
		 * null name is returned as null.
		 */
		public String getNomeReduzido(){
			String result = getNome();
			if (result == null) return result;
			// Splits on a single space, so double spaces produce empty pieces. Those empty pieces
			// count toward the limit of four.
			String[] nomes = result.split(" ");
			result = "";
			for(int i=0; i<Math.min(nomes.length, 4); i++) {
				// The separator is added only once result is no longer empty as judged by
				// Util.ehVazio, which keeps a leading space off the first piece.
				result += (Util.ehVazio(result)?"":" ") + nomes[i];
			}
			return result;
		}

		public Double getAvaliacao_media() {
			return avaliacao_media;
		}
		public void setAvaliacao_media(Double avaliacao_media) {
			this.avaliacao_media = avaliacao_media;
		}
		public Veiculo getVeiculo() {
			return veiculo;
		}
		public void setVeiculo(Veiculo veiculo) {
			this.veiculo = veiculo;
		}
		/**
		 * The stored URL passes through Util.getUrlWithHttps on every read. The setter stores the
		 * raw value, so the field and what this returns can differ.
		 */
		public String getFoto_rosto_url() {
			return Util.getUrlWithHttps(foto_rosto_url);
		}
		public void setFoto_rosto_url(String foto_rosto_url) {
			this.foto_rosto_url = foto_rosto_url;
		}
		public String getFoto_rosto_id() {
			return foto_rosto_id;
		}
	}
	
	/**
	 * State record reached through Cidade.getUf; getEnderecoPartidaObj reads only sigla from it.
	 */
	public class UF {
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
	 * Pickup city. Its uf may be null, and getEnderecoPartidaObj checks for that before reading
	 * sigla.
	 */
	public class Cidade {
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

	public class Veiculo {
		private String cor;
		private String modelo;
		private String nome_cor;
		private String placa;
		public String getCor() {
			return cor;
		}
		public void setCor(String cor) {
			this.cor = cor;
		}
		public String getModelo() {
			return modelo;
		}
		public void setModelo(String modelo) {
			this.modelo = modelo;
		}
		public String getNome_cor() {
			return nome_cor;
		}
		public void setNome_cor(String nome_cor) {
			this.nome_cor = nome_cor;
		}
		public String getPlaca() {
			return placa;
		}
		public void setPlaca(String placa) {
			this.placa = placa;
		}
	}

	/**
	 * Status text in three languages. The ...Correta and ...Correto getters hand all variants to
	 * Util.getMessageFromIdioma, which picks one.
	 */
	public class StatusSolicitacao {
		private String status;
		private String nome;
		private String nome_en;
		private String nome_es;
		private String mensagem_cliente;
		private String mensagem_cliente_es;
		private String mensagem_cliente_en;
		
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}
		public String getNome_en() {
			return nome_en;
		}
		public void setNome_en(String nome_en) {
			this.nome_en = nome_en;
		}
		public String getNome_es() {
			return nome_es;
		}
		public void setNome_es(String nome_es) {
			this.nome_es = nome_es;
		}

		/**
		 * Arguments go in the order Portuguese, English, Spanish, and the mensagem and motivo
		 * getters use that same order.
		 */
		public String getNomeCorreto() {
			return Util.getMessageFromIdioma(nome, nome_en, nome_es);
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
		public String getMensagem_clienteCorreta() {
			// The mensagem fields are declared Spanish before English, but the call passes English
			// before Spanish. Keep the argument order, not the field order, in line with the other
			// calls.
			return Util.getMessageFromIdioma(mensagem_cliente, mensagem_cliente_en, mensagem_cliente_es);
		}
		
	}

	/**
	 * One entry in the request's event history. It carries its own position, status, optional
	 * RegistroCorridaObj and per-driver sub-entries.
	 */
	public class EventoSolicitacao {
		private String id;
		private String tipo_evento_solicitacao;
		private String data_hora;
		private String status_solicitacao;
		private Double lat;
		private Double lng;
		private TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos;
		private RegistroCorridaObj registroCorrida;
		private Boolean expirado;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTipo_evento_solicitacao() {
			return tipo_evento_solicitacao;
		}
		public void setTipo_evento_solicitacao(String p_tipo_evento_solicitacao) {
			this.tipo_evento_solicitacao = p_tipo_evento_solicitacao;
		}
		public String getData_hora() {
			return data_hora;
		}
		public void setData_hora(String data_hora) {
			this.data_hora = data_hora;
		}
		public String getStatus_solicitacao() {
			return status_solicitacao;
		}
		public void setStatus_solicitacao(String status_solicitacao) {
			this.status_solicitacao = status_solicitacao;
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
		public TaxistaEventoSolicitacao[] getTaxistaEventoSolicitacaos() {
			return taxistaEventoSolicitacaos;
		}
		public void setTaxistaEventoSolicitacaos(
				TaxistaEventoSolicitacao[] taxistaEventoSolicitacaos) {
			this.taxistaEventoSolicitacaos = taxistaEventoSolicitacaos;
		}
		public RegistroCorridaObj getRegistroCorrida() {
			return registroCorrida;
		}
		public void setRegistroCorrida(RegistroCorridaObj registroCorrida) {
			this.registroCorrida = registroCorrida;
		}
		/**
		 * A null flag, meaning it was never set, reads as not expired.
		 */
		public boolean isExpirado() {
			return expirado != null && expirado;
		}
		/**
		 * Takes a primitive, so once this setter is called the field can no longer be null.
		 */
		public void setExpirado(boolean expirado) {
			this.expirado = expirado;
		}
		
		/**
		 * Nested inside EventoSolicitacao and non-static, so each instance needs an
		 * EventoSolicitacao, which in turn needs a DetalhesCorridaClienteObj.
		 */
		public class TaxistaEventoSolicitacao {
			private String id;
			private String taxista_id;
			private Double lat;
			private Double lng;
			private Double distancia_km;
			public String getId() {
				return id;
			}
			public void setId(String id) {
				this.id = id;
			}
			public String getTaxista_id() {
				return taxista_id;
			}
			public void setTaxista_id(String taxista_id) {
				this.taxista_id = taxista_id;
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
			public Double getDistancia_km() {
				return distancia_km;
			}
			public void setDistancia_km(Double distancia_km) {
				this.distancia_km = distancia_km;
			}
			
		}
	}
	
	public class MotivoCancelamento {
		/**
		 * Kept as a String, the same type as id, so it can be compared with getId() through
		 * equals. It is a compile-time constant, which is why a non-static inner class may declare
		 * it.
		 */
		public static final String MOTIVO_MOTORISTA_NAO_ESTA_VINDO = "12";
		private String id;
		private String motivo;
		private String motivo_es;
		private String motivo_en;
		private Float valor_cancelamento;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getMotivo() {
			return motivo;
		}
		public void setMotivo(String motivo) {
			this.motivo = motivo;
		}
		public String getMotivo_es() {
			return motivo_es;
		}
		public void setMotivo_es(String motivo_es) {
			this.motivo_es = motivo_es;
		}
		public String getMotivo_en() {
			return motivo_en;
		}
		public void setMotivo_en(String motivo_en) {
			this.motivo_en = motivo_en;
		}

		/**
		 * Same language selection as StatusSolicitacao, with the arguments in Portuguese, English,
		 * Spanish order.
		 */
		public String getMotivoCorreto() {
			return Util.getMessageFromIdioma(motivo, motivo_en, motivo_es);
		}

		public Float getValor_cancelamento() {
			return valor_cancelamento;
		}

		public void setValor_cancelamento(Float valor_cancelamento) {
			this.valor_cancelamento = valor_cancelamento;
		}
	};
	
	/**
	 * These three identifiers are transient, so Java serialization skips them; a deserialized copy
	 * has them null while response survives.
	 */
	private transient String user_id;	
	private transient String cliente_id;
	private transient String id;
	/**
	 * Per-instance reply. It is independent of the static slot, and setting one does not set the
	 * other.
	 */
	private DetalhesCorridaJson response;
	
	/**
	 * Fills only the identifiers; response stays null until setResponse is called.
	 */
	public DetalhesCorridaClienteObj(String user_id, String cliente_id, String id) {
		super();
		this.user_id = user_id;
		this.cliente_id = cliente_id;
		this.id = id;
	}

	/**
	 * Leaves every field at its default; the identifiers can be filled later through the setters.
	 */
	public DetalhesCorridaClienteObj() {
		super();
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Ignores null, so an id once set cannot be cleared through this setter. setId(null) keeps the
	 * previous value, unlike the other setters, which accept null.
	 */
	public void setId(String id) {
		if (id != null) {
			this.id = id;
		}
	}

	public String getCliente_id() {
		return cliente_id;
	}

	public void setCliente_id(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public DetalhesCorridaJson getResponse() {
		return response;
	}

	public void setResponse(DetalhesCorridaJson response) {
		this.response = response;
	}
	
}
