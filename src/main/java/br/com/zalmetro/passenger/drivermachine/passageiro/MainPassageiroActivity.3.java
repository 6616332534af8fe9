package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {


    //===========LAYOUT================
    private View layAtualizando;
    private MapWrapperLayout mapWrapperLayout;

    private View viewDetail;
    private AppCompatTextView txtAtualizando;

    //===========CONTROLLERS E OBJETOS =====================
    private RotaManager rotaManager;
    private EnderecoViewManager enderecoViewManager;

    private GPSDataObj gpsUsuario;

    //===========MARKERS===========
    private MarkerOptions passageiroMarkerOption;
    private Marker passageiroMarker;
    private Circle circleLocalAtual;

    //Ultimo padding aplicado no mapa
    private int ultimoPaddingMapa = 0;

    private Polyline polyline;

    private Marker destinoTaxiMarker;
    private Marker destinoPassageiroMarker;
    private HashMap<Integer, Marker> despachandoMarkers;
    private Marker enderecoMarker;

    private HashMap<Integer, Marker> aguardandoAceiteMarkers;
    private HashMap<Integer, Marker> todosTaxistasMarker;
    private Marker taxiConfirmadoMarker;

    private Marker destMarkerAndamento;

    private boolean isPaused = false;
    private boolean localRequisitado = true;

    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private ArrayList<Integer> todosIds;

    private boolean continueVerificandoTaxiEmVolta = true;

    private boolean firstTimeBeforeRelocationInBackground = true;
    private boolean obtendoConfiguracao = false;

    private ClienteSetupObj clienteObj;

    private EnderecoObj objEnderecoOrigem;

    private boolean orientarNorte = false;

    Dialog alertaLocalizacaoDialog = null;

    private SolicitacaoSetupObj solObj;
    private StatusSolicitacaoEnum currentStatus;

    private boolean evitarAtualizarConfiguracoes;

    private Polyline polylineEmEspera;
    private RegistroCorridaEnum registroEnum = null;

    @Override
    public void refreshLocalizacao(boolean forcaTemporaria) {

        if (isPaused) {
            return;
        }
        Util.log("REFRESHLOCALIZACAO --- " + forcaTemporaria);
        if (!CheckApp.isRunning()) {
            if (!firstTimeBeforeRelocationInBackground) {
                locRet.setBackgroundInterval();
                orientarNorte = true;
            } else {
                firstTimeBeforeRelocationInBackground = false;
            }
            if (locRet != null && locRet.checkGeoLocalization()) {
                gpsUsuario = locRet.getCurrentGPSData(true);
            }

            return;
        } else {
            firstTimeBeforeRelocationInBackground = true;
            locRet.setOnlineInterval();
        }

        if (!isEnderecoDefinido() || StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            if (localRequisitado && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                //Pede pra mostrar o local
                handler.postDelayed(alertaLocalizacaoNaoDisponivel, 5000);
            }
            GPSDataObj gps = locRet.getCurrentGPSData(true);
            if (gps != null) {
                gpsUsuario = gps;
            }
        }
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            obtendoConfiguracao = false;

            mostrarLocalizando(false);
            updateActions();
            try {
                if (localRequisitado || !firstRefreshLocationDone) {
                    setupDefaultCamera(localRequisitado);
                    localRequisitado = false;
                    firstRefreshLocationDone = true;
                }
            } catch (Exception ex) {
                CrashUtil.logException(ex);
            }

            return;
        } else if (localRequisitado) {
            Util.log("LOCAL REQUISITADO --- ");
            orientarNorte = true;
            locRet.setOnlineInterval();
        }


        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this) && continueVerificandoTaxiEmVolta) {
            chamarServicoPosicionamentoTaxi();
        }

        if (!evitarAtualizarConfiguracoes) {
            boolean atualizarConfiguracao = !obtendoConfiguracao && (clienteObj.getConfiguracao_por_area() == null || clienteObj.isConfigBeforeLogin()
                    || (clienteObj.getConfiguracao_por_area() && (clienteObj.getConfigPosition() == null || Util.calcularDistanciaMetrosByLongLat(clienteObj.getConfigPosition(), gpsUsuario) > RefreshDataUtil.MIN_DISTANCE_CONFIG)));

            if (atualizarConfiguracao) {

                obtendoConfiguracao = true;
                updateActions();
                RefreshDataUtil.refreshConfigData(this, gpsUsuario, false, (retorno, atualizado) -> {
                    obtendoConfiguracao = false;
                    evitarAtualizarConfiguracoes = !atualizado;
                    updateActions();
                    contextualizarAmbiente();
                });
            }
        }


        if (isPaused) {
            mostrarLocalizando(false);
            return;
        }

        EnderecoUtil.setListaUFs(this);

        firstRefreshLocationDone = true;
        handler.postDelayed(() -> {
            if (gpsUsuario == null || Util.invalidPosition(gpsUsuario)) {
                orientarNorte = false;

                return;
            }
            if ((objEnderecoOrigem.isFromGPS() && !gpsUsuario.equalsLatLng(objEnderecoOrigem.getLatLng())) || localRequisitado || !objEnderecoOrigem.isValid()) {
                updateActions();

                objEnderecoOrigem.apagar();

                objEnderecoOrigem.setLat(gpsUsuario.getLatitude());
                objEnderecoOrigem.setLng(gpsUsuario.getLongitude());
                objEnderecoOrigem.setFromGPS(true);
            }

            mostrarPassageiroMarker(true);

            if (!firstRefreshLocationDone || ((objEnderecoOrigem.isFromGPS() || localRequisitado) && !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this))) {
                updateCameraOnRefresh(false, false);
            }

            updateActions();

            localRequisitado = false;
            handler.removeCallbacks(alertaLocalizacaoNaoDisponivel);
            if (null != alertaLocalizacaoDialog) {
                if (alertaLocalizacaoDialog.isShowing()) {
                    firstRefreshLocationDone = true;
                    alertaLocalizacaoDialog.dismiss();
                    alertaLocalizacaoDialog = null;
                }

            }
        }, 100);
    }

    private void updateCameraOnRefresh(boolean forcar, boolean animar) {
        GoogleMap mMap = getGoogleMapController();


        if (mMap == null) {
            return;
        }

        try {
            float backupZoom = DEFAULT_INITIAL_ZOOM;
            if (!firstRefreshLocationDone) {
                backupZoom = mapWrapperLayout.getMap().getCameraPosition().zoom;
            }

            boolean mudouPadding = false;
            Projection projection = mMap.getProjection();
            if (passageiroMarker != null) {
                projection.toScreenLocation(passageiroMarker.getPosition());
                if (mapBottomPadding != ultimoPaddingMapa) {
                    mudouPadding = true;
                }
                ultimoPaddingMapa = mapBottomPadding;

                if (passageiroMarker.getPosition() != null && Util.calcularDistanciaMetrosByLongLat(passageiroMarker.getPosition().longitude, gpsUsuario.getLongitude(), passageiroMarker.getPosition().latitude, gpsUsuario.getLatitude()) > 10) {
                    mostrarPassageiroMarker(false);
                    mudouPadding = true;
                }


            }
            if (forcar || localRequisitado || mudouPadding) {
                CameraPosition position = CameraPosition.builder()
                        .target(gpsUsuario.getLatLng())
                        .zoom(backupZoom)
                        .bearing(0)
                        .tilt(0)
                        .build();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);


                if (animar || localRequisitado || mudouPadding) {
                    mMap.animateCamera(cameraUpdate);
                } else {
                    mMap.moveCamera(cameraUpdate);
                }
            }
        } catch (Exception e) {
            if (gpsUsuario != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(gpsUsuario.getLatLng(), 16.0f));
            }
        }
    }

    private void mostrarPassageiroMarker(boolean centralizar) {
        mostrarLocalizando(false);

        LatLng posicao = null;
        if (gpsUsuario != null) {
            posicao = gpsUsuario.getLatLng();

        } else if (centralizar && objEnderecoOrigem != null && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            posicao = objEnderecoOrigem.getLatLng();
        } else {
            return;
        }


        try {
            Bitmap bitmap = ((BitmapDrawable) Util.generateMarker(MainPassageiroActivity.this, br.com.zalmetro.passenger.drivermachine.R.layout.item_marcador_local_atual)).getBitmap();
            passageiroMarkerOption = new MarkerOptions()
                    .position(posicao)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        } catch (Throwable e) {
            CrashUtil.logException(e);
            return;
        }
        redesenhaMarkers();
    }

    private void orientarNorte(LatLng backupPosition) {
        if (orientarNorte && hasGoogleMapController()) {
            Util.log("BEARING = " + getGoogleMapController().getCameraPosition().bearing);
            CameraPosition position = new CameraPosition(backupPosition, mapWrapperLayout.getMap().getCameraPosition().zoom, 0, 0);
            GoogleMap mMap = getGoogleMapController();

            if (mMap != null)
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));

            orientarNorte = false;
        }
    }

    public synchronized void redesenhaMarkers() {
        redesenhaMarkers(false);
    }

    public synchronized void redesenhaMarkers(boolean reDesenhar) {
        GoogleMap mapa = getGoogleMapController();
        limparMapa(true, new Runnable() {
            @Override
            public void run() {
                if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {

                    Marker marker;

                    try {
                        if (todosTaxistasMarkerOptions != null) {
                            for (int i = 0; i < todosIds.size(); i++) {
                                MarkerOptions markerOption = todosTaxistasMarkerOptions.get(todosIds.get(i));
                                LatLng posicao = markerOption.getPosition();
                                if (!todosTaxistasMarker.containsKey(i)) {
                                    marker = mapa.addMarker(markerOption);
                                    todosTaxistasMarker.put(i, marker);
                                } else {
                                    todosTaxistasMarker.get(i).setPosition(posicao);
                                }
                            }
                        }
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                        return;
                    }
                }
                if (!StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                    try {
                        if (passageiroMarkerOption != null) {
                            if (passageiroMarker != null) {
                                animateMarkerToGB(passageiroMarker, passageiroMarkerOption.getPosition(), new LatLngInterpolator.Linear(), 1000.0f, new ISimpleCallback<LatLng>() {
                                    @Override
                                    public void callback(LatLng data) {
                                        if (circleLocalAtual != null) {
                                            circleLocalAtual.setCenter(data);
                                        }
                                    }
                                });
                            } else {
                                passageiroMarker = mapa.addMarker(passageiroMarkerOption);
                                exibirCirculoLocalAtual(passageiroMarkerOption.getPosition());
                            }
                        }
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                }
            }
        });
    }

    private void limparMapa(boolean limparTaxistas, Runnable doAfter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (limparTaxistas || currentStatus != null) {
                    removerTaxistasDoMapa();
                }
                if (polyline != null && (currentStatus != StatusSolicitacaoEnum.ACEITO || registroEnum == RegistroCorridaEnum.CHEGADA_AO_LOCAL)) {
                    polyline.remove();
                    polyline = null;
                }
                if (aguardandoAceiteMarkers != null && currentStatus != StatusSolicitacaoEnum.AGUARDANDO_ACEITE && aguardandoAceiteMarkers.size() > 0) {
                    removerTaxistasAguardandoAceite();
                }
                if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(MainPassageiroActivity.this)) {
                    if (enderecoViewManager != null) {
                        enderecoViewManager.limpar();
                    }
                }
                if (despachandoMarkers != null && !StatusSolicitacaoEnum.isDistribuindo(MainPassageiroActivity.this) && !StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this) && despachandoMarkers.size() > 0) {
                    removerTaxistasDespachando();
                }
                if (enderecoMarker != null && (currentStatus == null || currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO || !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this))) {
                    enderecoMarker.remove();
                    enderecoMarker = null;
                }
                if (currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO) {
                    if (passageiroMarker != null) {
                        passageiroMarker.remove();
                        passageiroMarker = null;
                    }
                    if (circleLocalAtual != null) {
                        circleLocalAtual.remove();
                        circleLocalAtual = null;
                    }
                }
                if (taxiConfirmadoMarker != null && currentStatus != StatusSolicitacaoEnum.ACEITO && currentStatus != StatusSolicitacaoEnum.EM_ESPERA && currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
                    taxiConfirmadoMarker.remove();
                    taxiConfirmadoMarker = null;
                }
                if (destinoTaxiMarker != null && currentStatus != StatusSolicitacaoEnum.EM_ESPERA) {
                    if (StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)) {

                        if (rotaManager.possuiRota() && taxiConfirmadoMarker != null && !Util.invalidPosition(destinoTaxiMarker.getPosition()) && !Util.invalidPosition(taxiConfirmadoMarker.getPosition())) {

                            if (Util.calcularDistanciaMetrosByLongLat(destinoTaxiMarker.getPosition(), taxiConfirmadoMarker.getPosition()) > 50) {
                                rotaManager.removerPolyline(getGoogleMapController(), true);
                                interromperRecalculoRota();
                            }
                        }
                    }
                    destinoTaxiMarker.remove();
                    destinoTaxiMarker = null;
                }

                if (polylineEmEspera != null && currentStatus != StatusSolicitacaoEnum.EM_ESPERA) {
                    polylineEmEspera.remove();
                    polylineEmEspera = null;
                }

                if (destMarkerAndamento != null && currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
                    destMarkerAndamento.remove();
                    destMarkerAndamento = null;
                }
                if (destinoPassageiroMarker != null && !StatusSolicitacaoEnum.isSolicitacaoDespachando(MainPassageiroActivity.this)) {
                    destinoPassageiroMarker.remove();
                    destinoPassageiroMarker = null;
                }
                if ((!solObj.isExibirRotaStatusAceita() || (currentStatus != StatusSolicitacaoEnum.ACEITO && currentStatus != StatusSolicitacaoEnum.EM_ESPERA)) &&
                        (!solObj.isExibirRotaStatusEmAndamento() || currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO)) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }

                if (doAfter != null) {
                    doAfter.run();
                }
            }
        });
    }

    private void removerTaxistasDoMapa() {
        Integer[] taxis = todosTaxistasMarker.keySet().toArray(new Integer[0]);
        for (Integer key : taxis) {
            Marker marker = todosTaxistasMarker.remove(key);
            marker.remove();
        }

    }

    private void removerTaxistasAguardandoAceite() {
        Integer[] taxis = aguardandoAceiteMarkers.keySet().toArray(new Integer[0]);
        for (Integer key : taxis) {
            Marker marker = aguardandoAceiteMarkers.remove(key);
            marker.remove();
        }
    }

    private void removerTaxistasDespachando() {
        Integer[] taxis = despachandoMarkers.keySet().toArray(new Integer[0]);
        for (Integer key : taxis) {
            Marker marker = despachandoMarkers.remove(key);
            marker.remove();
        }
    }

    private void setVisible(boolean visible, final View view) {
        int longAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        String txtStatus = solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta();

        SolicitarTaxiObj.StatusSolicitacaoObj statusSolicitacao = solObj.getSolicitacao().getStatusSolicitacao();
        if (visible) {
            if (txtAtualizando != null && txtAtualizando.equals(view)) {
                updateMapPadding(txtAtualizando.getHeight());
            }
            if (view.getVisibility() != View.VISIBLE)
                view.setVisibility(View.VISIBLE);
            else {
                if (!TextUtils.isEmpty(txtStatus) && !Util.ehVazio(statusSolicitacao.getStatus()) && StatusSolicitacaoEnum.isAguardandoAceite(solObj)) {

                    viewDetail.setVisibility(View.GONE);
                } else {
                    viewDetail.setVisibility(View.VISIBLE);
                    layAtualizando.getVisibility();
                }
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }
}
