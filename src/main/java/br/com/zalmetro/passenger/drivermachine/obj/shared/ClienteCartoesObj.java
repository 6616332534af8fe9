/*
 * Keeps the client's saved cards as a CartaoObj array, stored as Gson JSON under
 * ClienteCartoesObj_cartoes in SHARED_PREFS. getInstance reads storage once and then hands out the
 * same object. setCartoes and addCartao write the whole array back on each change, while
 * removeCartao only updates memory until salvar runs. CartaoObj compares by id, so a card reloaded
 * from storage equals the one held elsewhere.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

// classe que mantem os cartoes do cliente (cartao app) salvos no dispositivo
public class ClienteCartoesObj {

    private static ClienteCartoesObj instance;
    private CartaoObj[] cartoes;

    /**
     * An empty or missing entry yields an empty array, so cartoes is non-null after construction.
     */
    private ClienteCartoesObj(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("ClienteCartoesObj_cartoes", "");

        if (!Util.ehVazio(json)) {
            this.cartoes = new Gson().fromJson(json, CartaoObj[].class);
        } else {
            this.cartoes = new CartaoObj[0];
        }
    }

    /**
     * The context is used only on the first call; later calls return the cached instance.
     */
    public static ClienteCartoesObj getInstance(Context context) {
        if (instance == null) {
            instance = new ClienteCartoesObj(context);
        }
        return instance;
    }

    public void salvar(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null array is stored as an empty string, which the constructor reads back as an empty
        // array.
        editor.putString("ClienteCartoesObj_cartoes", cartoes != null ? new Gson().toJson(cartoes) : "");
        editor.commit();
    }

    public CartaoObj[] getCartoes() {
        return cartoes;
    }

    public void setCartoes(CartaoObj[] cartoes, Context context) {
        this.cartoes = cartoes;
        salvar(context);
    }

    /**
     * Copies into a list because arrays are fixed size: two stored cards plus the new one give a
     * three-element array, which is written out immediately.
     */
    public void addCartao(CartaoObj cartao, Context context) {
        ArrayList<CartaoObj> lista = new ArrayList<>();
        if (cartoes != null)
            lista.addAll(Arrays.asList(cartoes));
        lista.add(cartao);
        this.cartoes = lista.toArray(new CartaoObj[0]);
        salvar(context);
    }

    /**
     * Keeps every card whose id differs, using null-safe Objects.equals; a null cartaoId removes
     * the cards with a null id. The new array is not written to storage here.
     */
    public void removeCartao(String cartaoId) {
        if (cartoes == null)
            return;
        ArrayList<CartaoObj> lista = new ArrayList<>();
        for (CartaoObj cartao : cartoes) {
            if (!Objects.equals(cartao.getId(), cartaoId))
                lista.add(cartao);
        }
        this.cartoes = lista.toArray(new CartaoObj[0]);
    }

    /**
     * Static nested class, so it can be created without a ClienteCartoesObj instance.
     */
    public static class CartaoObj {
        private String id;
        private String status;
        private String mensagem;
        private String cpf_portador;
        private String nome_portador;
        private String operadora;
        private String ultimos_digitos;
        private String url_icone;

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

        // "P": cartao pendente de validacao
        public boolean isPendente() {
            return "P".equals(status);
        }

        public String getMensagem() {
            return mensagem;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        public String getCpfPortador() {
            return cpf_portador;
        }

        public void setCpfPortador(String cpf_portador) {
            this.cpf_portador = cpf_portador;
        }

        public String getNome_portador() {
            return nome_portador;
        }

        public void setNome_portador(String nome_portador) {
            this.nome_portador = nome_portador;
        }

        public String getOperadora() {
            return operadora;
        }

        public void setOperadora(String operadora) {
            this.operadora = operadora;
        }

        public String getUltimos_digitos() {
            return ultimos_digitos;
        }

        public void setUltimos_digitos(String ultimos_digitos) {
            this.ultimos_digitos = ultimos_digitos;
        }

        public String getUrlIcone() {
            return url_icone;
        }

        public void setUrlIcone(String url_icone) {
            this.url_icone = url_icone;
        }

        // O cartao salvo na forma de pagamento e recarregado do dispositivo: compara pelo id
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CartaoObj)) return false;
            // A card without an id never equals another instance, even one that also lacks an id.
            return id != null && id.equals(((CartaoObj) o).id);
        }

        @Override
        public int hashCode() {
            // A null id hashes to 0, which stays consistent with equals because cards without an
            // id equal only themselves.
            return Objects.hashCode(id);
        }
    }
}
