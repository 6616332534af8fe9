/*
 * Backs the passenger's ride details screen. Each call to updateData reloads the stored client
 * setup and ride request setup, then publishes display text, flags, the driver photo and the
 * address adapter through LiveData. Click handlers open messages, calling, route change, photo and
 * location sharing, and start cancellation. Cancellation runs as a chain: onClickCancelar calls
 * iniciarCancelamento, which fetches reasons; the reasons callback opens
 * mostrarDialogoCancelamento; confirming calls chamarServicoCancelamento; the cancel callback then
 * finishes, restarts or asks for confirmation. updateData must run before any handler, because the
 * handlers read solObj and clienteSetupObj.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.LigarViaIntegracaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.MensagensActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.VerFotoActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.alterarPercurso.AlterarPercursoActivity;
import br.com.zalmetro.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.LigarViaIntegracaoService;
import br.com.zalmetro.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.Serializable;

/**
 * Holds its ride state in fields filled by updateData, so it must not be used before that first
 * call.
 */
public class DetalhesCorridaViewModel extends ViewModel {

    /**
     * Each value has two fields: a private MutableLiveData written only here and a public
     * read-only LiveData view of the same object for the screen to observe.
     */
    private MutableLiveData<String> _tituloStatusCorrida = new MutableLiveData<>();
    public LiveData<String> tituloStatusCorrida = _tituloStatusCorrida;

    private MutableLiveData<String> _subtituloStatusCorrida = new MutableLiveData<>();
    public LiveData<String> subtituloStatusCorrida = _subtituloStatusCorrida;
    private MutableLiveData<String> _nomeTaxista = new MutableLiveData<>();
    public LiveData<String> nomeTaxista = _nomeTaxista;
    private MutableLiveData<String> _placaTaxista = new MutableLiveData<>();
    public LiveData<String> placaTaxista = _placaTaxista;
    private MutableLiveData<Drawable> _fotoTaxista = new MutableLiveData<>();
    public LiveData<Drawable> fotoTaxista = _fotoTaxista;
    private MutableLiveData<String> _avaliacaoTaxista = new MutableLiveData<>();
    public LiveData<String> avaliacaoTaxista = _avaliacaoTaxista;
    private MutableLiveData<String> _tituloBotaoMensagens = new MutableLiveData<>();
    public LiveData<String> tituloBotaoMensagens = _tituloBotaoMensagens;
    private MutableLiveData<String> _enderecoPartida = new MutableLiveData<>();
    public LiveData<String> enderecoPartida = _enderecoPartida;
    private MutableLiveData<String> _enderecoParada = new MutableLiveData<>();
    public LiveData<String> enderecoParada = _enderecoParada;
    private MutableLiveData<String> _enderecoDestino = new MutableLiveData<>();
    public LiveData<String> enderecoDestino = _enderecoDestino;
    private MutableLiveData<String> _numeroSolicitacao = new MutableLiveData<>();
    public LiveData<String> numeroSolicitacao = _numeroSolicitacao;
    private MutableLiveData<String> _formaPagamento = new MutableLiveData<>();
    public LiveData<String> formaPagamento = _formaPagamento;
    private MutableLiveData<String> _valorEstimado = new MutableLiveData<>();
    public LiveData<String> valorEstimado = _valorEstimado;
    /**
     * Holds the address list adapter handed in through setAdapter; nothing else in this class
     * builds it.
     */
    private MutableLiveData<DetalhesCorridaEnderecoAdapter> _enderecosAdapter =
            new MutableLiveData<>();
    public LiveData<DetalhesCorridaEnderecoAdapter> enderecosAdapter = _enderecosAdapter;
    private MutableLiveData<Boolean> _solicitacaoEmAndamento = new MutableLiveData<>();
    public LiveData<Boolean> solicitacaoEmAndamento = _solicitacaoEmAndamento;
    private MutableLiveData<Boolean> _permiteAlterarPercurso = new MutableLiveData<>();
    public LiveData<Boolean> permiteAlterarPercurso = _permiteAlterarPercurso;
    private MutableLiveData<Boolean> _permiteCompartilharLocalizacao = new MutableLiveData<>();
    public LiveData<Boolean> permiteCompartilharLocalizacao = _permiteCompartilharLocalizacao;
    private MutableLiveData<Boolean> _trajetoAlterado = new MutableLiveData<>();
    public LiveData<Boolean> trajetoAlterado = _trajetoAlterado;
    /**
     * Both setup objects stay null until updateData loads them from storage, and every later call
     * replaces them with fresh copies.
     */
    private ClienteSetupObj clienteSetupObj;
    private SolicitacaoSetupObj solObj;
    /**
     * Created on the first call through integration and reused after that, so its callback keeps
     * the context from that first click.
     */
    private LigarViaIntegracaoService ligarViaIntegracaoService;
    /**
     * Kept so the integration service's failure callback can close the "connecting" sheet that
     * onClickLigar opened.
     */
    private BottomSheetDialog dialogLigacaoIntegracao;
    /**
     * Kept so mostrarDialogoCancelamento can refuse to open a second dialog while one is showing,
     * and so the buttons can dismiss it.
     */
    private AlertDialog dialogCancelamento;
    /**
     * Both services are rebuilt whenever iniciarCancelamento gets a different context, so their
     * callbacks never hold an older screen.
     */
    CancelarCorridaPassageiroService cancelarService;
    MotivoCancelamentoClienteService motivoCancelamentoService;
    /**
     * Response of the reasons service, holding the reason list and any cancellation fee; written
     * by that service's callback just before the dialog opens.
     */
    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    /**
     * Reason picked in the dialog; reset to null each time the dialog is built, and read by
     * chamarServicoCancelamento and the success log.
     */
    private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;
    /**
     * Flags sent with each cancel request; chamarServicoCancelamento sets them, and
     * onClickCancelar and the dialog's back button reset them to false.
     */
    private boolean visualizouTaxaCancelamento, confirmouMensagemCancelamento;
    private OnCancelarCorridaCallback onCancelarCorridaCallback;
    /**
     * The context the cancellation services were last built with, compared by reference to decide
     * whether to rebuild them.
     */
    private Context contextoCancelamento;

