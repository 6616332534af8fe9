/*
 * Shows the assigned driver's details for the passenger's current ride request, and lets the
 * passenger rate or mark the driver, call them, open the chat and cancel the ride. onCreate loads
 * the setup objects and wires the views. Each onResume adapts the layout to the request status and
 * calls carregarDetalhes, which uses the cached driver response or fetches it.
 * prepararPreenchimento then makes sure ride details are cached before filling the fields. Rating
 * taps are saved locally and flagged, and are sent only in onPause. Cancelling goes
 * iniciarCancelamento, then the reasons dialog, then chamarServicoCancelamento, and is retried
 * when the server asks for fee or message acknowledgement.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesCorridaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.Serializable;

public class DetalhesTaxistaActivity extends BaseFragmentActivity {
    /**
     * Services are created lazily on first use and then reused; onPause hides the progress of the
     * detail, cancel and reason services if they exist.
     */
    private DetalhesTaxistaService detalheService;
    private AvaliarTaxistaService avalService;
    private CancelarCorridaPassageiroService cancelarService;
    private MarcarTaxistaService marcarService;
    private MotivoCancelamentoClienteService motivoCancelamentoService;

    /**
     * Reasons and fee from the last reasons response, read by the dialog. motivoEscolhido is reset
     * to null each time the dialog is built and must be non-null before a cancellation is sent.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;

    /**
     * Created in onCreate; service callbacks post Runnables to it, so view updates run on the
     * thread that created the activity.
     */
    private Handler handler;

    private View layAvaliacao;
    private View layBotoesDetalhe;
    private View layCodAuto;
    private ImageView imgCheckbox;
    /**
     * The five heart images; each carries its 1-based rating as its tag.
     */
    private ImageView [] imgAvalCoracao;
    private DetalhesTaxistaObj.DetalhesTaxistaJson detalhes;

    private SolicitacaoSetupObj solObj;
    private FcmConfigObj configObj;
    private ClienteSetupObj clienteObj;
    private AvaliacaoSetupObj avaliacaoObj;

    /**
     * Dirty flag for the rating and the driver mark. It is set by the heart and checkbox listeners
     * and consumed by gravarAvaliacao in onPause.
     */
    private boolean gravarAvaliacao = false;
    /**
     * Read only in onRequestPermissionsResult, where it decides whether a granted phone permission
     * also triggers the call button; cleared on every result.
     */
    private boolean autoLigarAposPermissao = false;
    /**
     * Acknowledgement flags sent with the cancel request. They are reset when the cancel button is
     * pressed and kept between retries of the same cancellation.
     */
    private boolean visualizouTaxaCancelamento = false;
    private boolean confirmouMensagemCancelamento = false;

    private TextView lblDistancia;
    private TextView lblTempo;

    private TextView txtBandeira;
    private TextView txtNome;
    private TextView txtMensagem;
    private TextView txtDistancia;
    private TextView txtTempo;
    private TextView txtCheckAval;
    private TextView txtNotaMotorista;
    private TextView txtNumOS;
    private ImageView imgFoto;

    private TextView txtCodAutorizacao;
    private TextView txtLabelCodAuto;

    private Button btnAnotacoes;
    private Button btnLigar;
    private Button btnConversa;

    /**
     * Kept so that a second reasons dialog is not opened while one is showing, and so the dialog
     * buttons can dismiss it.
     */
    private AlertDialog dialogCancelamento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detalhe_taxista);

        handler = new Handler();
        // The setup objects must be loaded before inicializarView, because it reads the request
        // status from solObj.
        solObj = SolicitacaoSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);
        avaliacaoObj = AvaliacaoSetupObj.carregar(this);

        inicializarView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The rating layout is hidden again on every resume.
        layAvaliacao.setVisibility(View.GONE);

        // When the ride is in progress, the action buttons and the message area are hidden and the
        // labels switch to the estava_a and chegou_em wording. Otherwise the buttons show with the
        // distance and expected-time labels.
        if(StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())){
            layBotoesDetalhe.setVisibility(View.GONE);
            lblDistancia.setText(R.string.estava_a);
            lblTempo.setText(R.string.chegou_em);
            btnAnotacoes.setVisibility(View.GONE);
            findViewById(R.id.conteudoMensagem).setVisibility(View.GONE);
        }else{
            layBotoesDetalhe.setVisibility(View.VISIBLE);
            lblDistancia.setText(R.string.distancia);
            lblTempo.setText(R.string.tempo_prev);
            // Both branches hide the notes button, overriding the visibility chosen in
            // inicializarView.
            btnAnotacoes.setVisibility(View.GONE);
        }

        // Runs on every resume, so details are refreshed or taken again from the static cache each
        // time the screen returns.
        carregarDetalhes();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Any progress indicators still open for pending requests are hidden when the screen
        // leaves the foreground.
        if(motivoCancelamentoService != null)
            motivoCancelamentoService.hideProgress();
        if(cancelarService != null)
            cancelarService.hideProgress();
        if(detalheService != null)
            detalheService.hideProgress();

        // Rating changes are sent here rather than on each tap, so several heart taps before
        // leaving produce a single submission.
        gravarAvaliacao();
    }

    /**
     * Does nothing unless the dirty flag is set. The flag is cleared first, so a later pause does
     * not resend. Two requests are then sent with null callbacks: the rating with its note, and
     * the driver relationship mark.
     */
    private void gravarAvaliacao(){
        if(gravarAvaliacao){
            gravarAvaliacao = false;
            if(avalService == null)
                avalService = new AvaliarTaxistaService(this, null);

            AvaliarTaxistaObj avalObj = new AvaliarTaxistaObj();
            avalObj.setUser_id(configObj.getToken());
            AvaliarTaxistaObj.DadosAvaliacao dadosAval = new AvaliarTaxistaObj().new DadosAvaliacao();
            // The stored rating, from 0 to 5, is sent as a string, e.g. 4 becomes "4".
            dadosAval.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
            dadosAval.setCliente_id(clienteObj.getClienteID());
            dadosAval.setId(solObj.getSolicitacaoID());
            // The note is made non-null with Util.getSafeString and trimmed before sending.
            dadosAval.setObservacao_avaliacao(Util.getSafeString(avaliacaoObj.getAnotacao()).trim());
            dadosAval.setTaxista_id(solObj.getTaxistaID());

            avalObj.setSolicitacao(dadosAval);
            avalService.enviar(avalObj);

            if(marcarService == null)
                marcarService = new MarcarTaxistaService(this, null);

            MarcarTaxistaObj marcarobj = new MarcarTaxistaObj();
            marcarobj.setUser_id(configObj.getToken());
            marcarobj.setTaxista_id(solObj.getTaxistaID());
            marcarobj.setCliente_id(clienteObj.getClienteID());

            String removerMarcacao = TipoRelacionamentoEnum.REMOVER_MARCACAO.getData();
            // A checked box means block when the rating is below 2, and favourite otherwise. An
            // unchecked box removes any mark. For example, 1 heart checked gives BLOQUEADO, 4
            // hearts checked gives FAVORITO, and 4 hearts unchecked gives REMOVER_MARCACAO.
            String tipoMarcacao = avaliacaoObj.getChecked() ?
                    (avaliacaoObj.getNota() < 2 ?
                            TipoRelacionamentoEnum.BLOQUEADO.getData()
                            : TipoRelacionamentoEnum.FAVORITO.getData()):
                    removerMarcacao;

            marcarobj.setTipo_relacionamento(tipoMarcacao);
            marcarService.enviar(marcarobj);
        }
    }

    /**
     * Looks up every view once, applies the custom fonts and attaches all click listeners. It
     * needs solObj to be loaded, since it branches on the request status.
     */
    private void inicializarView(){
        Typeface fontMed = Util.getCustomFontMedium(this);
        Typeface fontBold = Util.getCustomFontBold(this);
        // The style flag of the bold font is reused as the style argument when applying the medium
        // font to value fields.
        int typeMedBold = fontBold.getStyle();

        txtCodAutorizacao = (TextView) findViewById(R.id.txtCodAutorizacao);
        txtLabelCodAuto = (TextView) findViewById(R.id.txtLabelAutorizacao);
        txtNumOS = (TextView) findViewById(R.id.txtNumOs);
        txtCodAutorizacao.setTypeface(fontMed);
        txtLabelCodAuto.setTypeface(fontMed);
        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        txtDistancia.setTypeface(fontMed, typeMedBold);
        txtTempo = (TextView) findViewById(R.id.txtTempo);
        txtTempo.setTypeface(fontMed, typeMedBold);
        imgCheckbox = (ImageView) findViewById(R.id.imgCheckAval);
        // The checkbox image and its label share one listener, so tapping either toggles the same
        // state.
        imgCheckbox.setOnClickListener(checkAvalListener);
        txtCheckAval = (TextView) findViewById(R.id.txtCheckAval);
        txtCheckAval.setTypeface(fontMed);
        txtCheckAval.setOnClickListener(checkAvalListener);
        lblDistancia = (TextView) findViewById(R.id.txtLabelDistancia);
        lblTempo= (TextView) findViewById(R.id.txtLabelTempo);
        layAvaliacao = findViewById(R.id.layAvaliacao);
        layBotoesDetalhe = findViewById(R.id.layBotoesDetalhe);
        layCodAuto = findViewById(R.id.layCodAuto);

        TextView txtLabelAvaliacao = (TextView) findViewById(R.id.txtLabelAvaliacao);
        txtLabelAvaliacao.setTypeface(fontMed);
        lblDistancia.setTypeface(fontMed);
        lblTempo.setTypeface(fontMed);

        Button btnVoltar = (Button) findViewById(R.id.btnBackHeader);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out );
            }
        });

        btnAnotacoes = (Button) findViewById(R.id.btnContinueHeader);
        btnAnotacoes.setTypeface(fontBold);
        btnAnotacoes.setText(R.string.anotacoes);
        if(StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()))
            btnAnotacoes.setVisibility(View.VISIBLE);
        else
            btnAnotacoes.setVisibility(View.GONE);

        btnAnotacoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(DetalhesTaxistaActivity.this, AnotacoesActivity.class);
                startActivity(it);
            }
        });
        TextView txtHeader = (TextView)findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.detalhes);

        Button btnCancel = (Button) findViewById(R.id.btnCancelar);
        btnCancel.setTypeface(fontBold);

        // The cancel button is wired only when the ride is not in progress at build time;
        // otherwise it is hidden.
        if(!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            btnCancel.setText(R.string.cancelar);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read again at click time, so a click is ignored if the request
                    // is in progress at that moment.
                    if (StatusSolicitacaoEnum.EM_ANDAMENTO.getData()
                            .equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus()))
                        return;
                    // A fresh cancellation starts with neither the fee nor the warning message
                    // acknowledged.
                    confirmouMensagemCancelamento = false;
                    visualizouTaxaCancelamento = false;
                    iniciarCancelamento();
                }
            });
        }else{
            btnCancel.setVisibility(View.GONE);
        }

        btnLigar = (Button) findViewById(R.id.btnLigar);
        btnLigar.setTypeface(fontBold);
        btnLigar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling is a no-op until the driver details have been loaded.
                if(detalhes == null)
                    return;

                String telefone = detalhes.getTaxista().getTelefone();
                // Non-alphanumeric characters are stripped before validation. An invalid number is
                // ignored silently. ACTION_VIEW with a tel: URI hands the number to a dialer app.
                boolean validar = Util.validarTelefone(Util.apenasAlfanumericos(telefone));
                if(validar){
                    String uri = "tel:"+Util.apenasAlfanumericos(telefone);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                }
            }
        });

        btnConversa = (Button) findViewById(R.id.btnConversa);
        btnConversa.setTypeface(fontBold);

        StyleUtil.drawThemeColoredButton(this, btnConversa);

        btnConversa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat opens only after the driver details have loaded.
                if(detalhes != null) {
                    Intent it = new Intent(DetalhesTaxistaActivity.this, MensagensActivity.class);
                    startActivity(it);
                }
            }
        });
        txtNome = (TextView)findViewById(R.id.txtNome);
        txtBandeira = (TextView)findViewById(R.id.txtBandeiraTaxista);
        txtMensagem = (TextView)findViewById(R.id.txtMensagem);
        txtNotaMotorista = (TextView)findViewById(R.id.txtNotaMotorista);
        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        txtNome.setTypeface(fontMed, typeMedBold);
        txtNumOS.setTypeface(fontMed, typeMedBold);
        txtBandeira.setTypeface(fontMed);
        txtMensagem.setTypeface(fontMed);

        imgAvalCoracao = new ImageView[5];
        imgAvalCoracao[0] = (ImageView) findViewById(R.id.imgAvalCoracao1);
        imgAvalCoracao[1] = (ImageView) findViewById(R.id.imgAvalCoracao2);
        imgAvalCoracao[2] = (ImageView) findViewById(R.id.imgAvalCoracao3);
        imgAvalCoracao[3] = (ImageView) findViewById(R.id.imgAvalCoracao4);
        imgAvalCoracao[4] = (ImageView) findViewById(R.id.imgAvalCoracao5);

        // The tags run from 1 to 5, so the click listener reads the chosen rating directly from
        // the tapped view.
        for (int i = 0; i < imgAvalCoracao.length; i++){
            imgAvalCoracao[i].setTag(i + 1);
            imgAvalCoracao[i].setOnClickListener(clickCoracaoListener);
        }
    }

    /**
     * First repaints the hearts from the stored rating. Because that value equals the stored one,
     * the change result is false and is ignored here. It then fills the screen from the cached
     * driver response, or sends a request for it.
     */
    private void carregarDetalhes(){
        preencherAvaliacaoFooter(avaliacaoObj.getNota());

        if (detalheService == null) {
            // The service and its callback are created once and reused on later resumes.
            detalheService = new DetalhesTaxistaService(this, new ICallback() {
                @Override
                public void callback(String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs an empty error, a non-null response and a success
                            // flag. Any other outcome shows a warning whose dismissal finishes the
                            // activity.
                            if (Util.ehVazio(msgErro) && resposta != null
                                    && ((DetalhesTaxistaObj) resposta).isSuccess()) {
                                // On success, the response is applied in a further Runnable posted
                                // to the same handler.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DetalhesTaxistaObj.DetalhesTaxistaJson dados = ((DetalhesTaxistaObj) resposta).getResponse();
                                        // The unread count is stored in solObj and shown on the
                                        // chat button. For example, 3 unread shows the conversas
                                        // label followed by " (3)", and 0 shows the bare label.
                                        solObj.setNaoLidas(dados.getConversa_nao_lidas());

                                        if(dados.getConversa_nao_lidas() > 0)
                                            btnConversa.setText(String.format("%1$s (%2$d)", getString(R.string.conversas),
                                                    dados.getConversa_nao_lidas()));
                                        else
                                            btnConversa.setText(R.string.conversas);

                                        prepararPreenchimento(dados);
                                    }
                                });
                            } else {
                                Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro, new ICallback() {
                                    @Override
                                    public void callback(String msgErro, Serializable resposta) {
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        // When a static driver response is already held, it is used at once and no request is
        // sent. Otherwise the request is built from the client id, request id and token.
        if (DetalhesTaxistaObj.getStaticResponse() == null) {
            DetalhesTaxistaObj obj = new DetalhesTaxistaObj();
            obj.setCliente_id(clienteObj.getClienteID());
            obj.setId(solObj.getSolicitacaoID());
            obj.setUser_id(configObj.getToken());
            detalheService.enviar(obj);
        } else {
            prepararPreenchimento(DetalhesTaxistaObj.getStaticResponse());
        }
    }

    /**
     * detalhes is stored before anything else because every preencher method reads it. Filling
     * waits until the ride details are cached, since atualizarEstimativas reads the ride-details
     * static response.
     */
    private void prepararPreenchimento(DetalhesTaxistaObj.DetalhesTaxistaJson dados) {
        detalhes = dados;
        if (DetalhesCorridaClienteObj.getStaticResponse() == null) {
            DetalhesCorridaClienteService detalheCorridaService = new DetalhesCorridaClienteService(this, new ICallback() {
                @Override
                public void callback(String msgErro, final Serializable resposta) {
                    // Fields are filled only on a successful ride-details response. Otherwise a
                    // warning is shown and its dismissal finishes the activity.
                    if (Util.ehVazio(msgErro) && resposta != null
                            && ((DetalhesCorridaClienteObj) resposta).isSuccess()) {
                        preencherCampos();
                        preencherAvaliacao();
                        preencherFoto();
                    } else {
                        Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro, new ICallback() {
                            @Override
                            public void callback(String msgErro, Serializable resposta) {
                                finish();
                            }
                        });
                    }
                }
            });

            DetalhesCorridaClienteObj obj = new DetalhesCorridaClienteObj();
            obj.setCliente_id(clienteObj.getClienteID());
            obj.setId(solObj.getSolicitacaoID());
            obj.setUser_id(configObj.getToken());
            detalheCorridaService.enviar(obj);
        } else {
            preencherCampos();
            preencherAvaliacao();
            preencherFoto();
        }
    }

    private void preencherCampos(){
        // The flag name row is hidden when the name is empty.
        if(!Util.ehVazio(detalhes.getNome_bandeira())){
            txtBandeira.setVisibility(View.VISIBLE);
            txtBandeira.setText(detalhes.getNome_bandeira());
        }else {
            txtBandeira.setVisibility(View.GONE);
        }
        txtNome.setText(detalhes.getTaxista().getNome());
        txtMensagem.setText(detalhes.getTaxista().getMensagem());
        // Service order label is built as the os_number string, a space, and the request id.
        String os = getString(R.string.os_number) + " " + detalhes.getId();
        txtNumOS.setText(os);

        // The authorization row shows only when an authorization number is present.
        if(detalhes.getNumero_autorizacao() == null){
            layCodAuto.setVisibility(View.GONE);
        }else{
            layCodAuto.setVisibility(View.VISIBLE);
            txtCodAutorizacao.setText(detalhes.getNumero_autorizacao().toString());
        }
        atualizarEstimativas();
    }

    /**
     * Chooses the distance and time to display. When the ride is not in progress, the passenger
     * estimates from the cached ride details are preferred. An empty value, or a failed lookup
     * that is swallowed, falls back to the acceptance estimates in detalhes. During the ride, only
     * the acceptance estimates are used.
     */
    private void atualizarEstimativas(){
        boolean isEstimativaCorrida = StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus());

        String valorDistancia = "";
        String valorSegundos = "";

        if(!isEstimativaCorrida){
            try {
                valorDistancia = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();
            }catch (Exception ex){}

            try {
                valorSegundos = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
            }catch (Exception ex){}
        }

        try {
            // Distances below 1 get the passageiro_m suffix, and others get passageiro_km. For
            // example, 0.4 gives the formatted 0.4 with the metre suffix, and 2.5 gives it with
            // the km suffix. If parsing fails, the distance text is left unchanged.
            Double d = Double.parseDouble(Util.ehVazio(valorDistancia) ? detalhes.getEstimativa_km_aceite() : valorDistancia);
            String texto = Util.formatarKilometragem(d);

            if(d < 1){
                String metros = getResources().getString(R.string.passageiro_m);
                texto = texto + metros;
            }else{
                String metros = getResources().getString(R.string.passageiro_km);
                texto = texto + metros;
            }

            txtDistancia.setText(texto);
        }catch(Exception e){}

        // Time uses the same fallback as distance: the passenger seconds if present, otherwise the
        // acceptance seconds. It is formatted by Util.formataTempo.
        String formatarTempo = Util.formataTempo(this, Util.ehVazio(valorSegundos) ?
                detalhes.getEstimativa_segundos_aceite() : valorSegundos);
        txtTempo.setText(formatarTempo);
    }

    /**
     * A missing or unparsable average shows as 0.0. Double.toString renders "4" as "4.0" and "4.5"
     * as "4.5".
     */
    private void preencherAvaliacao(){
        Double notaMotorista = 0.0;
        try {
            notaMotorista = Double.valueOf(detalhes.getTaxista().getAvaliacao_media());
        }catch (Exception ex){}
        String nota = notaMotorista.toString();
        txtNotaMotorista.setText(nota);
    }


    /**
     * Toggles the checkbox image, then stores the Boolean tag left on the image as the checked
     * state. It persists the state and marks the rating for sending on pause.
     */
    private View.OnClickListener checkAvalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.atualizarCheckbox(DetalhesTaxistaActivity.this, imgCheckbox);
            avaliacaoObj.setChecked((Boolean) imgCheckbox.getTag());
            avaliacaoObj.salvar(DetalhesTaxistaActivity.this);
            gravarAvaliacao = true;
        }
    };

    private View.OnClickListener clickCoracaoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dirty flag becomes whatever preencherAvaliacaoFooter returns: true only when the
            // tapped rating differs from the stored one.
            gravarAvaliacao = preencherAvaliacaoFooter((Integer) v.getTag());
        }
    };

    /**
     * Fills the first pos hearts and empties the rest. For example, pos 3 fills indexes 0 to 2,
     * and pos 0 leaves all five empty. It stores and saves pos as the new rating, refreshes the
     * checkbox label, and returns whether the rating changed.
     */
    private boolean preencherAvaliacaoFooter(int pos){
        boolean resAvaliacaoMudou = false;
        for (int i = 0;i < 5;i++){
            if (i < pos)
                imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite_full);
            else
                imgAvalCoracao[i].setImageResource(R.drawable.ic_favorite);
        }

        if (pos != avaliacaoObj.getNota())
            resAvaliacaoMudou = true;

        avaliacaoObj.setNota(pos);
        avaliacaoObj.salvar(this);

        mostrarCheckbox();

        return resAvaliacaoMudou;
    }

    /**
     * Below 2 hearts the checkbox offers blocking. Otherwise it offers adding to favourites,
     * worded for moto taxi, executive or standard apps.
     */
    private void mostrarCheckbox(){
        if(avaliacaoObj.getNota() < 2)
            txtCheckAval.setText(R.string.bloquearTaxista);
        else
            txtCheckAval.setText(Util.isMotoTaxi(this) ? R.string.moto_adicionarMeusTaxista :
                    (Util.isTaxiExecutivo(this) ? R.string.carro_adicionarMeusTaxista: R.string.adicionarMeusTaxista));

        // The tag is seeded with the negation of the stored state before Util.atualizarCheckbox is
        // applied. This is the same call used on a tap, after which the listener reads the tag
        // back as the new checked value.
        imgCheckbox.setTag(!avaliacaoObj.getChecked());
        Util.atualizarCheckbox(this, imgCheckbox);
    }

    /**
     * Nothing is loaded without a face photo id. The URL from the details is preferred, and is
     * otherwise derived from the id. Glide delivers the drawable to a CustomTarget that sets it on
     * imgFoto. onLoadCleared leaves the current image in place.
     */
    private void preencherFoto(){
        if(Util.ehVazio(detalhes.getTaxista().getFoto_rosto_id()))
            return;

        String url = detalhes.getTaxista().getFoto_rosto_url();
        if(Util.ehVazio(url))
            url = Util.getFotoUrlPeloId(this, detalhes.getTaxista().getFoto_rosto_id());

        if(!Util.ehVazio(url)){
            Glide.with(this)
                    .asDrawable()
                    .load(url)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imgFoto.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) { }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The call is repeated only for the phone request code with a granted first result and the
        // flag set. The flag is cleared on every path.
        if (requestCode == Util.PERMISSION_REQUEST_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && autoLigarAposPermissao) {
            btnLigar.performClick();
            autoLigarAposPermissao = false;
            return;
        }
        autoLigarAposPermissao = false;
    }

    /**
     * Stores both flags in fields first, so a retry after an incomplete post and the confirmation
     * dialog resend the same values. It needs motivoEscolhido to be set and cancelarService to be
     * created by iniciarCancelamento.
     */
    private void chamarServicoCancelamento(boolean visualizouTaxaCancelamento, boolean confirmouMensagemCancelamento) {
        this.visualizouTaxaCancelamento = visualizouTaxaCancelamento;
        this.confirmouMensagemCancelamento = confirmouMensagemCancelamento;
        CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();
        obj.setId(solObj.getSolicitacaoID());
        obj.setUser_id(configObj.getToken());
        obj.setCliente_id(clienteObj.getClienteID());
        obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
        obj.setVisualizouTaxaCancelamento(visualizouTaxaCancelamento);
        obj.setConfirmouMensagem(confirmouMensagemCancelamento);
        cancelarService.enviar(obj);
    }

    /**
     * Creates the cancel service once, then asks the server for cancellation reasons. The reasons
     * response opens the dialog, and the dialog's confirm button sends the cancellation.
     */
    private void iniciarCancelamento() {
        if(cancelarService == null){
            cancelarService = new CancelarCorridaPassageiroService(this, new ICallbackIncompletePost() {
                @Override
                public void onIncompletePost(Throwable e) {
                    // When the cancel post is incomplete, the request status is checked first. A
                    // changed status restarts the main passenger screen with CLEAR_TOP and closes
                    // this one. Any other result resends with the stored flags.
                    ObterCorridaAtivaClienteService.checkStatusSolicitacao(DetalhesTaxistaActivity.this,
                            new ICallback() {
                                @Override
                                public void callback(String msgErro, Serializable resposta) {
                                    try {
                                        if (resposta == ErrConnStatusEnum.DIFF_STATUS) {
                                            //status foi alterado, então matar esta activity e recarregar.
                                            Intent it = new Intent(DetalhesTaxistaActivity.this, MainPassageiroActivity.class);
                                            it.putExtra(Intent.EXTRA_INTENT, true);
                                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(it);
                                            finish();
                                        } else {
                                            chamarServicoCancelamento(visualizouTaxaCancelamento, confirmouMensagemCancelamento);
                                        }
                                    } catch (Exception e) { }
                                }
                            });
                }

                @Override
                public void callback(String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resposta != null) {
                                DefaultObj obj = (DefaultObj) resposta;

                                // Success logs the event, marks the local request as cancelled,
                                // clears the client messages in every language, saves solObj and
                                // finishes.
                                if(obj.isSuccess()){
                                    AnalyticsUtil.logRideCancelEvent(DetalhesTaxistaActivity.this, solObj.getEstimativa_valor());

                                    solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
                                    solObj.salvar(DetalhesTaxistaActivity.this);

                                    finish();
                                    return;
                                }
                                else if("visualizou_taxa_cancelamento".equals(obj.getCampoPrimeiroErro())){
                                    iniciarCancelamento();
                                    return;
                                }
                                else if("confirmou_mensagem_cancelamento".equals(obj.getCampoPrimeiroErro())){
                                    Util.showMessage(DetalhesTaxistaActivity.this, obj.getValidationErrors()[0].getMessage(), 0, "Atenção", false,
                                            DetalhesTaxistaActivity.this.getString(R.string.confirmar), new ICallback() {
                                        @Override
                                        public void callback(String msgErro, Serializable resposta) {
                                            chamarServicoCancelamento(visualizouTaxaCancelamento, true);
                                        }
                                    }, DetalhesTaxistaActivity.this.getString(R.string.voltar), new ICallback() {
                                        @Override
                                        public void callback(String msgErro, Serializable resposta) {
                                            confirmouMensagemCancelamento = false;
                                            visualizouTaxaCancelamento = false;
                                        }
                                    });

                                    return;
                                }
                            }

                            // Reached when the response is null or has an unhandled error; a
                            // warning is shown only if there is an error text.
                            if(!Util.ehVazio(msgErro))
                                Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro);
                        }
                    });
                }
            });
        }

        // Error display is switched off on the service each time a cancellation starts; the
        // callback above reports errors itself.
        cancelarService.setShowError(false);

        if(motivoCancelamentoService == null){
            motivoCancelamentoService = new MotivoCancelamentoClienteService(this, new ICallback() {
                @Override
                public void callback(String msgErro, final Serializable resposta) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-null error text shows a warning. Otherwise a successful
                            // response stores the reasons and opens the dialog. Any other response
                            // is ignored.
                            if(msgErro != null){
                                Util.showMessageAviso(DetalhesTaxistaActivity.this, msgErro);
                            }else{
                                if(resposta != null){
                                    MotivoCancelamentoObj obj = (MotivoCancelamentoObj) resposta;
                                    if(obj.isSuccess()){
                                        motivosCancelamento = obj.getResponse();
                                        mostrarDialogoCancelamento();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }

        // A new reasons request is sent on every start, built from the client id and the request
        // id.
        MotivoCancelamentoObj motivoCanceelamentoObj = new MotivoCancelamentoObj();
        motivoCanceelamentoObj.setCliente_id(clienteObj.getClienteID());
        motivoCanceelamentoObj.setSolicitacao_id(solObj.getSolicitacaoID());
        motivoCancelamentoService.enviar(motivoCanceelamentoObj);
    }

    /**
     * Builds the reasons dialog. It is skipped if the activity is destroyed or a dialog is already
     * showing. It is shown only when Util.isRunning reports the activity as running.
     */
    private void mostrarDialogoCancelamento(){
        if(isDestroyed())
            return;

        if(dialogCancelamento != null && dialogCancelamento.isShowing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.cancelamento_dialog, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(Util.getCustomFontNextHeavy(this));

        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
        subtitle.setTypeface(Util.getCustomFontMedium(this));

        final Button btnConfirmarCancelamento = (Button) view.findViewById(R.id.btnOK);
        btnConfirmarCancelamento.setTypeface(Util.getCustomFontBold(this));
        StyleUtil.drawThemeColoredButton(this, btnConfirmarCancelamento);
        // Confirm stays disabled until a reason is picked.
        btnConfirmarCancelamento.setEnabled(false);

        // This local flag shadows the field. It becomes true only when a fee above 0.001 is shown,
        // and is then captured for the confirm button. Failures in this block are ignored, leaving
        // the layout's default subtitle.
        boolean visualizouTaxaCancelamento = false;
        try {
            if(motivosCancelamento.getTaxa_cancelamento() != null && motivosCancelamento.getTaxa_cancelamento() > 0.001) {
                subtitle.setText(
                        getString(R.string.cancelamento_com_cobranca,
                        Util.formatarMoeda(motivosCancelamento.getTaxa_cancelamento(), clienteObj.getSiglaMoeda()))
                );
                visualizouTaxaCancelamento = true;
            } else if(StatusSolicitacaoEnum.isAguardandoPagamento(this)) {
                subtitle.setVisibility(View.GONE);
            }
        } catch (Throwable ex) {}

        builder.setView(view);
        dialogCancelamento = builder.create();

        final CancelamentoAdapter listAdapter = new CancelamentoAdapter(this, motivosCancelamento.getMotivos());
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(listAdapter);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The previous choice is cleared so that confirm cannot reuse a reason from an earlier
        // dialog.
        motivoEscolhido = null;

        final boolean finalVisualizouTaxaCancelamento = visualizouTaxaCancelamento;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                btnConfirmarCancelamento.setEnabled(true);
                // The clicked item's id is used as the index into the reasons array, and the
                // adapter is told which position to highlight.
                motivoEscolhido = motivosCancelamento.getMotivos()[(int) id];
                listAdapter.setSelectedItemPosition(position);
                listAdapter.notifyDataSetChanged();
            }
        });

        Button btnCancelarDialogo = (Button) view.findViewById(R.id.btnCancelar);
        btnCancelarDialogo.setTypeface(Util.getCustomFontBold(this));

        btnConfirmarCancelamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(motivoEscolhido == null)
                    return;

                // Sends the fee flag computed when this dialog was built, together with the
                // current message-confirmation flag, and then closes the dialog.
                chamarServicoCancelamento(finalVisualizouTaxaCancelamento, confirmouMensagemCancelamento);
                dialogCancelamento.dismiss();
            }
        });

        btnCancelarDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancelamento.dismiss();
            }
        });

        if(Util.isRunning(this))
            dialogCancelamento.show();
    }
}
