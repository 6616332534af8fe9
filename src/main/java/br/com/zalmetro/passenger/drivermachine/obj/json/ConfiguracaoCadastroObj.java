/*
 * Carries a bandeira_id and a ConfiguracaoCadastroJson whose getters expose phone and CPF
 * confirmation requirements, client photo display and requirement, and the referral permission.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ConfiguracaoCadastroObj extends DefaultObj {

    private String bandeira_id;
    private ConfiguracaoCadastroJson response;

    public String getBandeiraId() {
        return bandeira_id;
    }

    public void setBandeiraId(String bandeira_id) {
        this.bandeira_id = bandeira_id;
    }

    public ConfiguracaoCadastroJson getResponse() {
        return response;
    }

    public class ConfiguracaoCadastroJson {
        /**
         * The first two flags are boxed, so an absent value stays null and their getters map it to
         * false; the primitive flags default to false on their own.
         */
        private Boolean exigir_confirmacao_telefone;
        private Boolean exigir_cpf_passageiro;
        private boolean exibir_foto_cliente;
        private boolean exigir_foto_cliente;
        private boolean permitir_indicacao;

        /**
         * Declared as Boolean but never null, because the returned expression is a primitive
         * boolean.
         */
        public Boolean isExigirConfirmacaoTelefone() {
            return (exigir_confirmacao_telefone != null && exigir_confirmacao_telefone);
        }

        public Boolean isExigirCpfPassageiro() {
            return (exigir_cpf_passageiro != null && exigir_cpf_passageiro);
        }

        public boolean isExibirFotoCliente() {
            return exibir_foto_cliente;
        }

        public boolean isExigirFotoCliente() {
            return exigir_foto_cliente;
        }

        public boolean isPermitirIndicacao() {
            return permitir_indicacao;
        }
    }
}
