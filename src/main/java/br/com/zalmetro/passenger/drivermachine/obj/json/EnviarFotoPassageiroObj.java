/*
 * Holds a passenger photo as raw bytes with the owning user id, and receives the uploaded photo's
 * URL through the nested FotoResponse.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class EnviarFotoPassageiroObj extends DefaultObj {

    private byte[] fotoPassageiro;
    private FotoResponse response;
    private String userId;

    public FotoResponse getResponse() {
        return response;
    }
    public void setResponse(FotoResponse response) {
        this.response = response;
    }

    public byte[] getFotoPassageiro() {
        return fotoPassageiro;
    }
    public void setFotoPassageiro(byte[] fotoPassageiro) {
        this.fotoPassageiro = fotoPassageiro;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Its field keeps the snake_case name foto_passageiro_url, the key a field-based mapper such
     * as Gson reads, while the accessors use camelCase names.
     */
    public static class FotoResponse {

        private String foto_passageiro_url;

        public String getFotoPassageiroUrl() {
            return foto_passageiro_url;
        }

        public void setFotoPassageiroUrl(String foto_passageiro_url) {
            this.foto_passageiro_url = foto_passageiro_url;
        }
    }
}
