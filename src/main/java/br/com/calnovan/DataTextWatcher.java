/*
 * Masks an EditText as a two-digit day, month and year date. The constructor formats
 * R.string.dataDiaMesAno with placeholder tokens and strips the slashes to find where each part
 * sits. onTextChanged keeps only the digits and pads partial input with the "__/__/__" mask. Once
 * the digits are complete, it re-reads them by those positions and reformats them through the same
 * resource. textoAtual remembers the last text written, so the change caused by setText is
 * ignored.
 */
package br.com.calnovan;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.zalmetro.passenger.drivermachine.R;

import java.util.Calendar;

public class DataTextWatcher implements TextWatcher {

    private String textoAtual = "";
    private final static String MASCARA = "__/__/__";
    private String formato;
    private final static String MES = "MM", DIA = "dd", ANO = "yy";
    private int d1, d2, m1, m2, a1, a2;
    private Calendar calendar;
    private Context ctx;
    private EditText editText;

    public DataTextWatcher(Context ctx, EditText et) {
        this.ctx = ctx;
        // If the resource yields "dd/MM/yy", formato is "ddMMyy", giving day 0-2, month 2-4 and
        // year 4-6.
        this.formato = ctx.getString(R.string.dataDiaMesAno, DIA, MES, ANO).replaceAll("/", "");
        d1 = formato.indexOf(DIA);
        d2 = d1 + 2;
        m1 = formato.indexOf(MES);
        m2 = m1 + 2;
        a1 = formato.indexOf(ANO);
        a2 = a1 + 2;

        calendar = Calendar.getInstance();
        editText = et;
    }
    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals(textoAtual)) {
            // The regex removes non-digits and then dots, leaving only digits.
            String atual = s.toString().replaceAll("[^\\d.]|\\.",""),
                    anterior = textoAtual.replaceAll("[^\\d.]|\\.","");
            int atualLen = atual.length(),
                cloc = atualLen,
                sel = atualLen;
            // Cada barra inserida avança a posição do cursor
            for (int i = 2 ; i <= atualLen && i < 6 ; i += 2) {
                sel++;
            }
            // If the digits did not change, for example a slash was deleted, the cursor steps back
            // one.
            sel = (atual.equals(anterior)) ? sel - 1: sel;
            cloc = Math.max(sel, 0);

            String ult = "";
            if (atual.length() < formato.length()) {
                String mask = atual;
                if(atual.length() >= 5)
                    mask = atual.substring(0, 2) + "/" + atual.substring(2, 4) + "/" + atual.substring(4);
                else if (atual.length() >= 3)
                    mask = atual.substring(0, 2) + "/" + atual.substring(2);
                // For example, "1203" becomes "12/03", and MASCARA.substring(5) appends "/__".
                mask += MASCARA.substring(mask.length());
                ult = mask;

            } else {
                int day  = Integer.parseInt(atual.substring(d1, d2));
                int mon  = Integer.parseInt(atual.substring(m1, m2));
                int year = Integer.parseInt(atual.substring(a1, a2));

                String sDay = String.format("%02d", day);
                String sMon = String.format("%02d", mon);
                String sYear = String.format("%02d", year);
                ult = ctx.getString(R.string.dataDiaMesAno, sDay, sMon, sYear);
            }
            // This is set before setText, so the nested onTextChanged sees equal strings and
            // returns.
            textoAtual = ult;
            editText.setText(textoAtual);
            // Clamped so the cursor never passes the end of the new text.
            editText.setSelection(Math.min(cloc, textoAtual.length()));
        }
    }
}
