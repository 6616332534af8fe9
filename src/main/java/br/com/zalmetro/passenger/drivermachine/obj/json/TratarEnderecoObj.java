/*
 * Request and response holder for saving one passenger address: the caller sets user_id and a
 * MeuEnderecoObj on the outer object, and the saved record's id is read back from response. The
 * two request fields are transient, so Java serialization of this object leaves them out and only
 * response is carried. The three nested types are non-static inner classes, so creating one with
 * new needs an enclosing TratarEnderecoObj instance, written as outer.new MeuEnderecoObj().
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class TratarEnderecoObj extends DefaultObj {

    private transient String user_id;
    private transient MeuEnderecoObj endereco;
    /**
     * The only non-transient field here; it has a getter but no setter, so this class only reads
     * it.
     */
    private TratarEnderecoJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public MeuEnderecoObj getEndereco() {
        return endereco;
    }

    public void setEndereco(MeuEnderecoObj endereco) {
        this.endereco = endereco;
    }

    public TratarEnderecoJson getResponse() {
        return response;
    }

    /**
     * Reply payload, holding just the id of the address record.
     */
    public class TratarEnderecoJson {
        private String id;

        public String getId() {
            return id;
        }
    }

    /**
     * Full address record; it holds both a nested Cidade and a separate nome_cidade string, each
     * with its own setter, and nothing here keeps the two in step.
     */
    public class MeuEnderecoObj {
        private String id;
        private String cliente_id;
        private String apelido;
        private String endereco;
        private String complemento;
        private String bairro;
        private String cep;
        /**
         * Boxed Doubles, so a missing coordinate stays null instead of becoming 0.0.
         */
        private Double lat;
        private Double lng;
        private Cidade cidade;
        private String nome_cidade;
        private String nome_uf;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCliente_id() {
            return cliente_id;
        }

        public void setCliente_id(String cliente_id) {
            this.cliente_id = cliente_id;
        }

        public String getApelido() {
            return apelido;
        }

        public void setApelido(String apelido) {
            this.apelido = apelido;
        }

        public String getEndereco() {
            return endereco;
        }

        public void setEndereco(String endereco) {
            this.endereco = endereco;
        }

        public String getComplemento() {
            return complemento;
        }

        public void setComplemento(String complemento) {
            this.complemento = complemento;
        }

        public String getBairro() {
            return bairro;
        }

        public void setBairro(String bairro) {
            this.bairro = bairro;
        }

        public String getCep() {
            return cep;
        }

        public void setCep(String cep) {
            this.cep = cep;
        }

        public Double getLat() {
            return lat;
        }

        public void setLat(Double lat) {
            this.lat = lat;
        }

        public Double getLng() {
            return lng;
        }

        public void setLng(Double lng) {
            this.lng = lng;
        }

        public Cidade getCidade() {
            return cidade;
        }

        public void setCidade(Cidade cidade) {
            this.cidade = cidade;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public String getNome_uf() {
            return nome_uf;
        }

        public void setNome_uf(String nome_uf) {
            this.nome_uf = nome_uf;
        }
    }

    /**
     * City wrapper holding only a name, referenced by MeuEnderecoObj.cidade.
     */
    public class Cidade {
        private String nome_cidade;

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }
    }
}
