/*
 * Shows a full-screen invitation to review the app, built from the parent modal's title,
 * three-button and middle-content slots, and returns the user's choice to the caller in the result
 * Intent. onCreate hands off to inicializarView, which sets the texts and wires each button to put
 * one RegistrarAcaoAppReviewService.ACOES value under IN_APP_ACAO_CLICADA. It then inflates the
 * central content and, once layout has run, sizes the icon to fill the height the two texts leave
 * free. Pressing back returns PRESSIONOU_VOLTAR_IN_APP set to true instead of an action.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.servico.RegistrarAcaoAppReviewService;

public class InAppReviewModalActivity extends ReviewModalFullScreenActivity {

    public static String PRESSIONOU_VOLTAR_IN_APP = "PRESSIONOU_VOLTAR_IN_APP";
    public static String IN_APP_ACAO_CLICADA = "IN_APP_ACAO_CLICADA";
    /**
     * Margin in dp taken off the free height of the middle area, so the icon does not press
     * against the texts around it.
     */
    private static final int OFFSET_CONTEUDO_CENTRAL = 60; // dp
    private ImageView imgInAppReviewIcon;
    private TextView txtInAppModalConvite;
    private TextView txtInAppModalDescricao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inicializarView();
    }

    private void inicializarView() {
        // Titulo
        super.setModalTitulo(getResources().getString(R.string.avaliacao));
        // Acoes
        super.setBotaoColoridoTitulo(getResources().getString(R.string.quero_ajudar));
        super.setBotaoTransparenteTitulo(getResources().getString(R.string.pergunte_depois));
        super.setBotaoAcaoSublinhadoTitulo(getResources().getString(R.string.nao_obrigado));
        // Each button builds a new result Intent holding only its own action and passes true to
        // voltar(Intent, boolean); the back path at voltar() passes false.
        super.setBotaosAcoes(new ReviewModalFullScreenAcoes() {
            @Override
            public void pressionouBotaoAcaoColorido() {
                Intent intentRetornoAcao = new Intent();
                intentRetornoAcao.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.AVALIAR);
                voltar(intentRetornoAcao, true);
            }

            @Override
            public void pressionouBotaoAcaoTransparente() {
                Intent intentRetornoAcao = new Intent();
                intentRetornoAcao.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.PERGUNTAR_DEPOIS);
                voltar(intentRetornoAcao, true);
            }

            @Override
            public void pressionouBotaoAcaoSublinhado() {
                Intent intentRetornoAcao = new Intent();
                intentRetornoAcao.putExtra(IN_APP_ACAO_CLICADA, RegistrarAcaoAppReviewService.ACOES.NAO_OBRIGADO);
                voltar(intentRetornoAcao, true);
            }
        });
        // Conteudo central
        LinearLayout contentInflaterLayout = (LinearLayout) View.inflate(this, R.layout.content_center_in_app_review_modal, null);
        // The inflated views must be attached before the lookups below, since findViewById
        // searches the views already attached to the activity.
        layReviewModalMiddleContent.addView(contentInflaterLayout);
        imgInAppReviewIcon = findViewById(R.id.imgInAppReviewIcon);
        txtInAppModalConvite = findViewById(R.id.txtInAppModalConvite);
        txtInAppModalDescricao = findViewById(R.id.txtInAppModalDescricao);
        // Deferred with post so it runs after the views are measured; run right away, every
        // getHeight() here would still return 0.
        layReviewModalMiddleContent.post(new Runnable() {
            @Override
            public void run() {
                // Pegar o tamanho do conteúdo central para ocupar o tamanho restante
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Heights are turned into dp, reduced, and scaled back to pixels. Example at
                // density 2: a 1200 px area, a 100 px invitation and a 200 px description give 600
                // - 50 - 100 - 60 = 390 dp, so the icon gets 780 px.
                float alturaRestanteEmDP = (layReviewModalMiddleContent.getHeight() / metrics.density)
                        - (txtInAppModalConvite.getHeight() / metrics.density)
                        - (txtInAppModalDescricao.getHeight() / metrics.density)
                        - OFFSET_CONTEUDO_CENTRAL;
                ViewGroup.LayoutParams imgInAppReviewLayoutParams = imgInAppReviewIcon.getLayoutParams();
                imgInAppReviewLayoutParams.height = (int) (metrics.density * alturaRestanteEmDP);
                imgInAppReviewIcon.setLayoutParams(imgInAppReviewLayoutParams);
                // Exibir a imagem
                imgInAppReviewIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    void voltar() {
        Intent intentError = new Intent();
        intentError.putExtra(PRESSIONOU_VOLTAR_IN_APP, true);
        voltar(intentError, false);
    }
}
