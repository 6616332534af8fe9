/*
 * Modal that shows the chosen NPS score, collects an optional comment and sends both through
 * EnviarAvaliacaoNPSService. The score arrives in the NPS_DIGITO_SELECIONADO extra. It is returned
 * in the result intent under the same key whether the rating is sent or the modal is left with
 * back. When sending fails, the score and comment are stored in ClienteSetupObj as a pending
 * action before the modal closes.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.EnviarAvaliacaoNPSService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Comentário da avaliação NPS, aberto pelo teclado numérico (0 a 10) da tela principal.
 */
public class NPSReviewModalActivity extends ReviewModalFullScreenActivity {

    /**
     * Key used both for the incoming score and for the score put in the result intent.
     */
    public static final String NPS_DIGITO_SELECIONADO = "NPS_DIGITO_SELECIONADO";

    private int nota;
    private EditText edtNPSComentario;
    private ClienteSetupObj clienteObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clienteObj = ClienteSetupObj.carregar(this);
        // A missing extra gives 0, the same value as a real score of 0.
        nota = getIntent().getIntExtra(NPS_DIGITO_SELECIONADO, 0);
        inicializarView();
    }

    private void inicializarView() {
        super.setModalTitulo(getString(R.string.avaliacao));
        super.setBotaoColoridoTitulo(getString(R.string.enviar));
        super.setBotaoAcaoTransparenteVisivel(false);
        super.setBotaoAcaoSublinhadoVisivel(false);
        super.setBotaosAcoes(new ReviewModalFullScreenAcoes() {
            @Override
            public void pressionouBotaoAcaoColorido() {
                enviarAvaliacao();
            }

            @Override
            public void pressionouBotaoAcaoTransparente() {
            }

            @Override
            public void pressionouBotaoAcaoSublinhado() {
            }
        });

        LinearLayout conteudo = (LinearLayout) View.inflate(this, R.layout.content_center_nps_review_modal, null);
        layReviewModalMiddleContent.addView(conteudo);

        TextView txtNPSNotaSelecionada = findViewById(R.id.txtNPSNotaSelecionada);
        txtNPSNotaSelecionada.setText(getString(R.string.nps_sua_nota, nota));
        edtNPSComentario = findViewById(R.id.edtNPSComentario);
    }

    private void enviarAvaliacao() {
        // Trimmed before sending; an empty comment is still sent.
        final String comentario = edtNPSComentario.getText().toString().trim();
        Util.hideKeyboard(edtNPSComentario);

        // The reply handling is posted through the inherited handler before it touches clienteObj
        // and closes the screen.
        EnviarAvaliacaoNPSService service = new EnviarAvaliacaoNPSService(this, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure means either no reply or isSuccess false; msgErro is not shown
                        // to the user.
                        boolean sucesso = resposta != null && ((EnviarAvaliacaoNPSObj) resposta).isSuccess();
                        if (!sucesso) {
                            // Guarda a resposta para ser reenviada na próxima abertura da tela principal
                            clienteObj.setNPSAcaoPendente(NPSReviewModalActivity.this, nota, comentario);
                        }
                        Intent data = new Intent();
                        data.putExtra(NPS_DIGITO_SELECIONADO, nota);
                        // The modal closes once the reply is handled, whatever the outcome, and
                        // passes true where leaving with back passes false.
                        voltar(data, true);
                    }
                });
            }
        });

        EnviarAvaliacaoNPSObj obj = new EnviarAvaliacaoNPSObj();
        obj.setCliente_id(clienteObj.getClienteID());
        obj.setNota(nota);
        // negado is always false on this path.
        obj.setNegado(false);
        obj.setJustificativa(comentario);
        service.enviar(obj);
    }

    /**
     * Leaving with back still hands the score back with the flag false, and nothing is sent or
     * stored.
     */
    @Override
    void voltar() {
        Intent data = new Intent();
        data.putExtra(NPS_DIGITO_SELECIONADO, nota);
        voltar(data, false);
    }
}
