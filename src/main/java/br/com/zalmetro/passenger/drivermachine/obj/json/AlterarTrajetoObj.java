/*
 * Builds a route change payload, with user and client ids on the outer object and a nested
 * solicitacao holding the request id, the destination and an ordered array of stops. Callers fill
 * the nested part through setSolicitacaoId, setEnderecoDesejado and setEnderecoParadas, which copy
 * fields out of EnderecoObj values. The nested object is created once in the constructor and
 * afterwards only read through getSolicitacao.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;

public class AlterarTrajetoObj extends DefaultObj {

    private String user_id;
    private String cliente_id;
    /**
     * Never replaced after construction, so every setter writes into the same nested instance.
     */
    private AlterarTrajetoSolicitacao solicitacao;

    /**
     * Creating the nested request here lets the delegating setters below assume it exists.
     */
    public AlterarTrajetoObj() {
        this.solicitacao = new AlterarTrajetoSolicitacao();
    }

    public void setSolicitacaoId(String solicitacao_id) {
        solicitacao.setSolicitacao_id(solicitacao_id);
    }

    /**
     * Turns each address into a SolicitacaoBaseObj.EnderecoParada at the same index, so stop order
     * follows the input; two addresses give an array of length two. The street line comes from
     * recuperarLogradouroComNumero, not from a raw field. A null element throws
     * NullPointerException when its getters are called.
     */
    public void setEnderecoParadas(EnderecoObj[] enderecos) {

        if (enderecos != null && enderecos.length > 0) {

            SolicitacaoBaseObj.EnderecoParada paradas[] = new SolicitacaoBaseObj.EnderecoParada[enderecos.length];

            for (int i = 0; i < enderecos.length; i++) {

                SolicitacaoBaseObj.EnderecoParada parada = new SolicitacaoBaseObj.EnderecoParada();
                parada.setLat_parada(enderecos[i].getLat());
                parada.setLng_parada(enderecos[i].getLng());
                parada.setApelido_endereco_parada(enderecos[i].getApelido());
                parada.setEndereco_parada(enderecos[i].recuperarLogradouroComNumero());
                parada.setBairro_parada(enderecos[i].getBairro());
                parada.setNome_cidade_parada(enderecos[i].getCidade());
                parada.setNome_uf_parada(enderecos[i].getUf());

                paradas[i] = parada;
            }

            // Each call replaces the whole stop array; it does not append to it.
            solicitacao.setSolicitacaoParada(paradas);

        } else {
            // Null or empty input stores an empty array, not null, so once this method has run a
            // later reader always finds an array.
            solicitacao.setSolicitacaoParada(new SolicitacaoBaseObj.EnderecoParada[0]);
        }
    }


    /**
     * Copies the address into the *_desejado fields. A null address leaves any destination set
     * earlier untouched; it does not clear it.
     */
    public void setEnderecoDesejado(EnderecoObj end) {

        if (end != null) {
            solicitacao.setLat_desejado(end.getLat());
            solicitacao.setLng_desejado(end.getLng());
            solicitacao.setApelido_endereco_desejado(end.getApelido());
            solicitacao.setEndereco_desejado(end.recuperarLogradouroComNumero());
            solicitacao.setBairro_desejado(end.getBairro());
            solicitacao.setNome_cidade_desejado(end.getCidade());
            solicitacao.setNome_uf_desejado(end.getUf());
        }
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

    public AlterarTrajetoSolicitacao getSolicitacao() {
        return solicitacao;
    }

    /**
     * Non-static inner class with a private constructor, so only AlterarTrajetoObj can create it
     * and each instance is tied to its enclosing object.
     */
    public class AlterarTrajetoSolicitacao {

        /**
         * Its accessors expose it as solicitacao_id, although the field itself is named id.
         */
        private String id;
        private Double lat_desejado;
        private Double lng_desejado;
        private String endereco_desejado;
        private String bairro_desejado;
        private String nome_cidade_desejado;
        private String nome_uf_desejado;
        private String apelido_endereco_desejado;
        /**
         * Stays null until setEnderecoParadas runs.
         */
        private SolicitacaoBaseObj.EnderecoParada[] solicitacaoParada;

        private AlterarTrajetoSolicitacao() {
        }

        public Double getLat_desejado() {
            return lat_desejado;
        }

        public void setLat_desejado(Double lat_desejado) {
            this.lat_desejado = lat_desejado;
        }

        public Double getLng_desejado() {
            return lng_desejado;
        }

        public void setLng_desejado(Double lng_desejado) {
            this.lng_desejado = lng_desejado;
        }

        public String getBairro_desejado() {
            return bairro_desejado;
        }

        public void setBairro_desejado(String bairro_desejado) {
            this.bairro_desejado = bairro_desejado;
        }

        public String getEndereco_desejado() {
            return endereco_desejado;
        }

        public void setEndereco_desejado(String endereco_desejado) {
            this.endereco_desejado = endereco_desejado;
        }

        public String getNome_cidade_desejado() {
            return nome_cidade_desejado;
        }

        public void setNome_cidade_desejado(String nome_cidade_desejado) {
            this.nome_cidade_desejado = nome_cidade_desejado;
        }

        public String getNome_uf_desejado() {
            return nome_uf_desejado;
        }

        public void setNome_uf_desejado(String nome_uf_desejado) {
            this.nome_uf_desejado = nome_uf_desejado;
        }

        public String getApelido_endereco_desejado() {
            return apelido_endereco_desejado;
        }

        public void setApelido_endereco_desejado(String apelido_endereco_desejado) {
            this.apelido_endereco_desejado = apelido_endereco_desejado;
        }

        public SolicitacaoBaseObj.EnderecoParada[] getSolicitacaoParada() {
            return solicitacaoParada;
        }

        public void setSolicitacaoParada(SolicitacaoBaseObj.EnderecoParada[] solicitacaoParada) {
            this.solicitacaoParada = solicitacaoParada;
        }

        public String getSolicitacao_id() {
            return id;
        }

        public void setSolicitacao_id(String solicitacao_id) {
            this.id = solicitacao_id;
        }
    }
}
