/*
 * Shows ride price estimates per category for the stored origin and stops. It lets the passenger
 * change the payment method, optionals, schedule and addresses, then sends either an immediate or
 * a scheduled ride request. Client, payment, new-request and filter setups are loaded in
 * inicializarView, and the payment and new-request ones are reloaded whenever a child screen
 * returns, so results are read from storage rather than from the result Intent. estimar builds a
 * request from that state and hands the response to tratarEstimativas, which reconciles payment
 * type, category and discount, saves them and redraws the list, options and map. The request
 * button walks through optional steps (discount, origin confirmation, reference point, new price),
 * which onBackPressed unwinds in reverse, and ends in solicitar.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.EstimativaCategoriaAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.zalmetro.passenger.drivermachine.servico.EstimativasCategoriasService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.DateTimePicker.DateTimePickerFragment;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Tela de estimativas por categoria (redesign da solicitação): mapa com o percurso, lista de categorias com o
 * valor estimado para a forma de pagamento escolhida, opcionais, agendamento, escolha do desconto,
 * confirmação do local de partida e envio da solicitação.
 */
public class EstimativasCategoriasActivity extends MapControllerActivity {

    /**
     * Request codes for child screens; onActivityResult treats only REQUEST_EDITAR_PARTIDA
     * specially (re-estimate and compare price), every other code just re-estimates.
     */
    private static final int REQUEST_EDITAR_ENDERECOS = 1;
    private static final int REQUEST_EDITAR_PARTIDA = 2;
    private static final int REQUEST_PAGAMENTO = 3;
    private static final int REQUEST_OPCIONAIS = 4;

    /**
     * Fragment manager tags for the three step dialogs shown from this screen.
     */
    private static final String TAG_CONFIRMAR_PARTIDA = "confirmarPartida";
    private static final String TAG_PONTO_REFERENCIA = "pontoReferencia";
    private static final String TAG_NOVO_VALOR = "novoValor";

    /**
     * Setup objects loaded from storage in inicializarView; pagamentoObj and novaSetupObj are
     * replaced by fresh loads in onActivityResult, and novaSetupObj also in criarPedidoEstimativa.
     */
    private ClienteSetupObj clienteObj;
    private FormaPagamentoSetupObj pagamentoObj;
    private NovaSolicitacaoSetupObj novaSetupObj;
    private FiltrosSolicitacaoSetupObj filtrosSetup;
    private SolicitacaoSetupObj solObj;
    private FcmConfigObj configObj;

    private EstimativasCategoriasService estimativasService;
    private SolicitarTaxiService solicitarService;
    private AgendarTaxiService agendarService;
    /**
     * Latest successful estimate response; estimar clears it while its request is pending and it
     * stays null if that request fails, which makes confirmarCategoria return early.
     */
    private EstimativasCategoriasObj.EstimativasCategoriasJson estimativa;

    private EnderecoObj enderecoOrigem;
    /**
     * Read from the intent extra when present and sent unchanged as taxista_id; stays null
     * otherwise.
     */
    private String taxistaEspecificado;
    /**
     * Null means an immediate ride; when set, both the estimate request and the final request
     * carry its date and time and solicitar uses the scheduling service.
     */
    private Date dataAgendamento;
    /**
     * Set when drawing was requested before the map existed, so onMapReady can draw once and reset
     * it.
     */
    private boolean chamarDesenharMapa = false;
    /**
     * Markers and route drawn by the last desenharMapa call, kept so the next call can remove them
     * instead of stacking new ones on top.
     */
    private final ArrayList<Marker> marcadoresMapa = new ArrayList<>();
    private Polyline rotaMapa;

    //views
    private TextView txtEnderecoOrigem, txtEnderecoDestino, txtTempoDistancia;
    private TextView txtFormaPagamento, txtOpcionais, txtAgendamento, txtErroEstimativas;
    private View clFormaPagamento, clOpcionais, clAgendamento, clErroEstimativas, fragmentContainerEtapas;
    private RecyclerView recyclerCategorias;
    private ProgressBar pbCarregandoEstimativas;
    private Button btnSolicitar;
    private EstimativaCategoriaAdapter categoriasAdapter;

