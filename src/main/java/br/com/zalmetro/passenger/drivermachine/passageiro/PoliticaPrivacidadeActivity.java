/*
 * Reuses the parent terms screen to show the privacy policy: it sets the title, description and
 * acceptance texts, hides the item list and the notice, and fills the body from HTML. The text
 * comes from an intent extra when present, otherwise from the shared current-terms object, whose
 * instance is then cleared.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class PoliticaPrivacidadeActivity extends TermosUsoPrivacidadeActivity {
    /**
     * Key of the intent extra that carries the policy text as HTML.
     */
    public static final String POLITICA_PRIVACIDADE_TEXTO = "POLITICA_PRIVACIDADE_TEXTO";

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.inicializarView();
    }

    private void inicializarView() {
        this.layModalTitle.setText(R.string.termos_politica_privacidade_titulo);
        this.txtDescricao.setText(R.string.politica_privacidade_aceite);
        this.txtAceitoTermos.setText(R.string.termos_de_uso_aceito_politica_privacidade);
        layItemList.setVisibility(View.GONE);
        txtImportanteLerPoliticaPrivacidade.setVisibility(View.GONE);

        String strTxtTermosDeUso = getIntent().getStringExtra(POLITICA_PRIVACIDADE_TEXTO);

        // The fallback is used only when the extra is absent. Afterwards the shared
        // ObterTermoAtualJson instance is set to null, so it is read at most once this way.
        if (strTxtTermosDeUso == null && obterTermoAtualJson != null) {
            strTxtTermosDeUso = obterTermoAtualJson.getPolitica_privacidade();
            ObterTermoAtualObj.ObterTermoAtualJson.setInstance(null);
        }

        CharSequence txtTermosDeUso = Util.getSpannedStringFromHtml(strTxtTermosDeUso);
        // An empty string is shown when the HTML conversion yields null.
        this.txtTermosDeUso.setText(txtTermosDeUso == null ? "" : txtTermosDeUso);
    }
}
