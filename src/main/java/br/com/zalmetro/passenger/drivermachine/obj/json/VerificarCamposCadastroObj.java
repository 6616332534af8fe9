/*
 * Carries email, phone and CPF for a check before registration; CadastroActivity always fills
 * email and phone, fills CPF only when the CPF field is visible, and reads success and validation
 * errors from a reply of this same class.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class VerificarCamposCadastroObj extends DefaultObj {

    private String email;
    private String telefone;
    private String cpf;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }
}
