/*
 * Holds a simple fare estimate. City id, distance in meters and user id are input fields marked
 * transient, so Java serialization and Gson's default settings skip them, and only
 * estimativa_valor is kept.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class EstimativaObj extends DefaultObj {

	private static final long serialVersionUID = -4104962196013838431L;

	private transient String cidade_id;
	private transient String distancia_metros;
    /**
     * Held as a String, so any numeric parsing or formatting happens outside this class.
     */
    private String estimativa_valor;
    private transient String user_id;

    public EstimativaObj() {
    	
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCidade_id() {
    	return cidade_id;
    }
    public void setCidade_id(String cidade_id) {
    	this.cidade_id = cidade_id;
    }

    public String getDistancia_metros() {
    	return distancia_metros;
    }
    public void setDistancia_metros(String distancia_metros) {
    	this.distancia_metros = distancia_metros;
    }

    public String getEstimativa_valor() {
        return estimativa_valor;
    }
    public void setEstimativa_valor(String estimativa_valor) {
        this.estimativa_valor = estimativa_valor;
    }
}
