/*
 * Fills the inherited terms-of-use screen with the data in the inherited obterTermoAtualJson
 * object. That data is the HTML terms text, a sentence whose privacy-policy title is underlined
 * and colored blue as a link, and a list of topic rows. Each row has a title, a summary and an SVG
 * icon downloaded asynchronously. The shared terms instance is cleared once its values are copied.
 * Tapping the link sentence opens PoliticaPrivacidadeActivity in read-only mode and passes along
 * the policy text when there is one.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.tasks.DownloadImageTask.DownloadSVGImageTask;
import br.com.zalmetro.passenger.drivermachine.passageiro.tasks.DownloadImageTask.DownloadSVGImageTaskParams;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class TermosDeUsoActivity extends TermosUsoPrivacidadeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inicializarView();
    }
    private void inicializarView() {
        layModalTitle.setText(R.string.termos_de_uso_titulo);
        // Removes any rows already in the container, so preencherItemList starts from an empty
        // list.
        layItemList.removeAllViews();

        String termosLerPolitica = getResources().getString(R.string.termos_ler_politica_privacidade);
        String politicaPrivacidadeTitulo = getResources().getString(R.string.termos_politica_privacidade_titulo);
        // The title must occur inside the sentence, because indexOf returns -1 otherwise and
        // setSpan rejects a negative start. For a 23-character title found at index 7, both spans
        // cover 7 to 30.
        int inicio = termosLerPolitica.indexOf(politicaPrivacidadeTitulo);
        int tam = politicaPrivacidadeTitulo.length();

        Spannable spannableTermosLerPolitica = new SpannableString(termosLerPolitica);
        UnderlineSpan underlineSpan = new UnderlineSpan();

        spannableTermosLerPolitica.setSpan(underlineSpan, inicio, inicio + tam, 0);
        spannableTermosLerPolitica.setSpan(new ForegroundColorSpan(Color.BLUE), inicio, inicio + tam, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        txtImportanteLerPoliticaPrivacidade.setText(spannableTermosLerPolitica, TextView.BufferType.SPANNABLE);

        String termosDeUso = null;
        String politicaPrivacidade = null;
        ObterTermoAtualObj.ObterTermoAtualJson.TopicosTermoDeUso[] topicos = null;

        if (obterTermoAtualJson != null){
            termosDeUso = obterTermoAtualJson.getTermos_uso();
            politicaPrivacidade = obterTermoAtualJson.getPolitica_privacidade();
            topicos = obterTermoAtualJson.getTopicos();
            // Clears the shared instance once its three values are copied into locals, so the data
            // is used only once. Everything below works from the locals.
            ObterTermoAtualObj.ObterTermoAtualJson.setInstance(null);
        }
        if (termosDeUso != null ) {
            Spanned spannedTermosDeUso = Util.getSpannedStringFromHtml(termosDeUso);
            txtTermosDeUso.setText(spannedTermosDeUso);
        } else {
            // With no terms text, the view is set to an empty string.
            txtTermosDeUso.setText("");
        }
        // Copied into an effectively final local because the lambda below cannot capture
        // politicaPrivacidade, which is reassigned above.
        String finalPoliticaPrivacidade = politicaPrivacidade;
        txtImportanteLerPoliticaPrivacidade.setOnClickListener(view -> {
            Intent intentPolitica = new Intent(TermosDeUsoActivity.this, PoliticaPrivacidadeActivity.class);
            if (finalPoliticaPrivacidade != null) {
                intentPolitica.putExtra("POLITICA_PRIVACIDADE_TEXTO", finalPoliticaPrivacidade);
            }
            // Read-only mode is set even when there is no policy text; in that case this flag is
            // the only extra sent.
            intentPolitica.putExtra("MODO_APENAS_LEITURA", true);
            startActivity(intentPolitica);
            overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
        });
        txtImportanteLerPoliticaPrivacidade.setVisibility(View.VISIBLE);
        preencherItemList(topicos);
    }
    private void preencherItemList(ObterTermoAtualObj.ObterTermoAtualJson.TopicosTermoDeUso[] topicos) {
        // A null or empty topic array hides the list container and adds no rows.
        if (topicos == null || topicos.length < 1) {
            layItemList.setVisibility(View.GONE);
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 24 dp converted to pixels and rounded up to a whole pixel. The result is used as both
        // the width and the height of each icon.
        int iconTam = (int) Math.ceil(StyleUtil.convertDpToPx(this, 24));

        for (int i = 0; i < topicos.length; i++) {
            // Inflated with a null parent, so the layout_ attributes on the row's root are ignored
            // and addView supplies default layout params.
            View view = layoutInflater.inflate(R.layout.descricao_termo_de_uso_row, null);

            ImageView imgItem = view.findViewById(R.id.imgItem);

            TextView txtItemTitulo = view.findViewById(R.id.txtItemTitulo);
            txtItemTitulo.setText(topicos[i].getTitulo());

            TextView txtItemDescricao = view.findViewById(R.id.txtItemDescricao);
            txtItemDescricao.setText(topicos[i].getResumo());

            layItemList.addView(view);

            // Each icon is fetched by its own asynchronous task, started after its row is added.
            // Rows therefore show their text first, and each icon appears when its download
            // finishes. Every task gets the same fixed color parameter and the square iconTam
            // size.
            new DownloadSVGImageTask(this, imgItem).execute(
                    new DownloadSVGImageTaskParams(
                            topicos[i].getIconeUrl(),
                            iconTam,
                            iconTam,
                            Color.parseColor("#8D9295")));
        }
    }
}
