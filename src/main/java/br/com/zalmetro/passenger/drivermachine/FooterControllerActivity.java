/*
 * Base screen whose subclasses supply the layout through setContentView(). onCreate then calls
 * inicializarView, which looks up the optional imgHeaderMenu, imgHistorico and imgFavoritos icons
 * and routes their clicks to doConfigPressed, doHistoricoPressed and doFavoritosPressed. Those
 * methods open ConfiguracaoActivity, MinhasCorridasActivity and MeusTaxistasFavoritosActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and a transition of their own.
 */
package br.com.zalmetro.passenger.drivermachine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.zalmetro.passenger.drivermachine.passageiro.ConfiguracaoActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MeusTaxistasFavoritosActivity;
import br.com.zalmetro.passenger.drivermachine.passageiro.MinhasCorridasActivity;

public abstract class FooterControllerActivity extends BaseFragmentActivity {

    protected ImageView imgHistorico, imgFavoritos;
    protected ImageView imgConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        inicializarView();
    }

    /**
     * Must set the layout, because onCreate looks up the icons right after calling it and
     * findViewById finds nothing before a layout is set.
     */
    public abstract void setContentView();

    protected void inicializarView() {
        imgConfig = findViewById(R.id.imgHeaderMenu);
        // A layout without this icon gets no listener; the null checks let subclasses omit any of
        // the three icons.
        if (imgConfig != null) {
            imgConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doConfigPressed();
                }
            });
        }

        imgHistorico = findViewById(R.id.imgHistorico);
        if (imgHistorico != null) {
            imgHistorico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doHistoricoPressed();
                }
            });
        }

        imgFavoritos = findViewById(R.id.imgFavoritos);
        if (imgFavoritos != null) {
            imgFavoritos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFavoritosPressed();
                }
            });
        }
    }

    protected abstract void doMainButtonPressed();

    protected void doConfigPressed() {
        Intent intent = new Intent(this, ConfiguracaoActivity.class);
        // With CLEAR_TOP, if the target screen is already running in this task, the activities
        // above it are closed instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // ConfiguracaoActivity fades in, while the other two screens slide up.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
    }

    protected void doHistoricoPressed() {
        Intent intent = new Intent(this, MinhasCorridasActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
    }

    protected void doFavoritosPressed() {
        Intent intent = new Intent(this, MeusTaxistasFavoritosActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
    }
}
