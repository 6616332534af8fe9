package br.com.zalmetro.passenger.drivermachine.passageiro;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.HashSet;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {
    private static HashSet<String> setIdSolicitacaoInativa = new HashSet<String>();
    private static HashSet<String> setIdSolicitacaoCancelada = new HashSet<String>();
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;

    private SolicitacaoSetupObj solObj;
    private FormaPagamentoSetupObj pagSetupObj;

    private boolean localRequisitado = true;
    private boolean criandoActivity = true;
    private boolean orientarNorte = false;
    private boolean inserirCpfDepois = false;
    private boolean registrarAcao = true;

    private AlertDialog dialogCancelamento;
    private AlertDialog dialogNovaMensagem;
    private BottomSheetBehavior behaviorAguardandoAceite;

    private boolean showInAppReview = true,isNPSAberto = false, isAvaliacaoAberto = false;
    private int statusAnimacaoDinamizar = 0;
    private boolean jaAnimouAceite = false;
    private boolean jaAnimouPendente = false;
    private boolean isAnimandoAceite = false;

    private Marker taxiConfirmadoMarker;

    private View viewDetail;

    private LatLng latLngMotoristaMaisProximo;
    private Marker enderecoMarker;
    private EnderecoViewManager enderecoViewManager;

    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;

    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;

    private ConstraintLayout clTabBar;
    private StatusSolicitacaoEnum currentStatus;
    private ProgressBar customProgressBar;
    private Marker destinoPassageiroMarker;
    private GPSDataObj gpsUsuario;
    private View layAtualizando;
    private RelativeLayout layLocationContent;
    private MapWrapperLayout mapWrapperLayout;
    private EnderecoObj objEnderecoOrigem;
    private boolean precisaDinamizarTaxistas;
    private RotaManager rotaManager;
    private AppCompatTextView txtAtualizando;
    Dialog alertaLocalizacaoDialog = null;
    private long lastRelocationCall = 0L;

    private void contextualizacaoInicial() {
        if (isDestroyed()){
            return;
        }

        final ProgressBar progressBar = findViewById(R.id.loadingProgress);
        progressBar.setVisibility(gpsUsuario == null ? View.VISIBLE : View.GONE);

        this.jaAnimouAceite = false;
        this.jaAnimouPendente = false;
        this.statusAnimacaoDinamizar = 0;

        ObterCorridaAtivaClienteService obterCorridaAtivaClienteService = new ObterCorridaAtivaClienteService(this, new ICallback() {
            @Override
            public void callback(String retorno, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean needRetry = true;
                        DetalhesCorridaClienteObj contextualizacaoObj = null;
                        if (resposta != null) {
                            contextualizacaoObj = (DetalhesCorridaClienteObj) resposta;
                            if (contextualizacaoObj.isSuccess()) {
                                needRetry = false;
                                int tempo = getResources().getInteger(
                                        android.R.integer.config_mediumAnimTime);
                                progressBar.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }, tempo);
                                Util.log("CONTEXTUALIZACAO RECEBIDA COM SUCESSO");
                                String idNovaSolicitacao = null;
                                if (contextualizacaoObj.getResponse() != null) {
                                    idNovaSolicitacao = contextualizacaoObj.getResponse().getId();
                                }
                                if (idNovaSolicitacao == null || !idNovaSolicitacao.equalsIgnoreCase(solObj.getSolicitacaoID())) {
                                    // Apaga o endereco caso a solicitacao tenha mudado
                                    try {
                                        solObj.getEndereco().apagar(MainPassageiroActivity.this);
                                    } catch (Exception e) {
                                        CrashUtil.logException(e);
                                    }
                                    solObj.apagar(MainPassageiroActivity.this);
                                }
                                if (contextualizacaoObj.getResponse() != null) {
                                    boolean solicitacaoAntiga;
                                    try {
                                        solicitacaoAntiga = contextualizacaoObj.getResponse().getEventoSolicitacaos() != null && contextualizacaoObj.getResponse().getEventoSolicitacaos().length > 0 && Util.calcularIntervaloTempo(contextualizacaoObj.getResponse().getEventoSolicitacaos()[0].getData_hora()) > 3600 && isSolicitacaoInativa(contextualizacaoObj.getResponse().getStatusSolicitacao().getStatus());
                                    } catch (Exception e) {
                                        CrashUtil.logException(e);
                                        solicitacaoAntiga = true;
                                    }
                                    if (solicitacaoAntiga) {
                                        CrashUtil.log("Solicitação antiga, não atualizando");
                                    } else {
                                        CrashUtil.log("Solicitação ativa, atualizando");
                                        solObj.updateFromDetalhesCorrida(MainPassageiroActivity.this, resposta);
                                        if (Util.invalidPosition(objEnderecoOrigem)){
                                            objEnderecoOrigem.setLat(solObj.getEndereco().getLat());
                                            objEnderecoOrigem.setLng(solObj.getEndereco().getLng());
                                        }
                                    }
                                    Util.log("CONTEXTUALIZACAO PROCESSADA");
                                }
                            } else {
                                Util.log("CONTEXTUALIZACAO RECEBIDA COM ERRO");
                            }
                        }
                        if (needRetry) {
                            int qtdSegundos = 10;
                            txtAtualizando.setText(getResources().getString(R.string.novaTentativa) + " " + String.valueOf(qtdSegundos) + "s");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    contextualizacaoInicial();
                                }
                            }, qtdSegundos * 1000);
                        } else {
                            boolean isPimeiroAcesso = criandoActivity;
                            criandoActivity = false;
                            contextualizarAmbiente(isPimeiroAcesso);

                            // Tratar notificação após contextualização do ambiente
                            tratarNotificacao(contextualizacaoObj.getResponse());
                        }
                    }

                    private boolean isSolicitacaoInativa(String status) {
                        try {
                            return Util.ehVazio(status) || StatusSolicitacaoEnum.CANCELADO.getData().equals(status) || StatusSolicitacaoEnum.FINALIZADO.getData().equals(status) || StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status);
                        } catch (Exception e) {
                        }
                        return true;
                    }
                });
            }
        });

        updateActions();

        DetalhesCorridaClienteObj obter = new DetalhesCorridaClienteObj();
        obter.setCliente_id(clienteObj.getClienteID());
        obter.setUser_id(configObj.getToken());
        boolean envioOk = obterCorridaAtivaClienteService.enviar(obter);
        if (envioOk) {
            txtAtualizando.setText(getResources().getString(R.string.atualizando));
        } else {
            txtAtualizando.setText(getResources().getString(R.string.novaTentativa) + " 10s");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contextualizacaoInicial();
                }
            }, 10000);
        }
    }


    private void contextualizarAmbiente() {
        contextualizarAmbiente(false);
    }

    private void contextualizarAmbiente(boolean isPrimeiroAcessoParaContextualizar) {
        boolean isSolicitacaoFinalizada = true;
        Boolean od = false;
        if (!(solObj.getSolicitacao().getStatusSolicitacao() != null && !Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus()))) {
            isSolicitacaoFinalizada = false;
        }
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        if (!isSolicitacaoFinalizada) {
            this.jaAnimouAceite = false;
            this.jaAnimouPendente = false;
            this.isAnimandoAceite = false;
            this.statusAnimacaoDinamizar = 0;
            this.latLngMotoristaMaisProximo = null;
            setVisible(false, layAtualizando);
            updateMapPadding(getBottomSheetHeight());
            configurarBottomSheets();
            rotaManager.removerPolyline(getGoogleMapController(),false);
            limparMapa(true, null);
        } else {
            if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this)) {
                registrarAcao = false;
                isNPSAberto = false;
                fecharModalPopup(true);
                txtAtualizando.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
                customProgressBar.setVisibility(View.VISIBLE);

                solObj.reiniciarQtdRotaRecalculada();

                if (clienteObj.isDinamizarBuscaPorMotoristas()) {
                    setVisible(false, layAtualizando);
                    updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
                    configurarBottomSheets();

                    if (!isAnimandoAceite) {
                        if (StatusSolicitacaoEnum.isAguardandoAceite(this)) {
                            dinamizarTaxistasAguardandoAceite();
                        } else {
                            dinamizarSolicitacaoDespachando();
                        }
                    }

                    if (this.enderecoViewManager != null) {
                        this.enderecoViewManager.createView(enderecoMarker, solObj.getEndereco().getEndereco(), null, null, null,
                                point -> {
                                    larguraWindowOrigem = point.x;
                                    alturaWindowOrigem = point.y;
                                });

                        if (solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null) {
                            this.enderecoViewManager.createView(destinoPassageiroMarker, solObj.getEndereco_desejado().getLogradouro(), null, null, null,
                                    point -> {
                                        larguraWindowDestino = point.x;
                                        alturaWindowDestino = point.y;
                                    });
                        }
                        this.enderecoViewManager.exibirViews();
                        configurarAncorasMarcadores();
                    } else {
                        CrashUtil.logException(new Exception("enderecoViewManager não inicializado ainda"));
                    }
                } else {
                    setVisible(true, layAtualizando);
                }
                if (precisaDinamizarTaxistas) {
                    precisaDinamizarTaxistas = false;
                    dinamizarTaxistasAguardandoAceite();
                }
                updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
                rotaManager.removerPolyline(getGoogleMapController(),false);
            } else {
                this.jaAnimouAceite = false;
                this.jaAnimouPendente = false;
                this.statusAnimacaoDinamizar = 0;
                this.isAnimandoAceite = false;
                this.latLngMotoristaMaisProximo = null;
                customProgressBar.setVisibility(View.GONE);
                setVisible(false, layAtualizando);
                updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
            }
        }

        String idSolicitacao = "";
        String idTaxista = "";
        boolean exibirAvaliacao = false;

        if (isSolicitacaoFinalizada && StatusSolicitacaoEnum.isFinalizado(this)) {
            // Apaga endereço
            this.currentStatus = null;
            idSolicitacao = solObj.getSolicitacaoID();
            idTaxista = solObj.getTaxistaID();
            EnderecoObj.getInstanceDestino().apagar();
            viewDetail.setBackgroundResource(R.drawable.background_location_detail);
            layLocationContent.setTag(null);
            layLocationContent.setClickable(true);
            exibirAvaliacao = true;
        }

        configurarBotaoHeader();

        boolean novaRelocalizacao = false;
        boolean reiniciarLocalizacao = false;

        if (!isSolicitacaoFinalizada || StatusSolicitacaoEnum.isInativa(this)) {
            if (StatusSolicitacaoEnum.isFinalizado(this) || StatusSolicitacaoEnum.isCancelado(this)) {
                NovaSolicitacaoSetupObj novaSolicitacaoSetupObj = NovaSolicitacaoSetupObj.carregar(this);
                novaSolicitacaoSetupObj.setEnderecoOrigem(null);
                novaSolicitacaoSetupObj.salvar(this);
                EnderecoObj.limparInstanceOrigem();
                clienteObj.setConfigPosition(null);
                pagSetupObj.setCupom(null);
                pagSetupObj.salvar(this);
                doLogin();
            }

            if (taxiConfirmadoMarker != null) {
                taxiConfirmadoMarker.hideInfoWindow();
            }

            if (StatusSolicitacaoEnum.isCancelado(solObj) && !Util.ehVazio(solObj.getMotivoCancelamento().getMotivo()) && !solObj.getCanceladaPeloCliente()) {
                if (setIdSolicitacaoCancelada == null) {
                    setIdSolicitacaoCancelada = new HashSet<>();
                }
                if (!setIdSolicitacaoCancelada.contains(solObj.getSolicitacaoID())) {
                    setIdSolicitacaoCancelada.add(solObj.getSolicitacaoID());

                    String msgValorCancelamento = "";

                    if (solObj.getMotivoCancelamento().hasValorCancelamento()) {
                        msgValorCancelamento = "\n" + String.format(getResources().getString(R.string.msgTaxaCancelamento, Util.formatarMoeda(solObj.getMotivoCancelamento().getValor_cancelamento().doubleValue(), clienteObj.getSiglaMoeda())));
                    }

                    Util.showMessageAviso(this, String.format(getResources().getString(R.string.msgCancelamentoTaxista), solObj.getMotivoCancelamento().getMotivo()) + msgValorCancelamento);
                }
            } else if (StatusSolicitacaoEnum.isNaoAtendido(solObj)) {
                if (behaviorAguardandoAceite != null)
                    behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);

                Intent it = null;
                if (clienteObj.getUsarTelaEstimativasCategorias()) {
                    it = new Intent(this, EstimativasCategoriasActivity.class);
                } else {
                    it = new Intent(this, ChamarTaxiActivity.class);
                }

                it.putExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, true);
                startActivity(it);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
            }

            if (setIdSolicitacaoInativa == null) {
                setIdSolicitacaoInativa = new HashSet<>();
            }

            if (isSolicitacaoFinalizada && (StatusSolicitacaoEnum.isFinalizado(solObj) || StatusSolicitacaoEnum.isNaoAtendido(solObj) || StatusSolicitacaoEnum.isCancelado(solObj)) && !setIdSolicitacaoInativa.contains(solObj.getSolicitacaoID())) {
                novaRelocalizacao = true;
                setIdSolicitacaoInativa.add(solObj.getSolicitacaoID());
                orientarNorte = true;
                if (this.hasGoogleMapController()) {
                    orientarNorte(mapWrapperLayout.getMap().getCameraPosition().target);
                }
            }
            imgNovaMensagem.setVisibility(View.GONE);
            if (dialogNovaMensagem != null && dialogNovaMensagem.isShowing()) {
                dialogNovaMensagem.dismiss();
            }
            if (dialogCancelamento != null && dialogCancelamento.isShowing() && (!isSolicitacaoFinalizada || !StatusSolicitacaoEnum.isSolicitacaoAtiva(this))) {
                dialogCancelamento.dismiss();
            }
            mc.stopDetalhePolling(this);
            solObj.setEntradaPeloPassageiro(od);
            solObj.apagar(this);
            solObj.getEndereco().apagar(this);
            chamarServicoPosicionamentoTaxi();
            if (novaRelocalizacao) {
                lastRelocationCall = 0;
                if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                    localRequisitado = true;
                    updateActions();
                    mostrarLocalizando(true);
                }
                refreshLocalizacao(locRet.checkGeoLocalization());
            }

            boolean isModalCPFVisible = false;

            if ((dialogAvisoGps != null && dialogAvisoGps.isShowing())
                    || (this.alertaLocalizacaoDialog != null && this.alertaLocalizacaoDialog.isShowing())) {
                isModalCPFVisible = true;
            }

            if (!exibirAvaliacao && clienteObj.getExigirCpfPassageiroExistente() && Util.ehVazio(clienteObj.getCpf()) && !inserirCpfDepois && !isModalCPFVisible && gpsUsuario != null) {
                String mensagem = null;
                mostrarDialogoCpf(mensagem, null);
            }
            viewDetail.setBackgroundResource(R.drawable.background_location_detail);
            limparMarcadoresParadas();
            reiniciarLocalizacao = true;
        } else {
            configurarBottomSheets();
            if (!StatusSolicitacaoEnum.isSolicitacaoAceita(this)) {
                layLocationContent.setVisibility(View.GONE);
                viewDetail.setBackgroundResource(R.drawable.background_location_detail);
                limparMarcadoresParadas();
            }

            if (ManagerUtil.isApplicationInForeground(this)) {
                mc.startDetalhePolling(this);
            }
        }

        if (objEnderecoOrigem.isNovo() || isPrimeiroAcessoParaContextualizar || reiniciarLocalizacao) {
            refreshLocalizacao(true);
            objEnderecoOrigem.setNovo(od);
        }

        boolean temSolicitacao = StatusSolicitacaoEnum.isEmAndamento(this);
        if (!temSolicitacao) {
            mostrarPassageiroMarker(false);
        }

        if (clienteObj.getPainelPersonalizado() != null && !Util.ehVazio(clienteObj.getPainelPersonalizado().getUrlMarketplace()) && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            clTabBar.setVisibility(View.VISIBLE);
            StyleUtil.configurarEstiloTabBar(true, this);
        } else {
            clTabBar.setVisibility(View.GONE);
        }

        if (!isSolicitacaoFinalizada) {
            handler.post(() -> updateMapPadding(getBottomSheetHeight()));
        }

        if (exibirAvaliacao) {
            isAvaliacaoAberto = true;
            showInAppReview = true;
            final String sID = idSolicitacao;
            final String tID = idTaxista;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainPassageiroActivity.this, AvaliarTaxistaActivity.class);
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, sID);
                    intent.putExtra(Intent.EXTRA_INTENT, tID);
                    startActivityForResult(intent, 3);
                }
            }, 1000);
        }
    }

    private boolean verificarAtualizacaoPendenteGenero() {
        return clienteObj.isExibirOpcaoGeneroCadastro() && clienteObj.getGenero() == null;
    }

    private boolean verificarAtualizacaoPendenteFoto() {
        return clienteObj.isExibirFotoCliente() && !clienteObj.possuiFotoPassageiro() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)
                && (clienteObj.isFotoRemovida() || clienteObj.isExigirFotoCliente() || clienteObj.isPrimeiraVezSolicitandoFoto(this));
    }

    /**
     * Verifica se deve exibir o aviso de crédito do primeiro login
     *
     * @return true se deve exibir o aviso
     */
    private boolean verificarExibicaoAvisoCreditoPrimeiroLogin() {
        return clienteObj.getValorRecargaPrimeiroLogin() != null
                && clienteObj.getValorRecargaPrimeiroLogin() > 0
                && clienteObj.isPermitirCarteiraCreditos()
                && clienteObj.isPrimeiraVezExibindoAvisoCredito(this);
    }
}
