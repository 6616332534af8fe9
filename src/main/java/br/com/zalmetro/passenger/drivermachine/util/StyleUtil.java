/*
 * Styles views from the current theme and adapts the bottom tab bar to the stored client setup.
 * Colour getters read a theme attribute and fall back to a fixed colour resource if any throwable
 * occurs. The contrast helpers switch text or tint to black when the theme colour is too light
 * against white. The tab bar routine chooses between a custom panel and the default promotions
 * tab. For the custom panel it takes the icon from a cache keyed by the MD5 of its URL, or
 * downloads it with Glide, and greys it out when the home tab is selected.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class StyleUtil {
    /**
     * Despite the name, it reads the themeColorAccent attribute; any failure to resolve it yields
     * the fixed yellow primary colour.
     */
    public static int getThemeColorPrimary(Context ctx){
        int color ;
        try {
            color = ContextCompat.getColor(ctx, Util.getAttributeColor(ctx, R.attr.themeColorAccent));
        } catch (Throwable e){
            color = ContextCompat.getColor(ctx, R.color.amarelo_theme_color_primary);
        }

        return color;
    }


    /**
     * The fallback is always the fixed light-theme button font colour.
     */
    public static int getBtnFontColor(Context ctx, int colorResIfException){
        int color ;
        try {
            color = ContextCompat.getColor(ctx, Util.getAttributeColor(ctx, R.attr.btnFontColor));
        } catch (Throwable e){
            color = ContextCompat.getColor(ctx, R.color.light_theme_btn_font_color);
        }
        return color;
    }

    public static int getTitleFontColor(Context ctx, int colorResIfException){
        int color ;
        try {
            color = ContextCompat.getColor(ctx, Util.getAttributeColor(ctx, R.attr.titleTextColor));
        } catch (Throwable e){
            color = ContextCompat.getColor(ctx, R.color.light_theme_font_title_color);
        }
        return color;
    }

    public static Drawable getThemeColoredDrawable(Context ctx, int resID){
        Drawable drawable = AppCompatResources.getDrawable(ctx, resID);

        // Tinting happens only on API 21 and below; on newer versions the drawable is returned
        // untinted.
        if (drawable != null && Build.VERSION.SDK_INT <= 21) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, getThemeColorPrimary(ctx));
        }

        return drawable;
    }

    public static void drawThemeColoredButton(Context ctx, Button btn){
        if (btn != null) {
            // Contrast ratios run from 1 to 21. Pure yellow against white gives about 1.07, below
            // 1.75, so the button text turns black.
            if (ColorUtils.calculateContrast(getThemeColorPrimary(ctx), Color.WHITE) < 1.75) {
                btn.setTextColor(Color.BLACK);
            }

            btn.setBackground(getThemeColoredDrawable(ctx, R.drawable.ripple_btn));

        }
    }

    public static float convertDpToPx(Context ctx, int dp){
        // For example, 8dp on a screen of density 2.0 gives 16px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());

    }

    public static void corrigirContrasteTexto(Context ctx, TextView textView){
        // Only the context is checked; a null textView throws when the contrast is too low.
        if (ctx == null){
            return;
        }

        if (ColorUtils.calculateContrast(getThemeColorPrimary(ctx), Color.WHITE) < 1.75) {
            textView.setTextColor(Color.BLACK);
        }
    }

    public static void corrigirContrasteView(Context ctx, View view){
        if (ctx == null){
            return;
        }

        if (ColorUtils.calculateContrast(getThemeColorPrimary(ctx), Color.WHITE) < 1.75) {
            // Button is tested before TextView because Button extends TextView; reversing the
            // order would give buttons plain black instead of the selector.
            if (view instanceof ImageView) {
                final ColorStateList colorStateList = ContextCompat.getColorStateList(ctx, R.color.black_color_selector);
                ((ImageView) view).setImageTintList(colorStateList);
            } else if (view instanceof Button) {
                final ColorStateList colorStateList = ContextCompat.getColorStateList(ctx, R.color.black_color_selector);
                ((Button) view).setTextColor(colorStateList);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.BLACK);
            }
        }
    }

    public static void corrigirContrasteTextoButton(Context ctx, Button button){
        if (ctx == null){
            return;
        }

        if (ColorUtils.calculateContrast(getThemeColorPrimary(ctx), Color.WHITE) < 1.75) {
            button.setTextColor(ContextCompat.getColorStateList(ctx, R.color.black_color_selector));
        }
    }


    /**
     * Colours the two tabs: the selected one is treated as "esquerda" and the other as "direita",
     * whatever their position on screen.
     */
    public static void configurarEstiloTabBar(boolean inicioSelecionado, Activity activity){


        TextView txtMarketplace = activity.findViewById(R.id.txtMarketplace);
        ImageView imgInicioDefault = activity.findViewById(R.id.imgInicio);
        ImageView imgMarketplaceDefault = activity.findViewById(R.id.imgMarketplace);
        TextView txtEsquerda;
        TextView txtDireita;
        ImageView imgEsquerda;
        ImageView imgDireita;
        ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(activity);

        if (inicioSelecionado){
            txtEsquerda = activity.findViewById(R.id.txtInicio);
            imgEsquerda = activity.findViewById(R.id.imgInicio);
            txtDireita = activity.findViewById(R.id.txtMarketplace);
            imgDireita = activity.findViewById(R.id.imgMarketplace);
        } else {
            txtEsquerda = activity.findViewById(R.id.txtMarketplace);
            imgEsquerda = activity.findViewById(R.id.imgMarketplace);
            txtDireita = activity.findViewById(R.id.txtInicio);
            imgDireita = activity.findViewById(R.id.imgInicio);
        }

        // A custom panel applies only when one exists with a non-empty name; otherwise the default
        // promotions tab is shown.
        if (clienteSetupObj.getPainelPersonalizado() != null && !Util.ehVazio(clienteSetupObj.getPainelPersonalizado().getNomePainel())){
            txtMarketplace.setText(clienteSetupObj.getPainelPersonalizado().getNomePainel());

            String md5Icone = Util.md5(clienteSetupObj.getPainelPersonalizado().getUrlIconePainel());
            // The cache key is the MD5 of the icon URL, so the same URL reuses the bitmap saved by
            // an earlier download.
            BitmapDrawable bitmapDrawable = BitmapDrawableCache.getInstance(activity).getDrawable(md5Icone);
            if (bitmapDrawable != null){
                Drawable editedDrawable = applyColorFilterToDrawable(bitmapDrawable, inicioSelecionado);
                imgMarketplaceDefault.setImageDrawable(editedDrawable);
            } else {
                imgMarketplaceDefault.setImageResource(R.drawable.ic_padrao_painel_personalizado);
                // The placeholder is tinted grey when home is selected and navy otherwise, until
                // the download replaces it.
                imgMarketplaceDefault.setColorFilter(ContextCompat.getColor(activity, inicioSelecionado ? R.color.cinza_hint_edt_text : R.color.navyblue));

                Glide.with(activity)
                        .asDrawable()
                        .load(clienteSetupObj.getPainelPersonalizado().getUrlIconePainel())
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // Glide can deliver non-bitmap drawables; these are rendered to a
                                // bitmap so the filter can be applied and the cache receives a
                                // BitmapDrawable.
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) ((resource instanceof BitmapDrawable) ? resource : new BitmapDrawable(activity.getResources(), ImageUtil.drawableToBitmap(resource)));
                                Drawable editedDrawable = applyColorFilterToDrawable(bitmapDrawable, inicioSelecionado);
                                
                                imgMarketplaceDefault.setImageDrawable(editedDrawable);
                                // Removes the placeholder tint so the downloaded icon shows its
                                // own, possibly greyed, colours.
                                imgMarketplaceDefault.clearColorFilter();
                                
                                // Guarda o ícone original em cache para não baixar de novo
                                BitmapDrawableCache.getInstance(activity).salvarDrawable(md5Icone, bitmapDrawable);
                            }

                            @Override public void onLoadCleared(@Nullable Drawable placeholder) {}
                        });
            }


            // In this branch only the home icon is tinted; the marketplace icon's look comes from
            // the bitmap filter.
            imgInicioDefault.setColorFilter(ContextCompat.getColor(activity, inicioSelecionado ? R.color.navyblue : R.color.cinza_hint_edt_text));

            // The custom icon is sized from dimension resources, 20dp high by 24dp wide.
            imgMarketplaceDefault.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.dimen_20dp);
            imgMarketplaceDefault.getLayoutParams().width = (int) activity.getResources().getDimension(R.dimen.dimen_24dp);
        } else {
            txtMarketplace.setText(activity.getString(R.string.promocoes));
            imgMarketplaceDefault.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.ic_promocoes));
            imgEsquerda.setColorFilter(ContextCompat.getColor(activity, R.color.navyblue));
            imgDireita.setColorFilter(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));

        }

        // Runs in both branches: the selected tab's label turns navy and the other's grey.
        txtEsquerda.setTextColor(ContextCompat.getColor(activity, R.color.navyblue));
        txtDireita.setTextColor(ContextCompat.getColor(activity, R.color.cinza_hint_edt_text));


    }

    /**
     * Works on a mutable ARGB_8888 copy, so the bitmap held by the cache is not altered. When home
     * is not selected, the copy is returned unchanged.
     */
    private static Drawable applyColorFilterToDrawable(@NonNull BitmapDrawable drawable, boolean inicioSelecionado){
        Bitmap srcBitmap = drawable.getBitmap();
        Bitmap modifiedBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (inicioSelecionado) {
            // Converte o ícone para tons de cinza e ajusta o brilho
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 turns each pixel grey before the darkening matrix is applied.
            colorMatrix.setSaturation(0);
            
            // Each channel becomes 0.7 × value + 38.4 and alpha is kept. White 255 becomes 216.9
            // and black 0 becomes 38.4, so the icon spans a muted grey range.
            ColorMatrix darkenMatrix = new ColorMatrix(new float[] {
                    0.7f, 0,    0,    0, 38.4f,
                    0,    0.7f, 0,    0, 38.4f,
                    0,    0,    0.7f, 0, 38.4f,
                    0,    0,    0,    1, 0});

                colorMatrix.postConcat(darkenMatrix);

            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);

            Paint paint = new Paint();
            paint.setColorFilter(colorMatrixColorFilter);

            Canvas canvas = new Canvas(modifiedBitmap);
            // Draws the copy onto itself through the filtered paint, overwriting its pixels with
            // the greyed version.
            canvas.drawBitmap(modifiedBitmap, 0, 0, paint);
        }

        // The result is wrapped with the system Resources, not the activity's.
        return new BitmapDrawable(Resources.getSystem(), modifiedBitmap);

    }

}
