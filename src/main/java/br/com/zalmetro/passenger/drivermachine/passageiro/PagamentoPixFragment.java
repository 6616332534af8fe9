/*
 * Shows the Pix payment step in one of three screens picked by the status field: the amount with a
 * copy-code button and an expiry countdown, step-by-step instructions, or a cancel confirmation.
 * setStatus redraws every view for the chosen screen, and the two buttons move between screens by
 * calling it again. Status changes are reported through onStateChangeCallback, which is invoked
 * without a null check, so setCallbacks must be called before any change. The countdown runs on a
 * main-thread Handler that re-posts the same Runnable every 500 ms while the amount screen is
 * shown.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.InstrucoesAdapter;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class PagamentoPixFragment extends Fragment {

    /**
     * These three values are the only states setStatus draws; since the field defaults to 0, a new
     * fragment opens on the amount screen.
     */
    public static final int STATUS_VALOR = 0;
    public static final int STATUS_INSTRUCOES = 1;
    public static final int STATUS_CANCELAMENTO = 2;

    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteSetupObj;
    private int status;
    private ISimpleCallback<Integer> onStateChangeCallback;
    private IBasicCallback onCancelarCallback;

    private ConstraintLayout clBtnPrimario;
    private ConstraintLayout clInstrucoes;
    private ImageView imgBtnPrimario;
    private TextView txtBtnPrimario;
    private TextView txtDescricao;
    private TextView txtTitulo;
    private TextView txtValor;
    private Button btnSecundario;
    private ListView listInstrucoes;
    private View viewSpacing;

    private Handler handler;
    /**
     * Kept in a field because each evaluation of the method reference makes a new object, and
     * HandlerCompat.hasCallbacks can only match the instance that was actually posted.
     */
    private Runnable contarTempoExpiracaoRunnable;

    public PagamentoPixFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; the Pix code, amount and expiry are read from SolicitacaoSetupObj when
     * the view is created.
     */
    public static PagamentoPixFragment newInstance() {
        PagamentoPixFragment fragment = new PagamentoPixFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pagamento_pix, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reloaded on every view creation, so a recreated view shows the data stored at that
        // moment.
        solObj = SolicitacaoSetupObj.carregar(getContext());
        clienteSetupObj = ClienteSetupObj.carregar(getContext());

        clBtnPrimario = (ConstraintLayout) view.findViewById(R.id.clBtnPrimario);
        clInstrucoes = (ConstraintLayout) view.findViewById(R.id.clInstrucoes);
        imgBtnPrimario = (ImageView) view.findViewById(R.id.imgBtnPrimario);
        btnSecundario = (Button) view.findViewById(R.id.btnSecundario);
        txtTitulo = (TextView) view.findViewById(R.id.txtTitulo);
        txtValor = (TextView) view.findViewById(R.id.txtValor);
        txtDescricao = (TextView) view.findViewById(R.id.txtDescricao);
        txtBtnPrimario = (TextView) view.findViewById(R.id.txtBtnPrimario);
        listInstrucoes = (ListView) view.findViewById(R.id.listInstrucoes);
        viewSpacing = view.findViewById(R.id.viewSpacing);

        // The instruction list is filled only when a context is present; the array order is the
        // order the steps are listed.
        if (getContext() != null) {
            StyleUtil.corrigirContrasteView(getContext(), imgBtnPrimario);
            StyleUtil.corrigirContrasteView(getContext(), txtBtnPrimario);

            String[] itensInstrucoes = new String[] {
                    getString(R.string.acesse_seu_app_do_banco),
                    getString(R.string.escolha_pagar_via_pix),
                    getString(R.string.selecione_pix_copia_e_cola),
                    Util.getStringSubstituida(getContext(), R.string.apos_pagamento_solicitacao_sera_despachada)
            };
            listInstrucoes.setAdapter(new InstrucoesAdapter(getContext(), itensInstrucoes));
        }

        clBtnPrimario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() == null) return;

                // On the amount screen the Pix copy-and-paste code goes to the clipboard and the
                // button turns green with a "copied" label; that look stays until the next
                // setStatus call puts the coloured background back.
                if (status == STATUS_VALOR) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(getString(R.string.codigo_pix), solObj.getCodigoPixCopiaCola());
                    clipboard.setPrimaryClip(clip);

                    imgBtnPrimario.setVisibility(View.GONE);
                    txtBtnPrimario.setText(R.string.codigo_copiado);
                    txtBtnPrimario.setTextColor(ContextCompat.getColor(getContext(), R.color.solid_white));
                    clBtnPrimario.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_4dp_verde));
                } else if (status == STATUS_INSTRUCOES || status == STATUS_CANCELAMENTO) {
                    setStatus(STATUS_VALOR);
                }
            }
        });

        btnSecundario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The secondary button has a role only on the amount screen (open instructions)
                // and the cancel screen (cancel the request); on the instructions screen it is
                // hidden.
                if (status == STATUS_VALOR) {
                    // Caminho de instruções
                    setStatus(STATUS_INSTRUCOES);
                } else if (status == STATUS_CANCELAMENTO && onCancelarCallback != null) {
                    // Cancelar
                    onCancelarCallback.callback();
                }
            }
        });

        // The handler and runnable must exist before the setStatus call below, because drawing the
        // amount screen starts the countdown, which posts to them.
        handler = new Handler(Looper.getMainLooper());
        contarTempoExpiracaoRunnable = this::contarTempoExpiracao;

        setStatus(status);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the current screen when the fragment returns; if the countdown chain is still
        // pending, hasCallbacks stops a second one from starting.
        setStatus(status);
    }

    public void setCallbacks(IBasicCallback onCancelarCallback, ISimpleCallback<Integer> onStateChangeCallback) {
        this.onCancelarCallback = onCancelarCallback;
        this.onStateChangeCallback = onStateChangeCallback;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // When there is no context or the request is no longer awaiting payment, nothing is drawn
        // and the stored status is left unchanged.
        if (getContext() == null || !StatusSolicitacaoEnum.isAguardandoPagamento(getContext())) return;

        // The callback fires only on a real change, so the redraws from onViewCreated and onResume
        // with the same status do not report anything.
        if (this.status != status) {
            onStateChangeCallback.callback(status);
        }

        this.status = status;

        // Resetting the background and contrast here undoes the green "copied" style left by the
        // primary button.
        clBtnPrimario.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_fundo_arredondado_4dp_colored));
        StyleUtil.corrigirContrasteView(getContext(), txtBtnPrimario);

        if (status == STATUS_VALOR) {
            txtDescricao.setVisibility(View.VISIBLE);
            txtDescricao.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtDescricao.setText(R.string.copie_o_codigo_pix);
            txtTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            // this.status is assigned above before this call; contarTempoExpiracao checks it and
            // would skip the title if it still held the old value.
            contarTempoExpiracao();
            txtValor.setVisibility(View.VISIBLE);
            // The amount is stored as a string and parsed here, so a non-numeric value would throw
            // NumberFormatException; an empty value is only logged, leaving the amount text as it
            // was.
            if (!Util.ehVazio(solObj.getValorPix())) {
                txtValor.setText(Util.formatarMoeda(Double.parseDouble(solObj.getValorPix()), clienteSetupObj.getSiglaMoeda()));
            } else {
                CrashUtil.logException(new Exception("PagamentoPix Fragment - Valor de estimativa nulo ao exibir valor da solicitação"));
            }
            imgBtnPrimario.setVisibility(View.VISIBLE);
            txtTitulo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.source_sans_pro));
            txtBtnPrimario.setText(R.string.copiar_codigo);
            StyleUtil.corrigirContrasteView(getContext(), txtBtnPrimario);
            btnSecundario.setVisibility(View.VISIBLE);
            btnSecundario.setText(R.string.como_pagar_com_pix);

            clInstrucoes.setVisibility(View.GONE);
            viewSpacing.setVisibility(View.GONE);
        } else if (status == STATUS_INSTRUCOES) {
            txtDescricao.setVisibility(View.GONE);
            txtTitulo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            txtTitulo.setText(R.string.como_pagar_com_pix);
            txtValor.setVisibility(View.GONE);
            imgBtnPrimario.setVisibility(View.GONE);
            txtTitulo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.source_sans_pro));
            txtBtnPrimario.setText(R.string.prosseguir);
            btnSecundario.setVisibility(View.GONE);

            clInstrucoes.setVisibility(View.VISIBLE);
            viewSpacing.setVisibility(View.GONE);
        } else if (status == STATUS_CANCELAMENTO) {
            txtDescricao.setVisibility(View.GONE);
            txtTitulo.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            txtTitulo.setText(R.string.certeza_cancelar_viagem);
            txtTitulo.setTypeface(ResourcesCompat.getFont(getContext(), R.font.source_sans_pro_semibold));
            txtValor.setVisibility(View.GONE);
            imgBtnPrimario.setVisibility(View.GONE);
            txtBtnPrimario.setText(R.string.manter_viagem);
            btnSecundario.setVisibility(View.VISIBLE);
            btnSecundario.setText(R.string.cancelar_solicitacao);

            clInstrucoes.setVisibility(View.GONE);
            viewSpacing.setVisibility(View.VISIBLE);
        }
    }

    private void contarTempoExpiracao() {
        if (getContext() != null && status == STATUS_VALOR) {
            if (solObj.getMomentoExpiracaoCodigoPix() == null) {
                CrashUtil.logException(new Exception("PagamentoPixFragment - Tempo de expiração do código Pix nulo"));
                return;
            }

            // Example: an expiry 90,500 ms ahead gives 90.5 s, floored to 90; once the expiry has
            // passed the result is negative and Math.max clamps it to 0.
            double segundosFaltantes = (solObj.getMomentoExpiracaoCodigoPix() - System.currentTimeMillis()) / 1000.0;
            int tempoFaltante = Math.max((int) Math.floor(segundosFaltantes), 0);
            txtTitulo.setText(String.format(getString(R.string.aguardando_pix), Util.obterTempoEmMinutos(tempoFaltante)));

            // The runnable calls this same method, so each run schedules the next one; the chain
            // stops as soon as the status leaves STATUS_VALOR or the context is gone, because
            // nothing is posted again.
            if (!HandlerCompat.hasCallbacks(handler, contarTempoExpiracaoRunnable)) {
                handler.postDelayed(contarTempoExpiracaoRunnable, 500);
            }
        }
    }
}
