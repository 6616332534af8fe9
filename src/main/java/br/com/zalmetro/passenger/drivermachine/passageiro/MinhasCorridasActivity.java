/*
 * Shows the passenger's past ride requests in a RecyclerView, loaded page by page from
 * HistoricoCorridasFinalizadasService. The first request runs from onResume when nothing is loaded
 * yet. Each later request is triggered by scrolling to the bottom or by the retry button, and
 * requests stop once a page comes back empty. Responses are posted to the main thread through the
 * Handler, appended to lista and handed to HistoricoAdapter. A tap on a cancelled ride opens a
 * dialog that sends a charge dispute through ContestarCobrancaService, a tap on an unattended one
 * only shows a toast, and any other opens MinhasCorridasDetalhesActivity.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.FooterControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ContestarCobrancaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.HistoricoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.ContestarCobrancaService;
import br.com.zalmetro.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

///
/// Tela que mostra as corridas concluídas ou cancelamentos
///
public class MinhasCorridasActivity extends FooterControllerActivity implements HistoricoAdapter.OnItemClickListener {

    private static final int FIM_SCROLL = 1;

    /**
     * Created in setContentView and used by the service callback and the dialog's show listener to
     * run work on the main thread.
     */
    private Handler handler;
    /**
     * Loaded in onResume and read by contestarSolicitacao for the client id.
     */
    private ClienteSetupObj clienteObj;
    private FcmConfigObj configObj;
    /**
     * Every ride received so far, across all pages, in arrival order.
     */
    private ArrayList<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> lista;
    private TextView txtMensagem;
    /**
     * While this button is visible, reaching the end of the list does not request another page;
     * only a tap on the button does.
     */
    private AppCompatButton btnTentarNovamente;

    private HistoricoCorridasFinalizadasService service;
    private HistoricoAdapter mAdapter;
    private ProgressBar pbCarregandoCorridas;

    private TratarEnderecoService tratarEnderecoService;
    private ExcluirEnderecoService excluirMeuEnderecoService;

    /**
     * Next page to request. It starts at 1 and advances only after a successful response, so a
     * failed page is requested again on retry.
     */
    private int pagina = 1;
    /**
     * Becomes true once a page returns no rides; carregarMaisCorridas then sends no more requests,
     * and nothing here sets it back to false.
     */
    private boolean listaRetornouZeroCorridas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        handler = new Handler();

        setContentView(R.layout.minhas_corridas);
    }

    @Override
    protected void doMainButtonPressed() {
        Intent myIntent = new Intent(this, MainPassageiroActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(myIntent);
    }

    @Override
    public void onPause() {
        super.onPause();

        CheckApp.setRunning(false);

        if (service != null) {
            service.hideProgress();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CheckApp.setRunning(true);

        // Loads only when nothing is held yet, so returning from the detail screen keeps the pages
        // already loaded.
        if (lista == null || lista.size() < 1) {
             buscarCorridas();
        }

        // Reloaded on each resume; contestarSolicitacao reads the client id from clienteObj.
        configObj = FcmConfigObj.carregar(this);
        clienteObj = ClienteSetupObj.carregar(this);
    }

    @Override
    public void inicializarView() {

        super.inicializarView();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewHistorico);
        recyclerView.setHasFixedSize(true);

        // The adapter starts empty; rows arrive through addItems in the response callback.
        mAdapter = new HistoricoAdapter(this, new ArrayList<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson>() );

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL ,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // chegou no final da lista
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE
                            && btnTentarNovamente.getVisibility() != View.VISIBLE) {
                    // Reached when scrolling has stopped and canScrollVertically(1) reports
                    // nothing further below. The retry check keeps every scroll from re-requesting
                    // a page that just failed.
                    carregarMaisCorridas();
                }
            }
        });

        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.historicoCorridas);

        txtMensagem = (TextView) findViewById(R.id.txtMensagem);

        Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
        btnBackHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            }
        });

        pbCarregandoCorridas = (ProgressBar) findViewById(R.id.pbCarregandoCorridas);

        btnTentarNovamente = (AppCompatButton) findViewById(R.id.btnTentarNovamente);
        btnTentarNovamente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides itself first, so scroll-triggered loading resumes if this request
                // succeeds. A new failure shows the button again.
                btnTentarNovamente.setVisibility(View.GONE);
                carregarMaisCorridas();
            }
        });
    }

    private void buscarCorridas() {

        // Created once and kept across calls, so each page appends to the same list.
        if (lista == null) {
            lista = new ArrayList<>();
        }

        // Later pages show the inline ProgressBar, while the first page uses the service's own
        // progress, enabled further down. On the first call pagina is 1, so the bar is hidden and
        // the service shows progress. After a success pagina becomes 2, and the next
        // scroll-triggered call shows the bar.
        if (pagina > 1) {
            pbCarregandoCorridas.setVisibility(View.VISIBLE);

        } else {
            pbCarregandoCorridas.setVisibility(View.GONE);
        }

        service = new HistoricoCorridasFinalizadasService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden before any branch, so the bar does not stay visible after a
                        // failure.
                        pbCarregandoCorridas.setVisibility(View.GONE);

                        if (resposta != null) {

                            HistoricoCorridasFinalizadasObj corridasFinalizadasObj = (HistoricoCorridasFinalizadasObj) resposta;

                            if (corridasFinalizadasObj.isSuccess()) {

                                    // An empty page marks the end of the history for
                                    // carregarMaisCorridas.
                                    listaRetornouZeroCorridas = (corridasFinalizadasObj.getResponse().length == 0);

                                pagina++;

                                String mesAnoAtual = "";

                                    for (HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida : corridasFinalizadasObj.getResponse()) {

                                        lista.add(corrida);
                                        if (!Util.ehVazio(corrida.getData_hora_solicitacao())
                                                && !mesAnoAtual.equals(corrida.getData_hora_solicitacao().substring(0, 7))) {
                                            mesAnoAtual = corrida.getData_hora_solicitacao().substring(0, 7);
                                        }
                                }

                                    // lista is empty only when no page so far held a ride, so the
                                    // empty-history message appears only when the first page has
                                    // nothing.
                                    if (lista == null || lista.size() < 1) {
                                        txtMensagem.setVisibility(View.VISIBLE);
                                        return;
                                    }

                                    // Returning here skips the retry button and error message
                                    // below.
                                    mAdapter.addItems(lista);
                                    return;
                                }
                            }

                        // Reached on a null response or one without success. The button also
                        // pauses scroll-triggered loading until it is tapped.
                        btnTentarNovamente.setVisibility(View.VISIBLE);

                        if (!Util.ehVazio(msgErro)) {
                            Util.showMessageAviso(MinhasCorridasActivity.this, msgErro);
                        }
                    }
                });
            }
        });

        FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);
        ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);

        HistoricoCorridasFinalizadasObj requestObj = new HistoricoCorridasFinalizadasObj();
        // The request carries the client id, FCM token and page number. pagina is read here,
        // before the callback increments it.
        requestObj.setCliente_id(clienteObj.getClienteID());
        requestObj.setUser_id(fcmConfigObj.getToken());
        requestObj.setPagina(pagina);

        // exibir spinner apenas na primeira chamada
        if (pagina == 1) {
            // Later pages leave the service's progress at its default and rely on
            // pbCarregandoCorridas instead.
            service.setShowProgress(true);
        }

        service.enviar(requestObj);
    }

    private void carregarMaisCorridas() {

        // After an empty page no request goes out, whether it comes from scrolling or from the
        // retry button.
        if (listaRetornouZeroCorridas) {
            return;
        }

        buscarCorridas();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes only the first back press and starts tracking it, so the matching key-up can be
        // recognised in onKeyUp. Repeats from holding the key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // isTracking is true only for a press tracked in onKeyDown, and a cancelled event
            // closes nothing. back() then finishes with the fade transition.
            if (event.isTracking() && !event.isCanceled()) {
                back();
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public void onItemClick(View view, int position) {

        // A null item is ignored.
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corridaFinalizada = mAdapter.getItem(position);
        if (corridaFinalizada == null) {
            return;
        }

        // Status codes are compared as strings from StatusSolicitacaoEnum. A cancelled ride opens
        // the dispute dialog with an empty reason instead of the detail screen.
        if (corridaFinalizada.getStatus_solicitacao().equals(StatusSolicitacaoEnum.CANCELADO.getData())) {
            exibirMotivoDialog(corridaFinalizada.getId(), "");
            return;
        }

        // status "não atendidas" não são clicáveis
        if (corridaFinalizada.getStatus_solicitacao().equals(StatusSolicitacaoEnum.NAO_ATENDIDO.getData())) {
            Util.showToast(MinhasCorridasActivity.this, R.string.solicitacao_nao_atendida, Toast.LENGTH_LONG);
            return;
        }

        // Any other status opens the detail screen with the ride object as the EXTRA_INTENT extra.
        Intent actIntent = new Intent(this, MinhasCorridasDetalhesActivity.class);
        actIntent.putExtra(Intent.EXTRA_INTENT, corridaFinalizada);
        startActivity(actIntent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    /**
     * Builds the dispute dialog from txm_dialog with a title, a subtitle, a text field and OK and
     * cancel buttons. A non-empty motivo is pre-filled with the cursor placed at its end.
     */
    private void exibirMotivoDialog(String solicitacao_id, String motivo) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.txm_dialog, null);

        builder.setView(dialogLayout);

        final AlertDialog alertDialog = builder.create();

        TextView txtMessage = (TextView) dialogLayout.findViewById(R.id.title);
        txtMessage.setTypeface(Util.getCustomFontNextHeavy(MinhasCorridasActivity.this));
        txtMessage.setText(R.string.contestar_dialog_title);

        TextView txtMensagem = (TextView) dialogLayout.findViewById(R.id.message);
        txtMensagem.setText(R.string.contestar_dialog_subtitle);
        txtMensagem.setVisibility(View.VISIBLE);

        final EditText input = (EditText) dialogLayout.findViewById(R.id.editText);
        input.setVisibility(View.VISIBLE);
        input.setTypeface(Util.getCustomFontSourceSansProBold(MinhasCorridasActivity.this));
        input.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint("");

        if (!Util.ehVazio(motivo)) {
            input.setText(motivo);
            input.setSelection(motivo.length());
        }

        dialogLayout.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);


        // Both buttons defer their action by the platform's short animation time before reading
        // the field or dismissing.
        final int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        final Button okButton = (Button) dialogLayout.findViewById(R.id.btnOK);
        okButton.setTypeface(Util.getCustomFontBold(MinhasCorridasActivity.this));
        // OK stays disabled until the field has at least one character; the TextWatcher below
        // toggles it.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The reason is trimmed here, so a reason of only spaces enables OK but
                        // sends nothing. The dialog closes either way.
                        String motivo = input.getText().toString().trim();

                        if (motivo.length() > 0) {
                            contestarSolicitacao(solicitacao_id, motivo);
                        }

                        alertDialog.dismiss();
                    }
                }, duration);
            }
        });

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the raw, untrimmed length.
                if (s.length() > 0)
                    okButton.setEnabled(true);
                else
                    okButton.setEnabled(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button btnCancelar = (Button) dialogLayout.findViewById(R.id.btnCancelar);
        btnCancelar.setTypeface(Util.getCustomFontBold(MinhasCorridasActivity.this));
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        alertDialog.dismiss();
                    }
                }, duration);
            }
        });

        // The keyboard request is posted through the handler, so it runs on a later main-thread
        // pass after onShow returns.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // foca e exibe o teclado
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ManagerUtil.showSoftKeyboard(MinhasCorridasActivity.this, input);
                    }
                });
            }
        });

        alertDialog.show();
    }

    /**
     * Sends the dispute with the ride id, the client id from clienteObj and the reason.
     * setShowError(false) leaves error display to this callback. The callback shows the success
     * string, or else the service's error text, or else a generic failure string.
     */
    public void contestarSolicitacao(String solicitacao_id, String motivo) {

        ContestarCobrancaService contestarCobrancaService = new ContestarCobrancaService(this, new ICallback() {
            @Override
            public void callback(String msgErro, final Serializable resposta) {

                boolean contestado = false;

                if (resposta != null) {
                    DefaultObj ret = (DefaultObj) resposta;

                    if (ret.isSuccess()) {
                        contestado = true;
                        Util.showMessageAviso(MinhasCorridasActivity.this, R.string.contestar_acao_sucesso);
                    }
                }

                // Covers a null response and an unsuccessful one; the generic failure string is
                // used when no error text came back.
                if (!contestado) {

                    if (!Util.ehVazio(msgErro)) {
                        Util.showMessageAviso(MinhasCorridasActivity.this, msgErro);

                    } else {
                        Util.showMessageAviso(MinhasCorridasActivity.this, R.string.contestar_acao_falha);
                    }
                }
            }
        });

        ContestarCobrancaObj contestarCobrancaObj = new ContestarCobrancaObj();
        contestarCobrancaObj.setSolicitacao_id(solicitacao_id);
        contestarCobrancaObj.setCliente_id(clienteObj.getClienteID());
        contestarCobrancaObj.setMotivo(motivo);
        contestarCobrancaService.setShowError(false);
        contestarCobrancaService.enviar(contestarCobrancaObj);
    }

    protected void doHistoricoPressed() {

    }
}
