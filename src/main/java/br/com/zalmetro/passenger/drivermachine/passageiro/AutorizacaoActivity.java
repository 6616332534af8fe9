/*
 * Fetches the client's pending fare authorization, shows its details, and lets the passenger
 * accept it or reject it with a typed reason. onCreate wires the views and starts the lookup. The
 * lookup callback stores the ride in corrida, and the accept and reject requests later read it
 * through criarSolicitacao. Every service callback passes through handler before touching views. A
 * successful accept or reject shows a message and closes the screen once that message is
 * dismissed.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AceitarFinalizacaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.AutorizacaoPendenteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.RejeitarFinalizacaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.AceitarFinalizacaoService;
import br.com.zalmetro.passenger.drivermachine.servico.AutorizacaoPendenteService;
import br.com.zalmetro.passenger.drivermachine.servico.RejeitarFinalizacaoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Autorização do valor de finalização de uma corrida paga por e-ticket (corporativo):
 * o passageiro aceita ou rejeita (com justificativa) o valor informado pelo condutor.
 */
public class AutorizacaoActivity extends BaseFragmentActivity {

    /**
     * Loaded once in onCreate and read by every request builder below, which send the FcmConfigObj
     * token as user_id and this client's id.
     */
    private ClienteSetupObj clienteObj;
    private FcmConfigObj configObj;

    /**
     * Kept as a field so that onPause can hide its progress indicator.
     */
    private AutorizacaoPendenteService autorizacaoPendenteService;
    /**
     * Null until the lookup succeeds; exibirAutorizacao and criarSolicitacao read it.
     */
    private DetalhesCorridaClienteObj.DetalhesCorridaJson corrida;

