/*
 * Provides a full-screen modal with a title, a back button and three action buttons (filled,
 * transparent and underlined). Their texts, visibility and click handling are set from outside
 * through package-private setters. onCreate sets the layout and binds the views, and every setter
 * relies on those bound fields, so it must run after onCreate. Button clicks go to the
 * ReviewModalFullScreenAcoes registered with setBotaosAcoes. The back button and the back key
 * close the screen through voltar, which returns RESULT_OK with a DEVE_FECHAR_POPUP_MODAL flag and
 * a slide-down exit.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class ReviewModalFullScreenActivity extends BaseFragmentActivity {

    /**
     * Boolean result extra written by every voltar variant; the back button and the back key send
     * false.
     */
    public static final String DEVE_FECHAR_POPUP_MODAL = "DEVE_FECHAR_POPUP_MODAL";

    public View layReviewModalContainer;
    public ScrollView layReviewModalMiddleContent;
    private Button btnReviewModalColorido;
    private Button btnReviewModaSublinhado;
    private Button btnReviewModalTransparente;
    private ImageButton layVoltarModalBtn;
    private TextView layModalTitle;
    private ReviewModalFullScreenAcoes acoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_modal_full_screen);
        inicialiarView();
    }

    private void inicialiarView() {
        Window window = getWindow();
        // Turns off the translucent status bar so the window paints its own status bar background.
        // It then asks for dark icons so they stay visible on the white color set next.
        // setSystemUiVisibility replaces the whole flag set with only the light-status-bar flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        window.setStatusBarColor(ContextCompat.getColor(this,R.color.white));

        layReviewModalContainer = findViewById(R.id.layReviewModalContainer);
        layModalTitle = findViewById(R.id.layModalTitle);

        layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
        layReviewModalMiddleContent = findViewById(R.id.layReviewModalMiddleContent);
        btnReviewModalColorido = findViewById(R.id.btnReviewModalColorido);
        btnReviewModalTransparente = findViewById(R.id.btnReviewModalTransparente);
        btnReviewModaSublinhado = findViewById(R.id.btnReviewModaSublinhado);

        layVoltarModalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltar();
            }
        });
    }

    /**
     * Until this runs, the three action buttons have no click listeners. Each listener reads the
     * acoes field at click time, so passing null later silences the buttons without removing the
     * listeners.
     */
    void setBotaosAcoes(ReviewModalFullScreenAcoes acoes) {
        this.acoes = acoes;

        btnReviewModalColorido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReviewModalFullScreenActivity.this.acoes != null) {
                    ReviewModalFullScreenActivity.this.acoes.pressionouBotaoAcaoColorido();
                }
            }
        });

        btnReviewModalTransparente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReviewModalFullScreenActivity.this.acoes != null) {
                    ReviewModalFullScreenActivity.this.acoes.pressionouBotaoAcaoTransparente();
                }
            }
        });

        btnReviewModaSublinhado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ReviewModalFullScreenActivity.this.acoes!= null) {
                    ReviewModalFullScreenActivity.this.acoes.pressionouBotaoAcaoSublinhado();
                }
            }
        });
    }

    void setBotaoVoltarVisivel (boolean visivel) {
        layVoltarModalBtn.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    void setModalTitulo (String titulo) {
        layModalTitle.setText(titulo);
    }

    void setBotaoColoridoTitulo (String titulo) {
        btnReviewModalColorido.setText(titulo);
    }

    void setBotaoColoridoVisivel (boolean visivel) {
        btnReviewModalColorido.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    void setBotaoTransparenteTitulo (String titulo) {
        btnReviewModalTransparente.setText(titulo);
    }

    void setBotaoAcaoTransparenteVisivel (boolean visivel) {
        btnReviewModalTransparente.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    void setBotaoAcaoSublinhadoTitulo (String titulo) {
        // Underlines the whole title by spanning from 0 to its length; a 6-character title gets
        // one span over positions 0 to 6.
        SpannableString content = new SpannableString(titulo);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        btnReviewModaSublinhado.setText(content);
    }

    void setBotaoAcaoSublinhadoVisivel (boolean visivel) {
        btnReviewModaSublinhado.setVisibility(visivel ? View.VISIBLE : View.GONE);
    }

    void voltar() {
        voltar(false);
    }

    /**
     * Adds the flag to the caller's intent so extra result data can travel with it. setResult has
     * to come before finish() to reach the caller, and the transition override after finish() sets
     * the slide-down exit.
     */
    void voltar(Intent data, boolean deveFecharPopupModal) {
        data.putExtra(DEVE_FECHAR_POPUP_MODAL, deveFecharPopupModal);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
    }

    /**
     * Same as the two-argument form, but with a fresh empty intent.
     */
    void voltar(boolean deveFecharPopupModal) {
        Intent data = new Intent();
        data.putExtra(DEVE_FECHAR_POPUP_MODAL, deveFecharPopupModal);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
    }


    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Handles only the first back key event, so a held key, whose repeats have a non-zero
        // repeat count, does not call voltar again. Returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            voltar();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
