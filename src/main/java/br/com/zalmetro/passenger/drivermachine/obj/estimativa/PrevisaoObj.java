/*
 * Holds a route estimate as a raw distance and time. Each has a display string that Util formats
 * when the raw value is set, and an error message is kept apart from both.
 */
package br.com.zalmetro.passenger.drivermachine.obj.estimativa;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class PrevisaoObj implements Serializable {

    private static final long serialVersionUID = 3596151456809057218L;

    private Double distance;
    private Integer time;
    private String distancia;
    private String tempo;
    private String erro;

    /**
     * String.valueOf turns a null time into the text "null" before it is formatted.
     */
    public void setRawTempo(Context context, Integer time) {
        this.time = time;
        this.tempo = Util.formataTempo(context, String.valueOf(time));
    }

    /**
     * Raw and formatted values stay consistent only through these setters, since nothing else
     * writes either field.
     */
    public void setRawDistancia(Double distance) {
        this.distance = distance;
        this.distancia = Util.getDistanciaFormatada(distance);
    }

    public Double getRawDistancia() {
        return distance;
    }

    public Integer getRawTempo() {
        return time;
    }

    public String getDistancia() {
        return distancia;
    }

    public String getTempo() {
        return tempo;
    }

    public String getErro() {
        return erro;
    }

    public void setErro(String erro) {
        this.erro = erro;
    }
}