    /**
     * Opens the messages screen with no extras, from the clicked view's context.
     */
    public void onClickMensagens(View v) {
        Intent intent = new Intent(v.getContext(), MensagensActivity.class);
        v.getContext().startActivity(intent);
    }

    /**
     * Takes one of two paths: when the request calls through integration, it asks the server to
     * connect the call; otherwise it opens the dialer with the driver's phone number.
     */
    public void onClickLigar(final View v) {
        final Context ctx = v.getContext();
        if (solObj.isLigacaoViaIntegracao()) {
            // The callback below captures ctx, so it stays tied to the context of the first
            // integration call.
            if (ligarViaIntegracaoService == null) {
                ligarViaIntegracaoService =
                        new LigarViaIntegracaoService(ctx, new ICallback() {
                            @Override
                            public void callback(String error, Serializable obj) {
                                // ctx is a captured final local set from the view, so this guard
                                // only matters if the view returned no context.
                                if (ctx == null) return;
                                // Treats a null result or a DefaultObj without success as failure.
                                // It closes the sheet if one is open and shows the server error,
                                // or the default integration error when the server sent no text.
                                if (obj == null || !(((DefaultObj) obj).isSuccess())) {
                                    if (dialogLigacaoIntegracao != null) {
                                        dialogLigacaoIntegracao.dismiss();
                                    }
                                    ModalBottomSheet.show(ctx,
                                            ctx.getString(br.com.zalmetro.passenger.drivermachine.R.string.aviso),
                                            Util.ehVazio(error) ?
                                                    ctx.getString(R.string.erroAoLigarIntegracao)
                                                    : error);
                                }
                            }
                        });
            }
            // Skips a new request while one is still running, so repeated taps neither send twice
            // nor stack sheets.
            if (!ligarViaIntegracaoService.isRunning()) {
                LigarViaIntegracaoObj ligarObj = new LigarViaIntegracaoObj();
                ligarObj.setSolicitacaoId(solObj.getSolicitacaoID());
                ligarViaIntegracaoService.enviar(ligarObj);
                // Shows the "you will receive a call" sheet right after sending. It keeps the
                // reference so a later failure can dismiss it; a success leaves the sheet to the
                // user's OK button.
                dialogLigacaoIntegracao = ModalBottomSheet.show(ctx,
                        Util.getStringSubstituida(ctx,
                                R.string.voceReceberaLigacaoTaxista),
                        Util.getStringSubstituida(ctx,
                                R.string.conectandoComTaxista), null, 4, 0, null, null,
                        ctx.getString(br.com.zalmetro.passenger.drivermachine.R.string.ok), null,
                        true, null);
            }
        } else {
            // Logs a non-fatal exception and stops when there is no driver or no phone. The text
            // names "telefone" when the driver exists but has no phone, and "taxista" when the
            // driver itself is missing.
            if (solObj.getTaxista() == null || solObj.getTaxista().getTelefone() == null) {
                CrashUtil.logException(new Exception(
                        "Tentativa de ligação para " + (solObj.getTaxista() != null ? "telefone" : "taxista") + "nulo"
                ));
                return;
            }
            String telefone = solObj.getTaxista().getTelefone();
            // Strips the number down to letters and digits before checking it; a number that fails
            // the check does nothing, with no message.
            if (Util.validarTelefone(Util.apenasAlfanumericos(telefone))) {
                String uri = "tel:" +
                        Util.apenasAlfanumericos(telefone);
                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does
                // not place the call by itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * Opens the route change screen; it passes no extras, so that screen must read the ride from
     * its own stored state.
     */
    public void onClickAlterarPercurso(View v) {
        Context ctx = v.getContext();
        Intent intent = new Intent(ctx, AlterarPercursoActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Cancellation starts only when the request is not in progress. Both flags are cleared first
     * so each new attempt begins without a prior fee view or confirmation.
     */
    public void onClickCancelar(View v) {
        if (!StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(solObj.getSolicitacao().getStatusSolicitacao().getStatus())) {
            confirmouMensagemCancelamento = false;
            visualizouTaxaCancelamento = false;
            iniciarCancelamento(v.getContext());
        }
    }

    /**
     * Passes the driver's face photo URL under the "intent_url" extra, so getTaxista() must be
     * non-null here.
     */
    public void onClickVerFoto(View v) {

        Intent intent = new Intent(v.getContext(), VerFotoActivity.class);
        intent.putExtra("intent_url", solObj.getTaxista().getFoto_rosto_url());
        v.getContext().startActivity(intent);
    }

    /**
     * Fills the share URL into the acompanhe_minha_viagem string and offers it as plain text
     * through the system chooser, with no chooser title.
     */
    public void onClickCompartilharLocalizacao(View view) {
        String locationShareText =
                view.getContext().getString(br.com.zalmetro.passenger.drivermachine.R.string.acompanhe_minha_viagem,
                        solObj.getUrlCompartilhamento());

        Intent shareLocationText = new Intent(Intent.ACTION_SEND);
        shareLocationText.setType("text/plain");
        shareLocationText.putExtra(Intent.EXTRA_TEXT, locationShareText);
        view.getContext().startActivity(Intent.createChooser(shareLocationText, null));
    }

    /**
     * Stores the adapter as-is so observers of enderecosAdapter can attach it to their list.
     */
    public void setAdapter(DetalhesCorridaEnderecoAdapter adapter) {
        _enderecosAdapter.setValue(adapter);
    }

    /**
     * Reloads both setup objects from storage on every call and derives every screen value from
     * them. The early return below means most values update only when a driver is assigned.
     */
    public void updateData(final Context ctx) {
        clienteSetupObj = ClienteSetupObj.carregar(ctx);
        solObj = SolicitacaoSetupObj.carregar(ctx);
        // With no driver yet, only the name and plate are cleared; status, payment and the other
        // values keep whatever an earlier call set.
        if (solObj.getTaxista() == null) {
            _placaTaxista.setValue("");
            _nomeTaxista.setValue("");
            return;
        } else {
            _nomeTaxista.setValue(solObj.getTaxista().getNome());
            // Builds "plate - model color": plate "ABC1234", model "Onix" and color "Prata" give
            // "ABC1234 - Onix Prata"; an empty color gives "ABC1234 - Onix". With no vehicle the
            // text is empty.
            DetalhesCorridaClienteObj.Veiculo veiculo = solObj.getTaxista().getVeiculo();
            if (veiculo != null) {
                String vehicle = veiculo.getModelo();
                if (!Util.ehVazio(veiculo.getNome_cor())) {
                    vehicle+= " " + veiculo.getNome_cor();
                }

                _placaTaxista.setValue(veiculo.getPlaca() + " - " + vehicle);
            } else {
                _placaTaxista.setValue("");
            }
        }

        // The title always comes from the status message the request carries.
        _tituloStatusCorrida
                .setValue(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
        // For an accepted ride, the subtitle shows "arrived" when the driver registered arrival at
        // or near the pickup. Otherwise it shows a time and distance estimate. If neither applies,
        // it keeps its previous value.
        if (StatusSolicitacaoEnum.isAceito(ctx)) {

            if (solObj.getRegistroCorrida() != null &&
                    (RegistroCorridaEnum.CHEGADA_AO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro())
                            || RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData().equals(solObj.getRegistroCorrida().getRegistro()))) {
                _subtituloStatusCorrida
                        .setValue(
                                ctx.getString(br.com.zalmetro.passenger.drivermachine.R.string.mensagem_status_chegou_local));
            } else if (DetalhesCorridaClienteObj.getStaticResponse() != null) {
                String estimativa_segundos_passageiro = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_segundos_passageiro();
                String distancia = DetalhesCorridaClienteObj.getStaticResponse().getEstimativa_km_passageiro();
                if (!Util.ehVazio(distancia)
                        && !Util.ehVazio(estimativa_segundos_passageiro)) {
                    // The pattern is the previsao text followed by " %1$s - %2$s", filled with the
                    // formatted time and distance.
                    String s = ctx.getResources()
                            .getString(br.com.zalmetro.passenger.drivermachine.R.string.previsao)
                            + " %1$s - %2$s";
                    String time = Util.formataTempo(ctx,
                            String.valueOf(estimativa_segundos_passageiro));
                    // The server sends km; multiplying gives meters for the formatter, so "2.5"
                    // becomes 2500.0.
                    distancia = Util.getDistanciaFormatada(
                            Double.parseDouble(distancia) * 1000);//converter para metros
                    _subtituloStatusCorrida.setValue(String.format(s,
                            time, distancia));
                }
            }
        } else if (StatusSolicitacaoEnum.isEmAndamento(ctx)) {
            _subtituloStatusCorrida
                    .setValue(ctx.getString(
                            br.com.zalmetro.passenger.drivermachine.R.string.mensagem_status_em_andamento));
        }

        _numeroSolicitacao.setValue(solObj.getSolicitacaoID());
        // Uses the configured payment type's name when the client setup knows the code; otherwise
        // it falls back to the raw code from the request.
        TipoPagamentoObj tipoPagamentoObj = clienteSetupObj.getTipoPagamento(solObj.getTipo_pagamento());
        String nomeFormaPagamento = tipoPagamentoObj != null ?
                tipoPagamentoObj.getNome() :
                solObj.getTipo_pagamento();
        // When the credit wallet is used, the lowercased name goes through
        // formatarPagamentoComSaldo; otherwise the name is shown as-is.
        String formattedName = solObj.isUtilizarCarteiraCreditos() ?
                TipoPagamentoObj.formatarPagamentoComSaldo(ctx,nomeFormaPagamento.toLowerCase()) :
                nomeFormaPagamento;
        _formaPagamento.setValue(formattedName);
        // Formats the driver's average rating with one decimal place.
        _avaliacaoTaxista
                .setValue(Util.getNumberFormattedValue(solObj.getTaxista().getAvaliacao_media(), 1,
                        true));
        // Parses the estimate as a number and shows it in the client's currency only when it is
        // zero or more. A negative value leaves the earlier text in place.
        if (!Util.ehVazio(solObj.getEstimativa_valor())) {
            double valorEstimado = Double.parseDouble(solObj.getEstimativa_valor());
            if (valorEstimado >= 0) {
                _valorEstimado.setValue(Util.formatarMoeda(valorEstimado,
                        clienteSetupObj.getSiglaMoeda()));
            }
        }

        // Builds the button label as the conversas text followed by the unread count in
        // parentheses, for example 3 unread gives " (3)" after that text.
        _tituloBotaoMensagens.setValue(String.format("%1$s (%2$d)",
                ctx.getString(br.com.zalmetro.passenger.drivermachine.R.string.conversas),
                solObj.getNaoLidas()));

        // This status check reads the freshly loaded solObj, while the subtitle checks above go
        // through the context.
        _solicitacaoEmAndamento.setValue(StatusSolicitacaoEnum.isEmAndamento(solObj));
        // Counts route points: each stop, plus 1 for the origin, plus 1 for a valid destination.
        // Two stops and a valid destination give 4. No stops and no valid destination give 1,
        // which turns route change off below.
        int qntPontosPercurso = (solObj.getSolicitacaoParadas() != null ?
                solObj.getSolicitacaoParadas().length : 0) +
                1 + ((solObj.getEndereco_desejado() != null && solObj.getEndereco_desejado().isValid()) ? 1 : 0);

        // Route change needs both the server permission and more than the origin alone.
        _permiteAlterarPercurso.setValue(solObj.getPermite_alterar_destino() &&
                qntPontosPercurso > 1);
        _trajetoAlterado.setValue(solObj.getTrajeto_alterado());
        // Location sharing is offered only when the request has a share URL.
        _permiteCompartilharLocalizacao.setValue(!Util.ehVazio(solObj.getUrlCompartilhamento()));

        // Loads the photo with Glide into a CustomTarget and publishes the drawable when it is
        // ready. When the load is cleared, the default user icon replaces it, so observers never
        // keep a recycled drawable.
        if (!Util.ehVazio(solObj.getTaxista().getFoto_rosto_url())) {
            Glide.with(ctx)
                    .asDrawable()
                    .load(solObj.getTaxista().getFoto_rosto_url())
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(
                                @NonNull Drawable resource,
                                @Nullable Transition<? super Drawable> transition) {
                            _fotoTaxista.setValue(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            _fotoTaxista.setValue(ContextCompat.getDrawable(ctx,
                                    br.com.zalmetro.passenger.drivermachine.R.drawable.ic_user_novo));
                        }
                    });
        } else {
            // With no photo URL, the default user icon is published at once.
            _fotoTaxista.setValue(ContextCompat.getDrawable(ctx,
                    br.com.zalmetro.passenger.drivermachine.R.drawable.ic_user_novo));
        }
    }

    /**
     * Rebuilds the cancel and reasons services when they do not exist yet or the context changed,
     * then always requests a fresh reason list. The dialog opens only from that list's callback.
     */
    private void iniciarCancelamento(final Context ctx) {
        boolean novoContexto = ctx != contextoCancelamento;
        contextoCancelamento = ctx;
        if (cancelarService == null || novoContexto) {
            cancelarService = new CancelarCorridaPassageiroService(ctx,
                    new ICallbackIncompletePost() {
                        @Override
                        public void onIncompletePost(Throwable t) {
                            ObterCorridaAtivaClienteService.checkStatusSolicitacao(ctx, new ICallback() {
                                @Override
                                public void callback(String errorMsg, Serializable result) {
                                    try {
                                        if (result == ErrConnStatusEnum.DIFF_STATUS) {
                                            if (onCancelarCorridaCallback != null) {
                                                onCancelarCorridaCallback.onCancelarCorrida();
                                            }
                                        } else {
                                            chamarServicoCancelamento(ctx,
                                                    visualizouTaxaCancelamento,
                                                    confirmouMensagemCancelamento);
                                        }
                                    } catch (Exception e) {
                                        // Ignorado
                                    }
                                }
                            });
                        }

                        @Override
                        public void callback(String msgError, Serializable result) {
                            if (result != null) {
                                DefaultObj defaultObj =
                                        (DefaultObj) result;
                                if (defaultObj.isSuccess()) {
                                    // On success, the ride is marked cancelled locally and its
                                    // client messages in all three languages are cleared before
                                    // saving, so stored data no longer shows the old status text.
                                    AnalyticsUtil.logRideCancelEvent(ctx, solObj.getEstimativa_valor());

                                    solObj.getSolicitacao().getStatusSolicitacao().setStatus(
                                            StatusSolicitacaoEnum.CANCELADO.getData());
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
                                    solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
                                    solObj.salvar(ctx);

                                    // Uses "vazio" in the ride log when no reason was chosen.
                                    String motivo = "vazio";
                                    if (motivoEscolhido != null) {
                                        motivo = motivoEscolhido.getMotivo();
                                    }

                                    LogCorrida.getInstance()
                                            .registrarMensagem(ctx,
                                                    "Solicitação cancelada pelo passageiro - " + motivo);
                                    // Called without a null check, so setOnCancelarCorridaCallback
                                    // must run before a cancellation can succeed.
                                    onCancelarCorridaCallback.onCancelarCorrida();
                                    return;
                                } else if ("visualizou_taxa_cancelamento".equals(defaultObj.getCampoPrimeiroErro())) {
                                    iniciarCancelamento(ctx);
                                    return;
                                } else if ("confirmou_mensagem_cancelamento".equals(defaultObj.getCampoPrimeiroErro())) {
                                    // Shows the server's first validation message. Confirm resends
                                    // with confirmation set to true and the current fee flag; back
                                    // clears both flags and sends nothing.
                                    Util.showMessage(ctx, defaultObj.getValidationErrors()[0].getMessage(),
                                            0,
                                            ctx.getString(R.string.aviso),
                                            false,
                                            ctx.getString(R.string.confirmar),
                                            (string, obj1) -> {
                                                //Re-executa o serviço de cancelamento
                                                //já informando que confirmou a mensagem de cancelamento
                                                chamarServicoCancelamento(ctx,
                                                        visualizouTaxaCancelamento,
                                                        true);
                                            },
                                            ctx.getString(R.string.voltar),
                                            (string, obj1) -> {
                                                //Reset flags
                                                confirmouMensagemCancelamento = false;
                                                visualizouTaxaCancelamento = false;
                                            });
                                    return;
                                }
                            }

                            // Covers a null result and any failure not handled above; it shows
                            // nothing when the message is empty.
                            if (!Util.ehVazio(msgError)) {
                                Util.showMessageAviso(ctx, msgError);
                            }
                        }
                    });
        }
        // Applied on every start, including when the existing service is reused.
        cancelarService.setShowError(false);

        // Rebuilt under the same rule as the cancel service, so both callbacks capture the same
        // context.
        if (motivoCancelamentoService == null || novoContexto)
            motivoCancelamentoService = new MotivoCancelamentoClienteService(ctx, new ICallback() {
                @Override
                public void callback(String msgError, Serializable result) {
                    // An error message is shown and stops the flow. On success the response is
                    // stored before the dialog opens, since the dialog reads it. An unsuccessful
                    // result with no message does nothing.
                    if (msgError != null) {
                        Util.showMessageAviso(ctx, msgError);
                        return;
                    } else if (result != null) {
                        MotivoCancelamentoObj mcancelamento = (MotivoCancelamentoObj) result;
                        if (mcancelamento.isSuccess()) {
                            motivosCancelamento = mcancelamento.getResponse();
                            mostrarDialogoCancelamento(ctx);
                            return;
                        }
                    }
                }
            });

        // Each attempt asks again for the reasons of this client and request, so the fee shown
        // always comes from the latest response.
        MotivoCancelamentoObj motivoCancelamentoObj = new MotivoCancelamentoObj();
        motivoCancelamentoObj.setCliente_id(clienteSetupObj.getClienteID());
        motivoCancelamentoObj.setSolicitacao_id(solObj.getSolicitacaoID());
        motivoCancelamentoService.enviar(motivoCancelamentoObj);

    }

    /**
     * Builds and shows the reason picker. It skips a null context and a BaseFragmentActivity that
     * is already destroyed; any other context type passes the check.
     */
    private void mostrarDialogoCancelamento(final Context ctx) {
        if (ctx != null &&
                (!(ctx instanceof BaseFragmentActivity)
                        || !((BaseFragmentActivity) ctx).isDestroyed())) {

            // Returns early while a previous dialog is still showing, so double taps cannot stack
            // dialogs.
            if (dialogCancelamento != null && dialogCancelamento.isShowing()) return;
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(ctx, br.com.zalmetro.passenger.drivermachine.R.style.AppTheme_CustomDialogTxm);
            LayoutInflater ly =
                    (LayoutInflater) ctx
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = ly.inflate(br.com.zalmetro.passenger.drivermachine.R.layout.cancelamento_dialog, null);
            TextView title = layout.findViewById(br.com.zalmetro.passenger.drivermachine.R.id.title);
            title.setTypeface(Util.getCustomFontNextHeavy(ctx));
            TextView subtitle = layout.findViewById(br.com.zalmetro.passenger.drivermachine.R.id.subtitle);
            subtitle.setTypeface(Util.getCustomFontMedium(ctx));
            //Manter a referência do botão de confirmar para habilitar/desabilitar de acordo com o motivo selecionado
            Button bconfirmar = layout.findViewById(br.com.zalmetro.passenger.drivermachine.R.id.btnOK);
            bconfirmar.setTypeface(Util.getCustomFontBold(ctx));
            StyleUtil.drawThemeColoredButton(ctx, bconfirmar);
            //Desabilitar inicialmente o botão de confirmar motivo
            bconfirmar.setEnabled(false);

            //True se vai cobrar taxa de cancelamento
            boolean cotem = false;
            // A fee above 0.001 counts as charged: 5.0 puts the formatted fee in the subtitle and
            // sets cotem, while 0.0 does not. With no fee, the subtitle is hidden only while
            // awaiting payment. Any exception leaves cotem false.
            try {
                if (motivosCancelamento
                        .getTaxa_cancelamento() != null && motivosCancelamento
                        .getTaxa_cancelamento() > 0.001) {
                    String mensagem = ctx.
                            getString(br.com.zalmetro.passenger.drivermachine.R.string.cancelamento_com_cobranca,
                                    Util.formatarMoeda(motivosCancelamento.getTaxa_cancelamento(),
                                            clienteSetupObj.getSiglaMoeda()));
                    subtitle.setText(mensagem);
                    cotem = true;
                } else if (StatusSolicitacaoEnum.isAguardandoPagamento(ctx)) {
                    subtitle.setVisibility(View.GONE);
                }
            } catch (Throwable e) {

            }

            // Final copy so the click lambdas can use it; it becomes the "fee seen" flag of the
            // request sent from this dialog.
            final boolean cobrancaTaxaEfetiva = cotem;
            builderSingle.setView(layout);

            dialogCancelamento = builderSingle.create();

            // The adapter shows the reason array from the stored response, the same array read
            // when an item is picked.
            final CancelamentoAdapter listAdapter = new CancelamentoAdapter(ctx, motivosCancelamento
                    .getMotivos());
            ListView lv = layout.findViewById(br.com.zalmetro.passenger.drivermachine.R.id.list);
            lv.setAdapter(listAdapter);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Cleared on every new dialog so a reason from an earlier attempt cannot be sent.
            motivoEscolhido = null;

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view,
                                        final int position, final long id) {
                    //Habilitar o botão de confirmar motivo
                    bconfirmar.setEnabled(true);
                    // Uses the row id as the index into the reason array, so the adapter's item id
                    // must equal the array position.
                    motivoEscolhido = motivosCancelamento.getMotivos()[(int) id];
                    // The adapter is given the position and redrawn so it can mark the picked row.
                    listAdapter.setSelectedItemPosition(position);
                    listAdapter.notifyDataSetChanged();
                }
            });

            Button bcancelar = layout.findViewById(br.com.zalmetro.passenger.drivermachine.R.id.btnCancelar);
            bcancelar.setTypeface(Util.getCustomFontBold(ctx));

            // Does nothing until a reason is picked. Reason id "12" first shows a warning with two
            // choices: message the driver, which opens messages with an automatic greeting, or
            // cancel anyway. Every other reason sends the cancel request at once.
            bconfirmar.setOnClickListener(view -> {
                if (motivoEscolhido == null) return;
                if ("12".equals(motivoEscolhido.getId())) {
                    Util.showMessage(ctx, ctx.getString(R.string.mapaPodeEstarDesatualizado) + " " +
                                    Util.getStringSubstituida(ctx,
                                            R.string.motoristaPodeEstarProximo),
                            0, ctx.getString(R.string.aviso),
                            false, Util.getStringSubstituida(ctx,
                                    R.string.falarComMotorista),
                            (ss, oo) -> {
                                //Falar com o motorista
                                Intent intent = new Intent(ctx, MensagensActivity.class);
                                intent.putExtra(MensagensActivity.INTENT_MSG_AUTOMATICA,
                                        ctx.getString(
                                                R.string.olaEstaACaminho));
                                ctx.startActivity(intent);
                            },
                            ctx.getString(R.string.cancelarMesmoAssim),
                            (ss, oo) -> {
                                //Cancelar mesmo assim
                                chamarServicoCancelamento(ctx,
                                        cobrancaTaxaEfetiva,
                                        confirmouMensagemCancelamento);
                            });
                } else
                    chamarServicoCancelamento(ctx, cobrancaTaxaEfetiva, confirmouMensagemCancelamento);
                // The picker closes right after the click in both branches; the warning for reason
                // "12" is a separate message.
                dialogCancelamento.dismiss();
            });
            // Closing the dialog here sends nothing and leaves the flags as they are.
            bcancelar.setOnClickListener(view -> dialogCancelamento.dismiss());
            // Shows the dialog only while the context is still running.
            if (Util.isRunning(ctx))
                dialogCancelamento.show();
        }
    }

    /**
     * Stores both flags in fields before sending, so the incomplete-post retry and the
     * confirmation prompt resend the same values. motivoEscolhido must be set, since its id is
     * read here.
     */
    private void chamarServicoCancelamento(Context ctx,
                                           boolean cobrancaTaxaEfetiva,
                                           boolean confirmarMensagem) {
        visualizouTaxaCancelamento = cobrancaTaxaEfetiva;
        confirmouMensagemCancelamento = confirmarMensagem;

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(ctx);

        CancelarCorridaPassageiroObj cancelarObj =
                new CancelarCorridaPassageiroObj();
        cancelarObj.setId(solObj.getSolicitacaoID());
        // The FCM token is sent as the user id, next to the client id and request id.
        cancelarObj.setUser_id(fcmConfigObj.getToken());
        cancelarObj.setCliente_id(clienteSetupObj.getClienteID());
        cancelarObj.setMotivo_cancelamento_id(motivoEscolhido.getId());
        cancelarObj.setVisualizouTaxaCancelamento(visualizouTaxaCancelamento);
        cancelarObj.setConfirmouMensagem(confirmarMensagem);
        cancelarService.enviar(cancelarObj);
    }

    /**
     * Sets or clears only the strike-through bit with OR or AND NOT, keeping every other paint
     * flag on the view.
     */
    public static void strikeThrough(TextView textView, boolean isStrikeThrough) {
        if (isStrikeThrough) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    /**
     * Returns whatever listener was last set, or null if none was.
     */
    public OnCancelarCorridaCallback getOnCancelarCorridaCallback() {
        return onCancelarCorridaCallback;
    }

    /**
     * Must be set before a cancellation can succeed, because the success path calls the listener
     * without checking for null.
     */
    public void setOnCancelarCorridaCallback(OnCancelarCorridaCallback onCancelarCorridaCallback) {
        this.onCancelarCorridaCallback = onCancelarCorridaCallback;
    }

    /**
     * Called after a successful cancel, and after an incomplete post when the server shows the
     * request status changed.
     */
    public interface OnCancelarCorridaCallback {
        public void onCancelarCorrida();
    }
}
