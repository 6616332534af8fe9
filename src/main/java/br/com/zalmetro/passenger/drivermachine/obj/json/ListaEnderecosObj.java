/*
 * Holds the client's saved addresses: the user_id and cliente_id inputs, the response array of
 * EnderecoJson, and a class-wide static copy of that list. getStaticResponse loads the static copy
 * on first use and falls back to an empty array. EnderecoJson formats addresses for display,
 * preferring its flat city and UF fields over the nested Cidade and UF objects. It can be filled
 * either by parsing a formatted address string or from an EnderecoObj.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListaEnderecosObj extends DefaultObj {

    // Enderecos do cliente mantidos em memoria (carregados uma vez via endereco/lista)
    private static EnderecoJson[] static_response;

    /**
     * transient, so Java serialization skips both ids.
     */
    private transient String user_id;
    private transient String cliente_id;

    private EnderecoJson[] response;

    /**
     * When the shared array is null, this calls EnderecoUtil.setMeusEnderecos and then reads the
     * field again. If nothing got stored, it returns a new empty array, so callers can loop over
     * the result without a null check.
     */
    public static EnderecoJson[] getStaticResponse(Context context) {
        if (static_response == null) {
            EnderecoUtil.setMeusEnderecos(context);
        }
        return static_response != null ? static_response : new EnderecoJson[]{};
    }

    /**
     * Replaces the array shared by every instance; passing null makes the next getStaticResponse
     * call reload it.
     */
    public static void setStaticResponse(EnderecoJson[] response) {
        static_response = response;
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

    public EnderecoJson[] getResponse() {
        return response;
    }

    public static class EnderecoJson implements Serializable {

        private String id;
        private String cliente_id;
        private String apelido;
        private String endereco;
        private String complemento;
        private String bairro;
        private String cep;
        private String nome_cidade;
        private String nome_uf;
        private String pais;
        /**
         * Boxed Double, so an address without coordinates keeps null rather than 0.0.
         */
        private Double lat;
        private Double lng;
        private Cidade cidade;
        /**
         * transient, so Java serialization drops it and it reads 0.0 afterwards.
         */
        private transient double distancia;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getNomeCidade() {
            return nome_cidade;
        }

        public void setNomeCidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public String getNomeUf() {
            return nome_uf;
        }

        public void setNomeUf(String nome_uf) {
            this.nome_uf = nome_uf;
        }

        public String getPais() {
            return pais;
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

        public double getDistancia() {
            return distancia;
        }

        public void setDistancia(double distancia) {
            this.distancia = distancia;
        }

        /**
         * Uses nome_cidade when it is non-empty, otherwise cidade's name (the one
         * normalizarEnderecoPlaces fills), and returns null when both are missing.
         */
        private String getCidadeNome() {
            if (!Util.ehVazio(nome_cidade))
                return nome_cidade;
            return cidade != null ? cidade.getNome_cidade() : null;
        }

        /**
         * Same fallback for the state: nome_uf first, then cidade.uf.sigla, and null when either
         * nested object is absent.
         */
        private String getUfSigla() {
            if (!Util.ehVazio(nome_uf))
                return nome_uf;
            return cidade != null && cidade.getUf() != null ? cidade.getUf().getSigla() : null;
        }

        // Ex.: "Rua 14, 123 - Asa Norte, Brasília"
        public String getEnderecoParaVisualizar() {
            // Each optional part is appended with its separator only when non-empty. For example,
            // endereco "Rua 14, 123" with an empty bairro and the city "Brasília" gives "Rua 14,
            // 123, Brasília".
            return Util.getSafeString(endereco)
                    + (Util.ehVazio(bairro) ? "" : " - " + bairro)
                    + (Util.ehVazio(getCidadeNome()) ? "" : ", " + getCidadeNome());
        }

        // Ex.: "Rua 14, 123, Bloco A - Asa Norte, Brasília - DF"
        public String getEnderecoMaiorParaVisualizar() {
            return Util.getSafeString(endereco)
                    + (Util.ehVazio(complemento) ? "" : ", " + complemento)
                    + (Util.ehVazio(bairro) ? "" : " - " + bairro)
                    + (Util.ehVazio(getCidadeNome()) ? "" : ", " + getCidadeNome())
                    + (Util.ehVazio(getUfSigla()) ? "" : " - " + getUfSigla());
        }

        /**
         * Separa um endereco formatado pelo Places
         * (ex.: "R. Augusta, 1500 - Consolação, São Paulo - SP, 01304-001, Brasil")
         * em logradouro/numero, bairro, cidade, UF, CEP e pais.
         */
        public void normalizarEnderecoPlaces(String enderecoPlaces) {
            // Empty input leaves every field unchanged.
            if (Util.ehVazio(enderecoPlaces))
                return;

            List<String> partes = new ArrayList<>();
            // Splits on commas, trims each piece and drops blank pieces, so "a, , b" becomes [a,
            // b]. The steps below then peel parts off the end.
            for (String parte : enderecoPlaces.split(",")) {
                if (!Util.ehVazio(parte.trim()))
                    partes.add(parte.trim());
            }
            if (partes.isEmpty())
                return;

            // The last part becomes the country only while at least two parts remain and it has no
            // digit and no " - ". In the example, "Brasil" is taken, leaving four parts.
            if (partes.size() > 1 && !partes.get(partes.size() - 1).matches(".*\\d.*")
                    && !partes.get(partes.size() - 1).contains(" - ")) {
                this.pais = partes.remove(partes.size() - 1);
            }
            // Five digits, an optional hyphen, then three digits: "01304-001" matches and is
            // removed.
            if (partes.size() > 1 && partes.get(partes.size() - 1).matches("\\d{5}-?\\d{3}")) {
                this.cep = partes.remove(partes.size() - 1);
            }
            // The next last part is split on " - ", so "São Paulo - SP" gives a Cidade named São
            // Paulo with UF SP. This fills the nested cidade, not nome_cidade. Every removal needs
            // more than one part, so the street part is never consumed.
            if (partes.size() > 1) {
                String[] cidadeUf = partes.remove(partes.size() - 1).split(" - ");
                Cidade cidade = new Cidade();
                cidade.setNome_cidade(cidadeUf[0].trim());
                if (cidadeUf.length > 1) {
                    UF uf = new UF();
                    uf.setSigla(cidadeUf[1].trim());
                    cidade.setUf(uf);
                }
                this.cidade = cidade;
            }

            // "1500 - Consolação": numero e bairro
            String ultima = partes.get(partes.size() - 1);
            int separador = ultima.indexOf(" - ");
            if (separador > 0) {
                this.bairro = ultima.substring(separador + 3).trim();
                partes.set(partes.size() - 1, ultima.substring(0, separador).trim());
            }

            // Rejoins what is left, "R. Augusta, 1500" in the example. Parts not found, such as a
            // missing CEP, keep their previous field values.
            this.endereco = String.join(", ", partes);
        }

        /**
         * Uses the street-with-number text, or the plain endereco when that is empty. It fills the
         * flat nome_cidade and nome_uf, which the display methods prefer, and leaves id, apelido,
         * cidade and cliente_id untouched.
         */
        public void preencherFromEnderecoObj(EnderecoObj enderecoObj) {
            String logradouroNumero = enderecoObj.recuperarLogradouroComNumero();
            this.endereco = Util.ehVazio(logradouroNumero) ? enderecoObj.getEndereco() : logradouroNumero;
            this.complemento = enderecoObj.getComplemento();
            this.bairro = enderecoObj.getBairro();
            this.cep = enderecoObj.getCep();
            this.nome_cidade = enderecoObj.getCidade();
            this.nome_uf = enderecoObj.getUf();
            this.pais = enderecoObj.getPais();
            this.lat = enderecoObj.getLat();
            this.lng = enderecoObj.getLng();
        }
    }

    /**
     * Nested city with its UF; both classes are Serializable, so an EnderecoJson holding them
     * survives Java serialization.
     */
    public static class Cidade implements Serializable {
        private String nome_cidade;
        private UF uf;

        public String getNome_cidade() {
            return nome_cidade;
        }

        public void setNome_cidade(String nome_cidade) {
            this.nome_cidade = nome_cidade;
        }

        public UF getUf() {
            return uf;
        }

        public void setUf(UF uf) {
            this.uf = uf;
        }
    }

    public static class UF implements Serializable {
        private String sigla;

        public String getSigla() {
            return sigla;
        }

        public void setSigla(String sigla) {
            this.sigla = sigla;
        }
    }
}
