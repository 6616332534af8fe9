/*
 * Collects nome_portador, numero_cartao, the expiry month and year, codigo_verificacao and
 * cpf_portador for a card, along with user and client ids. It also keeps a
 * ClienteCartoesObj.CartaoObj in response. Every setter stores its value as given, so any
 * formatting or checking of these strings happens outside this class.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;

public class CadastroCartaoObj extends DefaultObj {

    private static final long serialVersionUID = 1681435898691734838L;

    private String user_id;
    private String cliente_id;
    private String nome_portador;
    /**
     * Year and month are separate strings, so their width and padding are whatever the caller
     * supplies.
     */
    private String ano_expiracao;
    private String mes_expiracao;
    private String codigo_verificacao;
    private String numero_cartao;
    private String cpf_portador;
    /**
     * Set only through setResponse; nothing in this class derives it from the other fields.
     */
    private ClienteCartoesObj.CartaoObj response;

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

    public ClienteCartoesObj.CartaoObj getResponse() {
        return response;
    }

    public void setResponse(ClienteCartoesObj.CartaoObj response) {
        this.response = response;
    }

    public String getCodigo_verificacao() {
        return codigo_verificacao;
    }

    public void setCodigo_verificacao(String codigo_verificacao) {
        this.codigo_verificacao = codigo_verificacao;
    }

    public String getAno_expiracao() {
        return ano_expiracao;
    }

    public void setAno_expiracao(String ano_expiracao) {
        this.ano_expiracao = ano_expiracao;
    }

    public String getMes_expiracao() {
        return mes_expiracao;
    }

    public void setMes_expiracao(String mes_expiracao) {
        this.mes_expiracao = mes_expiracao;
    }

    public String getNome_portador() {
        return nome_portador;
    }

    public void setNome_portador(String nome_portador) {
        this.nome_portador = nome_portador;
    }

    public String getNumero_cartao() {
        return numero_cartao;
    }

    public void setNumero_cartao(String numero_cartao) {
        this.numero_cartao = numero_cartao;
    }

    /**
     * The accessor names use camel case while the field keeps the name cpf_portador.
     */
    public String getCpfPortador() {
        return this.cpf_portador;
    }

    public void setCpfPortador(String cpf_portador) {
        this.cpf_portador = cpf_portador;
    }
}
