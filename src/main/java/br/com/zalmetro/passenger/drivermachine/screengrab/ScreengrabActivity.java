/*
 * Drives a scripted sequence of screens so screenshots can be taken without a real trip. onCreate
 * loads the saved client and request setup, logs in a test account and fills in fixed pickup and
 * destination addresses; onMapReady then starts the flow with the first stage. Each stage is
 * entered through carregarEtapa, and the click listeners that the stages install chain the stages
 * in order: initial map, accepted ride, waiting for confirmation, rating, addresses, categories.
 * Later stages read state written by earlier ones: the solicitation and driver stored in solObj,
 * the cached driver photo, and the marker list. Any failure of configuration refresh or login
 * throws, so the run stops instead of capturing wrong screens.
 */
package br.com.zalmetro.passenger.drivermachine.screengrab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LoginObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RegistroCorridaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.AguardandoAceiteBottomSheetFragment;
import br.com.zalmetro.passenger.drivermachine.passageiro.DadosCorridaBottomSheetFragment;
import br.com.zalmetro.passenger.drivermachine.passageiro.EstimativasCategoriasActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.EnderecoInputAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.LoginFacade;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Activity usada apenas para produzir capturas de tela (screenshots) do aplicativo.
 *
 * Esta tela simula o fluxo de uma corrida para gerar imagens ilustrativas:
 * marcadores no mapa, bottom sheets com dados da corrida, tela de avaliação,
 * tela de endereços e categorias.
 *
 * O login é realizado automaticamente com um usuário de testes.
 */
public class ScreengrabActivity extends BaseFragmentActivity implements OnMapReadyCallback
{
    /**
     * Assigned only in onMapReady; the stage flow that uses it is started from there.
     */
    private GoogleMap googleMap;
    private RelativeLayout layGps;
    private GPSDataObj localAtual;
    /**
     * Behavior of the bottom sheet that hosts the accepted-ride and waiting-for-confirmation
     * fragments; its peek height also sets the map's bottom padding.
     */
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * The three setup objects are loaded from storage in onCreate and are written to by the
     * stages, for example the fake solicitation and driver.
     */
    private NovaSolicitacaoSetupObj novaSetupObj;
    private SolicitacaoSetupObj solObj;
    private ClienteSetupObj clienteObj;

    private CoordinatorLayout coordBottomSheet;
    private ConstraintLayout clBottomSheet, layBottomSheet, clTelaPrincipal, clTelaEnderecos, clTelaAvaliacao;
    private ImageView imgHeaderBtnDireito;
    private AguardandoAceiteBottomSheetFragment aguardandoAceiteFragment;
    private DadosCorridaBottomSheetFragment dadosCorridaFragment;

    private BitmapDrawableCache bmCache;
    private EnderecoObj origem, destino;

    /**
     * Null means no driver markers are on the map; a non-null list makes
     * posicionarMarcadoresMotoristas return without adding more, and apagarMarcadoresMotoristas
     * removes every marker in it and resets it to null.
     */
    private ArrayList<Marker> marcadoresMotoristas;

    /**
     * Set to true only by the login success callback; the destination click checks it before
     * advancing.
     */
    private boolean loginRealizado;

    /**
     * Stage codes for carregarEtapa; the clicks installed by each stage advance through them in
     * the order 1, 2, 3, 4, 5, 6.
     */
    private static final int ETAPA_TELA_INICIAL = 1;
    private static final int ETAPA_TELA_ACOMPANHAMENTO = 2;
    private static final int ETAPA_AGUARDANDO_CONFIRMACAO = 3;
    private static final int ETAPA_TELA_AVALIACAO = 4;
    private static final int ETAPA_TELA_ENDERECOS = 5;
    private static final int ETAPA_TELA_CATEGORIAS = 6;
    private static final int ETAPA_APAGAR_CACHE = 7;


    // Usuário usado para os testes de captura de tela
    private static final String NOME_USUARIO_TESTES = "Joana";

