/*
 * Holds user_id and id with read-only getters, plus raw image bytes in a transient field that Java
 * serialization skips; the bytes have a setter but no getter.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ObterFotoObj extends DefaultObj {

    private String user_id;
    private String id;
    private transient byte[] imageBytes;

    public String getUser_id() {
        return user_id;
    }

    public String getId() {
        return id;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
