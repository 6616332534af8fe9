package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.zalmetro.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.LinkedList;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    interface IModalPopup {
        void onViewAdded(View view);
    }

    // Bottom sheets de acoes (endereço origem e destino)
    private BottomSheetBehavior behaviorAcoes;
    private BottomSheetBehavior behaviorAguardandoAceite;
    private CoordinatorLayout coordAguardandoAceite;
    private ClienteSetupObj clienteObj;
    private RelativeLayout layCancelamentoButton;
    private SolicitacaoSetupObj solObj;
    private int alturaAtualMinimizada = 0;

    private AlertDialog dialogCobrancaPendente;
    private AlertDialog dialogTemporario;

    /*
     * SUGESTOES DE ENDERECOS <--
     */

    // -----------------------+
    // Funcoes
    // -----------------------+

    private void updateSugestoes() {
        ClienteHistoricoObj objH = ClienteHistoricoObj.getInstance(this);

        ClienteHistoricoObj.HistoricoEndereco sugestaoPrimaria = null;
        ClienteHistoricoObj.HistoricoEndereco sugestaoSecundaria = null;

        if (objEnderecoOrigem != null) {
            LinkedList<ClienteHistoricoObj.HistoricoEndereco> sugestoes = objH.getSugestoesEndereco(this, objEnderecoOrigem.getLatLng(), 100, 50);
            sugestaoPrimaria = sugestoes != null && sugestoes.size() > 0 ? sugestoes.get(0) : null;
            sugestaoSecundaria = sugestoes != null && sugestoes.size() > 1 ? sugestoes.get(1) : null;
        }

        if (sugestaoPrimaria != null) {
            laySugestaoPrimaria.setVisibility(View.VISIBLE);
            txtSugestaoPrimariaEndereco.setText(sugestaoPrimaria.getEnderecoPrincipal());
            txtSugestaoPrimariaComplemento.setText(sugestaoPrimaria.getEnderecoComplemento());
            laySugestaoPrimaria.setTag(sugestaoPrimaria);
            imgSugestaoPrimaria.setImageResource(R.drawable.ic_relogio);
        } else {
            laySugestaoPrimaria.setVisibility(View.GONE);
        }

        if (sugestaoSecundaria != null) {
            viewSugestaoSeparator.setVisibility(View.VISIBLE);
            laySugestaoSecundaria.setVisibility(View.VISIBLE);
            txtSugestaoSecundariaEndereco.setText(sugestaoSecundaria.getEnderecoPrincipal());
            txtSugestaoSecundariaComplemento.setText(sugestaoSecundaria.getEnderecoComplemento());
            laySugestaoSecundaria.setTag(sugestaoSecundaria);
            imgSugestaoSecundaria.setImageResource(R.drawable.ic_relogio);
        } else {
            viewSugestaoSeparator.setVisibility(View.GONE);
            laySugestaoSecundaria.setVisibility(View.GONE);
        }

    }

    /*
     * <-- SUGESTOES DE ENDERECOS
     */

    // -----------------------+
    // Metodos
    // -----------------------+

    private void enableEnderecosButtons(boolean animated) {
        if (layAcoes.getVisibility() == View.VISIBLE) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layAcoes.setVisibility(View.VISIBLE);
                clBottomSheetAcoes.setVisibility(View.VISIBLE);
                coordAguardandoAceite.setVisibility(View.GONE);
                clTelaEscura.setVisibility(View.GONE);
                imgCancelarSolicitacao.setVisibility(View.GONE);

                if (BottomSheetBehavior.STATE_DRAGGING != behaviorAcoes.getState() && BottomSheetBehavior.STATE_SETTLING != behaviorAcoes.getState()) {
                    layGps.setVisibility(View.VISIBLE);
                }

                if (animated) {
                    Animation slide_up = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_slide_up);
                    slide_up.setInterpolator(new AccelerateDecelerateInterpolator());
                    slide_up.setDuration(700);
                    slide_up.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            verificarPendentes();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    layAcoes.startAnimation(slide_up);

                    boolean expandido = BottomSheetBehavior.STATE_EXPANDED == behaviorAcoes.getState();

                    updateMapPadding(expandido ? getBottomSheetHeight() : alturaAtualMinimizada + clTabBar.getHeight());

                    if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                        updateCameraOnRefresh(true, true);
                    }
                } else {
                    updateMapPadding(getBottomSheetHeight());
                }

                updateCameraOnRefresh(true, true);
            }
        }, 300);
    }

    private void disableEnderecosButtons(boolean animated) {
        if (layAcoes.getVisibility() == View.GONE) {
            return;
        }

        if (animated) {
            Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);
            slide_down.setInterpolator(new AccelerateDecelerateInterpolator());
            slide_down.setDuration(700);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layAcoes.setVisibility(View.GONE);
                }
            }, 700);

            layAcoes.startAnimation(slide_down);
        } else {
            layAcoes.setVisibility(View.GONE);
        }

        updateMapPadding(getBottomSheetHeight());
    }

    private void enableCancelamentoButton(boolean animated) {
        if (layCancelamentoButton.getVisibility() == View.VISIBLE) {
            return;
        }

        layCancelamentoButton.setVisibility(View.VISIBLE);
        updateMapPadding(layCancelamentoButton.getHeight());

        if (animated) {
            Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
            fade_in.setInterpolator(new AccelerateDecelerateInterpolator());
            fade_in.setDuration(300);

            layCancelamentoButton.startAnimation(fade_in);
        }

        handler.post(() -> updateMapPadding(getBottomSheetHeight()));
    }

    private void disableCancelamentoButton(boolean animated) {
        if (layCancelamentoButton.getVisibility() == View.GONE) {
            return;
        }

        if (animated) {
            Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            fade_out.setInterpolator(new AccelerateDecelerateInterpolator());
            fade_out.setDuration(300);

            updateMapPadding(0);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layCancelamentoButton.setVisibility(View.GONE);
                }
            }, 300);

            layCancelamentoButton.startAnimation(fade_out);
        } else {
            layCancelamentoButton.setVisibility(View.GONE);

            updateMapPadding(0);
        }
    }

    private void enableInfoCorrida(boolean animated) {
        if (layLocationContent.getVisibility() == View.VISIBLE) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layLocationContent.setVisibility(View.VISIBLE);

                if (animated) {
                    Animation slide_up = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_slide_up);
                    slide_up.setInterpolator(new AccelerateDecelerateInterpolator());
                    slide_up.setDuration(700);

                    updateMapPadding(layLocationContent.getHeight());

                    layLocationContent.startAnimation(slide_up);
                } else {
                    updateMapPadding(layLocationContent.getHeight());
                }
            }
        }, 300);
    }

    private void disableInfoCorrida(boolean animated) {
        if (layLocationContent.getVisibility() == View.GONE) {
            return;
        }

        if (animated) {
            Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.anim_slide_down);
            slide_down.setInterpolator(new AccelerateDecelerateInterpolator());
            slide_down.setDuration(700);

            updateMapPadding(getBottomSheetHeight());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layLocationContent.setVisibility(View.GONE);
                }
            }, 700);

            layLocationContent.startAnimation(slide_down);
        } else {
            layLocationContent.setVisibility(View.GONE);

            updateMapPadding(getBottomSheetHeight());
        }
    }

    private void animarBottomSheetAguardandoAceite() {
        coordAguardandoAceite.setVisibility(View.GONE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Transition transition = new Slide(Gravity.BOTTOM);
                transition.setDuration(700);

                TransitionManager.beginDelayedTransition(layRoot, transition);
                coordAguardandoAceite.setVisibility(View.VISIBLE);
                behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);

                updateMapPadding(behaviorAguardandoAceite.getPeekHeight());

                handler.postDelayed(() -> setupDefaultCamera(true), 701);
            }
        }, 300);
    }

    private void atualizarNovaMensagemAlert() {
        if (clienteObj.isExibirCentralNotificacoes()) {
            return;
        }

        if (solObj != null && solObj.temConversaNaoLida()) {
            imgNovaMensagem.setVisibility(View.VISIBLE);
        } else {
            imgNovaMensagem.setVisibility(View.GONE);
        }
    }

    private boolean isFavorite(EnderecoObj objEndereco) {
        return !Util.ehVazio(EnderecoUtil.isMeuEndereco(this, objEndereco));
    }

    private boolean validarInicioSolicitacao(Runnable onFinish) {
        if (clienteObj.getExigirCpfPassageiroExistente() && Util.ehVazio(clienteObj.getCpf())) {
            mostrarDialogoCpf(null, onFinish);
            return false;
        }

        if (clienteObj.getPossui_cobranca_pendente()) {
            if (dialogCobrancaPendente == null || !dialogCobrancaPendente.isShowing()) {
                String mensagem = getString(R.string.cobranca_solicitacao_pendente);

                if (clienteObj.isTipoCobrancaPendenteAmbos()) {
                    mensagem = getString(R.string.cobranca_pendente_ambos);
                } else if (clienteObj.isTipoCobrancaPendenteCancelamento()) {
                    mensagem = getString(R.string.cobranca_pendente_cancelamento);
                } else if (clienteObj.isTipoCobrancaPendenteValorInsuficiente() && clienteObj.getValorPagoCobrancaPendente() != null && clienteObj.getValorPagoCobrancaPendente() > 0 && clienteObj.getValorFinalCobrancaPendente() != null && clienteObj.getValorFinalCobrancaPendente() > 0) {
                    String valorPago = Util.getValorDinheiroFormatado(this, clienteObj.getSiglaMoeda(), clienteObj.getValorPagoCobrancaPendente());
                    String valorFinal = Util.getValorDinheiroFormatado(this, clienteObj.getSiglaMoeda(), clienteObj.getValorFinalCobrancaPendente());
                    Float diferenca = clienteObj.getValorFinalCobrancaPendente() - clienteObj.getValorPagoCobrancaPendente();
                    String valorDiferenca = Util.getValorDinheiroFormatado(this, clienteObj.getSiglaMoeda(), diferenca);
                    mensagem = getString(R.string.cobranca_pendente_valor_insuficiente, valorPago, valorFinal, valorDiferenca);
                }

                if (dialogTemporario == null || !dialogTemporario.isShowing()) {
                    dialogTemporario = Util.showMessageAviso(this, mensagem, new ICallback() {
                        @Override
                        public void callback(String sErro, Serializable obj) {
                            handler.post(onFinish);
                        }
                    });
                }

                dialogCobrancaPendente = dialogTemporario;
            }

            return false;
        }

        return true;
    }

    /*
     * OBJETO: Popup Modal Customizado <--
     */

    // -----------------------+
    // Funcoes
    // -----------------------+

    private void apresentarModalPopup(int layTitleResId, int contentViewId, IModalPopup onViewAdded, Boolean animado) {
        View view = View.inflate(this, contentViewId, null);
        layPopupContent.removeAllViews();
        layPopupContent.addView(view);

        onViewAdded.onViewAdded(view);

        layPopupTitle.setText(getResources().getString(layTitleResId));

        if (layPopup.getVisibility() == View.GONE || layPopup.getVisibility() == View.INVISIBLE) {
            layPopup.setAlpha(0);

            layPopup.setVisibility(View.VISIBLE);

            if (animado) {
                layPopup.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        }

        layPopupContent.setVisibility(View.VISIBLE);
    }

    private void fecharModalPopup(Boolean animado) {
        if (isNPSAberto) {
            if (!Util.ehVazio(clienteObj.getClienteID())) {
                EnviarAvaliacaoNPSObj obj = new EnviarAvaliacaoNPSObj();
                obj.setCliente_id(clienteObj.getClienteID());
                obj.setNegado(true);

                EnviarAvaliacaoNPSService endpoint = new EnviarAvaliacaoNPSService(this, null);
                endpoint.setShowError(false);
                endpoint.enviar(obj);
            }
        } else {

            if (registrarAcao) {
                registrarAcao(RegistrarAcaoAppReviewService.ACOES.FECHAR, false, null, null);
            }
        }

        if (animado) {
            layPopup.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layPopup.setVisibility(View.GONE);
                    layPopup.setAlpha(0);
                }
            });
        } else {
            layPopup.setVisibility(View.GONE);
        }
    }

    /*
     * <-- OBJETO: Popup Modal Customizado
     */

    // -----------------------+
    // Elementos da Tela
    // -----------------------+

    // Telas
    private RelativeLayout layRoot;
    private RelativeLayout layAcoes;
    private ConstraintLayout clTabBar;
    private FrameLayout layPopupContent;

    // bottom sheets / layouts para relacionar ao notificar
    private ConstraintLayout clBottomSheetAcoes;
    private ConstraintLayout clTelaEscura;

    // Botoes
    private ImageButton imgCancelarSolicitacao;
    private RelativeLayout layGps;

    // Textos
    private TextView layPopupTitle;
    private RelativeLayout layLocationContent;

    // Sugestao Primaria
    private RelativeLayout laySugestaoPrimaria;
    private AppCompatTextView txtSugestaoPrimariaEndereco;
    private AppCompatTextView txtSugestaoPrimariaComplemento;
    private ImageView imgSugestaoPrimaria;

    // Sugestao Secundaria
    private RelativeLayout laySugestaoSecundaria;
    private AppCompatTextView txtSugestaoSecundariaEndereco;
    private AppCompatTextView txtSugestaoSecundariaComplemento;
    private ImageView imgSugestaoSecundaria;

    private View viewSugestaoSeparator;

    // Outros
    private boolean registrarAcao = true;
    private boolean isNPSAberto = false;

    private EnderecoObj objEnderecoOrigem;

    private View layPopup;
}
