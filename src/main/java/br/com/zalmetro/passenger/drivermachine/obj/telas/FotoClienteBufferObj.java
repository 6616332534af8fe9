/*
 * Caches a single photo byte array tagged with the taxista_id it belongs to, and getFoto returns
 * it only when asked for that same id. Example: after setFoto(bytes, 42), getFoto(42) gives bytes
 * and getFoto(7) gives null. apagar stores null under id 0.
 */
package br.com.zalmetro.passenger.drivermachine.obj.telas;

import java.io.Serializable;

public class FotoClienteBufferObj implements Serializable {

    private static FotoClienteBufferObj instance = null;

    private static final long serialVersionUID = -8092187617487123005L;

    private byte[] foto;
    private int taxista_id;

    public void apagar() {
        setFoto(null, 0);
    }

    public static FotoClienteBufferObj getInstance() {
        if (instance == null) {
            instance = new FotoClienteBufferObj();
        }
        return instance;
    }

    public byte[] getFoto(int taxista_id) {
        if (this.taxista_id != taxista_id) {
            return null;
        }
        return foto;
    }

    public void setFoto(byte[] foto, int taxista_id) {
        this.foto = foto;
        this.taxista_id = taxista_id;
    }
}
