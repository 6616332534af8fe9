/*
 * Base activity for screens that show a Google map with the passenger's position. onCreate lets
 * the subclass inflate its layout through a hook, then wires header buttons to empty hook methods.
 * Each onResume requests the map asynchronously if there is none, starts location retrieval when
 * GPS is wanted and permitted, and calls refreshLocalizacao. Location measurements are posted to
 * the main-thread handler and passed on to that same hook. Map padding follows the
 * waiting-for-acceptance bottom sheet and the updating banner, and helpers animate markers and
 * polylines with runnables kept in their tags, so that a newer animation stops an older one.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.gps.ICallbackLocalization;
import br.com.zalmetro.passenger.drivermachine.mapa.LatLngInterpolator;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

/**
 * Subclasses supply the layout in setContentView() and react through refreshLocalizacao and the
 * do*Pressed hooks, which do nothing here.
 */
public class MapControllerActivity extends BaseFragmentActivity implements  ViewTreeObserver.OnGlobalLayoutListener, ICallbackLocalization, OnMapReadyCallback {

    /**
     * Created in onCreate, so it is bound to the main looper; location callbacks and padding
     * updates are posted through it.
     */
    protected Handler handler;
    /**
     * Delay para que o gps tente obter uma localização
     */
    public static final long REPEAT_WAIT_LOCATION = 25000;

    /**
     * Makes onGlobalLayout compute the padding only on its first call.
     */
    protected boolean hitted = false;


    protected LocationGooglePlayRetriever locRet;

    /**
     * Reset to false at the start of every onResume; it is not read in this class.
     */
    protected boolean firstRefreshLocationDone = false;

    /**
     * Passed to setUpLocationRetriever on each resume; when false, no retrieval is started and no
     * GPS dialog is shown.
     */
    protected boolean needGPS = true;

    /**
     * Indica se devemos ou nao mostrar o dialogo para ligacao do GPS no onResume.
     */
    protected boolean ignoreOnResumeGPSDialog = false;

    private UiSettings ui;

    /**
     * While true, taps on the dark overlay do not collapse the bottom sheet; it is set through
     * travarClTelaEscura(boolean).
     */
    private boolean travarClTelaEscura;
    public BottomSheetDialog dialogAvisoGps;
    /**
     * Set true when permission is found on resume or granted in onRequestPermissionsResult, and
     * false on denial.
     */
    protected boolean permissaoGPS = false;

    /**
     * Holds the previous measurement so that a repeat of the same coordinates is not reported as a
     * new location.
     */
    private GPSDataObj ultimoGPSObj;

    protected boolean hasMovedMap = false;

    protected RelativeLayout layMensagem;
    protected ImageView imgHistorico, imgFavoritos;
    protected ImageView imgConfig, imgNovaMensagem;


    /**
     * Zoom level applied by setupDefaultCamera.
     */
    public int DEFAULT_INITIAL_ZOOM = 15;
    /**
     * These two fields hold the last padding passed to updateMapPadding(int, int), and they change
     * only when the map exists.
     */
    public int mapTopPadding = 0;
    public int mapBottomPadding = 0;
    private RelativeLayout layGps;

    //Bottom Sheets
    protected BottomSheetBehavior behaviorAguardandoAceite;

    private ConstraintLayout clBottomSheetAguardandoAceite;
    private ConstraintLayout clTelaEscura;

    /**
     * Obtained once, on the first onResume.
     */
    protected MessageController mc;
    private CoordinatorLayout coordAguardandoAceite;
    /**
     * Stays null until onMapReady; setUpMapIfNeeded uses the null to decide whether to request the
     * map.
     */
    private GoogleMap mapController;
    protected ViewGroup mapRelativeLayout;
    private SupportMapFragment mapViewFragment;
    private View layAtualizando;

