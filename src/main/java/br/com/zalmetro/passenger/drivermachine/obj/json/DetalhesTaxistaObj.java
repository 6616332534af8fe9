/*
 * Request with user, cliente and record ids plus a DetalhesTaxistaJson response describing one
 * ride: the Taxista, ratings, chat counters, acceptance estimates, timing strings, distance, and
 * start and destination addresses with coordinates and cities. Both nested classes are inner, not
 * static, so each instance is tied to an enclosing DetalhesTaxistaObj. A static field exposes a
 * shared DetalhesTaxistaJson through getStaticResponse, and no member of this class assigns it.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class DetalhesTaxistaObj extends DefaultObj {

    /**
     * Static, so one value is shared by every instance; it can be read only through
     * getStaticResponse.
     */
    private static DetalhesTaxistaJson static_response;

    private String user_id;
    private String cliente_id;
    private String id;
    /**
     * Instance response, separate from static_response; getResponse returns this one.
     */
    private DetalhesTaxistaJson response;

    public static DetalhesTaxistaJson getStaticResponse() {
        return static_response;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DetalhesTaxistaJson getResponse() {
        return response;
    }

    public class DetalhesTaxistaJson {
        private String id;
        private Taxista taxista;
        private String nome_bandeira;
        private String numero_autorizacao;
        private String avaliacao;
        private String observacao_avaliacao;
        private String conversa_id;
        /**
         * Primitive int, so an absent unread count reads as 0, while the string fields read as
         * null.
         */
        private int conversa_nao_lidas;
        /**
         * Estimates and ride times are kept as raw strings; no parsing or unit conversion happens
         * in this class.
         */
        private String estimativa_km_aceite;
        private String estimativa_segundos_aceite;
        private String chegada_local_partida;
        private String inicio_corrida;
        private String final_corrida;
        /**
         * Boxed Double so an absent distance stays null rather than 0.
         */
        private Double distancia_percorrida_km;
        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        /**
         * Coordinates are boxed and may be null; check both before building a LatLng from them.
         */
        private Double lat_partida;
        private Double lng_partida;
        /**
         * The city type is reused from HistoricoCorridasFinalizadasObj; this field name is
         * camelCase, so any name-based mapping expects the key cidadePartida, and likewise
         * cidadeDestino below.
         */
        private HistoricoCorridasFinalizadasObj.Cidade cidadePartida;
        private String endereco_destino;
        private String complemento_destino;
        private String bairro_destino;
        private Double lat_destino;
        private Double lng_destino;
        private HistoricoCorridasFinalizadasObj.Cidade cidadeDestino;

        public String getId() {
            return id;
        }

        public Taxista getTaxista() {
            return taxista;
        }

        public String getNome_bandeira() {
            return nome_bandeira;
        }

        public String getNumero_autorizacao() {
            return numero_autorizacao;
        }

        public String getAvaliacao() {
            return avaliacao;
        }

        public String getObservacao_avaliacao() {
            return observacao_avaliacao;
        }

        public String getConversa_id() {
            return conversa_id;
        }

        public int getConversa_nao_lidas() {
            return conversa_nao_lidas;
        }

        public String getEstimativa_km_aceite() {
            return estimativa_km_aceite;
        }

        public String getEstimativa_segundos_aceite() {
            return estimativa_segundos_aceite;
        }

        public String getChegada_local_partida() {
            return chegada_local_partida;
        }

        public String getInicio_corrida() {
            return inicio_corrida;
        }

        public String getFinal_corrida() {
            return final_corrida;
        }

        public Double getDistancia_percorrida_km() {
            return distancia_percorrida_km;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public Double getLat_partida() {
            return lat_partida;
        }

        public Double getLng_partida() {
            return lng_partida;
        }

        public HistoricoCorridasFinalizadasObj.Cidade getCidadePartida() {
            return cidadePartida;
        }

        public String getEndereco_destino() {
            return endereco_destino;
        }

        public String getComplemento_destino() {
            return complemento_destino;
        }

        public String getBairro_destino() {
            return bairro_destino;
        }

        public Double getLat_destino() {
            return lat_destino;
        }

        public Double getLng_destino() {
            return lng_destino;
        }

        public HistoricoCorridasFinalizadasObj.Cidade getCidadeDestino() {
            return cidadeDestino;
        }
    }

    /**
     * Driver data: average rating kept as text, photo id and url, and a relationship object reused
     * from ListaAvaliacoesObj.
     */
    public class Taxista {
        private String id;
        private String nome;
        private String telefone;
        private String mensagem;
        private String avaliacao_media;
        private String foto_rosto_id;
        private String foto_rosto_url;
        /**
         * camelCase name, so any name-based mapping expects the key relacionamentoCliente.
         */
        private ListaAvaliacoesObj.RelacionamentoCliente relacionamentoCliente;

        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public String getTelefone() {
            return telefone;
        }

        public String getMensagem() {
            return mensagem;
        }

        public String getAvaliacao_media() {
            return avaliacao_media;
        }

        public String getFoto_rosto_id() {
            return foto_rosto_id;
        }

        public String getFoto_rosto_url() {
            return foto_rosto_url;
        }

        public ListaAvaliacoesObj.RelacionamentoCliente getRelacionamentoCliente() {
            return relacionamentoCliente;
        }
    }
}
