package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

/**
 * Fluxo de login do servidor de identidade (self-service/login/api): só o id do fluxo é usado
 */
public class ShadowLoginFlowObj extends DefaultObj {

    private String id;

    public String getId() {
        return id;
    }
}
