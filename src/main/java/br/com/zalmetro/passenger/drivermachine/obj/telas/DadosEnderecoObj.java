/*
 * Turns an address from one of three sources (loose fields, an EnderecoJson or a
 * ClienteHistoricoObj.HistoricoEndereco) into two display lines plus an EnderecoJson kept in
 * enderecoCompleto. When a nickname (apelido) is present it becomes the first line and the street
 * details move to the second. Otherwise the street is the first line and bairro and city form the
 * second. favorito and recente are plain flags that change only through their setters.
 */
package br.com.zalmetro.passenger.drivermachine.obj.telas;

import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class DadosEnderecoObj implements Serializable {

    private String primeiraLinha;
    private String segundaLinha;
    private boolean favorito;
    private boolean recente;

    private ListaEnderecosObj.EnderecoJson enderecoCompleto;

    public DadosEnderecoObj() {

    }

    public DadosEnderecoObj(String primeiraLinha, String segundaLinha) {
        this.primeiraLinha = primeiraLinha;
        this.segundaLinha = segundaLinha;
    }

    /**
     * Example: endereco "Rua A, 10", bairro "Centro", city "Campinas" and apelido "Casa" give
     * "Casa" and "Rua A, 10 - Centro, Campinas". With an empty apelido they give "Rua A, 10" and
     * "Centro - Campinas".
     */
    public DadosEnderecoObj(String endereco, String bairro, String nomeCidade, String nomeUf, String apelido, double lat, double lng) {

        if (!Util.ehVazio(apelido)) {
            this.primeiraLinha = apelido;
            this.segundaLinha = endereco + " - " + bairro;
            if (!Util.ehVazio(nomeCidade)) {
                this.segundaLinha += (", " + nomeCidade);
            }
        } else {
            this.primeiraLinha = endereco;
            this.segundaLinha = bairro;
            if (!Util.ehVazio(nomeCidade)) {
                this.segundaLinha += (" - " + nomeCidade);
            }
        }

        setEnderecoIncompleto(endereco, bairro, nomeCidade, nomeUf, apelido, lat, lng);
    }

    public ListaEnderecosObj.EnderecoJson getEnderecoCompleto() {
        return enderecoCompleto;
    }

    public void setEnderecoCompleto(ListaEnderecosObj.EnderecoJson enderecoCompleto) {
        this.enderecoCompleto = enderecoCompleto;
    }

    /**
     * Always builds a new EnderecoJson from the given parts and replaces whatever enderecoCompleto
     * held before.
     */
    public void setEnderecoIncompleto(String endereco, String bairro, String nomeCidade, String nomeUf, String apelido, double lat, double lng) {
        ListaEnderecosObj.EnderecoJson enderecoObj = new ListaEnderecosObj.EnderecoJson();
        enderecoObj.setNomeUf(nomeUf);
        enderecoObj.setNomeUf(nomeUf);
        enderecoObj.setNomeCidade(nomeCidade);
        enderecoObj.setBairro(bairro);
        enderecoObj.setApelido(apelido);
        enderecoObj.setEndereco(endereco);
        enderecoObj.setLat(lat);
        enderecoObj.setLng(lng);

        this.enderecoCompleto = enderecoObj;
    }

    /**
     * Keeps the passed object itself as enderecoCompleto instead of rebuilding it, unlike the
     * other two fill paths.
     */
    public void preencherFromEnderecoJson(ListaEnderecosObj.EnderecoJson enderecoObj) {

        setEnderecoCompleto(enderecoObj);

        if (Util.ehVazio(enderecoObj.getApelido())) {
            setPrimeiraLinha(enderecoObj.getEndereco());

            // Parts are joined with " - " only when both sides are non-empty. So bairro "" with
            // city "Campinas" yields just "Campinas", and both empty yields "".
            String semiLinha = "";
            if (!Util.ehVazio(enderecoObj.getBairro())) {
                semiLinha += enderecoObj.getBairro();
            }

            if (!Util.ehVazio(enderecoObj.getNomeCidade())) {
                if (!Util.ehVazio(semiLinha)) {
                    semiLinha += " - ";
                }
                semiLinha += enderecoObj.getNomeCidade();

            } else {

                // The flat nomeCidade wins, and the nested cidade object is only the fallback; it
                // is null-checked before its name is read.
                if (enderecoObj.getCidade() != null && !Util.ehVazio(enderecoObj.getCidade().getNome_cidade())) {
                    if (!Util.ehVazio(semiLinha)) {
                        semiLinha += " - ";
                    }
                    semiLinha += enderecoObj.getCidade().getNome_cidade();
                }
            }

            setSegundaLinha(semiLinha);

        } else {
            setPrimeiraLinha(enderecoObj.getApelido());
            // With a nickname, the second line is whatever getEnderecoParaVisualizar returns
            // rather than a string assembled here.
            setSegundaLinha(enderecoObj.getEnderecoParaVisualizar());
        }
    }

    /**
     * Uses the same two-line layout as the seven-argument constructor, but an empty bairro or city
     * is skipped instead of appended. enderecoCompleto is then rebuilt from the history fields, so
     * the display lines and the stored address come from the same values.
     */
    public void preencherFromHistoricoObj(ClienteHistoricoObj.HistoricoEndereco enderecoObj) {
        String semiLinha = "";
        if (!Util.ehVazio(enderecoObj.getApelido())) {
            setPrimeiraLinha(enderecoObj.getApelido());
            semiLinha = enderecoObj.getEndereco();
            if (!Util.ehVazio(enderecoObj.getBairro())) {
                semiLinha += " - " + enderecoObj.getBairro();
            }
            if (!Util.ehVazio(enderecoObj.getNome_cidade())) {
                semiLinha += ", " + enderecoObj.getNome_cidade();
            }

        } else {
            setPrimeiraLinha(enderecoObj.getEndereco());
            if (!Util.ehVazio(enderecoObj.getBairro())) {
                semiLinha += enderecoObj.getBairro();
            }
            if (!Util.ehVazio(enderecoObj.getNome_cidade())) {
                if (!Util.ehVazio(semiLinha)) {
                    semiLinha += " - ";
                }
                semiLinha += enderecoObj.getNome_cidade();
            }
        }
        setSegundaLinha(semiLinha);

        setEnderecoIncompleto(enderecoObj.getEndereco(), enderecoObj.getBairro(), enderecoObj.getNome_cidade(), enderecoObj.getNome_uf(), enderecoObj.getApelido(), enderecoObj.getLat(), enderecoObj.getLng());
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    public String getPrimeiraLinha() {
        return primeiraLinha;
    }

    public void setPrimeiraLinha(String primeiraLinha) {
        this.primeiraLinha = primeiraLinha;
    }

    public String getSegundaLinha() {
        return segundaLinha;
    }

    public void setSegundaLinha(String segundaLinha) {
        this.segundaLinha = segundaLinha;
    }

    public boolean isRecente() {
        return recente;
    }

    public void setRecente(boolean recente) {
        this.recente = recente;
    }
}
