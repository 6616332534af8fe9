/*
 * Screen-level view model that forwards the save click to the registered handler and builds the
 * warning text with one phrase in bold.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.lifecycle.ViewModel;

import br.com.zalmetro.passenger.drivermachine.R;

public class AlterarPercursoViewModel extends ViewModel {

    public interface OnClickAlterarPercursoHandler {

        void onClickSalvar();

    }

    /**
     * Set by the activity in onCreate; while it is null, a save click is ignored.
     */
    OnClickAlterarPercursoHandler onClickAlterarPercursoHandler;

    public AlterarPercursoViewModel() {
    }

    public void setOnClickAlterarPercursoHandler(OnClickAlterarPercursoHandler onClickAlterarPercursoHandler) {
        this.onClickAlterarPercursoHandler = onClickAlterarPercursoHandler;
    }

    public void onClickSalvar(View view) {
        if (onClickAlterarPercursoHandler != null) {
            onClickAlterarPercursoHandler.onClickSalvar();
        }
    }

    public SpannableStringBuilder getDescricao(View view) {
        Context context = view.getContext();

        String descricao = context.getString(R.string.alterar_percurso_aviso);

        String descricaoBold = context.getString(R.string.alterar_percurso_aviso_bold);

        SpannableStringBuilder spannableDescricao = new SpannableStringBuilder(descricao);

        // indexOf gives -1 when the phrase is absent, so no span is added; the bold span is
        // applied only when the phrase starts after index 0.
        int indexBold = descricao.indexOf(descricaoBold);
        if (indexBold > 0 && indexBold < descricao.length()) {
            spannableDescricao.setSpan(new StyleSpan(Typeface.BOLD), indexBold, indexBold + descricaoBold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableDescricao;
    }

}
