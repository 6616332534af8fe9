package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import br.com.zalmetro.passenger.drivermachine.InAppReviewModalActivity;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.RecalculoRotaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.RecalcularRotaService;
import br.com.zalmetro.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {
    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteObj;

    //Ads
    private ConstraintLayout clAnuncio;

    private RotaManager rotaManager;
    private MarkerOptions taxiConfirmadoMarkerOption;
    private Marker taxiConfirmadoMarker;
    private String taxiConfirmadoOrigemPosicao;

    //Recalculo Rota
    private boolean taxiConfirmadoAlinhado;
    private Runnable recalcularRotaRunnable;

    //Modal
    private CoordinatorLayout coordAcoes;
    private BottomSheetBehavior behaviorAcoes;
    private LinearLayout layBannerCupons;
    private RelativeLayout layAcoes, laySugestaoPrimaria, laySugestaoSecundaria, layLocationContent;
    private ConstraintLayout clTabBar;

    private boolean registrarAcao = true;

    interface IModalPopup {
        void onViewAdded(View v);
    }

    private void ativarBottomSheetAcoes(boolean dragable) {
        clAnuncio.setVisibility(dragable ? View.VISIBLE : View.GONE);

        //Abrir
        behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
        behaviorAcoes.setDraggable(dragable);
        behaviorAcoes.setHideable(false);
        findViewById(R.id.viewBottomSheetHandler).setVisibility(dragable ? View.VISIBLE : View.GONE);

        updateMapPadding(getBottomSheetHeight());
    }

    private Drawable getDrawableArredondado(Bitmap img) {
        Drawable dr = RoundedBitmapDrawableFactory.create(getResources(), img);
        ((RoundedBitmapDrawable) dr).setCornerRadius(getResources().getDimension(R.dimen.dimen_8dp));

        return dr;
    }

    private int getBottomSheetAcoesMinimizadaHeight() {
        return coordAcoes.getHeight()
                - (clAnuncio.getHeight() + (int) getResources().getDimension(R.dimen.dimen_24dp))
                - (layBannerCupons.getVisibility() == View.VISIBLE ? layBannerCupons.getHeight() : 0) - (layBannerCupons.getVisibility() == View.VISIBLE ? (int) getResources().getDimension(R.dimen.dimen_16dp) : 0)
                - (laySugestaoPrimaria.getVisibility() == View.VISIBLE ? laySugestaoPrimaria.getHeight() : 0)
                - (laySugestaoSecundaria.getVisibility() == View.VISIBLE ? laySugestaoSecundaria.getHeight() : 0);
    }

    private int getBottomSheetHeight() {
        int totalHeight = 0;
        if (layAcoes.getVisibility() == View.VISIBLE && layAcoes.getHeight() > 0) {
            totalHeight += layAcoes.getHeight();
        }
        if (clTabBar.getVisibility() == View.VISIBLE && clTabBar.getHeight() > 0) {
            totalHeight += clTabBar.getHeight();
        }
        if (layLocationContent.getVisibility() == View.VISIBLE && layLocationContent.getHeight() > 0) {
            totalHeight += layLocationContent.getHeight();
        }
        return totalHeight;
    }

    private void apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES acao) {
        switch (acao) {
            case PERGUNTAR:
                apresentarModalPopup(R.string.gostando_do_aplicativo, R.layout.content_in_app_review_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View v) {

                        LinearLayout layThumbsUp = findViewById(R.id.layThumbsUpButton);
                        LinearLayout layThumbsDown = findViewById(R.id.layThumbsDownButton);

                        layThumbsUp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.GOSTEI, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        registrarAcao = false;
                                        fecharModalPopup(false);

                                        //Abrir Modal
                                        Intent intent = new Intent(MainPassageiroActivity.this, InAppReviewModalActivity.class);
                                        startActivityForResult(intent, 2);
                                        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);

                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        //Fechar
                                        fecharModalPopup(true);

                                        //Salvar clicado
                                        clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.LIKE);
                                    }
                                });
                            }
                        });
                        layThumbsDown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //Salvar mas nao mostrar erro
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI, false, new Runnable() {
                                    @Override
                                    public void run() {
                                        //Apresentar modal popup proximo
                                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI);

                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        registrarAcao = false;

                                        //Apresentar modal popup proximo
                                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI);

                                        //Salvar clicado
                                        clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this, InAppAcaoPendenteEnum.DISLIKE);
                                    }
                                });
                            }
                        });
                    }
                }, true);
                break;
            case GOSTEI:
                apresentarModalPopup(R.string.pronto_para_avaliar_agora, R.layout.content_in_app_review_revisar_agora_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View v) {

                        registrarAcao = true;

                        //Preparar
                        ConstraintLayout layAvaliarAgora = findViewById(R.id.layInAppAvaliarAgora);
                        ConstraintLayout layNaoObrigado = findViewById(R.id.layInAppNaoObrigado);
                        Button btnAvaliarAgora = findViewById(R.id.btnInAppAvaliarAgora);
                        TextView txtNaoObrigado = findViewById(R.id.txtInAppNaoObrigado);

                        Runnable fecharModalRunnable = () -> {
                            //Fechar
                            fecharModalPopup(true);
                        };

                        View.OnClickListener avaliarOnClickListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //Salvar
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.AVALIAR, true, new Runnable() {
                                    @Override
                                    public void run() {
                                        registrarAcao = false;
                                        fecharModalPopup(true);

                                        //Abrir link na loja
                                        ManagerUtil.abrirAvaliacaoLoja(MainPassageiroActivity.this);
                                    }
                                }, fecharModalRunnable);
                            }
                        };

                        //Nao avaliar
                        View.OnClickListener naoObrigadoOnClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                registrarAcao(RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO, false, fecharModalRunnable, fecharModalRunnable);
                            }
                        };

                        layAvaliarAgora.setOnClickListener(avaliarOnClickListener);
                        btnAvaliarAgora.setOnClickListener(avaliarOnClickListener);
                        layNaoObrigado.setOnClickListener(naoObrigadoOnClickListener);
                        txtNaoObrigado.setOnClickListener(naoObrigadoOnClickListener);

                    }
                }, true);
                break;
            case NAO_GOSTEI:
                apresentarModalPopup(R.string.sentimos_muito, R.layout.content_in_app_review_negado_popup, new IModalPopup() {
                    @Override
                    public void onViewAdded(View v) {
                        registrarAcao = false;

                    }
                }, true);
                break;
            default:
                break;
        }
    }

    private void desenharMarcadoresTaxiConfirmado(LatLng condutorLatLng, boolean forcarAtualizacao, String pOrigem) {
        if (condutorLatLng == null) {
            if (solObj.getLatLngTaxi() != null) {
                LogCorrida.getInstance().registrarMensagem(this, "desenharMarcadoresTaxiConfirmado() - LatLng nula, vamos pegar a atual");
                condutorLatLng = solObj.getLatLngTaxi();
            } else {
                LogCorrida.getInstance().registrarMensagem(this, "desenharMarcadoresTaxiConfirmado() - sem LatLng válida para atualizar o marcador");
                return;
            }
        }

        if (taxiConfirmadoMarkerOption == null) {
            // create marker
            taxiConfirmadoMarkerOption = new MarkerOptions();
            try {
                taxiConfirmadoMarkerOption.icon(Util.getBitmapDescriptorCondutor(this, true));
                taxiConfirmadoMarkerOption.anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.90f);
            } catch (Throwable e) {
                CrashUtil.logException(e);
                return;
            }
        }

        boolean emAndamento = StatusSolicitacaoEnum.isEmAndamento(this);

        int tempoAtualizacao = forcarAtualizacao ? solObj.getTempoAtualizacao() : 0;
        RotaManager.PercorrerPolylineResponse percorrerPolylineResponse = rotaManager.percorrerPolyline(condutorLatLng, tempoAtualizacao, taxiConfirmadoMarker, emAndamento ? obterListaMarcadoresParadas() : null, pOrigem);
        LatLng posicaoAlinhada = percorrerPolylineResponse != null ? percorrerPolylineResponse.posicaoAlinhada : null;

        if (posicaoAlinhada != null) {
            LogCorrida.getInstance().registrarMensagem(this, String.format("posicaoAlinhada: %1$f,%2$f virou %3$f,%4$f", condutorLatLng.latitude, condutorLatLng.longitude, posicaoAlinhada.latitude, posicaoAlinhada.longitude));

            //Posição atualizada
            taxiConfirmadoMarkerOption.position(posicaoAlinhada);
            taxiConfirmadoOrigemPosicao = pOrigem;
            taxiConfirmadoAlinhado = true;

            //Interromper recalculo de rota
            interromperRecalculoRota();

        } else if (!Util.invalidPosition(condutorLatLng)) {
            taxiConfirmadoMarkerOption.position(condutorLatLng);
            taxiConfirmadoOrigemPosicao = pOrigem;
            taxiConfirmadoAlinhado = false;

            //Recalcular rota
            if ((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(this) || StatusSolicitacaoEnum.isEmEspera(this)))
                    || (solObj.isExibirRotaStatusEmAndamento() && (emAndamento))) {

                //Rota habilitada: usar polyline; caso contrário desenhar linha reta
                if (solObj.podeDesenharRota()) {
                    //Se estiver a mais de 25m
                    if (emAndamento || StatusSolicitacaoEnum.isEmEspera(this) || Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco_partida().getLatLng(), solObj.getLatLngTaxi()) >= 25) {
                        boolean polylineDesenhada = rotaManager.desenharPolylineCache(solObj.getLatLngTaxi(), getGoogleMapController());
                        if (polylineDesenhada) {
                            //Interromper recalculo de rota
                            interromperRecalculoRota();

                            LatLng partida = rotaManager.getInicioPolyline();
                            LatLng pos = taxiConfirmadoMarker != null ? taxiConfirmadoMarker.getPosition() : null;
                            if (!Util.invalidPosition(partida) && !Util.invalidPosition(pos) && Util.calcularDistanciaMetrosByLongLat(partida, pos) > 200) {
                                //Longe do inicio da polyline
                                forcarAtualizacao = false;
                            }

                        } else {
                            iniciarRecalculoRota();
                        }
                    }
                } else {
                    // Usar posição atual do condutor
                    if (taxiConfirmadoMarker != null && Util.invalidPosition(taxiConfirmadoMarker.getPosition())){
                        condutorLatLng = taxiConfirmadoMarker.getPosition();
                        CrashUtil.logException(new Exception("MainPassageiroActivity: invalidPosition sendo usada"));
                    }

                    rotaManager.atualizarLinhaReta(getGoogleMapController(), condutorLatLng);

                    //Interromper recalculo de rota
                    interromperRecalculoRota();
                }
            }
        }

        //Atualizar apenas se o marcador nao foi atualizado e nao ha recalculo de rota pendente
        if ((percorrerPolylineResponse == null || !percorrerPolylineResponse.marcadorAtualizado) && !handler.hasCallbacks(recalcularRotaRunnable)) {
            atualizarPosicaoCondutor(forcarAtualizacao, taxiConfirmadoOrigemPosicao);
        }
    }

    private void interromperRecalculoRota() {
        if (RotaManager.ALLOW_DEBUG && handler.hasCallbacks(recalcularRotaRunnable)) {
            Toast.makeText(this, "Cancelando recalculo", Toast.LENGTH_SHORT).show();
        }

        handler.removeCallbacks(recalcularRotaRunnable);
    }

    private void iniciarRecalculoRota() {
        if (!handler.hasCallbacks(recalcularRotaRunnable)) {
            if (RotaManager.ALLOW_DEBUG) {
                if (rotaManager.possuiRota()) {
                    Toast.makeText(this, "Agendando recalculo de rota", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Iniciando recalculo de rota", Toast.LENGTH_SHORT).show();
                }
            }
            handler.postDelayed(recalcularRotaRunnable, rotaManager.possuiRota() ? 1000 * 10 : 0);
        }
    }

    private void solicitarRecalculoRota() {
        //Requisitar recalculo da rota
        RecalcularRotaService recalcularRotaService = new RecalcularRotaService(this, new ICallback() {
            @Override
            public void callback(String rawResult, Serializable result) {
                solObj.incrementarQtdRotaRecalculada(MainPassageiroActivity.this);

                if (result != null) {
                    RecalculoRotaObj recalculoRotaObj = (RecalculoRotaObj) result;
                    if (recalculoRotaObj.isSuccess()) {
                        boolean emAndamento = StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this);

                        //Habilitada verificacao de Rota
                        if ((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)))
                                || (solObj.isExibirRotaStatusEmAndamento() && (emAndamento))) {

                            String encodedPolyline = recalculoRotaObj.getResponse().getRotaPolyline();

                            rotaManager.desenharPolyline(encodedPolyline, getGoogleMapController());

                            //Posicao atualizada do condutor
                            LatLng latLngCondutor = recalculoRotaObj.getResponse().getLatLngCondutor();

                            if (!Util.invalidPosition(latLngCondutor)) {
                                //Atualizar posicao solicitacao
                                solObj.setLat_taxi(latLngCondutor.latitude);
                                solObj.setLng_taxi(latLngCondutor.longitude);

                                LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "solRecRota latlng_taxi = " + latLngCondutor.latitude + "," + latLngCondutor.longitude);

                                int tempoAtualizacao = 0;
                                RotaManager.PercorrerPolylineResponse percorrerPolylineResponse = rotaManager.percorrerPolyline(latLngCondutor, tempoAtualizacao, taxiConfirmadoMarker, emAndamento ? obterListaMarcadoresParadas() : null, "solicitarRecalculoRota");
                                LatLng posicaoAlinhada = percorrerPolylineResponse != null ? percorrerPolylineResponse.posicaoAlinhada : null;
                                if (posicaoAlinhada == null) {
                                    CrashUtil.logException(new Exception("Recálculo da rota com erro. Condutor: " + latLngCondutor + "\nPolyline: " + recalculoRotaObj.getResponse().getRotaPolyline()));
                                }

                                //if para evitar solicitar posicao atualizada várias vezes
                                if (percorrerPolylineResponse == null || !percorrerPolylineResponse.marcadorAtualizado) {
                                    atualizarPosicaoCondutor(true, "solicitarRecalculoRota");
                                }
                            }

                            if (emAndamento && !Util.ehVazio(solObj.getSolicitacaoParadas())) {
                                SolicitacaoParadaObj[] solicitacaoParadas = solObj.getSolicitacaoParadas();
                                LatLng[] paradas = recalculoRotaObj.getResponse().getRotaParadas();
                                if (paradas != null && solicitacaoParadas.length + 1 == paradas.length) {
                                    //Atualizar icones paradas alinhadas
                                    verificarMarcadoresParadas(solicitacaoParadas);
                                } else {
                                    CrashUtil.logException(new Exception("Quantidade de paradas alinhadas retornada não condiz com a quantidade de paradas da solicitação"));
                                }
                            }

                            //Posicionar mapa
                            setupDefaultCamera(true);

                            //Atualizar solicitacao
                            solObj.salvar(MainPassageiroActivity.this);
                        }
                        return;
                    }
                }

                //Rota desatualizada, apagar
                rotaManager.removerPolyline(getGoogleMapController(), false);
            }
        });
        if (RotaManager.ALLOW_DEBUG)
            Toast.makeText(MainPassageiroActivity.this, "Requisitando recalculo rota", Toast.LENGTH_SHORT).show();

        recalcularRotaService.enviar(new RecalculoRotaObj());
    }
}
