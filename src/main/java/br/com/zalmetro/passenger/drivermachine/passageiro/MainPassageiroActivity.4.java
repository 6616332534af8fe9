package br.com.zalmetro.passenger.drivermachine.passageiro;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.mapa.MapWrapperLayout;
import br.com.calnovan.mapa.RotaManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Passenger home activity: wires up the views, the bottom sheets,
 * the suggestion and cancel/details buttons, and the popup, map and banner
 * handling, during view initialisation.
 */
public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {
    private EnderecoObj objEnderecoOrigem;
    private FcmConfigObj configObj;
    private SolicitacaoSetupObj solObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private RotaManager rotaManager;
    private ClienteSetupObj clienteObj;
    private PagamentoPixFragment pagamentoPixFragment;
    private RelativeLayout layEscolherDestino;
    private AppCompatTextView txtBoasVindas, txtTitle, txtSnippet, txtCancelamentoButton;
    private ImageView imgSugestaoPrimaria, imgSugestaoSecundaria;
    private ImageView imgAnuncio;
    private AppCompatTextView txtSugestaoPrimariaEndereco, txtSugestaoPrimariaComplemento;
    private AppCompatTextView txtSugestaoSecundariaEndereco, txtSugestaoSecundariaComplemento;
    private RelativeLayout laySugestaoPrimaria, laySugestaoSecundaria;
    private View viewSugestaoSeparator;
    private boolean localRequisitado = true;
    private BottomSheetBehavior behaviorAcoes;
    private int alturaAtualMinimizada, ultimaAlturaMinimizada;
    private boolean ultimoEstadoMinimizado = false;
    private BitmapDrawableCache drawableCache;
    private ConstraintLayout clAnuncio;
    private CoordinatorLayout coordAcoes;
    private FrameLayout containerMapa;
    private long lastRelocationCall = 0;
    private View layPopup;
    private TextView layPopupTitle, txtSemInternet;
    private ImageView layPopupCloseButton;
    private FrameLayout layPopupContent;
    private MapWrapperLayout mapWrapperLayout;
    private View layAtualizando, mLayConteudoVeiculo, viewDetail;
    private AppCompatTextView txtAtualizando;
    private ProgressBar customProgressBar;

    private CoordinatorLayout coordAguardandoAceite;
    private BottomSheetBehavior behaviorAguardandoAceite;
    private ConstraintLayout clBottomSheetAguardandoAceite, clBottomSheetAcoes, clTelaEscura, clAlertaAtualizacaoCadastro;
    private RelativeLayout layRoot;
    private ConstraintLayout clPromocoes;
    private ConstraintLayout clTabBar;
    private ImageButton imgCancelarSolicitacao;
    private RelativeLayout layDadosMotorista;
    private AppCompatTextView txtCondutorLabel, txtVeiculoModelo, txtCondutorNome, txtPlaca;
    private TextView txtAlertTitle;
    private ImageView imgAlertConfirmar;
    private boolean bottomSheetDeslizando;
    private LinearLayout layBannerCupons;
    private ImageView imgHeaderBtnDireito;
    private TextView txtCuponsDisponiveis;
    private RelativeLayout layCancelamentoButton, layDetalhesButton, layLocationContent, layGps, layAcoes;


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
                if (!Util.ehVazio(clienteObj.getUrlAnuncio())) {
                    Uri uri = Uri.parse(clienteObj.getUrlAnuncio());
                    if (uri.toString().startsWith("mailto:")) {
                        Intent email = new Intent(Intent.ACTION_SENDTO, uri);
                        startActivity(email);
                        finish();
                    } else if (uri.toString().startsWith("tel:")) {
                        Intent ligar = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(ligar);
                        finish();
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
                bottomSheetDeslizando = true;

                if (ultimoEstadoMinimizado) {
                    layGps.setVisibility(View.GONE);
                }
            }
        });

        if (!Util.ehVazio(solObj.getSolicitacaoID()) && !solObj.getClienteID().equals(clienteObj.getClienteID())) {
            solObj.apagar(this); // Apaga solicitação anterior deste dispositivo caso haja diferença entre o usuário logado e o solicitante
        }

        imgCancelarSolicitacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pagamentoPixFragment != null && pagamentoPixFragment.isVisible()) {
                    pagamentoPixFragment.setStatus(2);
                }
            }
        });

        drawableCache = BitmapDrawableCache.getInstance(this);
    }

}
