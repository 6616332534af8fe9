/*
 * Lets the passenger edit a ride's origin, intermediate stops and destination in a draggable list
 * of text fields, then validates them and returns or moves on. Focus and text events from each
 * field decide which suggestion list shows: saved favourites and history for short text, or a
 * debounced places autocomplete from four characters on. A chosen suggestion is resolved to an
 * EnderecoObj and written into the in-memory NovaSolicitacaoSetupObj at the focused field's index,
 * where field 0 is the origin and field i is stop i-1. The setup is saved only on advancing; back
 * reloads it from preferences.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.OnStartDragListener;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.SimpleItemTouchHelperCallback;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.EnderecoInputAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.ListaGenericaAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.ScrollTravavelLayoutManager;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.IDoubleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.google.PlaceAutocompleteAdapter;
import br.com.calnovan.google.PlacesAutocompleteRequest;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The adapter's field list and novaSetupObj's stop list are kept in step by index: with an origin
 * and one destination there are two fields and one stop, and the destination is always the last
 * field, stored at the last stop index.
 */
public class SelecaoEnderecosActivity extends BaseFragmentActivity {
    /**
     * Boolean extra key read in onCreate; when the flag is true, advancing finishes this screen
     * instead of opening the estimates screen.
     */
    public static String INTENT_REABERTA_FROM_TELA_CATEGORIAS;
    /**
     * Extra flag that, together with the reopened flag, makes a successful advance report
     * RESULT_OK to the caller.
     */
    public static final String INTENT_EDITAR_PARTIDA = "intent_editar_partida";
    /**
     * When set, the screen only picks the current origin: no empty destination is added, the title
     * is not changed on focus, the map option is hidden and advancing returns the origin to the
     * main screen.
     */
    public static final String EXTRA_ESCOLHER_ENDERECO_ATUAL = "EXTRA_ESCOLHER_ENDERECO_ATUAL";
    public static final String EXTRA_EXIBIR_ALERTA_CUPOM = "EXTRA_EXIBIR_ALERTA_CUPOM";
    /**
     * Labels passed to the analytics event to tell whether the click was on the origin field or
     * any other field.
     */
    private static final String TIPO_ORIGEM = "origem";
    private static final String TIPO_DESTINO = "destino";
    /**
     * Source labels sent with each suggestion click so analytics can tell which list the chosen
     * address came from.
     */
    private static final String FONTE_FAVORITOS = "favoritos";
    private static final String FONTE_HISTORICO = "historico";
    private static final String FONTE_TELA_FAVORITOS = "tela_favoritos";
    private static final String FONTE_AUTOCOMPLETE = "autocomplete";

    private static final int QTD_MAX_SUGESTOES_TIPO = 2; // Número máximo de sugestões de endereços favoritos e histórico exibidas na lista de sugestões (se houverem)

    /**
     * Milliseconds used both for the favourites overlay fade and for the delayed list refresh
     * after a touch on the address list.
     */
    private static final int DURACAO_ANIMACAO = 200;

    /**
     * Containers for the loading indicator shown during autocomplete requests and for the coupon
     * pill alert that slides in once.
     */
    private ConstraintLayout clProgressBar, clAlertaPilula;
    private TextView txtModalTitle, txtErro, txtAlertTitle;
    private RecyclerView recyclerEnderecos, recyclerOpcoesIniciais, recyclerAutocomplete;
    private FragmentContainerView fragmentContainerFavoritos;
    private Button btnAvancar;
    private ImageView imgAlertConfirmar;

    private NovaSolicitacaoSetupObj novaSetupObj;
    private ClienteSetupObj clienteSetupObj;
    private FormaPagamentoSetupObj pagSetupObj;
    private EnderecoInputAdapter enderecoInputAdapter;
    /**
     * Two independent lists below the fields: the initial favourites/history suggestions and the
     * autocomplete results; the code clears one before filling the other.
     */
    private ListaGenericaAdapter opcoesIniciaisAdapter, autocompleteAdapter;
    /**
     * Working reference to novaSetupObj's origin used while the current location and its address
     * are being resolved.
     */
    private EnderecoObj enderecoOrigem;
    /**
     * carregandoLocalAtual is true while the origin is being filled from the device location;
     * animandoLista blocks the favourite and add/remove buttons while a row animation runs.
     */
    private boolean carregandoLocalAtual, reabertaFromTelaCategorias, escolherEnderecoAtual, animandoLista;
    /**
     * Index in the field list of the field considered focused; -1 after a blur with no other field
     * taking focus, and 0 before any focus event, so the origin is treated as focused at start.
     */
    private int indexInputComFoco;
    private EnderecosFavoritosFragment enderecosFavoritosFragment;
    /**
     * Text of the last autocomplete query, used to skip repeat requests and to drop responses that
     * arrive after the text has changed.
     */
    private String ultimoEnderecoAutocomplete;
    /**
     * Last places results; reused without a new request while the query text is unchanged.
     */
    private ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaAutocomplete;
    /**
     * Coordinates already added to the current suggestion list, so a history entry at the same
     * point as a favourite is not shown twice.
     */
    private ArrayList<LatLng> listLatLngSugestoes;
    private ItemTouchHelper touchHelper;
    /**
     * Pending debounced autocomplete task; replaced on each keystroke and cancelled whenever the
     * autocomplete list is cleared.
     */
    private Runnable exibirAutocompleteRunnable;
    /**
     * Set when the code itself changes a field's text or reloads the adapter, so the next text or
     * focus event does not treat it as typing; those handlers reset it to false.
     */
    private boolean alteracaoAutomatica;
    /**
     * Value taken from the launching intent and forwarded unchanged to the estimates screen when
     * advancing.
     */
    private String taxistaEspecificado;
    /**
     * Cache of addresses already resolved, keyed by their short display name, so retyping exactly
     * that text restores the full object instead of an empty one.
     */
    private HashMap<String, EnderecoObj> enderecosSelecionados;

    /**
     * Callbacks handed to EnderecoInputAdapter; they receive the field position and, for text and
     * focus, the EditText or the focus state.
     */
    private IDoubleCallback<View, Integer> afterTextChangedCallback;
    private IDoubleCallback<Integer, Boolean> onFocusChangeCallback;
    private ISimpleCallback<Integer> onBtnFavoritoClickCallback;
    private ISimpleCallback<Integer> onBtnAcaoClickCallback;
    private IBasicCallback onItemArrastadoCallback;
    private OnStartDragListener onStartDragListener;

    /**
     * Opens the map picker; its result is read back from the shared EnderecoObj search instance,
     * not from the result intent.
     */
    private ActivityResultLauncher<Intent> localizacaoAtualResultLauncher;

    /**
     * Set in onStop when the whole app leaves the foreground, so onResume keeps the typed state
     * instead of rebuilding the list.
     */
    private boolean estaVoltandoDeBackground = false;
    /**
     * jaExibiuAlertaCupom limits the coupon alert to once per activity instance;
     * voltarConfirmarPartida holds the edit-departure extra.
     */
    private boolean jaExibiuAlertaCupom, exibindoAlertaCupom, voltarConfirmarPartida;
    /**
     * The alert slides over 1000 ms, stays for 3000 ms, then slides and fades out over another
     * 1000 ms.
     */
    private static final int ANIMACAO_CUPOM_TRANSICAO_MS = 1000;
    private static final int ANIMACAO_CUPOM_DURACAO_MS = 3000;

    /**
     * Maximum size of novaSetupObj's stop list, destination included; with 4, the origin plus
     * three stops and a destination is the largest route.
     */
    public static int QUANTIDADE_MAXIMA_DESTINOS = 4;
    /**
     * Fields shorter than this show the initial suggestions; from this length on the places
     * autocomplete is requested.
     */
    private static final int QTD_MIN_CARACTERES_AUTOCOMPLETE = 4;

