/*
 * Holds a request for the current terms, carrying cliente_id and bandeira_id, and a response slot
 * of type ObterTermoAtualJson. That response carries the terms-of-use and privacy-policy texts,
 * their ids, and an array of topics, each with a title, a summary and an icon string. Every member
 * is a plain getter or setter, so the classes keep no rules of their own beyond one static slot
 * that holds a single shared response.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ObterTermoAtualObj extends DefaultObj {

    private String cliente_id = null;
    private String bandeira_id;
    private ObterTermoAtualJson response;

    public String getBandeira_id() {
        return bandeira_id;
    }

    public void setBandeira_id(String bandeira_id) {
        this.bandeira_id = bandeira_id;
    }

    public ObterTermoAtualJson getResponse() {
        return response;
    }

    public void setResponse(ObterTermoAtualJson response) {
        this.response = response;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public static class ObterTermoAtualJson {

        /**
         * One slot shared by the whole process rather than by each object. It is null until
         * setInstance runs, and each call replaces the previous value. As a static field it is
         * never part of an instance's serialized state.
         */
        private static ObterTermoAtualJson instance;
        private String politica_privacidade;
        private String politica_privacidade_id;
        private String termos_uso;
        private String termos_uso_id;
        /**
         * May be null when no topics were set. getTopicos hands back this same array, so changes
         * callers make to its elements show up here too.
         */
        private TopicosTermoDeUso[] topicos;

        public static ObterTermoAtualJson getInstance() {
            return instance;
        }

        public static void setInstance(ObterTermoAtualJson instance) {
            ObterTermoAtualJson.instance = instance;
        }

        public String getTermos_uso() {
            return termos_uso;
        }

        public void setTermos_uso(String termos_uso) {
            this.termos_uso = termos_uso;
        }

        public TopicosTermoDeUso[] getTopicos() {
            return topicos;
        }

        public void setTopicos(TopicosTermoDeUso[] topicos) {
            this.topicos = topicos;
        }

        public String getPolitica_privacidade() {
            return politica_privacidade;
        }

        public void setPolitica_privacidade(String politica_privacidade) {
            this.politica_privacidade = politica_privacidade;
        }

        public String getTermos_uso_id() {
            return termos_uso_id;
        }

        public void setTermos_uso_id(String termos_uso_id) {
            this.termos_uso_id = termos_uso_id;
        }

        public String getPolitica_privacidade_id() {
            return politica_privacidade_id;
        }

        public void setPolitica_privacidade_id(String politica_privacidade_id) {
            this.politica_privacidade_id = politica_privacidade_id;
        }

        public static class TopicosTermoDeUso {

            private String icone_android;
            private String resumo;
            private String titulo;

            public String getTitulo() {
                return titulo;
            }

            public void setTitulo(String titulo) {
                this.titulo = titulo;
            }

            public String getResumo() {
                return resumo;
            }

            public void setResumo(String resumo) {
                this.resumo = resumo;
            }

            /**
             * Returns the icone_android field as it is, with no checking. Reflection on the field
             * sees icone_android, while callers use getIconeUrl.
             */
            public String getIconeUrl() {
                return icone_android;
            }

            public void setIconeUrl(String icone_android) {
                this.icone_android = icone_android;
            }
        }
    }
}
