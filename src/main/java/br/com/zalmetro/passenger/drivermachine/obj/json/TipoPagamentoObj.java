/*
 * Describes one payment option: its nome, tipo, id, icon URL, credit and cashback flags, and an
 * optional array of discount estimates. The array can arrive in desconto_app, but every read goes
 * through estimativa_pagamentos. getDesconto_app and hasDesconto copy desconto_app into
 * estimativa_pagamentos on first use while it is still null, and setDesconto_app writes only
 * estimativa_pagamentos. equals compares tipo ignoring case and compares id and nome exactly. It
 * compares the discount arrays only by whether they are null and by their length.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;

public class TipoPagamentoObj {
	
	private String nome;
	private String tipo;
	private String id;
	
	private boolean permitir_pagamento_creditos;
	
	private boolean permitir_cashback;
	
	private String url_icone;
	
	private CategoriaObj.EstimativaPagamentoObj[] desconto_app;
	
	/**
	 * permitir_pagamento_creditos is not set here and has no setter, so it stays false unless a
	 * deserializer fills the field.
	 */
	public TipoPagamentoObj(String nome, String tipo,String id, String urlIcone, boolean permitirCashback) {
		this.nome = nome;
		this.tipo = tipo;
		this.id = id;
		this.url_icone = urlIcone;
		this.permitir_cashback = permitirCashback;
	}
	
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUrlIcone() {
		return url_icone;
	}
	public void setUrlIcone(String urlIcone) {
		this.url_icone = urlIcone;
	}
	
	public boolean isPermitirPagamentoCreditos() {
		return permitir_pagamento_creditos;
	}

	public boolean isPermitirCashback() {
		return permitir_cashback;
	}
	
	/**
	 * Matches ignoring case; a null argument returns false without any comparison.
	 */
	public boolean isTipo(String tipo) {
		return tipo != null && this.tipo.equalsIgnoreCase(tipo);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o.getClass() == this.getClass()) {
			TipoPagamentoObj tpObj = (TipoPagamentoObj)o;
			return this.getTipo().equalsIgnoreCase(tpObj.getTipo()) && this.getId().equals(tpObj.getId()) && (this.getDesconto_app() == null ? tpObj.getDesconto_app() == null : tpObj.getDesconto_app() != null && this.getDesconto_app().length == tpObj.getDesconto_app().length) && this.getNome().equals(tpObj.getNome());
		}
		
		return false;
	}

	public boolean hasDesconto() {
		if(this.estimativa_pagamentos == null && this.desconto_app != null) {
			this.estimativa_pagamentos = this.desconto_app;
		}
		// Example: two entries with a first percDesconto of 10 give true. A single entry gives
		// false even with a discount, because the length must be greater than 1. A null or zero
		// first percDesconto also gives false.
		return this.estimativa_pagamentos != null && this.estimativa_pagamentos.length > 1 && this.estimativa_pagamentos[0].getPercDesconto() != null && this.estimativa_pagamentos[0].getPercDesconto() > 0;
	}
	
	private CategoriaObj.EstimativaPagamentoObj[] estimativa_pagamentos;
	
	public CategoriaObj.EstimativaPagamentoObj[] getDesconto_app() {
		if(estimativa_pagamentos == null && desconto_app != null) {
			estimativa_pagamentos = desconto_app;
		}
		return estimativa_pagamentos;
	}
	
	public void setDesconto_app(CategoriaObj.EstimativaPagamentoObj[] value) {
		estimativa_pagamentos = value;
	}
	
	/**
	 * Returns the first entry of the discount array, or null when there is no array; an empty
	 * array would throw ArrayIndexOutOfBoundsException.
	 */
	public CategoriaObj.EstimativaPagamentoObj getMaiorDesconto() {
		if(this.getDesconto_app() != null) {
			return this.getDesconto_app()[0];
		}
		return null;
	}
	
	/**
	 * Joins the saldo text, the and text and the given value with single spaces; for a value of
	 * "5,00" the result ends in " 5,00".
	 */
	public static String formatarPagamentoComSaldo(Context context, String valorFormatado) {
		return String.format("%s %s %s", context.getString(R.string.saldo),context.getString(R.string.and), valorFormatado);
	}
	

}
