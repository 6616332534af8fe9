package br.com.zalmetro.passenger.drivermachine.passageiro;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import br.com.zalmetro.passenger.drivermachine.InAppReviewModalActivity;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterPendentesObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.ObterAvaliacoesPendentesService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.zalmetro.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.Calendar;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;
    private EnderecoObj objEnderecoOrigem;
    private boolean localRequisitado = true;
    private GPSDataObj gpsUsuario;
    private boolean exibiuModalGenero;
    private boolean erroAtualizacaoGenero;
    private boolean exibiuModalFoto;
    private boolean exibiuModalCupom;

    private Button[] npsDigits;
    private AppCompatTextView txtBoasVindas;
    private View mLayConteudoVeiculo;
    private StatusSolicitacaoEnum currentStatus;
    private SelecaoGeneroBottomSheet dialogGenero;
    private BottomSheetDialog dialogFoto;
    private AlertDialog dialogCpf;
    private AlertDialog dialogCreditoAdicionado;
    private AlertDialog dialogCupomPrimeiraSolicitacao;

    private boolean registrarAcao = true;
    private boolean isNPSAberto = false;
    private boolean isAvaliacaoAberto = false;

    private boolean showInAppReview = true;

    private void buscarEndereco(final GPSDataObj gps, final ICallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    locRet.getEndereco(MainPassageiroActivity.this, gps.getLatitude(), gps.getLongitude(), (StatusSolicitacaoEnum.EM_ANDAMENTO == currentStatus), 1, new ICallbackAddress() {
                        @Override
                        public void callback(EnderecoObj endereco) {
                            objEnderecoOrigem.copyDataFrom(endereco);
                            String retorno;
                            try {
                                retorno = endereco.recuperarMelhorEnderecoCompleto();
                            } catch (Exception ex) {
                                retorno = getString(R.string.enderecoindisponivel);
                            }
                            callback.callback(null, retorno);
                        }
                    });
                } catch (Exception e) {
                    callback.callback(null, getString(R.string.enderecoindisponivel));
                }
            }
        });
    }

    /**
     * Execução do service de obter avaliação pendente
     */
    private void obterAvaliacoesPendentes() {

        boolean isSolicitacaoAuxiliar = StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isAguardandoPagamento(MainPassageiroActivity.this) ? true : false;
        if (!isSolicitacaoAuxiliar) { // nao apresentar nps durante solicitação ativa ou aguardando pagamento - isso serve tanto para NPS e In App
            showInAppReview = false;
            registrarAcao = true;
            ObterAvaliacoesPendentesService oaps = new ObterAvaliacoesPendentesService(this, new ICallback() {
                @Override
                public void callback(String sMensagemErro, final Serializable resposta) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta != null) {
                                try {
                                    ObterPendentesObj opo = (ObterPendentesObj) resposta;
                                    if (opo.isSuccess()) {
                                        if (opo.getResponse().getAppReview().isMostrar()) {
                                            if ("CONVIDADO".equals(opo.getResponse().getAppReview().getEtapa())) {
                                                // limpar acao
                                                clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.NONE);
                                                // automaticamente interpretando como GOSTEI
                                                apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);
                                            } else {
                                                verificarInAppAcaoPendenteMostrarPopup();
                                            }
                                        } else if (opo.getResponse().isNps_mostrar() && !StatusSolicitacaoEnum.isAguardandoPagamento(MainPassageiroActivity.this)) {
                                            verificarNPSAcaoPendenteMostrarPopup();
                                        } else {
                                            isNPSAberto = false;
                                        }
                                    }
                                } catch (Exception ex) {
                                    CrashUtil.logException(ex);
                                }
                            }
                        }
                    }, 1000);
                }
            });
            if (!Util.ehVazio(clienteObj.getClienteID())) {
                ObterPendentesObj oao = new ObterPendentesObj();
                oao.setCliente_id(clienteObj.getClienteID());
                oaps.setShowError(false);
                oaps.enviar(oao);
            }
        }
    }

    private void registrarAcao(RegistrarAcaoAppReviewService.ACOES acao, final Boolean showError, final Runnable callbackSuccess, final Runnable callbackFalha) {
        RegistrarAcaoAppReviewService acaoService = new RegistrarAcaoAppReviewService(MainPassageiroActivity.this, new ICallback() {
            @Override
            public void callback(String sMensagemErro, final Serializable appReviewObj) {
                if (appReviewObj != null) {
                    RegistrarAcaoAppReviewObj raaro = (RegistrarAcaoAppReviewObj) appReviewObj;
                    if (raaro.isSuccess()) {
                        if (callbackSuccess != null) {
                            callbackSuccess.run();
                        }
                    } else {
                        if (callbackFalha != null) {
                            callbackFalha.run();
                        }
                    }
                } else {
                    if (callbackFalha != null) {
                        callbackFalha.run();
                    }
                }

                if (showError && !Util.ehVazio(sMensagemErro)) {
                    Util.showMessageAviso(MainPassageiroActivity.this, getString(R.string.nao_conseguimos_comunicar_loja));
                }

            }
        });
        if (!Util.ehVazio(clienteObj.getClienteID())) {
            RegistrarAcaoAppReviewObj raaro = new RegistrarAcaoAppReviewObj();
            raaro.setCliente_id(clienteObj.getClienteID());
            raaro.setAcao(acao.name());
            acaoService.setShowError(false);
            acaoService.enviar(raaro);
        }
    }

    private boolean verificarAtualizacaoPendenteDeTermos() {
        if (clienteObj.getTermos_uso_habilitado() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this) && clienteObj.getAceite_pendente()) {
            ObterTermoAtualService otas = new ObterTermoAtualService(MainPassageiroActivity.this, new ICallback() {
                @Override
                public void callback(String sMensagemErro, final Serializable msg) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObterTermoAtualObj msgo = msg == null ? null : (ObterTermoAtualObj) msg;
                            boolean termoUsoSuccess = msg == null ? false : ((ObterTermoAtualObj) msg).isSuccess();
                            if (termoUsoSuccess) {
                                // request code 4: retorno tratado em onActivityResult (aceite dos termos)
                                TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(MainPassageiroActivity.this, msgo.getResponse(), false, true, false, false, 4, null, null, null);
                            }
                        }
                    }, 1000);
                }
            });
            ObterTermoAtualObj obj = new ObterTermoAtualObj();
            obj.setBandeira_id(clienteObj.getBandeiraConfiguracaoId());
            otas.setShowProgress(false);
            otas.enviar(obj);

            return true;
        }

        return false;
    }

    private void verificarPendentes() {
        if (isAvaliacaoAberto) {
            return;
        }
        boolean pendenciaAtualizacao = false;
        boolean acaoTermoVigencia = verificarAtualizacaoPendenteDeTermos();
        if (!acaoTermoVigencia) {
            if (showInAppReview) {
                obterAvaliacoesPendentes();
            }
        }

        // Atualização de gênero
        if (!exibiuModalGenero && verificarAtualizacaoPendenteGenero() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
            pendenciaAtualizacao = true;
            abrirAtualizacaoGenero();
        }

        // Atualização de foto
        if (!exibiuModalFoto && verificarAtualizacaoPendenteFoto() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
            pendenciaAtualizacao = true;
            abrirAtualizacaoFoto();
        }

        if (pendenciaAtualizacao) {
            return;
        }

        // Aviso de crédito do primeiro login
        if (verificarExibicaoAvisoCreditoPrimeiroLogin() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
            abrirModalCreditoAdicionado(clienteObj.getValorRecargaPrimeiroLogin());
            return;
        }

        // Aviso de cupom da primeira solicitação
        if (!exibiuModalCupom && verificarExibicaoAvisoCupomPrimeiraSolicitacao() && !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
            abrirModalCupomPrimeiraSolicitacao(clienteObj.getDescontoCupomPrimeiraSolicitacao(), clienteObj.getValorMaximoCupomPrimeiraSolicitacao());
        }
    }

    public boolean existemPendencias() {
        boolean isSolicitacaoAuxiliar = StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this) ? true : false;
        if (isSolicitacaoAuxiliar) {
            return false;
        }
        if (isAvaliacaoAberto) {
            return true;
        } else if (clienteObj.getTermos_uso_habilitado() && clienteObj.getAceite_pendente()) {
            return true;
        } else if (verificarAtualizacaoPendenteGenero() && !erroAtualizacaoGenero) {
            return true;
        } else if (dialogGenero != null && dialogGenero.isVisible()) {
            return true;
        } else if (dialogCpf != null && dialogCpf.isShowing()) {
            return true;
        } else if (dialogFoto != null && dialogFoto.isShowing()) {
            return true;
        } else if (dialogCreditoAdicionado != null && dialogCreditoAdicionado.isShowing()) {
            return true;
        } else if (dialogCupomPrimeiraSolicitacao != null && dialogCupomPrimeiraSolicitacao.isShowing()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {
            goBack();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private void goBack() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onStop() {
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
            LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "MainPassageiroActivity - onStop()");
        }
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                EnderecoObj enderecoObj = EnderecoObj.getInstanceSearch();
                enderecoObj.setNovo(false);

                EnderecoObj.getInstanceOrigem().copyDataFrom(enderecoObj);

                posicionarGpsEnderecoDefinido();
                break;
            case 1000: {
                if (resultCode == Activity.RESULT_OK) {
                    posicionarGpsEnderecoDefinido();
                } else if (resultCode == 0) {
                    handler.postDelayed(alertaLocalizacaoNaoDisponivel, 5000L);
                }
                break;
            }
            case 1001: {
                if (resultCode == Activity.RESULT_OK) {
                    posicionarGpsEnderecoDefinido();
                } else if (resultCode == 0) {
                    if (objEnderecoOrigem == null || objEnderecoOrigem.isFromGPS()) {
                        if (dialogAvisoGps == null || !dialogAvisoGps.isShowing()) {
                            alertaLocalizacaoNaoDisponivel.run();
                        }
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // Limpar aceite pendente caso ainda nao tiver sido feito em alguma rotina
                    clienteObj.setAceite_pendente(false);
                    clienteObj.salvar(MainPassageiroActivity.this);
                }
                break;
            case 3: {
                if (resultCode == Activity.RESULT_OK) {
                    isAvaliacaoAberto = false;
                    verificarPendentes();
                }
                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    final boolean fecharPopup = data.getBooleanExtra("DEVE_FECHAR_POPUP_MODAL", false);
                    final boolean pressionouVoltarInApp = data.getBooleanExtra(InAppReviewModalActivity.PRESSIONOU_VOLTAR_IN_APP, false);
                    final Serializable acao = data.getSerializableExtra(InAppReviewModalActivity.IN_APP_ACAO_CLICADA);
                    int npsUltimoSeletor = data.getIntExtra("NPS_DIGITO_SELECIONADO", -1);
                    if (fecharPopup) {
                        isNPSAberto = false;
                        registrarAcao = false;
                        fecharModalPopup(false);
                    }
                    if (pressionouVoltarInApp) {
                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);
                    }
                    if (acao != null) {
                        final RegistrarAcaoAppReviewService.ACOES acaoAppReview = (RegistrarAcaoAppReviewService.ACOES) acao;
                        if (acaoAppReview == RegistrarAcaoAppReviewService.ACOES.AVALIAR) {
                            Runnable callbackSuccess = new Runnable() {
                                @Override
                                public void run() {
                                    ManagerUtil.abrirAvaliacaoLoja(MainPassageiroActivity.this);
                                }
                            };
                            registrarAcao(RegistrarAcaoAppReviewService.ACOES.AVALIAR, true, callbackSuccess, null);
                        } else if (acaoAppReview == RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS) {
                            registrarAcao(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS, false, null, null);
                        } else if (acaoAppReview == RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO) {
                            registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO, false, null, null);
                        } else { // usuario deu gostei
                            apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.GOSTEI);
                        }
                    }
                    if (npsUltimoSeletor > -1) {
                        for (Button t : npsDigits) {
                            t.setSelected(false);
                        }
                        npsDigits[npsUltimoSeletor].setSelected(true);
                    }
                }
                break;
            }
        }
    }

    private boolean isEnderecoDefinido() {
        // Etapa de Definição da Origem
        return !objEnderecoOrigem.isFromGPS() && (!localRequisitado) && !Util.invalidPosition(objEnderecoOrigem);
    }

    private void posicionarGpsEnderecoDefinido() {
        if (isEnderecoDefinido()) {
            gpsUsuario = new GPSDataObj();
            gpsUsuario.setLatitude(objEnderecoOrigem.getLat());
            gpsUsuario.setLongitude(objEnderecoOrigem.getLng());
            mostrarLocalizando(false);
            localRequisitado = false;
        } else {
            firstRefreshLocationDone = false;
            localRequisitado = true;
        }

        refreshLocalizacao(false);
    }

    private void updateActions() {

        if (objEnderecoOrigem == null || Util.invalidPosition(objEnderecoOrigem)) {
            mostrarLocalizando(true);
        } else {
            mostrarLocalizando(false);
        }

        String mensagem = "";
        int date = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String saudacao;

        if (date < 6 || date >= 18) { // 18h ate 6h
            saudacao = getString(R.string.mensagem_boa_noite);
        } else if (date < 12) { // 6 ate 12h
            saudacao = getString(R.string.mensagem_bom_dia);
        } else { // 12h ate 18h
            saudacao = getString(R.string.mensagem_boa_tarde);
        }

        if (clienteObj != null) {
            mensagem = getString(R.string.mensagem_boas_vindas, saudacao, clienteObj.getNome().split(" ")[0]);
        } else {
            mensagem = getString(R.string.mensagem_boas_vindas_sem_nome, saudacao);
        }

        txtBoasVindas.setText(mensagem);

        if (Util.invalidPosition(objEnderecoOrigem)) {
            disableEnderecosButtons(false);
        } else {
            if (solObj == null || Util.ehVazio(solObj.getSolicitacaoID())) {
                enableEnderecosButtons(true);
            } else {
                disableEnderecosButtons(false);
            }
        }

        if (solObj != null && (StatusSolicitacaoEnum.isAguardandoLiberacao(solObj) || (StatusSolicitacaoEnum.isSolicitacaoDespachando(this) && !clienteObj.isDinamizarBuscaPorMotoristas()))) {
            enableCancelamentoButton(false);
        } else {
            disableCancelamentoButton(true);
        }

        handler.post(() -> {
            // Atualizando os dados de corrida
            updateInfoCorrida();

            if (solObj != null && !Util.ehVazio(solObj.getSolicitacaoID()) && (StatusSolicitacaoEnum.isAceito(solObj) || StatusSolicitacaoEnum.isEmAndamento(solObj) || StatusSolicitacaoEnum.isEmEspera(solObj))) {
                enableInfoCorrida(true);
            } else {
                mLayConteudoVeiculo.setVisibility(View.GONE);
                disableInfoCorrida(false);
            }

            updateSugestoes();
        });

    }
}
