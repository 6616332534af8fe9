/*
 * Pairs the login inputs with the session reply. flowId, identifier and password are set by the
 * caller and are transient, so Java serialization skips them. session_token and session have
 * getters only and are filled by code that writes the fields directly.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

/**
 * Login no servidor de identidade (self-service/login): envia flow/identifier/password, recebe o session token
 */
public class ShadowLoginObj extends DefaultObj {

    private transient String flowId;
    private transient String identifier;
    private transient String password;
    private String session_token;
    private Session session;

    public String getFlowId() {
        return flowId;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSessionToken() {
        return session_token;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Static nested class, so it exists without a ShadowLoginObj. expires_at stays a raw String,
     * and callers must parse it themselves.
     */
    public static class Session {
        private String expires_at;

        public String getExpiresAt() {
            return expires_at;
        }
    }
}