    //etapas
    private DescontoFragment descontoFragment;
    /**
     * Each non-null field means that step is on screen; onBackPressed checks them from the newest
     * step to the oldest and closes only one per press.
     */
    private ConfirmarPartidaFragment confirmarPartidaFragment;
    private AdicionarPontoReferenciaDialog pontoReferenciaDialog;
    private ConfirmarNovoValorDialog novoValorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the inherited flag already holds false while the base
        // class's creation steps run.
        needGPS = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_estimativas_categorias);
    }

    /**
     * Overridden with an empty body so no inherited global-layout handling runs for this screen.
     */
    @Override
    public void onGlobalLayout() {
    }

    @Override
    protected void inicializarView() {
        super.inicializarView();
        ManagerUtil.setStatusBarTransparente(this, false);

        clienteObj = ClienteSetupObj.carregar(this);
        pagamentoObj = FormaPagamentoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        solObj = SolicitacaoSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        // Filter setup is built against the filters the client offers, and its active map is sent
        // with both estimates and requests.
        filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(this, clienteObj.getFiltros_solicitacao());

        // The string extra, when present, names the driver to request; it is only copied into the
        // request.
        if (getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null) {
            taxistaEspecificado = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
        }

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.escolha_categoria);
        ImageButton btnVoltar = findViewById(R.id.layVoltarModalBtn);
        btnVoltar.setOnClickListener(v -> onBackPressed());

        txtEnderecoOrigem = findViewById(R.id.txtEnderecoOrigem);
        txtEnderecoDestino = findViewById(R.id.txtEnderecoDestino);
        txtTempoDistancia = findViewById(R.id.txtTempoDistancia);
        txtFormaPagamento = findViewById(R.id.txtFormaPagamento);
        txtOpcionais = findViewById(R.id.txtOpcionais);
        txtAgendamento = findViewById(R.id.txtAgendamento);
        txtErroEstimativas = findViewById(R.id.txtErroEstimativas);
        clFormaPagamento = findViewById(R.id.clFormaPagamento);
        clOpcionais = findViewById(R.id.clOpcionais);
        clAgendamento = findViewById(R.id.clAgendamento);
        clErroEstimativas = findViewById(R.id.clErroEstimativas);
        fragmentContainerEtapas = findViewById(R.id.fragmentContainerEtapas);
        pbCarregandoEstimativas = findViewById(R.id.pbCarregandoEstimativas);
        btnSolicitar = findViewById(R.id.btnSolicitar);

        recyclerCategorias = findViewById(R.id.recyclerCategorias);
        recyclerCategorias.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        findViewById(R.id.clEnderecos).setOnClickListener(v -> editarEnderecos(false));
        findViewById(R.id.btnTentarNovamente).setOnClickListener(v -> estimar());

        clFormaPagamento.setOnClickListener(v -> {
            startActivityForResult(new Intent(this, PagamentosCategoriasActivity.class), REQUEST_PAGAMENTO);
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        });

        clOpcionais.setOnClickListener(v -> {
            startActivityForResult(new Intent(this, OpcionaisActivity.class), REQUEST_OPCIONAIS);
            overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
        });

        clAgendamento.setOnClickListener(v -> escolherDataAgendamento());

        StyleUtil.corrigirContrasteTextoButton(this, btnSolicitar);
        btnSolicitar.setOnClickListener(v -> confirmarCategoria());

        // Without a valid stored origin nothing can be estimated; the message's callback returns
        // to the main screen, and the early return keeps the code below from using the missing
        // origin.
        enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        if (enderecoOrigem == null || Util.invalidPosition(enderecoOrigem)) {
            Util.showMessage(this, R.string.pedido_expirado_title, 0, R.string.pedido_expirado_message, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable objJson) {
                    voltarParaTelaPrincipal();
                }
            });
            return;
        }

        // Nova tentativa após uma solicitação não atendida
        if (getIntent().getBooleanExtra(ChamarTaxiActivity.EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false)) {
            Util.showMessage(this, getString(R.string.solicitacao_nao_atendida), 0,
                    Util.getStringSubstituida(this, R.string.nenhum_motorista_aceitou));
            if (novaSetupObj.getCategoriaObj() != null) {
                pagamentoObj.setCategoria(novaSetupObj.getCategoriaObj());
            }
        }

        // Addresses are shown immediately; categories, options and map wait for the estimate
        // response.
        exibirEnderecos();
        estimar();
    }

    //region Estimativas
    private void estimar() {
        // Clearing the previous result and disabling the button keeps confirmarCategoria from
        // using stale prices while the new request is pending.
        estimativa = null;
        clErroEstimativas.setVisibility(View.GONE);
        pbCarregandoEstimativas.setVisibility(View.VISIBLE);
        btnSolicitar.setEnabled(false);

        // One service instance is created and reused for every later estimate; its callback posts
        // to the handler so the UI updates run there, and the null third argument marks this as a
        // normal estimate with no price comparison.
        if (estimativasService == null) {
            estimativasService = new EstimativasCategoriasService(this, new ICallback2() {
                @Override
                public void callback(final String msgErro, final Serializable resposta, boolean semInternet) {
                    handler.post(() -> tratarEstimativas(msgErro, (EstimativasCategoriasObj) resposta, null));
                }
            });
        }
        estimativasService.enviar(criarPedidoEstimativa());
    }

    private EstimativasCategoriasObj criarPedidoEstimativa() {
        // Reloads the new-request setup so stops and origin edited on other screens are the ones
        // sent; enderecoOrigem is refreshed from it as well.
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        enderecoOrigem = novaSetupObj.getEnderecoOrigem();

        EstimativasCategoriasObj obj = new EstimativasCategoriasObj();
        obj.setClienteId(clienteObj.getClienteID());
        obj.setLatPartida(String.valueOf(enderecoOrigem.getLat()));
        obj.setLngPartida(String.valueOf(enderecoOrigem.getLng()));
        // Stops are only sent when the last one is a real, located destination, as checked by
        // possuiDestino.
        if (possuiDestino()) {
            obj.setLatlngParadas(novaSetupObj.getListaParadas());
        }
        obj.setFiltrosSolicitacao(filtrosSetup.getFiltrosAtivos());
        // Coupon precedence: a coupon held in the payment setup wins, otherwise a coupon id stored
        // on the new request, otherwise none; the flag that disables the automatic coupon is
        // always sent.
        if (pagamentoObj.getCupom() != null) {
            obj.setCupomDescontoId(pagamentoObj.getCupom().getCupomDescontoId());
        } else if (!Util.ehVazio(novaSetupObj.getCupomDescontoId())) {
            obj.setCupomDescontoId(novaSetupObj.getCupomDescontoId());
        }
        obj.setDesabilitarCupomAutomatico(pagamentoObj.isSobrescreverCupomAutomatico());
        // Date and time are only sent when scheduling, so the server prices the ride for that
        // moment.
        if (dataAgendamento != null) {
            obj.setData(Util.getSQLDate(dataAgendamento));
            obj.setHora(Util.getStrTime(dataAgendamento));
        }
        return obj;
    }

    /**
     * True only when the list is non-empty and its last entry is informed and located; for example
     * [A, B] with B located gives true, an empty list or a last stop without LatLng gives false;
     * intermediate stops are not checked here.
     */
    private boolean possuiDestino() {
        LinkedList<EnderecoObj> paradas = novaSetupObj.getListaParadas();
        return paradas != null && !paradas.isEmpty() && !paradas.getLast().isNaoInformado() && paradas.getLast().getLatLng() != null;
    }

    /**
     * @param aposConfirmarPartida valor da categoria antes da nova estimativa, quando a partida foi alterada
     *                             na confirmação; null na estimativa normal da tela
     */
    private void tratarEstimativas(String msgErro, EstimativasCategoriasObj obj, Float aposConfirmarPartida) {
        // The spinner is hidden on every outcome, success or failure.
        pbCarregandoEstimativas.setVisibility(View.GONE);

        // Any failure, including a success flag with no categories, shows the error panel with the
        // server message or a default text; estimativa keeps its current value (null after
        // estimar) and the request button stays as it was.
        if (obj == null || !obj.isSuccess() || obj.getResponse() == null || Util.ehVazio(obj.getResponse().getCategorias())) {
            clErroEstimativas.setVisibility(View.VISIBLE);
            txtErroEstimativas.setText(Util.ehVazio(msgErro) ? getString(R.string.erroObterCategoriasEstimativas) : msgErro);
            recyclerCategorias.setVisibility(View.GONE);
            return;
        }

        estimativa = obj.getResponse();
        // The client setup is refreshed from the response, so the payment type and category
        // lookups below work against what this estimate offers.
        clienteObj.carregarFromEstimativaCategoriasObj(this, obj);
        AnalyticsUtil.logRideEstimate(this, estimativa);

        // Forma de pagamento e categoria escolhidas antes continuam, se ainda existirem
        TipoPagamentoObj tipoPagamento = pagamentoObj.getTipoPagamento() != null ? clienteObj.getTipoPagamento(pagamentoObj.getTipoPagamento().getTipo()) : null;
        pagamentoObj.setTipoPagamento(tipoPagamento != null ? tipoPagamento : clienteObj.getTipoPagamentoDefault());
        // The previously chosen category is looked up again by id in the refreshed client data;
        // with no previous category the client's default category is used.
        pagamentoObj.setCategoria(pagamentoObj.getCategoria() != null ? clienteObj.getCategoria(pagamentoObj.getCategoria().getId()) : clienteObj.getCategoriaDefault());

        // The server's automatic coupon is applied only when the passenger has no coupon and has
        // not disabled automatic coupons.
        if (pagamentoObj.getCupom() == null && !pagamentoObj.isSobrescreverCupomAutomatico() && estimativa.getCupomAutomatico() != null) {
            pagamentoObj.setCupom(estimativa.getCupomAutomatico());
        }
        novaSetupObj.setCashback(estimativa.getCashback());
        // Discount is recomputed for the reconciled category and payment type before both setups
        // are saved, so other screens read a consistent state.
        atualizarDescontoSelecionado();
        pagamentoObj.salvar(this);
        novaSetupObj.salvar(this);

        exibirCategorias();
        exibirOpcoes();
        desenharMapa();
        btnSolicitar.setEnabled(true);

        // Only the origin-change path passes a previous value. Example: previous 20.00 and new
        // 22.50 differ by 2.50, which is at least 0.01, so the new-price dialog opens; 20.00
        // against 20.004 does not. A null previous value arrives as 0, so any non-zero new value
        // triggers the dialog.
        if (aposConfirmarPartida != null) {
            if (confirmarPartidaFragment != null) {
                confirmarPartidaFragment.atualizarView(enderecoOrigem);
            }
            Float novoValor = obterValorCategoriaSelecionada();
            if (novoValor != null && Math.abs(novoValor - aposConfirmarPartida) >= 0.01F) {
                exibirNovoValor(novoValor);
            }
        }
    }

    private void exibirCategorias() {
        recyclerCategorias.setVisibility(View.VISIBLE);
        // Selection and payment type come from the payment setup, so each item can show the price
        // for the chosen payment method.
        CategoriaObj categoriaSelecionada = pagamentoObj.getCategoria();
        String tipoPagamento = pagamentoObj.getTipoPagamento() != null ? pagamentoObj.getTipoPagamento().getTipo() : null;

        ArrayList<EstimativaCategoriaAdapter.EstimativaCategoriaView> categorias = new ArrayList<>();
        for (final CategoriaObj categoria : estimativa.getCategorias()) {
            // Tapping the selected category opens its details; tapping another makes it the
            // selection, recomputes the discount for it, saves, and rebuilds the whole list.
            categorias.add(new EstimativaCategoriaAdapter.EstimativaCategoriaView(categoria, tipoPagamento, v -> {
                if (categoria.getId().equals(categoriasAdapter.getCategoriaIdSelecionada())) {
                    ModalBottomSheet.showDetalhesCategoria(this, categoria);
                    return;
                }
                pagamentoObj.setCategoria(categoria);
                atualizarDescontoSelecionado();
                pagamentoObj.salvar(this);
                exibirCategorias();
            }, estimativa.getCashback(), this));
        }

        // With no selection the first category is marked; tratarEstimativas only reaches this
        // method when the category array is non-empty.
        String idSelecionado = categoriaSelecionada != null ? categoriaSelecionada.getId() : estimativa.getCategorias()[0].getId();
        // The estimate's currency symbol wins over the client's when present.
        String siglaMoeda = !Util.ehVazio(estimativa.getSiglaMoeda()) ? estimativa.getSiglaMoeda() : clienteObj.getSiglaMoeda();
        // The adapter is created once and updated in place afterwards; its height callback resizes
        // the list.
        if (categoriasAdapter == null) {
            categoriasAdapter = new EstimativaCategoriaAdapter(this, categorias, siglaMoeda, idSelecionado, altura -> {
                // Exibe até três categorias; as demais ficam na rolagem
                ViewGroup.LayoutParams params = recyclerCategorias.getLayoutParams();
                // The height is applied only when positive and different, so repeated callbacks
                // with the same value do not trigger new layout passes.
                if (altura > 0 && params.height != altura) {
                    params.height = altura;
                    recyclerCategorias.setLayoutParams(params);
                }
            });
            recyclerCategorias.setAdapter(categoriasAdapter);
        } else {
            categoriasAdapter.setCategorias(categorias);
            categoriasAdapter.setSiglaMoeda(siglaMoeda);
            categoriasAdapter.setCategoriaIdSelecionada(idSelecionado);
            categoriasAdapter.notifyDataSetChanged();
        }

        // The button names the selected category; with no selection its previous text is kept.
        if (categoriaSelecionada != null) {
            btnSolicitar.setText(getString(R.string.confirmarCategoria, categoriaSelecionada.getNome()));
        }
    }

    private void exibirOpcoes() {
        // Tempo e distância estimados
        if (!Util.ehVazio(estimativa.getEstimativaMinutos()) && !Util.ehVazio(estimativa.getEstimativaKm())) {
            txtTempoDistancia.setVisibility(View.VISIBLE);
            txtTempoDistancia.setText(getString(R.string.tempo_distancia_estimados, estimativa.getEstimativaMinutos(), estimativa.getEstimativaKm()));
        } else {
            txtTempoDistancia.setVisibility(View.GONE);
        }

        // Forma de pagamento e cupom
        String pagamento = pagamentoObj.getTipoPagamento() != null ? pagamentoObj.getTipoPagamento().getNome() : "";
        if (pagamentoObj.isCartaoApp() && pagamentoObj.getCartao() != null && !Util.ehVazio(pagamentoObj.getCartao().getUltimos_digitos())) {
            pagamento = pagamentoObj.getCartao().getOperadora() + " \u00b7\u00b7\u00b7\u00b7 " + pagamentoObj.getCartao().getUltimos_digitos();
        }
        if (pagamentoObj.isSaldoCreditosHabilitado()) {
            pagamento = TipoPagamentoObj.formatarPagamentoComSaldo(this, pagamento);
        }
        if (pagamentoObj.getCupom() != null && !Util.ehVazio(pagamentoObj.getCupom().getCodigo())) {
            pagamento += " \u00b7 " + pagamentoObj.getCupom().getCodigo();
        }
        txtFormaPagamento.setText(pagamento);

        // Opcionais (filtros e observação)
        clOpcionais.setVisibility(Util.ehVazio(clienteObj.getFiltros_solicitacao()) ? View.GONE : View.VISIBLE);
        int qtdFiltros = 0;
        if (filtrosSetup.getFiltrosAtivos() != null) {
            for (Boolean ativo : filtrosSetup.getFiltrosAtivos().values()) {
                if (Boolean.TRUE.equals(ativo)) qtdFiltros++;
            }
        }
        txtOpcionais.setText(qtdFiltros > 0 ? getString(R.string.opcionais_selecionados, qtdFiltros) : getString(R.string.opcionais));

        // Agendamento
        clAgendamento.setVisibility(estimativa.getPermiteAgendamentoApp() ? View.VISIBLE : View.GONE);
        txtAgendamento.setText(dataAgendamento != null ? Util.getStrDataHora(dataAgendamento) : getString(R.string.agendarCorrida));
    }

    private void exibirEnderecos() {
        // The destination line shows the last stop only, and only when possuiDestino accepts it.
        txtEnderecoOrigem.setText(enderecoOrigem.getDisplayNameResumido());
        if (possuiDestino()) {
            txtEnderecoDestino.setVisibility(View.VISIBLE);
            txtEnderecoDestino.setText(novaSetupObj.getListaParadas().getLast().getDisplayNameResumido());
        } else {
            txtEnderecoDestino.setVisibility(View.GONE);
        }
    }

    /**
     * Mantém o desconto escolhido na categoria e forma de pagamento atuais (ou o maior, quando o servidor o seleciona).
     */
    private void atualizarDescontoSelecionado() {
        // No estimates for the current category and payment type means no discount.
        CategoriaObj.EstimativaPagamentoObj[] estimativas = obterEstimativasPagamento();
        if (Util.ehVazio(estimativas)) {
            pagamentoObj.setDesconto(null);
            return;
        }

        CategoriaObj.EstimativaPagamentoObj escolhido = null;
        CategoriaObj.EstimativaPagamentoObj descontoAtual = pagamentoObj.getDesconto();
        // In automatic mode the highest percentage wins (5, null, 10 gives 10, and null entries
        // are ignored); otherwise the entry whose percentage equals the current discount's is
        // kept, the last such match winning.
        for (CategoriaObj.EstimativaPagamentoObj item : estimativas) {
            if (estimativa.isSelecionarDescontoAutomaticamente()) {
                if (item.getPercDesconto() != null && (escolhido == null || item.getPercDesconto() > escolhido.getPercDesconto())) {
                    escolhido = item;
                }
            } else if (descontoAtual != null && descontoAtual.getPercDesconto() != null && item.getPercDesconto() != null
                    && descontoAtual.getPercDesconto().floatValue() == item.getPercDesconto().floatValue()) {
                escolhido = item;
            }
        }
        // When nothing matched, a single option is taken as the discount; with several unmatched
        // options the discount becomes null.
        pagamentoObj.setDesconto(escolhido != null ? escolhido : (estimativas.length == 1 ? estimativas[0] : null));
    }

    private CategoriaObj.EstimativaPagamentoObj[] obterEstimativasPagamento() {
        // Returns null when either the category or the payment type is missing; otherwise the
        // category's estimates for that payment type.
        if (pagamentoObj.getCategoria() == null || pagamentoObj.getTipoPagamento() == null) return null;
        return pagamentoObj.getCategoria().getEstimativaPagamentos(pagamentoObj.getTipoPagamento().getTipo());
    }

    private Float obterValorCategoriaSelecionada() {
        // Value precedence: the chosen discount's estimate, then the first estimate for the
        // payment type, then the category's original estimate, else null.
        if (pagamentoObj.getDesconto() != null && pagamentoObj.getDesconto().getValorEstimativa() != null) {
            return pagamentoObj.getDesconto().getValorEstimativa();
        }
        CategoriaObj.EstimativaPagamentoObj[] estimativas = obterEstimativasPagamento();
        if (!Util.ehVazio(estimativas)) {
            return estimativas[0].getValorEstimativa();
        }
        return pagamentoObj.getCategoria() != null ? pagamentoObj.getCategoria().getEstimativaOriginal() : null;
    }
    //endregion

    //region Mapa
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Completes a draw that desenharMapa deferred because the map was not ready yet.
        super.onMapReady(googleMap);
        if (chamarDesenharMapa) {
            chamarDesenharMapa = false;
            desenharMapa();
        }
    }

    private void desenharMapa() {
        // Without a map controller the draw is only flagged for onMapReady.
        if (!hasGoogleMapController()) {
            chamarDesenharMapa = true;
            return;
        }

        GoogleMap mapa = getGoogleMapController();
        // Previous markers and route are removed before redrawing, so re-estimates after address
        // changes leave no old drawings behind.
        for (Marker marcador : marcadoresMapa) marcador.remove();
        marcadoresMapa.clear();
        if (rotaMapa != null) rotaMapa.remove();

        // The origin uses a different marker layout from the stops; both bitmaps are rebuilt on
        // each draw.
        Bitmap bmPartida = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker_two)).getBitmap();
        Bitmap bmParada = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker)).getBitmap();

        // Collects every point to frame: origin, each located stop and, below, the decoded route.
        ArrayList<LatLng> pontos = new ArrayList<>();
        pontos.add(enderecoOrigem.getLatLng());
        marcadoresMapa.add(mapa.addMarker(new MarkerOptions().position(enderecoOrigem.getLatLng()).anchor(0.5f, 0.86f)
                .icon(BitmapDescriptorFactory.fromBitmap(bmPartida))));

        if (possuiDestino()) {
            for (EnderecoObj parada : novaSetupObj.getListaParadas()) {
                // Stops without coordinates get no marker and are not framed.
                if (parada.getLatLng() == null) continue;
                pontos.add(parada.getLatLng());
                marcadoresMapa.add(mapa.addMarker(new MarkerOptions().position(parada.getLatLng()).anchor(0.5f, 0.86f)
                        .icon(BitmapDescriptorFactory.fromBitmap(bmParada))));
            }
        }

        // The route is an encoded polyline decoded with the maps utility library; its points are
        // added so the framing covers the whole route, not just the markers.
        if (estimativa != null && !Util.ehVazio(estimativa.getRotaPolyline())) {
            List<LatLng> rota = PolyUtil.decode(estimativa.getRotaPolyline());
            rotaMapa = mapa.addPolyline(new PolylineOptions().addAll(rota).width(12)
                    .color(StyleUtil.getThemeColorPrimary(this)));
            pontos.addAll(rota);
        }

        // Framing is posted to the handler so it runs after the current work; any exception is
        // only logged and the drawn markers stay.
        final LatLng[] waypoints = pontos.toArray(new LatLng[0]);
        handler.post(() -> {
            try {
                // Half the custom marker width is used as the framing margin.
                int margin = (int) (getResources().getDimension(R.dimen.custom_marker_width) / 2);
                GPSDataObj.zoomSpan(waypoints, getGoogleMapController(), margin, 0, true, false);
            } catch (Exception e) {
                Util.log("Não foi possível enquadrar o percurso: " + e.getMessage());
            }
        });
    }

    /**
     * Percentual (0 a 100) da janela A que não é coberta pela janela B.
     */
    public static int calcularOverlapJanelas(Point topLeftA, Point topLeftB, int larguraA, int alturaA, int larguraB, int alturaB) {
        // A window of zero or negative size reports 0.
        if (larguraA <= 0 || alturaA <= 0) return 0;

        // Intersection edges are the inner bounds of both rectangles; a non-positive width or
        // height means no overlap and 100 is returned.
        int interLargura = Math.min(topLeftA.x + larguraA, topLeftB.x + larguraB) - Math.max(topLeftA.x, topLeftB.x);
        int interAltura = Math.min(topLeftA.y + alturaA, topLeftB.y + alturaB) - Math.max(topLeftA.y, topLeftB.y);
        if (interLargura <= 0 || interAltura <= 0) return 100;

        // Areas are computed in long to avoid int overflow. Example: A at (0,0) 100x100 and B at
        // (50,50) 100x100 intersect in 50x50 = 2500 of 10000, so 100 - 25 = 75.
        long areaA = (long) larguraA * alturaA;
        long areaIntersecao = (long) interLargura * interAltura;
        return (int) (100 - (areaIntersecao * 100 / areaA));
    }

    /**
     * 100 quando o centro da janela está mais perto do seu marcador do que do outro marcador;
     * caso contrário, a proporção entre as duas distâncias.
     */
    public static int calcularDistanciaMarcadores(Point topLeftJanela, Point marcador, Point outroMarcador, int largura, int altura) {
        // Compares distances from the window centre. Example: centre (50,20), marker at (50,60)
        // gives 40, other marker at (50,-10) gives 30, so the result is 100 * 30 / 40 = 75.
        double centroX = topLeftJanela.x + largura / 2.0;
        double centroY = topLeftJanela.y + altura / 2.0;
        double distanciaMarcador = Math.hypot(centroX - marcador.x, centroY - marcador.y);
        double distanciaOutro = Math.hypot(centroX - outroMarcador.x, centroY - outroMarcador.y);

        if (distanciaMarcador <= distanciaOutro) return 100;
        return (int) (100 * distanciaOutro / distanciaMarcador);
    }

    /**
     * Percentual (0 a 100) da janela que fica dentro da área visível (topLeft a bottomRight).
     */
    public static int calcularVisibilidadeJanela(Point topLeftJanela, int largura, int altura, Point topLeft, Point bottomRight) {
        // A window of zero or negative size reports 0, as does a window entirely outside the
        // visible area.
        if (largura <= 0 || altura <= 0) return 0;

        int interLargura = Math.min(topLeftJanela.x + largura, bottomRight.x) - Math.max(topLeftJanela.x, topLeft.x);
        int interAltura = Math.min(topLeftJanela.y + altura, bottomRight.y) - Math.max(topLeftJanela.y, topLeft.y);
        if (interLargura <= 0 || interAltura <= 0) return 0;

        // Example: window at (-20,0) sized 100x50 inside visible area (0,0)-(200,200) keeps 80x50
        // = 4000 of 5000, giving 80; long keeps the product from overflowing.
        return (int) ((long) interLargura * interAltura * 100 / ((long) largura * altura));
    }
    //endregion

    //region Agendamento
    private void escolherDataAgendamento() {
        final DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
        dateTimePickerFragment.setCallback(new ICallback() {
            @Override
            public void callback(String messageErro, Serializable resposta) {
                // The picker is dismissed on every answer, including when the chosen date is later
                // rejected.
                dateTimePickerFragment.dismiss();
                // A null answer is a cancel, which removes an existing schedule and re-estimates;
                // canceling with no schedule does nothing.
                if (resposta == null) {
                    // Cancelar remove o agendamento
                    if (dataAgendamento != null) {
                        dataAgendamento = null;
                        estimar();
                    }
                    return;
                }

                // The earliest allowed time is now plus the estimate's advance minutes; with 60
                // minutes, a pick 30 minutes ahead is rejected and the previous schedule is kept.
                Date data = dateTimePickerFragment.getCalendar().getTime();
                Calendar minimo = Calendar.getInstance();
                minimo.add(Calendar.MINUTE, estimativa != null ? estimativa.getAntecedenciaMinutosAgendamento() : 0);
                if (data.before(minimo.getTime())) {
                    Util.showMessageAviso(EstimativasCategoriasActivity.this, R.string.dataAgendamentoInvalida);
                    return;
                }
                // An accepted date re-estimates at once so prices reflect the scheduled time.
                dataAgendamento = data;
                estimar();
            }
        });
        dateTimePickerFragment.show(getSupportFragmentManager(), "dateTimePicker");
    }
    //endregion

    //region Etapas: desconto, confirmação da partida, ponto de referência e novo valor
    private void confirmarCategoria() {
        // The button does nothing without an estimate, category or payment type.
        if (estimativa == null || pagamentoObj.getCategoria() == null || pagamentoObj.getTipoPagamento() == null) {
            return;
        }
        // An in-app card payment needs a card with an id before any step opens.
        if (pagamentoObj.isCartaoApp() && (pagamentoObj.getCartao() == null || Util.ehVazio(pagamentoObj.getCartao().getId()))) {
            Util.showMessageAviso(this, R.string.cartaoAppInvalido);
            return;
        }

        // The chosen category is stored now so it survives a return from the unattended-request
        // flow.
        novaSetupObj.setCategoriaObj(pagamentoObj.getCategoria());
        novaSetupObj.salvar(this);

        CategoriaObj.EstimativaPagamentoObj[] estimativas = obterEstimativasPagamento();
        // The discount step appears only when the server leaves the choice to the passenger and
        // there is more than one option; otherwise the flow goes straight to origin confirmation.
        if (!estimativa.isSelecionarDescontoAutomaticamente() && estimativas != null && estimativas.length > 1) {
            exibirDesconto();
        } else {
            exibirConfirmarPartida();
        }
    }

    private void exibirDesconto() {
        // The step receives the currency, the category's original estimate and the pending value
        // from the estimate.
        descontoFragment = DescontoFragment.newInstance(clienteObj.getSiglaMoeda(), 0,
                pagamentoObj.getCategoria().getEstimativaOriginal(), estimativa.getValorPendente());
        // Back delegates to onBackPressed, which closes this fragment since it is the only open
        // step; confirming saves the payment setup and opens origin confirmation.
        descontoFragment.setCallbacks(this::onBackPressed, () -> {
            pagamentoObj.salvar(this);
            exibirConfirmarPartida();
        });
        // The container is hidden by default and shown only while the discount step is in it.
        fragmentContainerEtapas.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainerEtapas, descontoFragment).commit();
    }

    private void fecharDesconto() {
        // Removing the fragment and clearing the field together keeps onBackPressed's checks in
        // step with what is shown.
        getSupportFragmentManager().beginTransaction().remove(descontoFragment).commit();
        descontoFragment = null;
        fragmentContainerEtapas.setVisibility(View.GONE);
    }

    private void exibirConfirmarPartida() {
        // The three callbacks edit the origin (REQUEST_EDITAR_PARTIDA), add a reference point, and
        // send the request.
        confirmarPartidaFragment = ConfirmarPartidaFragment.newInstance(enderecoOrigem);
        confirmarPartidaFragment.setCallbacks(
                () -> editarEnderecos(true),
                this::exibirPontoReferencia,
                endereco -> solicitar());
        confirmarPartidaFragment.show(getSupportFragmentManager(), TAG_CONFIRMAR_PARTIDA);
    }

    private void exibirPontoReferencia() {
        pontoReferenciaDialog = AdicionarPontoReferenciaDialog.newInstance();
        // An empty reference is stored as null; the confirmation fragment is refreshed so it shows
        // the new reference.
        pontoReferenciaDialog.setCallbacks(referencia -> {
            novaSetupObj.setReferenciaPartida(Util.ehVazio(referencia) ? null : referencia);
            novaSetupObj.salvar(this);
            pontoReferenciaDialog.dismiss();
            pontoReferenciaDialog = null;
            if (confirmarPartidaFragment != null) {
                confirmarPartidaFragment.atualizarPontoReferencia();
            }
        });
        pontoReferenciaDialog.show(getSupportFragmentManager(), TAG_PONTO_REFERENCIA);
    }

    private void exibirNovoValor(Float novoValor) {
        novoValorDialog = ConfirmarNovoValorDialog.newInstance(novoValor);
        // Accepting the new price sends the request directly; backing out only closes the dialog
        // and leaves the confirmation step open.
        novoValorDialog.setCallback(() -> {
            novoValorDialog.dismiss();
            novoValorDialog = null;
            solicitar();
        });
        novoValorDialog.show(getSupportFragmentManager(), TAG_NOVO_VALOR);
    }

    private void editarEnderecos(boolean editarPartida) {
        Intent intent = new Intent(this, SelecaoEnderecosActivity.class);
        // Extras tell the address screen it was opened from this screen and whether only the
        // origin is being edited.
        intent.putExtra(SelecaoEnderecosActivity.INTENT_REABERTA_FROM_TELA_CATEGORIAS, true);
        intent.putExtra(SelecaoEnderecosActivity.INTENT_EDITAR_PARTIDA, editarPartida);
        startActivityForResult(intent, editarPartida ? REQUEST_EDITAR_PARTIDA : REQUEST_EDITAR_ENDERECOS);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The setups are reloaded for every result, even a canceled one, because child screens
        // save their changes to storage.
        super.onActivityResult(requestCode, resultCode, data);

        pagamentoObj = FormaPagamentoSetupObj.carregar(this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        enderecoOrigem = novaSetupObj.getEnderecoOrigem();

        if (requestCode == REQUEST_EDITAR_PARTIDA) {
            // A canceled origin edit leaves the current estimate and the open confirmation step as
            // they are.
            if (resultCode != RESULT_OK) return;

            // Nova partida: reestima e confirma o valor, se mudou
            exibirEnderecos();
            // The price is read before the new estimate replaces anything, so tratarEstimativas
            // can compare old and new values.
            final Float valorAnterior = obterValorCategoriaSelecionada();
            EstimativasCategoriasObj pedido = criarPedidoEstimativa();
            // The previous estimate id is sent with the new request when one exists.
            if (estimativa != null) {
                pedido.setEstimativaId(estimativa.getEstimativaId());
            }
            pbCarregandoEstimativas.setVisibility(View.VISIBLE);
            // A separate service instance is used here, and its non-null third argument turns on
            // the price comparison in tratarEstimativas.
            new EstimativasCategoriasService(this, new ICallback2() {
                @Override
                public void callback(final String msgErro, final Serializable resposta, boolean semInternet) {
                    handler.post(() -> tratarEstimativas(msgErro, (EstimativasCategoriasObj) resposta,
                            valorAnterior != null ? valorAnterior : 0F));
                }
            }).enviar(pedido);
        } else {
            // Payment, optionals and address edits all re-estimate, including canceled ones.
            exibirEnderecos();
            estimar();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps close from the newest to the oldest, one per press; only when none is open does
        // the screen finish.
        if (novoValorDialog != null) {
            novoValorDialog.dismiss();
            novoValorDialog = null;
        } else if (pontoReferenciaDialog != null) {
            pontoReferenciaDialog.dismiss();
            pontoReferenciaDialog = null;
        } else if (confirmarPartidaFragment != null) {
            confirmarPartidaFragment.dismiss();
            confirmarPartidaFragment = null;
        } else if (descontoFragment != null) {
            fecharDesconto();
        } else {
            finish();
            overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
        }
    }
    //endregion

    //region Solicitação
    private void solicitar() {
        CategoriaObj categoria = pagamentoObj.getCategoria();
        SolicitacaoBaseObj.SolicitacaoObj solicitacao = (new SolicitacaoBaseObj()).new SolicitacaoObj();

        // A schedule whose time has already passed is dropped and prices are re-estimated; the
        // request is not sent and the passenger must confirm again.
        if (dataAgendamento != null) {
            if (dataAgendamento.getTime() <= System.currentTimeMillis()) {
                Util.showMessageAviso(this, R.string.dataAgendamentoInvalida);
                dataAgendamento = null;
                estimar();
                return;
            }
            solicitacao.setData(Util.getSQLDate(dataAgendamento));
            solicitacao.setHora(Util.getStrTime(dataAgendamento));
        } else {
            solicitacao.setData(null);
            solicitacao.setHora(null);
        }

        // Passenger count and the fixed boolean preferences are sent as constants; the real
        // preferences travel in the active filters map.
        solicitacao.setCliente_id(clienteObj.getClienteID());
        solicitacao.setNome_passageiro(clienteObj.getNome());
        solicitacao.setTelefone_passageiro(clienteObj.getTelefone());
        solicitacao.setPassageiros(1);
        solicitacao.setObservacao(novaSetupObj.getObservacao());
        solicitacao.setReferencia_partida(novaSetupObj.getReferenciaPartida());
        solicitacao.setMotorista_mulher(false);
        solicitacao.setAceita_animais(false);
        solicitacao.setAceita_encomendas(false);
        solicitacao.setFiltros_solicitacao(filtrosSetup.getFiltrosAtivos());
        solicitacao.setVeiculo_a_disposicao(false);
        solicitacao.setAdaptado_cadeirante(false);
        solicitacao.setAceita_cartao_credito(pagamentoObj.isCredito());
        solicitacao.setAceita_cartao_debito(pagamentoObj.isDebito());

        // A missing neighbourhood on the origin is replaced by the city name.
        solicitacao.setEndereco_partida(enderecoOrigem.recuperarLogradouroComNumero());
        if (!Util.ehVazio(enderecoOrigem.getApelido()))
            solicitacao.setApelido_endereco_partida(enderecoOrigem.getApelido());
        solicitacao.setComplemento_partida(enderecoOrigem.getComplemento());
        solicitacao.setBairro_partida(Util.ehVazio(enderecoOrigem.getBairro()) ? enderecoOrigem.getCidade() : enderecoOrigem.getBairro());
        solicitacao.setNome_cidade_partida(enderecoOrigem.getCidade());
        solicitacao.setNome_uf_partida(enderecoOrigem.getUf());
        solicitacao.setLat_partida(enderecoOrigem.getLat());
        solicitacao.setLng_partida(enderecoOrigem.getLng());
        solicitacao.setCep_partida(enderecoOrigem.getCep());
        solicitacao.setEndereco_partida_provider(enderecoOrigem.getProvider());
        solicitacao.setTaxista_id(taxistaEspecificado);

        // The last stop is the destination and every stop before it is sent as an intermediate
        // stop; [P1, P2, D] sends D as destination and [P1, P2] as stops.
        final EnderecoObj enderecoDesejado = possuiDestino() ? novaSetupObj.getListaParadas().getLast() : null;
        if (enderecoDesejado != null) {
            solicitacao.setLat_desejado(enderecoDesejado.getLat());
            solicitacao.setLng_desejado(enderecoDesejado.getLng());
            solicitacao.setEndereco_desejado(enderecoDesejado.recuperarLogradouroComNumero());
            if (!Util.ehVazio(enderecoDesejado.getApelido()))
                solicitacao.setApelido_endereco_desejado(enderecoDesejado.getApelido());
            solicitacao.setBairro_desejado(enderecoDesejado.getBairro());
            solicitacao.setNome_cidade_desejado(enderecoDesejado.getCidade());
            solicitacao.setNome_uf_desejado(enderecoDesejado.getUf());
            solicitacao.setEndereco_desejado_provider(enderecoDesejado.getProvider());
            LinkedList<EnderecoObj> paradas = novaSetupObj.getListaParadas();
            solicitacao.setParadas(paradas.subList(0, paradas.size() - 1));
        }

        solicitacao.setTipo_pagamento(pagamentoObj.getTipoPagamento().getTipo());
        solicitacao.setPedido_via_ticket(pagamentoObj.isETicket());
        solicitacao.setPedido_via_voucher(pagamentoObj.isVoucher());
        solicitacao.setBandeira_voucher_pedido_id(pagamentoObj.getBandeira_voucher_id());
        solicitacao.setSerie_voucher_pedido(pagamentoObj.getSerie());
        solicitacao.setNumero_voucher_pedido(pagamentoObj.getNumero());
        solicitacao.setUtilizar_carteira_creditos(pagamentoObj.isSaldoCreditosHabilitado());
        // Card payment needs a card; the request is not sent without one.
        if (pagamentoObj.isCartaoApp()) {
            ClienteCartoesObj.CartaoObj cartao = pagamentoObj.getCartao();
            if (cartao == null) {
                Util.showMessageAviso(this, R.string.cartaoAppInvalido);
                return;
            }
            solicitacao.setCc_id(cartao.getId());
        }

        // Estimativa escolhida
        solicitacao.setEstimativa_id(estimativa.getEstimativaId());
        solicitacao.setCategoria_id(Integer.parseInt(categoria.getId()));
        Float valor = obterValorCategoriaSelecionada();
        // Price, original price, minutes and kilometres are sent only when the client shows ride
        // estimates and a price exists.
        if (clienteObj.getExibir_estimativa_corrida() && valor != null) {
            solicitacao.setEstimativa_valor(String.valueOf(valor));
            if (categoria.getEstimativaOriginal() != null)
                solicitacao.setEstimativa_valor_integral(String.valueOf(categoria.getEstimativaOriginal()));
            solicitacao.setEstimativa_minutos(estimativa.getEstimativaMinutos());
            solicitacao.setEstimativa_km(estimativa.getEstimativaKm());
        }
        // Ids of pending charges from the estimate are forwarded so the request includes them.
        EstimativaCorridaObj.SolicitacaoValorDetalhe[] pendencias = estimativa.getSolicitacaoValorDetalhes();
        if (!Util.ehVazio(pendencias)) {
            String[] ids = new String[pendencias.length];
            for (int i = 0; i < pendencias.length; i++) ids[i] = pendencias[i].getId();
            solicitacao.setSolicitacao_pendencias_ids(ids);
        }
        // With no discount or no percentage the request carries 0.
        float percDesconto = pagamentoObj.getDesconto() != null && pagamentoObj.getDesconto().getPercDesconto() != null
                ? pagamentoObj.getDesconto().getPercDesconto() : 0f;
        solicitacao.setPercDesconto(percDesconto);
        novaSetupObj.setPercDesconto(percDesconto);
        // Coupon code goes to the request and the stored setup; without a coupon the stored code
        // is cleared so a later request does not reuse it.
        if (pagamentoObj.getCupom() != null) {
            solicitacao.setCodigo_cupom(pagamentoObj.getCupom().getCodigo());
            novaSetupObj.setCodigo_cupom(pagamentoObj.getCupom().getCodigo());
        } else {
            novaSetupObj.setCodigo_cupom(null);
        }
        novaSetupObj.setCategoriaObj(categoria);
        novaSetupObj.salvar(this);
        filtrosSetup.salvar(this);

        // The schedule selects the scheduling service; otherwise the immediate request service is
        // used, both sending the same filled request.
        if (dataAgendamento != null) {
            AgendarTaxiObj agendar = new AgendarTaxiObj();
            agendar.setUser_id(configObj.getToken());
            agendar.setVersao(ManagerUtil.getAppVersion(this));
            agendar.setSolicitacao(solicitacao);
            criarServicoAgendamento().enviar(agendar);
        } else {
            SolicitarTaxiObj chamada = new SolicitarTaxiObj();
            chamada.setUser_id(configObj.getToken());
            chamada.setVersao(ManagerUtil.getAppVersion(this));
            chamada.setSolicitacao(solicitacao);
            criarServicoSolicitacao().enviar(chamada);
        }
    }

    private SolicitarTaxiService criarServicoSolicitacao() {
        // Built on first use and reused for every later request from this screen.
        if (solicitarService != null) return solicitarService;

        solicitarService = new SolicitarTaxiService(this, new ICallbackIncompletePost() {
            @Override
            public void onIncompletePost(Throwable exception) {
                // When the post may not have completed, the active ride status is checked:
                // DIFF_STATUS means the request exists and the main screen opens with a flag; any
                // other status calls solicitar again, repeating the whole request.
                ObterCorridaAtivaClienteService.checkStatusSolicitacao(EstimativasCategoriasActivity.this, new ICallback() {
                    @Override
                    public void callback(String messageError, Serializable status) {
                        if (status == ErrConnStatusEnum.DIFF_STATUS) { // Solicitação registrada
                            Intent it = new Intent(EstimativasCategoriasActivity.this, MainPassageiroActivity.class);
                            it.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                            finish();
                        } else {
                            solicitar();
                        }
                    }
                });
            }

            @Override
            public void callback(final String messageErro, final Serializable resposta) {
                handler.post(() -> {
                    // A null response only shows the error message, if there is one.
                    if (resposta == null) {
                        if (!Util.ehVazio(messageErro)) Util.showMessageAviso(EstimativasCategoriasActivity.this, messageErro);
                        return;
                    }

                    SolicitarTaxiObj obj = (SolicitarTaxiObj) resposta;
                    // The stored request and its address are cleared before the success flag is
                    // checked, so a failed request also leaves no stored ride.
                    solObj.apagar(EstimativasCategoriasActivity.this);
                    solObj.getEndereco().apagar(EstimativasCategoriasActivity.this);
                    if (!obj.isSuccess()) {
                        exibirErroSolicitacao(obj, messageErro);
                        return;
                    }

                    // On success the history is recorded, then the stored request is filled with
                    // the server response, client id, send time, reference and origin address.
                    registrarSolicitacaoEnviada();
                    AnalyticsUtil.logRideRequestEvent(EstimativasCategoriasActivity.this, String.valueOf(obterValorCategoriaSelecionada()));

                    solObj.setSolicitacao(obj.getResponse());
                    solObj.setClienteID(clienteObj.getClienteID());
                    solObj.setTimestampSolicitacao(System.currentTimeMillis());
                    solObj.setReferenciaPartida(novaSetupObj.getReferenciaPartida());
                    solObj.setEndereco(preencherEnderecoSolicitacao());
                    solObj.salvar(EstimativasCategoriasActivity.this);

                    LogCorrida.getInstance().criarNovoLogCorrida(EstimativasCategoriasActivity.this);

                    pagamentoObj.salvar(EstimativasCategoriasActivity.this);
                    enderecoOrigem.setNovo(true);

                    // All notifications of the app are canceled before returning to the main
                    // screen.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();

                    voltarParaTelaPrincipal();
                });
            }
        });
        return solicitarService;
    }

    private AgendarTaxiService criarServicoAgendamento() {
        // Built on first use and reused; unlike the immediate request it has no incomplete-post
        // handling.
        if (agendarService != null) return agendarService;

        agendarService = new AgendarTaxiService(this, new ICallback() {
            @Override
            public void callback(final String messageErro, final Serializable resposta) {
                handler.post(() -> {
                    if (resposta == null) {
                        if (!Util.ehVazio(messageErro)) Util.showMessageAviso(EstimativasCategoriasActivity.this, messageErro);
                        return;
                    }

                    // As with immediate requests, stored request data is cleared before the
                    // success flag is read.
                    AgendarTaxiObj obj = (AgendarTaxiObj) resposta;
                    solObj.apagar(EstimativasCategoriasActivity.this);
                    solObj.getEndereco().apagar(EstimativasCategoriasActivity.this);
                    if (!obj.isSuccess()) {
                        if (!Util.ehVazio(messageErro)) Util.showMessageAviso(EstimativasCategoriasActivity.this, messageErro);
                        return;
                    }

                    registrarSolicitacaoEnviada();
                    // The confirmation shows the scheduled date and time, plus a note about the
                    // fare being charged at boarding when the client allows scheduled surge
                    // pricing.
                    String message = String.format(getString(R.string.agendamentoConfirmado), "\n" + Util.getStrDataHora(dataAgendamento));
                    if (clienteObj.getPermitirDinamicaProgramada())
                        message += "\n\n" + getString(R.string.tarifaCobradaMomentoEmbarque);
                    Util.showMessage(EstimativasCategoriasActivity.this, getString(R.string.aviso), 0, message, new ICallback() {
                        @Override
                        public void callback(String arg0, Serializable arg1) {
                            voltarParaTelaPrincipal();
                        }
                    });
                });
            }
        });
        return agendarService;
    }

    private void exibirErroSolicitacao(SolicitarTaxiObj obj, String messageErro) {
        // Only the first validation error is inspected; the fields "taxistas" and "filtros" get
        // tailored messages with a default text, and anything else falls back to the plain error
        // message.
        ValidationErrors[] validationErrors = obj.getValidationErrors();
        if (validationErrors != null && validationErrors.length > 0 && validationErrors[0] != null) {
            if ("taxistas".equalsIgnoreCase(validationErrors[0].getField())) {
                Util.showMessageAviso(this, (!Util.ehVazio(validationErrors[0].getMessage())
                        ? validationErrors[0].getMessage() : getString(R.string.nenhum_motorista_proximo))
                        + ". " + getString(R.string.nao_e_possivel_solicitar) + ".");
                return;
            } else if ("filtros".equalsIgnoreCase(validationErrors[0].getField())) {
                Util.showMessageAviso(this, (!Util.ehVazio(validationErrors[0].getMessage())
                        ? validationErrors[0].getMessage() : getString(R.string.nenhum_motorista_proximo_filtro))
                        + ". " + getString(R.string.altere_os_filtros) + ".");
                return;
            }
        }
        if (!Util.ehVazio(messageErro)) {
            Util.showMessageAviso(this, messageErro);
        }
    }

    /**
     * Guarda a forma de pagamento e categoria usadas e os endereços no histórico do passageiro.
     */
    private void registrarSolicitacaoEnviada() {
        // The payment type and category id are saved as the client's last choices for the next
        // request.
        CategoriaObj categoria = pagamentoObj.getCategoria();
        clienteObj.salvarDadosNova(this, pagamentoObj.getTipoPagamento().getTipo(),
                categoria != null ? Integer.valueOf(categoria.getId()) : null);

        ClienteHistoricoObj clienteHistorico = ClienteHistoricoObj.getInstance(this);
        // The origin always enters the departure history; the destination enters the destination
        // history only when possuiDestino accepts it and the address is valid.
        clienteHistorico.addHistoricoPartida(this, enderecoOrigem.getLat(), enderecoOrigem.getLng(),
                enderecoOrigem.recuperarLogradouroComNumero(), enderecoOrigem.getBairro(), enderecoOrigem.getCidade(),
                enderecoOrigem.getUf(), enderecoOrigem.getApelido());

        if (possuiDestino()) {
            EnderecoObj destino = novaSetupObj.getListaParadas().getLast();
            if (destino.isValid()) {
                clienteHistorico.addHistoricoDesejado(this, destino.getLat(), destino.getLng(),
                        destino.recuperarLogradouroComNumero(), destino.getBairro(), destino.getCidade(),
                        destino.getUf(), destino.getApelido());
            }
        }
    }

    private EnderecoSolicitacaoSetupObj preencherEnderecoSolicitacao() {
        // The stored address object is loaded and its fields overwritten from the current origin.
        EnderecoSolicitacaoSetupObj endSolObj = EnderecoSolicitacaoSetupObj.carregar(this);
        endSolObj.setBairro(enderecoOrigem.getBairro());
        endSolObj.setCep(enderecoOrigem.getCep());
        endSolObj.setEndereco(enderecoOrigem.recuperarLogradouroComNumero());
        endSolObj.setComplemento(enderecoOrigem.getComplemento());
        endSolObj.setCidade(enderecoOrigem.getCidade());
        endSolObj.setLat(enderecoOrigem.getLat());
        endSolObj.setLng(enderecoOrigem.getLng());
        endSolObj.setApelido(enderecoOrigem.getApelido());
        return endSolObj;
    }

    private void voltarParaTelaPrincipal() {
        // CLEAR_TOP returns to an existing main screen and removes the screens above it; finishing
        // this one keeps it out of the back stack.
        Intent it = new Intent(this, MainPassageiroActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }
    //endregion

    @Override
    public void onPause() {
        // Progress indicators of services that were created are hidden when the screen pauses.
        super.onPause();
        if (solicitarService != null) solicitarService.hideProgress();
        if (agendarService != null) agendarService.hideProgress();
    }
}
