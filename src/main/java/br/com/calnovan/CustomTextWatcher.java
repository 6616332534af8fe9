/*
 * Switches an EditText between two typefaces as its content changes: non-empty text gets one
 * typeface, and an empty field, where any hint shows, gets the other.
 */
package br.com.calnovan;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Troca a fonte do campo conforme ele tem texto ou só exibe o hint.
 */
public class CustomTextWatcher implements TextWatcher {

    private final EditText editText;
    private final Typeface fonteComTexto;
    private final Typeface fonteSemTexto;

    public CustomTextWatcher(EditText editText, Typeface fonteComTexto, Typeface fonteSemTexto) {
        this.editText = editText;
        this.fonteComTexto = fonteComTexto;
        this.fonteSemTexto = fonteSemTexto;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so deleting the last character switches back to the empty-field
        // typeface.
        editText.setTypeface(s.length() > 0 ? fonteComTexto : fonteSemTexto);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
