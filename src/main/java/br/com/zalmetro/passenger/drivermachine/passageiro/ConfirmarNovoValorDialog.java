/*
 * Shows a bottom sheet that asks the passenger to accept a new ride value in the client's
 * currency, and reports acceptance through a callback set by the host. The value goes from
 * newInstance into the fragment arguments. onCreate reads it into a nullable field, and
 * atualizarView renders it once onViewCreated has bound the views. atualizarValorCorrida replaces
 * the value later and redraws the sheet. The back key and the cancel button both go to the hosting
 * activity's onBackPressed, and the sheet is non-cancelable, so closing is left to the activity.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ConfirmarNovoValorDialog extends BottomSheetDialogFragment {
    private static final String NOVO_VALOR = "NOVO_VALOR";
    private static final String SIGLA_MOEDA = "SIGLA_MOEDA";

    /**
     * Null means no value is known yet: a placeholder is shown and the accept button is disabled.
     */
    @Nullable
    private Float novoValor;
    /**
     * Set by setCallback; while it is unset, tapping accept does nothing.
     */
    private IBasicCallback onAceitarNovoValor;
    /**
     * Reloaded from the stored client setup on every atualizarView call, not passed in.
     */
    private String siglaMoeda;

    private TextView txtNovoValorSolicitacao;
    private TextView txtValorSujeitoAlteracao;
    private Button btnAceitarNovoValor;
    private Button btnCancelar;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the key release is forwarded to the activity and consumed, so one back gesture
        // calls onBackPressed once; the key press returns false and is left to the dialog.
        dialog.setOnKeyListener((DialogInterface dialog1, int keyCode, KeyEvent event) -> {
            if ((keyCode == android.view.KeyEvent.KEYCODE_BACK))
            {
                if(event.getAction() == KeyEvent.ACTION_UP)
                {
                    requireActivity().onBackPressed();
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        });
        return dialog;
    }

    public static ConfirmarNovoValorDialog newInstance(Float novoValor) {
        ConfirmarNovoValorDialog fragment = new ConfirmarNovoValorDialog();
        Bundle param = new Bundle();
        // Bundle.putFloat takes a primitive, so a null value leaves the key out. For example,
        // newInstance(12.5f) stores 12.5, while newInstance(null) stores nothing and novoValor
        // stays null.
        if (novoValor != null){
            param.putFloat(NOVO_VALOR, novoValor);
        }
        fragment.setArguments(param);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // containsKey is needed because getFloat returns 0.0 for a missing key, which would turn
        // "no value" into a value of zero. atualizarValorCorrida does not write back to the
        // arguments, so a recreated fragment starts again from the newInstance value.
        if (getArguments() != null && getArguments().containsKey(NOVO_VALOR)) {
            novoValor = getArguments().getFloat(NOVO_VALOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirmar_novo_valor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtNovoValorSolicitacao = view.findViewById(R.id.txtNovoValorSolicitacao);
        txtValorSujeitoAlteracao = view.findViewById(R.id.txtValorSujeitoAlteracao);
        btnAceitarNovoValor = view.findViewById(R.id.btnAceitarNovoValor);
        btnCancelar = view.findViewById(R.id.btnCancelar);

        //region Condições de saída
        Context context = getContext();
        // With no context, no listeners are attached and the texts are not filled.
        if (context == null){
            return;
        }
        //endregion

        //region Inicialização
        StyleUtil.corrigirContrasteTextoButton(context, btnAceitarNovoValor);
        
        btnAceitarNovoValor.setOnClickListener(v -> {
            if (onAceitarNovoValor != null){
                onAceitarNovoValor.callback();
            }
        });

        // Cancel does not dismiss the sheet itself; it uses the activity's back handling, like the
        // back key.
        btnCancelar.setOnClickListener(v -> requireActivity().onBackPressed());

        atualizarView();
        //endregion
    }

    @SuppressLint("SetTextI18n")
    public void atualizarView(){
        super.onResume();

        //region Condições de saída
        Context context = getContext();
        if (context == null) {
            return;
        }
        //endregion

        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(context);
        this.siglaMoeda = clienteSetup.getSiglaMoeda();

        //region Mostrar txtValorSujeitoAlteracao apenas quando for estimativa não prefixada
        if (!clienteSetup.getEstimativaPrefixada()){
            txtValorSujeitoAlteracao.setVisibility(View.VISIBLE);
        } else {
            txtValorSujeitoAlteracao.setVisibility(View.GONE);
        }
        //endregion

        if (novoValor != null){
            // A known value is formatted with the currency code, and accepting is allowed.
            txtNovoValorSolicitacao.setText(Util.getValorDinheiroFormatado(getContext(), siglaMoeda, novoValor));
            btnAceitarNovoValor.setEnabled(true);
        } else {
            // Without a value, the text is the currency code directly followed by the valorVazio
            // string, and accept is disabled so the callback cannot fire for an unknown value.
            String textoVazio = siglaMoeda + getString(R.string.valorVazio);
            txtNovoValorSolicitacao.setText(textoVazio);
            btnAceitarNovoValor.setEnabled(false);
        }
    }

    //region Gets e Sets
    public void setCallback(IBasicCallback onAceitarNovoValor){
        this.onAceitarNovoValor = onAceitarNovoValor;
    }

    /**
     * Replaces the value and redraws at once; passing null returns the sheet to the placeholder
     * with accept disabled. The views must already be bound, since atualizarView writes to them.
     */
    public void atualizarValorCorrida(Float novoValor){
        this.novoValor = novoValor;
        atualizarView();
    }
    //endregion
}
