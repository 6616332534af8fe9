/*
 * Removes line feeds and carriage returns from text typed or pasted into a field, keeping it on
 * one line. If a break is found, the filter returns the remaining characters as a plain string, so
 * "ab\ncd" becomes "abcd". Otherwise it returns null, which InputFilter treats as accepting the
 * input unchanged.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterRemoverQuebraLinhas implements InputFilter {
    @Override
    public CharSequence filter (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean encontrouQuebra = false;
        StringBuilder semQuebras = new StringBuilder();
        // Only the range from start to end is scanned, which is the new text being inserted.
        for (int i = start; i < end; i++) {
            if (source.charAt(i) == '\n' || source.charAt(i) == '\r') {
                encontrouQuebra = true; // Substitui os caracteres indesejados por uma string vazia
            } else {
                semQuebras.append(source.charAt(i));
            }
        }
        if (encontrouQuebra) {
            return semQuebras.toString();
        }
        return null; // Retorna null para manter os outros caracteres inalterados
    }
}
