/*
 * Represents one stop of a ride request: its coordinates, status code, address parts and an
 * optional nickname for the address. The status is a one-letter code checked by isStatusAtiva,
 * isStatusCancelada and permiteEditar. Two of these checks match case exactly, while permiteEditar
 * ignores case. getDisplayNameResumido picks a short label, and getEnderecoParadaObj copies the
 * stop into a new EnderecoObj.
 */
package br.com.zalmetro.passenger.drivermachine.obj;

import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class SolicitacaoParadaObj {

    /**
     * Any other status, null included, makes both isStatus checks false.
     */
    public static final String STATUS_ATIVA = "A";
    public static final String STATUS_CANCELADA = "C";

    private Double lat_parada;
    private Double lng_parada;
    private String status_parada;
    private String registro_parada;
    private String apelido_endereco_parada;
    private String endereco_parada;
    private String bairro_parada;
    private String nome_cidade_parada;
    private String nome_uf_parada;

    /**
     * The constant calls equals, so a null status yields false instead of throwing.
     */
    public boolean isStatusAtiva(){
        return STATUS_ATIVA.equals(getStatus_parada());
    }

    public boolean isStatusCancelada(){
        return STATUS_CANCELADA.equals(getStatus_parada());
    }


    public Double getLat_parada() {
        return lat_parada;
    }

    public void setLat_parada(Double lat_parada) {
        this.lat_parada = lat_parada;
    }

    public Double getLng_parada() {
        return lng_parada;
    }

    public void setLng_parada(Double lng_parada) {
        this.lng_parada = lng_parada;
    }

    public String getStatus_parada() {
        return status_parada;
    }

    public void setStatus_parada(String status_parada) {
        this.status_parada = status_parada;
    }

    public String getRegistro_parada() {
        return registro_parada;
    }

    public void setRegistro_parada(String registro_parada) {
        this.registro_parada = registro_parada;
    }

    public String getApelido_endereco_parada() {
        return apelido_endereco_parada;
    }

    public void setApelido_endereco_parada(String apelido_endereco_parada) {
        this.apelido_endereco_parada = apelido_endereco_parada;
    }

    public String getEndereco_parada() {
        return endereco_parada;
    }

    public void setEndereco_parada(String endereco_parada) {
        this.endereco_parada = endereco_parada;
    }

    /**
     * Uses the nickname unless Util.ehVazio holds for it, then falls back to endereco_parada,
     * which can itself be null.
     */
    public String getDisplayNameResumido(){
        if(!Util.ehVazio(this.apelido_endereco_parada)){
            return this.apelido_endereco_parada;
        }

        return this.endereco_parada;
    }

    public String getBairro_parada() {
        return bairro_parada;
    }

    public void setBairro_parada(String bairro_parada) {
        this.bairro_parada = bairro_parada;
    }

    public String getNome_cidade_parada() {
        return nome_cidade_parada;
    }

    public void setNome_cidade_parada(String nome_cidade_parada) {
        this.nome_cidade_parada = nome_cidade_parada;
    }

    public String getNome_uf_parada() {
        return nome_uf_parada;
    }

    public void setNome_uf_parada(String nome_uf_parada) {
        this.nome_uf_parada = nome_uf_parada;
    }

    /**
     * A new EnderecoObj is built on each call, so changes made to it are not written back to this
     * stop. City and state are taken from the nome_ fields.
     */
    public EnderecoObj getEnderecoParadaObj(){
        EnderecoObj enderecoObj = new EnderecoObj();

        enderecoObj.setLat(this.getLat_parada());
        enderecoObj.setLng(this.getLng_parada());
        enderecoObj.setLogradouro(this.getEndereco_parada());
        enderecoObj.setApelido(this.getApelido_endereco_parada());
        enderecoObj.setBairro(this.getBairro_parada());

        enderecoObj.setCidade(this.getNome_cidade_parada());
        enderecoObj.setUf(this.getNome_uf_parada());

        return enderecoObj;
    }

    /**
     * Ignores case, unlike isStatusAtiva: a status of "a" allows editing here while isStatusAtiva
     * returns false.
     */
    public boolean permiteEditar(){
        return STATUS_ATIVA.equalsIgnoreCase(this.getStatus_parada());
    }
}
