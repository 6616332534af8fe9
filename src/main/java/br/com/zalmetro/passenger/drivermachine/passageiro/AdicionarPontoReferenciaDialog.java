/*
 * Bottom-sheet dialog where the user types a reference point for the departure. When the view is
 * created, the field is prefilled from the stored NovaSolicitacaoSetupObj. The save button hands
 * the trimmed text to the callback registered with setCallbacks and leaves what happens next to
 * the caller. Both the back key and the header back button go through confirmarVoltar, which asks
 * for confirmation before an edit is discarded.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.InputFilterRemoverQuebraLinhas;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class AdicionarPontoReferenciaDialog extends BottomSheetDialogFragment {

    private Button btnSalvar;
    private ISimpleCallback<String> onSalvarPontoDeReferencia;

    private ImageButton btnVoltar;
    private TextView txtTitulo;
    private EditText edtPontoReferencia;

    private Context ctx;
    private NovaSolicitacaoSetupObj novaObj;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Only the release of the back key is handled, so one press triggers confirmarVoltar once.
        // Returning true stops the dialog's default back handling, which would otherwise skip the
        // confirmation.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            // Aqui você detecta qualquer tecla pressionada, inclusive o botão voltar
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                confirmarVoltar();
                return true; // Consome o evento de forma que não feche o modal
            }
            return false; // Deixa outras teclas passarem normalmente
        });

        return dialog;
    }

    public static AdicionarPontoReferenciaDialog newInstance() {
        AdicionarPontoReferenciaDialog modal = new AdicionarPontoReferenciaDialog();
        // setCancelable(false) keeps back presses and taps outside the sheet from dismissing it
        // directly, so leaving goes through confirmarVoltar.
        modal.setCancelable(false);
        return modal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adicionar_ponto_referencia, container, false);
        // Resize mode lets the window shrink when the keyboard opens, so the field and the save
        // button can remain on screen.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        txtTitulo = view.findViewById(R.id.layModalTitle);
        btnVoltar = view.findViewById(R.id.layVoltarModalBtn);

        edtPontoReferencia = view.findViewById(R.id.edtPontoReferencia);
        btnSalvar = view.findViewById(R.id.btnSalvar);

        // Without a context, the listeners, hint, text limit and prefill below are all skipped.
        ctx = getContext();
        if (ctx == null) {
            return;
        }

        txtTitulo.setText(R.string.ponto_de_referencia);
        btnVoltar.setOnClickListener(v -> confirmarVoltar());

        StyleUtil.corrigirContrasteTextoButton(ctx, btnSalvar);

        btnSalvar.setOnClickListener(v -> {

            // With no registered callback the button does nothing, and the sheet is not closed
            // here either way.
            if (onSalvarPontoDeReferencia != null) {
                onSalvarPontoDeReferencia.callback(edtPontoReferencia.getText().toString().trim());
            }
        });

        edtPontoReferencia.setHint(Util.getStringSubstituida(ctx, R.string.adicione_ponto_referencia));
        edtPontoReferencia.setFilters(new InputFilter[]{new InputFilterRemoverQuebraLinhas()});
        edtPontoReferencia.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the text at 70 characters by cutting off the excess. The delete fires this
                // listener again, but by then the length is 70 and nothing more happens. Example:
                // pasting 85 characters keeps only the first 70.
                if (s.length() > 70) {
                    s.delete(70, s.length());
                }
            }
        });

        // Prefills the field with the saved departure reference so that reopening the sheet shows
        // the current value. confirmarVoltar compares against this same novaObj.
        novaObj = NovaSolicitacaoSetupObj.carregar(ctx);
        if (!Util.ehVazio(novaObj.getReferenciaPartida())) {
            edtPontoReferencia.setText(novaObj.getReferenciaPartida());
        }

        edtPontoReferencia.requestFocus();
    }

    private void confirmarVoltar() {

        // Asks only when there is something to lose: the trimmed field or the saved reference is
        // non-empty, and the two differ. A saved "Portão azul" with the field at "Portão" asks;
        // equal values, or both empty, go straight back.
        if ((!Util.ehVazio(edtPontoReferencia.getText().toString().trim()) || !Util.ehVazio(novaObj.getReferenciaPartida())) && !edtPontoReferencia.getText().toString().trim().equals(novaObj.getReferenciaPartida()) && ctx != null) {
            ModalBottomSheet.show(ctx, getString(R.string.temCertezaDesejaVoltar), getString(R.string.pontoReferenciaSeraPerdido),
                    0, 0, getString(R.string.sim), new IBasicCallback() {
                        @Override
                        public void callback() {

                            edtPontoReferencia.setText(""); // Limpa o campo para fechar sem alterar nada
                            requireActivity().onBackPressed();
                        }
                    },

                    getString(R.string.nao), null);
        } else {

            requireActivity().onBackPressed();
        }

    }

    /**
     * Replaces any earlier callback. It must be set before the save button is pressed in order to
     * receive the text.
     */
    public void setCallbacks(ISimpleCallback<String> callback) {
        this.onSalvarPontoDeReferencia = callback;
    }
}
