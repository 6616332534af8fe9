/*
 * Holds a request id and a client id alongside a reply that lists cancellation reasons and a
 * cancellation fee. Each reason carries its text in three languages. getMotivoCorreto picks one of
 * them through Util.getMessageFromIdioma, and toString returns that choice. None of the fields are
 * transient, so all of them are kept when the object is serialized.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class MotivoCancelamentoObj extends DefaultObj {
	
	private static final long serialVersionUID = -304537849172472438L;
	
	private String solicitacao_id;
	private String cliente_id;
	private MotivoCancelamentoJson response;
	
	public MotivoCancelamentoObj() {
		super();
	}
	
	public String getSolicitacao_id() {
		return solicitacao_id;
	}
	
	public void setSolicitacao_id(String solicitacao_id) {
		
		this.solicitacao_id = solicitacao_id;
	}
	
	public String getCliente_id() {
		return cliente_id;
	}
	
	public void setCliente_id(String cliente_id) {
		
		this.cliente_id = cliente_id;
	}
	
	public MotivoCancelamentoJson getResponse() {
		return response;
	}
	
	public void setResponse(MotivoCancelamentoJson response) {
		
		this.response = response;
	}
	
	/**
	 * Inner and not static, so a new instance needs an enclosing MotivoCancelamentoObj; the same
	 * holds for MotivoCancelamento.
	 */
	public class MotivoCancelamentoJson{
		
		private MotivoCancelamento[] motivos;
		/**
		 * A Double, while each reason's valor_cancelamento is a Float; nothing here links the two.
		 */
		private Double taxa_cancelamento;
		
		public MotivoCancelamento[] getMotivos() {
			return motivos;
		}
		
		public void setMotivos(MotivoCancelamento[] motivos) {
			this.motivos = motivos;
		}
		
		public Double getTaxa_cancelamento() {
			return taxa_cancelamento;
		}
		
		public void setTaxa_cancelamento(Double taxa_cancelamento) {
			this.taxa_cancelamento = taxa_cancelamento;
		}
	}
	
	public class MotivoCancelamento{
		
		private String id;
		
		private String motivo;
		private String motivo_en;
		private String motivo_es;
		
		private Float valor_cancelamento;
		
		public String getId() {
			return id;
		}
		
		public void setId(String _id) {
			
			id = _id;
		}
		
		public String getMotivo() {
			return motivo;
		}
		
		public void setMotivo(String _motivo) {
			
			motivo = _motivo;
		}
		
		/**
		 * Returns the language-picked text, so anything that shows a reason through toString shows
		 * that text, not the raw motivo.
		 */
		@Override
		public String toString(){		
			return (getMotivoCorreto());
		}
		
		public String getMotivo_en() {
			return motivo_en;
		}

		public void setMotivo_en(String _motivo_en) {
			this.motivo_en = _motivo_en;
		}

		public String getMotivo_es() {
			return motivo_es;
		}

		public void setMotivo_es(String _motivo_es) {
			this.motivo_es = _motivo_es;
		}
		
		/**
		 * Passes motivo, motivo_en and motivo_es in that order; what comes back for a missing
		 * translation depends on Util.
		 */
		public String getMotivoCorreto(){
			return (Util.getMessageFromIdioma(motivo, motivo_en, motivo_es));	
		}
		
		/**
		 * Null becomes 0f, so a 0 here can't tell an absent fee from a zero fee;
		 * hasValorCancelamento keeps that difference.
		 */
		public Float getValor_cancelamento() {
			return valor_cancelamento != null ? valor_cancelamento : 0f;
		}

		public void setValor_cancelamento(Float valor_cancelamento) {
			this.valor_cancelamento = valor_cancelamento;
		}

		/**
		 * True only for a non-null positive value: 2.5f gives true, while 0f, -1f and null give
		 * false.
		 */
		public boolean hasValorCancelamento(){
			return this.valor_cancelamento != null && this.valor_cancelamento > 0f;
		}
	}
}
