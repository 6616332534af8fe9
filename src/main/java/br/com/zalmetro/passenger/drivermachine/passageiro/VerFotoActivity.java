/*
 * Shows one image full screen: the URL passed in the launching intent under INTENT_URL_IMAGEM is
 * loaded by Glide into the ImageView, and the close button ends the activity with a fade.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class VerFotoActivity extends BaseFragmentActivity{
    public static final String INTENT_URL_IMAGEM = "intent_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade animations are applied as the screen opens, and the close handler applies the same
        // pair before finishing.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        setContentView(R.layout.ver_foto);

        final ImageView imgFoto = (ImageView) findViewById(R.id.imgFoto);
        ImageButton btnFechar = findViewById(R.id.btnVoltar);

      Glide.with(this)
        .asDrawable()
        .load(getIntent().getStringExtra(INTENT_URL_IMAGEM))
        .into( new CustomTarget<Drawable>(){
          // Glide calls this when the load is cleared and the delivered drawable may be released,
          // so the view switches to the bundled user icon instead of keeping the freed image.
          @Override
          public void onLoadCleared(@Nullable Drawable placeholder) {
                  imgFoto.setImageDrawable(ContextCompat.getDrawable(VerFotoActivity.this, R.drawable.ic_user_novo));
                }

                @Override
          public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                  imgFoto.setImageDrawable(resource);
                }
            });

        btnFechar.setOnClickListener(v -> {
                overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            finish();
        });
    }
}
