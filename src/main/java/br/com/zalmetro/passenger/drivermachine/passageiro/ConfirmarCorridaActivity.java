/*
 * Shows a ride request before it is confirmed: the pickup and stop addresses loaded from
 * NovaSolicitacaoSetupObj, a price, distance and time estimate, and the route on the map.
 * inicializarView loads the stored setup and binds the views. It then fills the address rows and
 * sends the estimate request, whose callback fills the price breakdown and stores the response in
 * estimativaJson. The confirm button copies estimativaJson into result extras and finishes with
 * RESULT_OK. Drawing markers needs the map controller; when it is not ready yet, the
 * chamarDesenharMarcadores flag defers the drawing to onMapReady. Heart icons on each address save
 * or remove the address through two services and then refresh every icon.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.EstimativaCorridaService;
import br.com.zalmetro.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

public class ConfirmarCorridaActivity extends MapControllerActivity {

    private NovaSolicitacaoSetupObj novaSolicitacaoSetupObj;
    private ClienteSetupObj clienteObj;
    private EnderecoObj enderecoOrigem;
    /**
     * True only when the stored destination exists and has a non-empty street. When false, no
     * estimate is requested, so estimativaJson stays null and the confirm button does nothing.
     */
    private boolean isEnderecoDestinoOK = false;
    /**
     * Open/closed state of the layInfo panel, toggled by taps on layCalculosCorrida.
     */
    private boolean mIsShown;

    private TextView txtEnderecoOrigem,
            txtEstimativaKm,
            txtEstimativaMin,
            txtCupomLabel,
            txtCupomValue,
            txtDescontoLabel,
            txtDescontoNota,
            txtDescontoValue,
            txtValorTrajeto,
            txtTarifaNome,
            txtValorLabel,
            txtValorValue,
            txtEstimativaNota,
            txtCategoria,
            txtErroSolicitacao,
            txtErroSolicitacaoTitulo,
            txtValorPendenteNota,
            txtValorInicialValue;

    private RelativeLayout layConfirmar,
            layDetalhesValoresCorrida,
            layErroSolicitacao;
    private LinearLayout layCupom,
            layCalculosCorrida,
            layDesconto,
            layTarifa,
            layValor,
            layCategoria,
            layEstimativas,
            layEnderecosDestinos;
    private LinearLayout layMainView;

    private Button btnConfirmar;

    private AppCompatTextView txtHeader;
    private ViewGroup layOrigem;

    private EstimativaCorridaService estimativaCorridaService;
    /**
     * Null until an estimate succeeds. The confirm click handler returns early while it is null,
     * and the info toggle reads its minimum-value flag.
     */
    private EstimativaCorridaObj.EstimativaCorridaJson estimativaJson;

    private TratarEnderecoService tratarMeuEnderecoService;
    private ExcluirEnderecoService excluirMeuEnderecoService;
    private FcmConfigObj configObj;
    private ImageView imgIconOrigem;
    /**
     * Set when desenharMarcadoresMapa runs before the map controller exists, so that onMapReady
     * draws the markers once and clears the flag.
     */
    private boolean chamarDesenharMarcadores = false;

    /*recebendo no intent*/
    String codigo_cupom;
    /**
     * Holds -1 when the intent has no category extra; only non-negative values are added to the
     * request.
     */
    Integer categoria_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that any read of the flag during the base onCreate already
        // sees false.
        needGPS = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.confirmar_corrida);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Padding depends on panel positions, so it is recomputed as soon as the map exists.
        refreshMapPaddings();

        // Handles the case where the estimate response arrived and tried to draw before the map
        // was ready.
        if (chamarDesenharMarcadores) {
            chamarDesenharMarcadores = false;
            desenharMarcadoresMapa();
        }
    }

    /**
     * Empty override, so layout passes do no work here; padding is refreshed from onMapReady and
     * after each estimate response.
     */
    @Override
    public void onGlobalLayout() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume; its token is what the favorite add/remove requests send.
        this.configObj = FcmConfigObj.carregar(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the estimate progress indicator when leaving the screen, in case the request is
        // still pending. The null check covers the case where no request was created, such as a
        // missing origin or destination.
        if (this.estimativaCorridaService != null)
            this.estimativaCorridaService.hideProgress();
    }

    /**
     * Loads the stored client and request setup, binds the views, wires the buttons and fires the
     * estimate request. If the origin has no coordinates, it stops right after showing an expiry
     * dialog.
     */
    protected void inicializarView() {

        super.inicializarView();

        clienteObj = ClienteSetupObj.carregar(this);

        novaSolicitacaoSetupObj = NovaSolicitacaoSetupObj.carregar(this);
        enderecoOrigem = novaSolicitacaoSetupObj.getEnderecoOrigem();

        layMainView = findViewById(R.id.layMainView);

        //verificar se enderecoOrigem contem uma LatLng valida
        if (enderecoOrigem == null || enderecoOrigem.getLatLng() == null) {

            // With no usable origin, every child of the main layout is hidden so no partial screen
            // shows behind the dialog.
            for (int i = 0; i < layMainView.getChildCount(); i++)
                layMainView.getChildAt(i).setVisibility(View.GONE);

            Util.showMessage(this,
                    R.string.pedido_expirado_title,
                    0,
                    R.string.pedido_expirado_message,
                    new ICallback() {
                        @Override
                        public void callback(String msgErro, Serializable objJson) {
                            // CLEAR_TOP brings an existing MainPassageiroActivity to the top and
                            // drops the activities above it, this screen included.
                            Intent it = new Intent(ConfirmarCorridaActivity.this, MainPassageiroActivity.class);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(it);
                        }
                    });

            // Everything below is skipped in this case, so the view fields stay null;
            // refreshMapPaddings looks its views up itself and returns when any is missing.
            return;
        }

        txtEstimativaKm = findViewById(R.id.txtEstimativaKm);
        txtEstimativaMin = findViewById(R.id.txtEstimativaMin);
        layDetalhesValoresCorrida = findViewById(R.id.layDetalhesValoresCorrida);
        layConfirmar = findViewById(R.id.layConfirmar);
        layEstimativas = findViewById(R.id.layEstimativas);
        layTarifa = findViewById(R.id.layTarifa);
        layDesconto = findViewById(R.id.layDesconto);
        layCupom = findViewById(R.id.layCupom);
        layValor = findViewById(R.id.layValor);
        layCategoria = findViewById(R.id.layCategoria);
        layCalculosCorrida = findViewById(R.id.layCalculosCorrida);
        layErroSolicitacao = findViewById(R.id.layErroSolicitacao);
        txtValorTrajeto = findViewById(R.id.txtValorTrajeto);
        txtTarifaNome = findViewById(R.id.txtTarifaNome);
        txtValorInicialValue = findViewById(R.id.txtValorInicialValue);
        txtDescontoLabel = findViewById(R.id.txtDescontoLabel);
        txtDescontoValue = findViewById(R.id.txtDescontoValue);
        txtCupomLabel = findViewById(R.id.txtCupomLabel);
        txtCupomValue = findViewById(R.id.txtCupomValue);
        txtValorLabel = findViewById(R.id.txtValorLabel);
        txtValorValue = findViewById(R.id.txtValorValue);
        txtEstimativaNota = findViewById(R.id.txtEstimativaNota);
        txtCategoria = findViewById(R.id.txtCategoria);
        txtDescontoNota = findViewById(R.id.txtDescontoNota);
        txtValorPendenteNota = findViewById(R.id.txtValorPendenteNota);
        txtErroSolicitacaoTitulo = findViewById(R.id.txtErroSolicitacaoTitulo);
        txtErroSolicitacao = findViewById(R.id.txtErroSolicitacao);
        imgIconOrigem = findViewById(R.id.imgIconOrigem);

        // A destination counts only when it is non-null with a non-empty street. Example: a
        // destination with an empty street gives false, so no estimate request is made.
        isEnderecoDestinoOK = ((novaSolicitacaoSetupObj.getEnderecoDestino() == null
                || Util.ehVazio(novaSolicitacaoSetupObj.getEnderecoDestino().getLogradouro()))) ? false : true;

        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.confirmacao);

        findViewById(R.id.btnBackHeader).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltar();
            }
        });

        btnConfirmar = findViewById(R.id.btnConfirmarCorrida);

        StyleUtil.drawThemeColoredButton(this, btnConfirmar);
        btnConfirmar.setTypeface(Util.getCustomFontBold(this));
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is built first, but the click is ignored while no estimate has
                // arrived, so the caller never receives a result without estimate data.
                Intent it = new Intent();

                if (estimativaJson == null)
                    return;

                // Value, minutes and km, and the optional ids, are passed only when the client is
                // configured to show estimates. Values are sent as strings by concatenating with
                // "".
                if(clienteObj.getExibir_estimativa_corrida()) {
                    it.putExtra(ChamarTaxiActivity.ESTIMATIVA_VALOR, "" + estimativaJson.getEstimativa_valor_trajeto());
                    it.putExtra(ChamarTaxiActivity.ESTIMATIVA_MINUTOS, estimativaJson.getEstimativa_minutos());
                    it.putExtra(ChamarTaxiActivity.ESTIMATIVA_KM, estimativaJson.getEstimativa_km());

                    // The full price goes along only when a discount or coupon reduced it.
                    // Example: without-discount value 20.0 and discount difference 2.0 give
                    // ESTIMATIVA_VALOR_INTEGRAL "20.0" and DIFERENCA_DESCONTO "2.0", with no
                    // coupon extra.
                    if (estimativaJson.getDiferenca_desconto() > 0 || estimativaJson.getDiferenca_cupom() > 0) {
                        it.putExtra(ChamarTaxiActivity.ESTIMATIVA_VALOR_INTEGRAL, "" + estimativaJson.getEstimativa_valor_sem_desconto());

                        if (estimativaJson.getDiferenca_desconto() > 0)
                            it.putExtra(ChamarTaxiActivity.DIFERENCA_DESCONTO, "" + estimativaJson.getDiferenca_desconto());
                        if (estimativaJson.getDiferenca_cupom() > 0)
                            it.putExtra(ChamarTaxiActivity.DIFERENCA_CUPOM, "" + estimativaJson.getDiferenca_cupom());
                    }

                    if (estimativaJson.getEstimativa_id() != null)
                        it.putExtra(ChamarTaxiActivity.ESTIMATIVA_ID, estimativaJson.getEstimativa_id());
                    if (estimativaJson.getTarifa_categoria_id() != null)
                        it.putExtra(ChamarTaxiActivity.TARIFA_CATEGORIA_ID, estimativaJson.getTarifa_categoria_id());
                }

                // The ids of the extra value details are sent whatever the show-estimate setting
                // is, as long as the response has at least one detail.
                if (estimativaJson.getSolicitacao_valor_detalhes() != null && estimativaJson.getSolicitacao_valor_detalhes().length > 0) {
                    ArrayList<String> estimativa_id = new ArrayList<>();

                    for (EstimativaCorridaObj.SolicitacaoValorDetalhe svd : estimativaJson.getSolicitacao_valor_detalhes()) {
                        estimativa_id.add(svd.getId());
                    }

                    it.putStringArrayListExtra(ChamarTaxiActivity.ESTIMATIVA_SOLICITACAO_VALOR_DETALHE, estimativa_id);
                }

                // Hands the extras back to the activity that started this one for a result.
                setResult(android.app.Activity.RESULT_OK, it);
                finish();
            }
        });

        layOrigem = findViewById(R.id.layOrigem);

        // Tapping the origin row shows its short address in a dialog, since the row itself may
        // show only the nickname.
        layOrigem.setOnClickListener(view -> {
            Util.showMessage(this, getString(R.string.enderecoPartida), 0, enderecoOrigem.recuperarEnderecoCurto());
        });

        layEnderecosDestinos = findViewById(R.id.layEnderecosDestinos);

        // GONE collapses the price rows for clients that never see estimates. INVISIBLE keeps
        // their space reserved until the estimate callback sets each row's final visibility.
        if(!clienteObj.getExibir_estimativa_corrida()) {
            layDetalhesValoresCorrida.setVisibility(View.GONE);
            layTarifa.setVisibility(View.GONE);
            layDesconto.setVisibility(View.GONE);
            layCupom.setVisibility(View.GONE);
            layValor.setVisibility(View.GONE);
            layCategoria.setVisibility(View.GONE);
        }
        else {
            layDetalhesValoresCorrida.setVisibility(View.INVISIBLE);
            layTarifa.setVisibility(View.INVISIBLE);
            layDesconto.setVisibility(View.INVISIBLE);
            layCupom.setVisibility(View.INVISIBLE);
            layValor.setVisibility(View.INVISIBLE);
            layCategoria.setVisibility(View.INVISIBLE);
        }

        // Addresses are filled first; mostrarPrevisaoTarifa then only clears the km/min texts and
        // starts the asynchronous request.
        mostrarEnderecos();
        mostrarPrevisaoTarifa();

        // The origin's heart icon gets the same toggle as the stop rows and starts in the saved or
        // unsaved state.
        imgIconOrigem.setOnClickListener(favoriteListener(enderecoOrigem));
        verificarEnderecoFavorito(enderecoOrigem, imgIconOrigem);

        LinearLayout layInfo = findViewById(R.id.layInfo);
        // Toggles the info panel. It closes when it is already open or when none of the category,
        // tariff, discount or coupon rows is visible; otherwise it opens.
        layCalculosCorrida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((layCategoria.getVisibility() != View.VISIBLE && layTarifa.getVisibility() != View.VISIBLE
                        && layDesconto.getVisibility() != View.VISIBLE && layCupom.getVisibility() != View.VISIBLE)
                        || mIsShown) {
                    mIsShown = false;
                    layInfo.setVisibility(View.GONE);
                    txtDescontoNota.setVisibility(View.GONE);
                }
                else {
                    mIsShown = true;
                    layInfo.setVisibility(View.VISIBLE);

                    // The discount footnote appears only when the server raised the discount to a
                    // minimum value, matching the asterisk added to the discount label.
                    if(estimativaJson != null && estimativaJson.getDesconto_reajustado_valor_minimo())
                        txtDescontoNota.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Rebuilds one row per stop from scratch, so calling it again never duplicates rows.
     */
    private void updateEnderecosDestinos() {
        layEnderecosDestinos.removeAllViews();

        LayoutInflater it = LayoutInflater.from(this);
        LinkedList<EnderecoObj> listaParadas = novaSolicitacaoSetupObj.getListaParadas();

        for (int i = 0; i < listaParadas.size(); i++) {
            EnderecoObj endereco = listaParadas.get(i);

            View view = it.inflate(R.layout.confirmar_endereco_row, null);

            RelativeLayout layEndereco = view.findViewById(R.id.layEndereco);
            TextView txtEndereco = view.findViewById(R.id.txtEndereco);
            ImageView imgTipo = view.findViewById(R.id.imgTipoEndereco);
            ImageView imgFavorito = view.findViewById(R.id.imgEnderecoFavorito);

            // A nickname, when set, is shown instead of the short address.
            if (Util.ehVazio(endereco.getApelido())) {
                txtEndereco.setText(endereco.recuperarEnderecoCurto());
            }
            else {
                txtEndereco.setText(endereco.getApelido());
            }

            // Stops flagged as origin get the pin icon in place of the layout's default.
            if (endereco.isEnderecoOrigem())
                imgTipo.setImageDrawable(getResources().getDrawable(R.drawable.ic_room));

            imgFavorito.setOnClickListener(favoriteListener(endereco));
            verificarEnderecoFavorito(endereco, imgFavorito);

            // The row's tag holds the stop's internal id; updateIconesFavoritos reads it back as
            // an Integer to look up the stop, so the tag must be an Integer here.
            view.setTag(endereco.getInternal_id());
            layEndereco.setTag(endereco.getInternal_id());

            layEndereco.setOnClickListener(v -> {
                // Posted to the handler, so the dialog opens after the click handling has
                // returned.
                handler.post(() -> {
                    Util.showMessage(this, getString(R.string.enderecoChegada), 0, endereco.recuperarEnderecoCurto());
                });
            });

            layEnderecosDestinos.addView(view);
        }
    }

    /**
     * Shows the origin nickname when present, otherwise its short address, and then rebuilds the
     * stop rows.
     */
    private void mostrarEnderecos() {
        txtEnderecoOrigem = findViewById(R.id.txtEnderecoOrigem);
        if (Util.ehVazio(enderecoOrigem.getApelido())) {
            txtEnderecoOrigem.setText(enderecoOrigem.recuperarEnderecoCurto());
        }
        else {
            txtEnderecoOrigem.setText(enderecoOrigem.getApelido());
        }

        updateEnderecosDestinos();
    }

    private void mostrarPrevisaoTarifa() {

        txtEstimativaKm.setText("");
        txtEstimativaMin.setText("");

        //no caso de não ter endereço(s) de destino
        if (!isEnderecoDestinoOK) {
            // Without a destination the request is never sent. The km/min texts stay empty and the
            // price rows keep the visibility inicializarView gave them.
            return;
        }

        estimativaCorridaService = new EstimativaCorridaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable objJson) {

                // A null object means the request produced no response; that case is handled in
                // the outer else below.
                if (objJson != null) {

                    EstimativaCorridaObj estimativaCorridaObj = (EstimativaCorridaObj) objJson;

                    if (estimativaCorridaObj.isSuccess()) {
                        EstimativaCorridaObj.EstimativaCorridaJson estimativaCorridaJson = estimativaCorridaObj.getResponse();
                        // Stored before any view work so the confirm button and the info toggle
                        // can use it.
                        estimativaJson = estimativaCorridaJson;

                        layTarifa.setVisibility(View.VISIBLE);
                        layDesconto.setVisibility(View.VISIBLE);
                        layCupom.setVisibility(View.VISIBLE);
                        layValor.setVisibility(View.VISIBLE);

                        // Each price row is then refined: the category, tariff, discount and
                        // coupon rows may be hidden again depending on the data.
                        if(clienteObj.getExibir_estimativa_corrida()) {
                            layDetalhesValoresCorrida.setVisibility(View.VISIBLE);

                            View divider = findViewById(R.id.divider);

                            // A non-prefixed price is labelled as an estimate and shows the
                            // estimate note and divider; a prefixed price uses the plain value
                            // label.
                            if (!clienteObj.getEstimativaPrefixada()) {
                                txtValorLabel.setText(R.string.confirmarCorridaValorEstimado);
                                txtEstimativaNota.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                            } else {
                                txtValorLabel.setText(R.string.confirmarCorridaValor);
                                txtEstimativaNota.setVisibility(View.GONE);
                            }

                            // A note about pending extra values is shown when the response lists
                            // value details, and the divider is forced visible for it.
                            if (estimativaCorridaJson.getSolicitacao_valor_detalhes() != null && estimativaCorridaJson.getSolicitacao_valor_detalhes().length > 0) {
                                txtValorPendenteNota.setVisibility(View.VISIBLE);
                                divider.setVisibility(View.VISIBLE);
                            } else
                                txtValorPendenteNota.setVisibility(View.GONE);

                            txtCategoria.setText(String.format(getString(R.string.categoria_x), estimativaCorridaJson.getCategoria_nome()));

                            // The category row is shown only when the name is non-empty and the
                            // client has more than one kind of category.
                            if (!Util.ehVazio(estimativaCorridaJson.getCategoria_nome())
                                    && clienteObj.temCategoriasDiferentes())
                                layCategoria.setVisibility(View.VISIBLE);
                            else
                                layCategoria.setVisibility(View.GONE);


                            if (!Util.ehVazio(estimativaCorridaJson.getTarifa_categoria_nome())) {
                                txtValorTrajeto.setText(R.string.confirmarCorridaValorTrajetoTarifa);
                            } else {
                                txtValorTrajeto.setText(R.string.confirmarCorridaValorTrajeto);
                                txtTarifaNome.setVisibility(View.GONE);
                            }

                            // A discount counts only when the percentage is non-null and above
                            // zero; otherwise the discount row is hidden.
                            boolean temDesconto = false;
                            if (estimativaCorridaJson.getPorcentagem_desconto() != null && estimativaCorridaJson.getPorcentagem_desconto() > 0) {
                                String simboloMinimo = estimativaCorridaJson.getDesconto_reajustado_valor_minimo() ? "*" : "";
                                txtDescontoLabel.setText(getString(R.string.confirmarCorridaDesconto, estimativaCorridaJson.getPorcentagemDescontoString()) + simboloMinimo);
                                temDesconto = true;
                            } else
                                layDesconto.setVisibility(View.GONE);

                            boolean temCupom = false;
                            // The coupon label uses the code sent in the request, not a value from
                            // the response.
                            if (!Util.ehVazio(codigo_cupom)) {
                                txtCupomLabel.setText(getString(R.string.confirmarCorridaCupom, codigo_cupom));
                                temCupom = true;
                            } else
                                layCupom.setVisibility(View.GONE);

                            boolean temValorDetalheSolicitacao = estimativaCorridaJson.getSolicitacao_valor_detalhes() != null && estimativaCorridaJson.getSolicitacao_valor_detalhes().length > 0;
                            // With no coupon, discount or value details, the initial value would
                            // equal the final one, so it is hidden. The tariff row survives only
                            // if a tariff name exists.
                            if (!temCupom && !temDesconto && !temValorDetalheSolicitacao) {
                                txtValorInicialValue.setVisibility(View.GONE);
                                if (Util.ehVazio(estimativaCorridaJson.getTarifa_categoria_nome()))
                                    layTarifa.setVisibility(View.GONE);
                            }

                            txtTarifaNome.setText(estimativaCorridaJson.getTarifa_categoria_nome());

                            Float estimativa_valor = estimativaCorridaJson.getEstimativa_valor_sem_desconto();

                            // A without-discount value of zero falls back to the trip value.
                            // Example: without-discount 0.0 and trip 25.5 show 25.5 as the initial
                            // value.
                            if (estimativa_valor == 0)
                                estimativa_valor = estimativaCorridaJson.getEstimativa_valor_trajeto();

                            txtValorInicialValue.setText(Util.getCurrencyValue(estimativa_valor.toString(), clienteObj.getSiglaMoeda(), false));
                            // Discount and coupon amounts are shown as negatives by prefixing "-"
                            // to the formatted currency.
                            txtDescontoValue.setText("-" + Util.getCurrencyValue(estimativaCorridaJson.getDiferenca_desconto().toString(), clienteObj.getSiglaMoeda(), false));
                            txtCupomValue.setText("-" + Util.getCurrencyValue(estimativaCorridaJson.getDiferenca_cupom().toString(), clienteObj.getSiglaMoeda(), false));
                            txtValorValue.setText(Util.getCurrencyValue(estimativaCorridaJson.getEstimativa_valor().toString(), clienteObj.getSiglaMoeda(), false));

                            // Lists each extra value detail as a name/value row, or clears the
                            // list when there are none.
                            exibirDetalhesSolicitacao(estimativaCorridaJson.getSolicitacao_valor_detalhes());
                        }
                        else {
                            // With estimates disabled for the client, all price rows and the note
                            // are collapsed even on success.
                            layTarifa.setVisibility(View.GONE);
                            layDesconto.setVisibility(View.GONE);
                            layCupom.setVisibility(View.GONE);
                            layValor.setVisibility(View.GONE);
                            layCategoria.setVisibility(View.GONE);
                            txtEstimativaNota.setVisibility(View.GONE);
                        }

                        // Distance is formatted with one decimal and minutes with none.
                        String infoTextoKm = (Util.getNumberFormattedValue(estimativaCorridaJson.getEstimativa_km(), 1, false) + " " + getString(R.string.km));
                        String infoTextoMin = Util.getNumberFormattedValue(estimativaCorridaJson.getEstimativa_minutos(), 0, true) + " " + getString(R.string.min);

                        txtEstimativaKm.setText(infoTextoKm);
                        txtEstimativaMin.setText(infoTextoMin);

                        // The 300 ms delay lets the visibility changes go through a layout pass,
                        // so the positions and heights read by refreshMapPaddings are up to date
                        // before the route is drawn.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshMapPaddings();
                                desenharMarcadoresMapa();
                            }
                        }, 300);
                    } else {//em caso de validação de erro

                        // Only the first validation error's field is checked. "taxistas" and
                        // "filtros" get a dedicated error panel; any other field falls through to
                        // the generic handling.
                        ValidationErrors[] validationErrors = estimativaCorridaObj.getValidationErrors();

                        if(validationErrors != null && validationErrors.length > 0) {
                            boolean erroTratado = true;

                            // No-driver case: the server message is used as the title when
                            // present, otherwise a default string.
                            if("taxistas".equalsIgnoreCase(validationErrors[0].getField())) {
                                if(!Util.ehVazio(validationErrors[0].getMessage()))
                                    txtErroSolicitacaoTitulo.setText(validationErrors[0].getMessage());
                                else
                                    txtErroSolicitacaoTitulo.setText(R.string.nenhum_motorista_proximo);

                                txtErroSolicitacao.setText(R.string.nao_e_possivel_solicitar);
                            }
                            else if("filtros".equalsIgnoreCase(validationErrors[0].getField())) {
                                if(!Util.ehVazio(validationErrors[0].getMessage()))
                                    txtErroSolicitacaoTitulo.setText(validationErrors[0].getMessage());
                                else
                                    txtErroSolicitacaoTitulo.setText(R.string.nenhum_motorista_proximo_filtro);

                                txtErroSolicitacao.setText(R.string.altere_os_filtros);
                            }
                            else
                                erroTratado = false;

                            // A handled error replaces the estimate area with the error panel and
                            // disables confirming. The markers are still drawn so the route stays
                            // visible.
                            if (erroTratado) {
                                layErroSolicitacao.setVisibility(View.VISIBLE);
                                btnConfirmar.setEnabled(false);
                                layEstimativas.setVisibility(View.GONE);

                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshMapPaddings();
                                        desenharMarcadoresMapa();
                                    }
                                }, 100);

                                return;
                            }
                        }

                        // Any other failure with a message shows a warning and closes the screen
                        // when it is dismissed.
                        if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(ConfirmarCorridaActivity.this, msgErro, new ICallback() {
                                @Override
                                public void callback(String msgErro, Serializable objJson) {
                                    finish();
                                }
                            });

                            return;
                        }

                        // A failure without a message leaves the screen open, with the confirm
                        // button disabled and faded to 25% opacity.
                        btnConfirmar.setEnabled(false);
                        btnConfirmar.setAlpha(0.25f);
                    }
                } else {
                    // Same handling as the unhandled-error branch: close after a message when
                    // there is one, otherwise disable and fade the button.
                    if (!Util.ehVazio(msgErro)) {
                        Util.showMessageAviso(ConfirmarCorridaActivity.this, msgErro, new ICallback() {
                            @Override
                            public void callback(String msgErro, Serializable objJson) {
                                finish();
                            }
                        });

                        return;
                    }
                    btnConfirmar.setEnabled(false);
                    btnConfirmar.setAlpha(0.25f);
                }
            }
        });

        Intent it = getIntent();

        String agendamentoHora = it.getStringExtra(ChamarTaxiActivity.AGENDAMENTO_HORA);
        String agendamentoData = it.getStringExtra(ChamarTaxiActivity.AGENDAMENTO_DATA);
        String tipoPagamento = it.getStringExtra(ChamarTaxiActivity.TIPO_PAGAMENTO);
        // Defaults to 0 when the caller passed no discount percentage.
        Float percDesconto = it.getFloatExtra(ChamarTaxiActivity.DESCONTO_PERC, 0f);

        // Assigned before enviar is called, so the callback sees the coupon code even if it runs
        // during the send.
        codigo_cupom = it.getStringExtra(ChamarTaxiActivity.CODIGO_CUPOM);
        categoria_id = it.getIntExtra(ChamarTaxiActivity.CATEGORIA_ID, -1);

        EstimativaCorridaObj dadosEnvio = new EstimativaCorridaObj();
        // The origin coordinates are sent as strings; the stops list is sent whole as the
        // destinations.
        dadosEnvio.setLat_partida(enderecoOrigem.getLat().toString());
        dadosEnvio.setLng_partida(enderecoOrigem.getLng().toString());
        dadosEnvio.setLatlng_destinos(novaSolicitacaoSetupObj.getListaParadas());
        dadosEnvio.setData(agendamentoData);
        dadosEnvio.setHora(agendamentoHora);
        dadosEnvio.setTipoPagamento(tipoPagamento);
        dadosEnvio.setPercDesconto(percDesconto);
        dadosEnvio.setCliente_id(clienteObj.getClienteID());
        dadosEnvio.setCodigo_cupom(codigo_cupom);

        // The category is sent only when a non-negative id was passed; -1 means none.
        if (categoria_id != null && categoria_id >= 0)
            dadosEnvio.setCategoria_id(categoria_id);

        // Filters are loaded against the client's configured filters, and only the active ones go
        // into the request.
        FiltrosSolicitacaoSetupObj filtrosSolicitacaoSetupObj = FiltrosSolicitacaoSetupObj.carregar(this, clienteObj.getFiltros_solicitacao());

        dadosEnvio.setFiltros_solicitacao(filtrosSolicitacaoSetupObj.getFiltrosAtivos());

        estimativaCorridaService.enviar(dadosEnvio);
    }

    protected void inicializarMapa() {
        super.inicializarMapa();

        if (enderecoOrigem != null) {
            enderecoOrigem.getLatLng();
        }
    }

    /**
     * Adds the origin and stop markers, builds a curved route of short transparent segments and
     * animates their colour, then zooms to fit every point. It defers itself when the map
     * controller is missing.
     */
    public void desenharMarcadoresMapa() {

        // Without the controller the flag makes onMapReady call this method again later.
        if (!hasGoogleMapController()) {
            chamarDesenharMarcadores = true;
            return;
        }

        BitmapDescriptor iconePartida, iconeDestino;

        // Marker icons are rendered from layouts into bitmaps; the origin uses a different layout
        // than the stops.
        Bitmap bitmap = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker_two)).getBitmap();
        Bitmap bitmap_marcador_geral = ((BitmapDrawable) Util.generateMarker(this, R.layout.item_custom_marker)).getBitmap();

        iconePartida = BitmapDescriptorFactory.fromBitmap(bitmap);
        iconeDestino = BitmapDescriptorFactory.fromBitmap(bitmap_marcador_geral);

        GoogleMap mapa = getGoogleMapController();

        // Anchor 0.5/0.86 centres the icon horizontally and places the point 86% down the image on
        // the coordinate.
        MarkerOptions options = new MarkerOptions()
                .position(enderecoOrigem.getLatLng())
                .anchor(0.5f, 0.86f)
                .icon(iconePartida);

        mapa.addMarker(options);

        // One slot per stop plus one for the origin at index 0; these points drive the
        // zoom-to-fit.
        LatLng[] waypoints = new LatLng[novaSolicitacaoSetupObj.getListaParadas().size() + 1];
        int nPonto = 0;

        waypoints[nPonto] = enderecoOrigem.getLatLng();

        LatLng origemPolyline = enderecoOrigem.getLatLng();
        LatLng destinoPolyline;

        // Collects the points of every leg into one list for splitting into animated segments.
        LinkedList<LatLng> listaLatLngPolylines = new LinkedList<>();

        for (int i = 0; i < novaSolicitacaoSetupObj.getListaParadas().size(); i++) {
            EnderecoObj endereco = novaSolicitacaoSetupObj.getListaParadas().get(i);

            // A stop without coordinates logs the request as JSON and the memory figures, then
            // records an exception and shows an error that closes the screen. Markers already
            // added stay, and no route is drawn.
            if (endereco == null || endereco.getLatLng() == null) {
                CrashUtil.log("NovaSolicitacaoSetupObj: " + new Gson().toJson(novaSolicitacaoSetupObj));

                CrashUtil.log("ConfirmarCorridaActivity: totalMemory - " + Runtime.getRuntime().totalMemory());
                CrashUtil.log("ConfirmarCorridaActivity: maxMemory - " + Runtime.getRuntime().maxMemory());

                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);

                // Byte counts are divided by 1024 twice to log megabytes.
                CrashUtil.log("ConfirmarCorridaActivity: memória livre - " + (memoryInfo.availMem / (1024.0 * 1024.0)) + " MB");
                CrashUtil.log("ConfirmarCorridaActivity: memória máxima - " + (memoryInfo.totalMem / (1024.0 * 1024.0)) + "MB");
                CrashUtil.log("ConfirmarCorridaActivity: threshold - " + (memoryInfo.threshold / (1024.0 * 1024.0)) + " MB");

                CrashUtil.logException(new Exception("ConfirmarCorridaActivity: Endereço nulo ou com LatLng nula"));

                exibirErroDestinoInvalido();
                return;
            }

            destinoPolyline = endereco.getLatLng();
            // getPolyline returns points from a leg's end back to its start, and each leg is
            // prepended. With two stops the list runs stop2…stop1 followed by stop1…origin, so it
            // goes from the last stop back to the origin.
            listaLatLngPolylines.addAll(0, this.getPolyline(origemPolyline, destinoPolyline).getPoints());

            // nPonto advances before storing, so stop i lands in waypoints[i + 1] after the
            // origin.
            nPonto++;
            origemPolyline = endereco.getLatLng();

            waypoints[nPonto] = endereco.getLatLng();

            MarkerOptions optionsDestino = new MarkerOptions()
                    .position(endereco.getLatLng())
                    .anchor(0.5f, 0.86f)
                    .icon(iconeDestino);

            mapa.addMarker(optionsDestino);
        }

        final LinkedList<Polyline> listaPoly = new LinkedList<>();
        PolylineOptions polylineOptions = new PolylineOptions();

        for (LatLng ponto: listaLatLngPolylines) {
            // Once a segment holds four points, the current point is added as its fifth and the
            // segment is flushed; the same point then starts the next segment, so the pieces join.
            // Example: points p0..p9 give segments p0–p4, p4–p8 and p8–p9.
            if (polylineOptions.getPoints().size() >= 4) {
                polylineOptions.add(ponto);
                polylineOptions.width(15);
                // Segments start transparent and are revealed by the animator below.
                polylineOptions.color(Color.TRANSPARENT);
                polylineOptions.startCap(new RoundCap()).endCap(new RoundCap());
                listaPoly.add(mapa.addPolyline(polylineOptions));
                polylineOptions = new PolylineOptions();
            }

            polylineOptions.add(ponto);
        }

        // Flushes the remaining points; this runs even with no stops, adding one polyline that may
        // be empty.
        polylineOptions.width(15);
        polylineOptions.color(Color.TRANSPARENT);
        polylineOptions.startCap(new RoundCap()).endCap(new RoundCap());
        listaPoly.add(mapa.addPolyline(polylineOptions));

        // Runs the reveal once per stop plus repeats: with 2 stops each run lasts 1200 ms and is
        // repeated twice, after a 600 ms start delay.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setRepeatCount(novaSolicitacaoSetupObj.getListaParadas().size());
        valueAnimator.setDuration(600 * novaSolicitacaoSetupObj.getListaParadas().size());
        valueAnimator.setStartDelay(600);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Kept across updates so each frame resumes colouring where the last one stopped
            // instead of looping from zero.
            public int lastFractionIndex = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animacao) {
                float fraction = animacao.getAnimatedFraction();

                // Colours segments from the end of listaPoly backwards, so the reveal starts at
                // the origin and moves toward the last stop. Example: 50 segments at fraction 0.3
                // colour indices 49 down to 35.
                for (int i = lastFractionIndex; i < listaPoly.size() * fraction; i++) {
                    listaPoly.get(listaPoly.size() - 1 - i).setColor(StyleUtil.getThemeColorPrimary(ConfirmarCorridaActivity.this));

                    lastFractionIndex = i;
                }
            }
        });

        valueAnimator.start();

        zoomSpan(0, waypoints);
    }

    /**
     * Fits the map to the waypoints, retrying with growing delays when the call throws, for
     * example before the map has a size. Delays go 0, 100, 110, 121 … 372 (16 tries); the next
     * value, 409, is over 400 and stops the retries.
     */
    private void zoomSpan(int delay, LatLng[] waypoints) {
        if (delay > 400) return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Half the marker width is used as the margin so markers at the edge are not
                    // cut off.
                    int margin = (int) (getResources().getDimension(R.dimen.custom_marker_width) / 2);
                    GPSDataObj.zoomSpan(waypoints, getGoogleMapController(), margin, 0, true, false);
                }
                catch (Exception e) {
                    int newDelay = (delay == 0) ? 100 : (int) (delay * 1.1);
                    zoomSpan(newDelay, waypoints);
                }
            }
        }, delay);
    }

    public TextView getTxtCupomLabel() {
        return txtCupomLabel;
    }

    public void setTxtCupomLabel(TextView txtCupomLabel) {
        this.txtCupomLabel = txtCupomLabel;
    }

    /**
     * Each tap toggles the saved state of the given address and then refreshes every heart icon on
     * screen, not just the tapped one.
     */
    private View.OnClickListener favoriteListener(final EnderecoObj endereco) {
        return v -> {
            if (isFavorite(endereco)) {
                excluirEnderecoFavorito(endereco, (s, serializable) -> updateIconesFavoritos());
            }
            else {
                favoritarEndereco(endereco, (s, serializable) -> updateIconesFavoritos());
            }
        };
    }

    private void excluirEnderecoFavorito(EnderecoObj endereco, ICallback callback) {
        // An empty result means the address is not saved, so there is nothing to delete and no
        // request is made.
        String idEndereco = EnderecoUtil.isMeuEndereco(this, endereco);

        if (Util.ehVazio(idEndereco))
            return;

        this.excluirMeuEnderecoService = new ExcluirEnderecoService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                // The response is handled through the handler. The caller's callback runs on
                // success, or on failure only when a message exists; a failure without a message
                // leaves the icons unchanged.
                ConfirmarCorridaActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resposta != null && ((ExcluirEnderecoObj) resposta).isSuccess()) {
                            callback.callback(null, true);
                        } else {
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(ConfirmarCorridaActivity.this, msgErro);

                                callback.callback(null, null);
                            }
                        }
                    }
                });
            }
        });

        // Only the part before the first "#" is sent as the address id.
        String[] infos = idEndereco.split("#");
        idEndereco = infos[0];

        // Uses the token loaded in onResume, so this assumes onResume has already run.
        ExcluirEnderecoObj excluirMeuEndereco = new ExcluirEnderecoObj(configObj.getToken(), clienteObj.getClienteID(), idEndereco);

        // The send itself is posted to the handler instead of running inside the click.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConfirmarCorridaActivity.this.excluirMeuEnderecoService.enviar(excluirMeuEndereco);
            }
        });
    }

    /**
     * Saves the address with no nickname and no id. MeuEnderecoObj and Cidade are inner classes,
     * so each needs an enclosing TratarEnderecoObj instance to be created.
     */
    private void favoritarEndereco(EnderecoObj endereco, ICallback callback) {
        TratarEnderecoObj parent = new TratarEnderecoObj();

        TratarEnderecoObj.MeuEnderecoObj meuEndereco = parent.new MeuEnderecoObj();

        this.tratarMeuEnderecoService = new TratarEnderecoService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resposta != null && ((TratarEnderecoObj) resposta).isSuccess()) {
                            callback.callback(null, true);
                        } else {
                            if (!Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(ConfirmarCorridaActivity.this, msgErro);

                                callback.callback(null, null);
                            }
                        }
                    }
                });
            }
        });

        TratarEnderecoObj tratarMeuEndereco = new TratarEnderecoObj();
        // The user id field carries the FCM config token.
        tratarMeuEndereco.setUser_id(this.configObj.getToken());

        meuEndereco.setApelido(null);
        meuEndereco.setId(null);
        meuEndereco.setBairro(endereco.getBairro());
        meuEndereco.setCep(endereco.getCep());
        meuEndereco.setCliente_id(clienteObj.getClienteID());
        meuEndereco.setComplemento(endereco.getComplemento());
        // The street with number is passed through addressCompressor with a limit of 100.
        meuEndereco.setEndereco(Util.addressCompressor(endereco.recuperarLogradouroComNumero(), 100));
        meuEndereco.setLat(endereco.getLat());
        meuEndereco.setLng(endereco.getLng());

        TratarEnderecoObj childCidade = new TratarEnderecoObj();
        TratarEnderecoObj.Cidade cidade = childCidade.new Cidade();
        cidade.setNome_cidade(endereco.getCidade());

        meuEndereco.setCidade(cidade);

        tratarMeuEndereco.setEndereco(meuEndereco);

        this.tratarMeuEnderecoService.enviar(tratarMeuEndereco);
    }

    /**
     * Re-checks the origin icon, then each stop row, finding the stop through the internal id
     * stored in the row's tag by updateEnderecosDestinos.
     */
    private void updateIconesFavoritos() {
        EnderecoObj enderecoObj = enderecoOrigem;

        this.verificarEnderecoFavorito(enderecoObj, imgIconOrigem);

        for (int i = 0; i < layEnderecosDestinos.getChildCount(); i++) {
            View linhaEndereco = layEnderecosDestinos.getChildAt(i);
            Integer idEndereco = (Integer) linhaEndereco.getTag();

            ImageView imgFavorito = linhaEndereco.findViewById(R.id.imgEnderecoFavorito);
            enderecoObj = this.novaSolicitacaoSetupObj.getParada(idEndereco);

            this.verificarEnderecoFavorito(enderecoObj, imgFavorito);
        }
    }

    /**
     * An address counts as favorite when EnderecoUtil returns a non-empty id for it.
     */
    private boolean isFavorite(EnderecoObj endereco) {
        return !Util.ehVazio(EnderecoUtil.isMeuEndereco(this, endereco));
    }

    private void verificarEnderecoFavorito(EnderecoObj endereco, ImageView imgFavorito) {
        if (isFavorite(endereco))
            imgFavorito.setImageResource(R.drawable.ic_favorite_full);
        else
            imgFavorito.setImageResource(R.drawable.ic_favorite);
    }

    /**
     * Computes map padding from panel positions. It runs from onMapReady, possibly before
     * inicializarView has bound these views, so it looks them up itself and does nothing if any is
     * still missing.
     */
    private void refreshMapPaddings() {
        if (layMainView == null)
            layMainView = findViewById(R.id.layMainView);
        if (layConfirmar == null)
            layConfirmar = findViewById(R.id.layConfirmar);
        if (layEstimativas == null)
            layEstimativas = findViewById(R.id.layEstimativas);
        if (layDetalhesValoresCorrida == null)
            layDetalhesValoresCorrida = findViewById(R.id.layDetalhesValoresCorrida);
        if (layErroSolicitacao == null)
            layErroSolicitacao = findViewById(R.id.layErroSolicitacao);

        if (layMainView == null ||
            layConfirmar == null ||
            layEstimativas == null ||
            layDetalhesValoresCorrida == null ||
            layErroSolicitacao == null)
            return;

        int minimumHeight;
        // The bottom padding is the distance from the top of the visible bottom panel to the
        // bottom of the main view. That panel is the error panel, the price details, or the
        // confirm area, in that priority. Example: main view height 1800 at y 0 with details at y
        // 1200 gives 600.
        if (layErroSolicitacao.getVisibility() == View.VISIBLE)
            minimumHeight = (int) (layMainView.getHeight() - (layErroSolicitacao.getY() - layMainView.getY()));
        else if (this.clienteObj != null && clienteObj.getExibir_estimativa_corrida())
            minimumHeight = (int) (layMainView.getHeight() - (layDetalhesValoresCorrida.getY() - layMainView.getY()));
        else
            minimumHeight = (int) (layMainView.getHeight() - (layConfirmar.getY() - layMainView.getY()));

        // The top value is the bottom edge of the estimates bar plus one marker width plus the
        // navbar size, so markers are not drawn under that bar.
        int marginHeight = (int) (layEstimativas.getY() + layEstimativas.getHeight() + getResources().getDimension(R.dimen.custom_marker_width) + getResources().getDimension(R.dimen.navbar_size));

        updateMapPadding(marginHeight, minimumHeight);
    }

    /**
     * Clears the detail container before the null check, so old rows disappear even when the new
     * response has no details.
     */
    private void exibirDetalhesSolicitacao(EstimativaCorridaObj.SolicitacaoValorDetalhe... solicitacaoValorDetalhes) {
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup layContainer = findViewById(R.id.layAcaoMinhasCorridas);
        String siglaMoeda = clienteObj.getSiglaMoeda();

        layContainer.removeAllViews();

        if (solicitacaoValorDetalhes == null)
            return;

        for (EstimativaCorridaObj.SolicitacaoValorDetalhe svd : solicitacaoValorDetalhes) {
            // Inflated with the container as parent but not attached, so the row gets the
            // container's layout params and is added explicitly below.
            View layItem = inflater.inflate(R.layout.item_solicitacao_valor_detalhe, layContainer, false);

            TextView txtNome = layItem.findViewById(R.id.txtNome);
            TextView txtValor = layItem.findViewById(R.id.txtValor);

            txtNome.setText(svd.getNome());
            txtValor.setText(Util.getCurrencyValue(svd.getValor().toString(), siglaMoeda, false));

            layContainer.addView(layItem);
        }
    }

    /**
     * Builds a circular arc between two points whose bulge is set by curve. With chord d, the
     * radius is (c²+1)d/(4c) and the centre sits (1−c²)d/(4c) from the midpoint. Example: c 0.5
     * and d 1000 m give radius 625 and offset 375, and 375² + 500² = 625², so the circle passes
     * through both ends.
     */
    public PolylineOptions getCurvedPolylineOptions(LatLng start, LatLng end, double curve) {
        double distance = SphericalUtil.computeDistanceBetween(start, end);
        double heading = SphericalUtil.computeHeading(start, end);
        LatLng midpoint = SphericalUtil.computeOffset(start, distance * 0.5, heading);

        double gamma = curve * curve;
        double r = (gamma + 1.0) * distance * 0.5 / (2.0 * curve);
        double offset = (1.0 - gamma) * distance * 0.5 / (2.0 * curve);

        // The centre is moved perpendicular to the chord; the side depends on whether the heading
        // exceeds 40 degrees.
        LatLng center = SphericalUtil.computeOffset(midpoint, offset, ((heading > 40.0) ? heading + 90.0 : heading - 90.0));

        PolylineOptions polylineOpts = new PolylineOptions();

        double startHeading = SphericalUtil.computeHeading(center, start);
        double endHeading = SphericalUtil.computeHeading(center, end);

        double sectionSize = endHeading - startHeading;
        int samples = 1000;
        double stepSize = sectionSize / samples;

        // 1000 samples from the start heading toward the end heading; the end point itself is not
        // added because i stops before samples.
        for (int i = 0; i < samples; i++) {
            LatLng point = SphericalUtil.computeOffset(center, r, startHeading + stepSize * i);
            polylineOpts.add(point);
        }

        return polylineOpts
                .width(10)
                .color(StyleUtil.getThemeColorPrimary(this))
                .geodesic(false);
    }

    /**
     * Returns a 90-degree circular arc from end to start, in that order, which
     * desenharMarcadoresMapa relies on when prepending legs.
     */
    public PolylineOptions getPolyline(LatLng start, LatLng end) {
        PolylineOptions polylineOptions = new PolylineOptions();

        int quant = 100;
        double angle = 45;
        double radAngle = Math.PI / 180 * angle;

        // Half the chord over sin 45° gives the radius, and radius·cos 45° equals the half chord
        // as the centre offset. Example: ends 2000 m apart give half 1000, radius about 1414 and
        // offset 1000.
        double distance = SphericalUtil.computeDistanceBetween(start, end) / 2;
        double radius = distance / Math.sin(radAngle);

        double offset = radius * Math.cos(radAngle);
        double heading = SphericalUtil.computeHeading(start, end);

        LatLng midpoint = SphericalUtil.computeOffset(start, distance, heading);

        // The arc bulges to one side or the other depending on whether start lies east of end, by
        // flipping the perpendicular direction and the sweep.
        double diff = 1;
        if ((start.longitude - end.longitude) > 0)
            diff *= -1;

        LatLng circleCenter = SphericalUtil.computeOffset(midpoint, offset, heading + 90 * diff);

        polylineOptions.add(end);

        double endHeading = SphericalUtil.computeHeading(circleCenter, end);

        // 100 steps of 0.9 degrees sweep the 90-degree angle the chord subtends at the centre; the
        // final start point closes the arc.
        double deltaHeading = 90.0 / quant;

        for (int i = 0; i < quant; i++) {
            LatLng point = SphericalUtil.computeOffset(circleCenter, radius,  endHeading + diff * -1 * (deltaHeading * i));
            polylineOptions.add(point);
        }

        polylineOptions.add(start);

        return polylineOptions;
    }

    /**
     * Returns RESULT_CANCELED to the caller and fades out instead of using the default transition.
     */
    private void voltar() {
        setResult(MainPassageiroActivity.RESULT_CANCELED);

        finish();

        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
    }

    /**
     * Shown when a stop has no coordinates; dismissing the dialog cancels back to the caller.
     */
    private void exibirErroDestinoInvalido() {
        Util.showMessage(this, R.string.erroinesperado, 0, R.string.enderecoDestinoIncompleto, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable objJson) {
                voltar();
            }
        });
    }
}