    // Às distâncias aqui não precisam obedecer nenhuma regra
    private final LatLng[] coordenadasMotoristas = new LatLng[]
            {
                    new LatLng(-22.923454, -43.231553),
                    new LatLng(-22.922314, -43.233029),
                    new LatLng(-22.923804, -43.234820),
                    new LatLng(-22.925383, -43.231675),
                    new LatLng(-22.924350, -43.234037),
                    new LatLng(-22.921569, -43.231224),
                    new LatLng(-22.926812, -43.234227)
            };

    /**
     * Builds the starting screen, starts the asynchronous map load and refreshes configuration and
     * login in parallel. setupEnderecos must run before the suggestion TextViews are filled,
     * because it creates origem and destino.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screengrab);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map; nothing here touches googleMap.
        mapFragment.getMapAsync(this);

        clienteObj = ClienteSetupObj.carregar(this);
        solObj = SolicitacaoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        // Clears any saved new-request data before setupEnderecos adds the fixed origin and stop,
        // so the request holds just those two addresses.
        novaSetupObj.limpar(this);

        this.bmCache = BitmapDrawableCache.getInstance(this);

        // Fixed current location used for the configuration refresh and for the passenger marker
        // and camera in the first stage.
        localAtual = new GPSDataObj();
        localAtual.setLatitude(-22.923332193482384);
        localAtual.setLongitude(-43.232560919434320);

        // Color captured before the refresh so the callback can tell whether the refresh changed
        // it.
        String corAtual = clienteObj.getCorApp();
        RefreshDataUtil.refreshConfigData(this, localAtual, false, new RefreshDataUtil.RefreshDataCallback()
        {
            @Override
            public void callback(String retorno, boolean sucesso)
            {
                // A failed refresh stops the run. On success the activity is recreated when the
                // color was null before or differs now, so the screens are drawn with the
                // refreshed color.
                if(!sucesso)
                {
                    System.out.println(Util.ehVazio(retorno) ? "Falha ao obter configuração da bandeira" : retorno);
                    throw new RuntimeException("Falha ao obter configuração da bandeira");
                }
                else if(corAtual == null || !corAtual.equals(clienteObj.getCorApp()))
                    recreate();
            }
        });

        loginRealizado = false;
        // The test name is set before login so the welcome text below already shows it, and set
        // again once login succeeds so clienteObj holds it after login.
        clienteObj.setNome(NOME_USUARIO_TESTES);
        login(() -> {
            loginRealizado = true;
            clienteObj.setNome(NOME_USUARIO_TESTES);
        });
        setupEnderecos();

        TextView txtBoasVindas = (TextView) findViewById(R.id.txtBoasVindas);

        String nome = clienteObj.getNome();
        // Only the first word is greeted, so a name like "First Last" becomes "First".
        nome = nome.split(" ")[0];
        txtBoasVindas.setText(getString(R.string.mensagem_boas_vindas, getString(R.string.mensagem_bom_dia), nome));
        findViewById(R.id.layAcoes).setVisibility(View.VISIBLE);

        TextView txtSugestaoPrimariaEndereco = findViewById(R.id.txtSugestaoPrimariaEndereco);
        TextView txtSugestaoPrimariaComplemento = findViewById(R.id.txtSugestaoPrimariaComplemento);
        TextView txtSugestaoSecundariaEndereco = findViewById(R.id.txtSugestaoSecundariaEndereco);
        TextView txtSugestaoSecundariaComplemento = findViewById(R.id.txtSugestaoSecundariaComplemento);

        txtSugestaoPrimariaEndereco.setText(origem.getEndereco());
        txtSugestaoPrimariaComplemento.setText(origem.getBairroCidade());
        txtSugestaoSecundariaEndereco.setText(destino.getEndereco());
        txtSugestaoSecundariaComplemento.setText(destino.getBairroCidade());

        layBottomSheet = findViewById(R.id.clBottomSheetAcoes);
        clBottomSheet = findViewById(R.id.clBottomSheetAguardandoAceite);
        clTelaPrincipal = findViewById(R.id.clTelaPrincipal);
        clTelaEnderecos = findViewById(R.id.clTelaEnderecos);
        // The behavior is attached to the waiting-for-acceptance container, which is shown through
        // coordBottomSheet in stages 2 and 3.
        bottomSheetBehavior = BottomSheetBehavior.from(clBottomSheet);
        layGps = findViewById(R.id.layGps);
        imgHeaderBtnDireito = findViewById(R.id.imgHeaderBtnDireito);
        coordBottomSheet = findViewById(R.id.coordAguardandoAceite);

        // Hides this overlay so it does not cover the screenshots.
        findViewById(R.id.clTelaEscura).setVisibility(View.GONE);

        // Define ação do botão de escolha de destino para simular a corrida aceita
        RelativeLayout layEscolherDestino = findViewById(R.id.layEscolherDestino);
        layEscolherDestino.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicking before the login callback has arrived aborts the run, because stage 2
                // and later depend on the logged-in account.
                if(!loginRealizado)
                {
                    System.out.println("Login não foi realizado a tempo para prosseguir com o teste");
                    throw new RuntimeException("Login não foi realizado a tempo para prosseguir com o teste");
                }

                carregarEtapa(ETAPA_TELA_ACOMPANHAMENTO);
            }
        });
    }

    /**
     * Removes the driver photo that exibirCorridaAceita saved, using the same MD5 key, so it does
     * not stay in the shared cache.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Apaga a foto do taxista do cache
        BitmapDrawableCache.getInstance(this).apagarDrawable(Util.md5("https://screengrab_foto_condutor"));
    }

    /**
     * Styles the map and leaves pan, zoom and rotate gestures on while tilt, zoom buttons,
     * location button and toolbar are off.
     */
    @Override
    public void onMapReady(GoogleMap map)
    {
        googleMap = map;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.google_map_style));
        googleMap.setBuildingsEnabled(false);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);

        // Inicia o fluxo simulado
        // Dá um tempo para a UI inflar antes de começar o fluxo
        handler.postDelayed(() -> {
            // The 100 ms delay lets the layout be measured first; before that
            // layBottomSheet.getHeight() is zero and the map padding would be wrong.
            updateMapPadding();
            carregarEtapa(ETAPA_TELA_INICIAL);
        }, 100);
    }

    /**
     * Carrega a etapa solicitada de acordo com as definições das constantes iniciadas com "ETAPA_..."
     * @param etapa a etapa a ser carregada
     */
    private void carregarEtapa(int etapa)
    {
        // Stage 1 shows the passenger and all seven driver markers; the -1 argument means every
        // coordinate.
        if(etapa == ETAPA_TELA_INICIAL)
        {
            posicionarMarcadorPassageiro();
            posicionarMarcadoresMotoristas(-1);
        }
        else if(etapa == ETAPA_TELA_ACOMPANHAMENTO)
        {
            // The free drivers are removed before the selected driver is added, so the list then
            // holds only that one marker.
            apagarMarcadoresMotoristas();
            exibirCorridaAceita();
            posicionarMotoristaSelecionado();
            posicionarMarcadorEmbarque();
        }
        else if(etapa == ETAPA_AGUARDANDO_CONFIRMACAO)
        {
            // The waiting screen is built first so its three driver markers exist when the posted
            // camera framing runs.
            apagarMarcadoresMotoristas();
            exibirAguardandoConfirmacao();
            handler.post(this::enquadrarCameraMotoristas);
        }
        else if(etapa == ETAPA_TELA_AVALIACAO)
        {
            apagarMarcadoresMotoristas();
            exibirAvaliacao();
        }
        else if(etapa == ETAPA_TELA_ENDERECOS)
            exibirSelecaoEnderecos();
        else if(etapa == ETAPA_TELA_CATEGORIAS)
            exibirSelecaoCategorias();
        else if(etapa == ETAPA_APAGAR_CACHE)
        {
            // Apaga os dados de viagem para que o usuário volte pra tela inicial
            solObj.apagar(this);
            // Clears saved ride and request data and logs the client out so the app opens on its
            // start screen next time.
            novaSetupObj.limpar(this);
            ClienteSetupObj.doLogout(this);
        }
    }

    /**
     * Cria o marcador do passageiro, bem como a área do local atual transparente (como acontece no Google Maps)
     */
    private void posicionarMarcadorPassageiro()
    {
        // Zoom 16 with no bearing or tilt, centered on the fixed current location.
        final CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(localAtual.getLatLng())
                .zoom(16)
                .bearing(0)
                .tilt(0)
                .build();

        // Posted to the handler so the camera moves on a later pass of the main thread.
        handler.post(() -> googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))); // Posiciona a câmera na localização rapidamente

        // The cast assumes generateMarker returns a BitmapDrawable, whose bitmap becomes the
        // marker icon.
        BitmapDrawable BitmapPassageiro = (BitmapDrawable) Util.generateMarker(this, R.layout.item_marcador_local_atual);

        // An anchor of 0.5, 0.5 centers the icon on the position instead of pinning its bottom
        // edge there.
        MarkerOptions opt = new MarkerOptions()
                .position(localAtual.getLatLng())
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapPassageiro.getBitmap()));
        googleMap.addMarker(opt);


        // A 15 m circle around the passenger with a translucent fill and a solid 2 px border.
        CircleOptions circleOptions = new CircleOptions()
                .center(localAtual.getLatLng()) // Coordenadas do centro do círculo
                .radius(15) // Raio do círculo em metros
                .fillColor(ContextCompat.getColor(this, R.color.azul_marcador_local_transparente))
                .strokeWidth(2)
                .strokeColor(ContextCompat.getColor(this, R.color.azul_marcador_local)); // Cor da linha de borda

        // Neither the marker nor the circle is kept in a field, so apagarMarcadoresMotoristas
        // leaves them on the map.
        googleMap.addCircle(circleOptions);
    }

    private void apagarMarcadoresMotoristas()
    {
        // Nothing to remove when no driver markers are tracked.
        if(marcadoresMotoristas == null)
            return;

        for(Marker motorista : marcadoresMotoristas)
            motorista.remove();

        // Resetting to null lets posicionarMarcadoresMotoristas place markers again.
        marcadoresMotoristas = null;
    }

    /**
     * Posiciona as primeiras N posições de motoristas do array no mapa
     * @param quantidadeMotoristas quantidade de motoristas a serem posicionados ou -1 para todos
     */
    private void posicionarMarcadoresMotoristas(int quantidadeMotoristas)
    {
        // Prevents a second set of markers while one is already tracked.
        if(marcadoresMotoristas != null)
            return;

        marcadoresMotoristas = new ArrayList<>();

        // Icon priority is motorcycle taxi, then executive car, then regular cab.
        int icone = (Util.isMotoTaxi(this) ? R.drawable.pin_moto_free : (Util.isTaxiExecutivo(this) ? R.drawable.ic_pin_car_free : R.drawable.ic_pin_cab_free));

        // Negative or too large counts mean all coordinates: -1 gives 7, 3 gives the first 3, and
        // 10 is cut to 7.
        if(quantidadeMotoristas < 0 || quantidadeMotoristas > coordenadasMotoristas.length)
            quantidadeMotoristas = coordenadasMotoristas.length;

        for(int i = 0; i < quantidadeMotoristas; i++)
        {
            MarkerOptions opt = new MarkerOptions()
                    .position(coordenadasMotoristas[i])
                    .icon(BitmapDescriptorFactory.fromResource(icone));

            Marker motorista = googleMap.addMarker(opt);

            marcadoresMotoristas.add(motorista);
        }
    }

    private void posicionarMotoristaSelecionado()
    {
        // Uses the in-progress icon of the same vehicle type chosen for the free markers.
        int icone = (Util.isMotoTaxi(this) ? R.drawable.pin_moto_in_progress : (Util.isTaxiExecutivo(this) ? R.drawable.ic_pin_car_in_progress : R.drawable.ic_pin_cab_in_progress));
        // The selected driver is the second coordinate of the array.
        MarkerOptions opt = new MarkerOptions()
                .position(coordenadasMotoristas[1])
                .icon(BitmapDescriptorFactory.fromResource(icone));

        Marker motorista = googleMap.addMarker(opt);

        // After apagarMarcadoresMotoristas the list is null, so it is recreated; tracking this
        // marker lets later stages remove it.
        if(marcadoresMotoristas == null)
            marcadoresMotoristas = new ArrayList<>();
        marcadoresMotoristas.add(motorista);
    }

    /**
     * Posiciona o marcador do ponto de embarque
     */
    private void posicionarMarcadorEmbarque()
    {
        // Same coordinates as the pickup address in setupEnderecos; this local name hides the
        // field origem.
        LatLng origem = new LatLng(-22.92318830864881, -43.23286226588555);
        MarkerOptions opt = new MarkerOptions()
                .position(origem)
                .anchor(0.5f, 0.5f)
                .icon(ManagerUtil.getUserPinMarkerIcon(this));
        googleMap.addMarker(opt);
    }

    /**
     * Enquadra a câmera para exibir todos os motoristas
     */
    private void enquadrarCameraMotoristas()
    {
        // Without markers there is nothing to frame, and building empty bounds is avoided.
        if(Util.ehVazio(this.marcadoresMotoristas))
            return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for(Marker motorista : marcadoresMotoristas)
            builder.include(motorista.getPosition());

        LatLngBounds bounds = builder.build();
        // The bounds cover every tracked driver, with 325 px of padding kept around them inside
        // the map view.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 325));
    }

    /**
     * Simula a exibição de uma corrida aceita, com os dados do taxista e do veículo
     * preenchidos localmente
     */
    private void exibirCorridaAceita()
    {
        // A solicitation with id "0" and accepted status is stored in solObj, so fragments that
        // read solObj show an accepted ride without any server call.
        SolicitarTaxiObj.SolicitarTaxiJson solicitacao = new SolicitarTaxiObj().new SolicitarTaxiJson();
        solicitacao.setId("0");

        SolicitarTaxiObj.StatusSolicitacaoObj status = new SolicitarTaxiObj().new StatusSolicitacaoObj();
        status.setStatus(StatusSolicitacaoEnum.ACEITO.getData());

        solicitacao.setStatus_solicitacao(status);
        solObj.setSolicitacao(solicitacao);

        solObj.setRegistroCorrida(new RegistroCorridaObj());

        // The trip details are set as a static response that other code reads through
        // getStaticResponse; the passenger estimate is 120 seconds.
        new DetalhesCorridaClienteObj().setStaticResponse(new DetalhesCorridaClienteObj().new DetalhesCorridaJson());
        DetalhesCorridaClienteObj.getStaticResponse().setEstimativa_segundos_passageiro("120");
        DetalhesCorridaClienteObj.Taxista taxista = new DetalhesCorridaClienteObj().new Taxista();
        taxista.setNome("Renato");

        // Foto do taxista
        bmCache.salvarDrawable(Util.md5("https://screengrab_foto_condutor"), ContextCompat.getDrawable(this, R.drawable.default_driver));
        taxista.setFoto_rosto_url("screengrab_foto_condutor");

        // Carro
        DetalhesCorridaClienteObj.Veiculo carro = new DetalhesCorridaClienteObj().new Veiculo();
        carro.setPlaca("JTA-0107");
        carro.setModelo("Siena");
        // Vehicle color depends on the executive-car check, "Prata" for executive and "Branco"
        // otherwise.
        carro.setNome_cor(Util.isTaxiExecutivo(ScreengrabActivity.this) ? "Prata" : "Branco");

        taxista.setVeiculo(carro);
        taxista.setId("0");
        taxista.setAvaliacao_media(4.5d);

        // Storing the driver in solObj is what later lets exibirAvaliacao show its name.
        solObj.setTaxista(taxista);

        if(dadosCorridaFragment == null)
            dadosCorridaFragment = DadosCorridaBottomSheetFragment.newInstance();
        // commitNow runs the replacement synchronously, so the fragment's view can be read right
        // after.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, dadosCorridaFragment).commitNow();

        // Dragging is disabled so the sheet stays collapsed for the capture.
        this.bottomSheetBehavior.setDraggable(false);
        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        View view = dadosCorridaFragment.getView();
        if(view != null)
        {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // The listener removes itself, so the peek height is set from the first layout
                    // of the fragment view only.
                    view.removeOnLayoutChangeListener(this); // Executa apenas no primeiro layout

                    // Peek height equals the measured height of the fragment, and the map padding
                    // follows it through updateMapPadding.
                    bottomSheetBehavior.setPeekHeight(view.getHeight());

                    updateMapPadding();
                }
            });
        }
        dadosCorridaFragment.atualizarDados();

        // Swaps the actions sheet for the coordinator sheet; updateMapPadding uses this visibility
        // to pick the padding source.
        layBottomSheet.setVisibility(View.GONE);
        coordBottomSheet.setVisibility(View.VISIBLE);

        imgHeaderBtnDireito.setVisibility(View.VISIBLE);

        // Clicking this view advances to the waiting-for-confirmation stage.
        findViewById(R.id.clVerDetalhes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                carregarEtapa(ETAPA_AGUARDANDO_CONFIRMACAO);
            }
        });
    }

    /**
     * Simula a tela de aguardando confirmação da solicitação, sem criá-la no servidor
     */
    private void exibirAguardandoConfirmacao()
    {
        // Works on the solicitation stored by exibirCorridaAceita, so it must come after stage 2
        // or getSolicitacao below has nothing to update.
        layBottomSheet.setVisibility(View.GONE);
        coordBottomSheet.setVisibility(View.VISIBLE);

        // The header's right button stays visible only when the notification center is enabled for
        // the client.
        if(!clienteObj.isExibirCentralNotificacoes())
            imgHeaderBtnDireito.setVisibility(View.GONE);

        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Here the peek height comes from a dimension resource, unlike stage 2, which measures its
        // fragment.
        this.bottomSheetBehavior.setPeekHeight((int) getResources().getDimension(R.dimen.aguardando_aceite_peek_height));

        this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if(aguardandoAceiteFragment == null)
            aguardandoAceiteFragment = AguardandoAceiteBottomSheetFragment.newInstance();

        // Places the first three driver coordinates; the list was cleared in carregarEtapa just
        // before.
        posicionarMarcadoresMotoristas(3);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentAguardandoAceite, aguardandoAceiteFragment).commitNow();

        // The status is replaced with awaiting acceptance and its client messages in three
        // languages, then the fragment reloads them through atualizarDados.
        SolicitarTaxiObj.StatusSolicitacaoObj statusSimulado = new SolicitarTaxiObj().new StatusSolicitacaoObj();
        statusSimulado.setStatus(StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData());
        statusSimulado.setMensagem_cliente("Confirmando sua viagem");
        statusSimulado.setMensagem_cliente_en("Confirming your trip");
        statusSimulado.setMensagem_cliente_es("Confirmando su viaje");

        solObj.getSolicitacao().setStatus_solicitacao(statusSimulado);
        aguardandoAceiteFragment.atualizarDados();

        // Runs after the peek height change so the map and GPS button use the new sheet height.
        updateMapPadding();

        // O botão de menu do cabeçalho avança para a tela de avaliação
        findViewById(R.id.imgHeaderMenu).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                carregarEtapa(ETAPA_TELA_AVALIACAO);
            }
        });
    }

    private void updateMapPadding()
    {
        // The padding is read now but applied in the post; with the coordinator visible and a peek
        // of 300 px, the map gets 300 px bottom padding and layGps gets 300 plus dimen_12dp as
        // bottom margin.
        int paddingBottom = coordBottomSheet.getVisibility() == View.VISIBLE ? bottomSheetBehavior.getPeekHeight() : layBottomSheet.getHeight();

        // Atualiza a UI em um post()
        handler.post(() -> {
            // Side padding is 5 px on each side, top is 0.
            googleMap.setPadding(5, 0, 5, paddingBottom);

            int spacing = (int) getResources().getDimension(R.dimen.dimen_12dp);

            // Ajusta a margem inferior do layGps
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layGps.getLayoutParams();
            params.bottomMargin = paddingBottom + spacing;
            layGps.setLayoutParams(params);
        });
    }

    /**
     * Simula a apresentação da tela de avaliação
     */
    private void exibirAvaliacao()
    {
        // Looked up here and kept in the field, because exibirSelecaoEnderecos hides this view and
        // needs this stage to have run first.
        clTelaAvaliacao = findViewById(R.id.clTelaAvaliacao);
        ((TextView)clTelaAvaliacao.findViewById(R.id.txtHeader)).setText(R.string.avaliacao);

        clTelaPrincipal.setVisibility(View.GONE);
        clTelaAvaliacao.setVisibility(View.VISIBLE);

        TextView txtNome = findViewById(R.id.txtNome);
        // The driver name comes from the taxista stored by exibirCorridaAceita.
        txtNome.setText(solObj.getTaxista().getNome());

        // The favorite-driver option shows only when the client may choose drivers.
        if(!clienteObj.getPermiteSelecaoTaxista())
            findViewById(R.id.layFavoritarTaxista).setVisibility(View.GONE);

        // The two fixed timestamps are fifteen minutes apart and give the total time text through
        // calcularTempoTotal.
        String dataOriginal = "2023-10-17 10:00:00";
        String tempoOriginal = "2023-10-17 10:15:00";
        String dataFormatada = Util.getDataFormatada(dataOriginal);
        ((TextView)clTelaAvaliacao.findViewById(R.id.txtData)).setText(dataFormatada.substring(0, 10));

        String tempoTotalCorridaMinutos = Util.calcularTempoTotal(this, dataOriginal, tempoOriginal);
        ((TextView)clTelaAvaliacao.findViewById(R.id.txtTempo)).setText(getString(R.string.tempo_total_de) + " " + tempoTotalCorridaMinutos);

        // A fixed 1.2 km distance, formatted by formatarKilometragem and followed by the unit and
        // suffix strings.
        String valorDistancia = Util.formatarKilometragem(1.2d);
        ((TextView)clTelaAvaliacao.findViewById(R.id.txtDistancia)).setText(valorDistancia + " " + getString(R.string.passageiro_km) + " " + getString(R.string.percorridos));

        // The cached driver photo is shown when present; otherwise the view keeps its layout
        // image.
        BitmapDrawable bmPerfil = bmCache.getDrawable(Util.md5("https://screengrab_foto_condutor"));
        if(bmPerfil != null)
            ((ImageView)findViewById(R.id.imgFoto)).setImageDrawable(bmPerfil);

        // Clicking the driver's name advances to the address stage.
        clTelaAvaliacao.findViewById(R.id.txtNome).setOnClickListener((View view) -> {
            carregarEtapa(ETAPA_TELA_ENDERECOS);
        });
    }

    private void exibirSelecaoEnderecos()
    {
        // clTelaAvaliacao is assigned in exibirAvaliacao, so this stage depends on stage 4 having
        // run.
        clTelaAvaliacao.setVisibility(View.GONE);
        clTelaEnderecos.setVisibility(View.VISIBLE);
        ManagerUtil.setStatusBarTransparente(ScreengrabActivity.this, false);

        RecyclerView recyclerEnderecos = clTelaEnderecos.findViewById(R.id.recyclerEnderecos);
        // Both scroll directions are disabled so the list stays still in the capture.
        ScrollTravavelLayoutManager layoutManager = new ScrollTravavelLayoutManager(this);
        layoutManager.setScrollAtivoY(false);
        layoutManager.setScrollAtivoX(false);
        recyclerEnderecos.setLayoutManager(layoutManager);
        recyclerEnderecos.setVisibility(View.VISIBLE);

        clTelaEnderecos.findViewById(R.id.scrollListas).setVisibility(View.VISIBLE);

        ConstraintLayout clRoot = clTelaEnderecos.findViewById(R.id.clRoot);

        TextView layModalTitle = clTelaEnderecos.findViewById(R.id.layModalTitle);
        layModalTitle.setText(R.string.definirEndereco);
        layModalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.categorias_title_size));

        // Pushes the header below the status bar: with a 24 px status bar and dimen_4dp at 12 px,
        // the top margin becomes 36 px.
        ViewCompat.setOnApplyWindowInsetsListener(clRoot, new OnApplyWindowInsetsListener()
        {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
            {
                // A altura da barra de status
                int alturaStatusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

                RelativeLayout layHeader = (RelativeLayout) clTelaEnderecos.findViewById(R.id.layHeader);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layHeader.getLayoutParams();
                params.topMargin = alturaStatusBar + (int) ScreengrabActivity.this.getResources().getDimension(R.dimen.dimen_4dp);

                // Retorna CONSUMED para indicar que o layout view já processou os insets
                return WindowInsetsCompat.CONSUMED;
            }
        });

        // Lists the fixed origin and destination, each labeled with its short display name.
        ArrayList<EnderecoInputAdapter.EnderecoInputView> enderecos = new ArrayList<>();
        enderecos.add(new EnderecoInputAdapter.EnderecoInputView(origem, origem.getDisplayNameResumido()));
        enderecos.add(new EnderecoInputAdapter.EnderecoInputView(destino, destino.getDisplayNameResumido()));

        // Only context and list are given; the six remaining arguments are passed as null.
        EnderecoInputAdapter enderecosInputAdapter = new EnderecoInputAdapter(this, enderecos, null, null, null, null, null, null);
        recyclerEnderecos.setAdapter(enderecosInputAdapter);

        // Atualiza a lista
        handler.post(enderecosInputAdapter::notifyDataSetChanged);

        Button btnAvancar = clTelaEnderecos.findViewById(R.id.btnAvancar);
        // Enabled explicitly so the button is active for the capture and can advance to the
        // categories stage.
        btnAvancar.setEnabled(true);
        btnAvancar.setOnClickListener((View v) -> {
            carregarEtapa(ETAPA_TELA_CATEGORIAS);
        });
    }

    private void exibirSelecaoCategorias()
    {
        // Removes the first child of the main screen container before the categories screen is
        // opened over it.
        clTelaPrincipal.removeViewAt(0);

        startActivity(new Intent(this, EstimativasCategoriasActivity.class));
    }

    /**
     * Realiza o login com o usuário de testes
     */
    private void login(IBasicCallback onSuccess)
    {
        // Logs in by email, type "E", with fixed test credentials.
        LoginObj loginObj = new LoginObj();
        loginObj.setLogin("usuario.testes@mail.example");
        loginObj.setSenha("<SENHA_USUARIO_TESTES>");

        loginObj.setTipoLogin("E");

        LoginFacade.getInstance(this).doLogin(loginObj, new ICallback2()
        {
            @Override
            public void callback(String errorResponse, Serializable successResponse, boolean fallbackErrorResponse)
            {
                // A connection failure, an error response or a null success response each throw,
                // which stops the run; only a non-null success calls onSuccess, and only when it
                // is non-null.
                if(fallbackErrorResponse)
                {
                    System.out.println("Erro de conexão ao fazer login no usuário de testes");
                    throw new RuntimeException("Erro de conexão ao fazer login no usuário de testes");
                }
                else if(errorResponse != null)
                {
                    System.out.println("Erro ao fazer login no usuário de testes: " + errorResponse);
                    throw new RuntimeException("Erro ao fazer login no usuário de testes: " + errorResponse);
                }
                else if(successResponse == null)
                {
                    System.out.println("Erro ao fazer login no usuário de testes: resposta nula");
                    throw new RuntimeException("Erro ao fazer login no usuário de testes: resposta nula");
                }
                else if(onSuccess != null)
                    onSuccess.callback();
            }
        });
    }

    /**
     * Define um endereço de origem e destino qualquer
     */
    private void setupEnderecos()
    {
        // Fixed pickup and destination addresses; the pickup has the same coordinates as the
        // pickup marker in posicionarMarcadorEmbarque.
        origem = new EnderecoObj();
        origem.setTipoEnderecoOrigem();
        origem.setEndereco("Rua das Flores, 184");
        origem.setLogradouro("Rua das Flores");
        origem.setNumero("184");
        origem.setLat(-22.92318830864881);
        origem.setLng(-43.23286226588555);

        destino = new EnderecoObj();
        destino.setTipoEnderecoDestino();
        destino.setEndereco("Avenida Rio Branco, 465");
        destino.setLogradouro("Avenida Rio Branco");
        destino.setNumero("465");
        destino.setLat(-22.9131);
        destino.setLng(-43.174459);

        // The destination is added as a stop, not as a separate destination field, so the request
        // has one origin and one stop.
        novaSetupObj.setEnderecoOrigem(origem);
        novaSetupObj.addParada(destino);
    }
}
