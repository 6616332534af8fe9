/*
 * Lists payment methods as RecyclerView rows. Each row shows a name, an optional discount and a
 * radio button, which is checked only for the position held in posItemSelecionado. Pending items
 * get a prefix on their name and are dimmed and disabled. A row click is passed to that item's own
 * callback, and the adapter does not change the selection itself. Icons are read first from a
 * shared bitmap cache keyed by the MD5 of their URL, or else loaded with Glide and then cached.
 * The holder remembers the URL it last asked for, so that a late result for a recycled row is
 * dropped.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

/**
 * Formas de pagamento (e cartões do app) da tela de pagamentos das categorias.
 */
public class FormaPagamentoAdapter extends RecyclerView.Adapter<FormaPagamentoAdapter.FormaPagamentoHolder> {

    private final Context ctx;
    private final LayoutInflater mInflater;
    /**
     * Held by reference: getItemCount and binding read this list directly.
     */
    private final List<FormaPagamentoView> formasPagamento;
    private final BitmapDrawableCache drawableCache;
    /**
     * Binding checks position == posItemSelecionado, so a value outside the list (such as -1)
     * leaves every row unchecked.
     */
    private int posItemSelecionado;

    public FormaPagamentoAdapter(Context ctx, List<FormaPagamentoView> formasPagamento, int posItemSelecionado) {
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.formasPagamento = formasPagamento;
        this.posItemSelecionado = posItemSelecionado;
        this.drawableCache = BitmapDrawableCache.getInstance(ctx);
    }

    /**
     * Refreshes the old row too, so that its radio button unchecks. Out-of-range positions are
     * skipped: going from 2 to 0 in a 3-item list refreshes rows 2 and 0, while going from -1 to 1
     * refreshes only row 1.
     */
    public void setPosItemSelecionado(int posItemSelecionado) {
        int posItemSelecionadoAnterior = this.posItemSelecionado;
        this.posItemSelecionado = posItemSelecionado;
        if (posItemSelecionadoAnterior >= 0 && posItemSelecionadoAnterior < formasPagamento.size()) {
            notifyItemChanged(posItemSelecionadoAnterior);
        }
        if (posItemSelecionado >= 0 && posItemSelecionado < formasPagamento.size()) {
            notifyItemChanged(posItemSelecionado);
        }
    }

    public int getPosItemSelecionado() {
        return posItemSelecionado;
    }

