/*
 * Holds the passenger's chosen payment setup (payment type, voucher details, category, card,
 * credit and cashback flags, discount and coupon) in one shared instance backed by the
 * "SHARED_PREFS" file. carregar builds it on first use, reading plain fields directly and turning
 * the stored payment-type code and category id back into objects through ClienteSetupObj, which it
 * loads with the same context. salvar writes the type as its code, the category as its id and the
 * card field by field, while desconto, cupom and sobrescreverCupomAutomatico live only in memory.
 * apagar resets the setup to ClienteSetupObj's defaults and saves it.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class FormaPagamentoSetupObj {
    private TipoPagamentoObj tipoPagamento;
    private String bandeira_voucher_id;
    private String serie;
    private String numero;
    private String bandeira_name;

    /**
     * desconto and cupom are never written by salvar, so they are gone once the process restarts;
     * every setTipoPagamento call also clears desconto.
     */
    private CategoriaObj.EstimativaPagamentoObj desconto;
    private ResgatarCupomObj.ResgatarCupomJson cupom;

    private CategoriaObj categoria;
    private boolean saldoCreditosHabilitado;
    private boolean permitir_cashback;

    private ClienteCartoesObj.CartaoObj cartaoObj;

    /**
     * Kept in memory only and left untouched by apagar.
     */
    private boolean sobrescreverCupomAutomatico;

    private static FormaPagamentoSetupObj instance = null;

    private FormaPagamentoSetupObj() {
    }

    /**
     * Saves with apply, which updates the in-memory preferences at once and writes to disk in the
     * background, unlike the commit used by the other setup classes.
     */
    public void salvar(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Only the type code is stored; putString with null removes the key, so the next fresh
        // carregar reads null and passes it to ClienteSetupObj.getTipoPagamento.
        if (tipoPagamento != null)
            editor.putString("FormaPagamentoSetupObj_tipoPagamento", tipoPagamento.getTipo());
        else
            editor.putString("FormaPagamentoSetupObj_tipoPagamento", null);

        editor.putString("FormaPagamentoSetupObj_bandeira_voucher_id", bandeira_voucher_id);
        editor.putString("FormaPagamentoSetupObj_serie", serie);
        editor.putString("FormaPagamentoSetupObj_numero", numero);
        editor.putString("FormaPagamentoSetupObj_bandeira_name", bandeira_name);
        editor.putBoolean("FormaPagamentoSetupObj_saldo_creditos_habilitado", saldoCreditosHabilitado);

        editor.putBoolean("FormaPagamentoSetupObj_permitir_cashback", permitir_cashback);

        // With no category the key is not written, so an id saved earlier stays in storage and is
        // read back by the next fresh carregar.
        if (categoria != null)
            editor.putString("FormaPagamentoSetupObj_categoria", categoria.getId());

        // A card is saved only when it has an id that Util.ehVazio does not report as empty;
        // otherwise every card key is removed, so a reload yields a card object whose fields are
        // all null.
        if (cartaoObj != null && !Util.ehVazio(cartaoObj.getId())) {
            editor.putString("FormaPagamentoSetupObj_cartaoObj_id", cartaoObj.getId());
            editor.putString("FormaPagamentoSetupObj_cartaoObj_mensagem", cartaoObj.getMensagem());
            editor.putString("FormaPagamentoSetupObj_cartaoObj_status", cartaoObj.getStatus());
            editor.putString("FormaPagamentoSetupObj_cartaoObj_cpf_portador", cartaoObj.getCpfPortador());
            editor.putString("FormaPagamentoSetupObj_cartaoObj_nome_portador", cartaoObj.getNome_portador());
            editor.putString("FormaPagamentoSetupObj_cartaoObj_url_icone", cartaoObj.getUrlIcone());
            editor.putString("FormaPagamentoSetupObj_cartaoObj_operadora", cartaoObj.getOperadora());
            editor.putString("FormaPagamentoSetupObj_cartaoObj_ultimos_digitos", cartaoObj.getUltimos_digitos());
        } else {
            editor.remove("FormaPagamentoSetupObj_cartaoObj_id");
            editor.remove("FormaPagamentoSetupObj_cartaoObj_mensagem");
            editor.remove("FormaPagamentoSetupObj_cartaoObj_status");
            editor.remove("FormaPagamentoSetupObj_cartaoObj_cpf_portador");
            editor.remove("FormaPagamentoSetupObj_cartaoObj_nome_portador");
            editor.remove("FormaPagamentoSetupObj_cartaoObj_url_icone");
            editor.remove("FormaPagamentoSetupObj_cartaoObj_operadora");
            editor.remove("FormaPagamentoSetupObj_cartaoObj_ultimos_digitos");
        }

        editor.apply();
    }

    /**
     * Only the first call reads storage and uses the context; later calls return the cached
     * object. Example: on a fresh install the strings read as "", both flags as false, and the
     * type code and category id as null before they are resolved.
     */
    public static FormaPagamentoSetupObj carregar(Context context) {
        if (instance == null) {
            instance = new FormaPagamentoSetupObj();
            SharedPreferences sharedPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);

            instance.bandeira_voucher_id = sharedPref.getString("FormaPagamentoSetupObj_bandeira_voucher_id", "");
            instance.serie = sharedPref.getString("FormaPagamentoSetupObj_serie", "");
            instance.numero = sharedPref.getString("FormaPagamentoSetupObj_numero", "");
            instance.bandeira_name = sharedPref.getString("FormaPagamentoSetupObj_bandeira_name", "");
            instance.saldoCreditosHabilitado = sharedPref.getBoolean("FormaPagamentoSetupObj_saldo_creditos_habilitado", false);
            instance.permitir_cashback = sharedPref.getBoolean("FormaPagamentoSetupObj_permitir_cashback", false);

            //TODO pensar no caso de clienteSetup nulo
            ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(context);
            String tipo = sharedPref.getString("FormaPagamentoSetupObj_tipoPagamento", null);
            // The stored code is turned back into a TipoPagamentoObj by ClienteSetupObj; going
            // through setTipoPagamento also leaves desconto null.
            instance.setTipoPagamento(clienteSetup.getTipoPagamento(tipo));

            String categId = sharedPref.getString("FormaPagamentoSetupObj_categoria", null);
            instance.setCategoria(clienteSetup.getCategoria(categId));

            // A new instance has no card yet, so this always creates an empty CartaoObj, and
            // getCartao returns a non-null card after carregar until setCartaoObj replaces it.
            if (instance.cartaoObj == null)
                instance.cartaoObj = new ClienteCartoesObj.CartaoObj();

            // Each card field defaults to null, matching the keys salvar removes when no card is
            // saved.
            instance.cartaoObj.setId(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_id", null));
            instance.cartaoObj.setMensagem(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_mensagem", null));
            instance.cartaoObj.setStatus(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_status", null));
            instance.cartaoObj.setCpfPortador(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_cpf_portador", null));
            instance.cartaoObj.setNome_portador(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_nome_portador", null));
            instance.cartaoObj.setUrlIcone(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_url_icone", null));
            instance.cartaoObj.setOperadora(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_operadora", null));
            instance.cartaoObj.setUltimos_digitos(sharedPref.getString("FormaPagamentoSetupObj_cartaoObj_ultimos_digitos", null));
        }
        return instance;
    }

    /**
     * Type and category are reset to ClienteSetupObj's defaults rather than cleared. The card and
     * sobrescreverCupomAutomatico are left as they are, so salvar writes the current card back
     * again; desconto is dropped through setTipoPagamento and cupom is set to null.
     */
    public void apagar(Context context) {
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(context);
        setTipoPagamento(clienteSetup.getTipoPagamentoDefault());
        setCategoria(clienteSetup.getCategoriaDefault());
        setBandeira_voucher_id("");
        setSerie("");
        setNumero("");
        setBandeira_name("");
        setCupom(null);
        setSaldoCreditosHabilitado(false);
        setPermitirCashback(false);

        salvar(context);
    }

    public TipoPagamentoObj getTipoPagamento() {
        return tipoPagamento;
    }

    public String getBandeira_voucher_id() {
        return bandeira_voucher_id;
    }

    public void setBandeira_voucher_id(String bandeira_voucher_id) {
        this.bandeira_voucher_id = bandeira_voucher_id;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBandeira_name() {
        return bandeira_name;
    }

    public void setBandeira_name(String bandeira_name) {
        this.bandeira_name = bandeira_name;
    }

    public boolean isSaldoCreditosHabilitado() {
        return saldoCreditosHabilitado;
    }

    public void setSaldoCreditosHabilitado(boolean saldoCreditosHabilitado) {
        this.saldoCreditosHabilitado = saldoCreditosHabilitado;
    }

    /**
     * Each of these checks returns false when no payment type is set, and otherwise compares the
     * type with the matching TipoPagamentoEnum value.
     */
    public boolean isDinheiro() {
        return tipoPagamento != null && tipoPagamento.isTipo(TipoPagamentoEnum.DINHEIRO.getData());
    }

    public boolean isCredito() {
        return tipoPagamento != null && tipoPagamento.isTipo(TipoPagamentoEnum.CREDITO.getData());
    }

    public boolean isDebito() {
        return tipoPagamento != null && tipoPagamento.isTipo(TipoPagamentoEnum.DEBITO.getData());
    }

    public boolean isETicket() {
        return tipoPagamento != null && tipoPagamento.isTipo(TipoPagamentoEnum.E_TICKET.getData());
    }

    public boolean isVoucher() {
        return tipoPagamento != null && tipoPagamento.isTipo(TipoPagamentoEnum.VOUCHER.getData());
    }

    public boolean isCartaoApp() {
        return tipoPagamento != null && tipoPagamento.isTipo(TipoPagamentoEnum.CARTAO_APP.getData());
    }

    /**
     * Any discount is discarded on every call, even when the same type is set again, so
     * setDesconto must come after setTipoPagamento or its value is lost.
     */
    public void setTipoPagamento(TipoPagamentoObj tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
        desconto = null;
    }

    public ClienteCartoesObj.CartaoObj getCartao() {
        return cartaoObj;
    }

    public void setCartaoObj(ClienteCartoesObj.CartaoObj cartaoObj) {
        this.cartaoObj = cartaoObj;
    }

    public CategoriaObj.EstimativaPagamentoObj getDesconto() {
        return desconto;
    }

    public void setDesconto(CategoriaObj.EstimativaPagamentoObj desconto) {
        this.desconto = desconto;
    }

    public ResgatarCupomObj.ResgatarCupomJson getCupom() {
        return cupom;
    }

    public void setCupom(ResgatarCupomObj.ResgatarCupomJson cupom) {
        this.cupom = cupom;
    }

    public CategoriaObj getCategoria() {
        return categoria;
    }

    /**
     * Only the category id reaches storage, through salvar.
     */
    public void setCategoria(CategoriaObj categoria) {
        this.categoria = categoria;
    }

    public boolean isPermitirCashback() {
        return permitir_cashback;
    }

    public void setPermitirCashback(boolean permitir_cashback) {
        this.permitir_cashback = permitir_cashback;
    }

    public boolean isSobrescreverCupomAutomatico() {
        return sobrescreverCupomAutomatico;
    }

    public void setSobrescreverCupomAutomatico(boolean sobrescreverCupomAutomatico) {
        this.sobrescreverCupomAutomatico = sobrescreverCupomAutomatico;
    }
}