    /**
     * Builds the screen, wires every field callback, seeds the address cache from the saved stops
     * and fills the field list; the callbacks must exist before atualizarView, which passes them
     * to the adapter.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_selecao_enderecos);
        ManagerUtil.setStatusBarTransparente (this, false);
        getWindow ().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A missing extra reads as false, so a plain launch goes forward to the estimates screen
        // and validates normally.
        reabertaFromTelaCategorias = getIntent ().getBooleanExtra (INTENT_REABERTA_FROM_TELA_CATEGORIAS, false);
        escolherEnderecoAtual = getIntent ().getBooleanExtra (EXTRA_ESCOLHER_ENDERECO_ATUAL, false);
        voltarConfirmarPartida = getIntent ().getBooleanExtra (INTENT_EDITAR_PARTIDA, false);

        // Field edits go straight into novaSetupObj; nothing is persisted until
        // validarEnderecosEAvancar calls salvar, and back reloads it to drop the edits.
        clienteSetupObj = ClienteSetupObj.carregar (this);
        novaSetupObj = NovaSolicitacaoSetupObj.carregar (this);
        pagSetupObj = FormaPagamentoSetupObj.carregar (this);

        txtModalTitle = findViewById (R.id.layModalTitle);
        txtModalTitle.setText (R.string.definirEndereco);
        txtModalTitle.setTextSize (TypedValue.COMPLEX_UNIT_PX, getResources ().getDimension (R.dimen.categorias_title_size));
        txtErro = findViewById (R.id.txtErro);

        ImageButton btnVoltar = findViewById (R.id.layVoltarModalBtn);
        btnVoltar.setOnClickListener ( (View view) -> {
            onBackPressed ();
        });

        btnAvancar = findViewById (R.id.btnAvancar);
        btnAvancar.setOnClickListener ( (View v) -> {
            // Destination checks are skipped when the saved destination is marked as not informed,
            // since the passenger chose not to give one.
            validarEnderecosEAvancar(!novaSetupObj.getEnderecoDestino().isNaoInformado());
        });
        StyleUtil.corrigirContrasteTextoButton(this, btnAvancar);
        clProgressBar = findViewById (R.id.clProgressBar);

        ConstraintLayout root = findViewById(R.id.clRoot);
        fragmentContainerFavoritos = findViewById (R.id.fragmentContainerFavoritos);

        recyclerEnderecos = findViewById (R.id.recyclerEnderecos);
        recyclerEnderecos.setNestedScrollingEnabled (false);
        // The field list cannot scroll on either axis; rows change order only by dragging.
        ScrollTravavelLayoutManager layManager = new ScrollTravavelLayoutManager (SelecaoEnderecosActivity.this);
        layManager.setScrollAtivoY (false);
        layManager.setScrollAtivoX (false);
        recyclerEnderecos.setLayoutManager (layManager);

        recyclerOpcoesIniciais = findViewById (R.id.recyclerOpcoesIniciais);
        recyclerOpcoesIniciais.setNestedScrollingEnabled (false);

        recyclerAutocomplete = findViewById (R.id.recyclerAutocomplete);
        recyclerAutocomplete.setNestedScrollingEnabled (false);

        clAlertaPilula = findViewById (R.id.clAlertaPilula);
        txtAlertTitle = findViewById (R.id.txtAlertTitle);
        imgAlertConfirmar = findViewById (R.id.imgAlertConfirmar);

        // The extra is removed after reading so it is taken only once from this intent.
        if (getIntent ().getStringExtra (Intent.EXTRA_INITIAL_INTENTS) != null) {
            taxistaEspecificado = getIntent ().getStringExtra (Intent.EXTRA_INITIAL_INTENTS);
            getIntent ().removeExtra (Intent.EXTRA_INITIAL_INTENTS);
        }
        // With the edge-to-edge layout the header gets a top margin of the status bar height plus
        // a 4dp base, and the favourites overlay gets that height as top padding.
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener () {
            @Override
            public WindowInsetsCompat onApplyWindowInsets (View v, WindowInsetsCompat insets) {
                Insets insetsWindow = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                // Adiciona margem para a altura da barra de status com o layout edge-to-edge
                int topMargin = (int) getResources().getDimension(R.dimen.dimen_4dp) + insetsWindow.top;
                ((ConstraintLayout.LayoutParams) findViewById(R.id.layHeader).getLayoutParams()).topMargin = topMargin;
                // Adiciona padding para a altura da barra de status com o layout edge-to-edge
                fragmentContainerFavoritos.setPadding(0, insetsWindow.top, 0, 0);
                // Returning CONSUMED stops the insets from being dispatched to child views, so
                // nothing else pads for the status bar twice.
                return WindowInsetsCompat.CONSUMED;
            }
        });
        // Handles focus gain and loss for the field at posicao: updates the title and clears
        // placeholder texts, chooses between autocomplete and initial suggestions, sets the IME
        // action and restores the destination placeholder.
        onFocusChangeCallback = (posicao, focado) -> {
            if (posicao >= 0 && posicao < enderecoInputAdapter.getEnderecosList().size()) {  //  Essa verificação garante que não gere uma exceção
                if (focado) {
                    // Recorded before any list is built, since the suggestion builders and
                    // selection handlers read this index to know which field to fill.
                    indexInputComFoco = posicao;
                    String nomeEndereco;
                    String labelModalTitle = getString(R.string.selecionar) + " %s";
                    if (posicao == 0) {  // Origem
                        nomeEndereco = getString(R.string.enderecopartidaCAP);
                        EnderecoInputAdapter.EnderecoInputView enderecoInputView = (EnderecoInputAdapter.EnderecoInputView) this.enderecoInputAdapter.getEnderecosList().get(0);
                        // While the origin shows the loading text the lookup is abandoned;
                        // clearing carregandoLocalAtual also makes the pending geocoder callback
                        // do nothing.
                        if (carregandoLocalAtual) { // Se estiver escrito 'loading...' apaga e deixa o campo vazio
                            enderecoInputView.setEnderecoStr("");
                            carregandoLocalAtual = false;
                            alteracaoAutomatica = false;

                            // Pega o ViewHolder atual
                            EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(0);
                            if (holder != null) {
                                // The holder is null when the row is off screen; then only the
                                // stored text is cleared.
                                holder.getEditText().setText("");
                            }
                        }
                    } else if (posicao == enderecoInputAdapter.getEnderecosList().size() - 1) { // Destino
                        nomeEndereco = getString(R.string.destino);
                        // Only with exactly origin plus destination can the destination be 'not
                        // informed'; with stops the last field is a normal destination.
                        if (enderecoInputAdapter.getEnderecosList().size() == 2) {
                            if (this.opcoesIniciaisAdapter != null && this.opcoesIniciaisAdapter.getItemCount() > 0) {
                                alteracaoAutomatica = false; // Cancela a alteração automática se havia sugestões exibidas
                            } else if (this.autocompleteAdapter != null && this.autocompleteAdapter.getItemCount() > 0) {
                                alteracaoAutomatica = false; // Cancela a alteração automática se havia sugestões exibidas
                            }
                            // Limpa o texto 'Não informar' do campo de destino ao receber o foco
                            if (enderecoInputAdapter.getEnderecosList().get(1).getEnderecoObj().isNaoInformado()) {
                                // The placeholder is removed only when the field still shows
                                // exactly that text, so text typed by the passenger is kept.
                                EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(1);
                                if (holder != null && getString(R.string.naoInformar).equals(holder.getEditText().getText().toString())) {
                                    holder.getEditText().setText("");
                                    alteracaoAutomatica = false;
                                }
                            }
                        }
                    } else {
                        nomeEndereco = getString(R.string.parada);
                    }
                    // Produces e.g. the selecionar string followed by the lowercased field name,
                    // such as the destination label for the last field.
                    if (!escolherEnderecoAtual) txtModalTitle.setText(String.format(labelModalTitle, nomeEndereco.toLowerCase()));
                    // A field already resolved, marked not informed, or with fewer than four
                    // characters shows the initial suggestions; e.g. typed 'Rua' (3 chars) shows
                    // favourites, 'Rua A' (5 chars, unresolved) queries autocomplete.
                    if (!alteracaoAutomatica) {
                        String enderecoStr = enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoStr();
                        // Exibe o autocomplete se ainda não houver endereço selecionado e o texto for suficiente, senão exibe as sugestões iniciais
                        if (EnderecoUtil.ehVazio(enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj()) && !enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado()
                                && !Util.ehVazio(enderecoStr) && enderecoStr.length() >= QTD_MIN_CARACTERES_AUTOCOMPLETE) exibirListaAutocomplete(enderecoStr, posicao == 0);
                        else exibirListaSugestoesIniciais(posicao == 0);
                    } else {
                        alteracaoAutomatica = false;  // Reseta a flag de alteração automática e mantém a lista de sugestões iniciais
                        exibirListaSugestoesIniciais(posicao == 0);
                    }
                    // Só habilita o botão de avançar se tiver algum endereço escrito no campo selecionado
                    configurarBtnAvancar(!Util.ehVazio(enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoStr()) && !enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado());
                } else {
                    // Remove o foco apenas se não tiver mudado de campo de edição
                    if (indexInputComFoco == posicao) {
                        // Cleanup runs only if the field losing focus is still the recorded one,
                        // so a loss event after another field has claimed focus does not wipe that
                        // field's lists.
                        limparListaSugestoesIniciais(true);
                        limparListaAutocomplete(true);
                        indexInputComFoco = -1;
                        if (!escolherEnderecoAtual) txtModalTitle.setText(R.string.definirEndereco);
                        // An origin left empty after a real blur is refilled from the current
                        // location on the next handler turn.
                        if (!alteracaoAutomatica && posicao == 0 && Util.ehVazio(enderecoInputAdapter.getEnderecosList().get(0).getEnderecoStr())) {
                            handler.post(this::updateEnderecoOrigem);
                        }
                    }
                }
                // The last field offers NEXT while empty and DONE once it has text.
                if (posicao == enderecoInputAdapter.getItemCount() - 1) {
                    EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(posicao);
                    if (holder != null && holder.getEditText() != null) {
                        EnderecoInputAdapter.EnderecoInputView enderecoInputView = enderecoInputAdapter.getEnderecosList().get(enderecoInputAdapter.getItemCount() - 1);
                        holder.getEditText().setImeOptions(Util.ehVazio(enderecoInputView.getEnderecoStr()) ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
                    }
                }
                // Runs on every focus event of a field other than the destination, so an empty,
                // not-informed destination keeps showing the placeholder.
                if (posicao != 1 && enderecoInputAdapter.getEnderecosList().size() == 2) { // Exibe 'Não informar' no destino vazio quando ele não está com foco
                    if (enderecoInputAdapter.getEnderecosList().get(1).getEnderecoObj().isNaoInformado()) {
                        EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(1);
                        if (holder != null && Util.ehVazio(holder.getEditText().getText().toString())) {
                            holder.getEditText().setText(getString(R.string.naoInformar));
                        }
                    }
                }
            }
        };

        // Reacts to text changes in any field: stores the text, schedules autocomplete or shows
        // initial suggestions, and replaces the field's EnderecoObj with a cached match or an
        // empty object until a suggestion is chosen.
        afterTextChangedCallback = (view, posicao) -> {
            // Assume o campo editado como focado se nenhum estiver com foco
            if (!alteracaoAutomatica && indexInputComFoco == -1) indexInputComFoco = posicao;
            if (posicao >= 0 && posicao < enderecoInputAdapter.getEnderecosList().size() && indexInputComFoco == posicao) {  //  Essa verificação garante que não gere uma exceção
                String enderecoSelecionadoStr = ((EditText) view).getText().toString();
                EnderecoInputAdapter.EnderecoInputView enderecoInputView = enderecoInputAdapter.getEnderecosList().get(posicao);
                // The raw text is kept in the row model so it survives row rebinding and is
                // checked when advancing.
                enderecoInputView.setEnderecoStr(enderecoSelecionadoStr);
                if (!alteracaoAutomatica) {
                    // Exibe a lista de sugestões baseado no endereço somente se tiver 4 ou mais caracteres
                    if (enderecoSelecionadoStr.length() >= QTD_MIN_CARACTERES_AUTOCOMPLETE) {
                        // Debounce: each keystroke cancels the previous task, so only the text
                        // present once the request delay passes without typing is sent.
                        handler.removeCallbacks(exibirAutocompleteRunnable);
                        exibirAutocompleteRunnable = () -> { // Roda dentro de um handler para evitar chamadas ao WS muito seguidas
                            // When the task runs, the field must still be focused and must not be
                            // the destination just showing the 'not informed' placeholder.
                            if (indexInputComFoco == posicao && !(enderecoInputView.getEnderecoObj().isNaoInformado() && getString(R.string.naoInformar).equals(enderecoSelecionadoStr)))
                                exibirListaAutocomplete(enderecoSelecionadoStr, posicao == 0 /*Origem*/);
                        };
                        handler.postDelayed(exibirAutocompleteRunnable, PlacesAutocompleteRequest.AUTOCOMPLETE_REQUEST_DELAY);
                    } else exibirListaSugestoesIniciais(posicao == 0 /*Origem*/);
                    EnderecoObj enderecoObj;
                    // Se já tem um endereço selecionado anteriormente para o filtro, coloca o ícone de favoritos
                    if (!Util.ehVazio(enderecoSelecionadoStr) && enderecosSelecionados.containsKey(enderecoSelecionadoStr)) {
                        // A null value under an existing key is logged and then treated like no
                        // match, so no favourite icon is shown.
                        enderecoObj = enderecosSelecionados.get(enderecoSelecionadoStr);
                        if (enderecoObj == null) {
                            CrashUtil.logException(new Exception("SelecaoEnderecosActivity: EnderecoObj nulo salvo em cache"));
                        } else {
                            // The cached object's type is reset for the field it is now typed
                            // into, since the same address can be reused as origin or stop.
                            if (posicao == 0) enderecoObj.setTipoEnderecoOrigem();
                            else if (posicao == novaSetupObj.getListaParadas().size() - 1) enderecoObj.setTipoEnderecoDestino();
                            else enderecoObj.setTipoEnderecoParada();
                        }
                        if (enderecoObj != null) {
                            EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(indexInputComFoco);
                            if (holder != null && novaSetupObj.getListaParadas().size() <= 1 /*Só exibe o ícone quando é uma partida ou destino*/)
                                holder.exibirFavorito(true);
                        }
                    } else {
                        // Unknown text leaves the field without a resolved address; only the 'not
                        // informed' mark is carried over.
                        enderecoObj = new EnderecoObj();
                        if (enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado()) {
                            enderecoObj.setNaoInformado(true);
                        }
                    }
                    EnderecoObj finalEnderecoObj = enderecoObj;
                    // Posted to the list so it runs after the current text event and layout; by
                    // then the field may have lost focus and the update is skipped.
                    recyclerEnderecos.post (() -> {
                        // Confere novamente se o campo ainda está com foco
                        if (posicao == indexInputComFoco) {
                            // A clone is stored so the cached object is never shared with the
                            // setup; the final true hides the favourite icon when the object is
                            // not valid.
                            configurarEnderecoObj(finalEnderecoObj != null ? finalEnderecoObj.clone() : new EnderecoObj(), false, true);
                        }
                    });
                } else {
                    // Programmatic text changes close both suggestion lists instead of reopening
                    // them.
                    limparListaSugestoesIniciais(true);
                    limparListaAutocomplete(true);
                }
                // The flag covers a single change; the next text event is treated as typing again.
                alteracaoAutomatica = false;
            }
        };

        // Toggles the favourite state of the address resolved in the field; an empty address
        // cannot be favourited and shows a warning instead.
        onBtnFavoritoClickCallback = posicao -> {
            if (!animandoLista && posicao >= 0 && posicao < enderecoInputAdapter.getEnderecosList().size()) {  //  Essa validação garante que não gere uma exceção
                EnderecoObj enderecoObj = enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj();
                if (EnderecoUtil.isFavorito (this, enderecoObj)) {
                    EnderecoUtil.excluirEnderecoFavorito(this, enderecoObj, (sucesso) -> {
                        if (sucesso) {
                            alteracaoAutomatica = true;
                            // Rebinding all rows refreshes the favourite icons; the flag stops the
                            // resulting text events from reopening suggestions.
                            enderecoInputAdapter.notifyDataSetChanged();
                        }
                    });
                } else if (!EnderecoUtil.ehVazio(enderecoObj)) {
                    EnderecoUtil.favoritarEndereco(this, enderecoObj, (sucesso) -> {
                        if (sucesso) {
                            alteracaoAutomatica = true;
                            enderecoInputAdapter.notifyDataSetChanged();
                        }
                    });
                } else ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
            }
        };
        // The action button on the last field adds a stop and on any middle field removes that
        // stop; posting it delays the change to the next handler turn.
        onBtnAcaoClickCallback = (posicao) -> {
            if (!animandoLista && posicao >= 0 && posicao < enderecoInputAdapter.getEnderecosList().size()) {  //  Essa validação garante que não gere uma exceção
                handler.post(() -> {
                    if (posicao == enderecoInputAdapter.getEnderecosList().size() - 1) { // ADICIONAR PARADA
                        // The check uses the stop list size, destination included: e.g. with 4
                        // entries already, a fifth is refused with a message showing the limit.
                        if (novaSetupObj.getListaParadas().size() == QUANTIDADE_MAXIMA_DESTINOS) {
                            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.limiteDestinosAtingido, QUANTIDADE_MAXIMA_DESTINOS));
                            return;
                        }
                        // Destino de 'Não Informar' passa a ser uma parada apenas (não é mais o destino final)
                        if (enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().isNaoInformado()) {
                            // A 'not informed' destination that becomes a stop is cleared of the
                            // mark and of the placeholder text, so it must be filled or is dropped
                            // on advancing.
                            enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().setNaoInformado(false);
                            if (getString(R.string.naoInformar).equals(enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoStr())) {
                                enderecoInputAdapter.getEnderecosList().get(posicao).setEnderecoStr("");
                            }
                        }
                        // The former destination becomes a stop and a new empty destination is
                        // appended to both the setup and the field list at posicao + 1.
                        enderecoInputAdapter.getEnderecosList().get(posicao).getEnderecoObj().setTipoEnderecoParada();
                        enderecoInputAdapter.notifyItemChanged(posicao);
                        EnderecoObj enderecoObjDestino = new EnderecoObj();
                        enderecoObjDestino.setTipoEnderecoDestino();
                        novaSetupObj.addParada(enderecoObjDestino);
                        enderecoInputAdapter.getEnderecosList().add(new EnderecoInputAdapter.EnderecoInputView(enderecoObjDestino, ""));
                        enderecoInputAdapter.notifyItemInserted(posicao + 1);
                        // Ao adicionar a primeira parada, atualiza também o campo de origem
                        if (posicao == 1) {
                            enderecoInputAdapter.notifyItemChanged(0);
                        }
                    } else if (posicao < enderecoInputAdapter.getEnderecosList().size() - 1) { // REMOVER PARADA
                        // Field posicao maps to stop posicao - 1; the stop leaves the setup at
                        // once, while the row leaves the field list only after its fade animation.
                        novaSetupObj.getListaParadas().remove(posicao - 1);
                        deleteItem(posicao);
                        alteracaoAutomatica = true;
                    }
                });
            }
        };

        // After a drag the field order is the source of truth: every object's type is rewritten by
        // position and copied back into the setup, origin at field 0 and stop i-1 for field i.
        onItemArrastadoCallback = () -> {
            alteracaoAutomatica = true;
            ArrayList<EnderecoInputAdapter.EnderecoInputView> listaEnderecosViews = enderecoInputAdapter.getEnderecosList();
            // Atualiza o tipo de cada endereço baseado em sua posição
            for (int i = 0; i < listaEnderecosViews.size(); i++) {
                if (i == 0) {  // Origem
                    listaEnderecosViews.get(i).getEnderecoObj().setTipoEnderecoOrigem();
                    novaSetupObj.setEnderecoOrigem(listaEnderecosViews.get(i).getEnderecoObj());
                } else if (i == listaEnderecosViews.size() - 1) {  // Destino
                    listaEnderecosViews.get(i).getEnderecoObj().setTipoEnderecoDestino();
                    novaSetupObj.getListaParadas().set(i - 1, listaEnderecosViews.get(i).getEnderecoObj());
                } else {  // Paradas
                    listaEnderecosViews.get(i).getEnderecoObj().setTipoEnderecoParada();
                    novaSetupObj.getListaParadas().set(i - 1, listaEnderecosViews.get(i).getEnderecoObj());
                }
            }
        };

        // Dragging starts only from the row's handle, since long-press drag is turned off when the
        // touch helper is built.
        onStartDragListener = viewHolder -> {
            alteracaoAutomatica = true;
            if (touchHelper != null) {
                touchHelper.startDrag (viewHolder);
            }
        };

        // On RESULT_OK the map picker's choice is read from the shared search instance, cloned and
        // written into the focused field.
        localizacaoAtualResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // Define o endereço selecionado na view do editText do respectivo campo
                    EnderecoObj enderecoObj = EnderecoObj.getInstanceSearch().clone();
                    configurarEnderecoObj(enderecoObj, true);
                    // Limpa a lista de sugestões iniciais
                    limparListaSugestoesIniciais(true);
                }
            }
        });
        // Each stop with a display name is cached so retyping its name restores the full address
        // without a new search.
        if (enderecosSelecionados == null) enderecosSelecionados = new HashMap<>();
        // Coloca os endereços da lista de paradas no cache de endereços selecionados anteriormente, pois já tem o obj
        for (EnderecoObj enderecoObj : novaSetupObj.getListaParadas()) {
            if (!EnderecoUtil.ehVazio(enderecoObj) && !Util.ehVazio(enderecoObj.getDisplayNameResumido())) {
                enderecosSelecionados.put(enderecoObj.getDisplayNameResumido(), enderecoObj.clone());
            }
        }
        // Builds the field rows from the loaded setup and starts resolving the origin.
        atualizarView ();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
    }

    /**
     * Only a move of the whole app to the background is flagged; switching to another activity of
     * the app leaves the flag false so onResume rebuilds the list.
     */
    @Override
    protected void onStop () {
        super.onStop ();
        // Verifica se está indo para o background ou senão está mudando de Activity
        if (!ManagerUtil.isApplicationInForeground(this)) {
            estaVoltandoDeBackground = true;
        }
    }

    /**
     * Rebuilds the fields from novaSetupObj unless returning from background, and shows the coupon
     * alert once when requested and a coupon with an id is present.
     */
    @Override
    protected void onResume () {
        super.onResume ();
        // The flag is consumed here so the next resume after an in-app transition rebuilds again.
        if (!estaVoltandoDeBackground) atualizarView ();
        estaVoltandoDeBackground = false;
        // Exibe o alerta de cupom adicionado somente uma vez
        if (getIntent ().getBooleanExtra (EXTRA_EXIBIR_ALERTA_CUPOM, false)) {
            if (!jaExibiuAlertaCupom && pagSetupObj.getCupom () != null && !Util.ehVazio (pagSetupObj.getCupom ().getCupomDescontoId ())) {
                configurarExibicaoAlertaPilula (true, true);
            }
        }
    }

    /**
     * Closes the favourites overlay first if it is open; otherwise reloads the saved setup so
     * unsaved field edits are dropped before leaving.
     */
    @Override
    public void onBackPressed() {
        if (fragmentContainerFavoritos.getVisibility() == View.VISIBLE) {
            ocultarFavoritosFragment();
        } else {
            // Descarta as alterações recarregando os dados salvos
            novaSetupObj.carregarDasPreferences(this);
            super.onBackPressed();
        }
    }

    /**
     * Atualiza a interface de acordo com o estado atual do objeto NovaSolicitacaoSetupObj:
     * - O endereço de origem.
     * - Endereço de destino.
     * - Lista de paradas.
     */
    private void atualizarView () {
        // Rows are built in order origin, then each stop, so field i corresponds to stop i-1; a
        // null origin would leave that mapping off by one.
        ArrayList<EnderecoInputAdapter.EnderecoInputView> listaEnderecos = new ArrayList<>();
        EnderecoObj enderecoOrigem = this.novaSetupObj.getEnderecoOrigem();
        if (enderecoOrigem != null) {
            enderecoOrigem.setTipoEnderecoOrigem();
            listaEnderecos.add(new EnderecoInputAdapter.EnderecoInputView(enderecoOrigem, enderecoOrigem.getDisplayNameResumido()));
        }
        // An empty stop list gets one empty destination, added to the setup too, unless only the
        // origin is being chosen.
        if (!Util.ehVazio(novaSetupObj.getListaParadas())) {
            for (EnderecoObj enderecoObj : novaSetupObj.getListaParadas()) {
                listaEnderecos.add(new EnderecoInputAdapter.EnderecoInputView(enderecoObj, enderecoObj.getDisplayNameResumido(getBaseContext())));
            }
        } else {
            if (!escolherEnderecoAtual) {
                // Adiciona um EnderecoObj vazio como único destino
                EnderecoObj enderecoObjDestino = new EnderecoObj();
                enderecoObjDestino.setTipoEnderecoDestino();
                novaSetupObj.addParada(enderecoObjDestino);
                listaEnderecos.add(new EnderecoInputAdapter.EnderecoInputView(enderecoObjDestino, ""));
            }
        }

        // The adapter and its touch helper are created once; later calls just swap the row list,
        // so the callbacks and drag support stay attached.
        if (this.enderecoInputAdapter == null) {
            this.enderecoInputAdapter = new EnderecoInputAdapter(
                    this, listaEnderecos, onFocusChangeCallback, afterTextChangedCallback, onBtnFavoritoClickCallback, onBtnAcaoClickCallback, onItemArrastadoCallback, onStartDragListener);
            SimpleItemTouchHelperCallback simpleItemTouchHelperCallback = new SimpleItemTouchHelperCallback(enderecoInputAdapter);
            // Swipe and long-press drag are both off; rows move only through the drag listener.
            simpleItemTouchHelperCallback.setAllowSwipe(false);
            simpleItemTouchHelperCallback.setAllowLongPressDrag(false);
            // When the touch helper reports state 1, the add/remove and favourite buttons are
            // blocked and all rows are rebound after the animation duration.
            simpleItemTouchHelperCallback.setOnTouchCallback(actionState -> {
                if (actionState == 1) {
                    animandoLista = true;
                    handler.postDelayed(() -> {
                        enderecoInputAdapter.notifyDataSetChanged();
                        animandoLista = false;
                    }, DURACAO_ANIMACAO);
                }
            });
            touchHelper = new ItemTouchHelper(simpleItemTouchHelperCallback);
            touchHelper.attachToRecyclerView (recyclerEnderecos);
        } else {
            this.enderecoInputAdapter.setEnderecosList(listaEnderecos);
            this.enderecoInputAdapter.notifyDataSetChanged();
        }
        // The adapter is set again on each call, which rebinds all visible rows.
        recyclerEnderecos.setAdapter(this.enderecoInputAdapter);
        // Must run after the rows exist, because it reads and updates field 0.
        updateEnderecoOrigem();
    }

    /**
     * Writes both the text and the object of a row model and marks the change as automatic, so the
     * text event from rebinding does not start a search.
     */
    private void configurarEnderecoInput(@NonNull EnderecoInputAdapter.EnderecoInputView enderecoInputView, @Nullable EnderecoObj enderecoObj, String enderecoStr) {
        alteracaoAutomatica = true;
        enderecoInputView.setEnderecoStr(enderecoStr);
        enderecoInputView.setEnderecoObj(enderecoObj);
    }

    /**
     * Defaults validarEndereco to false, so the favourite icon is left as is.
     */
    private void configurarEnderecoObj(@Nullable EnderecoObj enderecoObj, boolean configurarEnderecoInput) {
        configurarEnderecoObj(enderecoObj, configurarEnderecoInput, false);
    }

    /**
     * Configura o EnderecoObj no campo de texto atualmente selecionado.
     *
     * @param configurarEnderecoInput Indica se o endereço no EditText também deve ser atualizado.
     * @param validarEndereco Indica se deve ocultar o ícone de favorito quando o endereço não for válido.
     */
    private void configurarEnderecoObj(@Nullable EnderecoObj enderecoObj, boolean configurarEnderecoInput, boolean validarEndereco) {
        // Any resolved address with a display name enters the cache, keyed by that name, before
        // being placed in a field.
        if (!EnderecoUtil.ehVazio(enderecoObj) && !Util.ehVazio(enderecoObj.getDisplayNameResumido())) {
            enderecosSelecionados.put(enderecoObj.getDisplayNameResumido(), enderecoObj.clone());
        }
        // Field 0 sets the origin; field i sets stop i-1, and the last field gets the destination
        // type: e.g. with 3 stops, field 3 is the destination at stop index 2.
        if (indexInputComFoco == 0) {
            enderecoObj.setTipoEnderecoOrigem();
            novaSetupObj.setEnderecoOrigem(enderecoObj);
        } else if (indexInputComFoco > 0 && indexInputComFoco - 1 < novaSetupObj.getListaParadas().size()) {
            if (indexInputComFoco == novaSetupObj.getListaParadas().size()) enderecoObj.setTipoEnderecoDestino();
            else enderecoObj.setTipoEnderecoParada();
            novaSetupObj.getListaParadas().set(indexInputComFoco - 1, enderecoObj);
        } else {
            // A focus index of -1 or beyond the stops is logged and the call does nothing.
            CrashUtil.logException(new Exception("Input com foco fora dos limites da lista de paradas: " + indexInputComFoco + "/" + novaSetupObj.getListaParadas().size()));
            return;
        }
        // With true, the row text becomes the address's short name and the row is rebound; with
        // false only the object changes, keeping what the passenger typed.
        if (configurarEnderecoInput) {
            EnderecoInputAdapter.EnderecoInputView enderecoInputView = enderecoInputAdapter.getEnderecosList().get(indexInputComFoco);
            this.configurarEnderecoInput(enderecoInputView, enderecoObj, enderecoObj.getDisplayNameResumido());
            enderecoInputAdapter.notifyItemChanged(indexInputComFoco);
        } else {
            enderecoInputAdapter.getEnderecosList().get(indexInputComFoco).setEnderecoObj(enderecoObj);
            // While typing, an object that is not valid hides the favourite icon of the visible
            // row.
            if (validarEndereco && !enderecoObj.isValid()) {
                EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(indexInputComFoco);
                if (holder != null) {
                    holder.exibirFavorito(false);
                }
            }
        }
    }

    /**
     * Builds the 'do not inform destination' option: it empties the focused field, replaces all
     * stops by a single not-informed destination, then advances without destination checks.
     */
    private ListaGenericaAdapter.ItemGenericoView gerarEnderecoViewNaoInformar() {
        return new ListaGenericaAdapter.ItemGenericoView(0, getString(R.string.naoInformarDestino), null, R.drawable.ic_block_fill, null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, (item) -> {
            configurarEnderecoInput(enderecoInputAdapter.getEnderecosList().get(indexInputComFoco), new EnderecoObj(), "");
            // Clearing stops before adding the placeholder destination leaves exactly one entry,
            // matching the two-field layout.
            novaSetupObj.limparParadas(SelecaoEnderecosActivity.this);
            // Adiciona o destino com endereço não informado para o validarEndereços não disparar a verificação do destino ao avançar
            EnderecoObj enderecoObjDestino = new EnderecoObj();
            enderecoObjDestino.setTipoEnderecoDestino();
            enderecoObjDestino.setNaoInformado(true);
            novaSetupObj.addParada(enderecoObjDestino);
            validarEnderecosEAvancar(false);
        }, null);
    }

    /**
     * Builds the 'choose on map' option, which opens the location picker for the focused field.
     */
    private ListaGenericaAdapter.ItemGenericoView gerarEnderecoViewVerNoMapa() {
        return new ListaGenericaAdapter.ItemGenericoView(0, getString(R.string.escolher_no_mapa), null, R.drawable.ic_push_pin, null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, (item) -> {
            AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_reposicionamento, (indexInputComFoco == 0 ? "origem" : "destino")), null, null);
            Intent intent = new Intent (this, LocalizacaoAtualActivity.class);
            EnderecoObj enderecoObj = enderecoInputAdapter.getEnderecosList().get(indexInputComFoco).getEnderecoObj();
            // Without an object the picker gets a new one typed by index: origin for field 0,
            // destination for any field mapped to a stop, stop otherwise.
            if (enderecoObj == null) {
                enderecoObj = new EnderecoObj();
                if (indexInputComFoco == 0) {
                    enderecoObj.setTipoEnderecoOrigem();
                } else if (indexInputComFoco > 0 && indexInputComFoco - 1 < novaSetupObj.getListaParadas().size()) {
                    enderecoObj.setTipoEnderecoDestino();
                } else {
                    enderecoObj.setTipoEnderecoParada();
                }
            }
            // The shared search instance receives the type before launch; the launcher's result
            // reads this same instance back.
            EnderecoObj.getInstanceSearch().setTipoEndereco (enderecoObj.getTipoEndereco());
            intent.putExtra(Intent.EXTRA_INTENT, enderecoObj.clone());
            localizacaoAtualResultLauncher.launch (intent);
        }, null);
    }

    /**
     * Exibe ou oculta o botão de avançar.
     * @param exibir Indica se o botão deve ficar visível.
     */
    private void configurarBtnAvancar(boolean exibir) {
        // Posted so the change runs after any pending handler work; calls apply in the order they
        // were made.
        handler.post(() -> btnAvancar.setVisibility(exibir ? View.VISIBLE : View.GONE));
    }

    /**
     * Exact LatLng equality against the coordinates already listed; e.g. a history entry at the
     * same point as a shown favourite is skipped.
     */
    private boolean sugestaoContemLatLng(LatLng latLng) {
        if (!Util.ehVazio(listLatLngSugestoes)) {
            for (LatLng item : listLatLngSugestoes) {
                if (item.equals(latLng)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exibe a lista de sugestões iniciais.
     * Preenche a lista com os últimos endereços da partida/desejados próximos
     * ou não, limitado a {@link SelecaoEnderecosActivity#QTD_MAX_SUGESTOES_TIPO}.
     */
    private void exibirListaSugestoesIniciais(boolean partidaAtual) {
        // Rebuilds the initial list: spacer, up to two saved addresses, 'my favourites' entry,
        // spacer, up to two history entries, then optional 'not informed' and 'choose on map'.
        if (opcoesIniciaisAdapter == null) {
            opcoesIniciaisAdapter = new ListaGenericaAdapter(this, null);
            recyclerOpcoesIniciais.setAdapter(opcoesIniciaisAdapter);
        }
        // Both lists are cleared without showing the advance button, which stays hidden while
        // suggestions are visible.
        limparListaSugestoesIniciais(false);
        limparListaAutocomplete(false);
        configurarBtnAvancar(false);
        txtErro.setVisibility(View.GONE);
        // Reset for each build so duplicate checks only consider this list.
        listLatLngSugestoes = new ArrayList<>();
        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, null, null, null, null, null, null, null, null)); // Item de separação
        ListaEnderecosObj.EnderecoJson[] enderecos;
        if (partidaAtual) {
            // For the origin all saved addresses nearby are requested with an unbounded distance;
            // for other fields the saved destination addresses relative to the origin are used.
            enderecos = EnderecoUtil.getMeusEnderecosProximos(this, novaSetupObj.getEnderecoOrigem().getLatLng(), Double.MAX_VALUE);
        } else {
            enderecos = EnderecoUtil.getMeusEnderecosDesejados(this, novaSetupObj.getEnderecoOrigem().getLatLng(), 0);
        }
        // Adiciona os últimos 2 endereços próximos da partida/desejados à lista
        if (!Util.ehVazio(enderecos)) {
            // Caps the saved addresses shown: e.g. 5 returned gives 2 rows, 1 returned gives 1.
            int qtdLoop = enderecos.length <= QTD_MAX_SUGESTOES_TIPO ? enderecos.length : QTD_MAX_SUGESTOES_TIPO;
            for (int i = 0; i < qtdLoop; i++) {
                ListaEnderecosObj.EnderecoJson enderecoProximo = enderecos[i];
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                // Rows from this list are marked favourite and carry no favourite toggle.
                dadosEnderecoObj.setFavorito(true);
                dadosEnderecoObj.preencherFromEnderecoJson(enderecoProximo);
                listLatLngSugestoes.add(new LatLng(enderecoProximo.getLat(), enderecoProximo.getLng()));
                opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, dadosEnderecoObj.getPrimeiraLinha(),
                        dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_favoritos,null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, (item) -> {
                    AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_buscar_endereco_click, (indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO)), FONTE_FAVORITOS, null);
                    onSugestaoSelecionada(dadosEnderecoObj);
                }, null ));
            }
        }
        // Opens the full favourites overlay above the screen.
        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, getString(R.string.meusFavoritos), null, R.drawable.ic_favoritos, null, ContextCompat.getColor(this, R.color.gray3), null, (item) -> {
            exibirFavoritosFragment();
        }, null, true));
        opcoesIniciaisAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, null, null, null, null, null, null, null, null)); // Item de separação
        // History comes from the origin or destination history depending on the focused field.
        ClienteHistoricoObj clienteHistoricoObj = ClienteHistoricoObj.getInstance (SelecaoEnderecosActivity.this);
        ClienteHistoricoObj.HistoricoEndereco[] enderecosHistorico = null;
        if (partidaAtual) {
            enderecosHistorico = clienteHistoricoObj.getHistoricoPartida();
        } else {
            enderecosHistorico = clienteHistoricoObj.getHistoricoDesejado();
        }
        // Verificar sugestões do histórico de endereços
        if (enderecosHistorico != null) {
            // Quantidade de endereços exibidos do histórico deve ser no máximo a quantidade de QTD_MAX_SUGESTOES_TIPO
            int qtdLoop = enderecosHistorico.length <= QTD_MAX_SUGESTOES_TIPO ? enderecosHistorico.length : QTD_MAX_SUGESTOES_TIPO;
            for (int i = 0; i < qtdLoop; i++) {
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.preencherFromHistoricoObj(enderecosHistorico[i]);
                // Só insere o endereço caso não esteja duplicado
                if (!opcoesIniciaisAdapter.contemItem(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha()) && !sugestaoContemLatLng(new LatLng(enderecosHistorico[i].getLat(), enderecosHistorico[i].getLng())) && !Util.ehVazio(dadosEnderecoObj.getPrimeiraLinha())) {
                    dadosEnderecoObj.setRecente(true);
                    dadosEnderecoObj.setFavorito(EnderecoUtil.isFavoritado(dadosEnderecoObj.getEnderecoCompleto (), this));
                    listLatLngSugestoes.add(new LatLng(enderecosHistorico[i].getLat(), enderecosHistorico[i].getLng()));
                    // The new row's position is the count before adding; the favourite toggle
                    // updates that position later.
                    int ultimoIndex = opcoesIniciaisAdapter.getItemCount();
                    ArrayList<ListaGenericaAdapter.ItemGenericoView> listaItens = opcoesIniciaisAdapter.getItensList();
                    listaItens.add(new ListaGenericaAdapter.ItemGenericoView(0, dadosEnderecoObj.getPrimeiraLinha(),
                            dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_recentes_24dp,dadosEnderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, (item) -> {
                        AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_buscar_endereco_click, (indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO)), FONTE_HISTORICO, null);
                        onSugestaoSelecionada(dadosEnderecoObj);
                    }, (item) -> {
                        // Clique em favoritar
                        onSugestaoFavoritada(dadosEnderecoObj, (sucesso) -> {
                            if (sucesso) {
                                // Atualiza o item somente se registrou que clicou em favoritar
                                if (opcoesIniciaisAdapter != null && opcoesIniciaisAdapter.getItemCount() > ultimoIndex) {
                                    // The row's own state and icon flip only after the favourite
                                    // call succeeds, and only while the list still has that
                                    // position.
                                    dadosEnderecoObj.setFavorito(!dadosEnderecoObj.isFavorito());
                                    opcoesIniciaisAdapter.getItensList().get(ultimoIndex)
                                            .setTailingDrawable(dadosEnderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos);
                                    alteracaoAutomatica = true; // Previne que perca o conteúdo do campo e as sugestões ao recarregar o texto do EditText
                                    enderecoInputAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
                            }
                        });
                    }) );
                }
            }
        }
        // Adiciona opção de não informar, caso seja uma sugestão para o destino e o endereço desejado não for obrigatório
        if (!clienteSetupObj.getExigir_endereco_desejado() && indexInputComFoco == 1 && novaSetupObj.getListaParadas().size() == 1) {
            opcoesIniciaisAdapter.getItensList().add(gerarEnderecoViewNaoInformar());
        }
        if (!escolherEnderecoAtual) {
            opcoesIniciaisAdapter.getItensList().add(gerarEnderecoViewVerNoMapa());
        }
        opcoesIniciaisAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the initial list; with true, shows the advance button when no autocomplete results
     * are visible either.
     */
    private void limparListaSugestoesIniciais(boolean verificarBtnAvancar) {
        if (opcoesIniciaisAdapter == null) return;
        opcoesIniciaisAdapter.setItensList(new ArrayList<>());
        opcoesIniciaisAdapter.notifyDataSetChanged();
        if (verificarBtnAvancar && (autocompleteAdapter == null || autocompleteAdapter.getItemCount() == 0)) {
            configurarBtnAvancar(true);
        }
    }

    /**
     * Starts or reuses a places query for the text and fills the autocomplete list;
     * ultimoEnderecoAutocomplete is updated last, after the request is sent.
     */
    private void exibirListaAutocomplete(final String enderecoAtual, boolean isPartida) {
        if (autocompleteAdapter == null) {
            autocompleteAdapter = new ListaGenericaAdapter(this, null);
            recyclerAutocomplete.setAdapter(autocompleteAdapter);
        }
        limparListaSugestoesIniciais(false);
        limparListaAutocomplete(false);
        // Raises the field list by 10dp in pixels (e.g. 30 px at density 3); clearing the
        // autocomplete resets it to 0.
        recyclerEnderecos.setElevation(getResources().getDisplayMetrics().density * 10);
        configurarBtnAvancar(false);
        // Captured now so results are dropped if focus has moved to another field by the time they
        // arrive.
        final int ultimoInputFocado = this.indexInputComFoco;
        // A new request is sent when the text differs from the last query or no results are
        // cached; same text with cached results reuses them.
        if ((this.ultimoEnderecoAutocomplete != null && !this.ultimoEnderecoAutocomplete.equals(enderecoAtual)) || Util.ehVazio(listaAutocomplete)) {
            clProgressBar.setVisibility(View.VISIBLE);
            PlacesAutocompleteRequest placesRequest = PlacesAutocompleteRequest.getInstance(this);
            // The request gets 1 for the origin field and 2 for any other field.
            placesRequest.getAutocomplete(this, enderecoAtual, isPartida ? 1 : 2, new PlacesAutocompleteRequest.ICallbackPlaces() {
                @Override
                public void callback (final ArrayList<PlaceAutocompleteAdapter.PlaceAutocomplete> listaEnderecos) {
                    handler.post(new Runnable () {
                        @Override
                        public void run () {
                            clProgressBar.setVisibility(View.GONE);
                            // Responses for an older query are dropped, since
                            // ultimoEnderecoAutocomplete already holds the latest text.
                            if (!enderecoAtual.toString().equals(ultimoEnderecoAutocomplete.toString())) {
                                return; // Se o texto atual no campo de pesquisa não for o mesmo do retorno do WS, ignora o retorno
                            }
                            // Results are cached before the checks below, so a dropped fill can
                            // still be reused later.
                            listaAutocomplete = listaEnderecos;
                            if (opcoesIniciaisAdapter == null || opcoesIniciaisAdapter.getItemCount() == 0) {
                                // Só preenche o autocomplete se a lista de sugestões iniciais estiver vazia
                                if (Util.ehVazio(listaEnderecos)) {
                                    // No results are shown as an error message below the fields.
                                    txtErro.setText(String.format("%s %s.", getString (R.string.naoFoiPossivelObterEnderecos), getString (R.string.internetNOK)));
                                    txtErro.setVisibility(View.VISIBLE);
                                } else {
                                    preencherAutocomplete(enderecoAtual, ultimoInputFocado, isPartida);
                                }
                            }
                        }
                    });
                }
            });
        } else if (!Util.ehVazio(listaAutocomplete)) {
            // Same text as before: the cached results are used without a new request.
            preencherAutocomplete(enderecoAtual, ultimoInputFocado, isPartida);
        }
        this.ultimoEnderecoAutocomplete = enderecoAtual;
    }

    /**
     * Fills the autocomplete list with at most one matching saved address, at most one matching
     * history entry, then every places result not already listed.
     */
    private void preencherAutocomplete(final CharSequence enderecoAtual, final int ultimoInputFocado, boolean isPartida) {
        // Focus moved since the request, so the results belong to another field and are ignored.
        if (ultimoInputFocado != indexInputComFoco) {
            return;
        }

        configurarBtnAvancar(false);
        txtErro.setVisibility(View.GONE);
        clProgressBar.setVisibility(View.GONE);

        listLatLngSugestoes = new ArrayList<>();
        ListaEnderecosObj.EnderecoJson[] enderecos;
        if (isPartida) {
            enderecos = EnderecoUtil.getMeusEnderecosProximos(this, novaSetupObj.getEnderecoOrigem().getLatLng(), Double.MAX_VALUE);
        } else {
            enderecos = EnderecoUtil.getMeusEnderecosDesejados(this, novaSetupObj.getEnderecoOrigem().getLatLng(), 0);
        }
        // Verifica os endereços próximos da partida/desejados que contém o filtro digitado
        if (!Util.ehVazio(enderecos)) {
            // Matching is a case-insensitive substring test on the first line: e.g. typed 'rua a'
            // matches 'Rua Azul'.
            for (ListaEnderecosObj.EnderecoJson enderecoDesejado : enderecos) {
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.preencherFromEnderecoJson(enderecoDesejado);
                if (dadosEnderecoObj.getPrimeiraLinha() != null && dadosEnderecoObj.getPrimeiraLinha().toLowerCase().contains(enderecoAtual.toString().toLowerCase())) {
                    dadosEnderecoObj.setFavorito(true);
                    listLatLngSugestoes.add(new LatLng(enderecoDesejado.getLat(), enderecoDesejado.getLng()));
                    autocompleteAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, dadosEnderecoObj.getPrimeiraLinha(),
                            dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_favoritos, null, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, (item) -> {
                        AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_buscar_endereco_click, (indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO)), FONTE_FAVORITOS, null);
                        onSugestaoSelecionada(dadosEnderecoObj);
                    }, null));
                    break; // Exibe uma sugestão somente
                }
            }
        }
        // Adiciona os endereços do histórico do cliente filtrados baseado no filtro que tem as mesmas palavras
        ClienteHistoricoObj clienteHistoricoObj = ClienteHistoricoObj.getInstance(this);
        ClienteHistoricoObj.HistoricoEndereco[] enderecosHistorico = null;
        if (isPartida) {
            enderecosHistorico = clienteHistoricoObj.getHistoricoPartida();
        } else {
            enderecosHistorico = clienteHistoricoObj.getHistoricoDesejado();
        }
        // Verificar sugestões do histórico de endereços
        if (enderecosHistorico != null) {
            // History entries need the same substring match and must not repeat a listed row's
            // text or coordinates.
            for (ClienteHistoricoObj.HistoricoEndereco endereco : enderecosHistorico) {
                DadosEnderecoObj dadosEnderecoObj = new DadosEnderecoObj();
                dadosEnderecoObj.preencherFromHistoricoObj(endereco);
                // Só insere o endereço caso não esteja duplicado e a primeira linha contenha o filtro digitado
                if (!autocompleteAdapter.contemItem(dadosEnderecoObj.getPrimeiraLinha(), dadosEnderecoObj.getSegundaLinha())
                        && dadosEnderecoObj.getPrimeiraLinha() != null && dadosEnderecoObj.getPrimeiraLinha().toLowerCase().contains(enderecoAtual.toString().toLowerCase())
                        && !sugestaoContemLatLng(new LatLng(endereco.getLat(), endereco.getLng()))) {
                    dadosEnderecoObj.setRecente(true);
                    dadosEnderecoObj.setFavorito(EnderecoUtil.isFavoritado(dadosEnderecoObj.getEnderecoCompleto (), this));
                    listLatLngSugestoes.add(new LatLng(endereco.getLat(), endereco.getLng()));
                    int ultimoIndex = autocompleteAdapter.getItemCount();
                    autocompleteAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, dadosEnderecoObj.getPrimeiraLinha(),
                            dadosEnderecoObj.getSegundaLinha(), R.drawable.ic_recentes_24dp,dadosEnderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos, ContextCompat.getColor(this, R.color.cinza_medio_escuro), null, (item) -> {
                        AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_buscar_endereco_click, (indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO)), FONTE_HISTORICO, null);
                        onSugestaoSelecionada(dadosEnderecoObj);
                    }, (item) -> {
                        // Clique em favoritar
                        onSugestaoFavoritada(dadosEnderecoObj, (sucesso) -> {
                            if (sucesso) {
                                // Atualiza o item somente se registrou que clicou em favoritar
                                if (autocompleteAdapter != null && autocompleteAdapter.getItemCount() > ultimoIndex) {
                                    dadosEnderecoObj.setFavorito(!dadosEnderecoObj.isFavorito());
                                    autocompleteAdapter.getItensList().get(ultimoIndex)
                                            .setTailingDrawable(dadosEnderecoObj.isFavorito() ? R.drawable.ic_favoritado : R.drawable.ic_favoritos);
                                    enderecoInputAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.naoFoiPossivelFavoritar));
                            }
                        });
                    }));
                    break; // Só exibe o primeiro resultado
                }
            }
        }
        // Preenche a lista de autocomplete de endereços
        for (PlaceAutocompleteAdapter.PlaceAutocomplete element : listaAutocomplete) {
            if (autocompleteAdapter.contemItem(element.getMainText(), element.secondary_text)) {
                continue;
            }
            autocompleteAdapter.getItensList().add(new ListaGenericaAdapter.ItemGenericoView(0, element.getMainText(),
                    element.secondary_text, R.drawable.ic_partida_borda, null, ContextCompat.getColor(this, R.color.gray3), null, (item) -> {
                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_buscar_endereco_click, (indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO)), FONTE_AUTOCOMPLETE, null);
                onAutocompleteSelecionado(element, indexInputComFoco == 0);
            }, null));
        }
        // The same 'not informed' and map options as the initial list are appended at the end.
        if (!clienteSetupObj.getExigir_endereco_desejado() && indexInputComFoco == 1 && novaSetupObj.getListaParadas().size() == 1) {
            autocompleteAdapter.getItensList().add(gerarEnderecoViewNaoInformar());
        }
        if (!escolherEnderecoAtual) {
            autocompleteAdapter.getItensList().add(gerarEnderecoViewVerNoMapa());
        }
        autocompleteAdapter.notifyDataSetChanged();
    }

    /**
     * Oculta a lista de endereços de autocomplete.
     * @param verificarBtnAvancar Se {@code true}, exibe o botão 'avançar' quando não houver sugestões iniciais.
     */
    private void limparListaAutocomplete(boolean verificarBtnAvancar) {
        // Does nothing until the autocomplete list exists; otherwise also cancels the pending
        // debounced query and hides the error and loading views.
        if (autocompleteAdapter == null) return;
        autocompleteAdapter.setItensList(new ArrayList<>());
        autocompleteAdapter.notifyDataSetChanged();
        recyclerEnderecos.setElevation(0);
        handler.removeCallbacks(exibirAutocompleteRunnable);
        if (verificarBtnAvancar && (opcoesIniciaisAdapter == null || opcoesIniciaisAdapter.getItemCount() == 0)) {
            configurarBtnAvancar(true);
        }
        txtErro.setVisibility(View.GONE);
        clProgressBar.setVisibility(View.GONE);
    }

    /**
     * Obtém o endereço da sugestão selecionada e o configura no campo com foco.
     *
     * @param dadosEndereco Dados do endereço selecionado para posterior obtenção do objeto {@link EnderecoObj}.
     */
    private void onSugestaoSelecionada(DadosEnderecoObj dadosEndereco) {
        // Resolves the suggestion asynchronously for the focused field; a null result is only
        // logged and the field keeps its text.
        EnderecoUtil.obterEnderecoPelosDados(this, dadosEndereco, indexInputComFoco == 0, new ISimpleCallback<EnderecoObj>() {
            @Override
            public void callback(EnderecoObj enderecoObj) {
                if (enderecoObj == null) {
                    CrashUtil.logException(new Exception("Erro ao obter endereço: " + dadosEndereco.getEnderecoCompleto().getEndereco()));
                } else {
                    configurarEnderecoObj(enderecoObj, true);
                    limparListaSugestoesIniciais(true);
                    // Clearing focus triggers the field's focus-loss handler, which closes the
                    // remaining lists.
                    removerFocoEditText();
                }
            }
        });
    }

    /**
     * Adiciona ou remove o endereço desta sugestão da lista de favoritos do usuário.
     */
    private void onSugestaoFavoritada(DadosEnderecoObj dadosEndereco, ISimpleCallback<Boolean> resultado) {
        // Toggles favourite state like the field's favourite button, reporting true to the caller
        // only when the favourite call reports success.
        EnderecoUtil.obterEnderecoPelosDados(this, dadosEndereco, indexInputComFoco == 0, new ISimpleCallback<EnderecoObj>() {
            @Override
            public void callback(EnderecoObj enderecoObj) {
                if (enderecoObj == null) {
                    CrashUtil.logException(new Exception("Erro ao obter endereço: " + dadosEndereco.getEnderecoCompleto().getEndereco()));
                    // Failure to resolve reports false so the caller shows the warning.
                    resultado.callback(false);
                } else {
                    if (EnderecoUtil.isFavorito (SelecaoEnderecosActivity.this, enderecoObj)) {
                        EnderecoUtil.excluirEnderecoFavorito(SelecaoEnderecosActivity.this, enderecoObj, resultado);
                    } else if (!EnderecoUtil.ehVazio(enderecoObj)) {
                        EnderecoUtil.favoritarEndereco(SelecaoEnderecosActivity.this, enderecoObj, resultado);
                    } else {
                        resultado.callback(false);
                    }
                }
            }
        });
    }

    /**
     * Obtém o endereço geolocalizado do item de autocomplete selecionado e o configura no campo com foco.
     *
     * @param autoComplete Objeto com os dados para obter o endereço geolocalizado.
     * @param isOrigem Indica se o endereço é a origem.
     */
    private void onAutocompleteSelecionado(PlaceAutocompleteAdapter.PlaceAutocomplete autoComplete, boolean isOrigem) {
        LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(this);
        // Nickname and description are read before the async call so the callback can attach the
        // nickname to the geocoded result.
        String description = autoComplete.description.toString();
        String apelido = autoComplete.getApelido();

        // Geocodes by description and place id when one exists; a null result leaves the field and
        // lists unchanged.
        locationGooglePlayRetriever.getEndereco(this, description, autoComplete.placeId != null ? autoComplete.placeId.toString() : null, clienteSetupObj.getUsar_geocode_nativo_autocomplete(), isOrigem ? 1 : 2, new ICallbackAddress() {
            @Override
            public void callback (EnderecoObj enderecoObj) {
                if (enderecoObj != null) {
                    enderecoObj.setApelido(apelido);
                    configurarEnderecoObj(enderecoObj.clone(), true);
                    limparListaAutocomplete(true);
                    removerFocoEditText();
                }
            }
        });
    }

    /**
     * Clears focus from the focused row if it is on screen.
     */
    private void removerFocoEditText() {
        EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(indexInputComFoco);
        if (holder != null && holder.getEditText() != null) {
            holder.getEditText().clearFocus();
        }
    }

    /**
     * Tenta buscar o endereço de origem.
     * <p>
     * Se a origem não tiver endereço nem coordenada válida, usa a localização atual
     * e obtém o endereço pelo histórico do cliente ou pelo geocoder.
     */
    private void updateEnderecoOrigem () {
        // Fills the origin field: uses the stored name if present, otherwise the current location,
        // then an address from history or the geocoder; it calls itself again once data is found.
        this.carregandoLocalAtual = true;
        this.enderecoOrigem = novaSetupObj.getEnderecoOrigem();
        // Only an origin with neither a name nor a valid position takes the device location.
        if (Util.ehVazio(this.enderecoOrigem.getDisplayNameResumido()) && Util.invalidPosition(this.enderecoOrigem) && Util.invalidPosition(this.enderecoOrigem)) {
            Location location = LocationGooglePlayRetriever.getInstance(SelecaoEnderecosActivity.this).getCurrentLocation();
            // Without a usable location the lookup stops and the origin field is left as it is.
            if (Util.invalidPosition(location)) {
                CrashUtil.logException(new Exception("SelecaoEnderecosActivity: Local atual do usuário com coordenada inválida: " + (location != null ? location.getLatitude() + ", " + location.getLongitude() : "null")));
                this.carregandoLocalAtual = false;
                return;
            }
            this.enderecoOrigem.setLat(location.getLatitude());
            this.enderecoOrigem.setLng(location.getLongitude());
        }

        // Has coordinates but no street, city or neighbourhood: a reverse lookup is needed.
        if (!Util.invalidPosition(this.enderecoOrigem) && Util.ehVazio(this.enderecoOrigem.getEndereco()) && Util.ehVazio(this.enderecoOrigem.getCidade()) && Util.ehVazio(this.enderecoOrigem.getBairro())) {
            ClienteHistoricoObj clienteHistoricoObj = ClienteHistoricoObj.getInstance(SelecaoEnderecosActivity.this);
            // A history entry at these coordinates avoids the geocoder; the recursive call then
            // reaches the last branch and shows it.
            ClienteHistoricoObj.HistoricoEndereco enderecoHistorico = clienteHistoricoObj.getEnderecoFromLatLngObj(new LatLongObj(this.enderecoOrigem.getLat(), this.enderecoOrigem.getLng()));
            if (enderecoHistorico != null) {
                this.enderecoOrigem.copyDataFrom(this, enderecoHistorico);
                updateEnderecoOrigem();
            } else {
                LocationGooglePlayRetriever locationGooglePlayRetriever = LocationGooglePlayRetriever.getInstance(SelecaoEnderecosActivity.this);
                // The geocoder runs asynchronously; its result is applied only if loading was not
                // cancelled by the passenger focusing the origin meanwhile.
                locationGooglePlayRetriever.getEndereco(SelecaoEnderecosActivity.this, this.enderecoOrigem.getLat(), this.enderecoOrigem.getLng(), clienteSetupObj.getUsar_geocode_nativo_gps(), 1, new ICallbackAddress() {
                    @Override
                    public void callback (EnderecoObj enderecoObj) {
                        SelecaoEnderecosActivity.this.enderecoOrigem.copyDataFrom(enderecoObj);
                        EnderecoObj origem = SelecaoEnderecosActivity.this.enderecoOrigem;
                        if (SelecaoEnderecosActivity.this.carregandoLocalAtual) {
                            if (!Util.ehVazio(origem.getEndereco()) || !Util.ehVazio(origem.getCidade()) || !Util.ehVazio(origem.getBairro())) {
                                updateEnderecoOrigem();
                            } else {
                                // Sem endereço obtido: encerra o carregamento e deixa o campo vazio
                                SelecaoEnderecosActivity.this.carregandoLocalAtual = false;
                                // No address found: the field is emptied and keeps the
                                // coordinates-only origin.
                                configurarEnderecoInput(enderecoInputAdapter.getEnderecosList().get(0), origem, "");
                                enderecoInputAdapter.notifyItemChanged(0);
                            }
                        }
                    }
                });
                EnderecoInputAdapter.EnderecoInputView enderecoInputView = enderecoInputAdapter.getEnderecosList().get(0);
                // The loading text is shown while waiting, set once so repeated calls do not
                // rebind the row.
                if (this.carregandoLocalAtual && !getString(R.string.loading).equals(enderecoInputView.getEnderecoStr())) {
                    configurarEnderecoInput(enderecoInputView, this.enderecoOrigem, getString(R.string.loading));
                    enderecoInputAdapter.notifyItemChanged(0);
                }
            }
        } else {
            // The origin already has data: its name goes into field 0, enters the cache and
            // loading ends.
            EnderecoInputAdapter.EnderecoInputView enderecoInputView = enderecoInputAdapter.getEnderecosList().get(0);
            configurarEnderecoInput(enderecoInputView, this.enderecoOrigem, this.enderecoOrigem.getDisplayNameResumido());
            enderecosSelecionados.put(this.enderecoOrigem.getDisplayNameResumido(), this.enderecoOrigem.clone());
            enderecoInputAdapter.notifyItemChanged(0);
            this.carregandoLocalAtual = false;
        }
    }

    /**
     * Checks the origin, then the stops, before saving and moving on; any problem shows a bottom
     * sheet and stops here without saving.
     */
    private void validarEnderecosEAvancar(boolean validarDestino) {
        if (!EnderecoUtil.ehVazio(novaSetupObj.getEnderecoOrigem()) && !Util.ehVazio(novaSetupObj.getEnderecoOrigem().getDisplayNameResumido())) {
            // In current-location mode only the origin matters; it is handed to the main passenger
            // screen and this screen closes.
            if (escolherEnderecoAtual) {
                Intent intent = new Intent (this, MainPassageiroActivity.class);
                intent.putExtra("EXTRA_GPS_USUARIO", novaSetupObj.getEnderecoOrigem().clone());
                startActivity(intent);
                finish();
            } else {
                // Fields left blank are dropped and fields with typed but unresolved text block
                // advancing, naming the destination or the stop number.
                if (validarDestino) {
                    // Remove as paradas com endereço vazio
                    LinkedList<EnderecoObj> listaEnderecos = new LinkedList<> ();
                    // contador is the field position, starting at 1 because field 0 is the origin.
                    int contador = 1;
                    for (EnderecoObj enderecoObj : novaSetupObj.getListaParadas()) {
                        // A missing LatLng means no address was chosen: with text it is
                        // incomplete, with no text it is dropped; e.g. stops [A, blank, B] become
                        // [A, B].
                        if (enderecoObj.getLatLng() == null) {
                            EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(contador);
                            String enderecoStr = holder != null ? holder.getEditText().getText().toString() : enderecoInputAdapter.getEnderecosList().get(contador).getEnderecoStr();
                            enderecoStr = enderecoStr == null ? "" : enderecoStr.trim();
                            if (!Util.ehVazio(enderecoStr)) {
                                ModalBottomSheet.show(this, contador == novaSetupObj.getListaParadas().size() ? getString(R.string.enderecoDestinoIncompleto) : getString(R.string.enderecoParadaIncompleto, contador), getString(R.string.utilizeOpcoesCompletarEndereco));
                                return;
                            }
                        } else if (!EnderecoUtil.ehVazio(enderecoObj) || Util.ehVazio(enderecoObj.getDisplayNameResumido())) {
                            listaEnderecos.add(enderecoObj);
                        }
                        contador++;
                    }
                    // All destination entries dropped while the client requires a destination:
                    // advancing is refused.
                    if (listaEnderecos.size() == 0 && clienteSetupObj.getExigir_endereco_desejado()) {
                        ModalBottomSheet.show(this, getString(R.string.enderecoDestinoIncompleto), getString(R.string.utilizeOpcoesCompletarEndereco));
                        return;
                    }
                    // Ajusta os tipos de endereços
                    ajustarTiposEndereco (listaEnderecos);
                    novaSetupObj.setListaParadas(listaEnderecos);
                } else if (this.enderecoInputAdapter != null && this.enderecoInputAdapter.getEnderecosList() != null && this.enderecoInputAdapter.getEnderecosList().size() > 1
                        && !Util.ehVazio(enderecoInputAdapter.getEnderecosList().get(1).getEnderecoStr())
                        && !getString(R.string.naoInformar).equals(enderecoInputAdapter.getEnderecosList().get(1).getEnderecoStr())) {
                    // Destination marked not informed but with other text typed: the passenger
                    // must finish that address first.
                    ModalBottomSheet.show(this, getString(R.string.enderecoDestinoIncompleto), getString(R.string.utilizeOpcoesCompletarEndereco));
                    return;
                }
                // Only here is the edited setup persisted.
                novaSetupObj.salvar(this);
                // Reopened from the categories screen: close and, when editing the departure,
                // report RESULT_OK; otherwise open the estimates screen.
                if (reabertaFromTelaCategorias) {
                    if (voltarConfirmarPartida) {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                } else {
                    Intent intent = new Intent(this, EstimativasCategoriasActivity.class);
                    if (taxistaEspecificado != null) { // Envia o intent que ainda tenha um taxista especificado
                        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, taxistaEspecificado);
                    }
                    startActivity(intent);
                }
            }
        } else {
            // Origin without an address or name blocks everything else.
            ModalBottomSheet.show(this, getString(R.string.enderecoPartidaIncompleto), getString(R.string.utilizeOpcoesCompletarEndereco));
        }
    }

    /**
     * Ajusta os tipos de endereços (parada ou destino à lista de paradas) a partir do tamanho dessa lista.
     */
    private void ajustarTiposEndereco(LinkedList<EnderecoObj> listaParadas) {
        // An empty list gets a single not-informed destination; a non-empty one gets destination
        // on the last entry and stop on the rest.
        if (listaParadas == null || listaParadas.isEmpty()) {
            if (listaParadas == null) listaParadas = new LinkedList<>();
            // Se não houver destino, adiciona um EnderecoObj vazio
            listaParadas.add(new EnderecoObj());
            listaParadas.get(0).setTipoEnderecoDestino();
            listaParadas.get(0).setNaoInformado(true);
        } else {
            for (int i = 0; i < listaParadas.size(); i++) {
                EnderecoObj enderecoObj = listaParadas.get(i);
                if (i == listaParadas.size() - 1) {
                    enderecoObj.setTipoEnderecoDestino();
                } else {
                    enderecoObj.setTipoEnderecoParada();
                }
            }
        }
    }

    /**
     * Shows the favourites overlay; the fragment is added once and later reused with a list
     * refresh.
     */
    private void exibirFavoritosFragment() {
        if (enderecosFavoritosFragment == null) {
            // Cria a instância do fragment e passa a callback para notificar que clicou para fechar a tela ou no item
            enderecosFavoritosFragment = EnderecosFavoritosFragment.newInstance();
            // Choosing a favourite fills the focused field like any suggestion and closes the
            // overlay.
            enderecosFavoritosFragment.setCallbacks(() -> {
                // on_close_click
                ocultarFavoritosFragment();
            }, (enderecoObj) -> {
                // on_endereco_selected
                AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_buscar_endereco_click, (indexInputComFoco == 0 ? TIPO_ORIGEM : TIPO_DESTINO)), FONTE_TELA_FAVORITOS, null);
                onSugestaoSelecionada(enderecoObj);
                ocultarFavoritosFragment();
            });
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.fragmentContainerFavoritos, enderecosFavoritosFragment)
                    .commit();
        } else {
            enderecosFavoritosFragment.atualizarLista();
        }
        // Visibility is set before the fade in, which onBackPressed reads to decide whether to
        // close the overlay first.
        fragmentContainerFavoritos.setVisibility(View.VISIBLE);
        fragmentContainerFavoritos.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
        anim.setDuration(DURACAO_ANIMACAO);
        fragmentContainerFavoritos.startAnimation(anim);
    }

    private void ocultarFavoritosFragment() {
        // Hiding fades out and sets GONE when the fade ends; suggestions are rebuilt if they were
        // shown, since favourites may have changed.
        if (fragmentContainerFavoritos.getVisibility() == View.VISIBLE) {
            fragmentContainerFavoritos.clearAnimation();
            final Animation animFadeOut = AnimationUtils.loadAnimation(SelecaoEnderecosActivity.this, R.anim.anim_fade_out);
            animFadeOut.setDuration(DURACAO_ANIMACAO);
            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    fragmentContainerFavoritos.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            fragmentContainerFavoritos.startAnimation(animFadeOut);
            if (opcoesIniciaisAdapter != null && opcoesIniciaisAdapter.getItemCount() > 0) {
                // Atualiza a lista de sugestões, pois pode ter adicionado ou removido um favorito
                exibirListaSugestoesIniciais(indexInputComFoco == 0 /*Origem*/);
            }
        }
    }

    /**
     * Anima a remoção do campo de endereço na posição informada e o remove da lista.
     * @param position indica o ViewHolder a ser removido.
     */
    private void deleteItem(int position) {
        // Fades out the row at position and removes it from the field list afterwards; nothing
        // happens when the row is not on screen.
        EnderecoInputAdapter.EnderecoHolder holder = (EnderecoInputAdapter.EnderecoHolder) recyclerEnderecos.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // Blocks the row buttons until the removal finishes, so no other index-based action
            // runs on the stale list.
            animandoLista = true;
            holder.animarDesaparecimento(new IBasicCallback() {
                @Override
                public void callback() {
                    // Restaura a altura e a opacidade da view do holder
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    // The holder is recycled, so its height and alpha are restored before the list
                    // is rebound.
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.itemView.setLayoutParams(layoutParams);
                    holder.itemView.setAlpha(1.0f);
                    animandoLista = false;
                    if (enderecoInputAdapter.getItemCount() == 0) return;
                    // The index is the one passed at the start, which still matches because
                    // buttons stayed blocked during the fade.
                    enderecoInputAdapter.getEnderecosList().remove(position);
                    enderecoInputAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    // Alerta para aviso do cupom aplicado
    private synchronized void configurarExibicaoAlertaPilula (final boolean exibir, boolean exibirComTransicao) {
        // Slides the coupon alert by twice the alert dimension and schedules its own hiding after
        // 3000 ms; hiding resets translation and fades alpha before ocultarAlertaPilula.
        if (exibir) jaExibiuAlertaCupom = true;
        clAlertaPilula.setElevation (getResources ().getDimension (R.dimen.dimen_20dp));
        if (exibirComTransicao) {
            // With a transition the move is animated over 1000 ms; without, the translation is set
            // at once.
            clAlertaPilula.animate ()
                    .translationY (exibir ? (int) (getResources ().getDimension (R.dimen.modal_notificacao_alerta) * 2f) : 0f)
                    .setDuration (ANIMACAO_CUPOM_TRANSICAO_MS)
                    .setListener (null);
        } else {
            clAlertaPilula.setTranslationY(exibir ? (int) (getResources ().getDimension (R.dimen.modal_notificacao_alerta) * 2f) : 0f);
        }
        if (exibir) {
            clAlertaPilula.setVisibility (View.VISIBLE);
            exibindoAlertaCupom = true;
            txtAlertTitle.setText (R.string.cupomAdicionado);
            imgAlertConfirmar.setVisibility (View.VISIBLE);
            clAlertaPilula.setBackground (ContextCompat.getDrawable (this, R.drawable.bg_fundo_arredondado_verde));
            // Inicia a animação para retornar o Alerta para posição de origem
            handler.postDelayed ( () -> {
                configurarExibicaoAlertaPilula (false, true);
            }, ANIMACAO_CUPOM_DURACAO_MS);
        } else {
            // Hiding without transition is immediate; with transition it fades only if still
            // visible.
            if (!exibirComTransicao) {
                ocultarAlertaPilula ();
            } else if (clAlertaPilula.getVisibility () == View.VISIBLE) {
                // Transição de alpha para esconder o Alerta
                clAlertaPilula.animate ().alpha (0.0f).setDuration (ANIMACAO_CUPOM_TRANSICAO_MS).setListener (new Animator.AnimatorListener () {
                    @Override
                    public void onAnimationEnd (Animator animation) {
                        // Evita problema da ação ser executada depois da Activity ser destruída
                        if (isDestroyed ()) return;
                        ocultarAlertaPilula ();
                    }

                    @Override
                    public void onAnimationCancel (Animator animation) {
                        // Evita problema da ação ser executada depois da Activity ser destruída
                        if (isDestroyed ()) return;
                        ocultarAlertaPilula ();
                    }

                    @Override
                    public void onAnimationRepeat (Animator animation) {
                    }

                    @Override
                    public void onAnimationStart (Animator animation) {
                    }
                } );
            }
        }
    }

    /**
     * Restores position and alpha so the next show starts from the resting state.
     */
    private void ocultarAlertaPilula() {
        exibindoAlertaCupom = false;
        clAlertaPilula.setVisibility (View.GONE);
        clAlertaPilula.setTranslationY (0f);
        clAlertaPilula.setAlpha (1.0f);
    }
}