    @NonNull
    @Override
    public FormaPagamentoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FormaPagamentoHolder(mInflater.inflate(R.layout.forma_pagamento_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FormaPagamentoHolder holder, int position) {
        FormaPagamentoView item = formasPagamento.get(position);

        String nome = item.getNome();
        if (item.isPendente()) {
            nome = ctx.getString(R.string.cartaoStatusPendente) + " / " + nome;
        }
        holder.txtNomeFormaPagamento.setText(nome);

        // A null or zero percentage hides the text. Visibility is set in both branches because a
        // recycled holder keeps its state from the item it showed before.
        if (item.getPercDesconto() != null && item.getPercDesconto() > 0) {
            holder.txtDescontoFormaPagamento.setVisibility(View.VISIBLE);
            holder.txtDescontoFormaPagamento.setText(ctx.getString(R.string.porcentoDeDesconto,
                    Util.getDescontoString(item.getPercDesconto().floatValue())));
        } else {
            holder.txtDescontoFormaPagamento.setVisibility(View.GONE);
        }

        boolean selecionado = position == posItemSelecionado;
        holder.radioBtnFormaPagamento.setChecked(selecionado);
        // The selected row's name is also set in semibold, and the others go back to the regular
        // font.
        holder.txtNomeFormaPagamento.setTypeface(ResourcesCompat.getFont(ctx, selecionado ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));

        // Cartão pendente de validação não pode ser escolhido
        holder.view.setAlpha(item.isPendente() ? 0.5f : 1f);
        holder.view.setEnabled(!item.isPendente());
        // The listener is set again on every bind because rows are recycled. An item with a null
        // callback ignores clicks.
        holder.view.setOnClickListener(v -> {
            if (item.getOnClick() != null) {
                item.getOnClick().callback(v);
            }
        });

        carregarIcone(holder, item.getUrlIcone());
    }

    private void carregarIcone(FormaPagamentoHolder holder, String urlIcone) {
        // Set before any early return, so a Glide callback still pending from an earlier bind sees
        // a mismatch even when the new item has no icon.
        holder.urlIcone = urlIcone;
        if (Util.ehVazio(urlIcone)) {
            // INVISIBLE rather than GONE keeps the image's space in the row.
            holder.imgFormaPagamento.setVisibility(View.INVISIBLE);
            return;
        }

        // The hash of the URL is the cache key for both reading and writing.
        String md5UrlIcone = Util.md5(urlIcone);
        // On a cache hit, the icon is set at once and Glide is not called.
        BitmapDrawable drawable = drawableCache.getDrawable(md5UrlIcone);
        if (drawable != null) {
            holder.imgFormaPagamento.setVisibility(View.VISIBLE);
            holder.imgFormaPagamento.setImageDrawable(drawable);
            return;
        }

        // A CustomTarget, not the ImageView, receives the result, so the callbacks below decide
        // whether the row still wants it.
        Glide.with(ctx)
                .asDrawable()
                .load(Uri.parse(urlIcone))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        if (!urlIcone.equals(holder.urlIcone)) {
                            return; // a linha já mostra outra forma de pagamento
                        }
                        holder.imgFormaPagamento.setVisibility(View.VISIBLE);
                        holder.imgFormaPagamento.setImageDrawable(resource);
                        // Cached after it is shown, so later binds of the same URL take the
                        // synchronous path above.
                        drawableCache.salvarDrawable(md5UrlIcone, resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (!urlIcone.equals(holder.urlIcone)) {
                            return;
                        }
                        holder.imgFormaPagamento.setVisibility(View.INVISIBLE);
                        // On failure, any entry under this key is removed from the cache.
                        drawableCache.apagarDrawable(md5UrlIcone);
                    }

                    // Left empty: the drawable already set in the ImageView stays when Glide
                    // clears this target.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    @Override
    public int getItemCount() {
        return formasPagamento.size();
    }

    public static class FormaPagamentoHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imgFormaPagamento;
        TextView txtNomeFormaPagamento;
        TextView txtDescontoFormaPagamento;
        RadioButton radioBtnFormaPagamento;
        /**
         * The URL from the latest carregarIcone call, compared in both Glide callbacks.
         */
        String urlIcone;

        public FormaPagamentoHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            imgFormaPagamento = itemView.findViewById(R.id.imgFormaPagamento);
            txtNomeFormaPagamento = itemView.findViewById(R.id.txtNomeFormaPagamento);
            txtDescontoFormaPagamento = itemView.findViewById(R.id.txtDescontoFormaPagamento);
            radioBtnFormaPagamento = itemView.findViewById(R.id.radioBtnFormaPagamento);
        }
    }

    /**
     * Row data given to the adapter. percDesconto may be null (no discount shown) and onClick may
     * be null (clicks do nothing).
     */
    public static class FormaPagamentoView {
        private String nome;
        private String urlIcone;
        private Integer percDesconto;
        private boolean pendente;
        private ISimpleCallback<View> onClick;

        public FormaPagamentoView(String nome, String urlIcone, Integer percDesconto, boolean pendente, ISimpleCallback<View> onClick) {
            this.nome = nome;
            this.urlIcone = urlIcone;
            this.percDesconto = percDesconto;
            this.pendente = pendente;
            this.onClick = onClick;
        }

        public String getNome() {
            return nome;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        public Integer getPercDesconto() {
            return percDesconto;
        }

        public boolean isPendente() {
            return pendente;
        }

        public ISimpleCallback<View> getOnClick() {
            return onClick;
        }
    }
}
