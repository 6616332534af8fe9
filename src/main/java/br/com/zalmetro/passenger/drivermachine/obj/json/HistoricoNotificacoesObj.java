/*
 * Response wrapper whose HistoricoNotificacoesJson holds an array of Notificacao entries, each
 * with an int id, a date kept as text and a message; all members are read-only.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class HistoricoNotificacoesObj extends DefaultObj {

    private HistoricoNotificacoesJson response;

    public HistoricoNotificacoesJson getResponse() {
        return response;
    }

    public class HistoricoNotificacoesJson {
        private Notificacao[] notificacoes;

        public Notificacao[] getNotificacoes() {
            return notificacoes;
        }
    }

    public class Notificacao {
        /**
         * Primitive id reads as 0 when absent.
         */
        private int id;
        private String data;
        private String mensagem;

        public int getId() {
            return id;
        }

        public String getData() {
            return data;
        }

        public String getMensagem() {
            return mensagem;
        }
    }
}
