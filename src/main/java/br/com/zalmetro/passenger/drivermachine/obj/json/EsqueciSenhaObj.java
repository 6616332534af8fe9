/*
 * Request with user id, login and login type, answered by an EsqueciSenhaJson holding an email.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class EsqueciSenhaObj extends DefaultObj {

    private String user_id;
    private String login;
    private String tipo_login;
    private EsqueciSenhaJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getTipoLogin() {
        return tipo_login;
    }

    /**
     * Takes a char but stores it as a one-character string, so 'E' becomes "E"; getTipoLogin
     * returns that string.
     */
    public void setTipoLogin(char tipo_login) {
        this.tipo_login = String.valueOf(tipo_login);
    }

    public EsqueciSenhaJson getResponse() {
        return response;
    }

    /**
     * Inner reply class whose only field is the email returned by getEmail.
     */
    public class EsqueciSenhaJson {
        private String email;

        public String getEmail() {
            return email;
        }
    }
}
