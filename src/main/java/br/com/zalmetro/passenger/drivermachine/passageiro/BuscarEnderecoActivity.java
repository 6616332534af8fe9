/*
 * Lets the passenger choose the address for a trip origin, destination or stop, from recent
 * history, saved favorites, place autocomplete or a map screen. onCreate works out which address
 * is being edited: a stop or the origin by internal id from the saved request, a serialized
 * address from the intent, or a new stop. It then edits a clone of that address. Every choice ends
 * in didSelectedAddress, which writes the data back to the original or adds a new stop, saves the
 * request, and either opens the next booking screen or returns a result. The tab handlers and the
 * favorite toggles share listaEnderecos and enderecoObj, and service replies are handled on the
 * handler.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.DadosEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback2;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.google.PlaceAutocompleteAdapter;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;
import java.util.ArrayList;

public class BuscarEnderecoActivity extends BaseFragmentActivity {

    /**
     * Intent key used both to receive the address to edit and to send the chosen address back in
     * the result intent.
     */
    public static final String EXTRA_ENDERECO_SERIALIZABLE = "EXTRA_ENDERECO_SERIALIZED";
    /**
     * When true, a selection opens the estimates or call screen and finishes, instead of only
     * closing.
     */
    public static final String EXTRA_FROM_MAIN_ACTIVITY = "EXTRA_FROM_MAIN_ACTIVITY";
    /**
     * When true, a selection returns the updated address with RESULT_OK.
     */
    public static final String EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY = "EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY";
    /**
     * Internal id of the origin or a stop inside the saved request; if it is absent, onCreate
     * reads it as -1.
     */
    public static final String EXTRA_ENDERECO_PARADA_INTERNAL_ID = "EXTRA_ENDERECO_PARADA_INTERNAL_ID";
    /**
     * When true, the "do not inform" row stays hidden, even for a destination opened from the main
     * screen.
     */
    public static final String EXTRA_NOVO_DESTINO_ADICIONAL = "EXTRA_NOVO_DESTINO_ADICIONAL";

    private TextView txtTabEsquerda;
    private TextView txtTabDireita;
    private ImageView imgTabEsquerda;
    private ImageView imgTabDireita;
    private ListView listAutocomplete;
    private ProgressBar progressBar;
    private ProgressBar pbAutocomplete;
    private EditText edtEndereco;
    private View localizacaoDivider;
    private RelativeLayout layTabEsquerda;
    private RelativeLayout layTabDireita;
    private PlaceAutocompleteAdapter placeAutocompleteAdapter;
    private LatLngBounds autocompleteBounds;
    /**
     * Working copy edited on this screen; montarEndereco and the autocomplete path overwrite its
     * fields before it is handed to didSelectedAddress.
     */
    private EnderecoObj enderecoObj;
    /**
     * Address taken from the saved request or the intent; null when a new stop is being created;
     * it only receives data when a selection is confirmed.
     */
    private EnderecoObj enderecoOriginalObj;
    private Button btnBackHeader;
    private LayoutInflater mInflater;
    private AppCompatTextView txtHeader;
    NovaSolicitacaoSetupObj novaObj;
    /**
     * Label of the tab last filled ("Recentes", "Favoritos" or "Redondezas"), sent as an analytics
     * parameter when a row is clicked.
     */
    private String tipoEndereco;
    private ClienteSetupObj clienteObj;
    private FcmConfigObj configObj;
    /**
     * Stays -1 when no id came in the intent; it is passed on unchanged to the map screen.
     */
    private Integer enderecoParadaInternalId = null;
    /**
     * Rows currently listed; buscarFavoritos clears and refills this same list, so it must be
     * non-null before a tab is filled, which onResume ensures.
     */
    private ArrayList<DadosEnderecoObj> listaEnderecos = null;
    private ImageView imgTabEsquerdaBottom;
    private ImageView imgTabDireitaBottom;
    /**
     * Kept as fields so onPause can hide their progress UI while a request is still running.
     */
    private TratarEnderecoService tratarMeuEnderecoService;
    private ExcluirEnderecoService excluirMeuEnderecoService;
    private ConstraintLayout clNaoInformar;
    /**
     * True when no original address was found, so a selection is added to the request as a new
     * stop instead of overwriting an existing one.
     */
    private boolean isNovoEndereco = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buscarendereco);

        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);
        novaObj = NovaSolicitacaoSetupObj.carregar(this);

        try {
            // A value of 0 or more selects an address from the saved request; the origin is
            // checked first, and any other id is looked up among the stops.
            enderecoParadaInternalId = getIntent().getIntExtra(EXTRA_ENDERECO_PARADA_INTERNAL_ID, -1);
            if (enderecoParadaInternalId >= 0) {
                if (novaObj.getEnderecoOrigem().getInternal_id() == enderecoParadaInternalId) {
                    enderecoOriginalObj = novaObj.getEnderecoOrigem();
                } else {
                    enderecoOriginalObj = novaObj.getParada(enderecoParadaInternalId);
                }
            } else {
                // Without an id, the address may come serialized in the intent; if not,
                // enderecoOriginalObj stays null.
                if (getIntent().hasExtra(EXTRA_ENDERECO_SERIALIZABLE)) {
                    enderecoOriginalObj = (EnderecoObj) getIntent().getSerializableExtra(EXTRA_ENDERECO_SERIALIZABLE);
                }
            }

            // A null original covers three cases: no extras, no matching stop, or no serialized
            // address. All three start a blank stop.
            if (enderecoOriginalObj == null) {
                enderecoObj = new EnderecoObj();
                enderecoObj.setTipoEnderecoParada();
                isNovoEndereco = true;
            } else {
                // Clone so that typing and picking do not change the saved object until
                // didSelectedAddress copies the data back.
                enderecoObj = enderecoOriginalObj.clone();
                isNovoEndereco = false;
            }

            inicializarView();
        } catch (Exception ex) {
            CrashUtil.logException(ex);
            back();
            return;
        }
        edtEndereco.requestFocus();
        // Delayed 300 ms so the keyboard is requested after the window has settled.
        edtEndereco.postDelayed(() ->
                ManagerUtil.showSoftKeyboard(BuscarEnderecoActivity.this, edtEndereco), 300);

    }

    /**
     * Dialog shared by mostrarEnderecoProgressDialog, timeoutRunnable and onPause; it is set back
     * to null once dismissed.
     */
    private ProgressDialog pd = null;

    /**
     * Shows a cancelable, indeterminate "verifying address" dialog and keeps it in pd so the
     * timeout and onPause can dismiss it.
     */
    private void mostrarEnderecoProgressDialog() {
        String msg1 = getResources().getString(R.string.tituloEnviando);
        String msg2 = getResources().getString(R.string.verificandoEndereco);

        pd = Util.getProgressDialog(this);
        pd.setTitle(msg1);
        pd.setMessage(msg2);

        pd.setCancelable(true);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh list on each resume; performClick on the left tab reloads the recents and restyles
        // the tabs, so the list is rebuilt after returning from other screens.
        listaEnderecos = new ArrayList<>();
        layTabEsquerda.performClick();
        if (edtEndereco.hasFocus()) {
            edtEndereco.postDelayed(() ->
                    ManagerUtil.showSoftKeyboard(BuscarEnderecoActivity.this, edtEndereco), 300);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back key press and starts tracking it, so the decision is made on key
        // up; repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back counts only when the press was tracked and not canceled; in that case didGoBack may
        // ask before discarding edits.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.isTracking()
                && !event.isCanceled()) {
            didGoBack();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * A null argument comes from the "do not inform" row: the working copy is cleared with apagar
     * before the copy step.
     */
    public void didSelectedAddress(EnderecoObj enderecoObj) {

        if (enderecoObj == null) {
            this.enderecoObj.apagar();
        }

        // New address: the data goes into the working copy, which is added to the request as a
        // stop. Existing address: the data goes into the original object. In both cases the
        // request is saved.
        if (isNovoEndereco) {
            this.enderecoObj.copyDataFrom(enderecoObj);
            novaObj.addParada(this.enderecoObj);
            novaObj.salvar(this);
        } else {
            enderecoOriginalObj.copyDataFrom(enderecoObj);
            novaObj.salvar(this);
        }

        // Where the screen was opened from decides what follows; back() below still runs in every
        // case and applies the fade-out transition.
        if (getIntent().getBooleanExtra(EXTRA_FROM_MAIN_ACTIVITY, false)) {
            Intent it;
            if (clienteObj.getUsarTelaEstimativasCategorias()) {
                it = new Intent(this, EstimativasCategoriasActivity.class);
            } else {
                it = new Intent(this, ChamarTaxiActivity.class);
                // Tells ChamarTaxiActivity not to clear the destination that was just set.
                it.putExtra("CLEAR_DESEJADO_EXTRA", false);
            }
            startActivity(it);
            overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
            finish();
        } else if (getIntent().getBooleanExtra(EXTRA_FROM_ALTERAR_PERCURSO_ACTIVITY, false)) {
            Intent it = new Intent();
            // Returns whichever object actually received the data: the new stop or the original.
            it.putExtra(EXTRA_ENDERECO_SERIALIZABLE, (isNovoEndereco) ? this.enderecoObj : this.enderecoOriginalObj);
            setResult(RESULT_OK, it);
            finish();
        }

        back();
    }

    /**
     * Reports unsaved edits: true when the stored address string or the typed text differs from
     * the original. With no original (a new stop), the null access throws, is caught, and returns
     * false, so back never asks for confirmation.
     */
    private boolean alterouAlgumCampo() {
        try {
            if (
                    enderecoOriginalObj.getEndereco().equals(enderecoObj.getEndereco())
                            &&
                            enderecoOriginalObj.getDisplayNameComNumero().equals(edtEndereco.getText().toString())
            ) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Shows a discard warning only when alterouAlgumCampo finds a change; the callback given to
     * the dialog closes the screen.
     */
    public void didGoBack() {
        if (alterouAlgumCampo()) {
            Util.showMessageAviso(this, "As alterações serão descartadas", true, new ICallback() {
                @Override
                public void callback(String msgErro, Serializable resposta) {
                    back();
                }
            }, null);
        } else {
            back();
        }
    }


    /**
     * Finishes with a fade-out animation; every exit path of this screen goes through here.
     */
    private void back() {
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the map screen started from clVerNoMapa. The chosen location is read from
        // the shared search instance, not from the intent data. For request 2, a non-OK result
        // clears the field and moves focus to the back button.
        if ((requestCode == 1 || requestCode == 2) && (resultCode == RESULT_OK)) {
            EnderecoObj localizacao = EnderecoObj.getInstanceSearch();
            localizacao.setNovo(false);
            didSelectedAddress(localizacao);
        } else if (requestCode == 2) {
            edtEndereco.setText("");
            btnBackHeader.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the dialog timeout, closes any open dialog and hides service progress, so none of
        // them outlive the paused window.
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        if (tratarMeuEnderecoService != null) {
            tratarMeuEnderecoService.hideProgress();
        }
        if (excluirMeuEnderecoService != null) {
            excluirMeuEnderecoService.hideProgress();
        }
    }

    @Override
    protected String getActivityName() {
        // Adds "Origem" or "Destino" to the screen name used for tracking.
        String tipo = (enderecoObj.isEnderecoOrigem()) ? "Origem" : "Destino";
        return super.getActivityName() + " - " + tipo;
    }

    private void inicializarView() {
        txtHeader = (AppCompatTextView) findViewById(R.id.txtHeader);

        // The header and field texts depend only on whether the working copy is the origin; stops
        // and destinations share the arrival wording.
        if (enderecoObj.isEnderecoOrigem()) {
            txtHeader.setText(R.string.enderecoPartida);
        } else {
            txtHeader.setText(R.string.enderecoChegada);
        }

        // The working copy gets the country of the request origin; if the request has no origin
        // this throws, and onCreate closes the screen.
        enderecoObj.setPais(novaObj.getEnderecoOrigem().getPais());

        layTabEsquerda = (RelativeLayout) findViewById(R.id.layTabEsquerda);
        layTabDireita = (RelativeLayout) findViewById(R.id.layTabDireita);

        txtTabEsquerda = (TextView) findViewById(R.id.txtTabEsquerda);
        txtTabDireita = (TextView) findViewById(R.id.txtTabDireita);

        imgTabEsquerda = (ImageView) findViewById(R.id.imgTabEsquerda);
        imgTabDireita = (ImageView) findViewById(R.id.imgTabDireita);

        imgTabEsquerdaBottom = (ImageView) findViewById(R.id.imgTabEsquerdaBottom);
        imgTabDireitaBottom = (ImageView) findViewById(R.id.imgTabDireitaBottom);

        // Both tab listeners restyle the tabs first and then rebuild the list; the left tab shows
        // history, the right tab shows favorites.
        View.OnClickListener lAcionarTabRecentes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressionarAba(v);
                acionarRecentes();
            }
        };
        View.OnClickListener lAcionarTabFavoritos = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressionarAba(v);
                acionarFavorito(enderecoObj.isEnderecoOrigem());
            }
        };

        layTabEsquerda.setOnClickListener(lAcionarTabRecentes);
        txtTabEsquerda.setText(R.string.recentes);
        layTabDireita.setOnClickListener(lAcionarTabFavoritos);
        txtTabDireita.setText(R.string.favoritos);

        layTabEsquerda.requestFocus();

        edtEndereco = (EditText) findViewById(R.id.edtEndereco);
        edtEndereco.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Autocomplete type 1 means origin and 2 anything else. A query runs only after
                // more than 3 characters: "Rua" does not trigger, "Rua " does. The adapter stays
                // null if configurarAutocomplete could not get a position.
                int tipoEndereco = (enderecoObj.isEnderecoOrigem()) ? 1 : 2;
                if (placeAutocompleteAdapter != null && s.length() > 3) {
                    placeAutocompleteAdapter.updateAutocompleteResults(s, tipoEndereco);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edtEndereco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The suggestions are shown only while the field has focus.
                if (placeAutocompleteAdapter != null) {
                    placeAutocompleteAdapter.showData(hasFocus);
                }
            }
        });

        // The left icon and the hint follow the address type, for example "origin" or
        // "destination" in lower case inside the hint string.
        edtEndereco.setCompoundDrawablesWithIntrinsicBounds(enderecoObj.getIconeTipoEndereco(this), null, null, null);
        edtEndereco.setHint(getString(R.string.enderecoOuLocalDe, enderecoObj.getTipoEnderecoStr(this).toLowerCase()));
        listAutocomplete = (ListView) findViewById(R.id.listAutocomplete);
        // Pre-fills the field with the current address, so alterouAlgumCampo has a baseline to
        // compare against.
        preencherEnderecoTela(this.enderecoObj);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        pbAutocomplete = (ProgressBar) findViewById(R.id.pbAutocomplete);

        btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didGoBack();
            }
        });

        clNaoInformar = (ConstraintLayout) findViewById(R.id.clNaoInformar);
        clNaoInformar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null selection clears the address, meaning the passenger chooses not to give
                // one.
                didSelectedAddress(null);
            }
        });
        localizacaoDivider = (View) findViewById(R.id.localizacaoDivider);

        ConstraintLayout clVerNoMapa = (ConstraintLayout) findViewById(R.id.clVerNoMapa);
        clVerNoMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the map-repositioning event and opens the map screen with request code 1.
                // The shared search instance gets the current address type before the launch, and
                // onActivityResult later reads the pick back from that same instance.
                String tipoEnderecoStr = (enderecoObj.isEnderecoOrigem()) ? "origem" : "destino";
                AnalyticsUtil.logFAEvent(mFirebaseAnalytics,
                        getString(R.string.fa_localizacao),
                        getString(R.string.fa_reposicionamento, tipoEnderecoStr),
                        null,
                        null
                );
                Intent intent = new Intent(BuscarEnderecoActivity.this, LocalizacaoAtualActivity.class);

                intent.putExtra(EXTRA_ENDERECO_PARADA_INTERNAL_ID, enderecoParadaInternalId);

                EnderecoObj localizacao = EnderecoObj.getInstanceSearch();
                localizacao.setTipoEndereco(enderecoObj.getTipoEndereco());
                startActivityForResult(intent, 1);
            }
        });

        btnBackHeader.requestFocus();

        // Must run after clNaoInformar and localizacaoDivider are looked up above; the method
        // looks them up again if they are still null.
        atualizarBtnNaoInformar();

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        configurarAutocomplete();

        // The medium typeface is applied with the style of the heavy font to the text field, and
        // the tabs use the heavy font.
        Typeface tfBold = Util.getCustomFontNextHeavy(this);
        int style = tfBold.getStyle();
        Typeface tfItalic = Util.getCustomFontMedium(this);
        edtEndereco.setTypeface(tfItalic, style);
        txtTabEsquerda.setTypeface(Util.getCustomFontNextHeavy(this));
        txtTabDireita.setTypeface(Util.getCustomFontNextHeavy(this));
    }

    /**
     * The "do not inform" row and its divider are shown only when all four hold: the client does
     * not require a destination, the address is not the origin, it is not an additional
     * destination, and the screen was opened from the main screen.
     */
    private void atualizarBtnNaoInformar() {
        if (edtEndereco == null || clNaoInformar == null || localizacaoDivider == null) {
            edtEndereco = (EditText) findViewById(R.id.edtEndereco);
            clNaoInformar = (ConstraintLayout) findViewById(R.id.clNaoInformar);
            localizacaoDivider = (View) findViewById(R.id.localizacaoDivider);
        }
        if (
                !clienteObj.getExigir_endereco_desejado()
                        && !enderecoObj.isEnderecoOrigem()
                        && !getIntent().getBooleanExtra(EXTRA_NOVO_DESTINO_ADICIONAL, false)
                        && getIntent().getBooleanExtra(EXTRA_FROM_MAIN_ACTIVITY, false)) {
            clNaoInformar.setVisibility(View.VISIBLE);
            localizacaoDivider.setVisibility(View.VISIBLE);
        } else {
            clNaoInformar.setVisibility(View.GONE);
            localizacaoDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the display name with number, or an empty field when the address is null or has no
     * display name.
     */
    private void preencherEnderecoTela(EnderecoObj enderecoObj) {
        if (enderecoObj != null && !Util.ehVazio(enderecoObj.getDisplayNameComNumero())) {
            edtEndereco.setText(enderecoObj.getDisplayNameComNumero());
        } else {
            edtEndereco.setText("");
        }
    }

    /**
     * Origin passes Double.MAX_VALUE as the distance and destination passes 0; EnderecoUtil
     * decides what each value selects.
     */
    private void acionarFavorito(boolean isOrigem) {
        tipoEndereco = "Favoritos";
        double distance = (isOrigem) ? Double.MAX_VALUE : 0;

        listaEnderecos = buscarFavoritos(distance, isOrigem);
        preencherTela(listaEnderecos);
    }

    /**
     * Fills the shared list in place and returns that same list. Origin favorites are searched
     * around the working copy, destination favorites around the request origin. Rows without a
     * nickname show the street on the first line and "bairro - city" on the second, for example
     * "Centro - Campinas"; the city comes from its name or from the nested city object, and
     * without either only the bairro is shown. Rows with a nickname show the nickname, then the
     * display address.
     */
    private ArrayList<DadosEnderecoObj> buscarFavoritos(double distance, boolean isOrigem) {
        listaEnderecos.clear();

        ListaEnderecosObj.EnderecoJson[] enderecos;

        if (isOrigem) {
            enderecos = EnderecoUtil.getMeusEnderecosProximos(this, enderecoObj.getLatLng(), distance);
        } else {
            enderecos = EnderecoUtil.getMeusEnderecosDesejados(this, novaObj.getEnderecoOrigem().getLatLng(), distance);
        }

        DadosEnderecoObj dados;
        for (ListaEnderecosObj.EnderecoJson endr : enderecos) {
            dados = new DadosEnderecoObj();
            dados.setFavorito(true);
            dados.setEnderecoCompleto(endr);

            if (Util.ehVazio(endr.getApelido())) {
                dados.setPrimeiraLinha(endr.getEndereco());
                if (!Util.ehVazio(endr.getNomeCidade())) {
                    dados.setSegundaLinha(endr.getBairro() + " - " + endr.getNomeCidade());
                } else if (endr.getCidade() != null) {
                    dados.setSegundaLinha(endr.getBairro() + " - " + endr.getCidade().getNome_cidade());
                } else {
                    dados.setSegundaLinha(endr.getBairro());
                }
            } else {
                dados.setPrimeiraLinha(endr.getApelido());
                dados.setSegundaLinha(endr.getEnderecoParaVisualizar());
            }
            listaEnderecos.add(dados);

        }
        return listaEnderecos;
    }

    private void acionarRecentes() {
        tipoEndereco = "Recentes";

        // Reads the origin or destination history, drops repeated street strings while keeping the
        // first entry of each, and builds rows marked as recent, each flagged as favorite when
        // EnderecoUtil finds it saved.
        ClienteHistoricoObj historico = ClienteHistoricoObj.getInstance(BuscarEnderecoActivity.this);


        ClienteHistoricoObj.HistoricoEndereco[] adresses;
        if (enderecoObj.isEnderecoOrigem()) {
            adresses = historico.getHistoricoPartida();
        } else {
            adresses = historico.getHistoricoDesejado();
        }

        if (adresses != null) {
            ArrayList<ClienteHistoricoObj.HistoricoEndereco> uniqueAdresses = new ArrayList<>();

            for (ClienteHistoricoObj.HistoricoEndereco endr : adresses) {
                if (!contemEnderecoHistorico(uniqueAdresses, endr)) {
                    uniqueAdresses.add(endr);
                }
            }

            // After this step, adresses holds only the first entry for each distinct street
            // string, in history order.
            adresses = uniqueAdresses.toArray(new ClienteHistoricoObj.HistoricoEndereco[]{});
        }

        // Uses a new list instead of clearing the old one, so the previous tab's rows are not
        // changed.
        listaEnderecos = new ArrayList<>();
        if (adresses != null) {
            DadosEnderecoObj dados;
            for (int a = 0; a < adresses.length; a++) {
                dados = new DadosEnderecoObj(
                        adresses[a].getEndereco(),
                        adresses[a].getBairro(),
                        adresses[a].getNome_cidade(),
                        adresses[a].getNome_uf(),
                        adresses[a].getApelido(),
                        adresses[a].getLat(),
                        adresses[a].getLng()
                );
                dados.setRecente(true);
                dados.setFavorito(EnderecoUtil.isFavoritado(dados.getEnderecoCompleto(), this));

                listaEnderecos.add(dados);
            }
        }

        preencherTela(listaEnderecos);
    }

    /**
     * Linear scan comparing street strings exactly; it is called once per history entry, so the
     * cost grows with the square of the history size.
     */
    private boolean contemEnderecoHistorico(ArrayList<ClienteHistoricoObj.HistoricoEndereco> uniqueAdresses, ClienteHistoricoObj.HistoricoEndereco endr) {
        for (ClienteHistoricoObj.HistoricoEndereco uniqueAddr : uniqueAdresses) {
            if (uniqueAddr.getEndereco().equals(endr.getEndereco())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lists nearby favorites, 400 for the origin and 100 for a destination, then appends nearby
     * points of interest when the working copy has coordinates. For example, with 3 favorites and
     * 5 points of which 1 repeats a first line, the list grows to 7 and only rows 3 to 6 are
     * added.
     */
    private void acionarRedondezas() {
        tipoEndereco = "Redondezas";

        if (enderecoObj.isEnderecoOrigem()) {
            listaEnderecos = buscarFavoritos(400, true);
        } else {
            listaEnderecos = buscarFavoritos(100, false);
        }

        preencherTela(listaEnderecos);


        if (enderecoObj != null && enderecoObj.getLatLng() != null) {

            progressBar.setVisibility(View.VISIBLE);

            // Fallback that hides the spinner after 15 s, in case the search never answers; it
            // checks first that the activity is still alive.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isFinishing() && !isDestroyed()) {
                            progressBar.setVisibility(View.GONE);
                        }

                    } catch (Exception ex) {
                    }
                }
            }, 15000L);

            LocationGooglePlayRetriever.getInstance(this).buscarPontosInteresse(enderecoObj, new ICallback() {
                @Override
                public void callback(String erro, Serializable resposta) {

                    if (!isFinishing() && !isDestroyed()) {
                        try {
                            progressBar.setVisibility(View.GONE);
                            ArrayList<DadosEnderecoObj> resultados = (ArrayList<DadosEnderecoObj>) resposta;

                            // The old size is the first row to inflate, so rows already on screen
                            // are kept.
                            int primeiraLinhaPosicao = listaEnderecos.size();

                            if (listaEnderecos.size() == 0) {
                                listaEnderecos.addAll(resultados);
                            } else {
                                // Só acrescenta os pontos cuja primeira linha ainda não está na lista
                                for (DadosEnderecoObj endr : resultados) {
                                    boolean repetido = false;
                                    for (DadosEnderecoObj existente : listaEnderecos) {
                                        if (existente.getPrimeiraLinha().equals(endr.getPrimeiraLinha())) {
                                            repetido = true;
                                            break;
                                        }
                                    }
                                    if (!repetido) {
                                        listaEnderecos.add(endr);
                                    }
                                }
                            }

                            preencherTela(listaEnderecos, primeiraLinhaPosicao);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the right tab layout counts as the right tab; any other view, including the left tab's
     * performClick from onResume, selects the left styling. On API 21 and lower, the underline
     * image is also tinted with the theme's primary color.
     */
    private void pressionarAba(View v) {
        ColorStateList tabIconColorSelector= AppCompatResources.getColorStateList(this, R.color.light_theme_btn_font_color);

        if (v == layTabDireita) {
            imgTabDireitaBottom.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_background_detail_selected));
            imgTabEsquerdaBottom.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_background_detail));

            if (Build.VERSION.SDK_INT <= 21) {
                ImageViewCompat.setImageTintList(imgTabDireitaBottom, ColorStateList.valueOf(StyleUtil.getThemeColorPrimary(this)));
                ImageViewCompat.setImageTintList(imgTabEsquerdaBottom, null);
            }

            ImageViewCompat.setImageTintList(imgTabDireita, tabIconColorSelector);
            ImageViewCompat.setImageTintList(imgTabEsquerda, null);
            txtTabDireita.setTextColor(ContextCompat.getColor(this, R.color.light_theme_btn_font_color));
            txtTabEsquerda.setTextColor(ContextCompat.getColor(this, R.color.text_color_hint));
        } else {
            imgTabEsquerdaBottom.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_background_detail_selected));
            imgTabDireitaBottom.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.tab_background_detail));

            if (Build.VERSION.SDK_INT <= 21) {
                ImageViewCompat.setImageTintList(imgTabDireitaBottom, null);
                ImageViewCompat.setImageTintList(imgTabEsquerdaBottom, ColorStateList.valueOf(StyleUtil.getThemeColorPrimary(this)));
            }

            ImageViewCompat.setImageTintList(imgTabEsquerda, tabIconColorSelector);
            ImageViewCompat.setImageTintList(imgTabDireita,null);
            txtTabEsquerda.setTextColor(ContextCompat.getColor(this, R.color.light_theme_btn_font_color));
            txtTabDireita.setTextColor(ContextCompat.getColor(this, R.color.text_color_hint));
        }
    }

    /**
     * Full rebuild: starting at 0 removes every existing row.
     */
    private void preencherTela(ArrayList<DadosEnderecoObj> resultados) {
        preencherTela(resultados, 0);
    }

    /**
     * The container stays hidden and returns early when the list is null, when it is empty on a
     * full rebuild, or when it is shorter than the start position. Entries before
     * primeiraLinhaPosicao are skipped because they are already on screen. Each row carries its
     * DadosEnderecoObj as its tag and shares clickEndrListener.
     */
    private void preencherTela(ArrayList<DadosEnderecoObj> resultados, int primeiraLinhaPosicao) {
        ViewGroup listViewEnderecos = (ViewGroup) findViewById(R.id.layLista);

        listViewEnderecos.setVisibility(View.GONE);


        if (primeiraLinhaPosicao == 0) listViewEnderecos.removeAllViews();

        if (resultados == null || (resultados.size() < 1 && primeiraLinhaPosicao == 0) || resultados.size() < primeiraLinhaPosicao) {
            return;
        }

        int contador = 0;

        for (DadosEnderecoObj endereco : resultados) {
            if (contador < primeiraLinhaPosicao) {
                contador++;
                continue;
            }

            View vItem = mInflater.inflate(R.layout.enderecos_row, listViewEnderecos, false);
            View divider = vItem.findViewById(R.id.divider);
            vItem.setTag(endereco);
            vItem.setOnClickListener(clickEndrListener);

            listViewEnderecos.addView(alimentarView(endereco, vItem));

            // Hides the top divider on the first entry of the list, found with indexOf, so an
            // appended batch keeps its dividers.
            if (resultados.indexOf(endereco) == 0) {
                divider.setVisibility(View.GONE);
            }
        }
        listViewEnderecos.setVisibility(View.VISIBLE);
    }

    /**
     * A row is incomplete when it has no street, or no city object and no city name, or a city
     * object without UF and no UF name. Incomplete rows are reverse-geocoded from their
     * coordinates before selection. A null geocode result leaves the screen as it is.
     */
    private View.OnClickListener clickEndrListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tipoEnderecoStr = (enderecoObj.isEnderecoOrigem()) ? "origem" : "destino";
            AnalyticsUtil.logFAEvent(mFirebaseAnalytics,
                    getString(R.string.fa_localizacao),
                    getString(R.string.fa_buscar_endereco_click, tipoEnderecoStr),
                    tipoEndereco,
                    null
            );
            try {
                DadosEnderecoObj dadosEndr = (DadosEnderecoObj) v.getTag();
                boolean incompleto = Util.ehVazio(dadosEndr.getEnderecoCompleto().getEndereco()) ||
                        (dadosEndr.getEnderecoCompleto().getCidade() == null
                                && Util.ehVazio(dadosEndr.getEnderecoCompleto().getNomeCidade()))
                        || (dadosEndr.getEnderecoCompleto().getCidade() != null
                        && dadosEndr.getEnderecoCompleto().getCidade().getUf() == null
                        && Util.ehVazio(dadosEndr.getEnderecoCompleto().getNomeUf())
                );


                if (incompleto) {
                    int tipo = (enderecoObj.isEnderecoOrigem()) ? 1 : 2;
                    LocationGooglePlayRetriever.getInstance(BuscarEnderecoActivity.this).getEndereco(
                            BuscarEnderecoActivity.this,
                            dadosEndr.getEnderecoCompleto().getLat(),
                            dadosEndr.getEnderecoCompleto().getLng(),
                            clienteObj.getUsar_geocode_nativo_gps(),
                            tipo,
                            new ICallbackAddress() {
                                @Override
                                public void callback(EnderecoObj endr) {

                                    if (endr != null) {
                                        ListaEnderecosObj.EnderecoJson enderecoPreenchido = dadosEndr.getEnderecoCompleto();
                                        enderecoPreenchido.preencherFromEnderecoObj(endr);

                                        // Rows that are neither favorite nor recent, such as
                                        // points of interest, keep their first line as the
                                        // nickname.
                                        if (!dadosEndr.isFavorito() && !dadosEndr.isRecente()) {
                                            enderecoPreenchido.setApelido(dadosEndr.getPrimeiraLinha());
                                        }

                                        dadosEndr.setEnderecoCompleto(enderecoPreenchido);

                                        try {
                                            continuarEnderecando(v, true);
                                        } catch (Exception ex) {
                                            Util.showMessageAviso(BuscarEnderecoActivity.this, R.string.erroinesperado);
                                        }
                                    }
                                }
                            });
                } else {
                    continuarEnderecando(v, false);
                }
            } catch (Exception ex) {
                Util.showMessageAviso(BuscarEnderecoActivity.this, R.string.erroinesperado);
            }
        }

        // Builds the working copy from the row. After geocoding, the plain street replaces the
        // longer display form that montarEndereco sets, and the address is then marked as not new
        // and selected.
        private void continuarEnderecando(View v, boolean isProveniente15Min) throws Exception {
            ListaEnderecosObj.EnderecoJson endr = ((DadosEnderecoObj) v.getTag()).getEnderecoCompleto();

            enderecoObj = montarEndereco(endr);
            if (isProveniente15Min) {
                enderecoObj.setEndereco(endr.getEndereco());
            }
            enderecoObj.setNovo(false);
            didSelectedAddress(enderecoObj);
        }

    };

    /**
     * Toggles the favorite flag. The star icon and the flag change only when the helper calls back
     * with a non-null reply, which both helpers send only on success; excluirEndereco may return
     * without calling back at all.
     */
    private View.OnClickListener clickFavoritoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final DadosEnderecoObj dadosEndr = (DadosEnderecoObj) v.getTag();

            if (dadosEndr.isFavorito()) {
                excluirEndereco(dadosEndr, new ICallback() {
                    @Override
                    public void callback(String erro, Serializable resposta) {
                        if (resposta != null) {
                            ((ImageView) v).setImageResource(R.drawable.ic_favorite);
                            dadosEndr.setFavorito(false);
                        }
                    }
                });
            } else {
                favoritarEndereco(dadosEndr, new ICallback() {
                    @Override
                    public void callback(String erro, Serializable resposta) {
                        if (resposta != null) {
                            ((ImageView) v).setImageResource(R.drawable.ic_favorite_full);
                            dadosEndr.setFavorito(true);
                        }
                    }
                });
            }
        }
    };

    /**
     * Fills a row's texts and star icon; the star gets the same data object as its tag, so
     * clickFavoritoListener can read it.
     */
    private View alimentarView(DadosEnderecoObj endereco, View view) {


        TextView txtEndereco = (TextView) view.findViewById(R.id.txtEndereco);
        txtEndereco.setTypeface(Util.getCustomFontMedium(this));
        txtEndereco.setText(endereco.getPrimeiraLinha());

        TextView txtBairroCidade = (TextView) view.findViewById(R.id.txtBairroCidade);
        txtBairroCidade.setTypeface(Util.getCustomFontMedium(this));
        txtBairroCidade.setText(endereco.getSegundaLinha());

        ImageView imgStar = (ImageView) view.findViewById(R.id.imgStar);
        imgStar.setImageResource((endereco.isFavorito()) ? R.drawable.ic_favorite_full : R.drawable.ic_favorite);
        imgStar.setOnClickListener(clickFavoritoListener);
        imgStar.setTag(endereco);

        return view;
    }

    /**
     * Writes the row's data into the working copy enderecoObj and returns it, so every caller,
     * excluirEndereco included, changes the working copy. The city and UF come from their name
     * fields first, then from the nested city object. The street is split at commas: "Rua A, 120,
     * fundos" gives street "Rua A" and number "120", and text without a comma gives an empty
     * number. A null street throws, and the callers catch it.
     */
    private EnderecoObj montarEndereco(ListaEnderecosObj.EnderecoJson endr) {
        if (!Util.ehVazio(endr.getNomeCidade())) {
            enderecoObj.setCidade(endr.getNomeCidade());
            enderecoObj.setUf(endr.getNomeUf());
        } else if (endr.getCidade() != null) {
            enderecoObj.setCidade(endr.getCidade().getNome_cidade());
            if (endr.getCidade().getUf() != null) {
                enderecoObj.setUf(endr.getCidade().getUf().getSigla());
            }
        }
        enderecoObj.setApelido(endr.getApelido());
        enderecoObj.setBairro(endr.getBairro());
        enderecoObj.setCep(endr.getCep());
        enderecoObj.setComplemento(endr.getComplemento());
        enderecoObj.setEndereco(endr.getEnderecoMaiorParaVisualizar());
        enderecoObj.setFromGPS(false);
        enderecoObj.setLat(endr.getLat());
        enderecoObj.setLng(endr.getLng());
        enderecoObj.setPais(endr.getPais());
        enderecoObj.setProvider("historico");

        String[] logradouroNumero = endr.getEndereco().split(",");

        if (logradouroNumero == null || logradouroNumero.length <= 0) {
            enderecoObj.setLogradouro(endr.getEndereco());
            enderecoObj.setNumero("");
        } else {
            if (logradouroNumero.length >= 2) {
                enderecoObj.setLogradouro(logradouroNumero[0].trim());
                enderecoObj.setNumero(logradouroNumero[1].trim());
            } else {
                enderecoObj.setLogradouro(logradouroNumero[0].trim());
                enderecoObj.setNumero("");
            }
        }

        return enderecoObj;
    }

    /**
     * The service reply is posted to the handler. A connection error shows the no-internet
     * message, any other failure shows the server text if there is one, and callbackIn receives
     * null on failure and TRUE on success. A worker thread builds the record with a null id and a
     * nickname compressed to 30, and geocodes first when the street or bairro is empty.
     */
    private void favoritarEndereco(final DadosEnderecoObj endrObj, final ICallback callbackIn) {
        final TratarEnderecoObj.MeuEnderecoObj meuEndr = new TratarEnderecoObj().new MeuEnderecoObj();
        tratarMeuEnderecoService = new TratarEnderecoService(this, new ICallback2() {
            @Override
            public void callback(String erro, Serializable resposta, boolean isConnError) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = (resposta == null) ? false : ((TratarEnderecoObj) resposta).isSuccess();

                        if (!success) {
                            if (isConnError) {
                                Util.showMessageAviso(BuscarEnderecoActivity.this, getResources().getString(R.string.internetNOK));
                            } else if (!Util.ehVazio(erro)) {
                                Util.showMessageAviso(BuscarEnderecoActivity.this, erro);
                            }

                            callbackIn.callback(null, null);
                        } else {
                            callbackIn.callback(null, Boolean.TRUE);
                        }

                    }
                });
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                meuEndr.setId(null);
                meuEndr.setCliente_id(clienteObj.getClienteID());
                meuEndr.setLat(endrObj.getEnderecoCompleto().getLat());
                meuEndr.setLng(endrObj.getEnderecoCompleto().getLng());
                String apelido = endrObj.getEnderecoCompleto().getApelido();
                if (!Util.ehVazio(apelido)) {
                    apelido = Util.addressCompressor(apelido, 30);
                }
                meuEndr.setApelido(apelido);

                if (!Util.ehVazio(endrObj.getEnderecoCompleto().getEndereco())
                        && !Util.ehVazio(endrObj.getEnderecoCompleto().getBairro())) {
                    continuarFavoritando(meuEndr, endrObj);
                } else {
                    LocationGooglePlayRetriever.getInstance(BuscarEnderecoActivity.this).getEndereco(
                            BuscarEnderecoActivity.this,
                            endrObj.getEnderecoCompleto().getLat(),
                            endrObj.getEnderecoCompleto().getLng(),
                            clienteObj.getUsar_geocode_nativo_gps(),
                            (enderecoObj.isEnderecoOrigem()) ? 1 : 2,
                            new ICallbackAddress() {
                                @Override
                                public void callback(EnderecoObj endr) {

                                    // When geocoding returns null, nothing is sent and callbackIn
                                    // is never called, so the star stays as it was.
                                    if (endr != null) {
                                        ListaEnderecosObj.EnderecoJson enderecoPreenchido = endrObj.getEnderecoCompleto();
                                        enderecoPreenchido.preencherFromEnderecoObj(endr);
                                        endrObj.setEnderecoCompleto(enderecoPreenchido);
                                        continuarFavoritando(meuEndr, endrObj);
                                    }
                                }
                            });
                }

            }
        }).start();
    }

    /**
     * Copies the city, UF, bairro, CEP and complement, compresses the address to 100, and posts
     * the send to the handler so the service is started from the main thread even when this runs
     * on the worker thread.
     */
    private void continuarFavoritando(TratarEnderecoObj.MeuEnderecoObj meuEndr, DadosEnderecoObj endrObj) {
        final TratarEnderecoObj tratarObj = new TratarEnderecoObj();
        tratarObj.setUser_id(configObj.getToken());
        meuEndr.setNome_cidade(endrObj.getEnderecoCompleto().getNomeCidade());
        meuEndr.setNome_uf(endrObj.getEnderecoCompleto().getNomeUf());
        meuEndr.setBairro(endrObj.getEnderecoCompleto().getBairro());
        meuEndr.setCep(endrObj.getEnderecoCompleto().getCep());
        meuEndr.setComplemento(endrObj.getEnderecoCompleto().getComplemento());

        String enderecoCompleto = endrObj.getEnderecoCompleto().getEndereco();
        enderecoCompleto = Util.addressCompressor(enderecoCompleto, 100);
        meuEndr.setEndereco(enderecoCompleto);

        tratarObj.setEndereco(meuEndr);

        handler.post(new Runnable() {
            @Override
            public void run() {
                tratarMeuEnderecoService.enviar(tratarObj);
            }
        });
    }

    /**
     * Looks up the saved-address record matching the row; if building the address fails or no
     * record matches, it returns silently without calling back. The record id is the text before
     * the first '#': "42#x" gives "42".
     */
    private void excluirEndereco(final DadosEnderecoObj endrObj, final ICallback callbackIn) {
        EnderecoObj endereco;
        try {
            endereco = montarEndereco(endrObj.getEnderecoCompleto());
        } catch (Exception ex) {
            return;
        }

        String dadosMeuEndereco = EnderecoUtil.isMeuEndereco(this, endereco);

        if (Util.ehVazio(dadosMeuEndereco)) {
            return;
        }

        String meu_endereco_id = dadosMeuEndereco.split("#")[0];
        excluirMeuEnderecoService = new ExcluirEnderecoService(this, new ICallback() {
            @Override
            public void callback(String erro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = (resposta == null) ? false : ((ExcluirEnderecoObj) resposta).isSuccess();

                        if (!success) {
                            if (!Util.ehVazio(erro)) {
                                Util.showMessageAviso(BuscarEnderecoActivity.this, erro);
                            }
                            callbackIn.callback(null, null);
                        } else {
                            callbackIn.callback(null, Boolean.TRUE);
                        }

                    }
                });
            }
        });
        final ExcluirEnderecoObj excluirObj = new ExcluirEnderecoObj(configObj.getToken(), clienteObj.getClienteID(), meu_endereco_id);
        handler.post(new Runnable() {
            @Override
            public void run() {
                excluirMeuEnderecoService.enviar(excluirObj);
            }
        });
    }

    /**
     * If the dialog is still open when this runs, it is dismissed and an address validation error
     * is shown; onPause removes any pending run.
     */
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (pd != null) {
                pd.dismiss();
                pd = null;
                Util.showMessageAviso(BuscarEnderecoActivity.this, R.string.erroValidacaoEndereco);
            }
        }
    };

    /**
     * The search box is centered on the working copy, or on the current GPS reading when the
     * working copy has no coordinates. If reading GPS throws, it returns early and the adapter
     * stays null, which turns autocomplete off.
     */
    private void configurarAutocomplete() {

        GPSDataObj mapBoundsSWGps = new GPSDataObj();
        GPSDataObj mapBoundsNEGps = new GPSDataObj();

        if (enderecoObj != null && enderecoObj.getLatLng() != null) {
            mapBoundsSWGps.setLatitude(enderecoObj.getLatLng().latitude);
            mapBoundsSWGps.setLongitude(enderecoObj.getLatLng().longitude);

            mapBoundsNEGps.setLatitude(enderecoObj.getLatLng().latitude);
            mapBoundsNEGps.setLongitude(enderecoObj.getLatLng().longitude);
        } else {
            LocationGooglePlayRetriever lc = LocationGooglePlayRetriever.getInstance(this);

            try {
                mapBoundsSWGps.setLatitude(lc.getGPSData().getLatitude());
                mapBoundsSWGps.setLongitude(lc.getGPSData().getLongitude());

                mapBoundsNEGps.setLatitude(lc.getGPSData().getLatitude());
                mapBoundsNEGps.setLongitude(lc.getGPSData().getLongitude());
            } catch (Exception e) {
                return;
            }
        }

        // Área de busca: 1 grau de latitude e 2 de longitude para cada lado da posição
        mapBoundsSWGps.setLatitude(mapBoundsSWGps.getLatitude() - 1.0D);
        mapBoundsNEGps.setLatitude(mapBoundsNEGps.getLatitude() + 1.0D);
        mapBoundsSWGps.setLongitude(mapBoundsSWGps.getLongitude() - 2.0D);
        mapBoundsNEGps.setLongitude(mapBoundsNEGps.getLongitude() + 2.0D);


        autocompleteBounds = new LatLngBounds(mapBoundsSWGps.getLatLng(), mapBoundsNEGps.getLatLng());
        placeAutocompleteAdapter = new PlaceAutocompleteAdapter(this, R.layout.endereco_autocomplete_row,
                R.id.txtAutocompleteLogradouro, autocompleteBounds, null);


        listAutocomplete.setAdapter(placeAutocompleteAdapter);
        listAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long
                    id) {
                enderecoAutocompleteEscolhido(parent, view, position, id);
            }

        });
    }

    /**
     * Handles a tapped suggestion. placeId holds the item's description text, while item.placeId
     * goes as the separate id argument. The spinner has a 15 s fallback hide. The field shows the
     * main text, the suggestion list is hidden, and the geocoded result gets the item's nickname
     * before it is copied into the working copy and selected; a null result only hides the
     * spinner.
     */
    private void enderecoAutocompleteEscolhido(AdapterView<?> parent, View view, int position,
                                               long id) {
        PlaceAutocompleteAdapter.PlaceAutocomplete item = placeAutocompleteAdapter.getItem(position);

        final String placeId = String.valueOf(item.description);

        pbAutocomplete.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing() && !isDestroyed()) {
                        pbAutocomplete.setVisibility(View.GONE);
                    }

                } catch (Exception ex) {
                }
            }
        }, 15000L);

        String tipoEnderecoStr = (enderecoObj.isEnderecoOrigem()) ? "origem" : "destino";
        AnalyticsUtil.logFAEvent(mFirebaseAnalytics,
                getString(R.string.fa_localizacao),
                getString(R.string.fa_buscar_endereco_click, tipoEnderecoStr),
                getString(R.string.fa_autocomplete),
                null
        );

        LocationGooglePlayRetriever lc = LocationGooglePlayRetriever.getInstance(BuscarEnderecoActivity.this);
        placeAutocompleteAdapter.showData(false);

        edtEndereco.setText(item.getMainText());
        final String apelido = item.getApelido();

        lc.getEndereco(
                BuscarEnderecoActivity.this,
                placeId,
                (item.placeId != null) ? item.placeId.toString() : null,
                clienteObj.getUsar_geocode_nativo_autocomplete(),
                (enderecoObj.isEnderecoOrigem()) ? 1 : 2,
                new ICallbackAddress() {
                    @Override
                    public void callback(EnderecoObj endereco) {
                        pbAutocomplete.setVisibility(View.GONE);
                        if (endereco != null) {

                            endereco.setApelido(apelido);
                            preencherEnderecoTela(endereco);

                            enderecoObj.copyDataFrom(endereco);
                            didSelectedAddress(enderecoObj);
                        }
                    }
                }
        );
    }

}
