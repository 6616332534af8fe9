/*
 * Builds and shows Material bottom-sheet dialogs from fixed layouts: a general message sheet with
 * up to three buttons and an optional note, a non-cancelable notice with a separate dismiss
 * button, a success sheet, a sheet with a Facebook row plus two buttons, and a category details
 * sheet. The five show overloads all pass into the fifteen-argument show, filling in hidden
 * buttons, null labels and null callbacks as defaults. Each builder inflates its layout, looks up
 * views by id, fills text and visibility, wires click listeners and calls show before it ends. No
 * state is kept between calls, and every call makes a new dialog.
 */
package br.com.zalmetro.passenger.drivermachine.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Holds only static helpers. Each helper needs a Context that can host a dialog, and it returns
 * once the sheet is shown, not once the user answers.
 */
public class ModalBottomSheet {


    public static BottomSheetDialog show(Context context, String titulo, String descricao){
        // Plain message sheet. Only the first button is visible, labelled from R.string.ok because
        // no label is passed. There are no callbacks, and the sheet can be cancelled by back press
        // or by touching outside it.
        return show(context, titulo, descricao, null, View.VISIBLE, View.GONE, View.GONE, null, null, null, null, null, null, true, null);
    }

    /**
     * Same single-button sheet, but the caller sets cancelability and can watch for closing. Every
     * button dismisses the dialog, so onDismiss also fires after a button press.
     */
    public static void show(Context context, String titulo, String descricao, boolean cancelable, DialogInterface.OnDismissListener onDismiss){
        show(context, titulo, descricao, null, View.VISIBLE, View.GONE, View.GONE, null, null, null, null, null, null, cancelable, onDismiss);
    }

    public static void show(Context context, String titulo, String descricao, int visibilidadePositivo, int visibilidadeNegativo, IBasicCallback onBotaoPositivoClick, IBasicCallback onBotaoNegativoClick){
        // Two-button form without custom labels. The buttons fall back to R.string.ok and
        // R.string.nao, and the second positive button stays GONE.
        show(context, titulo, descricao, null, visibilidadePositivo, View.GONE, visibilidadeNegativo, null, onBotaoPositivoClick, null, null, null, onBotaoNegativoClick, true, null);
    }

    public static void show(Context context, String titulo, String descricao, int visibilidadePositivo, int visibilidadeNegativo, String txtPositivo, IBasicCallback onBotaoPositivoClick, String txtNegativo, IBasicCallback onBotaoNegativoClick){
        // Like the form above but with caller labels. A label that Util.ehVazio reports empty
        // still falls back to the default.
        show(context, titulo, descricao, null, visibilidadePositivo, View.GONE, visibilidadeNegativo, txtPositivo, onBotaoPositivoClick, null, null, txtNegativo, onBotaoNegativoClick, true, null);
    }

    public static BottomSheetDialog show(Context context, String titulo, String descricao, String nota, int visibilidadePositivo, int visibilidadeNegativo, String txtPositivo, IBasicCallback onBotaoPositivoClick, String txtNegativo, IBasicCallback onBotaoNegativoClick, boolean cancelable, DialogInterface.OnDismissListener onDismiss){
        // Adds a note, cancelability and a dismiss listener, keeps the second positive button
        // GONE, and returns the dialog so the caller can close it from code.
        return show(context, titulo, descricao, nota, visibilidadePositivo, View.GONE, visibilidadeNegativo, txtPositivo, onBotaoPositivoClick, null, null, txtNegativo, onBotaoNegativoClick, cancelable, onDismiss);
    }

    /**
     * Each button runs its callback, if one is given, before dismiss(). The callback therefore
     * runs while the sheet is still open, and onDismiss, when set, runs after it. The view lookups
     * expect bottom_sheet_modal to contain every id used below.
     */
    public static BottomSheetDialog show(Context context, String titulo, String descricao, String nota, int visibilidadePositivo, int visibilidadePositivo2, int visibilidadeNegativo, String txtPositivo, IBasicCallback onBotaoPositivoClick, String txtPositivo2, IBasicCallback onBotaoPositivo2Click, String txtNegativo, IBasicCallback onBotaoNegativoClick, boolean cancelable, DialogInterface.OnDismissListener onDismiss){
        BottomSheetDialog dialog;

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.bottom_sheet_modal);

        TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
        TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);
        TextView tvNota = dialog.findViewById(R.id.txtBottomSheetNota);

        Button btnPositivo = dialog.findViewById(R.id.btnAcaoPositiva);
        Button btnPositivo2 = dialog.findViewById(R.id.btnAcaoPositiva2);
        Button btnNegativo = dialog.findViewById(R.id.btnAcaoNegativa);

        // Contrast is corrected only for the two positive buttons. The negative button keeps its
        // layout styling.
        StyleUtil.corrigirContrasteTextoButton(context, btnPositivo);
        StyleUtil.corrigirContrasteTextoButton(context, btnPositivo2);

        // An empty title is set to GONE so it takes no space. Otherwise it is filled and set
        // VISIBLE explicitly.
        if (Util.ehVazio(titulo)){
            txtTitulo.setVisibility(View.GONE);
        }else{
            txtTitulo.setText(titulo);
            txtTitulo.setVisibility(View.VISIBLE);
        }

        if (!Util.ehVazio(descricao)){
            // The description is parsed as legacy-mode HTML, so markup such as <b> or <br> renders
            // as styling instead of showing as text.
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }else{
            // With no description, the title gets a bottom margin from R.dimen.dimen_24dp instead.
            // The cast requires the title's parent to be a ConstraintLayout.
            txtDescricao.setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) txtTitulo.getLayoutParams()).bottomMargin = (int) context.getResources().getDimension(R.dimen.dimen_24dp);
        }

        // The note is filled and shown only when it is non-empty. Otherwise it keeps the
        // visibility set in the layout.
        if (!Util.ehVazio(nota)){
            tvNota.setVisibility(View.VISIBLE);
            tvNota.setText(nota);
        }

        // Applies only when title, description and note are all empty and the first button is
        // VISIBLE, for example show(ctx, null, null). The button then gets a top margin from
        // R.dimen.dimen_20dp.
        if ( Util.ehVazio(titulo) && Util.ehVazio(descricao) && Util.ehVazio(nota) && visibilidadePositivo == View.VISIBLE ){
            ((ConstraintLayout.LayoutParams) btnPositivo.getLayoutParams()).topMargin = (int) context.getResources().getDimension(R.dimen.dimen_20dp);
        }

        if (!Util.ehVazio(txtPositivo)){
            btnPositivo.setText(txtPositivo);
        }else{
            btnPositivo.setText(R.string.ok);
        }

        // The int goes straight to setVisibility, so callers must pass View.VISIBLE, INVISIBLE or
        // GONE.
        btnPositivo.setVisibility(visibilidadePositivo);
        btnPositivo.setOnClickListener(view -> {
            if (onBotaoPositivoClick != null)
                onBotaoPositivoClick.callback();

            dialog.dismiss();
        });

        // The second positive button follows the same label rule and also defaults to R.string.ok.
        if (!Util.ehVazio(txtPositivo2)){
            btnPositivo2.setText(txtPositivo2);
        }else{
            btnPositivo2.setText(R.string.ok);
        }

        btnPositivo2.setVisibility(visibilidadePositivo2);
        btnPositivo2.setOnClickListener(view -> {
            if (onBotaoPositivo2Click != null)
                onBotaoPositivo2Click.callback();

            dialog.dismiss();
        });

        if (!Util.ehVazio(txtNegativo)){
            btnNegativo.setText(txtNegativo);
        }else{
            // Default label for the negative button.
            btnNegativo.setText(R.string.nao);
        }

        btnNegativo.setVisibility(visibilidadeNegativo);
        btnNegativo.setOnClickListener(view -> {
            if (onBotaoNegativoClick != null)
                onBotaoNegativoClick.callback();

            dialog.dismiss();
        });

        // One flag controls both cancelling by back press and cancelling by touching outside.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Once attached, the listener fires for every way the sheet closes: button, back press or
        // outside touch.
        if (onDismiss != null)
            dialog.setOnDismissListener(onDismiss);

        // show() returns at once. The returned dialog lets callers close the sheet from code.
        dialog.show();

        return dialog;
    }

    /**
     * Notice sheet with a confirm button and a separate dismiss button, each with its own optional
     * callback. Because it is not cancelable, only these two buttons close it.
     */
    public static BottomSheetDialog showAvisoComDismiss(Context context, String titulo, String descricao, String txtPositivo, IBasicCallback onBotaoPositivoClick, IBasicCallback onDismissClick){
        BottomSheetDialog dialog;

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(br.com.zalmetro.passenger.drivermachine.R.layout.modal_aviso_com_dismiss);

        TextView txtTitulo = dialog.findViewById(br.com.zalmetro.passenger.drivermachine.R.id.txtBottomSheetTitle);
        TextView txtDescricao = dialog.findViewById(br.com.zalmetro.passenger.drivermachine.R.id.txtBottomSheetDescricao);

        Button btnPositivo = dialog.findViewById(R.id.btnAcaoPositiva);
        Button btnDismiss = dialog.findViewById(R.id.btnDismiss);

        // Only a null title keeps the text already in the layout.
        if (titulo != null)
            txtTitulo.setText(titulo);

        if (!Util.ehVazio(descricao)){
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }else{
            txtDescricao.setVisibility(View.GONE);
        }

        // The label is applied as given, with no fallback.
        btnPositivo.setText(txtPositivo);
        btnPositivo.setOnClickListener(v -> {
            if (onBotaoPositivoClick != null)
                onBotaoPositivoClick.callback();

            dialog.dismiss();
        });

        btnDismiss.setOnClickListener(v -> {
            if (onDismissClick != null)
                onDismissClick.callback();

            dialog.dismiss();
        });

        // Contrast is corrected after the label text is in place.
        StyleUtil.corrigirContrasteTextoButton(context, btnPositivo);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Success sheet: title and HTML description are handled as in the notice above, and there is
     * one button. That button keeps the label from modal_success and is the only way to close the
     * sheet.
     */
    public static BottomSheetDialog showSucess(Context context, String titulo, String descricao, IBasicCallback onBotaoPositivoClick){
        BottomSheetDialog dialog;

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.modal_success);

        TextView txtTitulo = dialog.findViewById(R.id.txtBottomSheetTitle);
        TextView txtDescricao = dialog.findViewById(R.id.txtBottomSheetDescricao);

        Button btnPositivo = dialog.findViewById(R.id.btnAcaoPositiva);

        if (titulo != null)
            txtTitulo.setText(titulo);

        if (!Util.ehVazio(descricao)){
            txtDescricao.setText(HtmlCompat.fromHtml(descricao, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }else{
            txtDescricao.setVisibility(View.GONE);
        }

        btnPositivo.setOnClickListener(v -> {
            if (onBotaoPositivoClick != null)
                onBotaoPositivoClick.callback();

            dialog.dismiss();
        });

        StyleUtil.corrigirContrasteTextoButton(context, btnPositivo);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;

    }

    public static void showAvisoFacebook(Context context, String titulo, String descricao, String txtFacebook, IBasicCallback onFacebookClick, String txtPositivo, IBasicCallback onBotaoPositivoClick, int exibirCancelBtn, IBasicCallback onCancelarClick, boolean cancelable){
        // Facebook sheet with the row and positive button visible. The caller chooses the cancel
        // button's visibility, its callback and cancelability, and no dismiss listener is set.
        showAvisoFacebook(context, titulo, descricao, View.VISIBLE, View.VISIBLE, exibirCancelBtn, txtFacebook, onFacebookClick, txtPositivo, onBotaoPositivoClick, cancelable, onCancelarClick, null);
    }

    public static void showAvisoFacebook(Context context, String titulo, String descricao, String txtFacebook, IBasicCallback onFacebookClick, String txtPositivo, IBasicCallback onBotaoPositivoClick){
        // Everything is visible and cancelable, with no cancel callback and no dismiss listener.
        showAvisoFacebook(context, titulo, descricao, View.VISIBLE, View.VISIBLE, View.VISIBLE, txtFacebook, onFacebookClick, txtPositivo, onBotaoPositivoClick, true, null, null);
    }

    /**
     * Three tappable elements (the Facebook row, the positive button and the cancel button) each
     * run their optional callback and then dismiss the sheet. Their visibility comes from the
     * three int parameters.
     */
    public static BottomSheetDialog showAvisoFacebook(Context context, String titulo, String descricao, int visibilityFacebook, int visibilityPositivo, int exibirCancelBtn, String txtFacebook, IBasicCallback onFacebookClick, String txtPositivo, IBasicCallback onBotaoPositivoClick, boolean cancelable, IBasicCallback onCancelarClick, DialogInterface.OnDismissListener onDimiss){
        BottomSheetDialog dialog;

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(R.layout.modal_aviso_facebook);

        TextView txtTitulo = dialog.findViewById(R.id.txtTituloLoginFacebook);
        TextView txtDescricao = dialog.findViewById(R.id.txtDescricaoLoginFacebook);
        TextView txtFb = dialog.findViewById(R.id.txtFacebook);

        Button btnPositivo = dialog.findViewById(R.id.btnCriarSenha);
        Button btnCancelar = dialog.findViewById(R.id.btnCancelar);
        ConstraintLayout clFacebook = dialog.findViewById(R.id.clFacebook);

        if (titulo != null)
            txtTitulo.setText(titulo);

        if (!Util.ehVazio(descricao)){
            // Unlike the other sheets, this description is set as plain text, not parsed as HTML.
            txtDescricao.setText(descricao);
        }else{
            // INVISIBLE keeps the description's space in the layout, unlike the GONE used by the
            // other sheets.
            txtDescricao.setVisibility(View.INVISIBLE);
        }

        if (!Util.ehVazio(txtPositivo)){
            btnPositivo.setText(txtPositivo);
        }else{
            btnPositivo.setVisibility(View.GONE);
        }

        btnPositivo.setVisibility(visibilityPositivo);
        btnPositivo.setOnClickListener(v -> {
            if (onBotaoPositivoClick != null)
                onBotaoPositivoClick.callback();

            dialog.dismiss();
        });

        // Contrast correction runs after the label is set.
        StyleUtil.corrigirContrasteTextoButton(context, btnPositivo);

        // An empty Facebook label falls back to R.string.continuarFacebook.
        if (!Util.ehVazio(txtFacebook)){
            txtFb.setText(txtFacebook);
        }else{
            txtFb.setText(R.string.continuarFacebook);
        }

        // The Facebook entry is a ConstraintLayout used as a button. Its click handling matches
        // the real buttons.
        clFacebook.setVisibility(visibilityFacebook);
        clFacebook.setOnClickListener(v -> {
            if (onFacebookClick != null)
                onFacebookClick.callback();

            dialog.dismiss();
        });

        btnCancelar.setVisibility(exibirCancelBtn);
        btnCancelar.setOnClickListener(v -> {
            if (onCancelarClick != null)
                onCancelarClick.callback();

            dialog.dismiss();
        });

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // The dismiss listener is attached only when one is given.
        if (onDimiss != null)
            dialog.setOnDismissListener(onDimiss);

        dialog.show();
        return dialog;
    }

    /**
     * Shows a category's name, short and long descriptions, an optional fare estimate, an optional
     * passenger limit and its icon. Only btnFechar has a listener here, and the dialog's default
     * cancelability is left unchanged.
     */
    public static BottomSheetDialog showDetalhesCategoria(Context context, CategoriaObj categoriaObj) {
        BottomSheetDialog caBSD = new BottomSheetDialog(context);
        caBSD.setContentView(R.layout.detalhes_categoria);

        // The client setup decides whether an estimate appears, whether the notice that the value
        // may change is shown, and which currency is used for formatting.
        ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(context);

        TextView nomeCategoria = caBSD.findViewById(R.id.txtNomeCategoria);
        TextView descCategoriaCurta = caBSD.findViewById(R.id.txtDescricaoCategoria);
        TextView descCategoriaLonga = caBSD.findViewById(R.id.txtDescricaoCategoriaLonga);
        TextView valorSujeito = caBSD.findViewById(R.id.txtValorSujeitoAlteracao);
        TextView valorEstimativa = caBSD.findViewById(R.id.txtValorEstimativa);
        TextView maxPassageiros = caBSD.findViewById(R.id.txtMaximoPassageiros);
        Button btnFechar = caBSD.findViewById(R.id.btnFechar);
        ImageView imgCategoria = caBSD.findViewById(R.id.imgCategoria);
        ConstraintLayout clMaximoPassageiros = caBSD.findViewById(R.id.clMaximoPassageiros);

        nomeCategoria.setText(categoriaObj.getNome());
        descCategoriaCurta.setText(categoriaObj.getDescricao());

        // The long description row is shown only when it has text.
        if (Util.ehVazio(categoriaObj.getDescricaoLonga())) {
            descCategoriaLonga.setVisibility(View.GONE);
        } else {
            descCategoriaLonga.setText(categoriaObj.getDescricaoLonga());
            descCategoriaLonga.setVisibility(View.VISIBLE);
        }

        // The estimate appears only when the setup enables it and getValorEstimativaMaiorDesconto
        // returns a value for the saved payment type. A null value leaves both estimate views as
        // the layout sets them.
        if (clienteSetup.getExibir_estimativa_corrida()) {
            FormaPagamentoSetupObj formaPagamentoSetup = FormaPagamentoSetupObj.carregar(context);
            Float valor = categoriaObj.getValorEstimativaMaiorDesconto(formaPagamentoSetup.getTipoPagamento().getTipo());
            if (valor != null) {
                valorEstimativa.setVisibility(View.VISIBLE);
                valorEstimativa.setText(String.format(Util.formatarMoeda(valor.doubleValue(), clienteSetup.getSiglaMoeda())));
                // When getEstimativaPrefixada is false, valorSujeito is also made visible next to
                // the estimate.
                if (!clienteSetup.getEstimativaPrefixada())
                    valorSujeito.setVisibility(View.VISIBLE);
            }
        }
        // The passenger limit is set as text, so getMaximoPassageiros must return text.
        if (!Util.ehVazio(categoriaObj.getMaximoPassageiros())) {
            clMaximoPassageiros.setVisibility(View.VISIBLE);
            maxPassageiros.setText(categoriaObj.getMaximoPassageiros());
        } else {
            clMaximoPassageiros.setVisibility(View.GONE);
        }

        btnFechar.setOnClickListener(v -> caBSD.dismiss());

        String urlIcone = categoriaObj.getUrlIcone();

        // Without an icon URL the image view is removed instead of loading anything.
        if (Util.ehVazio(urlIcone)) {
            imgCategoria.setVisibility(View.GONE);
        } else {
            // The MD5 of the URL is the cache key, so the same URL always maps to the same cache
            // entry.
            String chaveBitmap = Util.md5(urlIcone);
            BitmapDrawableCache bitmapDrawableCache = BitmapDrawableCache.getInstance(context);

            BitmapDrawable resource = bitmapDrawableCache.getDrawable(chaveBitmap);
            // On a cache hit the drawable is set right away, without going through Glide.
            if (resource != null) {
                imgCategoria.setImageDrawable(resource);
            } else {
                // On a miss, Glide loads the image asynchronously into a custom target. Its
                // callbacks can arrive after the sheet has closed, which is why each of them
                // checks isShowing first.
                Glide.with(context)
                        .asDrawable()
                        .load(Uri.parse(urlIcone))
                        .into(new CustomTarget<Drawable>() {
                            // Nothing needs clearing here, because the image view is only written
                            // in onResourceReady.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // A result that arrives after the sheet is dismissed is dropped
                                // and not cached.
                                if (caBSD.isShowing()) {
                                    imgCategoria.setImageDrawable(resource);
                                    // The drawable is stored only when the key is not already in
                                    // memory, so an existing entry for the same URL is not
                                    // replaced.
                                    if (!bitmapDrawableCache.isDrawableEmMemoria(chaveBitmap)) {
                                        bitmapDrawableCache.salvarDrawable(chaveBitmap, resource);
                                    }
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // On failure the icon is hidden and the cache entry for the key is
                                // removed, again only while the sheet is showing.
                                if (caBSD.isShowing()) {
                                    imgCategoria.setVisibility(View.GONE);
                                    bitmapDrawableCache.apagarDrawable(chaveBitmap);
                                }
                            }
                        });
            }
        }

        caBSD.show();

        return caBSD;
    }
}
