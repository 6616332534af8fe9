/*
 * Shows the details of one past ride and its rating, taken from a serialized item passed under
 * Intent.EXTRA_INTENT. onCreate loads the stored FCM, client and rating setup objects, builds the
 * view and asks DetalhesTaxistaService for the driver details. On success preencherTela fills the
 * addresses, driver data, hearts, favorite/block checkbox, photo and map markers. The map arrives
 * on its own through getMapAsync, and both paths call preencherMapa, which does nothing until the
 * map and the details are both present. On pause, pending changes are sent through the rating and
 * marking services. setExternalData, mostrarHeader, getSolicitacaoId and isMeusTaxistas are
 * overridable hooks.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaAvaliacoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;
import br.com.calnovan.CustomMapFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;

public class MinhasAvaliacoesDetalheActivity extends BaseFragmentActivity {

    /**
     * Created on the main thread in onCreate; used to move service callbacks onto the UI thread
     * and to schedule map zoom retries.
     */
    private Handler handler;

    protected Button btnChamar;
    protected Button btnConversa;
    protected TextView txtSaida;
    protected TextView txtChegada;
    protected TextView txtNome;
    protected TextView txtTelefone;
    protected TextView txtBandeira;
    protected TextView txtMensagem;
    /**
     * Shared container for both the driver's message and the rating note, so hiding it hides both.
     */
    private LinearLayout layCounteudoMensagem;
    protected TextView txtNotaMotorista;

    protected ImageView imgFoto;

    protected TextView txtPercorrido;
    protected TextView txtTempo;
    protected TextView txtCheckAvail;
    protected TextView txtNotaSobre;
    protected TextView txtLabelNota;
    protected TextView txtLabelMensagem;
    protected TextView txtNumOs;
    protected TextView txtCodAutorizacao;
    protected TextView labelCodAutoricacao;
    private View divider;
    protected TextView txtLabelSaida;
    /**
     * Set by each tap on the checkbox and cleared in gravarMarcacao; while true, onPause sends the
     * relationship and rating again.
     */
    private boolean marcacaoMudou = false;

    /**
     * Its tag holds a Boolean checked state, set in preencherMinhaAvaliacao and read by
     * mostrarCheckbox and gravarMarcacao.
     */
    protected ImageView imgCheckbox;
    /**
     * Five heart icons for this passenger's own rating; index i is drawn full when i is below the
     * rating.
     */
    private ImageView[] imgAvalCoracao = new ImageView[5];


    /**
     * Null until the getMapAsync callback runs; preencherMapa skips all work while it is null.
     */
    protected GoogleMap mapController;
    protected CustomMapFragment mapViewFragment;

    /**
     * The three setup objects are loaded in onCreate and read when building requests.
     */
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;
    private AvaliacaoSetupObj avaliacaoObj;

    /**
     * Each service is created on first use and reused afterwards.
     */
    private DetalhesTaxistaService detalheTaxistaService;
    private MarcarTaxistaService marcarTaxistaService;
    private AvaliarTaxistaService avalService;
    private TratarEnderecoService tratarEnderecoService;

    /**
     * Holds the response body of a successful details request; it stays null until then, and the
     * button handlers check for that.
     */
    private DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista;
    /**
     * The item received through the intent; by default its id identifies the ride in every
     * request.
     */
    private ListaAvaliacoesObj.AvaliacaoJson avaliacao;
    /**
     * Together with marcacaoMudou, it makes onPause send the rating and marking.
     */
    private boolean gravarAvaliacao = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minhas_avaliacoes_detalhes);
        handler = new Handler();
        // Map setup begins before the extra is checked; its callback may run before the details
        // exist, which preencherMapa tolerates.
        setUpMapIfNeeded();

        // Without the extra there is nothing to show, so the activity closes and skips loading and
        // view setup.
        if (getIntent().getSerializableExtra(Intent.EXTRA_INTENT) == null) {
            finish();
        } else {
            setExternalData(getIntent().getSerializableExtra(Intent.EXTRA_INTENT));

            // The setup objects must be loaded before inicializarView, because it starts
            // buscarDadosTaxista, which reads clienteObj and configObj.
            configObj = FcmConfigObj.carregar(this);
            clienteObj = ClienteSetupObj.carregar(this);
            avaliacaoObj = AvaliacaoSetupObj.carregar(this);

            inicializarView();
        }
    }

    /**
     * Overridable entry point for the intent data; the cast throws ClassCastException if the extra
     * is a different Serializable type.
     */
    protected void setExternalData(Serializable data) {
        avaliacao = (ListaAvaliacoesObj.AvaliacaoJson) data;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The details service is null if the activity finished before inicializarView ran.
        if (detalheTaxistaService != null) {
            // Hides the request progress indicator so it does not stay on screen after leaving.
            detalheTaxistaService.hideProgress();
        }
        // Runs on every pause with pending changes, not only when the activity finishes.
        if (marcacaoMudou || gravarAvaliacao) {
            gravarMarcacao();
        }
    }

    /**
     * Sends two requests with null callbacks, so their results are not handled here: the rating
     * and note come from the stored AvaliacaoSetupObj, and the driver relationship comes from the
     * checkbox state. The flags are cleared first so a later pause does not resend unchanged data.
     */
    private void gravarMarcacao(){
        marcacaoMudou = false;
        gravarAvaliacao = false;

        if (avalService == null) {
            avalService = new AvaliarTaxistaService(this, null);
        }

        AvaliarTaxistaObj avalTaxistaObj = new AvaliarTaxistaObj();
        avalTaxistaObj.setUser_id(configObj.getToken());

        // DadosAvaliacao is an inner class, so a fresh outer AvaliarTaxistaObj is needed just to
        // create it.
        AvaliarTaxistaObj.DadosAvaliacao da = new AvaliarTaxistaObj().new DadosAvaliacao();
        da.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
        da.setCliente_id(clienteObj.getClienteID());
        da.setId(getSolicitacaoId());
        // The note is trimmed so leading and trailing spaces are not sent.
        da.setObservacao_avaliacao(Util.getSafeString(avaliacaoObj.getAnotacao()).trim());
        da.setTaxista_id(detalheTaxista.getTaxista().getId());

        avalTaxistaObj.setSolicitacao(da);
        avalService.enviar(avalTaxistaObj);

        if (marcarTaxistaService == null) {
            marcarTaxistaService = new MarcarTaxistaService(this, null);
        }

        MarcarTaxistaObj marcaTaxistaObj = new MarcarTaxistaObj();
        marcaTaxistaObj.setUser_id(configObj.getToken());
        marcaTaxistaObj.setTaxista_id(detalheTaxista.getTaxista().getId());
        marcaTaxistaObj.setCliente_id(clienteObj.getClienteID());
        // An unchecked box clears any existing favorite or block relationship.
        String tipo_realcionamento = TipoRelacionamentoEnum.REMOVER_MARCACAO.getData();

        // A checked box means block when this ride's rating is below 2, and favorite otherwise.
        // For example, a rating of "1" gives BLOQUEADO and "4" gives FAVORITO. This is the same
        // threshold mostrarCheckbox uses to pick the label, so the request matches the text the
        // user saw. A non-numeric rating makes parseInt throw NumberFormatException.
        if ((Boolean) imgCheckbox.getTag()) {
            if (Integer.parseInt(detalheTaxista.getAvaliacao()) < 2) {
                tipo_realcionamento = TipoRelacionamentoEnum.BLOQUEADO.getData();
            } else {
                tipo_realcionamento = TipoRelacionamentoEnum.FAVORITO.getData();
            }
        }

        marcaTaxistaObj.setTipo_relacionamento(tipo_realcionamento);
        marcarTaxistaService.enviar(marcaTaxistaObj);
    }

    /**
     * Hook for the header text; subclasses can show a different title.
     */
    protected void mostrarHeader(TextView txtHeader){
        txtHeader.setText(R.string.historicoCorridas);
    }

    /**
     * Finds and styles the views, wires the click listeners, starts the details request and
     * applies fonts. The call and chat buttons start hidden until preencherTela decides whether to
     * show them.
     */
    protected void inicializarView() {
        mostrarHeader((AppCompatTextView) findViewById(R.id.txtHeader));

        Button btnBack = (Button) findViewById(R.id.btnBackHeader);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes with a fade in and out transition instead of the default animation.
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        btnChamar = (Button) findViewById(R.id.btnChamar);
        StyleUtil.drawThemeColoredButton(this, btnChamar);
        btnChamar.setTypeface(Util.getCustomFontBold(this));
        btnChamar.setVisibility(View.GONE);
        btnChamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The work is posted to the handler, so it runs after the click handler returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EnderecoObj.getInstanceOrigem();
                        if (detalheTaxista != null) {
                            // Clears the stored new-request setup so the next ride request starts
                            // from an empty state.
                            NovaSolicitacaoSetupObj.carregar(MinhasAvaliacoesDetalheActivity.this).limpar(MinhasAvaliacoesDetalheActivity.this);
                            Intent it = null;
                            // The client setting chooses which request screen to open; both
                            // receive the driver id under EXTRA_INITIAL_INTENTS.
                            if (clienteObj.isUsarReskinSelecaoEnderecos()){
                                it = new Intent(MinhasAvaliacoesDetalheActivity.this, SelecaoEnderecosActivity.class);
                            }
                            else{
                                it = new Intent(MinhasAvaliacoesDetalheActivity.this, ChamarTaxiActivity.class);
                            }
                            it.putExtra(Intent.EXTRA_INITIAL_INTENTS, detalheTaxista.getTaxista().getId());
                            startActivity(it);
                        } else {
                            Util.showMessageAviso(MinhasAvaliacoesDetalheActivity.this, R.string.erroinesperado);
                        }
                    }
                });
            }
        });

        btnConversa = (Button) findViewById(R.id.btnConversa);
        StyleUtil.drawThemeColoredButton(this, btnConversa);
        btnConversa.setTypeface(Util.getCustomFontBold(this));
        btnConversa.setVisibility(View.GONE);
        btnConversa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detalheTaxista != null) {
                    Intent it = new Intent(MinhasAvaliacoesDetalheActivity.this, MensagensActivity.class);
                    // The chat screen receives the ride id under the package-name key.
                    it.putExtra("br.com.zalmetro.passenger.drivermachine", getSolicitacaoId());
                    startActivity(it);
                }
            }
        });

        txtSaida = (TextView) findViewById(R.id.txtSaida);
        txtChegada = (TextView) findViewById(R.id.txtChegada);

        txtNome = (TextView) findViewById(R.id.txtNome);
        txtTelefone = (TextView) findViewById(R.id.txtTelefone);
        txtBandeira = (TextView) findViewById(R.id.txtBandeiraTaxista);

        txtPercorrido = (TextView) findViewById(R.id.txtPercorrido);
        txtTempo = (TextView) findViewById(R.id.txtTempo);
        txtMensagem = (TextView) findViewById(R.id.txtMensagem);
        txtNotaSobre = (TextView) findViewById(R.id.txtNotaSobre);
        txtCheckAvail = (TextView) findViewById(R.id.txtCheckAval);
        txtLabelNota = (TextView)findViewById(R.id.txtLabelNota);
        txtLabelMensagem = (TextView)findViewById(R.id.txtLabelMensagem);
        txtNumOs = (TextView)findViewById(R.id.txtOS);
        txtCodAutorizacao = (TextView)findViewById(R.id.txtcodAutorizacao);
        labelCodAutoricacao = (TextView)findViewById(R.id.txtLabelCodAutorizacao);
        divider = findViewById(R.id.divider);
        txtLabelSaida = (TextView)findViewById(R.id.txtLabelSaida);
        layCounteudoMensagem = (LinearLayout)findViewById(R.id.conteudoMensagem);
        txtNotaMotorista = (TextView)findViewById(R.id.txtNotaMotorista);
        imgFoto = (ImageView)findViewById(R.id.imgFoto);

        imgCheckbox = (ImageView)findViewById(R.id.imgCheckAval);
        imgCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the change for onPause, then lets Util.atualizarCheckbox update the
                // checkbox on each tap.
                marcacaoMudou = true;
                Util.atualizarCheckbox(MinhasAvaliacoesDetalheActivity.this, imgCheckbox);
            }
        });


        // The request runs asynchronously; its result reaches preencherTela through the handler,
        // usually after the fonts below are applied.
        buscarDadosTaxista();

        // The style of the bold font is combined with the medium font on the value fields, while
        // the labels get the medium font with no style.
        int style = Util.getCustomFontBold(this).getStyle();

        TextView txtOS = (TextView) findViewById(R.id.txtLabelOS);

        TextView txtLabelAvaliacao = (TextView) findViewById(R.id.txtLabelAvaliacao);

        TextView txtLabelPercorrido = (TextView) findViewById(R.id.txtLabelPercorrido);
        TextView txtLabelTempo = (TextView) findViewById(R.id.txtLabelTempo);
        TextView txtLabelAvaliar = (TextView) findViewById(R.id.txtLabelAval);

        TextView txtLabelDataSaida = (TextView) findViewById(R.id.txtLabelDataSaida);

        TextView txtIcOrigem = (TextView) findViewById(R.id.imgTipoEnderecoOrigem);
        TextView txtIcDestino = (TextView) findViewById(R.id.imgTipoEndereco);


        Typeface font =  Util.getCustomFontMedium(this);

        txtSaida.setTypeface(font, style);


        txtOS.setTypeface(font);
        txtNumOs.setTypeface(font, style);

        labelCodAutoricacao.setTypeface(font);
        txtCodAutorizacao.setTypeface(font, style);

        txtLabelSaida.setTypeface(font);

        txtChegada.setTypeface(font);
        txtNome.setTypeface(font, style);
        txtTelefone.setTypeface(font, style);
        txtBandeira.setTypeface(font);

        txtLabelAvaliacao.setTypeface(font);
        txtLabelPercorrido.setTypeface(font);
        txtPercorrido.setTypeface(font, style);
        txtLabelTempo.setTypeface(font);
        txtTempo.setTypeface(font, style);
        txtLabelAvaliar.setTypeface(font);
        txtCheckAvail.setTypeface(font);
        txtLabelMensagem.setTypeface(font);
        txtMensagem.setTypeface(font);
        txtLabelNota.setTypeface(font);
        txtNotaSobre.setTypeface(font);

        txtLabelDataSaida.setTypeface(font);

        // The origin and destination type icons use a separate condensed font.
        txtIcOrigem.setTypeface(Util.getCustomFontNextCondensedHeavy(this));
        txtIcDestino.setTypeface(Util.getCustomFontNextCondensedHeavy(this));

    }


    /**
     * Creates the service once with a callback that posts to the main thread and ignores results
     * once the activity is finishing or destroyed. Success needs an empty error message, a
     * non-null response and isSuccess. Otherwise the first validation error is shown, or the
     * internetNOK text if there is none, and the activity closes when that message is dismissed.
     */
    private void buscarDadosTaxista() {
        if (detalheTaxistaService == null) {
            detalheTaxistaService = new DetalhesTaxistaService(this,
                    new ICallback() {
                        @Override
                        public void callback(final String msgErro,
                                             final Serializable retorno) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The response can arrive after the user has left, when views
                                    // and dialogs must not be touched.
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    DetalhesTaxistaObj resposta = null;
                                    if (retorno != null) {
                                        resposta = (DetalhesTaxistaObj) retorno;
                                    }

                                    if (Util.ehVazio(msgErro) && resposta != null
                                            && resposta.isSuccess()) {
                                        detalheTaxista = resposta.getResponse();
                                        preencherTela();
                                    } else {
                                        String msgErroApresentar = getResources().getString(
                                                R.string.internetNOK);
                                        if (resposta != null) {
                                            // Only the first validation error is shown; an empty
                                            // or null array keeps the generic connection text.
                                            if (resposta.getValidationErrors() != null && resposta.getValidationErrors().length > 0) {
                                                msgErroApresentar = resposta.getValidationErrors()[0]
                                                        .getMessage();
                                            }
                                        }

                                        Util.showMessageAviso(MinhasAvaliacoesDetalheActivity.this,
                                                msgErroApresentar, new ICallback() {

                                                    @Override
                                                    public void callback(String msgErro,
                                                                         Serializable arg) {
                                                        finish();
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    });
        }

        DetalhesTaxistaObj enviar = new DetalhesTaxistaObj();
        enviar.setCliente_id(clienteObj.getClienteID());
        enviar.setId(getSolicitacaoId());
        enviar.setUser_id(configObj.getToken());

        // Error display is switched off on the service before each send; failures are reported by
        // the callback above.
        detalheTaxistaService.setShowError(false);
        detalheTaxistaService.enviar(enviar);
    }


    /**
     * By default this is the id of the intent item; subclasses with other input override it.
     */
    protected String getSolicitacaoId() {
        return avaliacao.getId();
    }

    public void preencherTela() {
        // Only the first word of the driver's name goes into the call button text, so "Maria
        // Silva" gives "Maria".
        String texto = String.format(getResources().getString(R.string.chamar), detalheTaxista.getTaxista().getNome().split(" ")[0]);
        btnChamar.setText(texto);

        txtNumOs.setText(detalheTaxista.getId());

        // Joins the non-empty parts of the start address with ", ". For example, street "Rua A",
        // an empty complement and district "Centro" give "Rua A, Centro".
        String enderecoOrigem = (Util.ehVazio(detalheTaxista.getEndereco_partida()) ? "" : detalheTaxista.getEndereco_partida()) + (Util.ehVazio(detalheTaxista.getComplemento_partida()) ? "" : ", " + detalheTaxista.getComplemento_partida()) + (Util.ehVazio(detalheTaxista.getBairro_partida()) ? "" : ", " + detalheTaxista.getBairro_partida());

        try {
            // City and state are added in one expression, so if getting either one throws, neither
            // is added and the address keeps its street part.
            enderecoOrigem = enderecoOrigem + (Util.ehVazio(detalheTaxista.getCidadePartida().getNome_cidade()) ? "" : ", " + detalheTaxista.getCidadePartida().getNome_cidade()) + (Util.ehVazio(detalheTaxista.getCidadePartida().getUf().getSigla()) ? "" : ", " + detalheTaxista.getCidadePartida().getUf().getSigla());
        } catch (Exception e) {
        }
        // Without an arrival time at the pickup, the date row and its divider are hidden.
        if (!Util.ehVazio(detalheTaxista.getChegada_local_partida())) {
            txtSaida.setText(Util.formataDiaMesAnoHoraMinuto(detalheTaxista.getChegada_local_partida()));
        } else {
            findViewById(R.id.layDataSaida).setVisibility(View.GONE);
            findViewById(R.id.divider_data_saida).setVisibility(View.GONE);
        }
        txtLabelSaida.setText(enderecoOrigem);

        String enderecoDestino = (Util.ehVazio(detalheTaxista.getEndereco_destino()) ? "" : detalheTaxista.getEndereco_destino()) + (Util.ehVazio(detalheTaxista.getComplemento_destino()) ? "" : ", " + detalheTaxista.getComplemento_destino()) + (Util.ehVazio(detalheTaxista.getBairro_destino()) ? "" : ", " + detalheTaxista.getBairro_destino());

        String enderecoComCidade = "";
        // If the city or state lookup throws, enderecoComCidade stays empty and the whole
        // destination row is hidden, even when a street was built.
        try {
            enderecoComCidade = enderecoDestino + (Util.ehVazio(detalheTaxista.getCidadeDestino().getNome_cidade()) ? "" : ", " + detalheTaxista.getCidadeDestino().getNome_cidade()) + (Util.ehVazio(detalheTaxista.getCidadeDestino().getUf().getSigla()) ? "" : ", " + detalheTaxista.getCidadeDestino().getUf().getSigla());
        } catch (Exception e) {
        }
        // The origin row is always shown, even when its text is empty.
        findViewById(R.id.layOrigem).setVisibility(View.VISIBLE);
        if (!Util.ehVazio(enderecoComCidade)){
            txtChegada.setText(enderecoComCidade);
        } else {
            findViewById(R.id.layDestino).setVisibility(View.GONE);
            findViewById(R.id.divider_destino).setVisibility(View.GONE);
        }

        txtNome.setText(detalheTaxista.getTaxista().getNome());
        // With a null phone, the field keeps its layout text.
        if (detalheTaxista.getTaxista().getTelefone() != null) {
            txtTelefone.setText(detalheTaxista.getTaxista().getTelefone());
        }

        if (!Util.ehVazio(detalheTaxista.getNome_bandeira())) {
            txtBandeira.setVisibility(View.VISIBLE);
            txtBandeira.setText(detalheTaxista.getNome_bandeira());
        } else {
            txtBandeira.setVisibility(View.GONE);
        }

        // The authorization value, its label and the divider are shown or hidden together.
        if (detalheTaxista.getNumero_autorizacao() == null) {
            txtCodAutorizacao.setVisibility(View.GONE);
            labelCodAutoricacao.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            txtCodAutorizacao.setVisibility(View.VISIBLE);
            labelCodAutoricacao.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            txtCodAutorizacao.setText(detalheTaxista.getNumero_autorizacao().toString());
        }

        try {
            // The unit suffix depends on the raw value: 0.5 gets the meters string and 3.2 gets
            // the km string, after Util formatting. A null distance throws while unboxing, and the
            // field is then left empty.
            Double distanciaPercorrida = detalheTaxista.getDistancia_percorrida_km();
            String strPercorrido = Util.formatarKilometragem(distanciaPercorrida);
            strPercorrido = distanciaPercorrida < 1 ? strPercorrido + " " + getResources().getString(R.string.passageiro_m) : strPercorrido + " " + getResources().getString(R.string.passageiro_km);
            txtPercorrido.setText(strPercorrido);
        } catch (Exception e) {
            txtPercorrido.setText("");
        }

        // An empty total time hides its divider, label and value together.
        String tempoTotal = Util.calcularTempoTotal(this, detalheTaxista.getInicio_corrida(), detalheTaxista.getFinal_corrida());

        if (!Util.ehVazio(tempoTotal)) {
            txtTempo.setText(tempoTotal);
        } else {
            setVisibility(false, findViewById(R.id.divider_tempo), findViewById(R.id.txtLabelTempo), txtTempo);
        }

        // The message and the note share one container, so an empty value in either hides both;
        // the note appears only when both have text.
        if (!Util.ehVazio(detalheTaxista.getTaxista().getMensagem())) {
            txtMensagem.setText(detalheTaxista.getTaxista().getMensagem());
        } else {
            layCounteudoMensagem.setVisibility(View.GONE);
        }

        if (!Util.ehVazio(detalheTaxista.getObservacao_avaliacao())) {
            txtNotaSobre.setText(detalheTaxista.getObservacao_avaliacao());
        } else {
            layCounteudoMensagem.setVisibility(View.GONE);
        }

        // Fills the driver's average rating first, then this passenger's own hearts and checkbox.
        preencherAvaliacao(detalheTaxista.getTaxista().getAvaliacao_media());

        preencherMinhaAvaliacao(detalheTaxista);

        // The map is drawn only outside "meus taxistas" mode; in that mode the call button is
        // shown instead. The map callback applies the same check.
        if (!isMeusTaxistas()) {
            preencherMapa(detalheTaxista);
            btnChamar.setVisibility(View.GONE);
        } else {
            btnChamar.setVisibility(View.VISIBLE);
        }

        // The chat button appears only when the ride has a conversation id.
        if (Util.ehVazio(detalheTaxista.getConversa_id())) {
            btnConversa.setVisibility(View.GONE);
        } else {
            btnConversa.setVisibility(View.VISIBLE);
        }

        // The photo loads last and asynchronously, after all the text is in place.
        buscarFoto(detalheTaxista);
    }

    /**
     * Adds a custom-drawn marker for the start and for the destination. Each point is built in its
     * own try, so a bad coordinate leaves only that point null. With both points the camera fits
     * them through aguardarMapa; with one it animates to it at zoom 12; with none the camera stays
     * put. The null checks make the early call, before the map or the details exist, do nothing.
     */
    private void preencherMapa(DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista) {
        if (detalheTaxista != null && mapController != null) {

            Bitmap bitmapOrigem = (Bitmap)((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker_two)).getBitmap();
            Bitmap bitmapDestino = (Bitmap)((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker)).getBitmap();

            BitmapDescriptor iconOrigem = BitmapDescriptorFactory.fromBitmap(bitmapOrigem);
            BitmapDescriptor iconDestino = BitmapDescriptorFactory.fromBitmap(bitmapDestino);

            GPSDataObj gpsDataOrigem = null;
            try {
                // GPSDataObj takes longitude first, then latitude.
                gpsDataOrigem = new GPSDataObj(detalheTaxista.getLng_partida(), detalheTaxista.getLat_partida());
                try {
                    // If adding the marker fails, the point is still kept, so the camera still
                    // moves to include it.
                    MarkerOptions markerOptionsOrigem = new MarkerOptions().position(gpsDataOrigem.getLatLng()).icon(iconOrigem);
                    mapController.addMarker(markerOptionsOrigem);
                }
                catch (Exception e){

                }
            } catch (Exception e) {

            }
            GPSDataObj gpsDataDestino = null;
            try {
                gpsDataDestino = new GPSDataObj(detalheTaxista.getLng_destino(), detalheTaxista.getLat_destino());
                try {
                    MarkerOptions markerOptionsDestino = new MarkerOptions().position(gpsDataDestino.getLatLng()).icon(iconDestino);
                    mapController.addMarker(markerOptionsDestino);
                }
                catch (Exception e){

                }
            } catch (Exception e) {

            }

            if (gpsDataOrigem != null && gpsDataDestino != null) {
                final GPSDataObj gps1 = gpsDataOrigem;
                final GPSDataObj gps2 = gpsDataDestino;
                // The zoom may fail while the map has no layout yet, so it goes through the retry
                // loop.
                aguardarMapa(gps1, gps2, 0);
            } else {
                LatLng latLng = null;
                if (gpsDataOrigem == null && gpsDataDestino != null) {
                    latLng = gpsDataDestino.getLatLng();
                }
                if (gpsDataDestino == null && gpsDataOrigem != null) {
                    latLng = gpsDataOrigem.getLatLng();
                }
                if (latLng != null) {
                    mapController.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                }

            }
        }
    }

    /**
     * Retries the two-point zoom with growing delays until it succeeds or the delay passes 400 ms.
     * The delays go 0, 300, 330, 363, 399, then 438 stops the loop, which means at most five
     * attempts over about 1.4 s in total. After that the camera is left where it is.
     */
    private void aguardarMapa(final GPSDataObj gps1, final GPSDataObj gps2, final long delay) {
        if (delay > 400) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    GPSDataObj.zoomSpan(new LatLng[]{gps1.getLatLng(), gps2.getLatLng()}, mapController, 70, 200, true, false);
                } catch (Exception e) {
                    // mapa ainda nao pronto: tenta de novo com espera crescente
                    int tempo = (int) (delay == 0 ? 300 : (delay * 1.1));
                    aguardarMapa(gps1, gps2, tempo);
                }
            }
        }, delay);
    }

    /**
     * Fills the hearts from this ride's rating: "3" fills hearts 0 to 2 and empties 3 and 4.
     * Values above 5 fill all five, and zero or negative values fill none. A non-numeric rating
     * throws inside the try and leaves the hearts as the layout drew them.
     */
    private void preencherMinhaAvaliacao(DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista) {
        try {
            imgAvalCoracao[0] = (ImageView)findViewById(R.id.imgAvalCoracao1);
            imgAvalCoracao[1] = (ImageView)findViewById(R.id.imgAvalCoracao2);
            imgAvalCoracao[2] = (ImageView)findViewById(R.id.imgAvalCoracao3);
            imgAvalCoracao[3] = (ImageView)findViewById(R.id.imgAvalCoracao4);
            imgAvalCoracao[4] = (ImageView)findViewById(R.id.imgAvalCoracao5);
            int nota = Integer.parseInt(detalheTaxista.getAvaliacao());
            for (int i = 0; i < 5; i++) {
                if (i < nota) {
                    imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite_full);
                } else {
                    imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite);
                }
            }
        } catch (Exception e) {
        }

        // The box starts checked only when an existing relationship is a block or a favorite; any
        // other type, or no relationship, leaves it unchecked.
        if (detalheTaxista.getTaxista().getRelacionamentoCliente() != null && !Util.ehVazio(detalheTaxista.getTaxista().getRelacionamentoCliente().getId())) {
            boolean marcar = false;
            if (TipoRelacionamentoEnum.BLOQUEADO.getData().equals(detalheTaxista.getTaxista().getRelacionamentoCliente().getTipo_relacionamento())) {
                marcar = true;
            } else {
                if (TipoRelacionamentoEnum.FAVORITO.getData().equals(detalheTaxista.getTaxista().getRelacionamentoCliente().getTipo_relacionamento())) {
                    marcar = true;
                }
            }
            // The tag is always set in both branches before mostrarCheckbox unboxes it.
            this.imgCheckbox.setTag(marcar);
        } else {
            this.imgCheckbox.setTag(false);
        }
        try {
            // With an unparsable rating, mostrarCheckbox is skipped, so the label text is not set
            // and the tag stays as set above.
            mostrarCheckbox(Integer.parseInt(detalheTaxista.getAvaliacao()));
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Picks the label by the same threshold as gravarMarcacao: a rating of 1 gets the block text
     * and 2 or more gets the add-to-my-drivers text. Each has variants for motorcycle and
     * executive-car modes.
     */
    private void mostrarCheckbox(int nota) {
        if (nota < 2) {
            this.txtCheckAvail.setText(Util.isMotoTaxi(this) ? R.string.moto_bloquearTaxista : Util.isTaxiExecutivo(this) ? R.string.carro_bloquearTaxista : R.string.bloquearTaxista);
        } else {
            this.txtCheckAvail.setText(Util.isMotoTaxi(this) ? R.string.moto_adicionarMeusTaxista : Util.isTaxiExecutivo(this) ? R.string.carro_adicionarMeusTaxista : R.string.adicionarMeusTaxista);
        }

        // The tag is inverted just before Util.atualizarCheckbox, the same call the tap listener
        // makes on each toggle.
        this.imgCheckbox.setTag(!(boolean) this.imgCheckbox.getTag());
        Util.atualizarCheckbox(this, this.imgCheckbox);
    }

    /**
     * Shows the driver's average as Double.toString of the parsed value: "4.5" stays "4.5" and "4"
     * becomes "4.0". A null or non-numeric value throws, and the whole rating block is hidden.
     */
    private void preencherAvaliacao(String avaliacao) {
        try {
            findViewById(R.id.layNotaMotorista).setVisibility(View.VISIBLE);
            double nota = Double.parseDouble(avaliacao);
            txtNotaMotorista.setText(Double.toString(nota));

        } catch (Exception e) {
            findViewById(R.id.conteudoAvaliacao).setVisibility(View.GONE);
        }
    }

    /**
     * Uses the photo URL from the response, or else one built by Util from the photo id; with
     * neither, no load starts. Glide.with(this) ties the request to this activity's lifecycle, and
     * the loaded drawable is put straight into imgFoto.
     */
    private void buscarFoto(DetalhesTaxistaObj.DetalhesTaxistaJson detalheTaxista) {
        String fotoUrl = detalheTaxista.getTaxista().getFoto_rosto_url();
        if (Util.ehVazio(fotoUrl)){
            fotoUrl = Util.getFotoUrlPeloId(this, detalheTaxista.getTaxista().getFoto_rosto_id());
        }

        if (!Util.ehVazio(fotoUrl)){
            Glide.with(this)
                    .asDrawable()
                    .load(fotoUrl)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imgFoto.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        }
    }

    /**
     * Runs once from onCreate while mapController is still null. The touch listener stops the
     * ScrollView from taking touches that start on the map, so dragging pans the map instead of
     * scrolling the page.
     */
    private void setUpMapIfNeeded() {
        if (mapController == null) {
            final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll);
            mapViewFragment = ((CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            mapViewFragment.setOnTouchListener(new CustomMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
            });
            mapViewFragment.getMapAsync(mapController -> {

                this.mapController = mapController;
                // Padding is applied in a later posted step; the top padding is the navbar
                // dimension plus 150 pixels, which keeps markers clear of the header.
                handler.post(() -> MinhasAvaliacoesDetalheActivity.this.mapController.setPadding(5, (int) (getResources().getDimension(R.dimen.navbar_size) + 150), 5, 0));


                if (!isMeusTaxistas()) {
                    // If the details are not loaded yet, this does nothing, and preencherTela
                    // draws the markers later.
                    preencherMapa(detalheTaxista);
                }
            });
        }
    }

    /**
     * Makes every given view visible or gone according to the flag.
     */
    private void setVisibility(boolean b, View... views) {
        for (View view : views) {
            view.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false here, which keeps the map and hides the call button; a subclass returning true
     * reverses both.
     */
    protected boolean isMeusTaxistas() {
        return false;
    }
}
