/*
 * Keeps the names and ids from a BandeirasVoucher array in two static parallel arrays, so an index
 * chosen from the name list returns the matching id.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.json.BandeiraConfiguracaoObj;

public class BandeiraUtil {

    private static String[] nomeBandeiras;
    private static String[] idsBandeiras;

    public static void setListaBandeiras(Context context, BandeiraConfiguracaoObj.BandeirasVoucher[] bandeiras) {
        // A null context leaves the previous arrays in place; otherwise both arrays are replaced,
        // in input order.
        if (context == null) return;

        nomeBandeiras = new String[bandeiras.length];
        idsBandeiras = new String[bandeiras.length];
        int i = 0;
        for (BandeiraConfiguracaoObj.BandeirasVoucher bandeiraVoucher : bandeiras) {
            nomeBandeiras[i] = bandeiraVoucher.getNome();
            idsBandeiras[i++] = bandeiraVoucher.getId();
        }
    }

    public static String[] getStringArrayBandeiras() {
        return nomeBandeiras != null ? nomeBandeiras : new String[0];
    }

    /**
     * Valid only after setListaBandeiras has run, and only for an index below the array length.
     */
    public static String getBandeiraId(int indice) {
        return idsBandeiras[indice];
    }

    public static String getBandeiraName(int indice) {
        return nomeBandeiras[indice];
    }

}
