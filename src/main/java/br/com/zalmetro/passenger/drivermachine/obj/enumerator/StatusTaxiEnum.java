/*
 * Maps OCUPADO and LIVRE to the codes "O" and "L", converts a code back to a constant, and gives a
 * localized label.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;

public enum StatusTaxiEnum {

    OCUPADO("O"),
    LIVRE("L");

    private String status;

    StatusTaxiEnum(String status){
        this.status = status;
    }

    public String getData() {
        return status;
    }

    /**
     * Null or any other code returns null.
     */
    public static StatusTaxiEnum getEnumData(String status) {
        if(OCUPADO.getData().equals(status)) return OCUPADO;
        if(LIVRE.getData().equals(status)) return LIVRE;
        return null;
    }

    /**
     * Unlike getEnumData, this returns the empty string rather than null for an unknown or null
     * code, so the result can be displayed directly.
     */
    public static String getText(String status, Context context) {
        if(OCUPADO.getData().equals(status)) {
            return context.getResources().getString(R.string.ocupado);

        } else if (LIVRE.getData().equals(status)){
            return context.getResources().getString(R.string.livre);
        }
        return "";
    }
}