    /**
     * GoogleMap.setPadding takes pixels, so this is 5 px on each side, not dp.
     */
    public static final int MAP_HORIZONTAL_PADDING = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManagerUtil.verificarPermissaoNotificacao(this, true);
        // Must run before inicializarView, because the findViewById calls there need the layout
        // already inflated.
        setContentView();
        handler = new Handler();
        locRet = LocationGooglePlayRetriever.getInstance(this);
        inicializarView();
    }

    /**
     * Hook for subclasses to inflate their layout; with the empty base version every lookup in
     * inicializarView returns null and no listener is set.
     */
    protected void setContentView(){

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapController = googleMap;

         try {
             // setMapStyle returns false when the JSON cannot be parsed; the failure is logged and
             // the map keeps its default look.
             boolean success = mapController.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style));
             if (!success) CrashUtil.logException(new Exception("Erro ao fazer o parsing da estilização do mapa"));
         } catch (Resources.NotFoundException e) {
             CrashUtil.logException(new Exception("Não foi encontrado o arquivo de estilização do mapa: "+e));
         }

        // The stored origin address wins over the device location; if neither is usable the camera
        // stays where it is and only the zoom changes below.
        if (locRet != null) {
            LatLng latLng = null;
            if (!Util.invalidPosition(EnderecoObj.getInstanceOrigem()))
                latLng = EnderecoObj.getInstanceOrigem().getLatLng();
            else {
                Location loc = locRet.getCurrentLocation();
                if (loc != null)
                    latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
            }
            if (latLng != null)
                mapController.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        // The gesture helpers need the ui field that inicializarMapa sets, so they must not be
        // called before this point.
        inicializarMapa();
        setupDefaultCamera(false);
    }



    /**
     * Keeps the current camera target and only sets the zoom. If zoomTo throws, for example when
     * the maps library has not been initialised, MapsInitializer runs and the call is tried again.
     * Returning true from the marker listener consumes the click, so no info window opens and the
     * camera does not centre on the marker.
     */
    public void setupDefaultCamera(boolean animate) {
        try {
            mapController.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_INITIAL_ZOOM));
        } catch (Exception e) {
            MapsInitializer.initialize(this);
            mapController.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_INITIAL_ZOOM));
        }
        mapController.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Desabilitar o clique padrão do marcador
                return true;
            }
        });
    }

    /**
     * Caps zoom at 19 and turns on the default gesture set.
     */
    protected void inicializarMapa() {
        Util.log("INICIALIZANDO MAPA ------------ ");
        ui = mapController.getUiSettings();
        mapController.setMaxZoomPreference(19);
        enabledGesture();
    }

    /**
     * Desabilita todos os gestos do mapa.
     */
    protected void disabledGesture() {
        ui.setAllGesturesEnabled(false);
    }

    /**
     * Habilita os gestos de zoom, rolagem e rotação do mapa.
     */
    protected void enabledGesture() {
        // Zoom, scroll and rotate gestures stay on, while tilt, the zoom buttons, the my-location
        // button and the map toolbar are turned off.
        ui.setZoomControlsEnabled(false);
        ui.setZoomGesturesEnabled(true);
        ui.setTiltGesturesEnabled(false);
        ui.setScrollGesturesEnabled(true);
        ui.setRotateGesturesEnabled(true);
        ui.setMyLocationButtonEnabled(false);
        ui.setMapToolbarEnabled(false);
    }

    /**
     * Each header view may be missing from a subclass layout, so listeners are set only on views
     * that were found. mapRelativeLayout is stored without a check, and updateMapMargin relies on
     * it being present.
     */
    protected void inicializarView() {
        imgConfig = findViewById(R.id.imgHeaderMenu);
        if (imgConfig != null) {
            imgConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doConfigPressed();
                }
            });
        }
        imgHistorico = findViewById(R.id.imgHistorico);
        if (imgHistorico != null) {
            imgHistorico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doHistoricoPressed();
                }
            });
        }


        imgFavoritos = findViewById(R.id.imgFavoritos);
        if (imgFavoritos != null) {
            imgFavoritos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFavoritosPressed();
                }
            });
        }


        layMensagem = findViewById(R.id.layHeaderBtnDireito);
        if (layMensagem != null)
            layMensagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doHeaderBtnDireitoPressed();
                }
            });

        imgNovaMensagem = findViewById(R.id.imgNovaMensagem);

        mapRelativeLayout = findViewById(R.id.map_relative_layout);

        clTelaEscura = findViewById(R.id.clTelaEscura);
        if (clTelaEscura != null)
            clTelaEscura.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // behaviorAguardandoAceite exists only after the first run of
                    // updateMapPadding, so before then a tap does nothing.
                    if (!travarClTelaEscura) {
                        if (behaviorAguardandoAceite != null) {
                            behaviorAguardandoAceite.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            clTelaEscura.setVisibility(View.GONE);
                        }
                    }
                }
            });

        layGps = findViewById(R.id.layGps);
    }

    /**
     * Empty hook; subclasses override these to handle the header buttons.
     */
    protected void doConfigPressed() {
    }

    protected void doHistoricoPressed() {
    }

    protected void doFavoritosPressed() {
    }

    protected void doCalculadoraPressed() {

    }

    protected void doHeaderBtnDireitoPressed() {
    }

    protected void doMainButtonPressed() {
    }

    /**
     * Cria alerta dizendo que o GPS do celular está desligado.
     */
    protected void createGpsDisabledAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_desligado).setTitle(R.string.aviso).setCancelable(true).
                setIcon(android.R.drawable.ic_dialog_alert);
        // OK both dismisses the alert and closes the activity.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog createGpsDisabledAlert = builder.create();
        createGpsDisabledAlert.show();
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so the first location refresh after a resume is handled as
        // fresh.
        firstRefreshLocationDone = false;
        super.onResume();
        // The flag is true while the activity is in the foreground and is set back to false in
        // onPause.
        CheckApp.setRunning(true);
        if(mc == null) {
            mc = MessageController.getInstance(this);
        }

        // Order: request the map, start location retrieval, which may already call
        // refreshLocalizacao(false), then force a refresh with novaLocalizacao true.
        setUpMapIfNeeded();
        setUpLocationRetriever(needGPS);

        refreshLocalizacao(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        CheckApp.setRunning(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void measurementTaken(final GPSDataObj gpsDataObj, final boolean foiObtidaNovaLocalizacao) {
        // Posting runs the refresh and the update of ultimoGPSObj in order on the main looper. If
        // the new LatLng equals the previous one, for example the same point twice, the refresh
        // gets false even when the retriever reported a new location.
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean novaLocalizacaoRun = foiObtidaNovaLocalizacao;
                if (ultimoGPSObj != null && ultimoGPSObj.getLatLng().equals(gpsDataObj.getLatLng()))
                    novaLocalizacaoRun = false;
                refreshLocalizacao(novaLocalizacaoRun);
                ultimoGPSObj = gpsDataObj;
            }
        });

    }

    @Override
    public void measurementError(final ConnectionResult connectionResult) {

    }

    protected void refreshLocalizacao(boolean novaLocalizacao) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onGlobalLayout() {
        // The first layout pass sets padding with a base bottom of 0; later passes are ignored.
        if (!hitted){
            updateMapPadding(0);
            hitted = true;
        }
    }

    private void setUpLocationRetriever(boolean obterGPS) {

        if (locRet == null) {
            locRet = LocationGooglePlayRetriever.getInstance(this);
        }

        // Nothing happens without a location permission, and permissaoGPS then keeps its previous
        // value.
        if (obterGPS && Util.hasLocationPermission(this, false)) {
            permissaoGPS = true;
            locRet.startRetrieval(this, this);

            // If GPS is off, the dialog is shown unless the user cancelled it earlier;
            // onActivityResult sets ignoreOnResumeGPSDialog on RESULT_CANCELED, so later resumes
            // skip straight to the refresh.
            if (!locRet.checkGPSActive(false, this) && !ignoreOnResumeGPSDialog) {
                locRet.showDialog(this, MainPassageiroActivity.GPS_DESATIVADO_REQUEST_CODE);
            } else {
                refreshLocalizacao(false);
            }
        }
    }

    /**
     * getMapAsync later calls onMapReady, which assigns mapController; once that has happened,
     * resumes do not request the map again.
     */
    private void setUpMapIfNeeded() {
        if (mapController == null) {
            mapViewFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            if (mapViewFragment != null )
                mapViewFragment.getMapAsync(this);
        }
    }

    protected void onLocationPermissionDenied(){
        permissaoGPS = false;
    }

    protected boolean hasGoogleMapController() {
        return mapController != null;
    }

    protected GoogleMap getGoogleMapController() {
        return mapController;
    }

    /**
     * Computes padding for the current UI state on the main looper. On the first call it looks up
     * the sheet views and attaches aguardandoAceiteCallback, guarded by the null sheet;
     * BottomSheetBehavior.from throws if that view has no bottom-sheet behavior in a
     * CoordinatorLayout. The local names shadow the padding fields, which only the two-argument
     * overload writes.
     */
    public void updateMapPadding(int paddingInicial){
        handler.post(()->{
            if (clBottomSheetAguardandoAceite == null) {
                clBottomSheetAguardandoAceite = findViewById(R.id.clBottomSheetAguardandoAceite);

                coordAguardandoAceite = findViewById(R.id.coordAguardandoAceite);

                behaviorAguardandoAceite = BottomSheetBehavior.from(clBottomSheetAguardandoAceite);
                behaviorAguardandoAceite.addBottomSheetCallback(aguardandoAceiteCallback);
            }
            if (layAtualizando == null){
                layAtualizando = findViewById(R.id.layAtualizando);
            }

            int mapBottomPadding = paddingInicial;

            // The bottom padding is the sheet's peek height when the sheet container is visible,
            // otherwise paddingInicial.
            if (coordAguardandoAceite != null && coordAguardandoAceite.getVisibility() == View.VISIBLE) {
                mapBottomPadding = behaviorAguardandoAceite.getPeekHeight();
            }

            // Top padding is the banner height when it is visible plus the navbar dimension; for
            // example 48 px of banner and 56 px of navbar give 104.
            int mapTopPadding = (layAtualizando != null && layAtualizando.getVisibility() == View.VISIBLE ? layAtualizando.getHeight() : 0) +
                    (int) getResources().getDimension(R.dimen.navbar_size);
            int finalMapBottomPadding = mapBottomPadding;
            // The final apply is queued as a further message rather than run inside this one.
            handler.post(()->{
                updateMapPadding(mapTopPadding, finalMapBottomPadding);
            });
        });
    }

    /**
     * A collapsed sheet hides the overlay and lifts layGps to 5 dp, which is 5 × density in
     * pixels. Any other state, such as expanded, dragging, settling or hidden, shows the overlay
     * and sets the elevation to 0.
     */
    BottomSheetBehavior.BottomSheetCallback aguardandoAceiteCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (clTelaEscura != null) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    clTelaEscura.setVisibility(View.GONE);
                    layGps.setElevation(5 * getResources().getDisplayMetrics().density);
                } else {
                    clTelaEscura.setVisibility(View.VISIBLE);
                    layGps.setElevation(0);
                }
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Does nothing, including storing the fields, while the map is not ready. The padding and the
     * margin of the GPS button are applied in a posted message, but the fields are updated at
     * once. The button's bottom margin is the bottom padding plus the 12dp dimension; for example
     * a 300 px peek and 36 px give 336, so the button sits above the sheet.
     */
    public void updateMapPadding(int mapTopPadding,int mapBottomPadding) {
        if (mapController != null) {
            handler.post(()->{
                mapController.setPadding(MAP_HORIZONTAL_PADDING, mapTopPadding, MAP_HORIZONTAL_PADDING, mapBottomPadding);
                if (layGps != null) {
                    int dimen_12dp = (int) getResources().getDimension(R.dimen.dimen_12dp);
                    RelativeLayout.LayoutParams layoutParamsNovo = (RelativeLayout.LayoutParams) layGps.getLayoutParams();
                    layoutParamsNovo.bottomMargin = mapBottomPadding + dimen_12dp;
                    layGps.setLayoutParams(layoutParamsNovo);
                }
            });

            this.mapTopPadding = mapTopPadding;
            this.mapBottomPadding = mapBottomPadding;
        }
    }

    /**
     * Replaces any earlier padding with top-only padding and gives the map container fresh
     * MATCH_PARENT/WRAP_CONTENT params, so earlier RelativeLayout rules on it are dropped. Its
     * parent must accept RelativeLayout.LayoutParams.
     */
    public void updateMapMargin(int paddingTopMapa, int marginBottomContainer) {
        if (mapController != null) {
            mapController.setPadding(0, paddingTopMapa, 0, 0);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = marginBottomContainer;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        mapRelativeLayout.setLayoutParams(layoutParams);
    }

    protected void travarClTelaEscura (boolean travar) {
        travarClTelaEscura = travar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case MainPassageiroActivity.GPS_DESATIVADO_REQUEST_CODE:
                // Cancelling the GPS dialog suppresses it on later resumes of this instance;
                // nothing in this class sets the flag back.
                if (resultCode == Activity.RESULT_CANCELED) {
                    ignoreOnResumeGPSDialog = true;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Counts as granted only when the first two results are both granted. An empty result array,
     * as when the request is interrupted, is recorded as denied without showing the modal. The
     * flag is written to the "SHARED_PREFS" file, and apply() saves it asynchronously.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Util.PERMISSION_REQUEST_ACCESS_LOCATION) {
            SharedPreferences prefs = getSharedPreferences("SHARED_PREFS", MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();

            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults.length >= 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    permissaoGPS = true;
                    prefEditor.putBoolean("PERMISSION_DENIED_BY_USER", false);
                    refreshLocalizacao(true);
                } else {
                    permissaoGPS = false;
                    prefEditor.putBoolean("PERMISSION_DENIED_BY_USER", true);
                    exibirModalErroGps();
                }
            } else {
                prefEditor.putBoolean("PERMISSION_DENIED_BY_USER", true);
            }
            prefEditor.apply();
        }
    }

    private void exibirModalErroGps() {
        // Defers to the location alert of MainPassageiroActivity when that alert is showing, and
        // does not stack a second copy of this modal.
        if (this instanceof MainPassageiroActivity && ((MainPassageiroActivity)this).isExibindoAlertaLocalizacaoDialog())
            return;

        if (dialogAvisoGps == null || !dialogAvisoGps.isShowing()) {
            dialogAvisoGps = ModalBottomSheet.show(this,getString(R.string.habilitarAcessoGps),getString(R.string.descricaoHabilitarGpsPermissoes),null,0,0,getString(R.string.abrirPermissoes),()->{
                abrirDetalhesDoApp();
            }, getString(R.string.agoraNao), null, true, null);
         }
    }

    /**
     * Opens the system details screen for this package so the user can grant permissions there;
     * the result comes back through the default branch of onActivityResult.
     */
    private void abrirDetalhesDoApp() {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        i.setData(uri);
        startActivityForResult(i, 2508);
    }

    /**
     * Moves the marker from its current position to finalPosition over duration milliseconds,
     * every 10 ms, on a Handler bound to the calling thread, which must have a Looper. Equal start
     * and end positions return before the tag is replaced, so a running animation on the marker
     * keeps going. The marker tag is overwritten, so it cannot hold other data.
     */
    public void animateMarkerToGB(final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator, final float duration, ISimpleCallback<LatLng> onInterpolado) {
        final LatLng startPosition = marker.getPosition();
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        if (startPosition.equals(finalPosition))
            return;

        // O Runnable fica na tag do marcador para que uma nova animação interrompa a anterior
        marker.setTag(
                new Runnable() {
                    // The runnable itself is the token: once another animation replaces the tag,
                    // the identity check stops this one at its next tick.
                    long elapsed;
                    float t, v;

                    @Override
                    public void run() {
                        // Obtendo o tempo atual
                        // Se esse "update" foi interrompido pelo disparado por um novo update return
                        if (marker.getTag() != this)
                            return;

                        // t is the fraction of time elapsed; with duration 1000 and 500 ms
                        // elapsed, t = 0.5, and the accelerate-decelerate curve gives v = 0.5, the
                        // midpoint. Steps run while t < 1, and the last one uses a t of at least
                        // 1.
                        elapsed = SystemClock.uptimeMillis() - start;
                        t = elapsed / duration;
                        v = interpolator.getInterpolation(t);

                        // Realizando a interpolação
                        LatLng currentPos = latLngInterpolator.interpolate(v, startPosition, finalPosition);
                        marker.setPosition(currentPos);

                        if(onInterpolado != null)
                            onInterpolado.callback(currentPos);

                        // Repetindo o processo se ainda não estivermos no fim
                        if (t < 1)
                            handler.postDelayed(this, 10);
                    }
                }
        );
        // Starts the first step at once; it passes the identity check because the tag was just set
        // to it.
        handler.post((Runnable) marker.getTag());
    }

    public void animarPolyline(final Polyline polyline, List<LatLng> pontos, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator, final float duration) {
        // Only the first point moves, from pontos[0] toward finalPosition; the rest stay fixed.
        // pontos must be non-empty and mutable, because the caller's list is changed in place on
        // every step.
        final LatLng startPosition = pontos.get(0);
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        // As with markers, a later call on the same polyline replaces the tag and stops this
        // animation. There is no early return when the start and end are equal.
        polyline.setTag(
                new Runnable() {
                    long elapsed;
                    float t, v;

                    @Override
                    public void run() {
                        // Obtendo o tempo atual
                        // Se esse "update" foi interrompido pelo disparado por um novo update return
                        if (polyline.getTag() != this)
                            return;

                        elapsed = SystemClock.uptimeMillis() - start;
                        t = elapsed / duration;
                        v = interpolator.getInterpolation(t);

                        // Realizando a interpolação
                        LatLng currentPos = latLngInterpolator.interpolate(v, startPosition, finalPosition);
                        // The whole list is handed back to the polyline each step, because
                        // changing the list alone does not redraw the line.
                        pontos.set(0, currentPos);
                        polyline.setPoints(pontos);
                        // Repetindo o processo se ainda não estivermos no fim
                        if (t < 1)
                            handler.postDelayed(this, 10);
                    }
                }
        );
        // Runs the first frame right away on this call's new Handler, bound to the calling
        // thread's looper.
        handler.post((Runnable) polyline.getTag());
    }
}
