/*
 * Holds the driver and vehicle profile (plate, model, wheelchair access, seat count, login, driver
 * id) and the two statuses in one shared instance, persisted under "TaxiSetupObj_" keys in
 * "SHARED_PREFS". carregar reads the file once, on first use, and returns the same object
 * afterwards. Changes go back to the file only through salvar.
 */
package br.com.zalmetro.passenger.drivermachine.obj.shared;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusTaxistaEnum;

public class TaxiSetupObj {

    private static TaxiSetupObj instance = null;

    private String placa;
    private String modelo;
    /**
     * Boxed Boolean, which salvar unboxes, so it must be non-null when saving.
     */
    private Boolean cadeirante;
    /**
     * Boxed Integer, which salvar unboxes, so it must be non-null when saving.
     */
    private Integer numeroPassageiros;
    private String taxistaID;
    private String login;
    /**
     * Not written by salvar nor read by carregar, so it lives only in memory.
     */
    private String taxistaLoginID;
    private StatusTaxiEnum statusTaxi;
    private StatusTaxistaEnum statusTaxista;

    private TaxiSetupObj() {
        return;
    }

    /**
     * Null statuses are replaced on the object itself before writing: statusTaxi becomes LIVRE and
     * statusTaxista becomes INATIVO. After a save both getters return non-null values.
     */
    public void salvar(Context context) {

        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("TaxiSetupObj_placa", placa);
        editor.putInt("TaxiSetupObj_numeroPassageiros", numeroPassageiros);
        editor.putBoolean("TaxiSetupObj_cadeirante", cadeirante);
        editor.putString("TaxiSetupObj_modelo", modelo);
        editor.putString("TaxiSetupObj_login", login);
        editor.putString("TaxiSetupObj_taxistaID", taxistaID);
        if(statusTaxi == null){
            statusTaxi = StatusTaxiEnum.LIVRE;
        }
        editor.putString("TaxiSetupObj_statusTaxi", statusTaxi.getData());
        if(statusTaxista == null){
            statusTaxista = StatusTaxistaEnum.INATIVO;
        }
        editor.putString("TaxiSetupObj_statusTaxista", statusTaxista.getData());
        editor.commit();
    }

    /**
     * Only the first call reads preferences. Missing keys give empty strings, false for wheelchair
     * access and 5 passengers.
     */
    public static TaxiSetupObj carregar(Context context) {

        if (instance == null) {
            instance = new TaxiSetupObj();

            SharedPreferences sp = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE);
            instance.placa = sp.getString("TaxiSetupObj_placa", "");
            instance.modelo = sp.getString("TaxiSetupObj_modelo", "");
            instance.cadeirante = sp.getBoolean("TaxiSetupObj_cadeirante", false);
            instance.numeroPassageiros = sp.getInt("TaxiSetupObj_numeroPassageiros", 5);
            instance.login = sp.getString("TaxiSetupObj_login", "");
            instance.taxistaID = sp.getString("TaxiSetupObj_taxistaID", "");
            // Only the LIVRE code is checked, so any other stored text loads as OCUPADO. A missing
            // key defaults to LIVRE's code and loads as LIVRE.
            instance.statusTaxi = (StatusTaxiEnum.LIVRE.getData().equals(sp.getString("TaxiSetupObj_statusTaxi", StatusTaxiEnum.LIVRE.getData()))
                                    ? StatusTaxiEnum.LIVRE : StatusTaxiEnum.OCUPADO);
            // The stored code is mapped back through StatusTaxistaEnum.getEnumData, and a missing
            // key falls back to INATIVO's code.
            instance.statusTaxista = (StatusTaxistaEnum.getEnumData(sp.getString("TaxiSetupObj_statusTaxista", StatusTaxistaEnum.INATIVO.getData())));
        }

        return instance;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public Integer getNumeroPassageiros() {
        return numeroPassageiros;
    }

    public void setNumeroPassageiros(Integer numeroPassageiros) {
        this.numeroPassageiros = numeroPassageiros;
    }

    public Boolean getCadeirante() {
        return cadeirante;
    }

    public void setCadeirante(Boolean cadeirante) {
        this.cadeirante = cadeirante;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getTaxistaID() {
        return taxistaID;
    }

    public void setTaxistaID(String taxistaID) {
        this.taxistaID = taxistaID;
    }

    public StatusTaxiEnum getStatus() {
        return statusTaxi;
    }

    public void setStatus(StatusTaxiEnum status) {
        this.statusTaxi = status;
    }

    public boolean isLivre(){
        // Compares by status code rather than by enum identity. statusTaxi must be non-null, which
        // carregar and salvar guarantee.
        return StatusTaxiEnum.LIVRE.getData().equals(statusTaxi.getData());
    }

    public boolean isOcupado(){
        return StatusTaxiEnum.OCUPADO.getData().equals(statusTaxi.getData());
    }

    public String getTaxistaLoginID() {
        return taxistaLoginID;
    }

    public void setTaxistaLoginID(String taxistaLoginID) {
        this.taxistaLoginID = taxistaLoginID;
    }

    public StatusTaxistaEnum getStatusTaxista() {
        return statusTaxista;
    }

    public void setStatusTaxista(StatusTaxistaEnum statusTaxista) {
        this.statusTaxista = statusTaxista;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
}
