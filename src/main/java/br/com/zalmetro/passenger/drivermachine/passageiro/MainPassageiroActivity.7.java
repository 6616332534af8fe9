package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.zalmetro.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MainPassageiroActivity extends MapControllerActivity
        implements IMessageReceiver, IChatReceiver {

    /**
     * --- Flags de Exibição de Modais ---
     */
    private boolean exibiuModalFoto = false;
    private boolean exibiuModalCupom = false;
    private boolean exibiuModalGenero = false;

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;

    /**
     * Views (barra de status, alerts e GPS)
     */
    private ConstraintLayout clAlertaAtualizacaoCadastro;
    private ImageView imgAlertConfirmar, imgGps, imgPositionGps;
    private TextView txtSemInternet, txtAlertTitle;

    /**
     * Controles do BottomSheet de gênero (exibicao)
     */
    private boolean erroAtualizacaoGenero = false;

    /**
     * Dialogs/BottomSheets de avisos
     */
    private BottomSheetDialog dialogFoto;
    private AlertDialog dialogCupomPrimeiraSolicitacao;
    private AlertDialog dialogCreditoAdicionado;

    private SelecaoGeneroBottomSheet dialogGenero;
    private ActivityResultLauncher<Intent> adicaoFotoResultLauncher;
    private FcmConfigObj configObj;

    protected void doCancelamentoButtonPressed() {
        doCancelamentoButtonPressed(false);
    }

    protected void doCancelamentoButtonPressed(boolean forcaSair) {
        if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(this) && !StatusSolicitacaoEnum.isAguardandoLiberacao(solObj)
                && !StatusSolicitacaoEnum.isAguardandoPagamento(this)) { // NOSONAR
            // Permitir cancelar apenas nos status iniciais
            return;
        }

        iniciarCancelamento();
    }

    protected void doDetalhesButtonPressed() {
        if (!StatusSolicitacaoEnum.isSolicitacaoAceita(this))
            return;
        Intent intent = new Intent(MainPassageiroActivity.this, DetalhesCorridaActivity.class);
        this.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        startActivity(intent);
    }

    /**
     * Exibe o BSD de gênero quando a opção de gênero deve ser exibida e o
     * dialog não está visível
     */
    private void abrirAtualizacaoGenero() {
        if (dialogGenero != null && dialogGenero.isVisible())
            return;
        if (!clienteObj.isExibirOpcaoGeneroCadastro())
            return;

        ISimpleCallback callback = new ISimpleCallback<String>() {
            @Override
            public void callback(String genero) {
                AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(MainPassageiroActivity.this,
                        new ICallback() {
                            @Override
                            public void callback(String req, Serializable res) {
                                if (res != null && ((TratarPassageiroObj) res).isSuccess()) {
                                    erroAtualizacaoGenero = false;
                                    configurarExibicaoAlertaCadastroAtualizado(true, true, true, false);
                                    clienteObj.setGenero(genero);
                                    clienteObj.salvar(MainPassageiroActivity.this);
                                    exibiuModalGenero = true;
                                    verificarPendentes();
                                } else {
                                    // Em caso de erro, exibe alert de erro e não atualiza gênero
                                    erroAtualizacaoGenero = true;
                                    configurarExibicaoAlertaCadastroAtualizado(true, false, true, false);
                                    verificarPendentes();
                                }
                            }
                        });

                TratarPassageiroObj obj = new TratarPassageiroObj();
                obj.setUser_id(configObj.getToken());
                obj.setLogin(clienteObj.getEmail());
                obj.setGenero(genero);
                obj.setOp("update");
                service.enviar(obj);
            }
        };

        dialogGenero = SelecaoGeneroBottomSheet.newInstance(
                getResources().getString(R.string.bottom_sheet_genero_titulo),
                getResources().getString(R.string.bottom_sheet_genero_descricao),
                false,
                null);

        dialogGenero.setCallbacks(callback, null);

        dialogGenero.show(getSupportFragmentManager(), "dialogGenero");
    }

    private boolean verificarExibicaoAvisoCupomPrimeiraSolicitacao() {
        return clienteObj.getDescontoCupomPrimeiraSolicitacao() != null
                && clienteObj.getDescontoCupomPrimeiraSolicitacao() > 0;
    }

    /**
     * Exibe um BSD para coleta de foto de perfil
     */
    private void abrirAtualizacaoFoto() {
        if (dialogFoto != null && dialogFoto.isShowing())
            return;
        if (clienteObj.isPrimeiraVezSolicitandoFoto(this))
            clienteObj.setPrimeiraVezSolicitandoFoto(this, false);
        String mensagem;
        String titulo;
        if (clienteObj.isFotoRemovida()) {
            titulo = getString(R.string.adicioneNovaFotoPerfil);
            mensagem = getString(R.string.descricaoFotoRemovida);
        } else {
            titulo = getString(R.string.adicioneFotoPerfil);
            mensagem = getString(R.string.descricaoAdicioneFotoPerfil);
        }

        dialogFoto = ModalBottomSheet.showAvisoComDismiss(this,
                titulo,
                mensagem,
                getString(R.string.adicionarFoto),
                () -> {
                    Intent intent = new Intent(MainPassageiroActivity.this, AdicionarFotoPassageiroActivity.class);
                    intent.putExtra("FLUXO_LOGADO", true);
                    adicaoFotoResultLauncher.launch(intent);
                    exibiuModalFoto = true;
                },
                () -> {
                    exibiuModalFoto = true;
                    verificarPendentes();
                });
    }

    /**
     * Exibe o aviso de que um credito nova foi adicionado a carteira
     */
    private void abrirModalCreditoAdicionado(Float valor) {
        if (dialogCreditoAdicionado != null && dialogCreditoAdicionado.isShowing())
            return;

        dialogCreditoAdicionado = showCreditoRecebidoDialog(this,
                valor,
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    if (existemPendencias())
                        return;
                    Runnable carregarEnderecoRunnable = () -> carregarBuscarEnderecoActivity(
                            EnderecoObj.getInstanceDestino());
                    EnderecoObj.getInstanceDestino().apagar();
                    if (validarInicioSolicitacao(carregarEnderecoRunnable)) {
                        carregarEnderecoRunnable.run();
                    }
                },
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    startActivity(new Intent(MainPassageiroActivity.this, ExtratoCreditosActivity.class));
                },
                () -> {
                    clienteObj.setPrimeiraVezExibindoAvisoCredito(this);
                    verificarPendentes();
                });
    }

    /**
     * Cria e exibe o modal de crédito recebido.
     * Usa R.layout.modal_credito_recebido.
     *
     * @param context         Contexto para criar o modal
     * @param valor           Valor do crédito a ser exibido
     * @param callbackPrimary Callback do botão primário (ex: "Solicitar Corrida")
     * @param callbackVerCarteira Callback do botão secundário (ex: "Ver Carteira")
     * @param callbackFechar  Callback ao fechar o modal
     * @return AlertDialog criado (ou null se não foi possível criar)
     */
    public AlertDialog showCreditoRecebidoDialog(
            Context context,
            Float valor,
            IBasicCallback callbackPrimary,
            IBasicCallback callbackVerCarteira,
            IBasicCallback callbackFechar) {
        if (valor == null || valor <= 0)
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View viewModal = inflater.inflate(R.layout.modal_credito_recebido, null);
        builder.setView(viewModal);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        RelativeLayout layFechar = viewModal.findViewById(R.id.layFechar);
        layFechar.setOnClickListener(v -> {
            dialog.dismiss();
            callbackFechar.callback();
        });

        Float valorCredito = valor;
        String txtSigla = ClienteSetupObj.carregar(context).getSiglaMoeda();
        TextView txtCreditoRecebido = viewModal.findViewById(R.id.txtCreditoRecebido);
        String txtValor = String.format("%s%.2f", txtSigla, valorCredito);
        txtCreditoRecebido.setText(String.format(
                context.getResources().getString(R.string.parabens_voce_ganhou),
                txtValor));

        Button btnPrimary = viewModal.findViewById(R.id.btnSolicitarCorrida);
        btnPrimary.setOnClickListener(v -> {
            dialog.dismiss();
            callbackPrimary.callback();
        });

        Button btnSecondary = viewModal.findViewById(R.id.btnVerCarteira);
        btnSecondary.setOnClickListener(v -> {
            dialog.dismiss();
            callbackVerCarteira.callback();
        });

        dialog.setOnCancelListener(DialogInterface::dismiss);

        if (!((Activity) context).isFinishing())
            dialog.show();
        return dialog;
    }

    /**
     * Exibe um modal informando que foi adicionado um cupom de primeira
     * solicitação na carteira.
     * Baseado no modal_credito_recebido (crédito em carteira).
     */
    private void abrirModalCupomPrimeiraSolicitacao(Float valor, Float limiteDesconto) {
        if (dialogCupomPrimeiraSolicitacao != null && dialogCupomPrimeiraSolicitacao.isShowing())
            return;
        dialogCupomPrimeiraSolicitacao = showCupomRecebidoDialog(this, valor, limiteDesconto,
                () -> {
                    exibiuModalCupom = true;
                    if (existemPendencias())
                        return;
                    Runnable carregarEnderecoRunnable = () -> carregarBuscarEnderecoActivity(
                            EnderecoObj.getInstanceDestino());
                    EnderecoObj.getInstanceDestino().apagar();
                    if (validarInicioSolicitacao(carregarEnderecoRunnable)) {
                        carregarEnderecoRunnable.run();
                    }
                },
                () -> {
                    exibiuModalCupom = true;
                });
    }

    /**
     * Mostra modal de cupom recebido.
     * Usa R.layout.modal_credito_recebido.
     *
     * @param context         Contexto para criar o modal
     * @param valorCupom      Valor do cupom a ser exibido
     * @param limiteDesconto  Limite máximo de desconto (pode ser null)
     * @param callbackPrimary Callback do botão primário (ex: "Solicitar Corrida")
     * @param callbackFechar  Callback ao fechar o modal
     * @return AlertDialog criado (ou null se não foi possível criar)
     */
    public AlertDialog showCupomRecebidoDialog(
            Context context,
            Float valorCupom,
            Float limiteDesconto,
            IBasicCallback callbackPrimary,
            IBasicCallback callbackFechar) {
        if (valorCupom == null || valorCupom <= 0)
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        View viewModal = inflater.inflate(R.layout.modal_credito_recebido, null);
        builder.setView(viewModal);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        RelativeLayout layFechar = viewModal.findViewById(R.id.layFechar);
        layFechar.setOnClickListener(v -> {
            dialog.dismiss();
            if (callbackFechar != null)
                callbackFechar.callback();
        });

        // Ajustar para modo cupom: ilustração e textos
        android.widget.ImageView imgPresente = viewModal.findViewById(R.id.imgPresente);
        imgPresente.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ilustracao_cupom2));

        TextView txtCreditoRecebido = viewModal.findViewById(R.id.txtCreditoRecebido);
        // Usar aviso_ganhou_cupom_titulo com valor em %s
        NumberFormat nf = DecimalFormat.getNumberInstance();
        nf.setMinimumFractionDigits(0);
        txtCreditoRecebido.setText(context.getResources().getString(R.string.aviso_ganhou_cupom_titulo, nf.format(valorCupom)));

        TextView txtAdicionamos = viewModal.findViewById(R.id.txtAdicionamosASuaCarteira);
        txtAdicionamos.setText(R.string.aviso_ganhou_cupom_mensagem);

        TextView txtLimitacao = viewModal.findViewById(R.id.txtLimitacaoDesconto);
        if (limiteDesconto != null && limiteDesconto > 0) {
            String txtSigla = ClienteSetupObj.carregar(context).getSiglaMoeda();
            String txtLimite = String.format("%s%.2f", txtSigla, limiteDesconto);
            txtLimitacao.setText(String.format(
                    context.getResources().getString(R.string.desconto_limitado_a),
                    txtLimite));
            txtLimitacao.setVisibility(View.VISIBLE);
        } else
            txtLimitacao.setVisibility(View.GONE);

        Button btnPrimary = viewModal.findViewById(R.id.btnSolicitarCorrida);
        StyleUtil.corrigirContrasteTextoButton(context, btnPrimary);
        btnPrimary.setOnClickListener(v -> {
            dialog.dismiss();
            if (callbackPrimary != null)
                callbackPrimary.callback();
        });

        View btnSecondary = viewModal.findViewById(R.id.btnVerCarteira);
        btnSecondary.setVisibility(View.GONE);

        dialog.setOnCancelListener(DialogInterface::dismiss);

        if (!((Activity) context).isFinishing() && !isPaused) // NOSONAR
            dialog.show();
        return dialog;
    }

    /**
     * Controla o alerta superior informando o resultado da atualização de cadastro.
     * Regras:
     * - Se animar=true, anima o deslocamento até a posição final (abaixo do aviso
     * de sem internet, se visível).
     * - Se animar=false, aplica a posição final imediatamente.
     * - Se exibir=true, mostra o alerta e agenda a auto-ocultação.
     */
    private synchronized void configurarExibicaoAlertaCadastroAtualizado(boolean exibir,
            boolean success,
            boolean animar,
            boolean exibindoAlertaFoto) {
        int top = 0;

        if (animar) { // NOSONAR
            if (exibir) {
                top = (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta_com_header) * 2.0F);
            }

            // Se houver o aviso de erro/falha de conexão, posiciona o alerta abaixo deste aviso.
            if (txtSemInternet.getVisibility() == View.VISIBLE) {
                top += txtSemInternet.getHeight();
            }

            clAlertaAtualizacaoCadastro.animate()
                    .translationY(top)
                    .setDuration(1000L)
                    .setListener(null);

        } else {
            // Sem animação: aplicar diretamente ao estado final (visível/oculto)
            int offset = exibir ? (int) (getResources().getDimension(R.dimen.modal_notificacao_alerta_com_header) * 2.0F) : 0;
            clAlertaAtualizacaoCadastro.setTranslationY(offset);
        }

        // final state
        if (exibir) {
            if (exibindoAlertaFoto) {
                txtAlertTitle.setText(success ? R.string.fotoAdicionada : R.string.erroAoAdicionarFoto);
            } else {
                txtAlertTitle.setText(success ? R.string.cadastro_atualizado : R.string.erro_atualizacao_cadastro);
            }

            clAlertaAtualizacaoCadastro.setVisibility(View.VISIBLE);
            imgAlertConfirmar.setVisibility(success ? View.VISIBLE : View.GONE);

            // Atualiza o background baseado no sucesso
            clAlertaAtualizacaoCadastro.setBackground(ContextCompat.getDrawable(this,
                    success ? R.drawable.bg_fundo_arredondado_verde : R.drawable.bg_fundo_arredondado_cinza));

            // Agenda o fade out após 3s
            handler.postDelayed(() -> {
                // Chama novamente este método para realizar a animação padrão para ocultar a
                // notificação
                configurarExibicaoAlertaCadastroAtualizado(false, false, true, exibindoAlertaFoto);

            }, 3000L);

        } else if (!animar) {
            ocultarAlertaCadastroAtualizado();
        } else if (clAlertaAtualizacaoCadastro.getVisibility() == View.VISIBLE) {
            // Esmaece e depois oculta, evitando exceção se já estiver oculto
            clAlertaAtualizacaoCadastro.animate()
                    .alpha(0f)
                    .setDuration(1000L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (isDestroyed())
                                return;
                            ocultarAlertaCadastroAtualizado();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (isDestroyed())
                                return;
                            ocultarAlertaCadastroAtualizado();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // Metodo para implementar a interface listener.
                        }
                    });
        }

    }

    /**
     * Oculta e reseta o estado do container de alerta.
     */
    private void ocultarAlertaCadastroAtualizado() {
        clAlertaAtualizacaoCadastro.setVisibility(View.GONE);
        clAlertaAtualizacaoCadastro.setTranslationY(0f);
        clAlertaAtualizacaoCadastro.setAlpha(1f);
    }

    private void mostrarLocalizando(boolean mostrar) {

        if (mostrar && !imgGps.isShown() && !isShown) {
            isShown = true;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    imgGps.setVisibility(View.VISIBLE);
                    imgPositionGps.setVisibility(View.GONE);
                    Animation an = AnimationUtils.loadAnimation(MainPassageiroActivity.this, R.anim.anim_rot_clock);
                    an.setInterpolator(new AccelerateDecelerateInterpolator());
                    imgGps.startAnimation(an);
                }
            });
        }

        if (!mostrar & imgGps.isShown() && isShown) {
            isShown = false;
            // Adiciona um atraso para mostrar enquanto o mapa se arruma
            // (scrolling)
            this.handler.postDelayed(() -> {
                imgGps.clearAnimation();
                imgGps.setVisibility(View.GONE);
                imgPositionGps.setVisibility(View.VISIBLE);
            }, 1500);
        }
    }

    boolean isShown = false;
    private boolean isPaused = false; // Controla o estado de pausa
}
