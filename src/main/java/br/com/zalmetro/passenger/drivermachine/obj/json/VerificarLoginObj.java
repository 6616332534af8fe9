/*
 * Holds a login check: the login and tipo_login being sent, and a VerificarLoginJson reply with
 * the next step and a bandeira id. Both read paths log through CrashUtil and fall back to a
 * default instead of returning null or an unknown step.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoLoginEnum;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;

public class VerificarLoginObj extends DefaultObj {

	private VerificarLoginJson response;

	private String login;
    private String tipo_login;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login){
        this.login = login;
    }

    public String getTipoLogin() {
        return tipo_login;
    }

    public void setTipoLogin(String tipoLogin) {
        this.tipo_login = tipoLogin;
    }

    /**
     * Never returns null. A missing reply is logged and replaced with an empty VerificarLoginJson
     * kept in the field, so later calls return that same object without logging again. That empty
     * reply gives SENHA's step and a bandeira id of 0.
     */
    public VerificarLoginJson getResponse() {
        if(response == null) {
            CrashUtil.logException(new Exception("Resposta da passageiro/verificarLogin nula"));
            response = new VerificarLoginJson();
        }
        return response;
    }

    public void setResponse(VerificarLoginJson response) {
        this.response = response;
    }

    public static class VerificarLoginJson {

        private String proxima_etapa;
        private int bandeira_id;

        /**
         * Returns proxima_etapa only when it equals the getData() of some TipoLoginEnum constant.
         * A null or unknown value is logged and replaced by SENHA's data.
         */
        public String getProximaEtapa() {
            //Verificar inconsistencia de estados
            for (TipoLoginEnum tle : TipoLoginEnum.values())
                if (tle.getData().equals(proxima_etapa))
                    return proxima_etapa;
            CrashUtil.logException(new Exception("Etapa da passageiro/verificarLogin nula ou incondizente com os estados"));
            return TipoLoginEnum.SENHA.getData();
        }

        public int getBandeiraId() {
            return bandeira_id;
        }
    }

}
