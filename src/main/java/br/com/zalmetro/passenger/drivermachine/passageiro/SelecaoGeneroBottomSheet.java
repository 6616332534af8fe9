/*
 * Shows a bottom sheet where the user picks one of three gender options and confirms. newInstance
 * puts the title, description, cancelable flag and initial option into the arguments bundle, and
 * onCreate reads them back. onCreateView applies them, preselects the initial option and wires
 * each option row to its radio button. Confirm maps the checked radio button to a SexoEnum tipo
 * and passes it to the chosen callback. The dismiss callback then runs from onDismiss. Both
 * callbacks are set with setCallbacks and live only in fields.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.SexoEnum;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SelecaoGeneroBottomSheet extends BottomSheetDialogFragment {

    private static final String TITULO = "TITULO";
    private static final String DESCRICAO = "DESCRICAO";
    private static final String CANCELAVEL = "CANCELAVEL";
    private static final String OPCAO_SELECIONADA = "OPCAO_SELECIONADA";

    private String titulo;
    private String descricao;
    private boolean cancelavel;
    private String selecionadoInicialmente;

    private ISimpleCallback<String> generoEscolhidoCallback;
    private ISimpleCallback<String> dismissCallback;

    private TextView txtTitulo;
    private TextView txtDescricao;
    private RadioGroup opcoesRadioGroup;
    private Button btnConfirmar;
    private LinearLayout layOpcaoFeminino;
    private LinearLayout layOpcaoMasculino;
    private LinearLayout layOpcaoOutros;

    /**
     * The values go into the arguments so that onCreate can read them again when the fragment is
     * recreated.
     */
    public static SelecaoGeneroBottomSheet newInstance(String titulo, String descricao,
                                                      boolean isCancelavel,
                                                      String opcaoSelecionada) {
        SelecaoGeneroBottomSheet fragment = new SelecaoGeneroBottomSheet();
        Bundle args = new Bundle();
        args.putString(TITULO, titulo);
        args.putString(DESCRICAO, descricao);
        args.putBoolean(CANCELAVEL, isCancelavel);
        args.putString(OPCAO_SELECIONADA, opcaoSelecionada);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the fields keep their defaults: null texts, not cancelable, and no
        // initial option.
        if (getArguments() != null) {
            titulo = getArguments().getString(TITULO);
            descricao = getArguments().getString(DESCRICAO);
            cancelavel = getArguments().getBoolean(CANCELAVEL);
            selecionadoInicialmente = getArguments().getString(OPCAO_SELECIONADA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_selecao_genero_bottom_sheet,
                container, false);

        txtTitulo = view.findViewById(R.id.txtTitulo);
        txtDescricao = view.findViewById(R.id.txtDescricao);
        opcoesRadioGroup = view.findViewById(R.id.radioGroup);
        btnConfirmar = view.findViewById(R.id.btnConfirmar);

        // When cancelable is false, the sheet cannot be dismissed with the back button or by
        // tapping outside it. Only finalizar closes it.
        setCancelable(cancelavel);

        StyleUtil.corrigirContrasteTextoButton(getContext(), btnConfirmar);

        // An empty title or description is hidden so it takes no space.
        if (Util.ehVazio(titulo))
            txtTitulo.setVisibility(View.GONE);
        else
            txtTitulo.setText(titulo);
        if (Util.ehVazio(descricao))
            txtDescricao.setVisibility(View.GONE);
        else
            txtDescricao.setText(descricao);

        // This must come after btnConfirmar is bound, because validarSelecao enables it. Only the
        // radio group and the button are used here, so the option rows can be bound later.
        selecionarOpcao(selecionadoInicialmente);

        layOpcaoFeminino = view.findViewById(R.id.layOpcaoFeminino);
        // Tapping anywhere on a row checks its radio button and enables confirm.
        layOpcaoFeminino.setOnClickListener(view1 -> {
            opcoesRadioGroup.check(R.id.radioFeminino);
            validarSelecao();
        });

        layOpcaoMasculino = view.findViewById(R.id.layOpcaoMasculino);
        layOpcaoMasculino.setOnClickListener(view1 -> {
            opcoesRadioGroup.check(R.id.radioMasculino);
            validarSelecao();
        });

        layOpcaoOutros = view.findViewById(R.id.layOpcaoOutros);
        layOpcaoOutros.setOnClickListener(view1 -> {
            opcoesRadioGroup.check(R.id.radioOutros);
            validarSelecao();
        });

        // Any checked id other than the male and female radios maps to OUTROS. For example,
        // radioOutros yields SexoEnum.OUTROS.tipo.
        btnConfirmar.setOnClickListener(view1 -> {
            boolean validacao = validarSelecao();

            if (validacao) {
                finalizar(
                        opcoesRadioGroup.getCheckedRadioButtonId() == R.id.radioMasculino
                                ? SexoEnum.MASCULINO.tipo
                                : opcoesRadioGroup.getCheckedRadioButtonId() == R.id.radioFeminino
                                ? SexoEnum.FEMININO.tipo
                                : SexoEnum.OUTROS.tipo
                );
            } else {
                // This is reached only when no option is checked.
                btnConfirmar.setEnabled(false);
            }
        });

        return view;
    }

    /**
     * Callbacks are held only in fields, not in the arguments, so a recreated sheet has none until
     * this is called again.
     */
    public void setCallbacks(ISimpleCallback<String> generoEscolhidoCallback,
                            ISimpleCallback dismissCallback) {
        this.generoEscolhidoCallback = generoEscolhidoCallback;
        this.dismissCallback = dismissCallback;
    }

    /**
     * Habilita o botao de confirmar quando alguma opcao estiver selecionada
     */
    private boolean validarSelecao() {
        // RadioGroup returns -1 when nothing is checked. The button is only ever enabled here,
        // never disabled.
        boolean opcaoSelecionada = opcoesRadioGroup.getCheckedRadioButtonId() != -1;

        if (opcaoSelecionada) {
            btnConfirmar.setEnabled(true);
        }

        return opcaoSelecionada;
    }

    private void selecionarOpcao(String opcao) {
        // A null option leaves nothing checked, so confirm stays in its initial layout state.
        if (opcao == null)
            return;

        // Any non-null value that is neither the male nor the female tipo checks the Outros
        // option.
        if (opcao.equals(SexoEnum.MASCULINO.tipo))
            opcoesRadioGroup.check(R.id.radioMasculino);
        else if (opcao.equals(SexoEnum.FEMININO.tipo))
            opcoesRadioGroup.check(R.id.radioFeminino);
        else
            opcoesRadioGroup.check(R.id.radioOutros);

        validarSelecao();
    }

    /**
     * The chosen-option callback runs before dismiss, so the caller receives the choice before the
     * dismiss callback fires from onDismiss.
     */
    public void finalizar(String opcao) {
        if (generoEscolhidoCallback != null) {
            generoEscolhidoCallback.callback(opcao);
        }

        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // This runs on every dismissal, including after a confirmed choice. It always passes null,
        // so the caller cannot tell from it whether an option was chosen.
        if (dismissCallback != null) {
            dismissCallback.callback(null);
        }
    }

}