    private View layDadosAutorizacao;
    private TextView txtSemAutorizacao;
    private TextView txtNumeroOS, txtNomeTaxista, txtEnderecoPartida, txtEnderecoDestino, txtValorCorrida, txtNumeroAutorizacao;
    private Button btnAceitar, btnRejeitar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autorizacao);
        ManagerUtil.setStatusBarTransparente(this, false);

        clienteObj = ClienteSetupObj.carregar(this);
        configObj = FcmConfigObj.carregar(this);

        ((TextView) findViewById(R.id.layModalTitle)).setText(R.string.autorizacao);
        findViewById(R.id.layVoltarModalBtn).setOnClickListener(v -> onBackPressed());

        layDadosAutorizacao = findViewById(R.id.layDadosAutorizacao);
        txtSemAutorizacao = findViewById(R.id.txtSemAutorizacao);
        txtNumeroOS = findViewById(R.id.txtNumeroOS);
        txtNomeTaxista = findViewById(R.id.txtNomeTaxista);
        txtEnderecoPartida = findViewById(R.id.txtEnderecoPartida);
        txtEnderecoDestino = findViewById(R.id.txtEnderecoDestino);
        txtValorCorrida = findViewById(R.id.txtValorCorrida);
        txtNumeroAutorizacao = findViewById(R.id.txtNumeroAutorizacao);

        btnAceitar = findViewById(R.id.btnAceitar);
        btnRejeitar = findViewById(R.id.btnRejeitar);
        StyleUtil.corrigirContrasteTextoButton(this, btnAceitar);
        // Accept sends its request right away, while reject first opens the justification dialog.
        btnAceitar.setOnClickListener(v -> aceitarFinalizacao());
        btnRejeitar.setOnClickListener(v -> exibirJustificativaDialog());

        // Runs on every creation, including a recreation after a configuration change, because
        // nothing is kept in savedInstanceState.
        buscarAutorizacaoPendente();
    }

    private void buscarAutorizacaoPendente() {
        autorizacaoPendenteService = new AutorizacaoPendenteService(this, new ICallback() {
            @Override
            public void callback(final String msgErro, final Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj) resposta;
                        // A reply counts as an authorization only when it succeeded and carries a
                        // non-empty ride id; anything else shows the empty-state text.
                        if (obj != null && obj.isSuccess() && obj.getResponse() != null && !Util.ehVazio(obj.getResponse().getId())) {
                            corrida = obj.getResponse();
                            exibirAutorizacao();
                        } else {
                            layDadosAutorizacao.setVisibility(View.GONE);
                            txtSemAutorizacao.setVisibility(View.VISIBLE);
                            // A popup appears only when no reply object came back; a reply that
                            // failed on the server just shows the empty state.
                            if (obj == null && !Util.ehVazio(msgErro)) {
                                Util.showMessageAviso(AutorizacaoActivity.this, msgErro);
                            }
                        }
                    }
                });
            }
        });

        AutorizacaoPendenteObj obj = new AutorizacaoPendenteObj();
        obj.setUser_id(configObj.getToken());
        obj.setCliente_id(clienteObj.getClienteID());
        autorizacaoPendenteService.enviar(obj);
    }

    private void exibirAutorizacao() {
        txtSemAutorizacao.setVisibility(View.GONE);
        layDadosAutorizacao.setVisibility(View.VISIBLE);

        // numeroOS is a format string filled with the ride id.
        txtNumeroOS.setText(String.format(getString(R.string.numeroOS), corrida.getId()));
        txtNomeTaxista.setText(corrida.getTaxista() != null ? corrida.getTaxista().getNomeReduzido() : "");
        txtEnderecoPartida.setText(corrida.getEndereco_partida());
        // A missing destination hides its row instead of showing a blank line.
        if (Util.ehVazio(corrida.getEndereco_desejado())) {
            txtEnderecoDestino.setVisibility(View.GONE);
        } else {
            txtEnderecoDestino.setText(corrida.getEndereco_desejado());
        }
        if (!Util.ehVazio(corrida.getValor_corrida())) {
            // The value arrives as text and goes through Double.parseDouble, so it must be
            // dot-decimal: "25.50" becomes 25.5 and is then formatted with the client's currency
            // sigla, while other text makes parseDouble throw.
            txtValorCorrida.setText(Util.formatarMoeda(Double.parseDouble(corrida.getValor_corrida()), clienteObj.getSiglaMoeda()));
        }
        if (Util.ehVazio(corrida.getNumero_autorizacao())) {
            txtNumeroAutorizacao.setVisibility(View.GONE);
        } else {
            txtNumeroAutorizacao.setText(corrida.getNumero_autorizacao());
        }
    }

    /**
     * Accept and reject both send this Solicitacao type with the ride id and client id; reject
     * then adds the justification.
     */
    private RejeitarFinalizacaoObj.Solicitacao criarSolicitacao() {
        RejeitarFinalizacaoObj.Solicitacao solicitacao = new RejeitarFinalizacaoObj().new Solicitacao();
        solicitacao.setId(corrida.getId());
        solicitacao.setCliente_id(clienteObj.getClienteID());
        return solicitacao;
    }

    private void aceitarFinalizacao() {
        AceitarFinalizacaoService service = new AceitarFinalizacaoService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                tratarResposta(msgErro, resposta, R.string.autorizacao_aceita);
            }
        });

        AceitarFinalizacaoObj obj = new AceitarFinalizacaoObj();
        obj.setUser_id(configObj.getToken());
        obj.setSolicitacao(criarSolicitacao());
        service.enviar(obj);
    }

    private void rejeitarFinalizacao(String justificativa) {
        RejeitarFinalizacaoService service = new RejeitarFinalizacaoService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                tratarResposta(msgErro, resposta, R.string.autorizacao_rejeitada);
            }
        });

        RejeitarFinalizacaoObj obj = new RejeitarFinalizacaoObj();
        obj.setUser_id(configObj.getToken());
        RejeitarFinalizacaoObj.Solicitacao solicitacao = criarSolicitacao();
        solicitacao.setJustificativa_passageiro(justificativa);
        obj.setSolicitacao(solicitacao);
        service.enviar(obj);
    }

    /**
     * Shared result handler: on success it shows mensagemSucesso and finishes the screen when that
     * message closes; on failure it shows msgErro only if it is non-empty, leaving the screen open
     * for another try.
     */
    private void tratarResposta(final String msgErro, final Serializable resposta, final int mensagemSucesso) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cast expects both services to answer with a DefaultObj subclass.
                if (resposta != null && ((DefaultObj) resposta).isSuccess()) {
                    Util.showMessageAviso(AutorizacaoActivity.this, mensagemSucesso, new ICallback() {
                        @Override
                        public void callback(String msg, Serializable obj) {
                            finish();
                        }
                    });
                } else if (!Util.ehVazio(msgErro)) {
                    Util.showMessageAviso(AutorizacaoActivity.this, msgErro);
                }
            }
        });
    }

    private void exibirJustificativaDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.txm_dialog, null);
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();

        TextView txtTitle = dialogLayout.findViewById(R.id.title);
        txtTitle.setText(R.string.rejeitar_valor_titulo);

        TextView txtMessage = dialogLayout.findViewById(R.id.message);
        txtMessage.setText(R.string.rejeitar_valor_justificativa);
        txtMessage.setVisibility(View.VISIBLE);

        final EditText input = dialogLayout.findViewById(R.id.editText);
        input.setVisibility(View.VISIBLE);
        // Sets the keyboard to capitalize the first letter of sentences.
        input.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint("");

        dialogLayout.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);

        final Button okButton = dialogLayout.findViewById(R.id.btnOK);
        // Stays disabled until the watcher sees non-blank text, so an empty or whitespace-only
        // reason such as "   " cannot be sent.
        okButton.setEnabled(false);
        okButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Dismisses first, then sends the trimmed reason; the outcome arrives through
            // tratarResposta.
            rejeitarFinalizacao(input.getText().toString().trim());
        });

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                okButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        Button btnCancelar = dialogLayout.findViewById(R.id.btnCancelar);
        btnCancelar.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (autorizacaoPendenteService != null) {
            autorizacaoPendenteService.hideProgress();
        }
    }
}
