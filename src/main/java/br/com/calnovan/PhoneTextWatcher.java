/*
 * Phone-number mask for an EditText. It passes all three callbacks to CustomTextWatcher along with
 * its typefaces.
 */
package br.com.calnovan;

import android.graphics.Typeface;
import android.text.Editable;
import android.widget.EditText;

import br.com.zalmetro.passenger.drivermachine.util.Util;

/**
 * Classe para atuar como mascara de telefone para Edit Text
 */
public class PhoneTextWatcher extends CustomTextWatcher {

    public PhoneTextWatcher(EditText editText, Typeface tpRoundedTrue, Typeface tpRoundedFalse) {
        super(editText, tpRoundedTrue, tpRoundedFalse);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        // This runs after the base class's afterTextChanged and rewrites the Editable in place
        // into the phone format.
        Util.aplicarMascaraTelefone(s);
    }

}
