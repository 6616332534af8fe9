/*
 * Drives the passenger's home map screen: it follows the device location, shows nearby and
 * dispatching drivers, tracks an active ride through its statuses with markers, routes and camera
 * moves, and hosts the modals for pending profile updates, reviews, cancellation and coupons. Ride
 * details come either from contextualizacaoInicial, which calls ObterCorridaAtivaClienteService,
 * or from pushes through notificationCallback. Both paths end in tratarNotificacao, which sets
 * currentStatus, clears stale map objects through limparMapa and then calls a drawing method for
 * that status before contextualizarAmbiente rebuilds the sheets and buttons. The persisted solObj
 * and clienteObj are the state most methods read, and they are only loaded in inicializarView.
 * Nearly all map and view work goes through the inherited handler, so that service callbacks reach
 * the main thread. onResume allocates the marker maps that the taxi callbacks and redesenhaMarkers
 * depend on.
 */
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
import android.os.Bundle;
import android.widget.Toast;
import androidx.activity.result.contract.ActivityResultContracts;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.TaxiProximoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TaxistasProximosObj;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import br.com.zalmetro.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import androidx.browser.customtabs.CustomTabsIntent;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import android.util.DisplayMetrics;
import androidx.appcompat.content.res.AppCompatResources;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.FotoClienteBufferObj;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import com.google.android.gms.maps.model.LatLngBounds;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import br.com.zalmetro.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida.DetalhesCorridaActivity;
import br.com.zalmetro.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import androidx.annotation.Nullable;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import android.graphics.drawable.Drawable;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.maps.android.SphericalUtil;
import android.view.KeyEvent;
import br.com.zalmetro.passenger.drivermachine.InAppReviewModalActivity;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.InAppAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterPendentesObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RegistrarAcaoAppReviewObj;
import br.com.zalmetro.passenger.drivermachine.servico.ObterAvaliacoesPendentesService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.zalmetro.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;
import android.animation.AnimatorListenerAdapter;
import android.view.Gravity;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;
import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.zalmetro.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import br.com.zalmetro.passenger.drivermachine.NPSReviewModalActivity;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.NPSAcaoPendenteEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import br.com.zalmetro.passenger.drivermachine.obj.json.RecalculoRotaObj;
import br.com.zalmetro.passenger.drivermachine.servico.RecalcularRotaService;
import android.graphics.Point;
import com.google.android.gms.maps.model.CircleOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Passenger main map screen: nearby-taxi and dispatching-taxi lookups, the map camera
 * listener, the route recalculation task and the login and permission-denied handling.
 * Passenger home activity: wires up the views, the bottom sheets,
 * the suggestion and cancel/details buttons, and the popup, map and banner
 * handling, during view initialisation.
 */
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

    /**
     * Delay in milliseconds before the location alert is posted again. This happens when its
     * dialog closes without a valid option while location is still requested and permission is
     * granted.
     */
    private static final int TEMPO_ESPERA_GPS = 5000;

    /**
     * Passed when LocalizacaoAtualActivity is started from the location alert. onActivityResult
     * handles the same value as its literal case 1, which copies the searched address into the
     * origin instance.
     */
    private static final int REPOSICIONAMENTO_REQUEST_CODE = 1;
    /**
     * The driver rating screen is started with the literal 3, which equals this value. On
     * RESULT_OK, onActivityResult clears isAvaliacaoAberto and resumes the pending checks.
     */
    private static final int AVALIAR_TAXISTA_ACTIVITY_REQUEST_CODE = 3;
    /**
     * The in-app review and NPS modals are started with the literal 2. onActivityResult reads
     * their close, action and selected-digit extras under that case.
     */
    private static final int REVIEW_MODAL_ACTIVITY_REQUEST_CODE = 2;
    /**
     * The terms screen is opened with the literal 4. On RESULT_OK the client's pending acceptance
     * flag is cleared and saved.
     */
    private static final int TERMOS_USO_PRIVACIDADE_REQUEST_CODE = 4;

    /**
     * Extra carrying a Serializable EnderecoObj. onStart reads it, and a valid position replaces
     * both the origin and gpsUsuario before any GPS fix.
     */
    public static final String EXTRA_GPS_USUARIO = "EXTRA_GPS_USUARIO";
    /**
     * Extra with the message for the in-person PIX notice. onCreate and onNewIntent remove it once
     * it has been handled, so a later pass over the same intent does not show the notice again.
     */
    public static final String EXTRA_MODAL_AVISO_PIX = "EXTRA_MODAL_AVISO_PIX";

    private static final String TRACKING_PREF_KEY = "trackingPreference";

    /**
     * Passed to LocationGooglePlayRetriever.showDialog from the location alert. On RESULT_OK the
     * GPS is repositioned; on RESULT_CANCELED the alert is posted again after 5 s.
     */
    private static final int GEOLOCALIZACAO_DEMORADA_REQUEST_CODE = 1000;

    private static final int DELAY_RECALCULO_ROTA = 10000;
    private static final int DELAY_MINIMO_CARREGAR_TAXIS = 5000;
    private static final int DELAY_CARREGAR_TAXIS_CAMERA_CHANGE = 1000;

    public static final int TEMPO_MINUTOS_DESTACAR_CONDUTOR = 3;

    public static final int DISTANCIA_MAXIMA_ANIMACAO_MOTORISTA = 200;

    /**
     * Handled in onActivityResult. RESULT_OK repositions from the defined address or GPS.
     * RESULT_CANCELED reopens the location alert when the origin is missing or came from GPS and
     * the base GPS warning is not showing.
     */
    public static final int GPS_DESATIVADO_REQUEST_CODE = 1001;

    /**
     * Static, so it outlives one activity instance. It holds request ids whose end has already
     * triggered a relocation, so contextualizarAmbiente recentres the map only once per finished,
     * unattended or cancelled request.
     */
    private static HashSet<String> setIdSolicitacaoInativa = new HashSet<String>();
    /**
     * Request ids whose driver-side cancellation warning has already been shown. Repeated
     * contextualisations of the same cancelled request therefore do not show the message again.
     */
    private static HashSet<String> setIdSolicitacaoCancelada = new HashSet<String>();

    /**
     * Status last applied by tratarNotificacao. limparMapa compares it to decide which markers and
     * lines survive. It is set to null in onResume when no request is active and when a finished
     * ride is processed.
     */
    private StatusSolicitacaoEnum currentStatus;

    private ClienteSetupObj clienteObj;
    private View layPopup;
    private FrameLayout layPopupContent;
    private ImageView layPopupCloseButton;
    private TextView layPopupTitle;
    private FcmConfigObj configObj;
    private GPSDataObj gpsUsuario;
    private RelativeLayout layRoot;
    /**
     * Stop positions drawn last, in list order. verificarMarcadoresParadas compares new stop lists
     * against it and redraws only when the count or any coordinate differs.
     */
    private ArrayList<LatLng> paradasAnteriores;
    private FormaPagamentoSetupObj pagSetupObj;
    private EnderecoObj objEnderecoOrigem;
    /**
     * Set in onStart when EXTRA_GPS_USUARIO arrived. carregarBuscarEnderecoActivity then sends
     * that position as the origin of the new request instead of leaving the origin to the search
     * screen.
     */
    private boolean gpsDigitadoUsuario;
    private SolicitacaoSetupObj solObj;
    private BottomSheetDialog dialogPixPresencial;
    private SelecaoGeneroBottomSheet dialogGenero;
    /**
     * Asks orientarNorte to turn the camera bearing back to zero on its next call. It is set on
     * relocation requests, in background refreshes and when a ride ends, and cleared once the
     * camera has moved or no valid fix exists.
     */
    private boolean orientarNorte = false;
    /**
     * Drivers shown while dispatching, keyed by the sequential index that
     * inicializarServicoTaxistasCategoriaProximos gave their options.
     * exibirTaxistasProximosCategoria rebuilds it from despachandoMarkersOptions by walking
     * indexes 0 to size minus 1.
     */
    private HashMap<Integer, Marker> despachandoMarkers;
    private HashMap<Integer, MarkerOptions> despachandoMarkersOptions;
    /**
     * Markers of the drivers called for the request, keyed 0..n-1 in the order of the first
     * event's driver list. dinamizarTaxistasAguardandoAceite frames them, and limparMapa drops
     * them outside AGUARDANDO_ACEITE.
     */
    private HashMap<Integer, Marker> aguardandoAceiteMarkers;
    private HashMap<Integer, Marker> todosTaxistasMarker;
    private HashMap<Integer, MarkerOptions> todosTaxistasMarkerOptions;
    private View mLayConteudoVeiculo;
    /**
     * Both flags are refreshed in every onResume and select which busy or free drawable the
     * nearby-taxi callback uses when the reskinned condutor icons are off.
     */
    private boolean isMotoTaxi = false;
    private boolean isTaxiExec = false;
    private CoordinatorLayout coordAcoes;
    private BottomSheetBehavior behaviorAcoes;
    /**
     * Peek height computed by the layAcoes layout listener: the full sheet minus the ad, coupon
     * banner and suggestion rows.
     */
    private int alturaAtualMinimizada = 0;
    private boolean bottomSheetDeslizando;
    private RelativeLayout layAcoes;
    /**
     * Peek height applied most recently. The layout listener changes the peek height and map
     * padding only when the new value differs, so unrelated layout passes do not move the map.
     */
    private int ultimaAlturaMinimizada;
    private BitmapDrawableCache drawableCache;
    /**
     * Set when the gender update fails. existemPendencias then stops treating the missing gender
     * as blocking, so the user can keep using the screen after the error.
     */
    private boolean erroAtualizacaoGenero = false;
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

    /**
     * Accuracy circle centred on the passenger marker. measurementTaken animates its radius,
     * redesenhaMarkers moves its centre, and limparMapa removes it while a ride is in progress.
     */
    private Circle circleLocalAtual;
    private boolean exibiuModalGenero = false;

    /**
     * Set by the "later" button of the CPF dialog. For the rest of this instance it stops
     * contextualizarAmbiente from prompting for the CPF automatically, though
     * validarInicioSolicitacao still asks for it.
     */
    private boolean inserirCpfDepois = false;

    /**
     * Launches the photo-capture screen. The result handler registered in onCreate shows the
     * success alert only for RESULT_OK and only once per instance.
     */
    private ActivityResultLauncher<Intent> adicaoFotoResultLauncher;

    private TextView txtSemInternet;

    private ConstraintLayout clAlertaAtualizacaoCadastro;
    /**
     * Reasons loaded by the first cancellation attempt. iniciarCancelamento reuses them later
     * instead of fetching again, and motivoEscolhido holds the row chosen in the current dialog.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;

    /**
     * When true, closing the popup outside NPS reports a FECHAR action. Flows that have already
     * registered another action clear it before closing, so a single interaction is not reported
     * twice.
     */
    private boolean registrarAcao = true;
    /**
     * verificarPendentes queries pending reviews only while this is true. obterAvaliacoesPendentes
     * clears it, and a finished ride sets it again.
     */
    private boolean showInAppReview = true;
    private Integer ultimoStatusFragmentPix;

    private ArrayList<Integer> todosIds;
    /**
     * Number of drivers drawn for the current call. mostrarTaxistasChamados zooms only when the
     * count changes, so repeated pushes with the same drivers leave the camera alone.
     */
    private int qtdTaxisChamados;

    //Fragments bottom sheet
    private PagamentoPixFragment pagamentoPixFragment;
    private AguardandoAceiteBottomSheetFragment aguardandoAceiteFragment;
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;

    private ConstraintLayout clAnuncio;

    private ImageView imgAnuncio;

    private ConstraintLayout clPromocoes;

    /**
     * True while the NPS popup is open. fecharModalPopup then sends an NPS refusal instead of an
     * app-review FECHAR action.
     */
    private boolean isNPSAberto = false;
    /**
     * True from the moment the driver rating screen is scheduled until it returns OK. While true,
     * verificarPendentes does nothing and existemPendencias blocks navigation.
     */
    private boolean isAvaliacaoAberto = false;

    /**
     * Stage of the dispatch camera sequence. 0 means nothing has run. dinamizarEnderecoPartida
     * sets 1 after zooming to pickup. dinamizarExibicaoPartidaDestino sets 2 for a pending request
     * and 3 otherwise once pickup and destination are framed.
     */
    private int statusAnimacaoDinamizar = 0;
    /**
     * Markers of the active stops in drawing order. obterListaMarcadoresParadas puts them before
     * the destination marker when snapping the taxi onto the route.
     */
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
    private boolean exibiuModalFoto = false;
    private boolean jaExibiuSucessoFoto;
    private AlertDialog dialogCupomPrimeiraSolicitacao;

    private boolean exibiuModalCupom = false;

    private AppCompatTextView txtAtualizando;
    private AppCompatTextView txtBoasVindas;
    private View layAtualizando;
    private ImageView imgGps;
    private ImageView imgPositionGps;

    private RelativeLayout layGps;
    private RelativeLayout layLocationContent;

    private CoordinatorLayout coordAguardandoAceite;
    private BottomSheetBehavior behaviorAguardandoAceite;
    /**
     * jaAnimouAceite and jaAnimouPendente record that the dispatch or pending camera sequence has
     * finished, and isAnimandoAceite marks a sequence in progress. Every reset path sets all three
     * back together with statusAnimacaoDinamizar = 0.
     */
    private boolean jaAnimouAceite = false;
    private boolean jaAnimouPendente = false;
    private boolean isAnimandoAceite = false;
    /**
     * True after the actions sheet collapses. onSlide uses it to hide the GPS button only when
     * dragging starts from the collapsed state.
     */
    private boolean ultimoEstadoMinimizado = false;
    /**
     * True while the awaiting-acceptance fragment occupies the sheet. onResume hides the GPS
     * button if the request is still distributing.
     */
    private boolean exibindoAguardandoAceite = false;
    /**
     * Pixel sizes of the pickup and destination address windows, reported by
     * EnderecoViewManager.createView. configurarAncorasMarcadores tries dynamic placement only
     * when both heights are above zero.
     */
    private int alturaWindowOrigem = 0;
    private int larguraWindowOrigem = 0;
    private int alturaWindowDestino = 0;
    private int larguraWindowDestino = 0;

    /**
     * Created in onCreate. iniciarRecalculoRota posts it, onResume runs it directly, and
     * interromperRecalculoRota cancels it. HandlerCompat.hasCallbacks on this instance is how
     * other methods tell that a recalculation is pending.
     */
    private Runnable recalcularRotaRunnable;
    private RotaManager rotaManager;
    private Polyline polyline;
    private Polyline polylineEmEspera;
    private PolylineOptions polylineEmEsperaOptions;
    /**
     * Destination from the last in-progress update. When a later update carries a different
     * destination, corridaEmAndamento drops the cached route.
     */
    private LatLng ultimaLatLngDestino;
    /**
     * Whether the last taxi position was snapped onto the route. It is only forwarded to
     * LogDesenhoMarcadorService.
     */
    private boolean taxiConfirmadoAlinhado = false;
    /**
     * Tag naming the source of the last taxi position, either the API origin or a caller's name.
     * The logging calls that follow a marker update forward it.
     */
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

    /**
     * Driver nearest to pickup by spherical distance, set by mostrarTaxistasChamados. When there
     * is no destination, configurarAncorasMarcadores uses its direction from pickup to place the
     * pickup label.
     */
    private LatLng latLngMotoristaMaisProximo;

    /**
     * Time of the last forced nearby-taxi query. The camera listener compares it with the clock to
     * pick a 5 s or a 1 s delay.
     */
    private long lastCallCarregarTaxisAoRedorRunnable = 0;

    /**
     * Forces a nearby-taxi query at the current camera target. Setting atualizaTaxisRedor bypasses
     * the 10 s throttle in chamarServicoPosicionamentoTaxi, and the timestamp lets the camera
     * listener space the next forced query.
     */
    private final Runnable carregarTaxisAoRedorRunnable = new Runnable() {
        @Override
        public void run() {
            lastCallCarregarTaxisAoRedorRunnable = System.currentTimeMillis();
            atualizaTaxisRedor = true;
            chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude, getGoogleMapController().getCameraPosition().target.longitude);
        }
    };

    /**
     * Wraps the no-argument query so it can be cancelled by reference.
     * chamarServicoPosicionamentoTaxi removes it whenever a query is actually sent.
     */
    private Runnable chamarServicoPosicionamentoTaxiRunnable = new Runnable() {
        @Override
        public void run() {
            chamarServicoPosicionamentoTaxi();
        }
    };

    /**
     * Time of the last query sent to TaxiProximoService. It drives the 10 s throttle.
     */
    private long lastCallPosicionamentoTaxi = 0;

    /**
     * Current step of the accuracy-circle animation. Each new measurement cancels it before
     * posting a fresh one, so two animations never run against each other.
     */
    private Runnable animarPrecisaoGpsRunnable;

    private ConstraintLayout clBottomSheetAguardandoAceite;
    private ConstraintLayout clBottomSheetAcoes;

    /**
     * Dialog built by alertaLocalizacaoNaoDisponivel. refreshLocalizacao dismisses it once a
     * usable position arrives.
     */
    Dialog alertaLocalizacaoDialog = null;
    // Oferece ao usuário opções para resolver a falta de localização
    private Runnable alertaLocalizacaoNaoDisponivel = new Runnable() {
        @Override
        public void run() {

            // Shown only while there is no fix, no first refresh, or a location request is still
            // open, and only if neither this dialog nor the base class's GPS warning is already on
            // screen.
            if ((gpsUsuario == null || !firstRefreshLocationDone || localRequisitado) && (alertaLocalizacaoDialog == null || !alertaLocalizacaoDialog.isShowing()) && (dialogAvisoGps == null || !dialogAvisoGps.isShowing())) {
                // runnables and opcoes are parallel lists: the option the user picks is used as
                // the index into runnables. Every branch below therefore adds one label and one
                // action together.
                final ArrayList<Runnable> runnables = new ArrayList<>();
                ArrayList<String> opcoes = new ArrayList<>();

                String mensagem = getString(R.string.mensagemDemoraGPS);

                if (permissaoGPS) {
                    // Below 3, an action that opens the location-settings dialog is offered, and
                    // its label depends on whether the value is below 2 or exactly 2. At 3 or more
                    // no settings option is added.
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

                // Typing the address by hand is always offered. It also marks the first refresh as
                // done, so the alert condition above stops holding.
                opcoes.add(getString(R.string.definirEnderecoManualmente));
                runnables.add(new Runnable() {
                    @Override
                    public void run() {
                        firstRefreshLocationDone = true;
                        carregarBuscarEnderecoActivity(objEnderecoOrigem);
                    }
                });

                // Repositioning on the map is offered only when the origin already has a valid
                // position. Its result comes back as request code 1.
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


                // A valid index runs the matching action. Any other value re-evaluates the
                // situation: nothing happens once location is no longer requested, the alert is
                // reposted after TEMPO_ESPERA_GPS when permission exists, and without permission
                // it reopens at once unless the GPS warning is showing.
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

    /**
     * Besides base setup, builds the route recalculation runnable, the photo result launcher and
     * the optional PIX notice. View and map setup happen in the overridden hooks inicializarView,
     * setContentView and inicializarMapa.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the list of federative units before any address screen can need it.
        // refreshLocalizacao repeats this on every foreground refresh.
        EnderecoUtil.setListaUFs(MainPassageiroActivity.this);

        criandoActivity = true;
        // A push can start this screen with CHAMAR_LOGIN, which refreshes the client data at once.
        if(getIntent().getBooleanExtra(MessageController.CHAMAR_LOGIN, false))
            doLogin();

        // Runs only while the route display is enabled for the current status. It first tries to
        // snap the taxi onto the cached route. If the taxi is within 25 m of pickup outside
        // waiting or in-progress states, no route is needed. Otherwise it tries the cached
        // polyline. When that fails it asks the server for a new route if allowed, or falls back
        // to a straight line.
        recalcularRotaRunnable = new Runnable() {
            @Override
            public void run() {
                boolean emAndamento = StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this);
                if((solObj.isExibirRotaStatusAceita() && (StatusSolicitacaoEnum.isAceito(MainPassageiroActivity.this) || StatusSolicitacaoEnum.isEmEspera(MainPassageiroActivity.this)))
                || (solObj.isExibirRotaStatusEmAndamento() && emAndamento)){
                    LatLng latLngTaxi = solObj.getLatLngTaxi();
                    // Stop markers are passed only while the ride is in progress, so snapping can
                    // account for stops. The caller name is logged as the source of the position.
                    RotaManager.PercorrerPolylineResponse response = rotaManager.percorrerPolyline(latLngTaxi, solObj.getTempoAtualizacao(), taxiConfirmadoMarker, emAndamento ? obterListaMarcadoresParadas() : null, "recalcularRotaRunnable");
                    LatLng taxiPos = response != null ? response.posicaoAlinhada : null;
                    if(taxiPos != null){
                        solObj.setLat_taxi(taxiPos.latitude);
                        solObj.setLng_taxi(taxiPos.longitude);
                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this,"recRotaRunn latlng_taxi = " + taxiPos.latitude + "," + taxiPos.longitude);
                        
                        // percorrerPolyline may already have moved the marker itself. The explicit
                        // move happens only when it did not.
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
                            // Without permission to recalculate, route drawing is turned off for
                            // this request, and any old polyline is removed so it cannot point the
                            // wrong way.
                            solObj.setPodeDesenharRota(false);
                            if(rotaManager.possuiRota()){
                                rotaManager.removerPolyline(getGoogleMapController(), false );
                            }
                            // While in progress the stop markers are redrawn from the active
                            // stops, since the route that placed them is gone.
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

        // Only RESULT_OK counts. jaExibiuSucessoFoto keeps the success alert to one showing per
        // instance before the remaining pending checks continue.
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

        // The extra is removed after use so that a later pass over the same intent does not open
        // the notice again. onNewIntent does the same for intents that arrive later.
        String modalAvisoPix = getIntent().getStringExtra("EXTRA_MODAL_AVISO_PIX");

        if(!Util.ehVazio(modalAvisoPix)) {
            abrirModalAvisoPix(modalAvisoPix);
            getIntent().removeExtra("EXTRA_MODAL_AVISO_PIX");
        }
    }

    /**
     * The nearby-taxi service is created here, before the map or any location refresh can call
     * chamarServicoPosicionamentoTaxi.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.mainmap);

        imgGps = (ImageView) findViewById(R.id.imgGps);
        imgPositionGps = (ImageView) findViewById(R.id.imgPositionGps);

        inicializarServicoPosicaoTaxi();
    }

    /**
     * Asks for location permission as soon as the map exists. The camera listener queries nearby
     * taxis only when no request is active.
     */
    @Override
    protected void inicializarMapa() {
        super.inicializarMapa();

        Util.hasLocationPermission(this, true);

        getGoogleMapController().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(final CameraPosition cameraPosition) {
                if(StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this))
                    return;
                // Each camera change cancels the pending query and schedules a new one. The query
                // waits 5 s when the last forced query ran less than 5 s ago and 1 s otherwise.
                // Example: a query at t=0 and a pan at t=2 s give a query at t=7 s; a pan at t=20
                // s gives one at t=21 s.
                handler.removeCallbacks(carregarTaxisAoRedorRunnable);
                int delay =
                        (System.currentTimeMillis() - lastCallCarregarTaxisAoRedorRunnable) < 5000 ?
                                5000 : 1000;
                handler.postDelayed(carregarTaxisAoRedorRunnable, delay);
            }
        });
    }

    /**
     * A refresh of the client's data without forcing, used after a push asks for login and when a
     * ride has finished or been cancelled.
     */
    private void doLogin() {
        RefreshDataUtil.refreshDadosCliente(this, false, null);
    }

    private void inicializarServicoPosicaoTaxi() {
        taxiProximoService = new TaxiProximoService(this, new ICallback() {
            @Override
            public void callback(String identificador, final Serializable resposta) {
                // Recomputes continueVerificandoTaxiEmVolta from the request status and login. An
                // exception while reading them leaves it true.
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
                                        // Drawables for the classic icons, chosen by vehicle type.
                                        // They are used only when the reskinned condutor icons are
                                        // off.
                                        int resMoto = isMotoTaxi ? R.drawable.pin_moto_busy : isTaxiExec ? R.drawable.ic_pin_car_busy : R.drawable.ic_pin_cab_busy;
                                        int resMotoFree = isMotoTaxi ? R.drawable.pin_moto_free : isTaxiExec ? R.drawable.ic_pin_car_free : R.drawable.ic_pin_cab_free;
                                        for (TaxiProximoObj.TaxisProximosJson taxiJson : arrTaxiProximoJson) {
                                            GPSDataObj gps = new GPSDataObj(taxiJson.getLng(), taxiJson.getLat());

                                            MarkerOptions options = null;
                                            try {
                                                // The reskinned icon gets a 0.95 vertical anchor,
                                                // and Util picks its busy look from the status.
                                                // Classic icons use 0.9 and choose the busy or free
                                                // drawable by comparing status_taxi with OCUPADO.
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
                                                // Failing to build one icon returns from the posted
                                                // task, so the whole batch, including the redraw, is
                                                // dropped for this response.
                                                return;
                                            }

                                            if (!todosIds.contains(taxiJson.getId()))
                                                todosIds.add(taxiJson.getId());

                                            todosTaxistasMarkerOptions.put(taxiJson.getId(), options);
                                        }
                                        redesenhaMarkers(true);
                                    } catch (Exception e) {
                                        // An error anywhere else in processing sets the flag to
                                        // false, which stops refreshLocalizacao from asking for
                                        // nearby taxis again.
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

    /**
     * Called in every onResume with a fresh service. Each response stores its drivers under keys
     * 0..n-1, in response order. They are drawn only while the request is pending or distributing.
     */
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

    /**
     * Reads the saved setup objects fresh instead of the cached fields. It returns silently when
     * the client id, push token or request id is missing.
     */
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

    /**
     * Acts only while dispatching or pending and with the map ready. It always clears the drawn
     * markers first. With no stored options it asks the server instead, and that response calls
     * back here to draw.
     */
    private void exibirTaxistasProximosCategoria() {
        if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this) || StatusSolicitacaoEnum.isSolicitacaoPendente(this)){
            if (getGoogleMapController() == null)
                return;
            removerTaxistasDespachando();

            if (despachandoMarkersOptions != null && despachandoMarkersOptions.size() > 0) {
                // The loop reads keys 0..size-1, which matches the sequential keys assigned in the
                // service callback.
                for (int k = 0; k < despachandoMarkersOptions.size(); k++) {
                    Marker m = getGoogleMapController().addMarker(despachandoMarkersOptions.get(k));
                    despachandoMarkers.put(k, m);
                }
            } else {
                chamarServicoTaxistasCategoriaProximos();
            }
        }
    }

    /**
     * Queries at the camera target when the map exists, at the last GPS fix otherwise, and does
     * nothing when neither is available.
     */
    private void chamarServicoPosicionamentoTaxi() {
        if (getGoogleMapController() == null) {
            if (gpsUsuario == null)
                return;

            chamarServicoPosicionamentoTaxi(gpsUsuario.getLatitude(), gpsUsuario.getLongitude());
            return;
        }

        chamarServicoPosicionamentoTaxi(getGoogleMapController().getCameraPosition().target.latitude,getGoogleMapController().getCameraPosition().target.longitude);
    }

    /**
     * Sends only when more than 10 s have passed since the last send or a forced refresh is
     * pending, and only while no request id exists. Example: last send 4 s ago with no flag means
     * skipped; the camera runnable sets the flag, so it is sent and the flag cleared.
     */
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
    /**
     * Lets callers outside this class avoid opening a second location dialog on top of this one.
     */
    public boolean isExibindoAlertaLocalizacaoDialog() {
        return alertaLocalizacaoDialog != null && alertaLocalizacaoDialog.isShowing();
    }

    /**
     * Reacts only when the origin is invalid and no request is active. If the base GPS warning is
     * on screen it checks again every second, so both dialogs never stack.
     */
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

    /**
     * Called by the base class on location changes and by this class after relocations. With the
     * app in the background it only stores the fix. In the foreground it handles active requests,
     * nearby taxis, area configuration and, after 100 ms, the origin, passenger marker and camera.
     */
    @Override
    public void refreshLocalizacao(boolean forcaTemporaria) {

        if (isPaused) {
            return;
        }
        Util.log("REFRESHLOCALIZACAO --- " + forcaTemporaria);
        // In the background the first call only arms the flag; later calls switch the retriever to
        // its background interval and ask for a north reset. Either way the latest fix is stored
        // without touching the UI.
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
            // Coming back to the foreground arms the background logic again and restores the
            // online interval.
            firstTimeBeforeRelocationInBackground = true;
            locRet.setOnlineInterval();
        }

        // With no manually defined origin, or during a request, the latest fix is taken. If
        // location was explicitly requested outside a request, the alert is posted in 5 s; a later
        // refresh that finds a position removes it.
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
        // During an active request only the camera matters. It is set up once when location was
        // requested or no refresh has run yet, and the method returns without touching the origin.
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

        // Area configuration is fetched again if it was never known, was fetched before login, or
        // is per area and either has no stored position or lies more than MIN_DISTANCE_CONFIG from
        // the fix. It is never fetched while a fetch is already running.
        if (!evitarAtualizarConfiguracoes) {
            boolean atualizarConfiguracao = !obtendoConfiguracao && (clienteObj.getConfiguracao_por_area() == null || clienteObj.isConfigBeforeLogin()
                    || (clienteObj.getConfiguracao_por_area() && (clienteObj.getConfigPosition() == null || Util.calcularDistanciaMetrosByLongLat(clienteObj.getConfigPosition(), gpsUsuario) > RefreshDataUtil.MIN_DISTANCE_CONFIG)));

            if (atualizarConfiguracao) {

                obtendoConfiguracao = true;
                updateActions();
                // The callback clears the running flag. When the callback reports no update,
                // evitarAtualizarConfiguracoes is set and this instance stops checking; then the
                // screen is contextualised again.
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
        // Deferred by 100 ms. Without a valid fix only the north request is dropped. Otherwise the
        // origin becomes the fix when it came from GPS and moved, a relocation was asked for, or
        // it was invalid. Then the marker and camera follow, and the pending location alert is
        // cancelled and closed.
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

            // The camera follows the refresh only for a GPS-based or requested origin with no
            // active request. A hand-picked origin keeps the camera where the user left it.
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

    /**
     * Recentres on the GPS fix with bearing and tilt reset. It does so when forced, when location
     * was requested, or when the map's bottom padding or the passenger marker position changed. If
     * building the camera throws, it jumps to the fix at zoom 16.
     */
    private void updateCameraOnRefresh(boolean forcar, boolean animar) {
        GoogleMap mMap = getGoogleMapController();


        if (mMap == null) {
            return;
        }

        try {
            float backupZoom = DEFAULT_INITIAL_ZOOM;
            // Before the first refresh the current zoom is kept; afterwards the default initial
            // zoom is used.
            if (!firstRefreshLocationDone) {
                backupZoom = mapWrapperLayout.getMap().getCameraPosition().zoom;
            }

            boolean mudouPadding = false;
            Projection projection = mMap.getProjection();
            if (passageiroMarker != null) {
                projection.toScreenLocation(passageiroMarker.getPosition());
                // A change in mapBottomPadding since the last call counts as a change. Example:
                // padding moving from 200 to 350 px recentres with animation even when the call
                // was not forced.
                if (mapBottomPadding != ultimoPaddingMapa) {
                    mudouPadding = true;
                }
                ultimoPaddingMapa = mapBottomPadding;

                // A marker more than 10 m from the fix is rebuilt at the fix, and this also counts
                // as a change.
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


                // Animation is used for requests and padding changes. A forced call without animar
                // jumps straight there.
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

    /**
     * The marker goes on the GPS fix, or on the origin when centralizar is set, there is no fix
     * and no request is active. Without either it returns early, after hiding the locating
     * spinner.
     */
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
            // The icon is rendered from a layout into a bitmap. A failure is logged and nothing is
            // drawn.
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

    /**
     * Does something only when a north reset was requested and the map exists. It keeps the
     * current zoom, moves without animation to the given target, and then clears the request.
     */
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
                                // An existing passenger marker slides to its new place over 1000
                                // ms, and the accuracy circle is moved to each interpolated point
                                // so it stays centred.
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

    /**
     * Posted to the handler so that removals and the follow-up in doAfter run in order on the main
     * thread. Each object survives only in the statuses where it is meaningful, judged by
     * currentStatus and the saved request.
     */
    private void limparMapa(boolean limparTaxistas, Runnable doAfter) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Taxi markers are removed when the caller asks or whenever any status is set.
                if (limparTaxistas || currentStatus != null) {
                    removerTaxistasDoMapa();
                }
                // The old polyline stays only while ACEITO and before arrival at pickup.
                if (polyline != null && (currentStatus != StatusSolicitacaoEnum.ACEITO || registroEnum == RegistroCorridaEnum.CHEGADA_AO_LOCAL)) {
                    polyline.remove();
                    polyline = null;
                }
                if (aguardandoAceiteMarkers != null && currentStatus != StatusSolicitacaoEnum.AGUARDANDO_ACEITE && aguardandoAceiteMarkers.size() > 0) {
                    removerTaxistasAguardandoAceite();
                }
                // Address windows are kept only while dispatching.
                if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(MainPassageiroActivity.this)) {
                    if (enderecoViewManager != null) {
                        enderecoViewManager.limpar();
                    }
                }
                if (despachandoMarkers != null && !StatusSolicitacaoEnum.isDistribuindo(MainPassageiroActivity.this) && !StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this) && despachandoMarkers.size() > 0) {
                    removerTaxistasDespachando();
                }
                // The pickup marker goes when there is no status, during EM_ANDAMENTO, or without
                // an active request.
                if (enderecoMarker != null && (currentStatus == null || currentStatus == StatusSolicitacaoEnum.EM_ANDAMENTO || !StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this))) {
                    enderecoMarker.remove();
                    enderecoMarker = null;
                }
                // During a ride the passenger marker and its circle are hidden, because the taxi
                // marker shows where the passenger is.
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
                // The confirmed taxi stays through ACEITO, EM_ESPERA and EM_ANDAMENTO and goes in
                // any other state.
                if (taxiConfirmadoMarker != null && currentStatus != StatusSolicitacaoEnum.ACEITO && currentStatus != StatusSolicitacaoEnum.EM_ESPERA && currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO) {
                    taxiConfirmadoMarker.remove();
                    taxiConfirmadoMarker = null;
                }
                // Outside EM_ESPERA the driver-destination marker is removed. While accepted, if a
                // route exists and that marker was more than 50 m from the taxi, the route is
                // dropped and any pending recalculation cancelled.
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
                // The route line stays only when the status-specific flag enables it: accepted or
                // waiting with isExibirRotaStatusAceita, or in progress with
                // isExibirRotaStatusEmAndamento.
                if ((!solObj.isExibirRotaStatusAceita() || (currentStatus != StatusSolicitacaoEnum.ACEITO && currentStatus != StatusSolicitacaoEnum.EM_ESPERA)) &&
                        (!solObj.isExibirRotaStatusEmAndamento() || currentStatus != StatusSolicitacaoEnum.EM_ANDAMENTO)) {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }

                // The follow-up runs inside the same posted task, so it always sees the cleaned
                // map.
                if (doAfter != null) {
                    doAfter.run();
                }
            }
        });
    }

    private void removerTaxistasDoMapa() {
        // Keys are copied to an array first so entries can be removed from the map while iterating
        // over it.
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

    /**
     * Showing txtAtualizando also pads the map by its height. For a view that is already visible,
     * viewDetail is hidden while awaiting acceptance with a status text, and shown otherwise. The
     * status object is read first, so the saved request must have one.
     */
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

    /**
     * Loads the persisted setup objects before anything reads them, binds the views, and attaches
     * every listener of the main screen. Finally it deletes a stored request that belongs to
     * another logged-in client.
     */
    @Override
    protected void inicializarView() {
        super.inicializarView();

        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);
        solObj = SolicitacaoSetupObj.carregar(this);
        pagSetupObj = FormaPagamentoSetupObj.carregar(this);
        objEnderecoOrigem = EnderecoObj.getInstanceOrigem();
        rotaManager = RotaManager.carregar(this);

        layPopup = findViewById(R.id.layPopup);
        layPopupTitle = findViewById(R.id.layPopupTitle);
        layPopupContent = findViewById(R.id.layPopupContentView);
        layPopupCloseButton = findViewById(R.id.layPopupCloseButton);
        layPopupCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fecharModalPopup(true);
            }
        });

        mapWrapperLayout = findViewById(R.id.map_relative_layout);

        layAtualizando = findViewById(R.id.layAtualizando);
        txtAtualizando = findViewById(R.id.txtAtualizando);
        viewDetail = findViewById(R.id.viewDetail);
        txtSemInternet = findViewById(R.id.txtSemInternet);
        customProgressBar = findViewById(R.id.customProgressBar);
        // On Lollipop and older the spinner drawable is tinted by hand. Any error there is ignored
        // and the default drawable stays.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            try {
                customProgressBar.setIndeterminateDrawable(StyleUtil.getThemeColoredDrawable(this, R.drawable.custom_progress_bar));
            } catch (Throwable th) {
            }
        }

        txtAtualizando.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        layAtualizando.setVisibility(View.GONE);

        layLocationContent = findViewById(R.id.layLocationContent);
        layLocationContent.setVisibility(View.GONE);

        layGps = findViewById(R.id.layGps);
        layGps.setVisibility(View.VISIBLE);

        layGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts during an active request or once location permission is granted, and
                // repeated taps within 2 s are ignored. With dynamic search, an awaiting or
                // pending request reframes the drivers instead of relocating. Otherwise it resets
                // the GPS data and refreshes.
                if(StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this) || Util.hasLocationPermission(MainPassageiroActivity.this, true)) {
                    // Ignora cliques repetidos em menos de 2 segundos
                    if (System.currentTimeMillis() - lastRelocationCall < 2000L) return;
                    lastRelocationCall = System.currentTimeMillis();

                    if (clienteObj.isDinamizarBuscaPorMotoristas()) {
                        if (StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)) {
                            dinamizarTaxistasAguardandoAceite();
                            return;
                        } else if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
                            dinamizarEnderecosETaxistasProximos();
                            return;
                        }
                    }
                    localRequisitado = true;
                    locRet.resetGPSData();
                    if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(view.getContext())) {
                        mostrarLocalizando(true);
                        updateActions();
                    } else {
                        // During a request firstRefreshLocationDone is cleared, so
                        // refreshLocalizacao sets up the request camera again.
                        firstRefreshLocationDone = false;
                    }
                    refreshLocalizacao(locRet.checkGeoLocalization());
                }
            }
        });
        layLocationContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doDetalhesButtonPressed();
            }
        });

        mLayConteudoVeiculo = findViewById(R.id.layConteudoVeiculo);

        txtTitle = findViewById(R.id.txtTitle);
        txtSnippet = findViewById(R.id.txtSnippet);

        layAcoes = findViewById(R.id.layAcoes);
        layAcoes.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The peek height is recalculated on every layout pass, but the sheet and map
                // padding change only when the value differs from the last one applied.
                alturaAtualMinimizada = getBottomSheetAcoesMinimizadaHeight();

                if (layAcoes.getHeight() > 0 && alturaAtualMinimizada != ultimaAlturaMinimizada) {
                    behaviorAcoes.setPeekHeight(alturaAtualMinimizada);

                    // O padding do mapa depende de o BottomSheet estar expandido ou minimizado
                    boolean estaExpandido = BottomSheetBehavior.STATE_EXPANDED == behaviorAcoes.getState();
                    updateMapPadding(estaExpandido ? getBottomSheetHeight() : alturaAtualMinimizada + clTabBar.getHeight());

                    ultimaAlturaMinimizada = alturaAtualMinimizada;
                }
            }
        });

        txtBoasVindas = findViewById(R.id.txtBoasVindas);
        txtCancelamentoButton = findViewById(R.id.txtCancelamentoButton);
        layCancelamentoButton = findViewById(R.id.layCancelamentoButton);
        layCancelamentoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCancelamentoButtonPressed();
            }
        });

        layDetalhesButton = findViewById(R.id.layDetalhesButton);
        layDetalhesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doDetalhesButtonPressed();
            }
        });

        layEscolherDestino = findViewById(R.id.layEscolherDestino);
        layEscolherDestino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocked while a pending modal or profile update is open. The destination is
                // cleared, and validarInicioSolicitacao receives a retry so the search opens once
                // a CPF or charge dialog has been dealt with.
                if (existemPendencias()) return;

                EnderecoObj.getInstanceDestino().apagar();

                if (validarInicioSolicitacao(() -> carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino()))) {
                    carregarBuscarEnderecoActivity(EnderecoObj.getInstanceDestino());
                }
            }
        });

        txtSugestaoPrimariaEndereco = findViewById(R.id.txtSugestaoPrimariaEndereco);
        txtSugestaoPrimariaComplemento = findViewById(R.id.txtSugestaoPrimariaComplemento);
        txtSugestaoSecundariaEndereco = findViewById(R.id.txtSugestaoSecundariaEndereco);
        txtSugestaoSecundariaComplemento = findViewById(R.id.txtSugestaoSecundariaComplemento);
        // Suggestion rows carry their address in the view tag, set by updateSugestoes. A row
        // without one is ignored, and a valid one is copied into a fresh destination address
        // before the request flow starts.
        final View.OnClickListener onSugestaoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existemPendencias()) return;
                if (!(v.getTag() instanceof ClienteHistoricoObj.HistoricoEndereco)) return;

                ClienteHistoricoObj.HistoricoEndereco histEndereco = (ClienteHistoricoObj.HistoricoEndereco) v.getTag();
                EnderecoObj endereco = new EnderecoObj();
                endereco.copyDataFrom(MainPassageiroActivity.this, histEndereco);
                endereco.setTipoEnderecoDestino();

                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_sugestao), histEndereco.getTag(), 0);
                if (validarInicioSolicitacao(() -> carregarChamarTaxiActivity(endereco))) {
                    carregarChamarTaxiActivity(endereco);
                }
            }
        };
        laySugestaoPrimaria = findViewById(R.id.laySugestaoPrimaria);
        laySugestaoPrimaria.setOnClickListener(onSugestaoClickListener);

        laySugestaoSecundaria = findViewById(R.id.laySugestaoSecundaria);
        laySugestaoSecundaria.setOnClickListener(onSugestaoClickListener);

        viewSugestaoSeparator = findViewById(R.id.viewSugestaoSeparator);

        imgSugestaoPrimaria = findViewById(R.id.imgSugestaoPrimaria);
        imgSugestaoSecundaria = findViewById(R.id.imgSugestaoSecundaria);

        imgCancelarSolicitacao = findViewById(R.id.imgCancelarSolicitacao);
        layDadosMotorista = findViewById(R.id.layDadosMotorista);

        txtCondutorLabel = findViewById(R.id.txtCondutorLabel);
        txtVeiculoModelo = findViewById(R.id.txtVeiculoModelo);
        txtCondutorNome = findViewById(R.id.txtCondutorNome);
        txtPlaca = findViewById(R.id.txtPlaca);

        coordAguardandoAceite = findViewById(R.id.coordAguardandoAceite);
        coordAcoes = findViewById(R.id.coordAcoes);

        containerMapa = findViewById(R.id.map);

        clBottomSheetAguardandoAceite = findViewById(R.id.clBottomSheetAguardandoAceite);
        clBottomSheetAcoes = findViewById(R.id.clBottomSheetAcoes);
        clTelaEscura = findViewById(R.id.clTelaEscura);
        layRoot = findViewById(R.id.layRoot);
        behaviorAguardandoAceite = BottomSheetBehavior.from(clBottomSheetAguardandoAceite);
        clAlertaAtualizacaoCadastro = findViewById(R.id.clAlertaAtualizacaoCadastro);
        txtAlertTitle = findViewById(R.id.txtAlertTitle);
        imgAlertConfirmar = findViewById(R.id.imgAlertConfirmar);

        clAnuncio = findViewById(R.id.clAnuncio);
        imgAnuncio = findViewById(R.id.imgAnuncio);
        imgAnuncio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the ad URL's scheme. mailto opens a compose intent and tel opens
                // the dialer, and both then finish this activity. The third scheme opens a view
                // intent and shows a toast when no app handles it. Anything else opens in a custom
                // tab, with failures ignored.
                if (!Util.ehVazio(clienteObj.getUrlAnuncio())) {
                    Uri uri = Uri.parse(clienteObj.getUrlAnuncio());
                    if (uri.toString().startsWith("mailto:")) {
                        try {
                            Intent email = new Intent(Intent.ACTION_SENDTO, uri);
                            startActivity(email);
                            finish();
                        } catch (ActivityNotFoundException e) {
                            CrashUtil.logException(e);
                        }
                    } else if (uri.toString().startsWith("tel:")) {
                        try {
                            Intent ligar = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(ligar);
                            finish();
                        } catch (ActivityNotFoundException e) {
                            CrashUtil.logException(e);
                        }
                    } else if (uri.toString().startsWith("whatsapp://")) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri.toString()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(MainPassageiroActivity.this, "Whatsapp não encontrado", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(MainPassageiroActivity.this, uri);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        clTabBar = findViewById(R.id.incTabBar);

        clPromocoes = findViewById(R.id.clMarketplace);
        clPromocoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existemPendencias()) return;

                Intent intent = new Intent(MainPassageiroActivity.this, MarketplaceActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        imgHeaderBtnDireito = findViewById(R.id.imgHeaderBtnDireito);

        layBannerCupons = findViewById(R.id.layBannerCupons);
        layBannerCupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (existemPendencias()) return;

                Intent intent = new Intent(MainPassageiroActivity.this, CuponsActivity.class);
                intent.putExtra("EXTRA_PROXIMA_TELA_SELECAO_ENDERECOS", true);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });
        txtCuponsDisponiveis = findViewById(R.id.txtCuponsDisponiveis);

        behaviorAcoes = BottomSheetBehavior.from(layAcoes);
        behaviorAcoes.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Collapsed pads the map by the peek height plus the tab bar and brings the GPS
                // button back after 200 ms. Expanded pads by the full sheet and shows the button
                // only if more than 20 dp of map remains. The camera is set up again on every
                // state change.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    updateMapPadding(getBottomSheetAcoesMinimizadaHeight() + clTabBar.getHeight());
                    ultimoEstadoMinimizado = true;
                    bottomSheetDeslizando = false;

                    handler.postDelayed(() -> layGps.setVisibility(View.VISIBLE), 200);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    updateMapPadding(getBottomSheetHeight());
                    ultimoEstadoMinimizado = false;
                    bottomSheetDeslizando = false;

                    int alturaSpaceVisivel = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
                    if(getAreaVisivelMapa() - alturaSpaceVisivel > (int) getResources().getDimension(R.dimen.dimen_20dp)) {
                        handler.postDelayed(() -> layGps.setVisibility(View.VISIBLE), 200);
                    }
                }
                setupDefaultCamera(true);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Dragging from the collapsed state hides the GPS button until the sheet settles
                // again.
                bottomSheetDeslizando = true;

                if (ultimoEstadoMinimizado) {
                    layGps.setVisibility(View.GONE);
                }
            }
        });

        // A stored request is assumed to carry a client id whenever its request id is set.
        if (!Util.ehVazio(solObj.getSolicitacaoID()) && !solObj.getClienteID().equals(clienteObj.getClienteID())) {
            solObj.apagar(this); // Apaga solicitação anterior deste dispositivo caso haja diferença entre o usuário logado e o solicitante
        }

        imgCancelarSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while the PIX payment fragment is visible. It moves the fragment to
                // status 2, and the fragment's status callback then shows or hides this button.
                if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible()) {
                    pagamentoPixFragment.setStatus(2);
                }
            }
        });

        drawableCache = BitmapDrawableCache.getInstance(this);
    }

    /**
     * With the notification center enabled, the header icon shows as unread when the last viewed
     * id is below the latest or this instance has flagged a first viewing. A first viewing, with a
     * stored id of 0, saves the latest id at once. Example: stored 0 and latest 12 means 12 is
     * saved and the icon stays unread until the activity is recreated.
     */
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

    /**
     * Resets the new-request setup and stores the chosen address as its only stop and a clone of
     * the origin as its origin. It opens the category estimates screen only when that screen is
     * enabled and the origin is valid, and the address selection screen otherwise.
     */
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

    /**
     * Resets the new-request setup. When the origin came through EXTRA_GPS_USUARIO, that position
     * is saved as the origin. The reskinned selection screen is told whether the current address
     * is being chosen; the classic search screen receives the stop's internal id and whether it
     * came from this screen for a non-origin address.
     */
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
            targetIntent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", !enderecoParada.isEnderecoOrigem());
            targetIntent.putExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", enderecoParada.getInternal_id());
        }
        startActivity(targetIntent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A boolean EXTRA_INTENT marks a recreated screen, which makes onResume run the full
        // server contextualisation again.
        if (getIntent().getBooleanExtra(Intent.EXTRA_INTENT, false))
            criandoActivity = true;

        gpsDigitadoUsuario = false;
        // A valid typed origin replaces both the origin and gpsUsuario. localRequisitado is
        // cleared, so the next GPS refresh does not overwrite that position.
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

    /**
     * Marks the screen as paused, hides any progress dialog left by the three services, cancels
     * the pending location alert and stops receiving pushes. Detail polling stops only when there
     * is no status or the request is inactive.
     */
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

    /**
     * Refreshes labels and queues a map cleanup, replays the dispatch camera sequence when coming
     * back from a pause, and allocates the marker maps. It then redraws an accepted ride and
     * starts the dispatch driver service. After super.onResume it either sends an unregistered
     * user to sign-up or contextualises against the server or local state.
     */
    @Override
    public void onResume() {
        CheckApp.setRunning(true);

        updateActions();

        // limparMapa only posts its work, so it runs after the marker maps below have been
        // allocated.
        limparMapa(true, null);

        // isPaused is still true here only when returning from onPause, so the first resume skips
        // this block. By a later resume the marker maps exist.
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

            // A cached route for an accepted or waiting ride is redrawn immediately instead of
            // waiting for the next push.
            if (solObj.isExibirRotaStatusAceita() && solObj.podeDesenharRota() && (StatusSolicitacaoEnum.isAceito(this) || StatusSolicitacaoEnum.isEmEspera(this))) {
                recalcularRotaRunnable.run();
            }
        }

        isMotoTaxi = Util.isMotoTaxi(this);
        isTaxiExec = Util.isTaxiExecutivo(this);

        atualizarNovaMensagemAlert();

        if (StatusSolicitacaoEnum.isSolicitacaoAceita(this)) {
            // A marker less than 200 m from the stored taxi position is passed as the animate
            // flag, so a small move slides while a larger jump is placed directly.
            boolean taxiParado = taxiConfirmadoMarker != null && !Util.invalidPosition(solObj.getLatLngTaxi()) &&
                    Util.calcularDistanciaMetrosByLongLat(taxiConfirmadoMarker.getPosition(), solObj.getLatLngTaxi()) < 200;

            desenharMarcadoresTaxiConfirmado(solObj.getLatLngTaxi(), taxiParado, "solObj");

            desenharMarcadoresEnderecos();
        }

        // Without an active request, the photo buffer and status state are cleared and the
        // location panel becomes clickable again.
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

        // A new dispatch service is created on each resume. Its first query is sent straight away
        // when the request is already dispatching.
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

            // A fresh creation or a request without a status asks the server for the current ride.
            // The delay is 1300 ms on creation and 400 ms otherwise, to let the map settle. Other
            // resumes rebuild the screen from the saved request.
            if (criandoActivity || primeiraCarga) {
                handler.postDelayed(this::contextualizacaoInicial, criandoActivity ? 1300L : 400L);
            } else {
                contextualizarAmbiente(true);
            }
        }

        // onMapReady sets this when the map arrived while the screen was paused, so
        // contextualisation deferred there happens now.
        if (deveContextualizar)
            contextualizarAmbiente(criandoActivity);
    }

    /**
     * Shown only during an active request and never twice at once. The bottom sheet reference is
     * kept so the check works.
     */
    private void abrirModalAvisoPix(String mensagem) {
        if ((dialogPixPresencial != null && dialogPixPresencial.isShowing()) || !StatusSolicitacaoEnum.isSolicitacaoAtiva(this))
            return;
        dialogPixPresencial = ModalBottomSheet.show(
                this,
                mensagem,
                getString(R.string.descricao_pague_a_corrida_pix)
        );
    }

    /**
     * Closes gender, photo, credit and coupon modals, which make no sense once a request is
     * active.
     */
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

    /**
     * Sets up the marker-window wrapper with a 10 dp offset and the address-window manager, whose
     * windows follow camera moves. When the camera goes idle the window anchors are also
     * recomputed. Contextualisation runs now, or is deferred to onResume when the screen is
     * paused.
     */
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

    /**
     * Chooses the camera for the current request. An in-progress ride frames the taxi and the next
     * destination; an accepted or waiting one frames pickup and taxi; other states centre on
     * pickup. Without a request, or when no camera was built, it falls back to the base default
     * unless a dispatch animation owns the camera.
     */
    @Override
    public void setupDefaultCamera(boolean animate) {
        if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            CameraUpdate camera = null;
            if (StatusSolicitacaoEnum.isEmAndamento(this)) {
                LatLng latLngTaxi = new LatLng(solObj.getLat_taxi(), solObj.getLng_taxi());
                LatLng latLngDestino = null;

                // The first active stop with a valid position is the next destination; without
                // stops the desired destination is used.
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

                // Bounds include the taxi, the route and the destination, padded by 45 dp.
                // Example: at density 2.0 the padding is 90 px. While the activity is still being
                // created it just centres on the taxi.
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
                // Centres on pickup when its position is valid and either dynamic search is off
                // and the request is not dispatching, or the caller asked for animation.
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
                // Accepted or waiting rides frame pickup and taxi, plus the driver's destination
                // while waiting and the route when one exists.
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

    /**
     * Fetches the client's current ride from the server. The progress bar shows while there is no
     * GPS fix, and the dispatch animation state is reset. A failed send or response retries every
     * 10 s. Success reconciles the saved request, contextualises the screen and handles the
     * response as a push.
     */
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
                                // When the server has no ride or a different id, the saved request
                                // and its address are deleted before anything else is applied.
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
                                        // The server data is not applied when its first event is
                                        // older than 3600 as measured by
                                        // Util.calcularIntervaloTempo and its status is inactive.
                                        // Any exception in this test also treats the data as old.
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
                                        // An invalid origin is filled from the ride's pickup, so
                                        // later code has a position to work with.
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
                            // The retry countdown text shows the same 10 s used for the delay.
                            int qtdSegundos = 10;
                            txtAtualizando.setText(getResources().getString(R.string.novaTentativa) + " " + String.valueOf(qtdSegundos) + "s");
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    contextualizacaoInicial();
                                }
                            }, qtdSegundos * 1000);
                        } else {
                            // criandoActivity is cleared only after a successful fetch, so every
                            // retry still counts as the first access.
                            boolean isPimeiroAcesso = criandoActivity;
                            criandoActivity = false;
                            contextualizarAmbiente(isPimeiroAcesso);

                            // Tratar notificação após contextualização do ambiente
                            tratarNotificacao(contextualizacaoObj.getResponse());
                        }
                    }

                    // Empty, cancelled, finished and not-attended statuses count as inactive. Any
                    // exception also returns true.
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
        // enviar returning false means the request was not sent, so the retry is scheduled here,
        // since the callback will not run.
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

    /**
     * Rebuilds the screen from the saved request. With no status it resets. While dispatching it
     * sets up the search UI. For inactive or ended requests it clears the request, warns about
     * driver cancellations, relocates once and may prompt for CPF. Active rides get their sheets
     * and polling. A finished ride opens the rating screen.
     */
    private void contextualizarAmbiente(boolean isPrimeiroAcessoParaContextualizar) {
        boolean isSolicitacaoFinalizada = true;
        Boolean od = false;
        // isSolicitacaoFinalizada ends true exactly when the saved request has a non-empty status,
        // and false when there is none.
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
            // While dispatching, the popup is closed without registering an action and the status
            // message and spinner appear. The route recalculation counter restarts for the new
            // request.
            if (StatusSolicitacaoEnum.isSolicitacaoDespachando(this)) {
                registrarAcao = false;
                isNPSAberto = false;
                fecharModalPopup(true);
                txtAtualizando.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
                customProgressBar.setVisibility(View.VISIBLE);

                solObj.reiniciarQtdRotaRecalculada();

                // With dynamic search the waiting sheet replaces the status bar, and the camera
                // sequence starts unless it is already running. Address windows are created for
                // pickup and destination, and their measured sizes are kept for anchor placement.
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
                // A driver framing that was deferred because markers were missing or an animation
                // was running is retried here.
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

        // A finished ride keeps its request and driver ids for the rating screen, which is opened
        // at the end of this method, before the saved request is deleted.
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
            // After a finished or cancelled ride the saved origin, area configuration position and
            // coupon are cleared, and client data is refreshed.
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

            // Shown only for driver-side cancellations with a reason, once per request id. When a
            // fee applies, it is formatted in the client's currency on a new line.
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
                // An unattended request collapses the waiting sheet and reopens the request screen
                // flagged to ask again.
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

            // The relocation runs once per request id, guarded by the static set, and turns the
            // camera back north.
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
            // Polling stops and the request and its address are deleted. From here on the screen
            // behaves as if no request existed.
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

            // isModalCPFVisible is set when a GPS or location dialog is on screen, so the CPF
            // prompt waits instead of stacking on top.
            if ((dialogAvisoGps != null && dialogAvisoGps.isShowing())
                    || (this.alertaLocalizacaoDialog != null && this.alertaLocalizacaoDialog.isShowing())) {
                isModalCPFVisible = true;
            }

            // The CPF is requested automatically only when the rating screen is not about to open,
            // the CPF is required and empty, the user did not choose later, no location dialog
            // shows and a fix exists.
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

            // Detail polling starts only with the app in the foreground; onPause stops it for
            // inactive requests.
            if (ManagerUtil.isApplicationInForeground(this)) {
                mc.startDetalhePolling(this);
            }
        }

        // The location is refreshed for a new origin, the first access or a just-ended request,
        // and the origin's new flag is cleared using od, which is false.
        if (objEnderecoOrigem.isNovo() || isPrimeiroAcessoParaContextualizar || reiniciarLocalizacao) {
            refreshLocalizacao(true);
            objEnderecoOrigem.setNovo(od);
        }

        boolean temSolicitacao = StatusSolicitacaoEnum.isEmAndamento(this);
        if (!temSolicitacao) {
            mostrarPassageiroMarker(false);
        }

        // The tab bar appears only when a marketplace URL is configured and no request is active.
        if (clienteObj.getPainelPersonalizado() != null && !Util.ehVazio(clienteObj.getPainelPersonalizado().getUrlMarketplace()) && !StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            clTabBar.setVisibility(View.VISIBLE);
            StyleUtil.configurarEstiloTabBar(true, this);
        } else {
            clTabBar.setVisibility(View.GONE);
        }

        if (!isSolicitacaoFinalizada) {
            // Posted so the sheet heights are measured before the padding is computed.
            handler.post(() -> updateMapPadding(getBottomSheetHeight()));
        }

        if (exibirAvaliacao) {
            isAvaliacaoAberto = true;
            showInAppReview = true;
            final String sID = idSolicitacao;
            final String tID = idTaxista;
            // Opened after 1 s with the request id in EXTRA_INITIAL_INTENTS and the driver id in
            // EXTRA_INTENT, using request code 3.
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
        // The photo is asked for only when photos are enabled, none exists and no request is
        // active, and then only if it was removed, is required, or has never been asked for.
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

    protected void doCancelamentoButtonPressed() {
        doCancelamentoButtonPressed(false);
    }

    /**
     * Cancelling is allowed only while dispatching, awaiting release or awaiting payment; in any
     * other status the tap is ignored.
     */
    protected void doCancelamentoButtonPressed(boolean forcaSair) {
        if (!StatusSolicitacaoEnum.isSolicitacaoDespachando(this) && !StatusSolicitacaoEnum.isAguardandoLiberacao(solObj)
                && !StatusSolicitacaoEnum.isAguardandoPagamento(this)) { // NOSONAR
            // Permitir cancelar apenas nos status iniciais
            return;
        }

        iniciarCancelamento();
    }

    protected void doDetalhesButtonPressed() {
        // Ride details open only for accepted requests.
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

        // The chosen gender is sent as an update operation. Success saves it locally, marks the
        // modal done and shows the success alert. Failure shows the error alert and sets
        // erroAtualizacaoGenero. Both outcomes continue with verificarPendentes.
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

    /**
     * True when a positive first-request coupon discount is configured.
     */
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
        // The first-time flag is cleared as soon as the modal opens, so that reason alone never
        // shows it twice.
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

        // Adding a photo launches the capture screen through the launcher, and dismissing
        // continues the pending checks. Both mark the modal as shown for this instance.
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
        // Each of the three actions marks the credit notice as seen before acting. The primary one
        // starts the destination search when nothing else is pending, the second opens the credit
        // statement, and closing continues the pending checks.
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
        // Returns null for a missing or non-positive value, and no dialog is built.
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
        // The amount is formatted with the default locale and two decimals after the currency
        // code. Example: code "X" and 10.5 give "X10.50" under an English locale.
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

        // The dialog is returned even when the activity is finishing and it was not shown.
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
        // Both buttons mark the coupon modal as shown for this instance. The primary button also
        // starts the destination search unless something else is pending.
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
        // Returns null for a missing or non-positive value.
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
        // The limit line appears only for a positive limit, formatted with the currency code and
        // two decimals.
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
        // Coupons have no wallet link, so the secondary button of the shared layout is hidden.
        btnSecondary.setVisibility(View.GONE);

        dialog.setOnCancelListener(DialogInterface::dismiss);

        // Not shown while paused or finishing, but still returned.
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
        // When shown with animation, the alert slides to twice the header-alert dimension, plus
        // the no-internet bar's height when that bar is visible. When hidden with animation it
        // slides back to 0 or just below that bar.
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
            // The title depends on whether the alert reports a photo or a profile update. The
            // check icon and the green background appear only on success.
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
            // A hide without animation resets the alert immediately.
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
        // Position and alpha are reset so the next showing starts from the top, fully opaque.
        clAlertaAtualizacaoCadastro.setVisibility(View.GONE);
        clAlertaAtualizacaoCadastro.setTranslationY(0f);
        clAlertaAtualizacaoCadastro.setAlpha(1f);
    }

    /**
     * isShown keeps the spinner from being started twice. Hiding waits 1500 ms so the spinner
     * stays up while the map settles, then the static GPS icon returns.
     */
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

	/**
	 * Resets the dispatch animation state. Both services are created once and reused. The reasons
	 * are fetched from the server only the first time; later attempts open the dialog directly
	 * from the cache.
	 */
	private void iniciarCancelamento() {
		jaAnimouAceite = false;
		statusAnimacaoDinamizar = 0;
		jaAnimouPendente = false;
		if(cancelarService == null) {
			cancelarService = new CancelarCorridaPassageiroService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(msgErro != null) {
								Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
							} else if(resposta != null && ((DefaultObj)resposta).isSuccess()) {
								AnalyticsUtil.logRideCancelEvent(MainPassageiroActivity.this, solObj.getEstimativa_valor());

								solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
								solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
								solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
								solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
								solObj.salvar(MainPassageiroActivity.this);
								String motivo = motivoEscolhido != null ? motivoEscolhido.getMotivo() : "vazio";
								LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Solicitação cancelada pelo passageiro - " + motivo);
								contextualizarAmbiente();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										obterAvaliacoesPendentes();
									}
								}, 1000);
							}
						}
					});
				}
			});
		}
        
        if(motivoCancelamentoService == null) {
        	motivoCancelamentoService = new MotivoCancelamentoClienteService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(msgErro != null) {
								Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
							} else if(resposta != null) {
								MotivoCancelamentoObj obj = (MotivoCancelamentoObj)resposta;
								if(obj.isSuccess()) {
									motivosCancelamento = obj.getResponse();
									mostrarDialogoCancelamento();
								}
							}
						}
						
					});
				}
			});
        }
        
        if(motivosCancelamento == null) {
        	MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
        	obj.setCliente_id(clienteObj.getClienteID());
        	obj.setSolicitacao_id(solObj.getSolicitacaoID());
        	motivoCancelamentoService.enviar(obj);
        } else {
        	mostrarDialogoCancelamento();
        }
	}

    /**
     * Not shown when destroyed or already open. OK stays disabled until a reason is picked, and
     * each new dialog starts with no reason chosen.
     */
    private void mostrarDialogoCancelamento() {
		if(isDestroyed()) return;
    	if(dialogCancelamento != null && dialogCancelamento.isShowing()) return;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.cancelamento_dialog, null);
		
		TextView title = view.findViewById(R.id.title);
		title.setTypeface(Util.getCustomFontNextHeavy(this));
		
		TextView txtSubtitle = view.findViewById(R.id.subtitle);
		txtSubtitle.setTypeface(Util.getCustomFontMedium(this));
		if(StatusSolicitacaoEnum.isAguardandoPagamento(this)){
			txtSubtitle.setVisibility(View.GONE);
		}
		
		final Button btnOK = view.findViewById(R.id.btnOK);
		btnOK.setTypeface(Util.getCustomFontBold(this));
		StyleUtil.drawThemeColoredButton(this, btnOK);
		btnOK.setEnabled(false);
		
		builder.setView(view);
		dialogCancelamento = builder.create();

		final CancelamentoAdapter listAdapter = new CancelamentoAdapter(this, motivosCancelamento.getMotivos());
		ListView list = view.findViewById(R.id.list);
		list.setAdapter(listAdapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		motivoEscolhido = null;

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				btnOK.setEnabled(true);
				// The adapter's row id is used as the index into the reasons array.
				motivoEscolhido = motivosCancelamento.getMotivos()[(int)id];
				listAdapter.setSelectedItemPosition(position);
				listAdapter.notifyDataSetChanged();
			}
		});

		Button btnCancelar = view.findViewById(R.id.btnCancelar);
		btnCancelar.setTypeface(Util.getCustomFontBold(this));
		int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons act after the short animation time, so the press feedback is
				// visible. OK returns early if no reason is set, otherwise it sends the
				// cancellation and closes the dialog.
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(motivoEscolhido == null) return;
						
						CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();
						obj.setId(solObj.getSolicitacaoID());
						obj.setUser_id(configObj.getToken());
						obj.setCliente_id(clienteObj.getClienteID());
						obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
						cancelarService.enviar(obj);
						if(!isDestroyed() && dialogCancelamento.isShowing()) {
							dialogCancelamento.dismiss();
						}
					}
				}, duration);
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isDestroyed() && dialogCancelamento.isShowing()) {
							dialogCancelamento.dismiss();
						}
					}
				}, duration);
			}
		});

		dialogCancelamento.show();
    }

    /**
     * Validates the typed CPF locally. An invalid value shows a warning and reopens the dialog
     * with the same text. A valid one is sent as an update; success saves it and posts onFinish,
     * and a server error message reopens the dialog. "Later" only sets inserirCpfDepois.
     */
    public void mostrarDialogoCpf(String cpfPrincipal, @Nullable final Runnable onFinish) {

		if(dialogCpf != null && dialogCpf.isShowing()) return;

		final String cpf = cpfPrincipal;
		
		dialogCpf = Util.showEditTextDialog(this,
                R.string.exigir_cpf_passageiro_title,
                R.string.exigir_cpf_passageiro_message,
			cpf,
                R.string.salvar, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
				if(resposta == null) return;
				
				final String cpf = (String) resposta;

				if(!Util.validarCpf(MainPassageiroActivity.this, cpf)){
					Util.showMessageAviso(MainPassageiroActivity.this, R.string.cpfinvalido, new ICallback() {
						@Override
						public void callback(String msgErr, Serializable response) {
							mostrarDialogoCpf(cpf, onFinish);
						}
					});

				} else {

					Util.hideKeyboard(txtAtualizando);
					AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(MainPassageiroActivity.this, new ICallback() {
						@Override
						public void callback(String msgErr, Serializable response) {
							if(response != null && ((TratarPassageiroObj)response).isSuccess()) {
								clienteObj.setCpf(cpf);
								clienteObj.salvar(MainPassageiroActivity.this);
								if(onFinish != null) {
									handler.post(onFinish);
								}
							} else if(!Util.ehVazio(msgErr)) {
								Util.showMessageAviso(MainPassageiroActivity.this, msgErr, new ICallback() {
									@Override
									public void callback(String msgErro, Serializable resposta) {
										mostrarDialogoCpf(cpf, onFinish);
									}
								});
							}
						}
					});
					TratarPassageiroObj obj = new TratarPassageiroObj();
					obj.setUser_id(configObj.getToken());
					obj.setLogin(clienteObj.getEmail());
					obj.setCpf(cpf);
					obj.setOp("update");
					service.enviar(obj);
				}
            }
        }, R.string.depois, new ICallback() {
			@Override
			public void callback(String msgErr, Serializable response) {
				inserirCpfDepois = true;
			}
		});
		
		// The field accepts digits only, and every change is passed to Util.formatarEditTextCpf
		// for formatting.
		final EditText input = dialogCpf.findViewById(R.id.editText);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.addTextChangedListener(new TextWatcher() {
    		public void afterTextChanged(Editable editable) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.formatarEditTextCpf(
						s, start, before, count, input, MainPassageiroActivity.this);
			}
        });
	}
    
    @Override
	protected void doConfigPressed() {
    	if(existemPendencias()) return;
    	
    	// The profile alert is hidden so it does not remain after returning from settings.
    	ocultarAlertaCadastroAtualizado();
		Intent intent = new Intent(this, ConfiguracaoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	@Override
	protected void doHistoricoPressed() {
		Intent intent = new Intent(this, MinhasCorridasActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}

	@Override
	protected void doFavoritosPressed() {
		Intent intent = new Intent(this, MeusTaxistasFavoritosActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}

	@Override
	protected void doHeaderBtnDireitoPressed() {
		// With the notification center enabled the button opens it; otherwise it opens messages
		// with CLEAR_TOP so an existing messages screen is reused.
		if(existemPendencias()) return;

		Intent intent;
		if (clienteObj.isExibirCentralNotificacoes()) {
			intent = new Intent(this, CentralNotificacoesActivity.class);
		} else {
			intent = new Intent(this, MensagensActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	@Override
	public boolean notificationCallback(final Object responseObj) {
		if(responseObj instanceof DetalhesCorridaClienteObj) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj)responseObj;
					if(obj.isSuccess()) {
						tratarNotificacao(obj.getResponse());
					} else {
						LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj.getResponse(), "success false");
						contextualizacaoInicial();
					}
				}
			});
			return true;
		} else if(responseObj instanceof PushPayloadObj) {
			PushPayloadObj obj = (PushPayloadObj)responseObj;
			if(GCMConstants.isMensagemNova(obj)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if((StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)) && (dialogNovaMensagem == null || !dialogNovaMensagem.isShowing())){
							AlertDialog.Builder dialog = new AlertDialog.Builder(MainPassageiroActivity.this, R.style.CustomDialog);
							dialog.setIcon(R.drawable.ic_launcher);
							dialog.setTitle(R.string.app_name);
							dialog.setMessage(R.string.conversaNovaMensagem);
							dialog.setPositiveButton(R.string.ver_agora, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MainPassageiroActivity.this, MensagensActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
								}
							});
							dialog.setNegativeButton(R.string.depois, null);

							dialogNovaMensagem = dialog.create();
							dialogNovaMensagem.show();
						}

						atualizarNovaMensagemAlert();
						
						if(dadosCorridaFragment != null && dadosCorridaFragment.isVisible()) {
							dadosCorridaFragment.atualizarMensagens();
						}
					}
				});
				return true;
			} else if(GCMConstants.isNotificarPixPresencial(obj)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						abrirModalAvisoPix(((PushPayloadObj)responseObj).getMessage());
					}
				});
				return true;
				
			}
		} else {
			contextualizacaoInicial();
		}
		return false;
	}

    /**
     * Trata de acordo com o status da corrida.
     */
    protected void tratarNotificacao(final DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
        // Applies a ride update. A different id or an empty status falls back to the full fetch. A
        // status change removes the route, except when going from EM_ESPERA back to ACEITO. After
        // limparMapa(false), the matching drawing method runs and the screen is contextualised.
        if (obj == null) {
            return;
        }

        this.registroEnum = null;
        if (obj.getRegistroCorrida() != null && obj.getRegistroCorrida().getRegistro() != null) {
            if (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(obj.getRegistroCorrida().getRegistro())) {
                registroEnum = RegistroCorridaEnum.CHEGADA_AO_LOCAL;
            } else if (RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU.getData().equals(obj.getRegistroCorrida().getRegistro())) {
                registroEnum = RegistroCorridaEnum.TAXI_MARCA_PASSAGEIRO_ENTROU;
            }
        }
            
        if (!obj.getId().equals(solObj.getSolicitacaoID()) || obj.getStatusSolicitacao() == null
                || Util.ehVazio(obj.getStatusSolicitacao().getStatus())) {
            handler.post(new Runnable() {
                public void run() {
                    contextualizacaoInicial();
                }
            });
            return;
        }

        if (!Util.ehVazio(obj.getStatusSolicitacao().getStatus())) {
            StatusSolicitacaoEnum statusSolicitacao = StatusSolicitacaoEnum.getEnumData(obj.getStatusSolicitacao().getStatus());
            if ((rotaManager.possuiRota() || rotaManager.possuiLinha()) && currentStatus != statusSolicitacao) {
                if (statusSolicitacao == StatusSolicitacaoEnum.ACEITO && currentStatus == StatusSolicitacaoEnum.EM_ESPERA) {
                    // Mantem Polyline
                } else {
                    rotaManager.removerPolyline(getGoogleMapController(), false);
                }
            }
            currentStatus = statusSolicitacao;
        } else {
            currentStatus = null;
        }

        limparMapa(false, new Runnable() {
            @Override
            public void run() {
                if (!hasGoogleMapController()) {
                    if (StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)) {
                        LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Deixando de atualizar a posição porque o mapa não está carregado ainda");
                    }
                    LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj, "sem mapa");
                    return;
                }

                // An accepted ride resets the dispatch animation and draws the approaching driver.
                if (StatusSolicitacaoEnum.ACEITO == currentStatus) {
                    jaAnimouAceite = false;
                    jaAnimouPendente = false;
                    statusAnimacaoDinamizar = 0;
                    taxiAcaminho(obj);
                    primeiraVezEmAndamento = true;
                } else if (StatusSolicitacaoEnum.EM_ESPERA == currentStatus) {
                    // While waiting, the driver's destination is also marked with a square marker.
                    taxiAcaminho(obj);
                    mostrarEnderecoFinalizandoCorrida(obj);    //Marca o Marcador quadrado do Google Maps, onde está o endereço final //
                    primeiraVezEmAndamento = true;
                } else if (StatusSolicitacaoEnum.EM_ANDAMENTO == currentStatus) {
                    corridaEmAndamento(obj);
                } else if (StatusSolicitacaoEnum.AGUARDANDO_ACEITE == currentStatus) {
                    // Called drivers are drawn first. With dynamic search, the dispatch sequence
                    // starts if it has not run yet; otherwise the drivers are reframed.
                    mostrarTaxistasChamados(obj);

                    if(clienteObj.isDinamizarBuscaPorMotoristas()) {
                        if (!jaAnimouAceite && !isAnimandoAceite) {
                            dinamizarSolicitacaoDespachando();
                        } else {
                            dinamizarTaxistasAguardandoAceite();
                        }
                    }

                    primeiraVezEmAndamento = true;
                } else if (StatusSolicitacaoEnum.DISTRIBUINDO == currentStatus || StatusSolicitacaoEnum.PENDENTE == currentStatus) {
                    // Pending and distributing requests show pickup and the dispatch drivers. The
                    // pending framing runs only once per request.
                    mostrarEnderecoPartida();
                    exibirTaxistasProximosCategoria();

                    if(clienteObj.isDinamizarBuscaPorMotoristas()) {
                        if (!jaAnimouAceite && !isAnimandoAceite && StatusSolicitacaoEnum.DISTRIBUINDO == currentStatus) {
                            dinamizarSolicitacaoDespachando();
                        } else if (!jaAnimouPendente && StatusSolicitacaoEnum.PENDENTE == currentStatus) {
                            jaAnimouPendente = true;
                            dinamizarEnderecosETaxistasProximos();
                        }
                    }
                    
                } else {
                    // Any other status resets the animation and driver counters.
                    jaAnimouAceite = false;
                    jaAnimouPendente = false;
                    statusAnimacaoDinamizar = 0;
                    if (taxiConfirmadoMarker != null) {
                        taxiConfirmadoMarker.hideInfoWindow();
                    }
                    qtdTaxisChamados = 0;
                    primeiraVezEmAndamento = true;
                }

                contextualizarAmbiente();
            }
        });
    }

    private void mostrarEnderecoFinalizandoCorrida(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {

        // The options are cleared so desenharMarcadoresEnderecos does not re-add a marker from an
        // earlier ride. GPSDataObj takes longitude before latitude, here and throughout.
        destinoTaxiMarkerOption = null;

        /*
         * Mostra o destino informado pelo táxi
         */

        if (obj.getLat_destino_taxi() != null && obj.getLng_destino_taxi() != null) {

            GPSDataObj currentGPSTaxi = new GPSDataObj(obj.getLng_destino_taxi(), obj.getLat_destino_taxi());
            if (destinoTaxiMarker != null) {
                destinoTaxiMarker.setPosition(currentGPSTaxi.getLatLng());
            } else {
                try {
                    Drawable d = Util.generateMarker(this, R.layout.item_marcador_quadrado_colorido);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                    Bitmap b = bitmapDrawable.getBitmap();
                    destinoTaxiMarkerOption = new MarkerOptions().position(currentGPSTaxi.getLatLng()).anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(b));
                    destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
                } catch (Throwable t) {
                    CrashUtil.logException(t);
                }
            }
        }
    }
    
    /**
     * Draws the drivers from the first event, keyed 0..n-1, and records the one nearest to pickup.
     * The array holds one extra slot for pickup. Example: 3 drivers fill slots 0-2 and pickup
     * takes slot 3. Without a pickup latitude the last driver is repeated in that slot.
     */
    private void mostrarTaxistasChamados(DetalhesCorridaClienteObj.DetalhesCorridaJson obj) {
        removerTaxistasDespachando();

        if (obj.getEventoSolicitacaos() == null || obj.getEventoSolicitacaos().length == 0) {
            return;
        }

        DetalhesCorridaClienteObj.EventoSolicitacao eventoSolicitacao = obj.getEventoSolicitacaos()[0];

        LatLng[] latLngTaxistas = new LatLng[eventoSolicitacao.getTaxistaEventoSolicitacaos().length + 1];
        int index = 0;

        GoogleMap mMap = getGoogleMapController();

        this.removerTaxistasAguardandoAceite();
        latLngMotoristaMaisProximo = null;
        try {
            int c = 0;
            double menorDistancia = Double.POSITIVE_INFINITY;
            for (DetalhesCorridaClienteObj.EventoSolicitacao.TaxistaEventoSolicitacao t : eventoSolicitacao.getTaxistaEventoSolicitacaos()) {
                GPSDataObj currentGPSTaxi = new GPSDataObj(t.getLng(), t.getLat());
                
                double distanciaCS = SphericalUtil.computeDistanceBetween(currentGPSTaxi.getLatLng(), new LatLng(obj.getLat_partida(), obj.getLng_partida()));
                if (distanciaCS < menorDistancia) {
                    menorDistancia = distanciaCS;
                    latLngMotoristaMaisProximo = currentGPSTaxi.getLatLng();
                }

                Marker marker = mMap.addMarker(new MarkerOptions().position(currentGPSTaxi.getLatLng()).anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f)
                        .icon(Util.getBitmapDescriptorCondutor(this, false)));
                aguardandoAceiteMarkers.put(c, marker);
                c++;
                latLngTaxistas[index] = new LatLng(t.getLat(), t.getLng());
                index++;
            }
        } catch (Throwable t) {
            CrashUtil.logException(t);
            return;
        }
        /*
         * Mostra o endereço de partida.
         */

        enderecoMarkerOption = null;
        if (solObj.getEndereco().getLat() != null) {
            GPSDataObj currentGPSTaxi = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
            mostrarEnderecoPartida();
            latLngTaxistas[index] = currentGPSTaxi.getLatLng();
        } else if (index > 0) {
            latLngTaxistas[index] = latLngTaxistas[index - 1];
        }

        // Zooms only when the number of called drivers changes, and never with dynamic search,
        // whose own sequence owns the camera.
        if (qtdTaxisChamados != eventoSolicitacao.getTaxistaEventoSolicitacaos().length) {
            qtdTaxisChamados = eventoSolicitacao.getTaxistaEventoSolicitacaos().length;
            if(!clienteObj.isDinamizarBuscaPorMotoristas()) {
                zoomSpan(0, latLngTaxistas);
            }
        }
    }

    /**
     * Frames pickup and every waiting driver with 96 dp of padding over 3 s. With no drivers yet,
     * or while another animation runs, it sets precisaDinamizarTaxistas so contextualizarAmbiente
     * tries again.
     */
    private void dinamizarTaxistasAguardandoAceite() {
        if (aguardandoAceiteMarkers.size() > 0 && !isAnimandoAceite) {
            precisaDinamizarTaxistas = false;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (enderecoMarker != null && enderecoMarker.getPosition() != null) {
                builder.include(enderecoMarker.getPosition());
            }

            int padding = (int) getResources().getDimension(R.dimen.dimen_96dp);
            for (int c = 0; c < aguardandoAceiteMarkers.size(); c++) {
                if (aguardandoAceiteMarkers.get(c) != null && aguardandoAceiteMarkers.get(c).getPosition() != null) {
                    builder.include(aguardandoAceiteMarkers.get(c).getPosition());
                }
            }

            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            getGoogleMapController().animateCamera(cu, 3000, null);
        } else {
            precisaDinamizarTaxistas = true;
        }
    }

    /**
     * Mostra o endereço de partida da corrida no Google Maps.
     */

    private void mostrarEnderecoPartida() {

        // During a request the pickup uses the layout marker anchored at 0.85. Otherwise it uses
        // the user pin anchored at its centre. An existing marker is updated rather than replaced.
        float marcadorEnderecoPartidaHeight;
        BitmapDescriptor icon;

        enderecoMarkerOption = null;
        if (solObj.getEndereco().getLat() != null) {
            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(MainPassageiroActivity.this)) {
                marcadorEnderecoPartidaHeight = 0.85f;
                Drawable d = Util.generateMarker(this, R.layout.item_marcador_partida);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                Bitmap b = bitmapDrawable.getBitmap();
                icon = BitmapDescriptorFactory.fromBitmap(b);
            } else {
                marcadorEnderecoPartidaHeight = 0.5f;
                icon = ManagerUtil.getUserPinMarkerIcon(this);
            }
            GPSDataObj currentGPSTaxi = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());
            if (enderecoMarker != null) {
                enderecoMarker.setPosition(currentGPSTaxi.getLatLng());
                enderecoMarker.setIcon(icon);
                enderecoMarker.setAnchor(0.5f, marcadorEnderecoPartidaHeight);
            } else {
                try {
                    enderecoMarkerOption = new MarkerOptions().position(currentGPSTaxi.getLatLng()).anchor(0.5f, marcadorEnderecoPartidaHeight)
                            .icon(icon);
                    enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
                } catch (Throwable t) {
                    CrashUtil.logException(t);
                }
            }
        }
    }

    /**
     * Mostra o endereço de destino no Google Maps.
     */
    private void mostrarEnderecoDestino() {

        // Adds or moves the destination marker when the map exists and the saved request has a
        // destination position.
        if (getGoogleMapController() != null) {
            if (solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null) {

                LatLng endereco_destino_passageiro = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
                if (destinoPassageiroMarker != null) {
                    destinoPassageiroMarker.setPosition(endereco_destino_passageiro);
                } else {

                    Drawable d = Util.generateMarker(this, R.layout.item_marcador_destino);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                    Bitmap b = bitmapDrawable.getBitmap();
                    destinoPassageiroMarkerOption = new MarkerOptions().position(endereco_destino_passageiro).anchor(0.5f, 0.88f)
                            .icon(BitmapDescriptorFactory.fromBitmap(b));
                    destinoPassageiroMarker = getGoogleMapController().addMarker(destinoPassageiroMarkerOption);
                }
            }
        }
    }

    /**
     * Advances the dispatch camera sequence by its stage. Stage 0 zooms to pickup, or stops when
     * there is no pickup marker. Stage 1 with a destination, or stage 3, frames everything.
     * Otherwise, while awaiting acceptance, it frames the drivers. Nothing happens while the
     * activity is still being created.
     */
    private void dinamizarSolicitacaoDespachando() {
        if (getGoogleMapController() != null) {
            if (!criandoActivity) {

                // While distributing, gestures and the GPS button are off so the user cannot
                // interrupt the sequence.
                if (StatusSolicitacaoEnum.isDistribuindo(this)) {
                    super.disabledGesture();
                    layGps.setVisibility(View.GONE);
                }
                isAnimandoAceite = true;

                mostrarEnderecoDestino();

                if (statusAnimacaoDinamizar == 0) {
                    if (enderecoMarker != null) {
                        dinamizarEnderecoPartida();
                    } else {
                        isAnimandoAceite = false;
                    }
                } else if ((statusAnimacaoDinamizar == 1 && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado())
                ) || statusAnimacaoDinamizar == 3) {
                    dinamizarEnderecosETaxistasProximos();
                } else if(StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)){
                    dinamizarTaxistasAguardandoAceite();
                }
            }
        }
    }


    /**
     * Zooms to pickup at level 17 over 3 s. On finish it moves to the destination or, without one,
     * ends the sequence and frames drivers or everything nearby. A cancelled animation gives back
     * gestures and the GPS button without advancing the stage.
     */
    private void dinamizarEnderecoPartida() {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(enderecoMarker.getPosition()).zoom(17).bearing(0).tilt(0).build();
        getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                statusAnimacaoDinamizar = 1;
                if (solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null) {
                    dinamizarEnderecoDestino();
                } else {
                    jaAnimouAceite = true;
                    isAnimandoAceite = false;
                    MainPassageiroActivity.super.enabledGesture();
                    layGps.setVisibility(View.VISIBLE);

                    if(StatusSolicitacaoEnum.isAguardandoAceite(MainPassageiroActivity.this)) {
                        dinamizarTaxistasAguardandoAceite();
                    } else if(StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)){
                        dinamizarEnderecosETaxistasProximos();
                    }
                }
            }

            @Override
            public void onCancel() {
                MainPassageiroActivity.super.enabledGesture();
                layGps.setVisibility(View.VISIBLE);
                isAnimandoAceite = false;
            }
        });
    }

    /**
     * Makes sure the destination marker exists before both points are framed.
     */
    private void dinamizarEnderecoDestino() {
        LatLng endereco_destino_passageiro = new LatLng(solObj.getEndereco_desejado().getLat(), solObj.getEndereco_desejado().getLng());
        if (destinoPassageiroMarker != null) {
            destinoPassageiroMarker.setPosition(endereco_destino_passageiro);
        } else {
            this.mostrarEnderecoDestino();
        }

        this.dinamizarExibicaoPartidaDestino();
    }

    /**
     * Frames pickup and destination with 96 dp over 3 s. It then records stage 2 for pending and 3
     * otherwise, and 500 ms later gives control back and frames the drivers. Both markers must
     * exist.
     */
    private void dinamizarExibicaoPartidaDestino() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(enderecoMarker.getPosition());
        int padding = (int) getResources().getDimension(R.dimen.dimen_96dp);
        builder.include(destinoPassageiroMarker.getPosition());

        LatLngBounds bounds = builder.build();
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        getGoogleMapController().animateCamera(cu, 3000, new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
                    statusAnimacaoDinamizar = 2;
                } else {
                    statusAnimacaoDinamizar = 3;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainPassageiroActivity.super.enabledGesture();
                        layGps.setVisibility(View.VISIBLE);

                        if (StatusSolicitacaoEnum.isSolicitacaoPendente(MainPassageiroActivity.this)) {
                            jaAnimouPendente = true;
                        } else {
                            jaAnimouAceite = true;
                        }
                        isAnimandoAceite = false;
                        dinamizarTaxistasAguardandoAceite();
                    }
                }, 500);
            }

            @Override
            public void onCancel() {
                MainPassageiroActivity.super.enabledGesture();
                layGps.setVisibility(View.VISIBLE);
                isAnimandoAceite = false;
            }
        });
    }

    /**
     * Frames pickup, destination and every dispatch driver with 50 dp of padding. Without any
     * valid point it only logs, because LatLngBounds.Builder.build throws when no point was
     * included.
     */
    private void dinamizarEnderecosETaxistasProximos() {

        // Reúno o endereço, o destino e os taxistas próximos em um único LatLngBounds
        boolean possuiLatlngs = false;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Se possui um endereço, adiciono ele ao construtor de LatLngBounds
        if (enderecoMarker != null && !Util.invalidPosition(enderecoMarker.getPosition())) {
            builder.include(enderecoMarker.getPosition());
            possuiLatlngs = true;
        }

        if (destinoPassageiroMarker != null && !Util.invalidPosition(destinoPassageiroMarker.getPosition())) {
            builder.include(destinoPassageiroMarker.getPosition());
            possuiLatlngs = true;
        }

        // Se possui taxistas próximos, adiciono todos eles ao construtor de LatLngBounds
        for (Marker latM : despachandoMarkers.values()) {
            if (!Util.invalidPosition(latM.getPosition())) {
                builder.include(latM.getPosition());
                possuiLatlngs = true;
            }
        }

        if (possuiLatlngs) {

            // Recupero a dimensão para adicionar o padding ao mapa apresentado
            int padding = (int) getResources().getDimension(R.dimen.dimen_50dp);

            // Enquadro todos os pontos reunidos na câmera do mapa
            getGoogleMapController().animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        } else {
            CrashUtil.logException(new Exception("Tentativa de construir LatLngBounds sem coordenada"));
        }
    }

    /**
     * Retries failed zooms with a growing delay: 0, then 300, 330, 363 and 399 ms. The next value,
     * 438, exceeds 400, so at most five attempts are made.
     */
    private synchronized void zoomSpan(final int delay, final LatLng[] points, boolean focarPrimeiroPonto) {
        if (delay > 400)
            return;

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    GPSDataObj.zoomSpan(points, getGoogleMapController(), 70, 200, true, focarPrimeiroPonto);
                } catch (Exception e) {

                    int tentarNovamente = delay == 0 ? 300 : (int) (delay * 1.10);

                    zoomSpan(tentarNovamente, points, focarPrimeiroPonto);
                }

            }
        }, delay);
    }

    private void zoomSpan(int delay, final LatLng[] points) {
        zoomSpan(delay, points, false);
    }

    /**
     * Removes the pickup address window. With taxi coordinates the driver is drawn on the next
     * loop pass; without them the update is only logged.
     */
    private void taxiAcaminho(final DetalhesCorridaClienteObj.DetalhesCorridaJson temp) {

        if (enderecoMarker != null && enderecoViewManager != null) {

            enderecoViewManager.removeMarkerView(enderecoMarker);

            enderecoMarker.hideInfoWindow();

        } else {
            CrashUtil.logException(new Exception("enderecoViewManager ou enderecoMarker não inicializados ainda"));
        }

        Double lat_taxi = temp.getLat_taxi();
        Double lng_taxi = temp.getLng_taxi();

        if (lat_taxi != null && lng_taxi != null) {

            layLocationContent.setClickable(false);

            handler.post(() -> desenharTaxiChegando(temp, true));

            atualizarNovaMensagemAlert();

            return;
        }

        LogDesenhoMarcadorService.log(this, temp, "latlng nulas");
    }

    /**
     * Rebuilds the pickup options from the saved request, places the taxi with animation and then
     * the address markers. The default camera is applied only when the ride has no event record.
     */
    private void desenharTaxiChegando(DetalhesCorridaClienteObj.DetalhesCorridaJson jsonResp, boolean localRequisitado) {

        if (!hasGoogleMapController()) {
            return;
        }

        BitmapDescriptor icone = null;

        // Limpando a option para não usar os dados do passado
        enderecoMarkerOption = null;

        // Preparando a option com o endereço correto
        if (solObj.getEndereco().getLat() != null) {

            GPSDataObj gps = new GPSDataObj(solObj.getEndereco().getLng(), solObj.getEndereco().getLat());

            LatLng coordenadas = new LatLng(solObj.getEndereco().getLat(), solObj.getEndereco().getLng());

            float ancora = 0.5f;

            if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
                Bitmap bmp = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_partida)).getBitmap();

                icone = BitmapDescriptorFactory.fromBitmap(bmp);

                ancora = 0.85f;

            } else {
                icone = ManagerUtil.getUserPinMarkerIcon(this);
            }

            try {
                enderecoMarkerOption = new MarkerOptions().position(gps.getLatLng()).anchor(0.5f, ancora).icon(icone);
            } catch (Throwable e) {
                LogDesenhoMarcadorService.log(this, jsonResp, "exception");
                CrashUtil.logException(e);
                return;
            }
        }

        desenharMarcadoresTaxiConfirmado(new LatLng(jsonResp.getLat_taxi(), jsonResp.getLng_taxi()), true, jsonResp.getApiOrigem());

        desenharMarcadoresEnderecos();

        // Sem registro de corrida, reposiciono a câmera padrão
        if (solObj.getRegistroCorrida() == null || Util.ehVazio(solObj.getRegistroCorrida().getRegistro())) {
            setupDefaultCamera(true);
        }

    }

    /**
     * Fills the driver panel during an active request: model with colour, plate, a label by
     * vehicle type, and status title and subtitle. An accepted ride shows its arrival text once
     * the driver has arrived or is nearby. Otherwise it shows the ETA, as does a waiting ride.
     */
    private void updateInfoCorrida() {

        if (!StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
            return;
        }

        String modelo;
        String placa;
        String nomeCondutor;

        if (solObj.getTaxista() != null && solObj.getTaxista().getVeiculo() != null) {
            DetalhesCorridaClienteObj.Veiculo veiculo = solObj.getTaxista().getVeiculo();
            modelo = veiculo.getModelo();

            // Adicionando a cor, se existir
            if (!Util.ehVazio(veiculo.getNome_cor())) {
                modelo += " (" + veiculo.getNome_cor() + ")";
            }

            placa = veiculo.getPlaca();
            nomeCondutor = solObj.getTaxista().getNomeReduzido();
        } else {
            modelo = "";
            placa = "";
            nomeCondutor = "";
        }

        layDadosMotorista.setVisibility(RelativeLayout.VISIBLE);

        txtVeiculoModelo.setText(modelo);

        layLocationContent.setClickable(true);

        // Rótulo do condutor conforme o tipo de serviço
        if (Util.isMotoTaxi(this)) {
            txtCondutorLabel.setText(R.string.moto_condutor);
        } else if (Util.isTaxiExecutivo(this)) {
            txtCondutorLabel.setText(R.string.carro_condutor);
        } else {
            txtCondutorLabel.setText(R.string.taxi_condutor);
        }
        txtCondutorNome.setText(nomeCondutor);
        txtPlaca.setText(placa);
        txtSnippet.setVisibility(View.VISIBLE);

        if (StatusSolicitacaoEnum.isAceito(this)) {

            // Caso o condutor tenha chegado ao local, não exibo outras informações
            if (solObj.getRegistroCorrida() != null
              && (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())
                || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {

                // Chegou onde esta/ No local informado
                if (getString(R.string.titulo_status_chegou_local_backend).equalsIgnoreCase(solObj.getRegistroCorrida().getNomeCorreto())) {
                    txtTitle.setText(Util.getStringSubstituida(this, R.string.titulo_status_chegou_local));
                }

                txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));

                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));

                txtSnippet.setText(R.string.mensagem_status_chegou_local);
            } else {

                txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());

                txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));

                txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

                if (DetalhesCorridaClienteObj.getStaticResponse() != null) {

                    String segundosEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
                    String kmEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();

                    if (!Util.ehVazio(kmEstimados) && !Util.ehVazio(segundosEstimados)) {

                        StringBuilder sb = new StringBuilder();

                        sb.append(getResources().getString(R.string.previsao));
                        sb.append(" %1$s - %2$s");

                        // The estimate reads the prefix followed by "time - distance", with
                        // kilometres converted to metres. Example: "300" seconds and "1.5" km pass
                        // 1500 m to the distance formatter.
                        String formatado = String.format(sb.toString(),
                          Util.formataTempo(this, String.valueOf(segundosEstimados)),
                          Util.getDistanciaFormatada(Double.parseDouble(kmEstimados) * 1000));

                        txtSnippet.setText(formatado);
                    }
                }
            }

        } else if (StatusSolicitacaoEnum.isEmAndamento(this)) {

            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextRegular(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_light_gray));
            txtSnippet.setText(R.string.mensagem_status_em_andamento);

        } else if (StatusSolicitacaoEnum.isEmEspera(this)) {

            txtTitle.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
            txtSnippet.setTypeface(Util.getCustomFontNextDemiBold(this));
            txtSnippet.setTextColor(ContextCompat.getColor(this, R.color.color_text_corrida_dark_gray));

            if (DetalhesCorridaClienteObj.getStaticResponse() != null) {

                String segundosEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
                String kmEstimados = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();

                if (!Util.ehVazio(kmEstimados) && !Util.ehVazio(segundosEstimados)) {

                    StringBuilder sb = new StringBuilder();

                    sb.append(getResources().getString(R.string.previsao));
                    sb.append(" %1$s - %2$s");

                    String formatado = String.format(sb.toString(),
                      Util.formataTempo(this, String.valueOf(segundosEstimados)),
                      Util.getDistanciaFormatada(Double.parseDouble(kmEstimados) * 1000));

                    txtSnippet.setText(formatado);
                }
            }
        } else {
            txtSnippet.setVisibility(RelativeLayout.GONE);
        }
    }

    /**
     * Draws the active stops and records their positions. While in progress with a destination,
     * the cached route is dropped because it may no longer follow the new stops.
     */
    private void inserirMarcadoresParadas(List<SolicitacaoParadaObj> paradas) {
        limparMarcadoresParadas();
        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                LatLng paradaLatLng = new LatLng(parada.getLat_parada(), parada.getLng_parada());
                listaParadas.add(getGoogleMapController().addMarker(configurarMarkerOptionsParadas(paradaLatLng)));
                paradasAnteriores.add(paradaLatLng);
            }
        }
        if (rotaManager.possuiRota() && StatusSolicitacaoEnum.isEmAndamento(this)) {
            if (!EnderecoUtil.ehVazio(solObj.getEndereco_desejado())) {
                rotaManager.removerPolyline(getGoogleMapController(), true);
            }
        }
    }

    private void limparMarcadoresParadas() {
        for (Marker marker : listaParadas) {
            marker.remove();
        }
        listaParadas.clear();
        paradasAnteriores = new ArrayList<>();
    }

    /**
     * Redraws all stops when the number of active stops or any coordinate differs from the last
     * drawing, in order. Equal lists leave the markers untouched.
     */
    private void verificarMarcadoresParadas(SolicitacaoParadaObj[] paradas) {
        List<SolicitacaoParadaObj> filtrados = new ArrayList<>();
        for (SolicitacaoParadaObj parada : paradas) {
            if (parada.isStatusAtiva()) {
                filtrados.add(parada);
            }
        }
        if (paradasAnteriores == null) {
            paradasAnteriores = new ArrayList<>();
        }

        if (paradasAnteriores.size() != filtrados.size()) {
            inserirMarcadoresParadas(filtrados);
            return;
        }

        for (int i = 0; i < filtrados.size(); i++) {
            if (paradasAnteriores.get(i).latitude != filtrados.get(i).getLat_parada()
              || paradasAnteriores.get(i).longitude != filtrados.get(i).getLng_parada()) {
                inserirMarcadoresParadas(filtrados);
                return;
            }
        }
    }

    private MarkerOptions configurarMarkerOptionsParadas(LatLng newLatLng) {
        Bitmap bmp = ((BitmapDrawable) Util.generateMarker(MainPassageiroActivity.this, R.layout.item_marcador_parada)).getBitmap();
        return new MarkerOptions()
          .position(newLatLng)
          .anchor(0.5f, 0.82f)
          .icon(BitmapDescriptorFactory.fromBitmap(bmp));
    }

    /**
     * Stops are checked first. On the first update of a ride the taxi marker is styled, moved or
     * created, the destination marker is updated, and the camera centres on the taxi keeping its
     * zoom. Every update then looks up the address and draws the taxi again.
     */
    private void corridaEmAndamento(final DetalhesCorridaClienteObj.DetalhesCorridaJson temp) {

        BitmapDescriptor icone;

        Double lat_taxi = temp.getLat_taxi();
        Double lng_taxi = temp.getLng_taxi();

        verificarMarcadoresParadas(temp.getSolicitacaoParadas());

        if (lat_taxi != null && lng_taxi != null) {

            final GPSDataObj gps = new GPSDataObj(lng_taxi, lat_taxi);

            if (primeiraVezEmAndamento) {

                final String marcadorTitle = getResources().getString(R.string.localizacaoAtual);
                final String marcadorSnippet = getResources().getString(R.string.atualizando);

                desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, temp.getApiOrigem());

                if (taxiConfirmadoMarkerOption == null) {
                    taxiConfirmadoMarkerOption = new MarkerOptions();
                }

                taxiConfirmadoMarkerOption
                        .position(gps.getLatLng())
                        .title(marcadorTitle)
                        .snippet(marcadorSnippet);

                taxiConfirmadoOrigemPosicao = temp.getApiOrigem();

                try {
                    icone = Util.getBitmapDescriptorCondutor(this, true);
                    taxiConfirmadoMarkerOption.icon(icone);
                    taxiConfirmadoMarkerOption.anchor(0.5f, clienteObj.isUsarReskinIconesCondutor() ? 0.95f : 0.9f);
                } catch (Throwable e) {
                    CrashUtil.logException(e);
                    return;
                }

                if (taxiConfirmadoMarker != null) {

                    // Animando o marcador já existente até a nova posição
                    animateMarkerToGB(taxiConfirmadoMarker, gps.getLatLng(), new LatLngInterpolator.Linear(), solObj.getTempoAtualizacaoMillis(), null);

                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), Double.valueOf(gps.getLatitude()), Double.valueOf(gps.getLongitude()), Boolean.valueOf(true), Boolean.valueOf(false), "E1", temp.getApiOrigem());

                    // Atualizando o título e o snippet do marcador já existente
                    taxiConfirmadoMarker.setTitle(marcadorTitle);

                    taxiConfirmadoMarker.setSnippet(marcadorSnippet);

                    String marcadores = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();

                    LogCorrida.getInstance().registrarMensagem(this, "Animando marcador: " + marcadores);
                } else {

                    // Adicionar a posição do marcador ao criar
                    taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);

                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarker.getPosition().latitude, taxiConfirmadoMarker.getPosition().longitude, false, false, "E2", taxiConfirmadoOrigemPosicao);

                    LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
                }

                if (temp.getLat_desejado() != null && temp.getLng_desejado() != null) {

                    LatLng latLng = new LatLng(temp.getLat_desejado(), temp.getLng_desejado());

                    // Mudou o destino do passageiro em andamento
                    if (ultimaLatLngDestino != null && (ultimaLatLngDestino.latitude != latLng.latitude || ultimaLatLngDestino.longitude != latLng.longitude)) {

                        if (rotaManager.possuiRota()) {
                            rotaManager.removerPolyline(getGoogleMapController(), true);
                        }
                    }

                    ultimaLatLngDestino = latLng;

                    if (destMarkerAndamento != null) {
                        destMarkerAndamentoOption.position(latLng);
                        destMarkerAndamento.setPosition(latLng);

                    } else {

                        Bitmap bmp = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_destino)).getBitmap();

                        destMarkerAndamento = getGoogleMapController().addMarker(destMarkerAndamentoOption = new MarkerOptions()
                                .position(latLng)
                                .anchor(0.5f, 0.88f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bmp)));
                    }
                } else {
                    // Sem destino definido
                    ultimaLatLngDestino = null;
                }

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(gps.getLatLng()) // Centraliza o mapa na posição do condutor
                        .zoom(mapWrapperLayout.getMap().getCameraPosition().zoom)     // Mantém o zoom atual
                        .bearing(0)            // Orientação para o norte
                        .tilt(0)               // Sem inclinação
                        .build();

                getGoogleMapController().animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }

            // After the address lookup the taxi is drawn again, the first-update flag is cleared
            // and, while in progress, the request camera is applied.
            buscarEndereco(gps, new ICallback() {
                @Override
                public void callback(String callbackTag, final Serializable resposta) {

                    MainPassageiroActivity.this.handler.post(new Runnable() {

                        @Override
                        public void run() {

                            final String marcadorTitle = getResources().getString(R.string.localizacaoAtual);

                            final String marcadorSnippet = (String) resposta;

                            desenharMarcadoresTaxiConfirmado(gps.getLatLng(), true, temp.getApiOrigem());
                            primeiraVezEmAndamento = false;

                            if (localRequisitado || StatusSolicitacaoEnum.isEmAndamento(MainPassageiroActivity.this)) {
                                setupDefaultCamera(true);
                            }

                        }
                    });

                }
            });
        }
    }

    /**
     * Reverse-geocodes the taxi position into the origin and returns its best full address. It
     * passes whether the ride is in progress, and any failure yields the address-unavailable text.
     */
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

    /**
     * Sends an app-review action and runs the success callback only on a successful response. A
     * null or failed response runs the failure callback. showError adds a store-communication
     * warning when an error text came back. Without a client id nothing is sent and neither
     * callback runs.
     */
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

    /**
     * When terms are enabled and acceptance is pending outside a request, it asks for the current
     * terms and returns true at once. The terms screen opens 1 s after a successful response, with
     * request code 4.
     */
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

    /**
     * Shows the next pending item. Terms take precedence over reviews. Gender and photo prompts
     * may both open and then end the call. Otherwise the first-login credit, then the coupon. Each
     * modal calls back here when closed, so the items appear one after another.
     */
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

    /**
     * Never blocks during an active request. Otherwise it blocks while the rating screen is open,
     * terms are pending, gender is missing without a failed update, or any of the profile, CPF,
     * credit or coupon modals is showing.
     */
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
        // Back is tracked on key down so onKeyUp can tell a full, uncancelled press.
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

    /**
     * Back sends the user to the home screen instead of finishing this activity.
     */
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
        // Cases 1 to 4 use the literal request codes this class starts activities with.
        switch (requestCode) {
            case 1:
                EnderecoObj enderecoObj = EnderecoObj.getInstanceSearch();
                // The searched address becomes the origin, marked as not new so it is not replaced
                // by GPS, and the map is repositioned on it.
                enderecoObj.setNovo(false);

                EnderecoObj.getInstanceOrigem().copyDataFrom(enderecoObj);

                posicionarGpsEnderecoDefinido();
                break;
            case GEOLOCALIZACAO_DEMORADA_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    posicionarGpsEnderecoDefinido();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    handler.postDelayed(alertaLocalizacaoNaoDisponivel, 5000L);
                }
                break;
            }
            case GPS_DESATIVADO_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    posicionarGpsEnderecoDefinido();
                } else if (resultCode == Activity.RESULT_CANCELED) {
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
                    // The modal reports whether to close the popup, whether back was pressed and
                    // which action was clicked. AVALIAR opens the store review after the action is
                    // registered. Other actions are only registered, and "liked" reopens the
                    // review popup.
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
                    // Restores the selected NPS digit. The digit buttons exist only after the NPS
                    // popup was built.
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

    /**
     * An origin counts as defined when it was set by hand, is valid, and no relocation is pending.
     */
    private boolean isEnderecoDefinido() {
        // Etapa de Definição da Origem
        return !objEnderecoOrigem.isFromGPS() && (!localRequisitado) && !Util.invalidPosition(objEnderecoOrigem);
    }

    /**
     * A defined origin becomes the GPS position without waiting for a fix. Otherwise a fresh
     * relocation is requested.
     */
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

    /**
     * Updates the spinner, the greeting and which action areas are shown. Address buttons appear
     * only with a valid origin and no request id. The cancel button appears while awaiting
     * release, or while dispatching without dynamic search. The driver panel and suggestions are
     * updated in a posted task.
     */
    private void updateActions() {

        if (objEnderecoOrigem == null || Util.invalidPosition(objEnderecoOrigem)) {
            mostrarLocalizando(true);
        } else {
            mostrarLocalizando(false);
        }

        String mensagem = "";
        int date = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String saudacao;

        // The greeting depends on the hour. Example: 5 or 19 gives night, 9 gives morning and 14
        // gives afternoon.
        if (date < 6 || date >= 18) { // 18h ate 6h
            saudacao = getString(R.string.mensagem_boa_noite);
        } else if (date < 12) { // 6 ate 12h
            saudacao = getString(R.string.mensagem_bom_dia);
        } else { // 12h ate 18h
            saudacao = getString(R.string.mensagem_boa_tarde);
        }

        if (clienteObj != null) {
            // Only the first word of the client's name is used.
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

    /**
     * Lets apresentarModalPopup callers wire up the inflated content before the popup appears.
     */
    interface IModalPopup {
        void onViewAdded(View view);
    }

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

    /**
     * Does nothing when already hidden. The animated path hides the view after its 700 ms slide.
     */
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

    /**
     * The padding is set from the button at once and recomputed in a posted task, once the layout
     * is measured.
     */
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

    /**
     * The padding is cleared at once, and the animated path hides the button after its 300 ms
     * fade.
     */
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

    /**
     * Shows the ride info panel 300 ms later and pads the map by its height.
     */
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

    /**
     * Hides the ride info panel and pads the map by the remaining sheet.
     */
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

    /**
     * Hides the sheet, then after 300 ms slides it in from the bottom over 700 ms in collapsed
     * state. The camera runs 1 ms after the slide ends, so the padding is final.
     */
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

    /**
     * The unread marker applies only when the notification center is off and the saved request has
     * an unread conversation.
     */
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

    /**
     * Returns true when a request may start. A missing required CPF opens its dialog with onFinish
     * as the retry. A pending charge shows a message describing it; for an insufficient payment it
     * includes paid, final and difference, e.g. 30 and 45 give 15. onFinish is posted when that
     * message closes.
     */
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

    /**
     * Closing reports an NPS refusal when NPS is open. Otherwise it reports FECHAR when
     * registrarAcao allows it. The animated path fades out over 300 ms before hiding.
     */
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

    /**
     * Builds the 0-10 NPS keyboard. Each button's tag is its digit, and a tap opens the NPS modal
     * with that digit under request code 2. Widths are set after layout. Example: a 360 dp screen
     * gives (360 - 24 - 115) / 6 = 36.8 dp, below the 46 dp cap.
     */
    private void apresentarNPSReviewPopup()
    {
        isNPSAberto = true;
        apresentarModalPopup(R.string.nps_convite, R.layout.teclado_numerico_avaliacao, new IModalPopup() {
            @Override
            public void onViewAdded(View view) {
                final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                final View layTecladoNumerico = findViewById(R.id.layTecladoNumericoAvaliacao);
                layTecladoNumerico.setVisibility(View.INVISIBLE);
                int px15 = (int) (15 * displayMetrics.density);
                int px20 = (int) (20 * displayMetrics.density);
                layTecladoNumerico.setPadding(0, px15, 0, px20);
                Button btnTecladoNumericoDigito0 = findViewById(R.id.btnTecladoNumericoDigito0);
                Button btnTecladoNumericoDigito1 = findViewById(R.id.btnTecladoNumericoDigito1);
                Button btnTecladoNumericoDigito2 = findViewById(R.id.btnTecladoNumericoDigito2);
                Button btnTecladoNumericoDigito3 = findViewById(R.id.btnTecladoNumericoDigito3);
                Button btnTecladoNumericoDigito4 = findViewById(R.id.btnTecladoNumericoDigito4);
                Button btnTecladoNumericoDigito5 = findViewById(R.id.btnTecladoNumericoDigito5);
                Button btnTecladoNumericoDigito6 = findViewById(R.id.btnTecladoNumericoDigito6);
                Button btnTecladoNumericoDigito7 = findViewById(R.id.btnTecladoNumericoDigito7);
                Button btnTecladoNumericoDigito8 = findViewById(R.id.btnTecladoNumericoDigito8);
                Button btnTecladoNumericoDigito9 = findViewById(R.id.btnTecladoNumericoDigito9);
                Button btnTecladoNumericoDigito10 = findViewById(R.id.btnTecladoNumericoDigito10);
                npsDigits = new Button[]{btnTecladoNumericoDigito0, btnTecladoNumericoDigito1, btnTecladoNumericoDigito2, btnTecladoNumericoDigito3, btnTecladoNumericoDigito4, btnTecladoNumericoDigito5, btnTecladoNumericoDigito6, btnTecladoNumericoDigito7, btnTecladoNumericoDigito8, btnTecladoNumericoDigito9, btnTecladoNumericoDigito10};
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedDigit = (int) v.getTag();
                        for(int i = 0; i < npsDigits.length; i++) npsDigits[i].setSelected(i == selectedDigit);
                        Intent intent = new Intent(MainPassageiroActivity.this , NPSReviewModalActivity.class);
                        intent.putExtra("NPS_DIGITO_SELECIONADO",selectedDigit);
                        startActivityForResult(intent,2);
                        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
                    }
                };
                for(int i = 0; i < 11; i++) {
                    npsDigits[i].setTag(i);
                    npsDigits[i].setOnClickListener(onClickListener);
                }

                view.post(new Runnable() {
                    @Override
                    public void run() {
                        int alturaHeaderPopup = 24;
                        int espacoHorizontalEntreNumeros = 6;
                        int alturaFooterPopup = (int) (65 + 50);
                        int larguraMaximaDigitos = 46;
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                        float larguraLayout = (displayMetrics.widthPixels / displayMetrics.density) - alturaHeaderPopup - alturaFooterPopup;
                        larguraLayout /= espacoHorizontalEntreNumeros;
                        larguraLayout = Math.min(larguraLayout, larguraMaximaDigitos);
                        for (Button button : npsDigits) {
                            ViewGroup.LayoutParams params = button.getLayoutParams();
                            params.width = (int) (displayMetrics.density * larguraLayout);
                            button.setLayoutParams(params);
                        }
                        layTecladoNumerico.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, true);
    }

    private void verificarInAppAcaoPendenteMostrarPopup()
    {
        InAppAcaoPendenteEnum inAppAcao = clienteObj.getInAppAcaoPendente(this);
        // A locally stored like or dislike is sent again, and success clears it. A like then leads
        // on to the next review popup. Without a stored answer the review question is shown.
        if(inAppAcao == InAppAcaoPendenteEnum.DISLIKE || inAppAcao == InAppAcaoPendenteEnum.LIKE)
        {
            Boolean gostou = inAppAcao==InAppAcaoPendenteEnum.LIKE;
            registrarAcao(gostou? RegistrarAcaoAppReviewService.ACOES.GOSTEI : RegistrarAcaoAppReviewService.ACOES.NAO_GOSTEI, false, new Runnable() {
                @Override
                public void run() {
                    clienteObj.setInAppAcaoPendente(MainPassageiroActivity.this,InAppAcaoPendenteEnum.NONE);
                    if(gostou){
                        apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);
                    }
                }
            }, null);
        }
        else apresentarInAppReviewPopup(RegistrarAcaoAppReviewService.ACOES.PERGUNTAR);
    }

    private void verificarNPSAcaoPendenteMostrarPopup()
    {
        // A stored NPS answer, score at index 0 and justification at index 1, is sent again, and
        // success clears it. Otherwise the NPS popup opens.
        NPSAcaoPendenteEnum npsAcao = clienteObj.getNPSAcaoPendente(this);
        if(npsAcao == NPSAcaoPendenteEnum.PENDING)
        {
            if(!Util.ehVazio(clienteObj.getClienteID()))
            {
                String[] avaliacaoString = clienteObj.getNPSRespostaPendente(this);
                EnviarAvaliacaoNPSObj avaliacaoObj = new EnviarAvaliacaoNPSObj();
                avaliacaoObj.setCliente_id(clienteObj.getClienteID());
                avaliacaoObj.setNegado(false);
                avaliacaoObj.setNota(Integer.parseInt(avaliacaoString[0]));
                avaliacaoObj.setJustificativa(avaliacaoString[1]);

                EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, new ICallback() {
                    @Override
                    public void callback(String errorText, Serializable result) {
                        if ((result != null ? ((EnviarAvaliacaoNPSObj)result).isSuccess() : false)){
                            clienteObj.setNPSAcaoPendente(MainPassageiroActivity.this, NPSAcaoPendenteEnum.NONE);
                        }
                    }
                });
                service.setShowError(false);
                service.enviar(avaliacaoObj);
            }
        }
        else{
            apresentarNPSReviewPopup();
        }
    }

    /**
     * Chooses one bottom sheet: the waiting fragment for dynamic dispatch, the driver fragment
     * when the driver is near, the PIX fragment while awaiting automatic PIX, or the actions
     * sheet. Fragments are committed with commitNow so their views exist immediately. Fragments
     * that are no longer wanted are removed when the actions sheet returns.
     */
    private void configurarBottomSheets()
    {
        if(isPaused) return;

        // Passenger ETA in minutes
        int tempoEstimadoMinutos = Integer.MAX_VALUE;
        String segundos;
        // The ETA is converted to whole minutes by truncation. Example: 250 s gives 4 and 180 s
        // gives 3. With no estimate it stays at Integer.MAX_VALUE.
        if (DetalhesCorridaClienteObj.getStaticResponse() != null && !Util.ehVazio(segundos=DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro())) {
            tempoEstimadoMinutos = (int) (Double.parseDouble(segundos) / 60.0);
        }

        boolean mostrarAcoes = false;

        if(clienteObj.isDinamizarBuscaPorMotoristas() &&  StatusSolicitacaoEnum.isSolicitacaoDespachando(this))
        {
            if(aguardandoAceiteFragment == null)
            {
                aguardandoAceiteFragment = AguardandoAceiteBottomSheetFragment.newInstance();
                aguardandoAceiteFragment.setCallbacks(() -> {
                    behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    doCancelamentoButtonPressed();
                });
            }
            if(!aguardandoAceiteFragment.isVisible() || coordAguardandoAceite.getVisibility()!=View.VISIBLE)
            {
                behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, aguardandoAceiteFragment).commitNow();

                int altura = (int) getResources().getDimension(R.dimen.aguardando_aceite_peek_height);
                behaviorAguardandoAceite.setPeekHeight(altura);
                behaviorAguardandoAceite.setDraggable(true);
                animarBottomSheetAguardandoAceite();
            }
            aguardandoAceiteFragment.atualizarDados();
            exibindoAguardandoAceite = true;
            clBottomSheetAcoes.setVisibility(View.GONE);
            layCancelamentoButton.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
        }
        else if(clienteObj.isDestacarVeiculoCondutor() &&
                StatusSolicitacaoEnum.isAceito(this) &&
                ((solObj.getRegistroCorrida() != null && RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())) || tempoEstimadoMinutos<=3))
        {
            super.enabledGesture();
            if(dadosCorridaFragment == null)
            {
                dadosCorridaFragment = DadosCorridaBottomSheetFragment.newInstance();
            }
            if(!dadosCorridaFragment.isVisible() || coordAguardandoAceite.getVisibility()!=View.VISIBLE)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, dadosCorridaFragment).commitNow();
                behaviorAguardandoAceite.setDraggable(false);
                animarBottomSheetAguardandoAceite();
            }
            View v = dadosCorridaFragment.getView();
            if (v != null) {
                // A one-shot layout listener sets the peek height to the fragment's measured
                // height and applies the camera after the slide-in.
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9) {
                        v.removeOnLayoutChangeListener(this);
                        behaviorAguardandoAceite.setPeekHeight(v.getHeight());
                        handler.postDelayed(() -> setupDefaultCamera(true),701);
                    }
                });
            }
            dadosCorridaFragment.atualizarDados();
            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.GONE);
            layGps.setVisibility(View.VISIBLE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            travarClTelaEscura(false);
            updateMapPadding(behaviorAguardandoAceite.getPeekHeight());
        }
        else if(StatusSolicitacaoEnum.isAguardandoPagamento(this) && TipoPagamentoEnum.PIX_AUTOMATICO.getData().equals(solObj.getTipo_pagamento())){
            if(pagamentoPixFragment == null)
            {
                pagamentoPixFragment = PagamentoPixFragment.newInstance();
                pagamentoPixFragment.setCallbacks(new IBasicCallback() {
                    @Override
                    public void callback() {
                        doCancelamentoButtonPressed();
                    }
                }, new ISimpleCallback<Integer>() {
                    @Override
                    public void callback(Integer status) {
                        imgCancelarSolicitacao.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
            if(!pagamentoPixFragment.isVisible() || coordAguardandoAceite.getVisibility()!=View.VISIBLE)
            {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, pagamentoPixFragment).commitNow();
                behaviorAguardandoAceite.setDraggable(false);
                animarBottomSheetAguardandoAceite();
                pagamentoPixFragment.setStatus(0);
            }
            View v = pagamentoPixFragment.getView();
            if (v != null) {
                v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9) {
                        v.removeOnLayoutChangeListener(this);
                        behaviorAguardandoAceite.setPeekHeight(v.getHeight());
                        // The last PIX status is recorded when none exists, when it was 1, or when
                        // the fragment is at 1 now.
                        if  (
                            ultimoStatusFragmentPix == null  ||
                            ultimoStatusFragmentPix == 1  ||
                            pagamentoPixFragment.getStatus()== 1
                        ) ultimoStatusFragmentPix = pagamentoPixFragment.getStatus();
                    }
                });
            }
            // PIX payment darkens and locks the screen, hides the GPS button and closes the popup
            // without registering an action.
            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(pagamentoPixFragment.getStatus()==0? View.VISIBLE : View.GONE);
            clTelaEscura.setVisibility(View.VISIBLE);
            layGps.setVisibility(View.GONE);
            travarClTelaEscura(true);
            updateMapPadding(getBottomSheetHeight());
            registrarAcao = false;
            fecharModalPopup(false);
        }
        else
        {
            mostrarAcoes = true;

            behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
            behaviorAcoes.setDraggable(true);
            behaviorAcoes.setHideable(false);
            ultimoEstadoMinimizado = false;
            if(!Util.ehVazio(clienteObj.getUrlFotoAnuncio())){
                ativarBottomSheetAcoes(true);
                carregarAnuncio();
            }
            else ativarBottomSheetAcoes(false);
            // The coupon banner uses a plural text for more than one coupon and a singular one
            // otherwise.
            int qtdCupons = clienteObj.getQtdCuponsBanner();
            if(clienteObj.isExibirMuralCupons() && qtdCupons > 0)
            {
                layBannerCupons.setVisibility(View.VISIBLE);
                if(qtdCupons>1)txtCuponsDisponiveis.setText(String.format(getString(R.string.voce_tem_n_cupons_para_usar), qtdCupons));
                else txtCuponsDisponiveis.setText(getString(R.string.voce_tem_1_cupom_para_usar));
            }
            else
            {
                layBannerCupons.setVisibility(View.GONE);
            }
            super.enabledGesture();
            exibindoAguardandoAceite = false;
            clBottomSheetAcoes.setVisibility(View.VISIBLE);
            coordAguardandoAceite.setVisibility(View.GONE);
            imgCancelarSolicitacao.setVisibility(View.GONE);
            // The GPS button is shown only when more than 20 dp of map remains above the sheet.
            int bottomPadding = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
            int areaVisivelMapa = getAreaVisivelMapa() - bottomPadding;
            if(areaVisivelMapa>((int) getResources().getDimension(R.dimen.dimen_20dp))) layGps.setVisibility(View.VISIBLE);
            updateMapPadding(getBottomSheetHeight());
            updateActions();

        }

        if(!StatusSolicitacaoEnum.isAguardandoPagamento(this))
        {
            clTelaEscura.setVisibility(View.GONE);
            travarClTelaEscura(false);
        }

        // Esconder BottomSheets que não devem estar visíveis
        if(mostrarAcoes)
        {
            ArrayList<Fragment> a = new ArrayList<>();
            if(pagamentoPixFragment!=null && pagamentoPixFragment.isVisible()) a.add(pagamentoPixFragment);
            if(aguardandoAceiteFragment!=null && aguardandoAceiteFragment.isVisible()) a.add(aguardandoAceiteFragment);
            if(dadosCorridaFragment!=null && dadosCorridaFragment.isVisible()) a.add(dadosCorridaFragment);
            if(!a.isEmpty())
            {
                FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                for(Fragment fragment : a) f = f.remove(fragment);
                f.commit();
                updateMapPadding(getBottomSheetHeight());
            }
        }
    }

    /**
     * The ad URL's MD5 is the cache key. A cached image shows at once with rounded corners.
     * Otherwise the ad stays hidden while Glide loads it; success shows, caches and expands the
     * sheet, and failure keeps it hidden and drops the key.
     */
    private void carregarAnuncio()
    {
        String md5Url = Util.md5(clienteObj.getUrlFotoAnuncio());
        BitmapDrawable cacheDrawable = drawableCache.getDrawable(md5Url);

        if (cacheDrawable != null) {
            clAnuncio.setVisibility(View.VISIBLE);
            final Bitmap originalBitmap = cacheDrawable.getBitmap();
            Drawable dr = getDrawableArredondado(originalBitmap);
            imgAnuncio.setImageDrawable(dr);
        } else {
            clAnuncio.setVisibility(View.GONE);
            Glide.with(this)
                    .asDrawable()
                    .load(Uri.parse(clienteObj.getUrlFotoAnuncio()))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            clAnuncio.setVisibility(View.VISIBLE);
                            final Bitmap originalBitmap = ((BitmapDrawable) resource).getBitmap();
                            Drawable dr = getDrawableArredondado(originalBitmap);
                            imgAnuncio.setImageDrawable(dr);

                            // Salva o drawable no cache
                            drawableCache.salvarDrawable(md5Url, resource);
                            behaviorAcoes.setState(BottomSheetBehavior.STATE_EXPANDED);
                            updateMapPadding(getBottomSheetHeight());

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            clAnuncio.setVisibility(View.GONE);
                            drawableCache.apagarDrawable(md5Url);
                            updateMapPadding(getBottomSheetHeight());
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // Nenhuma ação necessária quando a limpeza é chamada
                        }
                    });
        }
    }

    /**
     * The ad's presence decides whether the sheet can be dragged and whether its handle shows. The
     * sheet is always expanded and never hideable.
     */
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

    /**
     * The collapsed height is the full sheet minus the ad plus 24 dp, the banner plus 16 dp when
     * visible, and each visible suggestion. Example: 600 - (150 + 48) - (60 + 32) - 70 - 70 = 170
     * px.
     */
    private int getBottomSheetAcoesMinimizadaHeight() {
        return coordAcoes.getHeight()
                - (clAnuncio.getHeight() + (int) getResources().getDimension(R.dimen.dimen_24dp))
                - (layBannerCupons.getVisibility() == View.VISIBLE ? layBannerCupons.getHeight() : 0) - (layBannerCupons.getVisibility() == View.VISIBLE ? (int) getResources().getDimension(R.dimen.dimen_16dp) : 0)
                - (laySugestaoPrimaria.getVisibility() == View.VISIBLE ? laySugestaoPrimaria.getHeight() : 0)
                - (laySugestaoSecundaria.getVisibility() == View.VISIBLE ? laySugestaoSecundaria.getHeight() : 0);
    }

    /**
     * Sums the measured heights of the visible actions sheet, tab bar and ride panel; views not
     * yet laid out add nothing.
     */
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

    /**
     * PERGUNTAR asks whether the user likes the app. A like registers the answer and opens the
     * review modal; a dislike moves to NAO_GOSTEI. When registering fails, the answer is stored
     * locally for a later retry. GOSTEI offers store review or "no thanks", and NAO_GOSTEI only
     * shows an apology.
     */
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

    /**
     * Positions the confirmed driver. A null position falls back to the saved taxi. The point is
     * snapped onto the route when possible, which cancels any pending recalculation. Otherwise the
     * raw point is used and the cached route, a recalculation or a straight line follows. The
     * marker is moved only when snapping did not move it and no recalculation is pending.
     */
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

        // The update time is passed only for animated updates; 0 asks for an immediate placement.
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
                            // When the marker is more than 200 m from the route start, it jumps
                            // there instead of sliding.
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
        if ((percorrerPolylineResponse == null || !percorrerPolylineResponse.marcadorAtualizado) && !HandlerCompat.hasCallbacks(handler, recalcularRotaRunnable)) {
            atualizarPosicaoCondutor(forcarAtualizacao, taxiConfirmadoOrigemPosicao);
        }
    }

    /**
     * Removes the pending recalculation; the toast appears only in route debug mode.
     */
    private void interromperRecalculoRota() {
        if (RotaManager.ALLOW_DEBUG && HandlerCompat.hasCallbacks(handler, recalcularRotaRunnable)) {
            Toast.makeText(this, "Cancelando recalculo", Toast.LENGTH_SHORT).show();
        }

        handler.removeCallbacks(recalcularRotaRunnable);
    }

    /**
     * Only one recalculation is pending at a time. With an existing route it waits 10 s; without
     * one it runs immediately.
     */
    private void iniciarRecalculoRota() {
        if (!HandlerCompat.hasCallbacks(handler, recalcularRotaRunnable)) {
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

    /**
     * Each response counts toward the request's recalculation limit. A successful reply while the
     * route is still enabled draws the new polyline, updates and snaps the driver, checks the
     * stops, reframes the camera and saves the request. Any other result removes the route.
     */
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
                                // The server returns one aligned point per stop plus the
                                // destination, so a matching count is required before the stop
                                // markers are refreshed.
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

    /**
     * Gives up without marker options or map. An existing marker slides over the update interval
     * unless the route is mid-transition. A non-animated move cancels pending animation, clears
     * the tag and jumps. Without a marker one is created. The straight line always ends at the
     * marker.
     */
    private void atualizarPosicaoCondutor(boolean doAnimation, String origem) {
        if (taxiConfirmadoMarkerOption == null || getGoogleMapController() == null) {
            LogCorrida.getInstance().registrarMensagem(this,
                    "Desistindo de animar marcador por conta de nulos - mo:" + (taxiConfirmadoMarkerOption == null ? 0 : 1) + " gmc:" + (getGoogleMapController() == null ? 0 : 1));
            return;
        }
        if (taxiConfirmadoMarker != null) {
            taxiConfirmadoMarker.setVisible(true);
            if (doAnimation) {
                if (!rotaManager.isAnimandoTransicao()) {
                    ISimpleCallback<LatLng> listenerAnimacao = new ISimpleCallback<LatLng>() {
                        @Override
                        public void callback(LatLng value) {
                            rotaManager.atualizarLinhaReta(getGoogleMapController(), value);
                        }
                    };
                    animateMarkerToGB(taxiConfirmadoMarker, taxiConfirmadoMarkerOption.getPosition(), new LatLngInterpolator.LinearFixed(), solObj.getTempoAtualizacaoMillis(), listenerAnimacao);
                    String s = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
                    LogCorrida.getInstance().registrarMensagem(this, "Animando marcador:" + s);
                    LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, true, taxiConfirmadoAlinhado, "A1", origem);
                } else {
                    LogCorrida.getInstance().registrarMensagem(this, "Ignorando posição, rota em transição: " + taxiConfirmadoMarkerOption.getPosition());
                }
            } else {
                rotaManager.cancelarAnimacaoPendente();
                String s = taxiConfirmadoMarker.getPosition() + " -> " + taxiConfirmadoMarkerOption.getPosition();
                taxiConfirmadoMarker.setTag(null);
                taxiConfirmadoMarker.setPosition(taxiConfirmadoMarkerOption.getPosition());
                LogCorrida.getInstance().registrarMensagem(this, "Movendo marcador:" + s);
                LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado, "A2", origem);
            }

            taxiConfirmadoMarker.setTitle(taxiConfirmadoMarkerOption.getTitle());
            taxiConfirmadoMarker.setSnippet(taxiConfirmadoMarkerOption.getSnippet());
        } else if (getGoogleMapController() != null) {
            taxiConfirmadoMarker = getGoogleMapController().addMarker(taxiConfirmadoMarkerOption);
            LogCorrida.getInstance().registrarMensagem(this, "Criando marcador: " + taxiConfirmadoMarker.getPosition());
            LogDesenhoMarcadorService.log(this, solObj.getSolicitacaoID(), taxiConfirmadoMarkerOption.getPosition().latitude, taxiConfirmadoMarkerOption.getPosition().longitude, false, taxiConfirmadoAlinhado, "A3", origem);
        }
        rotaManager.atualizarLinhaReta(getGoogleMapController(), taxiConfirmadoMarker.getPosition());
    }

    /**
     * Returns the stop markers followed by the destination marker, or null without a destination
     * marker.
     */
    private ArrayList<Marker> obterListaMarcadoresParadas() {
        ArrayList<Marker> listaMarcadores = new ArrayList<>();
        if (destMarkerAndamento != null) {
            listaMarcadores.add(destMarkerAndamento);
            if (listaParadas != null) {
                listaMarcadores.addAll(0, listaParadas);
            }
            return listaMarcadores;
        }
        return null;
    }

    /**
     * Applies pending pickup and driver-destination options, updating existing markers instead of
     * adding duplicates.
     */
    private void desenharMarcadoresEnderecos() {
        if (enderecoMarkerOption != null) {
            if (enderecoMarker != null) {
                enderecoMarker.setPosition(enderecoMarkerOption.getPosition());
                enderecoMarker.setTitle(enderecoMarkerOption.getTitle());
                enderecoMarker.setSnippet(enderecoMarkerOption.getSnippet());
            } else if (getGoogleMapController() != null) {
                enderecoMarker = getGoogleMapController().addMarker(enderecoMarkerOption);
            }
        }
        if (destinoTaxiMarkerOption != null) {
            if (destinoTaxiMarker != null) {
                destinoTaxiMarker.setPosition(destinoTaxiMarkerOption.getPosition());
                destinoTaxiMarker.setTitle(destinoTaxiMarkerOption.getTitle());
                destinoTaxiMarker.setSnippet(destinoTaxiMarkerOption.getSnippet());
            } else if (getGoogleMapController() != null) {
                destinoTaxiMarker = getGoogleMapController().addMarker(destinoTaxiMarkerOption);
            }
        }
    }

    /**
     * Searches 24 candidate anchors around each marker for its address window, keeping those where
     * both EstimativasCategoriasActivity checks return 100. Every pair is scored as the product of
     * each window's overlap score weighted by its visibility. Example: 80 × 100 / 100 gives 80.
     * The highest positive score wins, with earlier pairs winning ties; null when nothing scores.
     */
    private float[] obterAncorasMarcadores(
            Marker marcaOrigem, Marker marcaDestino,
            int larguraOrigem, int alturaOrigem,
            int larguraDestino, int alturaDestino) {

        if (!hasGoogleMapController() || containerMapa == null || containerMapa.getWidth() == 0 || containerMapa.getHeight() == 0) {
            return null;
        }

        Projection projection = getGoogleMapController().getProjection();
        Point organPoint = projection.toScreenLocation(marcaOrigem.getPosition());
        Point destPoint = projection.toScreenLocation(marcaDestino.getPosition());

        // The usable area drops 10 px of width and both paddings of height, and both points are
        // shifted by the same margins to match.
        int l = containerMapa.getWidth() - 10;
        int a = containerMapa.getHeight() - mapTopPadding - mapBottomPadding;
        if (a <= 0) {
            CrashUtil.log("Altura do mapa menor ou igual a zero.");
        }
        Point topLeft = new Point(0, 0);
        Point bottomRight = new Point(l, a);

        organPoint.y -= mapTopPadding;
        destPoint.y -= mapTopPadding;

        organPoint.x -= 5;
        destPoint.x -= 5;

        int larguraMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);
        int alturaMarcador = (int) getResources().getDimension(R.dimen.map_dot_marker_size);

        // ancoras candidatas (x, y) para as janelas, ao redor do marcador
        float[][] ancoras = new float[][]{
                {-0.10f, 1.05f},
                {-0.10f, 0.90f},
                {-0.10f, 0.70f},
                {-0.10f, 0.50f},
                {-0.10f, 0.30f},
                {-0.10f, 0.10f}, // fim da esquerda
                {-0.10f, -0.05f}, // canto superior esquerdo
                {0.15f, -0.05f},
                {0.35f, -0.05f},
                {0.55f, -0.05f},
                {0.75f, -0.05f},
                {0.95f, -0.05f}, // fim da parte de  cima
                {1.05f, -0.05f}, // canto superior direito
                {1.05f, 0.10f},
                {1.10f, 0.30f},
                {1.10f, 0.50f},
                {1.10f, 0.70f},
                {1.10f, 0.90f},
                {1.10f, 1.10f}, // canto inferior direito
                {-0.10f, 1.10f},
                {0.70f, 1.80f},
                {0.50f, 1.80f},
                {0.30f, 1.80f},
                {0.10f, 1.80f},
        };

        ArrayList<float[]> ancoraOrigens = new ArrayList<>();
        ArrayList<float[]> ancoraDestinos = new ArrayList<>();

        for (int i = 0; i < ancoras.length; i++) {
            // Each anchor shifts the window by (0.5 - anchor) times its size. Example: anchor x
            // -0.10 and width 200 give a 120 px shift.
            float offsetX = 0.5f - ancoras[i][0];
            float offsetY = 0.5f - ancoras[i][1];
            Point organPontoTopLeft = new Point((int) (organPoint.x + offsetX * larguraOrigem), (int) (organPoint.y + offsetY * alturaOrigem));
            Point destinoPontoTopLeft = new Point((int) (destPoint.x + offsetX * larguraDestino), (int) (destPoint.y + offsetY * alturaDestino));

            if (100 == EstimativasCategoriasActivity.calcularOverlapJanelas(
                            organPontoTopLeft, destPoint, larguraOrigem, alturaOrigem, larguraMarcador, alturaMarcador)
                            && 100 == EstimativasCategoriasActivity.calcularDistanciaMarcadores(
                            organPontoTopLeft, organPoint, destPoint, larguraOrigem, alturaOrigem)) {
                ancoraOrigens.add(ancoras[i]);
            }
            if (100 == EstimativasCategoriasActivity.calcularOverlapJanelas(
                            destinoPontoTopLeft, organPoint, larguraDestino, alturaDestino, larguraMarcador, alturaMarcador)
                            && 100 == EstimativasCategoriasActivity.calcularDistanciaMarcadores(
                            destinoPontoTopLeft, destPoint, organPoint, larguraDestino, alturaDestino)) {
                ancoraDestinos.add(ancoras[i]);
            }
        }

        int maiorPontuacao = 0;
        float[] ancoraOrigemVencedora = null, ancoraDestinoVencedora = null;
        for (int iDestino = 0; iDestino < ancoraDestinos.size(); iDestino++) {
            float ancoraDestinoX = ancoraDestinos.get(iDestino)[0];
            float ancoraDestinoY = ancoraDestinos.get(iDestino)[1];
            for (int iOrigem = 0; iOrigem < ancoraOrigens.size(); iOrigem++) {
                float ancoraOrigemX = ancoraOrigens.get(iOrigem)[0];
                float ancoraOrigemY = ancoraOrigens.get(iOrigem)[1];
                Point pontoTopLeftOrigem = new Point((int) (organPoint.x + (0.5f - ancoraOrigemX) * larguraOrigem), (int) (organPoint.y + (0.5f - ancoraOrigemY) * alturaOrigem));
                Point pontoTopLeftDestino = new Point((int) (destPoint.x + (0.5f - ancoraDestinoX) * larguraDestino), (int) (destPoint.y + (0.5f - ancoraDestinoY) * alturaDestino));

                int visiblePctOrig = EstimativasCategoriasActivity.calcularVisibilidadeJanela(pontoTopLeftOrigem, larguraOrigem, alturaOrigem, topLeft, bottomRight);
                int overlapPctOrig = EstimativasCategoriasActivity.calcularOverlapJanelas(
                        pontoTopLeftOrigem, pontoTopLeftDestino, larguraOrigem, alturaOrigem, larguraDestino, alturaDestino);
                overlapPctOrig = (int) (overlapPctOrig * visiblePctOrig / 100.0f);

                int visiblePctDest = EstimativasCategoriasActivity.calcularVisibilidadeJanela(pontoTopLeftDestino, larguraDestino, alturaDestino, topLeft, bottomRight);
                int overlapPctDest = EstimativasCategoriasActivity.calcularOverlapJanelas(
                        pontoTopLeftDestino, pontoTopLeftOrigem, larguraDestino, alturaDestino, larguraOrigem, alturaOrigem);
                overlapPctDest = (int) (overlapPctDest * visiblePctDest / 100.0f);

                int pontuacao = (int) (overlapPctOrig * overlapPctDest / 100.0f);

                if (pontuacao > 0 && pontuacao > maiorPontuacao) {
                    ancoraOrigemVencedora = ancoraOrigens.get(iOrigem);
                    ancoraDestinoVencedora = ancoraDestinos.get(iDestino);
                    maiorPontuacao = pontuacao;
                }
            }
        }

        if (ancoraOrigemVencedora != null && ancoraDestinoVencedora != null) {
            return new float[]{ancoraOrigemVencedora[0], ancoraOrigemVencedora[1], ancoraDestinoVencedora[0], ancoraDestinoVencedora[1]};
        }
        return null;
    }

    /**
     * Tries dynamic anchors once both windows are measured. Otherwise each label points away from
     * the other marker: a destination west of pickup sets pickup's x to 0.45, and one to the south
     * sets y to 1.7. Without a destination the nearest driver decides, and with neither the label
     * sits to the side.
     */
    private void configurarAncorasMarcadores() {
        if (!hasGoogleMapController() || enderecoMarker == null || enderecoViewManager == null) {
            return;
        }
        // tenta posicionar as janelas dinamicamente; sem resultado, usa ancoras fixas
        if (destinoPassageiroMarker != null && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null
                && alturaWindowOrigem > 0 && alturaWindowDestino > 0) {
            float[] ancoras = obterAncorasMarcadores(
                    enderecoMarker, destinoPassageiroMarker,
                    larguraWindowOrigem, alturaWindowOrigem,
                    larguraWindowDestino, alturaWindowDestino);
            if (ancoras != null) {
                enderecoViewManager.setAncoraJanela(enderecoMarker, ancoras[0], ancoras[1], true);
                enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoras[2], ancoras[3], true);
                return;
            }
        }

        boolean comEnderecos = solObj.getEndereco().getLatLng() != null && solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().getLatLng() != null;
        if (enderecoMarker != null) {
            float ancoraPassageiroX = 0.55f, ancoraPassageiroY = 1.7f;
            if (destinoPassageiroMarker != null && comEnderecos) {
                ancoraPassageiroX = solObj.getEndereco_desejado().getLng() < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
                ancoraPassageiroY = solObj.getEndereco_desejado().getLat() < solObj.getEndereco().getLat() ? 1.7f : -0.70000005f;
            } else if (latLngMotoristaMaisProximo != null && solObj.getEndereco().getLatLng() != null) {
                ancoraPassageiroX = latLngMotoristaMaisProximo.longitude < solObj.getEndereco().getLng() ? 0.45f : 0.55f;
                ancoraPassageiroY = latLngMotoristaMaisProximo.latitude < solObj.getEndereco().getLat() ? 1.7f : -0.70000005f;
            } else {
                ancoraPassageiroX = -0.05f;
                ancoraPassageiroY = 0.50f;
            }
            enderecoViewManager.setAncoraJanela(enderecoMarker, ancoraPassageiroX, ancoraPassageiroY, true);
        }
        if (destinoPassageiroMarker != null) {
            float ancoraDestinoX = 0.55f, ancoraDestinoY = -0.70000005f;
            if (enderecoMarker != null && comEnderecos) {
                ancoraDestinoX = solObj.getEndereco().getLng() < solObj.getEndereco_desejado().getLng() ? 0.45f : 0.55f;
                ancoraDestinoY = solObj.getEndereco().getLat() < solObj.getEndereco_desejado().getLat() ? 1.7f : -0.70000005f;
            }
            enderecoViewManager.setAncoraJanela(destinoPassageiroMarker, ancoraDestinoX, ancoraDestinoY, true);
        }
    }

    /**
     * Animates the accuracy circle toward the new radius in steps of a thirtieth of the gap, one
     * every 16 ms. Example: 0 to 60 m moves 2 m per step for about 480 ms. A new measurement
     * cancels the running animation.
     */
    @Override
    public void measurementTaken(final GPSDataObj gpsData, final boolean isOffline) {
        super.measurementTaken(gpsData, isOffline);

        if (!hasGoogleMapController() || circleLocalAtual == null) {
            return;
        }
        // anima o raio da precisão do GPS em cerca de 30 passos
        handler.removeCallbacks(animarPrecisaoGpsRunnable);

        final double targetRadius = gpsData.getAcuracia();
        final double velocidade = Math.abs(targetRadius - circleLocalAtual.getRadius()) / 30.0d;

        animarPrecisaoGpsRunnable = new Runnable() {
            @Override
            public void run() {
                if (circleLocalAtual == null) {
                    return;
                }
                double currentRadius = circleLocalAtual.getRadius();
                if (Math.abs(currentRadius - targetRadius) <= velocidade) {
                    circleLocalAtual.setRadius(targetRadius);
                } else {
                    // If the current radius is less than the target, increase it.
                    // If the current radius is greater than the target, decrease it.
                    double newRadius = (currentRadius < targetRadius) ?
                            currentRadius + velocidade : currentRadius - velocidade;
                    circleLocalAtual.setRadius(newRadius);
                    // Re-post the runnable to continue the animation.
                    handler.postDelayed(animarPrecisaoGpsRunnable, 16);
                }
            }
        };
        handler.post(animarPrecisaoGpsRunnable);
    }

    /**
     * The circle starts with a zero radius; measurementTaken grows it to the reported accuracy.
     */
    private void exibirCirculoLocalAtual(LatLng latLng) {
        if (circleLocalAtual == null) {
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(00)
                    .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
                    .strokeWidth(2f)
                    .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local));
            circleLocalAtual = getGoogleMapController().addCircle(circleOptions);
        } else {
            circleLocalAtual.setCenter(latLng);
        }
    }

    /**
     * With the actions sheet visible, the padding plus the GPS button may not exceed the visible
     * map. If it does, the button is hidden and the padding clamped to the area minus 20 dp.
     * Otherwise the button's visibility is rechecked after 200 ms. While PIX payment is shown the
     * padding is zero.
     */
    @Override
    public void updateMapPadding(int additionalBottomPadding) {
        if (clBottomSheetAcoes.getVisibility() == View.VISIBLE) {
            int innerPadding = additionalBottomPadding <= 0 ? clBottomSheetAcoes.getHeight() : additionalBottomPadding;
            int totalPadding = innerPadding + getAlturaLayGps();
            int areaVisivelMapa = getAreaVisivelMapa();
            if (totalPadding > areaVisivelMapa) {
                layGps.setVisibility(View.GONE);
                additionalBottomPadding = areaVisivelMapa - (int) getResources().getDimension(R.dimen.dimen_20dp);
            } else if (behaviorAcoes.getState() != BottomSheetBehavior.STATE_DRAGGING && behaviorAcoes.getState() != BottomSheetBehavior.STATE_SETTLING) {
                handler.postDelayed(() -> {
                    int finalTotalPadding = getAlturaLayGps() + clBottomSheetAcoes.getHeight();
                    if (getAreaVisivelMapa() - finalTotalPadding > (int) getResources().getDimension(R.dimen.dimen_20dp)) {
                        layGps.setVisibility(View.VISIBLE);
                    } else {
                        layGps.setVisibility(View.GONE);
                    }
                }, 200);
            }
        } else {
            layGps.setVisibility(View.VISIBLE);
        }
        if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible() && StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
            super.updateMapPadding(0, 0);
        } else {
            super.updateMapPadding(additionalBottomPadding);
        }
    }

    /**
     * Visible map height is the main content minus the header space.
     */
    private int getAreaVisivelMapa() {
        return findViewById(R.id.main_content).getHeight() - findViewById(R.id.layHeaderSpace).getHeight();
    }

    /**
     * The GPS button's height plus a 12 dp margin.
     */
    private int getAlturaLayGps() {
        return (int) (layGps.getHeight() + getResources().getDimension(R.dimen.dimen_12dp));
    }

    private static class StatusAnimacaoDinamizar {
        public static final int PRONTA = 0;
        public static final int ANIMOU_PARTIDA = 1;
        public static final int ANIMOU_DESTINO = 2;
        public static final int PRONTA_PENDENTE = 3;
    }

    @Override
    protected void doCalculadoraPressed() {
    }
}
