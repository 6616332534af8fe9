package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TaxistasProximosObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.TaxiProximoService;
import br.com.zalmetro.passenger.drivermachine.servico.TaxistasProximosService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Passenger main map screen: nearby-taxi and dispatching-taxi lookups, the map camera
 * listener, the route recalculation task and the login and permission-denied handling.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private RotaManager rotaManager;
    private TaxiProximoService taxiProximoService;
    private boolean atualizaTaxisRedor = false;
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private long lastCallCarregarTaxisAoRedorRunnable = 0;
    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;
    private TaxistasProximosService taxistasProximosService;

    private Runnable chamarServicoPosicionamentoTaxiRunnable = new Runnable() {
        @Override
        public void run() {
            chamarServicoPosicionamentoTaxi();
        }
    };
    private long lastCallPosicionamentoTaxi = 0;
    private ArrayList<Integer> todosIds;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private boolean continueVerificandoTaxiEmVolta = true;
    private ClienteSetupObj clienteObj;

    private GPSDataObj gpsUsuario;
    private EnderecoObj objEnderecoOrigem;
    private Runnable recalcularRotaRunnable;
    private SolicitacaoSetupObj solObj;
    private ArrayList<LatLng> paradasAnteriores;
    private ImageView imgGps;
    private ImageView imgPositionGps;
    private Marker taxiConfirmadoMarker;
    Dialog alertaLocalizacaoDialog = null;
    private ActivityResultLauncher<Intent> adicaoFotoResultLauncher;
    private boolean jaExibiuSucessoFoto;
    private boolean criandoActivity = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnderecoUtil.setListaUFs(MainPassageiroActivity.this);

        criandoActivity = true;
        if(getIntent().getBooleanExtra(MessageController.CHAMAR_LOGIN, false))
            doLogin();

        recalcularRotaRunnable = new Runnable() {
            @Override
            public void run() {
                boolean emAndamento = StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this);
                if((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)))
                || (solObj.isExibirRotaStatusEmAndamento() && emAndamento)){
                    LatLng latLngTaxi = solObj.getLatLngTaxi();
                    RotaManager.PercorrerPolylineResponse response = rotaManager.percorrerPolyline(latLngTaxi, solObj.getTempoAtualizacao(), taxiConfirmadoMarker, emAndamento ? obterListaMarcadoresParadas() : null, "recalcularRotaRunnable");
                    LatLng taxiPos = response != null ? response.posicaoAlinhada : null;
                    if(taxiPos != null){
                        solObj.setLat_taxi(taxiPos.latitude);
                        solObj.setLng_taxi(taxiPos.longitude);
                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this,"recRotaRunn latlng_taxi = " + taxiPos.latitude + "," + taxiPos.longitude);
                        
                        if(!response.marcadorAtualizado) atualizarPosicaoCondutor(false, "recalcularRotaRunnable");
                    }else if(!StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this) && !StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)
                            && Util.calcularDistanciaMetrosByLongLat(solObj.getEndereco_partida().getLatLng(), solObj.getLatLngTaxi()) < 25) {
                        if (RotaManager.ALLOW_DEBUG) {
                            Toast.makeText(MainPassageiroActivity.this, "Próximo da partida, não precisa da rota", Toast.LENGTH_SHORT).show();
                        }
                    } else if (!solObj.podeDesenharRota() || !rotaManager.desenharPolylineCache(latLngTaxi, getGoogleMapController())) {
                        if (solObj.podeSolicitarRecalculoRota(MainPassageiroActivity.this)) {
                            solicitarRecalculoRota();
                        } else {
                            solObj.setPodeDesenharRota(false);
                            if(rotaManager.possuiRota()){
                                rotaManager.removerPolyline(getGoogleMapController(), false );
                            }
                            if (StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                                if (solObj.possuiParadaAtiva()) {
                                    paradasAnteriores = new ArrayList<>();
                                    inserirMarcadoresParadas(solObj.getSolicitacaoParadasAtivas());
                                }
                            }
                            //se tiver taxiConfirmado, desenha polyline da posicao taxi ate end partida ou confirmado
                            LatLng latLngPartida = taxiConfirmadoMarker == null || Util.invalidPosition(taxiConfirmadoMarker.getPosition()) ? latLngTaxi : taxiConfirmadoMarker.getPosition();
                            rotaManager.atualizarLinhaReta(getGoogleMapController(), latLngPartida);
                        }
                    }
                }else{
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }
            }
        };

        adicaoFotoResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        if(!jaExibiuSucessoFoto){
                            this.configurarExibicaoAlertaCadastroAtualizado(true, this.clienteObj.possuiFotoPassageiro(), true, true);
                            jaExibiuSucessoFoto = true;
                            verificarPendentes();
                        }
                    }
                }
        );

        String modalAvisoPix = getIntent().getStringExtra("EXTRA_MODAL_AVISO_PIX");

        if(!Util.ehVazio(modalAvisoPix)) {
            abrirModalAvisoPix(modalAvisoPix);
            getIntent().removeExtra("EXTRA_MODAL_AVISO_PIX");
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.mainmap);

        imgGps = (ImageView) findViewById(R.id.imgGps);
        imgPositionGps = (ImageView) findViewById(R.id.imgPositionGps);

        inicializarServicoPosicaoTaxi();
    }

    @Override
    protected void inicializarMapa() {
        super.inicializarMapa();

        Util.hasLocationPermission(this, true);

        getGoogleMapController().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                if(StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this))
                    return;
                handler.removeCallbacks(carregarTaxisAoRedorRunnable);
                int delay =
                        (System.currentTimeMillis() - lastCallCarregarTaxisAoRedorRunnable) < 5000 ?
                                5000 : 1000;
                handler.postDelayed(carregarTaxisAoRedorRunnable, delay);
            }
        });
    }

    private void doLogin() {
        RefreshDataUtil.refreshDadosCliente(this, false, null);
    }

    private void inicializarServicoPosicaoTaxi() {
        taxiProximoService = new TaxiProximoService(this, new ICallback() {
            @Override
            public void callback(String identificador, final Serializable resposta) {
                try {
                    continueVerificandoTaxiEmVolta = !StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this) || !StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)
                            || !StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this) && clienteObj.isLogado();
                } catch (Exception e) {
                    continueVerificandoTaxiEmVolta = true;
                }


                if (continueVerificandoTaxiEmVolta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta != null) {
                                TaxiProximoObj taxisProximoObj = (TaxiProximoObj) resposta;
                                TaxiProximoObj.TaxisProximosJson[] arrTaxiProximoJson = taxisProximoObj.getResponse();
                                if (arrTaxiProximoJson != null) {
                                    try {
                                        int resMoto = isMotoTaxi ? R.drawable.pin_moto_busy : isTaxiExec ? R.drawable.ic_pin_car_busy : R.drawable.ic_pin_cab_busy;
                                        int resMotoFree = isMotoTaxi ? R.drawable.pin_moto_free : isTaxiExec ? R.drawable.ic_pin_car_free : R.drawable.ic_pin_cab_free;
                                        for (TaxiProximoObj.TaxisProximosJson taxiJson : arrTaxiProximoJson) {
                                            GPSDataObj gps = new GPSDataObj(taxiJson.getLng(), taxiJson.getLat());

                                            MarkerOptions options = null;
                                            try {
                                                options = clienteObj.isUsarReskinIconesCondutor() ?
                                                        new MarkerOptions()
                                                        .position(gps.getLatLng())
                                                        .anchor(0.5f, 0.95f)
                                                        .icon(Util.getBitmapDescriptorCondutor(MainPassageiroActivity.this, false, StatusTaxiEnum.OCUPADO.getData().equals(taxiJson.getStatus_taxi())))
                                                                    : StatusTaxiEnum.OCUPADO.getData().equals(taxiJson.getStatus_taxi()) ?
                                                                new MarkerOptions()
                                                                        .position(gps.getLatLng())
                                                                        .anchor(0.5f, 0.9f)
                                                                        .icon(BitmapDescriptorFactory.fromResource(resMoto))

                                                                : new MarkerOptions()
                                                                        .position(gps.getLatLng())
                                                                        .anchor(0.5f, 0.9f)
                                                                        .icon(BitmapDescriptorFactory.fromResource(resMotoFree));
                                            } catch (Throwable e) {
                                                CrashUtil.logException(e);
                                                return;
                                            }

                                            if (!todosIds.contains(taxiJson.getId()))
                                                todosIds.add(taxiJson.getId());

                                            todosTaxistasMarkerOptions.put(taxiJson.getId(), options);
                                        }
                                        redesenhaMarkers(true);
                                    } catch (Exception e) {
                                        continueVerificandoTaxiEmVolta = false;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void inicializarServicoTaxistasCategoriaProximos() {
        taxistasProximosService = new TaxistasProximosService(this, new ICallback() {
            @Override
            public void callback(String identificador, Serializable resposta) {
                if (resposta != null) {
                    TaxistasProximosObj taxistasProximosObj = (TaxistasProximosObj) resposta;
                    TaxistasProximosObj.TaxistasProximosJson[] arrTaxistasProximoJson = taxistasProximosObj.getResponse();
                    if (arrTaxistasProximoJson != null) {
                        int idTaxista = 0;
                        for (TaxistasProximosObj.TaxistasProximosJson taxistaJson : arrTaxistasProximoJson) {
                            GPSDataObj gps = new GPSDataObj(taxistaJson.getLng(), taxistaJson.getLat());
                            despachandoMarkersOptions.put(idTaxista++, new MarkerOptions()
                                    .position(gps.getLatLng())
                                    .anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f)
                                    .icon(Util.getBitmapDescriptorCondutor(MainPassageiroActivity.this, false)));
                        }
                        if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isDistribuindo(MainPassageiroActivity.this))
                            exibirTaxistasProximosCategoria();
                    }
                }
            }
        });
    }

    private void chamarServicoTaxistasCategoriaProximos() {
        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        SolicitacaoSetupObj solicitacaoSetupObj = SolicitacaoSetupObj.carregar(this);
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);

        if (clienteSetupObj.getClienteID() == null || fcmConfigObj.getToken() == null
                || solicitacaoSetupObj.getSolicitacaoID() == null)
            return;

        TaxistasProximosObj taxiDespachandoProximoObj = new TaxistasProximosObj();
        taxiDespachandoProximoObj.setClienteId(clienteSetupObj.getClienteID());
        taxiDespachandoProximoObj.setUserId(fcmConfigObj.getToken());
        taxiDespachandoProximoObj.setSolicitacaoId(solicitacaoSetupObj.getSolicitacaoID());
        taxistasProximosService.enviar(taxiDespachandoProximoObj);
    }

    private void exibirTaxistasProximosCategoria() {
        if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this) || StatusSolicitacaoEnum.isSolicitacaoPendente(this)){
            if (getGoogleMapController() == null)
                return;
            removerTaxistasDespachando();

            if (despachandoMarkersOptions != null && despachandoMarkersOptions.size() > 0) {
                for (int k = 0; k < despachandoMarkersOptions.size(); k++) {
                    Marker m = getGoogleMapController().addMarker(despachandoMarkersOptions.get(k));
                    despachandoMarkers.put(k, m);
                }
            } else {
                chamarServicoTaxistasCategoriaProximos();
            }
        }
    }

    private void chamarServicoPosicionamentoTaxi() {
        if (getGoogleMapController() == null) {
            if (gpsUsuario == null)
                return;

            chamarServicoPosicionamentoTaxi(gpsUsuario.getLatitude(), gpsUsuario.getLongitude());
            return;
        }

        chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude,getGoogleMapController().getCameraPosition().target.longitude);
    }

    private void chamarServicoPosicionamentoTaxi(Double latitude, Double longitude) {
        boolean periodo = System.currentTimeMillis() - lastCallPosicionamentoTaxi > 10000;
        if ((periodo || atualizaTaxisRedor) && Util.ehVazio(solObj.getSolicitacaoID())) {
            atualizaTaxisRedor = false;
            lastCallPosicionamentoTaxi = System.currentTimeMillis();
            handler.removeCallbacks(chamarServicoPosicionamentoTaxiRunnable);
            TaxiProximoObj taxiProximoObj = new TaxiProximoObj();
            taxiProximoObj.setLatitude(latitude);
            taxiProximoObj.setLongitude(longitude);
            taxiProximoObj.setUser_id(FcmConfigObj.carregar(this).getToken());
            taxiProximoService.enviar(taxiProximoObj);
        }
    }
    public boolean isExibindoAlertaLocalizacaoDialog() {
        return alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing();
    }

    @Override
    protected void onLocationPermissionDenied() {
        super.onLocationPermissionDenied();
        if(Util.invalidPosition(objEnderecoOrigem) && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            if(dialogAvisoGps != null && dialogAvisoGps.isShowing()){
                handler.postDelayed(this::onLocationPermissionDenied, 1000);
            }else{
                alertaLocalizacaoNaoDisponivel.run();
            }
        }
    }
}
