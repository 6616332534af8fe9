package br.com.zalmetro.passenger.drivermachine.passageiro;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.RegistrarEventoCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.TaxiProximoService;
import br.com.zalmetro.passenger.drivermachine.servico.TaxistasProximosService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.EnderecoViewManager;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private static final int ANIMATION_EXIBICAO_PILULA = 3000;
    private static final int ANIMATION_TRANSICAO_PILULA = 1000;
    private static final int ANIMATION_DINAMIZAR_BUSCA = 3000;
    private static final int ZOOM_DINAMIZAR_BUSCA = 17;

    // Constantes para animações padronizadas
    private static final int ANIMATION_SLIDE_DURATION = 700;
    private static final int ANIMATION_FADE_DURATION = 300;
    private static final int ANIMATION_SLIDE_DELAY = 300;

    private static final boolean GA_IS_DRY_RUN = false;
    private static final int GA_DISPATCH_PERIOD = 30;

    private static final int TEMPO_ESPERA_GPS = 5000;

    private static final int REPOSICIONAMENTO_REQUEST_CODE = 1;
    private static final int AVALIAR_TAXISTA_ACTIVITY_REQUEST_CODE = 3;
    private static final int REVIEW_MODAL_ACTIVITY_REQUEST_CODE = 2;
    private static final int TERMOS_USO_PRIVACIDADE_REQUEST_CODE = 4;

    public static final String EXTRA_GPS_USUARIO = "EXTRA_GPS_USUARIO";
    public static final String EXTRA_MODAL_AVISO_PIX = "EXTRA_MODAL_AVISO_PIX";

    private static final String TRACKING_PREF_KEY = "trackingPreference";

    private static final int GEOLOCALIZACAO_DEMORADA_REQUEST_CODE = 1000;

    private static final int DELAY_RECALCULO_ROTA = 10000;
    private static final int DELAY_MINIMO_CARREGAR_TAXIS = 5000;
    private static final int DELAY_CARREGAR_TAXIS_CAMERA_CHANGE = 1000;

    public static final int TEMPO_MINUTOS_DESTACAR_CONDUTOR = 3;

    public static final int DISTANCIA_MAXIMA_ANIMACAO_MOTORISTA = 200;

    public static final int GPS_DESATIVADO_REQUEST_CODE = 1001;

    private static HashSet<String> setIdSolicitacaoInativa = new HashSet<String>();
    private static HashSet<String> setIdSolicitacaoCancelada = new HashSet<String>();

    private StatusSolicitacaoEnum currentStatus;

    private ClienteSetupObj clienteObj;
    private View layPopup;
    private FrameLayout layPopupContent;
    private ImageView layPopupCloseButton;
    private TextView layPopupTitle;
    private FcmConfigObj configObj;
    private GPSDataObj gpsUsuario;
    private RelativeLayout layRoot;
    private ArrayList<LatLng> paradasAnteriores;
    private FormaPagamentoSetupObj pagSetupObj;
    private EnderecoObj objEnderecoOrigem;
    private boolean gpsDigitadoUsuario;
    private SolicitacaoSetupObj solObj;
    private BottomSheetDialog dialogPixPresencial;
    private SelecaoGeneroBottomSheet dialogGenero;
    private boolean orientarNorte = false;
    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;
    private HashMap<Integer, Marker> aguardandoAceiteMarkers;
    private HashMap<Integer, Marker> todosTaxistasMarker;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private View mLayConteudoVeiculo;
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private CoordinatorLayout coordAcoes;
    private BottomSheetBehavior behaviorAcoes;
    private int alturaAtualMinimizada;
    private boolean bottomSheetDeslizando;
    private RelativeLayout layAcoes;
    private int ultimaAlturaMinimizada;
    private BitmapDrawableCache drawableCache;
    private boolean erroAtualizacaoGenero;
    private TextView txtAlertTitle;
    private RelativeLayout laySugestaoPrimaria;
    private AppCompatTextView txtSugestaoPrimariaEndereco;
    private AppCompatTextView txtSugestaoPrimariaComplemento;
    private RelativeLayout laySugestaoSecundaria;
    private AppCompatTextView txtSugestaoSecundariaEndereco;
    private AppCompatTextView txtSugestaoSecundariaComplemento;
    private ImageView imgSugestaoPrimaria;
    private ImageView imgSugestaoSecundaria;
    private ImageView imgAlertConfirmar;
    private View viewSugestaoSeparator;
    private FrameLayout containerMapa;
    private LinearLayout layBannerCupons;
    private TextView txtCuponsDisponiveis;
    private ProgressBar customProgressBar;

    private ConstraintLayout clTelaEscura;
    private ConstraintLayout clTabBar;

    private Circle circleLocalAtual;
    private boolean exibiuModalGenero;

    private boolean inserirCpfDepois = false;

    private ActivityResultLauncher<Intent> adicaoFotoResultLauncher;

    private TextView txtSemInternet;

    private ConstraintLayout clAlertaAtualizacaoCadastro;
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;

    private boolean registrarAcao = true;
    private boolean showInAppReview = true;
    private Integer ultimoStatusFragmentPix;

    private ArrayList<Integer> todosIds;
    private int qtdTaxisChamados;

    //Fragments bottom sheet
    private PagamentoPixFragment pagamentoPixFragment;
    private AguardandoAceiteBottomSheetFragment aguardandoAceiteFragment;
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;

    private ConstraintLayout clAnuncio;

    private ImageView imgAnuncio;

    private ConstraintLayout clPromocoes;

    private boolean isNPSAberto = false;
    private boolean isAvaliacaoAberto = false;

    private int statusAnimacaoDinamizar = 0;
    List<Marker> listaParadas = new ArrayList<Marker>();

    private ImageButton imgCancelarSolicitacao;

    private AppCompatTextView txtCancelamentoButton;

    private RelativeLayout layCancelamentoButton;

    private View viewDetailLocation;
    private RelativeLayout layDetalhesButton;

    private RelativeLayout layEscolherDestino;

    private RelativeLayout layDadosMotorista;

    private AppCompatTextView txtCondutorNome;
    private AppCompatTextView txtVeiculoModelo;
    private AppCompatTextView txtPlaca;
    private AppCompatTextView txtCondutorLabel;
    private AppCompatTextView txtTitle;
    private AppCompatTextView txtSnippet;
    private View viewDetail;

    private ImageView imgHeaderBtnDireito;

    private AlertDialog dialogCpf;
    private AlertDialog dialogCancelamento;
    private AlertDialog dialogCobrancaPendente;
    private AlertDialog dialogCreditoAdicionado;
    private AlertDialog dialogNovaMensagem;
    private AlertDialog dialogTemporario;

    private BottomSheetDialog dialogFoto;
    private boolean exibiuModalFoto;
    private boolean jaExibiuSucessoFoto;
    private AlertDialog dialogCupomPrimeiraSolicitacao;

    private boolean exibiuModalCupom;

    private AppCompatTextView txtAtualizando;
    private AppCompatTextView txtBoasVindas;
    private View layAtualizando;
    private ImageView imgGps;
    private ImageView imgPositionGps;

    private RelativeLayout layGps;
    private RelativeLayout layLocationContent;

    private CoordinatorLayout coordAguardandoAceite;
    private BottomSheetBehavior behaviorAguardandoAceite;
    private boolean jaAnimouAceite = false;
    private boolean jaAnimouPendente = false;
    private boolean isAnimandoAceite = false;
    private boolean ultimoEstadoMinimizado = false;
    private boolean exibindoAguardandoAceite = false;
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;

    private Runnable recalcularRotaRunnable;
    private RotaManager rotaManager;
    private Polyline polyline;
    private Polyline polylineEmEspera;
    private PolylineOptions polylineEmEsperaOptions;
    private LatLng ultimaLatLngDestino;
    private boolean taxiConfirmadoAlinhado;
    private String taxiConfirmadoOrigemPosicao;

    //AS DUAS LINHAS ABAIXO SAO PARA O MARKER POSICIONADO PELA ROTA DA ORIGEM
    private Marker taxiConfirmadoMarker; //MARKER DE ACORDO COM O NOVO POSICIONAMENTO
    private MarkerOptions taxiConfirmadoMarkerOption;

    //AS DUAS LINHAS ABAIXO SAO PARA O MARKER POSICIONADO PELA ROTA DO DESTINO
    private Marker destinoTaxiMarker; //MARKER DE ACORDO COM O NOVO POSICIONAMENTO
    private MarkerOptions destinoTaxiMarkerOption;

    private Marker passageiroMarker;
    private MarkerOptions passageiroMarkerOption;
    private Marker destinoPassageiroMarker;
    private MarkerOptions destinoPassageiroMarkerOption;
    private Marker destMarkerAndamento;
    private MarkerOptions destMarkerAndamentoOption;
    private Marker enderecoMarker;
    private MarkerOptions enderecoMarkerOption;

    private LatLng latLngMotoristaMaisProximo;

    private long lastCallCarregarTaxisAoRedorRunnable = 0;

    private final Runnable carregarTaxisAoRedorRunnable = new Runnable() {
        @Override
        public void run() {
            lastCallCarregarTaxisAoRedorRunnable = System.currentTimeMillis();
            atualizaTaxisRedor = true;
            chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude, getGoogleMapController().getCameraPosition().target.longitude);
        }
    };

    private Runnable chamarServicoPosicionamentoTaxiRunnable = new Runnable() {
        @Override
        public void run() {
            chamarServicoPosicionamentoTaxi();
        }
    };

    private long lastCallPosicionamentoTaxi = 0;

    private Runnable animarPrecisaoGpsRunnable;

    private ConstraintLayout clBottomSheetAguardandoAceite;
    private ConstraintLayout clBottomSheetAcoes;

    Dialog alertaLocalizacaoDialog = null;
    // Oferece ao usuário opções para resolver a falta de localização
    private Runnable alertaLocalizacaoNaoDisponivel = new Runnable() {
        @Override
        public void run() {

            if ((gpsUsuario == null || !firstRefreshLocationDone || localRequisitado) && (alertaLocalizacaoDialog == null || !alertaLocalizacaoDialog.isShowing()) && (dialogAvisoGps == null || !dialogAvisoGps.isShowing())) {
                final ArrayList<Runnable> runnables = new ArrayList<>();
                ArrayList<String> opcoes = new ArrayList<>();

                String mensagem = getString(R.string.mensagemDemoraGPS);

                if (permissaoGPS) {
                    final int status = LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).getActiveProviders();

                    if (status < 3) {
                        runnables.add(new Runnable() {
                            @Override
                            public void run() {
                                LocationGooglePlayRetriever.getInstance(MainPassageiroActivity.this).showDialog(MainPassageiroActivity.this, GEOLOCALIZACAO_DEMORADA_REQUEST_CODE);
                            }
                        });


                        if (status < 2) {
                            opcoes.add(getString(R.string.habilitarGps));
                        } else if (status == 2) {
                            opcoes.add(getString(R.string.habilitarGpsPorRede));
                        }
                    }

                } else {
                    runnables.add(new Runnable() {
                        @Override
                        public void run() {
                            Util.hasLocationPermission(MainPassageiroActivity.this, true);
                        }
                    });

                    opcoes.add(getString(R.string.habilitarAcessoGps));

                    mensagem = getString(R.string.mensagemSemAcessoLocalizacao);
                }

                opcoes.add(getString(R.string.definirEnderecoManualmente));
                runnables.add(new Runnable() {
                    @Override
                    public void run() {
                        firstRefreshLocationDone = true;
                        carregarBuscarEnderecoActivity(objEnderecoOrigem);
                    }
                });

                if (!Util.invalidPosition(objEnderecoOrigem)) {
                    opcoes.add(getString(R.string.posicionarEndereco));
                    runnables.add(new Runnable() {
                        @Override
                        public void run() {
                            localRequisitado = false;

                            Intent intent = new Intent(MainPassageiroActivity.this, LocalizacaoAtualActivity.class);
                            EnderecoObj.getInstanceSearch().setTipoEndereco(objEnderecoOrigem.getTipoEndereco());
                            startActivityForResult(intent, REPOSICIONAMENTO_REQUEST_CODE);
                        }
                    });
                }


                ICallback callback = new ICallback() {
                    @Override
                    public void callback(String nomeAcao, Serializable objeto) {
                        int resultado = (Integer) objeto;

                        if (resultado >= 0 && resultado < runnables.size()) {
                            runnables.get(resultado).run();
                        } else {

                            if (!localRequisitado) {
                                return;
                            } else if (permissaoGPS) {
                                handler.postDelayed(alertaLocalizacaoNaoDisponivel, TEMPO_ESPERA_GPS);
                            } else if (dialogAvisoGps == null || !dialogAvisoGps.isShowing()) {
                                alertaLocalizacaoNaoDisponivel.run();
                            }
                        }
                    }
                };

                alertaLocalizacaoDialog = Util.showMultipleOptionsDialogWithMessage(MainPassageiroActivity.this, getString(R.string.aviso), mensagem, opcoes.toArray(), callback);
            }
        }
    };

    private MapWrapperLayout mapWrapperLayout;
    private EnderecoViewManager enderecoViewManager;

    private Button[] npsDigits;

    private boolean primeiraVezExibindoNotificacao;

    private boolean precisaDinamizarTaxistas;

    //Serve para verificar se o serviço que busca os motoristas perto do usuário
    //pode continuar sendo executado, deve ser true, exceto no caso de já ter
    //todos os motoristas da região ou quando já preencheu a tela inteira
    private boolean continueVerificandoTaxiEmVolta = true;

    private int ultimoPaddingMapa = 0;

    private boolean isPaused = false;
    private boolean deveContextualizar = false;
    private boolean localRequisitado = true;
    private boolean criandoActivity = true;
    private boolean firstTimeBeforeRelocationInBackground = true;
    private boolean obtendoConfiguracao = false;

    private long lastRelocationCall = 0L;

    boolean isShown = false;

    private RegistroCorridaEnum registroEnum = null;
    private boolean primeiraVezEmAndamento = true;
    private TaxiProximoService taxiProximoService;

    private TaxistasProximosService taxistasProximosService;

    private DetalhesCorridaClienteObj.Taxista currentTaxista;

    private MotivoCancelamentoClienteService motivoCancelamentoService;

    private RegistrarEventoCorridaPassageiroService registrarEvento;

    private CancelarCorridaPassageiroService cancelarService;
    private boolean evitarAtualizarConfiguracoes;
    // Condição para o processamento dos taxistas próximos ao usuário
    private boolean atualizaTaxisRedor = false;
}
