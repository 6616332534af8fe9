/*
 * Models a list of lost-object reports: a response with an array of reports plus a flag saying a
 * daily limit was reached. Each report is a serializable set of strings whose status code decides
 * both its open or finished state and its display label.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

import java.io.Serializable;

public class OcorrenciasObjetosPerdidosObj extends DefaultObj {

    private OcorrenciasObjetosPerdidosJson response;

    /**
     * No setter exists here, so this stays null unless the field is filled some other way.
     */
    public OcorrenciasObjetosPerdidosJson getResponse() {
        return response;
    }

    public static class OcorrenciasObjetosPerdidosJson {

        private OcorrenciaObjetoPerdido[] objetos_perdidos;
        /**
         * Primitive, so an absent value reads as false.
         */
        private boolean restricao_diaria_alcancada;

        public OcorrenciaObjetoPerdido[] getObjetosPerdidos() {
            return objetos_perdidos;
        }

        public boolean isRestricaoDiariaAlcancada() {
            return restricao_diaria_alcancada;
        }
    }

    public static class OcorrenciaObjetoPerdido implements Serializable {

        public static final String STATUS_FINALIZADO = "F";
        public static final String STATUS_ABERTO = "A";

        private String data;
        private String descricao;
        private String status;
        private String telefone_contato;
        private String data_informada;
        private String solicitacao_id;

        /**
         * All six parameters are Strings, so swapping two of them compiles silently; keep this
         * order.
         */
        public OcorrenciaObjetoPerdido(String data, String descricao, String status, String telefone_contato, String data_informada, String solicitacao_id) {
            this.data = data;
            this.descricao = descricao;
            this.status = status;
            this.telefone_contato = telefone_contato;
            this.data_informada = data_informada;
            this.solicitacao_id = solicitacao_id;
        }

        public boolean isFinalizado() {
            return STATUS_FINALIZADO.equals(status);
        }

        public boolean isAberto() {
            return STATUS_ABERTO.equals(status);
        }

        /**
         * Only status "F" selects the finished label. Any other code, unknown or null, gives the
         * open label, so status "X" shows as open even though isAberto returns false.
         */
        public int getStatusLabel() {
            return (isFinalizado() ? R.string.finalizado : R.string.aberto);
        }

        public String getData() {
            return data;
        }

        public String getSolicitacaoId() {
            return solicitacao_id;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getTelefoneContato() {
            return telefone_contato;
        }

        public String getDataInformada() {
            return data_informada;
        }
    }
}
