/*
 * Shows the discount options for the chosen ride category, lets the user pick one and shows the
 * estimated fare for it. After binding the views, onViewCreated calls atualizarView, which loads
 * the stored request and payment setup and builds one adapter row per estimate for the current
 * payment type. Tapping a row writes that estimate into pagamentoSetupObj as the discount, enables
 * the confirm button and shows its value. Missing data opens an error sheet whose dismissal calls
 * the back callback, and confirm calls onConfirmarCorrida, so setCallbacks must be called before
 * either can reach the host.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.DescontoCategoriaAdapter;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class DescontoFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its arguments.
     */
    private static final String SIGLA_MOEDA = "SIGLA_MOEDA";
    private static final String PADDING_TOP = "PADDING_TOP";
    private static final String VALOR_INTEGRAL = "VALOR_INTEGRAL";
    private static final String VALOR_PENDENTE = "VALOR_PENDENTE";

    /**
     * Currency symbol passed to the money formatter in preencherDetalhes; paddingTop becomes the
     * root view's top padding.
     */
    private String siglaMoeda;
    private int paddingTop = 0;

    //views
    private Button btnConfirmar;
    private RecyclerView recyclerDescontos;
    private ConstraintLayout clEstimativa, clValorEstimado;
    private TextView txtValorFinal, txtNomeCategoria;
    private DescontoCategoriaAdapter descontosAdapter;

    private IBasicCallback onBackPressed;

    //objs
    private FormaPagamentoSetupObj pagamentoSetupObj;
    /**
     * Estimates for the chosen category, filtered by the current payment type; each row's listener
     * and preencherDetalhes index into this array.
     */
    private CategoriaObj.EstimativaPagamentoObj[] estimativasPagamento;
    private IBasicCallback onConfirmarCorrida;

    public DescontoFragment() {
        // Required empty public constructor
    }

    /**
     * A null valorIntegral is not stored, while a null valorPendente is stored as 0f, so that key
     * is always present.
     */
    public static DescontoFragment newInstance(String siglaMoeda, int paddingTop, Float valorIntegral, Float valorPendente) {
        DescontoFragment fragment = new DescontoFragment();
        Bundle args = new Bundle();
        args.putString(SIGLA_MOEDA, siglaMoeda);
        args.putInt(PADDING_TOP, paddingTop);
        if (valorIntegral != null) {
            args.putFloat(VALOR_INTEGRAL, valorIntegral);
        }
        if (valorPendente == null) {
            args.putFloat(VALOR_PENDENTE, 0f);
        } else {
            args.putFloat(VALOR_PENDENTE, valorPendente);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getString returns the default when the key is missing or mapped to null. A
            // null siglaMoeda therefore falls back to the app's currency symbol string, or to null
            // if no context is attached yet.
            siglaMoeda = getArguments().getString(SIGLA_MOEDA, getContext() != null ? getContext().getString(R.string.simboloDinheiro) : null);
            paddingTop = getArguments().getInt(PADDING_TOP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_desconto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
        ((TextView) view.findViewById(R.id.layModalTitle)).setText(R.string.desconto);

        // Applies the offset given to newInstance; the other three sides are set to zero.
        view.setPadding(0, paddingTop, 0, 0);

        // Without a context, the fields below stay unbound and atualizarView is not called from
        // here.
        Context context = getContext();
        if (context == null) {
            return;
        }

        btnConfirmar = view.findViewById(R.id.btnConfirmar);
        clEstimativa = view.findViewById(R.id.clEstimativa);
        clValorEstimado = view.findViewById(R.id.clValorEstimado);
        txtValorFinal = view.findViewById(R.id.txtValorFinal);
        txtNomeCategoria = view.findViewById(R.id.txtNomeCategoria);
        recyclerDescontos = view.findViewById(R.id.recyclerDescontos);
        TextView txtSujeitoAlteracao = view.findViewById(R.id.txtSujeitoAlteracao);
        txtSujeitoAlteracao.setText(Util.getStringInicialMaiuscula(txtSujeitoAlteracao.getText().toString()));

        StyleUtil.corrigirContrasteTextoButton(context, btnConfirmar);
        btnConfirmar.setOnClickListener(v -> {
            if (onConfirmarCorrida != null) {
                onConfirmarCorrida.callback();
            }
        });
        // Must run after the view lookups above, because atualizarView writes to btnConfirmar,
        // clEstimativa and the other bound views.
        atualizarView();
    }

    /**
     * Rebuilds the discount list from stored setup. It stops with an error sheet in three cases:
     * no category, no payment type, or no estimates for that payment type.
     */
    public void atualizarView() {
        super.onResume();

        Context context = getContext();
        if (context == null) {
            return;
        }

        NovaSolicitacaoSetupObj solicitacaoSetupObj = NovaSolicitacaoSetupObj.carregar(context);
        if (solicitacaoSetupObj.getCategoriaObj() == null) {
            exibirErro(getString(R.string.erroObterCategoriasEstimativas));
            return;
        }

        pagamentoSetupObj = FormaPagamentoSetupObj.carregar(context);
        if (pagamentoSetupObj.getTipoPagamento() == null) {
            exibirErro(getString(R.string.erroObterFormasPagamentos));
            return;
        }
        estimativasPagamento = solicitacaoSetupObj.getCategoriaObj().getEstimativaPagamentos(pagamentoSetupObj.getTipoPagamento().getTipo());
        if (Util.ehVazio(estimativasPagamento)) {
            exibirErro(getString(R.string.erroObterCategoriasEstimativas));
            return;
        }

        btnConfirmar.setText(getString(R.string.confirmarCategoria, solicitacaoSetupObj.getCategoriaObj().getNome()));
        // If the client setup turns off ride estimates, the whole estimate block is hidden;
        // otherwise it is titled with the category name.
        if (!ClienteSetupObj.carregar(context).getExibir_estimativa_corrida()) {
            clEstimativa.setVisibility(View.GONE);
        } else {
            txtNomeCategoria.setText(getString(R.string.categoria_x, solicitacaoSetupObj.getCategoriaObj().getNome()));
        }

        ArrayList<DescontoCategoriaAdapter.DescontoView> descontoViews = new ArrayList<>();
        // Stays -1 unless an estimate's percentage equals the discount already chosen. If several
        // estimates match, the last one wins, because the loop keeps overwriting it.
        int posSelecionado = -1;
        for (int i = 0; i < estimativasPagamento.length; i++) {
            // An estimate without a percentage is logged and gets no row.
            if (estimativasPagamento[i].getPercDesconto() == null) {
                CrashUtil.logException(new Exception("Porcentagem de desconto da EstimativaPagamento nula."));
                continue;
            }
            // Compares float values, so a stored 10 and an estimate of 10 match even if they are
            // boxed as different Number types.
            if (pagamentoSetupObj.getDesconto() != null && estimativasPagamento[i].getPercDesconto().floatValue() == pagamentoSetupObj.getDesconto().getPercDesconto().floatValue()) {
                // esse é o desconto já selecionado, deixar selecionado
                preencherDetalhes(i);
                posSelecionado = i;
            }
            // Fixed copy of the loop index for the listener. At click time the listener reads
            // estimativasPagamento, which atualizarView replaces on each call.
            final int index = i;
            descontoViews.add(new DescontoCategoriaAdapter.DescontoView(estimativasPagamento[i].getPercDesconto(), estimativasPagamento[i].getQtdMotoristas(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click highlights the row, stores the estimate as the chosen discount,
                    // enables confirm, then fills the value panel.
                    descontosAdapter.setPosItemSelecionado(index);
                    pagamentoSetupObj.setDesconto(estimativasPagamento[index]);
                    if (!btnConfirmar.isEnabled()) {
                        btnConfirmar.setEnabled(true);
                    }
                    preencherDetalhes(index);
                }
            }));
        }

        // The adapter is created after the loop, so the preencherDetalhes calls made during the
        // loop only touch the value views.
        descontosAdapter = new DescontoCategoriaAdapter(context, descontoViews, posSelecionado);
        recyclerDescontos.setAdapter(descontosAdapter);

        // With nothing preselected, confirm stays disabled and the value panel stays hidden until
        // the user taps a row.
        if (posSelecionado == -1){
            btnConfirmar.setEnabled(false);
            clValorEstimado.setVisibility(View.GONE);
        }
    }


    public void setCallbacks(IBasicCallback onBackPressed, IBasicCallback onConfirmarCorrida) {
        this.onBackPressed = onBackPressed;
        this.onConfirmarCorrida = onConfirmarCorrida;
    }

    /**
     * Shows the message in a bottom sheet. When the sheet is dismissed, control goes back through
     * onBackPressed if it is set.
     */
    private void exibirErro(String erro) {
        ModalBottomSheet.show(getContext(), getString(R.string.aviso), erro, false, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onBackPressed != null) {
                    onBackPressed.callback();
                }
            }
        });
    }


    /**
     * Formats the estimate's value with siglaMoeda. The panel slides in from the bottom over 200
     * ms only when it was not visible before, so moving between rows that have values just updates
     * the text. An estimate without a value hides the panel.
     */
    private void preencherDetalhes(int posClicada) {
        CategoriaObj.EstimativaPagamentoObj estimativaPagamentoObj = estimativasPagamento[posClicada];
        if (estimativaPagamentoObj.getValorEstimativa() != null) {
            txtValorFinal.setText(Util.getValorDinheiroFormatado(getContext(), siglaMoeda, estimativaPagamentoObj.getValorEstimativa()));
            if (clValorEstimado.getVisibility() != View.VISIBLE) {
                Slide slide = new Slide(Gravity.BOTTOM);
                slide.setDuration(200);
                slide.addTarget(clValorEstimado);
                // beginDelayedTransition must come before the visibility change so that
                // clEstimativa animates that change.
                TransitionManager.beginDelayedTransition(clEstimativa, slide);
                clValorEstimado.setVisibility(View.VISIBLE);
            }
        } else {
            clValorEstimado.setVisibility(View.GONE);
        }
    }
}
