/*
 * Keeps one shared array of CorridaJson entries for the whole process. getInstance creates the
 * holder on its first call and returns it afterwards, setCorridasJson replaces the array
 * reference, and apagar resets it to null, so readers of getCorridasJson must handle null.
 */
package br.com.zalmetro.passenger.drivermachine.obj.telas;

import br.com.zalmetro.passenger.drivermachine.obj.json.CorridasDisponiveisObj;

import java.io.Serializable;

public class CorridasDisponiveisTaxiObj implements Serializable {

    private static final long serialVersionUID = -7504958629926300161L;

    private static CorridasDisponiveisTaxiObj instance = null;
    private CorridasDisponiveisObj.CorridaJson[] corridasJson;

    public void apagar() {
        setCorridasJson(null);
    }

    public static CorridasDisponiveisTaxiObj getInstance() {
        if (instance == null) {
            instance = new CorridasDisponiveisTaxiObj();
        }
        return instance;
    }

    public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
        return corridasJson;
    }

    public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
        this.corridasJson = corridasJson;
    }
}
