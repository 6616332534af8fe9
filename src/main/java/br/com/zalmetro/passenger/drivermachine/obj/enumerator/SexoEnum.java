/*
 * Links each sex option to a localized label resource and a one-letter code. It converts between
 * the label text shown to the user and that code in both directions, using a Context to resolve
 * the strings.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import android.content.Context;
import android.content.res.Resources;

import br.com.zalmetro.passenger.drivermachine.R;

public enum SexoEnum {

    MASCULINO(R.string.masculino, "M"),
    FEMININO(R.string.feminino, "F"),
    OUTROS(R.string.outros, "O");

    /**
     * String resource id of the label, turned into text only through a Context.
     */
    private int nome;
    public String tipo;

    SexoEnum(int nome, String tipo){
        this.nome = nome;
        this.tipo = tipo;
    }

    /**
     * Matches nomeStr against each resolved label with exact, case-sensitive equals. A null, blank
     * or unmatched name returns null; for example, the resolved feminino text yields "F".
     */
    public static String getTipo(String nomeStr, Context context) {

        Resources resources = context.getResources();
        if(resources.getString(SexoEnum.MASCULINO.nome).equals(nomeStr)) {
            return SexoEnum.MASCULINO.tipo;

        }else if (context.getResources().getString(SexoEnum.FEMININO.nome).equals(nomeStr)) {
            return SexoEnum.FEMININO.tipo;

        }else if (context.getResources().getString(SexoEnum.OUTROS.nome).equals(nomeStr)) {
            return SexoEnum.OUTROS.tipo;

        }
        return null;
    }

    /**
     * Works in reverse of getTipo, turning "M", "F" or "O" into its label. Any other code,
     * including null, gives null.
     */
    public static String getNome(Context context, String tipo) {

        if(MASCULINO.tipo.equals(tipo)) {
            return context.getString(R.string.masculino);

        }else if (FEMININO.tipo.equals(tipo)) {
            return context.getString(R.string.feminino);

        }else if (OUTROS.tipo.equals(tipo)) {
            return context.getString(R.string.outros);

        }
        return null;
    }

    public static boolean isFeminino(String tipo) {
        return FEMININO.tipo.equals(tipo);
    }

    public static boolean isMasculino(String tipo) {
        return MASCULINO.tipo.equals(tipo);
    }

    public static boolean isOutros(String tipo) {
        return OUTROS.tipo.equals(tipo);
    }

}
