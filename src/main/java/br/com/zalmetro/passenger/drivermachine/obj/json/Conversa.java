/*
 * Conversation data with id, subject, unread count held as text, closed flag and message array;
 * every getter returns its raw field.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

public class Conversa {

    private String id;
    private String assunto;
    private String nao_lidas;
    private boolean encerrada;
    private MensagemJson[] mensagens;

    public String getId() {
        return id;
    }

    public String getAssunto() {
        return assunto;
    }

    public String getNao_lidas() {
        return nao_lidas;
    }

    public boolean getEncerrada() {
        return encerrada;
    }

    public MensagemJson[] getMensagens() {
        return mensagens;
    }
}
