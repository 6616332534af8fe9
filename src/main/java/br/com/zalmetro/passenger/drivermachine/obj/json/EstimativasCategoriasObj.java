/*
 * Carries a category-estimate request and holds its reply. The caller sets route, client, schedule
 * and coupon fields. setLatlngParadas(LinkedList) turns an address list into a pipe-joined stops
 * string plus a destination. The server reply sits in the nested EstimativasCategoriasJson, whose
 * filters, payment types, categories and cashback come back as arrays or nested objects. Fields
 * marked transient are left out of Java serialization and, by default, out of Gson output. They
 * stay readable only through their getters.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;

public class EstimativasCategoriasObj extends DefaultObj {

	/**
	 * Stays null until setResponse assigns it; callers must check before reading the nested reply.
	 */
	private EstimativasCategoriasJson response;
	/**
	 * Stops as "lat,lng" pairs joined by "|"; it is an empty string when no stop is valid.
	 */
	private String latlng_paradas;
	private Integer estimativa_id;
	private String cliente_id;
	/**
	 * The origin coordinates are transient, so they travel outside the serialized body; they are
	 * set only through their public setters.
	 */
	private transient String lat_partida;
	private transient String lng_partida;
	/**
	 * The destination coordinates have private setters, so only setLatlngParadas(LinkedList)
	 * assigns them.
	 */
	private transient String lat_desejado;
	private transient String lng_desejado;

	private HashMap<String, Boolean> filtros_solicitacao;
	private String hora;
	private String data;
	private String cupom_desconto_id;
	private Boolean desabilitar_cupom_automatico;

	public EstimativasCategoriasObj() {
		super();
	}

	public Integer getEstimativaId() {
		return estimativa_id;
	}

	public void setEstimativaId(Integer estimativa_id) {
		this.estimativa_id = estimativa_id;
	}

	public String getClienteId() {
		return cliente_id;
	}

	public void setClienteId(String cliente_id) {
		this.cliente_id = cliente_id;
	}

	public String getLatlngParadas() {
		return latlng_paradas;
	}

	public void setLatlngParadas(String latlng_paradas) {
		this.latlng_paradas = latlng_paradas;
	}
	
	public HashMap<String, Boolean> getFiltrosSolicitacao() {
		return filtros_solicitacao;
	}

	public void setFiltrosSolicitacao(HashMap<String, Boolean> filtros_solicitacao) {
		this.filtros_solicitacao = filtros_solicitacao;
	}

	/**
	 * Example: for [A, B, C] with B failing Util.invalidPosition, the stops string is A's
	 * "lat,lng" and C becomes the destination. A one-element list gives an empty stops string and
	 * that element as destination. An empty list makes getLast throw NoSuchElementException.
	 */
	public void setLatlngParadas(LinkedList<EnderecoObj> listEndereco) {
		StringBuilder latLng = new StringBuilder();
		int size = listEndereco.size();
		// The bound size - 1 keeps the last address out of the stops, since that one is the
		// destination.
		for (int count = 0; count < size - 1; count++) {
			EnderecoObj item = listEndereco.get(count);
			// An invalid stop is logged with its JSON and a reported exception, then dropped
			// rather than aborting the whole estimate.
			if (Util.invalidPosition(item)) {
				CrashUtil.log(new Gson().toJson(item));
				CrashUtil.logException(new Exception("Estimativa com endereço inválido."));
			} else {
				// The separator depends on what is already in the builder, not on the index, so a
				// skipped first stop does not leave a leading "|".
				latLng.append(latLng.length() > 0 ? "|" : "");
				latLng.append(item.getLat());
				latLng.append(",");
				latLng.append(item.getLng());
			}
		}
		this.latlng_paradas = latLng.toString();
		// The destination is not checked with invalidPosition; only a null getLatLng is handled.
		EnderecoObj enderecoDesejado = listEndereco.getLast();

		if (enderecoDesejado.getLatLng() != null) {
			this.setLatDesejado(enderecoDesejado.getLat().toString());
			this.setLngDesejado(enderecoDesejado.getLng().toString());
		} else {
			// Clearing both values keeps an earlier destination from surviving when the object is
			// reused with a destination that has no coordinates.
			this.setLatDesejado(null);
			this.setLngDesejado(null);
		}

	}

	public EstimativasCategoriasJson getResponse() {
		return response;
	}

	public void setResponse(EstimativasCategoriasJson response) {
		this.response = response;
	}

	public String getLatPartida() {
		return lat_partida;
	}

	public void setLatPartida(String lat_partida) {
		this.lat_partida = lat_partida;
	}

	public String getLatDesejado() {
		return lat_desejado;
	}

	private void setLatDesejado(String lat_desejado) {
		this.lat_desejado = lat_desejado;
	}

	public String getLngPartida() {
		return lng_partida;
	}

	public void setLngPartida(String lng_partida) {
		this.lng_partida = lng_partida;
	}

	public String getLngDesejado() {
		return lng_desejado;
	}

	private void setLngDesejado(String lng_desejado) {
		this.lng_desejado = lng_desejado;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	public String getCupomDescontoId() {
		return this.cupom_desconto_id;
	}

	public void setCupomDescontoId(String cupom_desconto_id) {
		this.cupom_desconto_id = cupom_desconto_id;
	}

	/**
	 * The result is boxed and stays null until it is set, so unboxing it directly can throw.
	 */
	public Boolean isDesabilitarCupomAutomatico() {
		return desabilitar_cupom_automatico;
	}

	public void setDesabilitarCupomAutomatico(Boolean desabilitar_cupom_automatico) {
		this.desabilitar_cupom_automatico = desabilitar_cupom_automatico;
	}

	/**
	 * Holds the estimate reply. Boxed fields stay null when they are not filled, while primitive
	 * fields default to false or 0.
	 */
	public class EstimativasCategoriasJson {

		private Integer estimativa_id;
		private String estimativa_minutos;
		private String estimativa_km;
		private Float valor_pendente;
		private Boolean serie_voucher_obrigatoria;
		private Boolean exibe_serie_voucher;
		private Boolean numero_voucher_obrigatorio;
		private Boolean apenas_eticket;
		private Boolean permite_agendamento_app;
		private Boolean exibir_estimativa_corrida;
		private Boolean estimativa_prefixada_app;
		private String sigla_moeda;
		/**
		 * Primitive flags read as false when not filled, unlike the Boolean fields above, which
		 * read as null.
		 */
		private boolean exibir_mensagem_dinamica_ativa;
		private FiltroSolicitacao[] filtros_solicitacao;
		private TipoPagamentoObj[] tipos_pagamento;
		private CategoriaObj[] categorias;
		private EstimativaCorridaObj.SolicitacaoValorDetalhe solicitacao_valor_detalhes[];
		private boolean permitir_reestimativa_opcional_com_retorno;
		private boolean selecionar_desconto_automaticamente;
		private ResgatarCupomObj.ResgatarCupomJson cupom_automatico;
		private Cashback cashback;
		private String cupom_desconto_id;
		
		/**
		 * Reads 0 when not filled, the same as a zero-minute lead time.
		 */
		private int antecedencia_minutos_agendamento;
		
		private Float saldo_creditos_mpay;
		
		private String rota_polyline;

		public Integer getEstimativaId() {
			return estimativa_id;
		}

		public void setEstimativaId(Integer estimativa_id) {
			this.estimativa_id = estimativa_id;
		}

		public String getEstimativaMinutos() {
			return estimativa_minutos;
		}

		public void setEstimativaMinutos(String estimativa_minutos) {
			this.estimativa_minutos = estimativa_minutos;
		}

		public String getEstimativaKm() {
			return estimativa_km;
		}

		public void setEstimativaKm(String estimativa_km) {
			this.estimativa_km = estimativa_km;
		}

		public Float getValorPendente() {
			return valor_pendente;
		}

		/**
		 * The setters take primitives, so the boxed fields cannot be reset to null through them.
		 */
		public void setValorPendente(float valorPendente) {
			this.valor_pendente = valorPendente;
		}

		public Boolean isSerieVoucherObrigatoria() {
			return serie_voucher_obrigatoria;
		}

		public void setSerieVoucherObrigatoria(boolean serie_voucher_obrigatoria) {
			this.serie_voucher_obrigatoria = serie_voucher_obrigatoria;
		}

		public Boolean getExibeSerieVoucher() {
			return exibe_serie_voucher;
		}

		public void setExibeSerieVoucher(boolean exibe_serie_voucher) {
			this.exibe_serie_voucher = exibe_serie_voucher;
		}

		public Boolean isNumeroVoucherObrigatorio() {
			return numero_voucher_obrigatorio;
		}

		public void setNumeroVoucherObrigatorio(boolean numero_voucher_obrigatorio) {
			this.numero_voucher_obrigatorio = numero_voucher_obrigatorio;
		}

		public Boolean isApenasEticket() {
			return apenas_eticket;
		}

		public void setApenasEticket(boolean apenas_eticket) {
			this.apenas_eticket = apenas_eticket;
		}
		
		/**
		 * Treats a missing value as false, so callers get a plain boolean without a null check.
		 */
		public boolean getPermiteAgendamentoApp() {
			return this.permite_agendamento_app != null && this.permite_agendamento_app;
		}

		public void setPermiteAgendamentoApp(boolean permite_agendamento_app) {
			this.permite_agendamento_app = permite_agendamento_app;
		}

		public Boolean isExibirEstimativaCorrida() {
			return exibir_estimativa_corrida;
		}
		
		public void setExibirEstimativaCorrida(boolean exibir_estimativa_corrida) {
			this.exibir_estimativa_corrida = exibir_estimativa_corrida;
		}
		
		public Boolean isEstimativaPrefixadaApp() {
			return estimativa_prefixada_app;
		}

		public void setEstimativaPrefixadaApp(boolean estimativa_prefixada_app) {
			this.estimativa_prefixada_app = estimativa_prefixada_app;
		}

		public String getSiglaMoeda() {
			return this.sigla_moeda;
		}

		public void setSiglaMoeda(String sigla_moeda) {
			this.sigla_moeda = sigla_moeda;
		}

		public boolean isExibirMensagemDinamicaAtiva() {
			return this.exibir_mensagem_dinamica_ativa;
		}

		public void setExibirMensagemDinamicaAtiva(boolean exibir_mensagem_dinamica_ativa) {
			this.exibir_mensagem_dinamica_ativa = exibir_mensagem_dinamica_ativa;
		}
		
		public FiltroSolicitacao[] getFiltrosSolicitacao() {
			return filtros_solicitacao;
		}

		/**
		 * This overload of setTiposPagamento writes filtros_solicitacao. Java picks it over the
		 * TipoPagamentoObj[] version by argument type, and a null literal argument would be
		 * ambiguous.
		 */
		public void setTiposPagamento(FiltroSolicitacao[] filtros_solicitacao) {
			this.filtros_solicitacao = filtros_solicitacao;
		}

		public TipoPagamentoObj[] getTiposPagamento() {
			return tipos_pagamento;
		}

		public void setTiposPagamento(TipoPagamentoObj[] tipos_pagamento) {
			this.tipos_pagamento = tipos_pagamento;
		}

		public CategoriaObj[] getCategorias() {
			return categorias;
		}

		public void setCategorias(CategoriaObj[] categorias) {
			this.categorias = categorias;
		}

		public EstimativaCorridaObj.SolicitacaoValorDetalhe[] getSolicitacaoValorDetalhes() {
			return solicitacao_valor_detalhes;
		}

		public void setSolicitacaoValorDetalhes(EstimativaCorridaObj.SolicitacaoValorDetalhe[] solicitacao_valor_detalhes) {
			this.solicitacao_valor_detalhes = solicitacao_valor_detalhes;
		}
		
		/**
		 * This flag, the credit balance, the polyline, the lead time and cashback have getters
		 * only, so they hold whatever values fill them on the reply.
		 */
		public boolean isPermitirReestimativaOpcionalComRetorno() {
			return permitir_reestimativa_opcional_com_retorno;
		}

		public Float getSaldoCreditosMpay() {
			return saldo_creditos_mpay;
		}

		public String getRotaPolyline() {
			return rota_polyline;
		}

		public int getAntecedenciaMinutosAgendamento() {
			return antecedencia_minutos_agendamento;
		}

		public ResgatarCupomObj.ResgatarCupomJson getCupomAutomatico() {
			return cupom_automatico;
		}

		public void setCupomAutomatico(ResgatarCupomObj.ResgatarCupomJson cupom_automatico) {
			this.cupom_automatico = cupom_automatico;
		}
		
		public boolean isSelecionarDescontoAutomaticamente() {
			return selecionar_desconto_automaticamente;
		}

		public Cashback getCashback() {
			return cashback;
		}

		public String getCupomDescontoId() {
			return this.cupom_desconto_id;
		}

		public void setCupomDescontoId(String cupom_desconto_id) {
			this.cupom_desconto_id = cupom_desconto_id;
		}
	}

	/**
	 * One filter option from the reply, identified by name, label and numeric id.
	 */
	public class FiltroSolicitacao {
		private String filtro_nome;
		private String label;
		private Integer filtro_id;

		public String getFiltro_nome() {
			return filtro_nome;
		}

		public void setFiltro_nome(String filtro_name) {
			filtro_nome = filtro_name;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public Integer getFiltro_id() {
			return filtro_id;
		}

		public void setFiltro_id(Integer filtro_id) {
			this.filtro_id = filtro_id;
		}

		/**
		 * Falls back to the id when the name is empty. Example: a blank name with id 7 gives
		 * "usa_filtro_7"; a null id gives "usa_filtro_null".
		 */
		public String getStringIdentifier() {
			String filtroName = this.getFiltro_nome();
			if (Util.ehVazio(filtroName)) {
				return "usa_filtro_" + this.getFiltro_id();
			}
			return filtroName;
		}
		
		/**
		 * Name and label compare without regard to case, and the id compares exactly. Because of
		 * the getClass check, an object of any other class, subclasses included, is never equal.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null || obj.getClass() != this.getClass()) {
				return false;
			}

			FiltroSolicitacao other = (FiltroSolicitacao) obj;
			return this.getFiltro_nome().equalsIgnoreCase(other.getFiltro_nome())
			       && this.getLabel().equalsIgnoreCase(other.getLabel())
			       && this.getFiltro_id().equals(other.getFiltro_id());
		}
	}

	/**
	 * Static nested class, so it can be created without an outer instance. Every amount is a boxed
	 * Float and reads null when it is not filled.
	 */
	public static class Cashback {
		private String id;
		private Float valor_cashback;
		private Float percentual_cashback;
		private Float valor_maximo;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public Float getValorCashback() {
			return valor_cashback;
		}

		public void setValorCashback(Float valorCashback) {
			this.valor_cashback = valorCashback;
		}

		public Float getPercentualCashback() {
			return percentual_cashback;
		}

		public void setPercentualCashback(Float percentualCashback) {
			this.percentual_cashback = percentualCashback;
		}

		public Float getValorMaximo() {
			return valor_maximo;
		}

		public void setValorMaximo(Float valorMaximo) {
			this.valor_maximo = valorMaximo;
		}
	}
}
