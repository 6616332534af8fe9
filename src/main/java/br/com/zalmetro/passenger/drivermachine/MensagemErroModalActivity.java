/*
 * Full-screen error modal built on ReviewModalFullScreenActivity. irParaTela packs string resource
 * ids and two visibility flags into the intent and opens the modal with a slide-up transition.
 * inicializarView reads each extra back with a default, configures the inherited title and
 * buttons, and inflates the message content into the middle area. Only the coloured button has an
 * action, and that action calls voltar.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Modal de tela cheia que informa ao usuário que algo deu errado (ex.: termos ou cadastro indisponíveis).
 */
public class MensagemErroModalActivity extends ReviewModalFullScreenActivity {

    private static final String EXTRA_TITULO_MODAL = "EXTRA_TITULO_MODAL";
    private static final String EXTRA_TITULO_MENSAGEM = "EXTRA_TITULO_MENSAGEM";
    private static final String EXTRA_DESCRICAO_MENSAGEM = "EXTRA_DESCRICAO_MENSAGEM";
    private static final String EXTRA_EXIBIR_BOTAO_VOLTAR = "EXTRA_EXIBIR_BOTAO_VOLTAR";
    private static final String EXTRA_EXIBIR_BOTAO_ENTENDI = "EXTRA_EXIBIR_BOTAO_ENTENDI";

    /**
     * The three int parameters are string resource ids, later passed to getString or setText, so
     * each must name an existing string.
     */
    public static void irParaTela(Activity from, int tituloModal, int tituloMensagem, int descricaoMensagem,
                                  boolean exibirBotaoVoltar, boolean exibirBotaoEntendi) {
        Intent intent = new Intent(from, MensagemErroModalActivity.class);
        intent.putExtra(EXTRA_TITULO_MODAL, tituloModal);
        intent.putExtra(EXTRA_TITULO_MENSAGEM, tituloMensagem);
        intent.putExtra(EXTRA_DESCRICAO_MENSAGEM, descricaoMensagem);
        intent.putExtra(EXTRA_EXIBIR_BOTAO_VOLTAR, exibirBotaoVoltar);
        intent.putExtra(EXTRA_EXIBIR_BOTAO_ENTENDI, exibirBotaoEntendi);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inicializarView();
    }

    private void inicializarView() {
        Intent intent = getIntent();

        // Missing extras fall back as follows: the modal title is aviso, the back button is shown,
        // the entendi button is hidden, and both message texts are algoDeuErrado.
        super.setModalTitulo(getString(intent.getIntExtra(EXTRA_TITULO_MODAL, R.string.aviso)));
        super.setBotaoVoltarVisivel(intent.getBooleanExtra(EXTRA_EXIBIR_BOTAO_VOLTAR, true));

        super.setBotaoColoridoTitulo(getString(R.string.entendi));
        super.setBotaoColoridoVisivel(intent.getBooleanExtra(EXTRA_EXIBIR_BOTAO_ENTENDI, false));
        // Only the coloured button can appear; the other two are hidden and their handlers below
        // do nothing.
        super.setBotaoAcaoTransparenteVisivel(false);
        super.setBotaoAcaoSublinhadoVisivel(false);
        super.setBotaosAcoes(new ReviewModalFullScreenAcoes() {
            @Override
            public void pressionouBotaoAcaoColorido() {
                voltar();
            }

            @Override
            public void pressionouBotaoAcaoTransparente() {
            }

            @Override
            public void pressionouBotaoAcaoSublinhado() {
            }
        });

        LinearLayout conteudo = (LinearLayout) View.inflate(this, R.layout.content_center_mensagem_erro_modal, null);
        // The activity's findViewById calls below find the message views only after this addView.
        layReviewModalMiddleContent.addView(conteudo);

        TextView txtTituloMensagemErro = findViewById(R.id.txtTituloMensagemErro);
        TextView txtDescricaoMensagemErro = findViewById(R.id.txtDescricaoMensagemErro);
        // setText with an int treats it as a string resource id.
        txtTituloMensagemErro.setText(intent.getIntExtra(EXTRA_TITULO_MENSAGEM, R.string.algoDeuErrado));
        txtDescricaoMensagemErro.setText(intent.getIntExtra(EXTRA_DESCRICAO_MENSAGEM, R.string.algoDeuErrado));
    }
}
