/*
 * Shows the details of one finished ride passed in as external data, on top of the ratings-detail
 * screen whose rating widgets it hides. It fills the status, fare, payment method, discount,
 * coupon, wallet, extra-charge and cashback rows, and fills the origin and destination stars when
 * a saved favourite matches their coordinates. Tapping a star sends the address through
 * TratarEnderecoService. The receipt link opens VisualizacaoReciboFragment, whose download action
 * starts BaixarReciboCorridaService, listens for the DownloadManager completion broadcast while
 * polling the download through the handler, and shares the PDF on success. The lost-items entry
 * chains two requests, for lost-item reports and then finished-ride history, caches both in fields
 * and launches ObjetosPerdidosActivity, whose result replaces the cached reports.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentContainerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.BaixarReciboCorridaService;
import br.com.zalmetro.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.zalmetro.passenger.drivermachine.servico.OcorrenciasObjetosPerdidosService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MinhasCorridasDetalhesActivity extends MinhasAvaliacoesDetalheActivity {

    /**
     * Delay before the first status poll of a receipt download and between later polls: 1000 * 10
     * = 10,000 ms.
     */
    private static final int DOWNLOAD_RETRY_TIMEOUT = 1000 * 10; //10s

    /**
     * Loaded in onCreate; supplies the client id, currency symbol and the lost-item permission
     * flag used while filling the screen.
     */
    private ClienteSetupObj clienteObj;
    /**
     * Loaded in onCreate; its token is sent as user_id in favourite-address requests.
     */
    private FcmConfigObj configObj;

    private TextView txtStatus;
    private TextView txtValorFinal;
    private TextView txtTipoPagamento;
    private TextView txtLabelDesconto;
    private TextView txtDesconto;
    private TextView txtLabelCupom;
    private TextView txtCupom;
    private TextView txtLabelRecibo;
    private TextView txtVerRecibo;
    private TextView txtLabelSaldoUtilizado;
    private TextView txtValorSaldoUtilizado;
    private TextView txtAjuda;
    private TextView txtCashback;
    private ImageView imgEstrelaOrigem;
    private ImageView imgEstrelaDestino;
    private RelativeLayout laySaldoUtilizado;
    private ConstraintLayout clObjetosPerdidos;
    private ConstraintLayout clGanhoCashback;
    private FragmentContainerView containerVerRecibo;

    private View dividerOne;
    private View dividerTwo;
    private View dividerSaldoUtilizado;
    private View dividerCupom;

    /**
     * Created in onCreate with the no-argument constructor, so posted runnables run on the thread
     * that created the activity; it carries the receipt-download polling.
     */
    private Handler handler;
    /**
     * Registered only when the user asks for a receipt download, and unregistered in onDestroy
     * once the service holds a download id.
     */
    private BroadcastReceiver onReciboBaixado;
    /**
     * Kept in a field so that the same instance can be passed to removeCallbacks when the download
     * completes.
     */
    private Runnable verificarDownloadRunnable;
    /**
     * Progress dialog for the lost-items and history requests, managed only by
     * exibirProgressDialog and ocultarProgressDialog.
     */
    private ProgressDialog pdCarregando;
    /**
     * Progress dialog for the receipt download; created on the first download and set back to null
     * whenever it is dismissed.
     */
    private ProgressDialog pdBaixandoRecibo;

    private TratarEnderecoService tratarEnderecoService;
    private HistoricoCorridasFinalizadasService historicoService;
    private BaixarReciboCorridaService service;
    private OcorrenciasObjetosPerdidosService objetosPerdidosService;

    /**
     * Ride shown on screen, set by setExternalData; most methods here dereference it without a
     * null check.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida;
    /**
     * Finished-ride history cache; null until the first successful history request, and never
     * cleared after that.
     */
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;
    /**
     * This ride's lost-item reports; null until fetched, then replaced by whatever
     * ObjetosPerdidosActivity returns.
     */
    private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos;

    private ActivityResultLauncher<Intent> objetosPerdidosResultLauncher;

    /**
     * Created on the first receipt request and added to containerVerRecibo once; later requests
     * reuse it and only hide or show the container.
     */
    private VisualizacaoReciboFragment reciboFragment;

    /**
     * Shared by both star icons and dispatches on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();

            if(id == R.id.imgEstrelaOrigem){

                // The callback receives a non-null response only when the save succeeds; the star
                // is then filled and disabled.
                favoritarEndereco(corrida, true, new ICallback() {
                    @Override
                    public void callback(String msgError, Serializable response) {
                        if(response != null){
                            setAddressView(imgEstrelaOrigem, true);
                        }
                    }
                });

            }else if(id == R.id.imgEstrelaDestino){

                // A ride without destination coordinates has nothing to save, so the tap is
                // ignored and the star stays unchanged.
                if(corrida.getLat_destino() == null || corrida.getLng_destino() == null){
                    return;
                }

                favoritarEndereco(corrida, false, new ICallback() {
                    @Override
                    public void callback(String msgError, Serializable response) {
                        if(response != null){
                            setAddressView(imgEstrelaDestino, true);
                        }
                    }
                });

            }else if(id == R.id.btnAcaoMinhasCorridas){
                contestarCobranca();
            }
        }
    };

    /**
     * Sets up the configuration, the receipt receiver, the polling runnable, the handler and the
     * result launcher used by later callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.configObj = FcmConfigObj.carregar(this);
        this.clienteObj = ClienteSetupObj.carregar(this);

        // Delegates to verificarReciboBaixado, which filters out downloads that are not this
        // activity's receipt.
        onReciboBaixado = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                verificarReciboBaixado(intent);
            }
        };

        verificarDownloadRunnable = this::verificarDownload;

        handler = new Handler();

        // Activity-result launchers must be registered before the activity is started, hence here.
        // A cancelled result, or one without data, keeps the current cache.
        objetosPerdidosResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                    if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                        objetosPerdidos = (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]) result.getData().getSerializableExtra("INTENT_RESULT");
                    }
                }
        );
    }

    /**
     * Restores the coloured status bar and unregisters the receipt receiver only once the service
     * reports a download id of zero or more.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ManagerUtil.setStatusBarColorida(this);
        if(service != null && service.getDownloadId() >= 0){
            unregisterReceiver(onReciboBaixado);
        }
    }

    /**
     * When the receipt overlay is open, back only hides it and restores the coloured status bar
     * that exibirReciboFragment made transparent; otherwise the activity closes normally.
     */
    @Override
    public void onBackPressed() {
        if(containerVerRecibo.getVisibility() == View.VISIBLE) {
            containerVerRecibo.setVisibility(View.GONE);
            ManagerUtil.setStatusBarColorida(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the parent screen's message, rating-check and call widgets, binds this screen's views,
     * applies the custom fonts and wires the stars and the receipt link.
     */
    @Override
    protected void inicializarView() {
        super.inicializarView();
        findViewById(R.id.txtLabelMensagem).setVisibility(View.GONE);
        findViewById(R.id.txtMensagem).setVisibility(View.GONE);
        findViewById(R.id.imgCheckAval).setVisibility(View.GONE);
        findViewById(R.id.txtCheckAval).setVisibility(View.GONE);
        findViewById(R.id.txtCheckAval).setVisibility(View.GONE);
        findViewById(R.id.btnChamar).setVisibility(View.GONE);

        TextView txtLabelStatus = (TextView)findViewById(R.id.txtLabelStatus);
        TextView txtLabelValorFinal = (TextView)findViewById(R.id.txtLabelValorFinal);
        TextView txtLabelTipoPag = (TextView)findViewById(R.id.txtLabelTipoPagamento);

        this.txtStatus = (TextView)findViewById(R.id.txtStatus);
        this.txtValorFinal = (TextView)findViewById(R.id.txtValorFinal);
        this.txtTipoPagamento = (TextView)findViewById(R.id.txtTipoPagamento);
        this.txtLabelDesconto = (TextView)findViewById(R.id.txtLabelDesconto);
        this.txtDesconto = (TextView)findViewById(R.id.txtDesconto);
        this.txtLabelCupom = (TextView)findViewById(R.id.txtLabelCupom);
        this.txtCupom = (TextView)findViewById(R.id.txtCupom);
        this.txtLabelRecibo = (TextView)findViewById(R.id.txtLabelRecibo);
        this.txtVerRecibo = (TextView)findViewById(R.id.txtVerRecibo);
        this.txtLabelSaldoUtilizado = (TextView)findViewById(R.id.txtLabelSaldoUtilizado);
        this.txtValorSaldoUtilizado = (TextView) findViewById(R.id.txtValorSaldoUtilizado);
        this.txtAjuda = (TextView) findViewById(R.id.txtAjuda);


        this.dividerOne = findViewById(R.id.divider_tipo_pagamento);
        this.dividerTwo = findViewById(R.id.divider_desconto);
        this.dividerSaldoUtilizado = findViewById(R.id.dividerSaldoUtilizado);
        this.dividerCupom = findViewById(R.id.dividerCupom);

        this.imgEstrelaOrigem = (ImageView) findViewById(R.id.imgEstrelaOrigem);
        this.imgEstrelaDestino = (ImageView) findViewById(R.id.imgEstrelaDestino);

        this.laySaldoUtilizado = (RelativeLayout) findViewById(R.id.laySaldoUtilizado);
        this.clObjetosPerdidos = findViewById(R.id.clObjetosPerdidos);
        this.containerVerRecibo = findViewById(R.id.containerVerRecibo);

        this.clGanhoCashback = findViewById(R.id.clGanhoCashback);
        this.txtCashback = findViewById(R.id.txtCashback);

        Typeface fonteBold = Util.getCustomFontBold(this);
        Typeface fonteMed = Util.getCustomFontMedium(this);

        txtLabelStatus.setTypeface(fonteMed);
        // The values use the medium font family with the bold typeface's style flag, while the
        // labels use plain medium.
        txtStatus.setTypeface(fonteMed, fonteBold.getStyle());

        txtLabelValorFinal.setTypeface(fonteMed);
        txtValorFinal.setTypeface(fonteMed, fonteBold.getStyle());

        txtLabelTipoPag.setTypeface(fonteMed);
        txtTipoPagamento.setTypeface(fonteMed, fonteBold.getStyle());

        this.txtLabelDesconto.setTypeface(fonteMed);
        this.txtDesconto.setTypeface(fonteMed, fonteBold.getStyle());

        this.txtLabelCupom.setTypeface(fonteMed);
        this.txtCupom.setTypeface(fonteMed, fonteBold.getStyle());

        this.txtLabelSaldoUtilizado.setTypeface(fonteMed);
        this.txtValorSaldoUtilizado.setTypeface(fonteMed, fonteBold.getStyle());

        this.txtLabelRecibo.setTypeface(fonteMed);
        // ORing in the underline flag keeps the paint flags the view already has.
        this.txtVerRecibo.setPaintFlags(txtVerRecibo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.txtVerRecibo.setTypeface(fonteMed, fonteBold.getStyle());
        StyleUtil.corrigirContrasteTexto(this, txtVerRecibo);

        this.imgEstrelaOrigem.setOnClickListener(onClickListener);
        this.imgEstrelaDestino.setOnClickListener(onClickListener);
        this.txtVerRecibo.setOnClickListener(v -> exibirReciboFragment());
    }

    /**
     * Coming back with the overlay still visible, such as returning from the share sheet, re-runs
     * exibirReciboFragment. Because the fragment field is already set, this only rebinds the ride
     * and re-applies the transparent status bar.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(containerVerRecibo.getVisibility() == View.VISIBLE && corrida != null){
            exibirReciboFragment();
        }
    }

    /**
     * The cast expects a CorridaFinalizadaJson; any other Serializable throws ClassCastException
     * here.
     */
    @Override
    protected void setExternalData(Serializable data) {
        this.corrida = (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson) data;
    }

    /**
     * Requires corrida to be set already, because getId is called on it directly.
     */
    @Override
    protected String getSolicitacaoId() {
        return corrida.getId();
    }

    /**
     * Every step is skipped when corrida is null. Rows whose value is absent are hidden together
     * with their dividers rather than shown empty.
     */
    @Override
    public void preencherTela() {

        super.preencherTela();

        if(corrida != null) {
            String status = corrida.getStatus_solicitacao();

            // A status value outside finished, not served and cancelled is shown as in progress.
            if (status.equals(StatusSolicitacaoEnum.FINALIZADO.getData())) {
                txtStatus.setText(R.string.status_corrida_finalizada);

                // The lost-items entry and its help text appear only for finished rides, and only
                // when the client setup allows it.
                if(clienteObj.isPermitirInformarObjetoPerdido()){
                    txtAjuda.setVisibility(View.VISIBLE);
                    clObjetosPerdidos.setVisibility(View.VISIBLE);
                    clObjetosPerdidos.setOnClickListener(v -> obterObjetosPerdidos());
                }

            } else if (status.equals(StatusSolicitacaoEnum.NAO_ATENDIDO.getData())) {
                txtStatus.setText(R.string.status_corrida_nao_atendida);
            } else if(status.equals(StatusSolicitacaoEnum.CANCELADO.getData())){
                txtStatus.setText(R.string.status_corrida_cancelada);
            } else {
                txtStatus.setText(R.string.status_corrida_em_andamento);
            }

            // A null fare hides both the fare row and its divider.
            Double valorString = corrida.getValor_corrida();
            if (valorString != null) {
                String valor = Util.getCurrencyValue(String.valueOf(valorString), clienteObj.getSiglaMoeda(),false);
                txtValorFinal.setText(valor);
            } else {
                findViewById(R.id.layValorFinal).setVisibility(View.GONE);
                findViewById(R.id.divider_valor_final).setVisibility(View.GONE);
            }

            // The wallet amount arrives as a string; an empty value hides its row and divider.
            String saldoAppUtilizado = corrida.getValorCarteiraCreditos();
            if (!Util.ehVazio(saldoAppUtilizado)) {
                String valorSaldoApp = Util.getCurrencyValue(saldoAppUtilizado, clienteObj.getSiglaMoeda(), false);
                txtValorSaldoUtilizado.setText(valorSaldoApp);
            } else {
                laySaldoUtilizado.setVisibility(View.GONE);
                dividerSaldoUtilizado.setVisibility(View.GONE);
            }

            // In-app card payments with both a brand and last digits show as brand, four middle
            // dots and the digits. Other types use the enum's display name. A null type logs to
            // CrashUtil and leaves the label empty.
            String tipoPag = "";
            if (corrida.getTipo_pagamento() != null) {
                if (TipoPagamentoEnum.CARTAO_APP.getData().equals(corrida.getTipo_pagamento())
                        && corrida.getCartaoInfo() != null
                        && !Util.ehVazio(corrida.getCartaoInfo().getUltimosDigitos())
                        && !Util.ehVazio(corrida.getCartaoInfo().getOperadora())) {
                    tipoPag = corrida.getCartaoInfo().getOperadora() + " \u00b7\u00b7\u00b7\u00b7 " + corrida.getCartaoInfo().getUltimosDigitos();
                } else {
                    tipoPag = TipoPagamentoEnum.getNomeForTipoPag(this, corrida.getTipo_pagamento());
                }
            } else {
                CrashUtil.log("OS " + corrida.getId() + "com tipo_pagamento nulo");
                CrashUtil.logException(new Exception("OS do histórico com tipo_pagamento nulo"));
            }

            // Applies only when both a wallet amount and a fare exist. With fare 20.0 and wallet
            // "20.0" the label becomes the balance string alone. With wallet "5.0" the lowercased
            // method name goes to formatarPagamentoComSaldo instead. A non-numeric wallet string
            // makes parseDouble throw NumberFormatException.
            if (!Util.ehVazio(saldoAppUtilizado) && valorString != null) {
                double valorSaldoApp = Double.parseDouble(saldoAppUtilizado);
                // The Double fare is unboxed, so this compares the numeric values.
                if (valorString == valorSaldoApp) {
                    tipoPag = getString(R.string.saldo);
                } else {
                    tipoPag = TipoPagamentoObj.formatarPagamentoComSaldo(this, tipoPag.toLowerCase());
                }
            }

            txtTipoPagamento.setText(tipoPag);

            // A null discount hides the first divider and both discount views.
            if (corrida.getValor_desconto() != null) {
                String desconto = Util.getCurrencyValue(String.valueOf(corrida.getValor_desconto()), clienteObj.getSiglaMoeda(),false);
                txtDesconto.setText(desconto);
            } else {
                setVisibility(false, dividerOne, txtLabelDesconto, txtDesconto);
            }

            if (corrida.getValor_cupom() != null) {
                // The coupon text is the formatted amount followed by a space and the coupon code.
                String cupom = Util.getCurrencyValue(String.valueOf(corrida.getValor_cupom()), clienteObj.getSiglaMoeda(),false) + " " + corrida.getCodigo_cupom();
                txtCupom.setText(cupom);
            } else {
                setVisibility(false, dividerTwo, txtLabelCupom, txtCupom);
            }

            // The receipt label, link and their divider are shown only for finished rides.
            boolean isFinalizado = StatusSolicitacaoEnum.FINALIZADO.getData().equals(corrida.getStatus_solicitacao());

            setVisibility(isFinalizado, dividerCupom, txtLabelRecibo, txtVerRecibo);

            // A matching favourite makes the star filled and disabled, so the same address cannot
            // be saved twice from here.
            setAddressView(imgEstrelaOrigem, isFavorite(corrida.getLat_partida(), corrida.getLng_partida()));

            if(corrida.getLat_destino() != null && corrida.getLng_destino() != null){
                setAddressView(imgEstrelaDestino, isFavorite(corrida.getLat_destino(), corrida.getLng_destino()));
            }

            // Extra value lines are added only when the array is non-empty.
            if(corrida.getSolicitacaoValorDetalhes() != null && corrida.getSolicitacaoValorDetalhes().length > 0){
                exibirDetalhesSolicitacao(corrida.getSolicitacaoValorDetalhes());
            }

            // Cashback appears only when it is positive. String.format uses the default locale, so
            // symbol "R$" and 3.5 give "R$3.50" under an English locale.
            if(corrida.getValorCashback() != null && corrida.getValorCashback() > 0){
                clGanhoCashback.setVisibility(View.VISIBLE);
                String cashback = String.format("%s%.2f", clienteObj.getSiglaMoeda(), corrida.getValorCashback());
                txtCashback.setText(String.format(getString(R.string.voce_ganhou_na_carteira), cashback));
            } else {
                clGanhoCashback.setVisibility(View.GONE);
            }
        }
    }

    private void setVisibility(boolean visibility, View... views){
        for(View v : views){
            v.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when EnderecoUtil returns a saved favourite for these coordinates.
     */
    private boolean isFavorite(double lat, double lng){
        return EnderecoUtil.getFavoritoPeloLatLng(this, lat, lng) != null;
    }

    /**
     * Filled icon and disabled for a favourite; outline icon and enabled otherwise.
     */
    private void setAddressView(ImageView imageView, boolean isFavorite){
        imageView.setImageResource(isFavorite ? R.drawable.ic_favorite_full : R.drawable.ic_favorite);
        imageView.setEnabled(!isFavorite);
    }

    /**
     * Copies the origin or destination fields of the ride into a favourite-address request. On
     * success the caller's callback gets (null, true). On a failure with a message it shows the
     * message and gets (null, null). A failure without a message produces no callback.
     */
    private void favoritarEndereco(HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida, boolean tratarPartida, ICallback callback){

        TratarEnderecoObj.MeuEnderecoObj e = new TratarEnderecoObj().new MeuEnderecoObj();

        // This local handler shadows the field and is bound to the calling thread, which is the UI
        // thread when reached from a star click. The service result is therefore re-posted there
        // before any view is touched.
        Handler handler = new Handler();

        // Each call builds a new service and replaces the field.
        tratarEnderecoService = new TratarEnderecoService(this, new ICallback() {
            @Override
            public void callback(String msgError, Serializable response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = response != null ? ((TratarEnderecoObj) response).isSuccess() : false;
                        if (success) {
                            callback.callback(null, true);
                        } else if(!Util.ehVazio(msgError)) {
                            Util.showMessageAviso(MinhasCorridasDetalhesActivity.this, msgError);
                            callback.callback(null, null);
                        }
                    }
                });
            }
        });

        TratarEnderecoObj req = new TratarEnderecoObj();

        req.setUser_id(configObj.getToken());

        e.setApelido(null);
        e.setId(null);
        e.setBairro(tratarPartida ? corrida.getBairro_partida() : corrida.getBairro_destino());
        e.setCep(corrida.getCep_partida());
        e.setCliente_id(clienteObj.getClienteID());
        e.setComplemento(corrida.getComplemento_partida());
        e.setEndereco(tratarPartida ? corrida.getEndereco_partida() : corrida.getEndereco_destino());
        e.setLat(tratarPartida ? corrida.getLat_partida() : corrida.getLat_destino());
        e.setLng(tratarPartida ? corrida.getLng_partida() : corrida.getLng_destino());

        TratarEnderecoObj.Cidade cidade = new TratarEnderecoObj().new Cidade();

        // The request is sent only when the ride has an origin city; otherwise nothing is sent and
        // the callback never runs, so the star keeps its current state.
        if(corrida.getCidadePartida() != null) {

            e.setCidade(cidade);
            req.setEndereco(e);

            tratarEnderecoService.enviar(req);
        }
    }

    /**
     * Inflates one row per value detail and inserts each just before the last two children of
     * layDadosPagamento, so the rows keep their input order. With 6 children, the first row goes
     * to index 4, and the next goes to index 5 because the count is now 7. The container needs at
     * least two children, or the index is negative.
     */
    private void exibirDetalhesSolicitacao(HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe... detalhes){

        ViewGroup viewGroupLayDadosPagamento = findViewById(R.id.layDadosPagamento);

        Typeface fonteMed = Util.getCustomFontMedium(this);
        Typeface fonteBold = Util.getCustomFontBold(this);

        String siglaMoeda = clienteObj.getSiglaMoeda();

        LayoutInflater inflater = LayoutInflater.from(this);

        for(HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe detalhe : detalhes) {

            View view = inflater.inflate(R.layout.item_solicitacao_valor_detalhe_historico, viewGroupLayDadosPagamento, false);

            TextView txtNome = view.findViewById(R.id.txtNome);
            TextView txtValor = view.findViewById(R.id.txtValor);

            txtNome.setTypeface(fonteMed);
            txtValor.setTypeface(fonteMed, fonteBold.getStyle());

            txtNome.setText(detalhe.getNome());
            // Each detail is expected to carry a non-null value, since doubleValue is called on it
            // directly.
            txtValor.setText(Util.formatarMoeda(detalhe.getValor().doubleValue(), siglaMoeda));

            viewGroupLayDadosPagamento.addView(view, viewGroupLayDadosPagamento.getChildCount() - 2);
        }
    }

    /**
     * On the first call this creates the fragment with two callbacks: close, which goes through
     * onBackPressed, and download. Every call then binds the current ride, shows the overlay and
     * makes the status bar transparent.
     */
    private void exibirReciboFragment(){

        if(reciboFragment == null) {
            reciboFragment = new VisualizacaoReciboFragment();
            reciboFragment.setCallbacks(
                    this::onBackPressed,
                    () -> {
                        // The download service is created once and reused for every receipt
                        // request.
                        if (service == null) {
                            service = new BaixarReciboCorridaService(this);
                        }

                        service.setSolicitacaoId(corrida.getId());
                        // The receiver is exported so that the system download provider's
                        // broadcast, which comes from another process, can reach it.
                        ContextCompat.registerReceiver(this, onReciboBaixado, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);

                        // When enviar returns true, a non-cancelable progress dialog is shown and
                        // the first poll is scheduled 10 s later. When it returns false, a
                        // no-connection warning is shown.
                        if (service.enviar()) {
                            if (pdBaixandoRecibo == null) {
                                pdBaixandoRecibo = Util.getProgressDialog(this);
                                pdBaixandoRecibo.setCancelable(false);
                                pdBaixandoRecibo.setMessage(getString(R.string.loading));
                            }
                            pdBaixandoRecibo.show();
                            handler.postDelayed(verificarDownloadRunnable, DOWNLOAD_RETRY_TIMEOUT);
                        } else {
                            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
                        }
                    }
            );

            // Added only once, inside the null check, so repeated calls never stack fragments in
            // the container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setReorderingAllowed(true)
                    .add(R.id.containerVerRecibo, reciboFragment)
                    .commit()
            ;
        }

        reciboFragment.setCorrida(corrida);

        containerVerRecibo.setVisibility(View.VISIBLE);
        ManagerUtil.setStatusBarTransparente(this, false);
    }

    /**
     * Handles DownloadManager completion broadcasts. The progress dialog is dismissed before
     * anything else. Broadcasts for other download ids return without further action. Every path
     * that does not reach the share intent ends in the receipt-error sheet.
     */
    private void verificarReciboBaixado(Intent intent){

        if(pdBaixandoRecibo != null) {
            pdBaixandoRecibo.dismiss();
            pdBaixandoRecibo = null;
        }

        Bundle extra = intent.getExtras();

        boolean abortar = true;

        if(extra != null && service.getDownloadManager() != null){

            DownloadManager.Query query = new DownloadManager.Query();

            long downloadId = extra.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            // Other apps' downloads also raise this broadcast, so only this service's id is
            // processed.
            if(downloadId != service.getDownloadId()) return;

            query.setFilterById(downloadId);

            Cursor c = service.getDownloadManager().query(query);

            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

            if(columnIndex > 0){
                if(c.moveToFirst()){

                    int status = c.getInt(columnIndex);

                    if(status == DownloadManager.STATUS_SUCCESSFUL) {

                        // The download has completed, so the pending status poll is cancelled.
                        handler.removeCallbacks(verificarDownloadRunnable);

                        int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        // A missing column index of -1 is clamped to 0.
                        String uri = c.getString(Math.max(uriIndex, 0));

                        Uri filePath = Uri.parse(uri);
                        String path = filePath.getPath();

                        if(path != null) {
                            File file = new File(path);

                            // The authority is the package name plus ".provider" and must match a
                            // FileProvider declared by the app. It turns the downloaded file into
                            // a content URI that other apps can read.
                            Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

                            Intent shareIntent = new Intent();
                            shareIntent.putExtra(Intent.EXTRA_TITLE, service.getFileName());
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // The receipt is shared as a PDF, titled with the service's file name.
                            shareIntent.setType("application/pdf");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            startActivity(shareIntent);

                            abortar = false;
                        }
                    }
                }
            }

            c.close();

        }

        if(abortar){
            ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.erro_download_recibo));
        }
    }

    /**
     * Runs from the handler every 10 s while a download id exists. Paused downloads waiting to
     * retry or for network are removed and the dialog is closed. Pending, running or otherwise
     * paused downloads schedule another poll. Successful or failed downloads stop polling and
     * leave the outcome to the receiver. For example, RUNNING at 10 s reposts, and
     * PAUSED_WAITING_FOR_NETWORK at 20 s removes the download.
     */
    private void verificarDownload(){

        if(service != null && service.getDownloadId() >= 0) {

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(service.getDownloadId());

            Cursor c = service.getDownloadManager().query(query);

            int columnIndexStatus = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int columnIndexReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);

            if (columnIndexStatus > 0 && columnIndexReason > 0) {
                if (c.moveToFirst()) {

                    int status = c.getInt(columnIndexStatus);
                    int reason = c.getInt(columnIndexReason);

                    if (status == DownloadManager.STATUS_PAUSED &&
                            (reason == DownloadManager.PAUSED_WAITING_TO_RETRY ||
                                    reason == DownloadManager.PAUSED_WAITING_FOR_NETWORK)) {

                        service.getDownloadManager().remove(service.getDownloadId());

                        if (pdBaixandoRecibo != null) {
                            pdBaixandoRecibo.dismiss();
                            pdBaixandoRecibo = null;
                        }

                    } else if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                        handler.postDelayed(verificarDownloadRunnable, DOWNLOAD_RETRY_TIMEOUT);
                    }
                }
            }

            c.close();
        }
    }

    private void contestarCobranca() {
    }

    /**
     * Passes the ride id and both caches to ObjetosPerdidosActivity; its result reaches the
     * launcher registered in onCreate.
     */
    private void abrirTelaObjetosPerdidos(){
        Intent intent = new Intent(this, ObjetosPerdidosActivity.class);

        intent.putExtra("SOLICITACAO_ID", corrida.getId());

        intent.putExtra("INTENT_OCORRENCIAS", objetosPerdidos);

        intent.putExtra("INTENT_HISTORICO", historicoCorridas);

        objetosPerdidosResultLauncher.launch(intent);
    }

    /**
     * First step of opening the lost-items screen. The service is created once, with its own
     * progress display off, because this screen's dialog is used instead.
     */
    private void obterObjetosPerdidos(){

        if(objetosPerdidosService == null){
            objetosPerdidosService = new OcorrenciasObjetosPerdidosService(this, new ICallback() {
                @Override
                public void callback(String msgError, Serializable response) {
                    // A successful response keeps only the reports whose request id equals this
                    // ride's id. It stores them, even as an empty array, and then fetches the
                    // history or opens the screen if the history is already cached.
                    if (Util.ehVazio(msgError) && response != null) {

                        OcorrenciasObjetosPerdidosObj res = (OcorrenciasObjetosPerdidosObj) response;
                        OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson body = res.getResponse();

                        if (body != null) {

                            OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetos = body.getObjetosPerdidos();

                            List<OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido> lstOcorrencias = new ArrayList<>();

                            // Separar os objetos perdidos da corrida
                            if (objetos != null) {
                                for (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido o : objetos) {
                                    if (corrida.getId().equals(o.getSolicitacaoId())) {
                                        lstOcorrencias.add(o);
                                    }
                                }
                            }

                            objetosPerdidos = lstOcorrencias.toArray(new OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[0]);

                            // Vamos obter as informações do histórico e depois disso abrir a tela
                            if(historicoCorridas == null) {
                                obterHistoricoCorridas();
                            } else {
                                ocultarProgressDialog();
                                abrirTelaObjetosPerdidos();
                            }

                            return;
                        }

                    }

                    // An error or an empty body shows the service message, or a generic one if
                    // there is none, and closes the dialog.
                    ModalBottomSheet.show(MinhasCorridasDetalhesActivity.this, getString(R.string.aviso), (Util.ehVazio(msgError) ? getString(R.string.erroinesperado) : msgError));
                    ocultarProgressDialog();
                }
            });

            objetosPerdidosService.setShowProgress(false);
        }

        // With the reports cached, control passes to the history step. While a request is still
        // running, the tap is ignored so duplicates are not sent. Otherwise a new request is sent.
        if(objetosPerdidos != null){
            // Vamos obter as informações do histórico e depois disso abrir a tela
            obterHistoricoCorridas();
        } else if(objetosPerdidosService.isRunning()) {
            // O serviço de objetos perdidos está executando e precisa terminar a execução para dai iniciar o próximo

        } else {

            OcorrenciasObjetosPerdidosObj req = new OcorrenciasObjetosPerdidosObj();

            if(objetosPerdidosService.enviar(req)){
                exibirProgressDialog();
            } else {
                ModalBottomSheet.show(MinhasCorridasDetalhesActivity.this, getString(R.string.aviso), getString(R.string.internetNOK));
                ocultarProgressDialog();
            }
        }
    }

    /**
     * Second step: loads only finished rides for this client and token, caches them, and then
     * opens the lost-items screen. Progress and error display by the service are turned off so
     * this screen shows its own.
     */
    private void obterHistoricoCorridas(){

        if(historicoService == null){
            historicoService = new HistoricoCorridasFinalizadasService(this, new ICallback() {
                @Override
                public void callback(String msgError, Serializable response) {
                    if (Util.ehVazio(msgError) && response != null) {

                        HistoricoCorridasFinalizadasObj res = (HistoricoCorridasFinalizadasObj) response;

                        // A response that reports failure falls through to the same warning sheet
                        // as a transport error.
                        if(res.isSuccess()){
                            historicoCorridas = res.getResponse();

                            ocultarProgressDialog();
                            abrirTelaObjetosPerdidos();

                            return;
                        }
                    }

                    ModalBottomSheet.show(MinhasCorridasDetalhesActivity.this, getString(R.string.aviso), (Util.ehVazio(msgError) ? getString(R.string.erroinesperado) : msgError));
                    ocultarProgressDialog();
                }
            });

            historicoService.setShowProgress(false);
            historicoService.setShowError(false);
        }

        // A cached history opens the screen directly. A running request ignores the call.
        // Otherwise a request is built with freshly loaded client and token values.
        if(historicoCorridas != null){
            // Vamos abrir a tela de objetos perdidos
            abrirTelaObjetosPerdidos();
        } else if(historicoService.isRunning()) {
            // O serviço está executando e precisa terminar a execução para dai iniciar o próximo
        } else {

            HistoricoCorridasFinalizadasObj req = new HistoricoCorridasFinalizadasObj();

            ClienteSetupObj cliente = ClienteSetupObj.carregar(this);
            req.setCliente_id(cliente.getClienteID());

            FcmConfigObj config = FcmConfigObj.carregar(this);
            req.setUser_id(config.getToken());

            req.setApenasFinalizadas(true);

            if(historicoService.enviar(req)){
                exibirProgressDialog();
            } else {
                ModalBottomSheet.show(MinhasCorridasDetalhesActivity.this, getString(R.string.aviso), getString(R.string.internetNOK));
                ocultarProgressDialog();
            }
        }

    }

    /**
     * Creates and shows a new non-cancelable dialog only when none is showing, so chained requests
     * do not stack dialogs.
     */
    private void exibirProgressDialog(){

        if(pdCarregando == null || !pdCarregando.isShowing()){
            pdCarregando = Util.getProgressDialog(this);
            pdCarregando.setMessage(getString(R.string.carregando));
            pdCarregando.setCancelable(false);
            pdCarregando.show();
        }
    }

    /**
     * Dismisses and forgets the dialog; does nothing when none is open.
     */
    private void ocultarProgressDialog(){
        if(pdCarregando != null) {
            pdCarregando.dismiss();
            pdCarregando = null;
        }
    }
}
