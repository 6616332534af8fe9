/*
 * Shows a dialog for confirming the pickup address of a new ride request. It starts from an
 * address passed to newInstance, which the host can later replace through atualizarView. The
 * original is only read; a clone becomes the working address, which the confirm button passes to
 * the onConfirmarPartida callback. The edit and reference-point taps only notify the host. The
 * inicializando flag turns the public update methods into no-ops until onViewCreated has bound the
 * views and loaded the request setup; after that, the address and reference text are drawn once.
 * The back key goes to the activity and the dialog is non-cancelable, so closing is left to the
 * host.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class ConfirmarPartidaFragment extends DialogFragment {
    private static final String ENDERECO_ORIGINAL = "ENDERECO_ORIGINAL";
    /**
     * Only read here; it seeds the displayed text and the working copy in enderecoAtualObj.
     */
    private EnderecoObj enderecoOriginalObj;
    /**
     * The working address sent on confirmation and returned by getEnderecoAtualObj. It becomes
     * null after atualizarView with possuiPartida true, or after a call with a null address.
     */
    private EnderecoObj enderecoAtualObj;
    /**
     * Loaded in onViewCreated; atualizarPontoReferencia reads the saved pickup reference text from
     * it.
     */
    private NovaSolicitacaoSetupObj novaSetupObj;

    private IBasicCallback onBackPressed;
    private IBasicCallback onEditarPressed;
    private IBasicCallback onInserirPontoReferencia;
    private ISimpleCallback<EnderecoObj> onConfirmarPartida;
    private TextView txtEndereco;
    private ConstraintLayout clEditar;
    private TextView txtEditTextReferencia;
    private Button btnConfirmarPartida;

    // Flag para indicar se ainda está inicializando
    private boolean inicializando = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Same back handling as in the value sheet: only ACTION_UP is forwarded to the activity
        // and consumed.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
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

    public static ConfirmarPartidaFragment newInstance(EnderecoObj origem) {
        ConfirmarPartidaFragment fragment = new ConfirmarPartidaFragment();
        Bundle args = new Bundle();
        // Stored as Serializable so it survives fragment recreation; onCreate casts it back to
        // EnderecoObj.
        args.putSerializable(ENDERECO_ORIGINAL, origem);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again here so a recreated fragment also ignores updates until its new views exist.
        inicializando = true;
        if (getArguments() != null) {
            enderecoOriginalObj = (EnderecoObj) getArguments().getSerializable(ENDERECO_ORIGINAL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirmar_partida, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //region 🧩 Mapeamento dos componentes
        txtEndereco = view.findViewById(R.id.txtEndereco);
        clEditar = view.findViewById(R.id.clEditar);
        txtEditTextReferencia = view.findViewById(R.id.txtEditTextReferencia);
        btnConfirmarPartida = view.findViewById(R.id.btnConfirmarPartida);
        //endregion

        //region 🚪 Condições de saída
        Context context = getContext();
        if (context == null) {
            return;
        }
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(context);
        //endregion

        //region ⚙️ Inicialização e eventos
        StyleUtil.corrigirContrasteTextoButton(context, btnConfirmarPartida);

        //region 🧭 Evento - Clique para inserir ponto de referência
        txtEditTextReferencia.setOnClickListener(v -> {
            if (onInserirPontoReferencia != null) {
                onInserirPontoReferencia.callback();
            }
        });
        //endregion

        //region 📍 Evento - Endereço original inicial
        txtEndereco.setText(enderecoOriginalObj.recuperarEnderecoPequenoParaVisualizar());
        // Because of the clone, the object handed to onConfirmarPartida is separate from the one
        // given to newInstance.
        enderecoAtualObj = enderecoOriginalObj.clone();
        //endregion

        //region ✏️ Evento - Clique no botão editar
        clEditar.setOnClickListener(v -> {
            if (onEditarPressed != null) {
                onEditarPressed.callback();
            }
        });
        //endregion

        //region 🚗 Evento - Clique no botão confirmar partida
        StyleUtil.corrigirContrasteTextoButton(context, btnConfirmarPartida);
        btnConfirmarPartida.setOnClickListener(v -> {
            if (onConfirmarPartida != null) {
                // Sends whichever address is current at tap time, which can be null.
                onConfirmarPartida.callback(enderecoAtualObj);
            }
        });
        //endregion

        //region 🪄 Finaliza inicialização
        inicializando = false;
        // Runs after the flag is cleared; otherwise this call would return at once and the
        // reference text would not be drawn when the dialog opens.
        atualizarView(enderecoAtualObj);
        //endregion
        //endregion
    }

    //region 🔄 Atualização de endereço
    public void atualizarView(EnderecoObj enderecoPartida, boolean possuiPartida){
        // When possuiPartida is true, the text shows the unavailable-address string, the working
        // address is cleared and confirm is enabled. Otherwise the call goes on to the
        // single-address update.
        if (possuiPartida){
            txtEndereco.setText(R.string.enderecoindisponivel);
            enderecoAtualObj = null;
            btnConfirmarPartida.setEnabled(true);
        } else {
            atualizarView(enderecoPartida);
        }
    } //fim atualizarView(EnderecoObj, boolean)
    //endregion

    //region 🔧 Atualização do endereço atual
    public void atualizarView(EnderecoObj enderecoAtual){
        // Calls made before onViewCreated finishes are dropped, not queued, so the first address
        // shown is always the original.
        if (inicializando) return;

        this.enderecoAtualObj = enderecoAtual;
        // For a null address, or one whose position Util.invalidPosition rejects, the previous
        // text stays on screen, though the field still takes the new value.
        if (enderecoAtualObj != null && !Util.invalidPosition(enderecoAtualObj.getLatLng())){
            txtEndereco.setText(enderecoAtualObj.recuperarEnderecoPequenoParaVisualizar());
        }
        // Every address update also redraws the reference text from novaSetupObj.
        atualizarPontoReferencia();
    }
    //endregion

    //region 📌 Atualização do texto de ponto de referência
    public void atualizarPontoReferencia(){
        if (inicializando) return;

        // A non-empty saved reference is shown in black; otherwise the hint string is shown in
        // border_gray.
        if (novaSetupObj != null && !Util.ehVazio(novaSetupObj.getReferenciaPartida())) {
            txtEditTextReferencia.setTextColor(Color.BLACK);
            txtEditTextReferencia.setText(novaSetupObj.getReferenciaPartida());
        } else {
            // With no context, the text and color are left as they were.
            if(getContext() != null){
                txtEditTextReferencia.setTextColor(ContextCompat.getColor(getContext(), R.color.border_gray));
                txtEditTextReferencia.setText(Util.getStringSubstituida(getContext(), R.string.adicione_ponto_referencia));
            }
        }
    }
    //endregion

    //region 🎯 Callbacks e Getters
    public void setCallbacks(
            @NonNull IBasicCallback onEditarPressed,
            @NonNull IBasicCallback onInserirPontoReferencia,
            @NonNull ISimpleCallback<EnderecoObj> onConfirmarPartida){
        // All three are marked non-null and are set together; any of them left unset just makes
        // its tap do nothing.
        this.onEditarPressed = onEditarPressed;
        this.onInserirPontoReferencia = onInserirPontoReferencia;
        this.onConfirmarPartida = onConfirmarPartida;
    }

    public EnderecoObj getEnderecoAtualObj(){
        return this.enderecoAtualObj;
    }

    public void habilitarBotaoConfirmar(boolean habilitar) {
        // The button is bound in onViewCreated, so this must not be called earlier.
        btnConfirmarPartida.setEnabled(habilitar);
    }
    //endregion
}
