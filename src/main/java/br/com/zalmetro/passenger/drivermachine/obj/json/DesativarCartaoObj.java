/*
 * Request naming a user id and a cartao_cliente_id, each with a getter and setter; no response
 * field or other logic lives here.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class DesativarCartaoObj extends DefaultObj {

    private String user_id;
    private String cartao_cliente_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCartao_cliente_id() {
        return cartao_cliente_id;
    }

    public void setCartao_cliente_id(String cartao_cliente_id) {
        this.cartao_cliente_id = cartao_cliente_id;
    }
}
