/*
 * Holds a page size, qtd, and a start position, posicao_partida, alongside a reply that carries
 * statement items and a balance. The reply types expose only getters, so their fields are filled
 * by setting them directly.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ObterExtratoCreditoObj extends DefaultObj {

	public static final int QTD_ITENS_EXTRATO_PADRAO = 20;

	private ObterExtratoCreditoJson response;
	/**
	 * Starts at QTD_ITENS_EXTRATO_PADRAO (20) unless setQtd is called, while posicao_partida
	 * starts at 0 as an int field.
	 */
	private int qtd = QTD_ITENS_EXTRATO_PADRAO;
	private int posicao_partida;

	public ObterExtratoCreditoJson getResponse() {
		return response;
	}
	
	public int getQtd() {
		return qtd;
	}
	
	public void setQtd(int qtd) {
		this.qtd = qtd;
	}
	
	public int getPosicaoPartida() {
		return posicao_partida;
	}
	
	public void setPosicaoPartida(int posicaoPartida) {
		this.posicao_partida = posicaoPartida;
	}

	public static class ObterExtratoCreditoJson {
		
		private ExtratoItem[] extrato;
		/**
		 * A wrapper, so it can be null when absent, while each item's valor is kept as text.
		 */
		private Float saldo;

		public Float getSaldo() {
			return saldo;
		}

		public ExtratoItem[] getExtrato() {
			return extrato;
		}
	}

	public static class ExtratoItem {

		public static final String TIPO_FATO_GERADOR_ESTORNO = "estorno_evento_mpay";

		private String nome;
		/**
		 * Kept as text, so any formatting or parsing is left to the caller.
		 */
		private String valor;
		private Boolean estornado;
		private String data_hora;
		private String tipo_fato_gerador;

		public String getNome() {
			return nome;
		}

		public String getValor() {
			return valor;
		}

		/**
		 * A null value counts as not reversed.
		 */
		public boolean isEstornado() {
			return estornado != null && estornado;
		}

		public String getDataHora() {
			return data_hora;
		}

		public String getTipoFatoGerador() {
			return tipo_fato_gerador;
		}
	}
}
