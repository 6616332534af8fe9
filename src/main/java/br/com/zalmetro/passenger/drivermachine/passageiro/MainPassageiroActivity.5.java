package br.com.zalmetro.passenger.drivermachine.passageiro;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.FotoClienteBufferObj;
import br.com.zalmetro.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.RegistrarEventoCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private CancelarCorridaPassageiroService cancelarService;
    private MotivoCancelamentoClienteService motivoCancelamentoService;
    private RegistrarEventoCorridaPassageiroService registrarEvento;

    private RelativeLayout layLocationContent;
    private View viewDetail;
    private ImageView imgHeaderBtnDireito;

    private StatusSolicitacaoEnum currentStatus;

    private boolean criandoActivity = true;
    private boolean exibindoAguardandoAceite = false;
    private EnderecoObj objEnderecoOrigem;

    private boolean gpsDigitadoUsuario;
    private GPSDataObj gpsUsuario;

    private boolean isAnimandoAceite = false;
    private boolean jaAnimouPendente = false;
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private boolean primeiraVezEmAndamento = true;

    private RelativeLayout layGps;

    private boolean deveContextualizar = false;

    private ClienteSetupObj clienteObj;
    private SolicitacaoSetupObj solObj;

    private boolean localRequisitado = true;

    private boolean primeiraVezExibindoNotificacao;

    private RegistroCorridaEnum registroEnum = null;
    private MapWrapperLayout mapWrapperLayout;
    private EnderecoViewManager enderecoViewManager;
    private RotaManager rotaManager;

    private Marker taxiConfirmadoMarker;
    private ArrayList<Integer> todosIds;
    private HashMap<Integer, Marker> todosTaxistasMarker;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private HashMap<Integer, Marker> aguardandoAceiteMarkers;
    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;

    private boolean isPaused = false;

    private void configurarBotaoHeader() {
        if (clienteObj.isExibirCentralNotificacoes()) {
            boolean notificacoesNaoLida;
            if (clienteObj.getIdUltimaNotificacaoVisualizada() >= clienteObj.getIdUltimaNotificacao() && !primeiraVezExibindoNotificacao) {
                notificacoesNaoLida = false;
            } else {
                if (clienteObj.getIdUltimaNotificacaoVisualizada() == 0) {
                    primeiraVezExibindoNotificacao = true;
                    clienteObj.salvarIdUltimaNotificacaoVisualizada(this, clienteObj.getIdUltimaNotificacao());
                }
                notificacoesNaoLida = true;
            }
            imgHeaderBtnDireito.setImageDrawable(AppCompatResources.getDrawable(this, notificacoesNaoLida ? R.drawable.ic_notificacao_nao_lida : R.drawable.ic_notificacao));
            imgHeaderBtnDireito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (existemPendencias())
                        return;
                    Intent targetIntent = new Intent(MainPassageiroActivity.this, CentralNotificacoesActivity.class);
                    MainPassageiroActivity.this.startActivity(targetIntent);
                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        } else {
            imgHeaderBtnDireito.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_mensagem_header_2));
        }
    }

    public void carregarChamarTaxiActivity(EnderecoObj enderecoParada) {
        NovaSolicitacaoSetupObj nsol = NovaSolicitacaoSetupObj.carregar(this);
        nsol.limpar(this);
        nsol.addParada(enderecoParada);
        nsol.setEnderecoOrigem(objEnderecoOrigem.clone());
        nsol.salvar(this);

        Intent targetIntent = clienteObj.getUsarTelaEstimativasCategorias()
                && !Util.invalidPosition(nsol.getEnderecoOrigem()) ?
                new Intent(this, EstimativasCategoriasActivity.class) :
                new Intent(this, SelecaoEnderecosActivity.class);

        startActivity(targetIntent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    public void carregarBuscarEnderecoActivity(EnderecoObj enderecoParada) {
        NovaSolicitacaoSetupObj sol = NovaSolicitacaoSetupObj.carregar(this);
        sol.limpar(this);

        if (gpsDigitadoUsuario) {
            EnderecoObj enderecoOrigem = new EnderecoObj();
            enderecoOrigem.setLat(gpsUsuario.getLatitude());
            enderecoOrigem.setLng(gpsUsuario.getLongitude());
            enderecoOrigem.setTipoEnderecoOrigem();

            sol.setEnderecoOrigem(enderecoOrigem);
            sol.salvar(this);
        }

        Intent targetIntent;
        if (clienteObj.getUsarTelaEstimativasCategorias() && clienteObj.isUsarReskinSelecaoEnderecos()) {
            targetIntent = new Intent(this, SelecaoEnderecosActivity.class);
            targetIntent.putExtra("EXTRA_ESCOLHER_ENDERECO_ATUAL", enderecoParada.isEnderecoOrigem());
        } else {
            targetIntent = new Intent(this, BuscarEnderecoActivity.class);
            targetIntent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", enderecoParada.isEnderecoOrigem());
            targetIntent.putExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", enderecoParada.getInternal_id());
        }
        startActivity(targetIntent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getIntent().getBooleanExtra(Intent.EXTRA_INTENT, false))
            criandoActivity = true;

        gpsDigitadoUsuario = false;
        if (getIntent().hasExtra("EXTRA_GPS_USUARIO")) {
            localRequisitado = false;
            gpsDigitadoUsuario = true;
            EnderecoObj objTmp = Build.VERSION.SDK_INT >= 33 ?
                    getIntent().getSerializableExtra("EXTRA_GPS_USUARIO", EnderecoObj.class) : (EnderecoObj) getIntent().getSerializableExtra("EXTRA_GPS_USUARIO");
            if (!Util.invalidPosition(objTmp)) {
                objEnderecoOrigem = objTmp;
                gpsUsuario = new GPSDataObj();
                gpsUsuario.setLatitude(objEnderecoOrigem.getLat());
                gpsUsuario.setLongitude(objEnderecoOrigem.getLng());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;

        if (cancelarService != null)
            cancelarService.hideProgress();

        if (motivoCancelamentoService != null)
            motivoCancelamentoService.hideProgress();

        if (registrarEvento != null)
            registrarEvento.hideProgress();

        handler.removeCallbacks(alertaLocalizacaoNaoDisponivel);

        if (mc != null) {
            mc.removeClientReceiver(this);
            if (solObj.getSolicitacao().getStatusSolicitacao() == null || Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus()) || StatusSolicitacaoEnum.isInativa(this))
                mc.stopDetalhePolling(this);
        }
    }

    private Runnable recalcularRotaRunnable;

    @Override
    public void onResume() {
        CheckApp.setRunning(true);

        updateActions();

        limparMapa(true, null);

        if (clienteObj.isDinamizarBuscaPorMotoristas() && isPaused) {

            if (StatusSolicitacaoEnum.isAguardandoAceite(this)) {
                dinamizarTaxistasAguardandoAceite();
            } else if (StatusSolicitacaoEnum.isDistribuindo(this)) {
                dinamizarSolicitacaoDespachando();
            } else if (StatusSolicitacaoEnum.isSolicitacaoPendente(this)) {
                jaAnimouPendente = true;
                dinamizarEnderecosETaxistasProximos();
            }
        }

        isPaused = false;

        if (todosIds == null)
            todosIds = new ArrayList<>();
        if (todosTaxistasMarkerOptions == null)
            todosTaxistasMarkerOptions = new HashMap<>();
        if (todosTaxistasMarker == null)
            todosTaxistasMarker = new HashMap<>();

        if (aguardandoAceiteMarkers == null) {
            aguardandoAceiteMarkers = new HashMap<>();
        }

        if (despachandoMarkers == null) {
            despachandoMarkers = new HashMap<>();
        }

        if (despachandoMarkersOptions == null) {
            despachandoMarkersOptions = new HashMap<>();
        }

        if (hasGoogleMapController()) {

            if (solObj.isExibirRotaStatusAceita() && solObj.podeDesenharRota() && (StatusSolicitacaoEnum.isAceito(this) || StatusSolicitacaoEnum.isEmEspera(this))) {
                recalcularRotaRunnable.run();
            }
        }

        isMotoTaxi = Util.isMotoTaxi(this);
        isTaxiExec = Util.isTaxiExecutivo(this);

        atualizarNovaMensagemAlert();

        if (StatusSolicitacaoEnum.isSolicitacaoAceita(this)) {
            boolean taxiParado = taxiConfirmadoMarker != null && !Util.invalidPosition(solObj.getLatLngTaxi()) &&
                    Util.calcularDistanciaMetrosByLongLat(taxiConfirmadoMarker.getPosition(), solObj.getLatLngTaxi()) < 200;

            desenharMarcadoresTaxiConfirmado(solObj.getLatLngTaxi(), taxiParado, "solObj");

            desenharMarcadoresEnderecos();
        }

        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            FotoClienteBufferObj.getInstance().apagar();

            currentStatus = null;
            registroEnum = null;

            viewDetail.setBackgroundResource(R.drawable.background_location_detail);
            layLocationContent.setTag(null);
            layLocationContent.setClickable(true);
        } else {
            primeiraVezEmAndamento = true;
            esconderModaisSolicitacaoAtiva();
        }

        if (StatusSolicitacaoEnum.isCancelado(solObj) || StatusSolicitacaoEnum.isFinalizado(solObj)) {
            solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
            solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
            solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
        }

        inicializarServicoTaxistasCategoriaProximos();

        if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this)) {
            chamarServicoTaxistasCategoriaProximos();
        }

        if (StatusSolicitacaoEnum.isDistribuindo(this) && exibindoAguardandoAceite) {
            if (layGps != null)
                layGps.setVisibility(View.GONE);
        }

        super.onResume();

        if (Util.ehVazio(clienteObj.getClienteID())) {
            Intent it = new Intent(this, CadastroActivity.class);

            it.putExtra(Intent.EXTRA_INTENT, "#");
            it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(it);
        } else {
            mc.addClientReceiver(this);

            boolean primeiraCarga = solObj.getSolicitacao() == null
                    || solObj.getSolicitacao().getStatusSolicitacao() == null
                    || Util.ehVazio(solObj.getSolicitacao().getStatusSolicitacao().getStatus());

            if (criandoActivity || primeiraCarga) {
                handler.postDelayed(this::contextualizacaoInicial, criandoActivity ? 1300L : 400L);
            } else {
                contextualizarAmbiente(true);
            }
        }

        if (deveContextualizar)
            contextualizarAmbiente(criandoActivity);
    }

    private BottomSheetDialog dialogFoto;
    private SelecaoGeneroBottomSheet dialogGenero;
    private AlertDialog dialogCreditoAdicionado;
    private AlertDialog dialogCupomPrimeiraSolicitacao;
    private BottomSheetDialog dialogPixPresencial;

    private void abrirModalAvisoPix(String mensagem) {
        if ((dialogPixPresencial != null && dialogPixPresencial.isShowing()) || !StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
            return;
        dialogPixPresencial = ModalBottomSheet.show(
                this,
                mensagem,
                getString(R.string.descricao_pague_a_corrida_pix)
        );
    }

    private void esconderModaisSolicitacaoAtiva() {
        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
            return;

        if (dialogGenero != null && dialogGenero.isVisible())
            dialogGenero.dismiss();

        if (dialogFoto != null && dialogFoto.isShowing())
            dialogFoto.dismiss();

        if (dialogCreditoAdicionado != null && dialogCreditoAdicionado.isShowing())
            dialogCreditoAdicionado.dismiss();

        if (dialogCupomPrimeiraSolicitacao != null && dialogCupomPrimeiraSolicitacao.isShowing())
            dialogCupomPrimeiraSolicitacao.dismiss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String mensagem = intent.getStringExtra("EXTRA_MODAL_AVISO_PIX");
        if (!Util.ehVazio(mensagem)) {
            abrirModalAvisoPix(mensagem);
            intent.removeExtra("EXTRA_MODAL_AVISO_PIX");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        Util.log("MapControllerActivity - onMapReady()");

        mapWrapperLayout.init(getGoogleMapController(), MapWrapperLayout.getPixelsFromDp(this, 10));

        enderecoViewManager = new EnderecoViewManager(this, findViewById(R.id.clMap), getGoogleMapController());
        getGoogleMapController().setOnCameraMoveCanceledListener(() -> enderecoViewManager.reposicionarMarcadores(true));

        getGoogleMapController().setOnCameraIdleListener(() -> {
            configurarAncorasMarcadores();
            enderecoViewManager.reposicionarMarcadores(true);
        });

        getGoogleMapController().setOnCameraMoveListener(() -> enderecoViewManager.reposicionarMarcadores(false));

        if (isPaused) {
            deveContextualizar = true;
        } else {
            deveContextualizar = false;
            contextualizarAmbiente(criandoActivity);
        }
    }

    @Override
    public void setupDefaultCamera(boolean animate) {
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            CameraUpdate camera = null;
            if (StatusSolicitacaoEnum.isEmAndamento(this)) {
                LatLng latLngTaxi = new LatLng(solObj.getLat_taxi(), solObj.getLng_taxi());
                LatLng latLngDestino = null;

                if (solObj.possuiParadaAtiva()) {
                    for (SolicitacaoParadaObj p : solObj.getSolicitacaoParadasAtivas()) {
                        LatLng destino = new LatLng(p.getLat_parada(), p.getLng_parada());
                        if (!Util.invalidPosition(destino)) {
                            latLngDestino = destino;
                            break;
                        }
                    }
                } else if (solObj.getEndereco_desejado() != null && !Util.invalidPosition(solObj.getEndereco_desejado().getLatLng())) {
                    latLngDestino = solObj.getEndereco_desejado().getLatLng();
                }

                if (latLngDestino != null && !criandoActivity) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(latLngTaxi);

                    if (rotaManager.possuiRota())
                        rotaManager.setupPolylineBounds(builder, latLngDestino);

                    builder.include(latLngDestino);

                    LatLngBounds bnd = builder.build();

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    camera = CameraUpdateFactory.newLatLngBounds(bnd, (int)(metrics.density * 45));
                } else {
                    camera = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder().target(latLngTaxi)
                                    .zoom(DEFAULT_INITIAL_ZOOM)
                                    .bearing(0)
                                    .tilt(0)
                                    .build());
                    getGoogleMapController().animateCamera(camera);
                }
            } else if (!(StatusSolicitacaoEnum.isAceito(solObj) || StatusSolicitacaoEnum.isEmEspera(solObj)) || criandoActivity) {
                if (solObj.getEndereco() != null && !Util.invalidPosition(solObj.getEndereco().getLat(), solObj.getEndereco().getLng())
                        && (!clienteObj.isDinamizarBuscaPorMotoristas() && !StatusSolicitacaoEnum.isSolicitacaoDespachando(this) || animate)) {
                    camera = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition.Builder().target(new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng()))
                                    .zoom(DEFAULT_INITIAL_ZOOM)
                                    .bearing(0)
                                    .tilt(0)
                                    .build());
                }
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLng taxi = new LatLng(solObj.getLat_taxi(), solObj.getLng_taxi());

                LatLng origem = new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());
                builder.include(origem);
                builder.include(taxi);

                if (StatusSolicitacaoEnum.isEmEspera(this) && !Util.invalidPosition(solObj.getLatLngDestinoTaxi()))
                    builder.include(solObj.getLatLngDestinoTaxi());

                if (rotaManager.possuiRota())
                    rotaManager.setupPolylineBounds(builder);

                LatLngBounds bnd = builder.build();

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                camera = CameraUpdateFactory.newLatLngBounds(bnd, (int) (metrics.density * 45));

                LatLngBounds screenBounds = getGoogleMapController().getProjection().getVisibleRegion().latLngBounds;

                // anima quando origem e taxista já estão visíveis na tela
                if (screenBounds.contains(origem) && screenBounds.contains(taxi))
                    animate = true;
            }

            if (camera != null) {
                if (animate) {
                    getGoogleMapController().animateCamera(camera);
                } else {
                    getGoogleMapController().moveCamera(camera);
                }
            } else if (!clienteObj.isDinamizarBuscaPorMotoristas() && !isAnimandoAceite) {
                super.setupDefaultCamera(animate);
            }
        } else {
            if (!clienteObj.isDinamizarBuscaPorMotoristas() && !isAnimandoAceite)
                super.setupDefaultCamera(animate);
        }
    }
}
