/*
 * Carries a coupon code and user id for redeeming a coupon, and a response giving the coupon's
 * code, discount id, automatic flag and the payment types it accepts. The response answers whether
 * a given payment type is accepted and how many types there are, treating a missing list as empty.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ResgatarCupomObj extends DefaultObj {

    private String codigoCupom;
    private String user_id;
    private ResgatarCupomJson response;

    public String getCodigoCupom() {
        return codigoCupom;
    }

    public void setCodigoCupom(String codigoCupom) {
        this.codigoCupom = codigoCupom;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public ResgatarCupomJson getResponse() {
        return response;
    }

    public void setResponse(ResgatarCupomJson response) {
        this.response = response;
    }

    public static class ResgatarCupomJson {
        private String codigo;
	    private String cupom_desconto_id;
        private TipoPagamentoObj[] tipos_pagamento;
	    private boolean automatico;

        /**
         * Returns false at once for a null list. Otherwise it checks each entry with isTipo
         * against obj's type and stops at the first match, so obj must be non-null whenever the
         * list has entries.
         */
        public boolean possuiTipoPagamento(TipoPagamentoObj obj) {
            if (tipos_pagamento == null)
                return false;
            for (TipoPagamentoObj tipo_pagamento : tipos_pagamento) {
                if (tipo_pagamento.isTipo(obj.getTipo()))
                    return true;
            }
            return false;
        }

	    public String getCodigo() {
		    return codigo;
	    }

	    public void setCodigo(String codigo) {
		    this.codigo = codigo;
	    }

	    public TipoPagamentoObj[] getTipos_pagamento() {
		    return tipos_pagamento;
	    }

	    public void setTipos_pagamento(TipoPagamentoObj[] tipos_pagamento) {
		    this.tipos_pagamento = tipos_pagamento;
	    }

	    public boolean isAutomatico() {
		    return automatico;
	    }

	    public void setAutomatico(boolean automatico) {
		    this.automatico = automatico;
	    }

	    public String getCupomDescontoId() {
		    return cupom_desconto_id;
	    }
	    public void setCupomDescontoId(String cupom_desconto_id){
		    this.cupom_desconto_id = cupom_desconto_id;
	    }
	    /**
	     * A null list counts as zero, so callers need no null check; a list of three entries gives
	     * 3.
	     */
	    public int getQtdTiposPagamento(){
		    if(tipos_pagamento == null){
			    return 0;
		    }
			return tipos_pagamento.length;
	    }
    }
}
