/*
 * Renders a list of ride categories, each row showing name, description, passenger limit, price
 * estimate, optional original price, cashback offer and an icon. Each row's data is an
 * EstimativaCategoriaView, built from a CategoriaObj for the chosen payment method, and the row
 * whose id equals categoriaIdSelecionada gets a larger name and icon, a background tint, a details
 * arrow and the cashback band. Icons come from the shared BitmapDrawableCache, keyed by the MD5 of
 * the URL, or else from Glide, which then fills the cache. None of the setters triggers a rebind,
 * so callers must notify the adapter afterwards for a change to show.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EstimativaCategoriaAdapter extends RecyclerView.Adapter<EstimativaCategoriaAdapter.CategoriaHolder> {
    Context ctx;
    LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list are what the next
     * bind reads.
     */
    private ArrayList<EstimativaCategoriaView> categorias;
    private String siglaMoeda;
    /**
     * Compared with each item's id on every bind; it is the receiver of equals, so it must be
     * non-null whenever rows are bound.
     */
    private String categoriaIdSelecionada;
    /**
     * Receives the summed pixel height of the first rows, at most three; may be null, in which
     * case heights are still recorded but not reported.
     */
    private final ISimpleCallback<Integer> onLayoutItemCallback;
    private final int[] alturaViews;
    private final BitmapDrawableCache drawableCache;

    public EstimativaCategoriaAdapter(Context ctx, ArrayList<EstimativaCategoriaView> categorias,
                                      String siglaMoeda, String categoriaIdSelecionada,
                                      ISimpleCallback<Integer> onLayoutItemCallback) {
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categorias = categorias;
        this.siglaMoeda = siglaMoeda;
        this.categoriaIdSelecionada = categoriaIdSelecionada;
        this.onLayoutItemCallback = onLayoutItemCallback;
        // One slot per leading row, indexed by position; a slot stays 0 until that row has been
        // laid out, and slots are not cleared when the list is replaced.
        this.alturaViews = new int[3];
        // Shared instance obtained per context, so icons cached here are visible to every adapter
        // using the same cache.
        this.drawableCache = BitmapDrawableCache.getInstance(ctx);
    }

    /**
     * Also leaves the recorded heights of the first three rows as they were.
     */
    public void setCategorias(ArrayList<EstimativaCategoriaView> categorias) {
        this.categorias = categorias;
    }

    public void setSiglaMoeda(String siglaMoeda) {
        this.siglaMoeda = siglaMoeda;
    }

    public void setCategoriaIdSelecionada(String categoriaIdSelecionada) {
        this.categoriaIdSelecionada = categoriaIdSelecionada;
    }

    public String getCategoriaIdSelecionada() {
        return this.categoriaIdSelecionada;
    }

    @NonNull
    @Override
    public CategoriaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.estimativa_categoria_item, parent, false);
        return new CategoriaHolder(view);
    }

    /**
     * Every attribute changed for the selected row is set again for unselected rows, because
     * holders are recycled and would otherwise keep another row's look.
     */
    @Override
    public void onBindViewHolder(@NonNull CategoriaHolder holder, int position) {
        EstimativaCategoriaAdapter.EstimativaCategoriaView item = categorias.get(position);
        // Only rows 0 to 2 take part in the height report, matching the three-slot array.
        if(position < 3) {
            // Reports the summed height of the first (up to three) items once the last of them is laid out
            holder.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    alturaViews[position] = v.getHeight();

                    if (onLayoutItemCallback != null) {
                        // Reports when the last item or the third row lays out. With two items of
                        // heights 120 and 150, row 1 is last and reports 270; with five items, row
                        // 2 reports the sum of rows 0 to 2. A slot not yet laid out adds 0.
                        if (position == categorias.size() - 1 || position == 2) {
                            int somatorioAltura = 0;
                            for (int altura : alturaViews) {
                                somatorioAltura += altura;
                            }

                            onLayoutItemCallback.callback(somatorioAltura);
                        }
                    }
                }
            });
        }

        holder.txtNomeCategoria.setText(item.nome);

        if(!Util.ehVazio(item.descricao)) {
            holder.txtDescricaoCategoria.setVisibility(View.VISIBLE);
            holder.txtDescricaoCategoria.setText(item.descricao);
        } else {
            holder.txtDescricaoCategoria.setVisibility(View.GONE);
        }

        if (!Util.ehVazio(item.maximo_passageiros)){
            holder.clMaximoPassageiros.setVisibility(View.VISIBLE);
            holder.txtMaximoPassageiros.setText(item.maximo_passageiros);
        } else {
            holder.clMaximoPassageiros.setVisibility(View.GONE);
        }

        // The price appears only when the client setup enables estimates and this item has an
        // estimate; otherwise both price views are hidden.
        if(ClienteSetupObj.carregar(ctx).getExibir_estimativa_corrida() &&
                categorias.get(position).valorEstimativa != null) {
            holder.txtValorEstimativa.setVisibility(View.VISIBLE);
            // Formats with the default locale, so "R$" and 23.5 give "R$ 23.50", or "R$ 23,50"
            // where the locale uses a decimal comma.
            holder.txtValorEstimativa.setText(String.format(Locale.getDefault(),"%s %.2f", siglaMoeda, categorias.get(position).valorEstimativa));

            if(categorias.get(position).valorOriginal != null) {
                holder.txtValorOriginal.setVisibility(View.VISIBLE);
                holder.txtValorOriginal.setText(String.format(Locale.getDefault(),"%s %.2f", siglaMoeda, categorias.get(position).valorOriginal));
            } else {
                // With no original price, the view keeps its space (INVISIBLE) when a description
                // is shown and collapses (GONE) when there is none.
                holder.txtValorOriginal.setVisibility(Util.ehVazio(item.descricao) ? View.GONE : View.INVISIBLE);
            }
        } else {
            holder.txtValorOriginal.setVisibility(View.GONE);
            holder.txtValorEstimativa.setVisibility(View.GONE);
        }

        if(categoriaIdSelecionada.equals(item.id)) {
            EstimativasCategoriasObj.Cashback cashback = item.cashback;
            holder.txtNomeCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ctx.getResources().getDimension(R.dimen.categoria_selecionada_text_size));

            ViewGroup.LayoutParams params = holder.imgCategoria.getLayoutParams();
            params.height = params.width = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_icone_size);
            holder.imgCategoria.setLayoutParams(params);

            ViewGroup.LayoutParams paramsRoot = holder.view.getLayoutParams();
            // With several categories the selected row gets the fixed selected height (unless
            // cashback applies) and no bottom padding; as the only category it gets the
            // single-category height and 10dp bottom padding.
            if(categorias.size() > 1) {
                if(!podeExibirCashback(item)) {
                    paramsRoot.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_altura);
                }

                holder.view.setPadding(
                        holder.view.getPaddingStart(),
                        holder.view.getPaddingTop(),
                        holder.view.getPaddingRight(),
                        0
                );

                holder.view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.categoria_selecionada_background)));
            } else {
                paramsRoot.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_cashback_altura_unica);

                holder.view.setPadding(
                        holder.view.getPaddingStart(),
                        holder.view.getPaddingTop(),
                        holder.view.getPaddingRight(),
                        (int) ctx.getResources().getDimension(R.dimen.dimen_10dp)
                );

                holder.view.setLayoutParams(paramsRoot);
            }

            holder.imgAbrirDetalhes.setVisibility(View.VISIBLE);

            // Only reached with a cashback object whose value or percentage is above zero, so the
            // text below is never left empty here.
            if (podeExibirCashback(item)) {
                holder.layCashback.setVisibility(View.VISIBLE);

                String valorCashbackOfertado = "";

                // A positive percentage wins over a fixed value. DecimalFormat "#.##" drops
                // trailing zeros: 5.0 gives "5%", 7.25 gives "7.25%".
                if (cashback.getPercentualCashback() != null && cashback.getPercentualCashback().floatValue() > 0) {
                    valorCashbackOfertado = new DecimalFormat("#.##").format(cashback.getPercentualCashback()) + "%";
                } else if (cashback.getValorCashback() != null && cashback.getValorCashback().floatValue() > 0) {
                    // A fixed cashback uses the currency code from the client setup, not this
                    // adapter's siglaMoeda.
                    valorCashbackOfertado = String.format(Locale.getDefault(),
                            "%s %.2f",
                            ClienteSetupObj.carregar(ctx).getSiglaMoeda(),
                            cashback.getValorCashback());
                }

                holder.txtCashback.setText(String.format(ctx.getString(R.string.ganhe_ate_de_cashback), valorCashbackOfertado));
                // Set after the branch above, so the cashback height takes precedence over both
                // selected heights.
                paramsRoot.height = (int) ctx.getResources().getDimension(R.dimen.categoria_selecionada_cashback_altura);
            } else {
                holder.layCashback.setVisibility(View.GONE);
            }
        } else {
            // Restores the defaults for an unselected row: normal text and icon size, wrap-content
            // height, no tint, no cashback band, and a hidden details arrow that still keeps its
            // space.
            holder.txtNomeCategoria.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ctx.getResources().getDimension(R.dimen.categoria_text_size));

            ViewGroup.LayoutParams params = holder.imgCategoria.getLayoutParams();
            params.height = params.width = (int) ctx.getResources().getDimension(R.dimen.categoria_icone_size);
            holder.imgCategoria.setLayoutParams(params);

            holder.view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.view.setBackgroundTintList(null);
            holder.layCashback.setVisibility(View.GONE);
            holder.imgAbrirDetalhes.setVisibility(View.INVISIBLE);
        }

        // The listener comes from the item, so click handling is decided by whoever built the
        // list.
        holder.view.setOnClickListener(categorias.get(position).getOnClickListener());

        String urlIconeCategoria = categorias.get(position).getUrlIcone();
        // Remembered before any asynchronous load so the Glide callbacks can tell whether this
        // holder was rebound to another category meanwhile.
        holder.urlIcone = urlIconeCategoria;
        // A row without an icon URL hides the whole icon container.
        if(Util.ehVazio(urlIconeCategoria)) {
            holder.clContainerIcone.setVisibility(View.GONE);
        } else {
            // Cache entries are keyed by the MD5 of the URL, so the same URL maps to the same
            // entry across rows.
            String md5UrlIcone = Util.md5(urlIconeCategoria);
            BitmapDrawable drawable = drawableCache.getDrawable(md5UrlIcone);
            // A cache hit is shown at once without starting a Glide request.
            if(drawable != null) {
                holder.clContainerIcone.setVisibility(View.VISIBLE);
                holder.imgCategoria.setImageDrawable(drawable);
            } else {
                Glide.with(ctx)
                        .asDrawable()
                        .load(Uri.parse(urlIconeCategoria))
                        .into(new CustomTarget<Drawable>(){

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if(!urlIconeCategoria.equals(holder.urlIcone)) {
                                    return; // a linha já mostra outra categoria
                                }
                                holder.clContainerIcone.setVisibility(View.VISIBLE);
                                holder.imgCategoria.setImageDrawable(resource);

                                // Stores the loaded drawable only when the cache does not already
                                // hold it in memory under this key.
                                if(!drawableCache.isDrawableEmMemoria(md5UrlIcone)) {
                                    drawableCache.salvarDrawable(md5UrlIcone, resource);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // Ignores failures for a URL this holder no longer shows, so
                                // another row's icon is not hidden.
                                if(!urlIconeCategoria.equals(holder.urlIcone)) {
                                    return;
                                }
                                holder.clContainerIcone.setVisibility(View.GONE);
                                // Removes any cache entry for this key once loading fails.
                                drawableCache.apagarDrawable(md5UrlIcone);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }

    }

    /**
     * True only for a non-null cashback with a value or a percentage strictly above zero; for
     * example value 0 and percentage null give false.
     */
    private boolean podeExibirCashback(EstimativaCategoriaView item) {
        if (item.cashback == null)
            return false;

        boolean cbValor = item.cashback.getValorCashback() != null && item.cashback.getValorCashback().floatValue() > 0;
        boolean cbPercentual = item.cashback.getPercentualCashback() != null && item.cashback.getPercentualCashback().floatValue() > 0;

        return cbValor || cbPercentual;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return categorias == null ? 0 : categorias.size();
    }

    /**
     * Looks up the row's child views once, so binding only sets their content and visibility.
     */
    public static class CategoriaHolder extends RecyclerView.ViewHolder {
        private View view;
        private ConstraintLayout clContainerIcone;
        private TextView txtNomeCategoria;
        private TextView txtDescricaoCategoria;
        private TextView txtValorEstimativa;
        private TextView txtValorOriginal;
        private ImageView imgCategoria;
        private ImageView imgAbrirDetalhes;
        private ConstraintLayout clMaximoPassageiros;
        private TextView txtMaximoPassageiros;
        private LinearLayout layCashback;
        private TextView txtCashback;
        /**
         * URL of the icon most recently requested for this holder; the Glide callbacks compare
         * against it.
         */
        private String urlIcone;

        public CategoriaHolder(@NonNull View itemView) {
            super(itemView);
            this.view = itemView;
            this.clContainerIcone = itemView.findViewById(R.id.clContainerIcone);
            this.txtNomeCategoria = itemView.findViewById(R.id.txtNomeCategoria);
            this.txtDescricaoCategoria = itemView.findViewById(R.id.txtDescricaoCategoria);
            this.txtValorEstimativa = itemView.findViewById(R.id.txtValorEstimativa);
            this.txtValorOriginal = itemView.findViewById(R.id.txtValorOriginal);
            this.imgCategoria = itemView.findViewById(R.id.imgCategoria);
            this.imgAbrirDetalhes = itemView.findViewById(R.id.imgAbrirDetalhes);

            this.clMaximoPassageiros = view.findViewById(R.id.clMaximoPassageiros);
            this.txtMaximoPassageiros = view.findViewById(R.id.txtMaximoPassageiros);

            this.layCashback = view.findViewById(R.id.layCashback);
            this.txtCashback = view.findViewById(R.id.txtCashback);
        }
    }


    /**
     * Per-row model. Its estimate, original price and cashback are resolved once in the
     * constructor and read by the adapter on every bind.
     */
    public static class EstimativaCategoriaView {
        private String id;
        private String nome;
        private String descricao;
        private String urlIcone;
        private String maximo_passageiros;
        private Float valorEstimativa;
        private Float valorOriginal;
        private EstimativasCategoriasObj.Cashback cashback;
        private View.OnClickListener onClickListener;

        /**
         * If the payment-method estimate and the original estimate differ by less than 0.01, only
         * one price is kept: 20.00 against 20.004 shows 20.004 (printed as 20.00) with no
         * original. 18.00 against 20.00 keeps 18.00 as the estimate and 20.00 as the original.
         * With no estimate for the chosen method, the estimate is null, so the adapter hides both
         * prices.
         */
        public EstimativaCategoriaView(CategoriaObj categoriaObj,
                                       String formaPagamentoIdSelecionada,
                                       View.OnClickListener onClickListener,
                                       EstimativasCategoriasObj.Cashback cashback,
                                       Context ctx) {
            this.nome = categoriaObj.getNome();
            this.descricao = categoriaObj.getDescricao();
            this.urlIcone = categoriaObj.getUrlIcone();
            this.maximo_passageiros = categoriaObj.getMaximoPassageiros();

            if(categoriaObj.getEstimativaPagamentos() != null) {
                Float estimativaCategoriaFormaPag = null;
                // When the lookup for the chosen payment method yields entries, only the first
                // entry's estimate is used.
                if(!Util.ehVazio(categoriaObj.getEstimativaPagamentos(formaPagamentoIdSelecionada))) {
                    estimativaCategoriaFormaPag = categoriaObj.getEstimativaPagamentos(formaPagamentoIdSelecionada)[0].getValorEstimativa();
                }

                Float estimativaOriginal = categoriaObj.getEstimativaOriginal();

                // Equal values mean there is no discount, so no original price is shown
                if (estimativaCategoriaFormaPag != null && estimativaOriginal != null && Math.abs(estimativaCategoriaFormaPag - estimativaOriginal) < 0.01F) {
                    this.valorEstimativa = estimativaOriginal;
                    this.valorOriginal = null;
                } else {
                    this.valorEstimativa = estimativaCategoriaFormaPag;
                    this.valorOriginal = estimativaOriginal;
                }

                FormaPagamentoSetupObj.carregar(ctx);
                // Cashback is kept only when the category allows it and the cashback has an id;
                // otherwise it stays null and the row never shows a cashback band.
                if(categoriaObj.getPermitirCashback() && cashback != null && cashback.getId() != null) {
                    this.cashback = cashback;
                }
            } else {
                // Without per-payment estimates the original estimate becomes the shown price,
                // there is no original price, and cashback is never set.
                this.valorEstimativa = categoriaObj.getEstimativaOriginal();
                this.valorOriginal = null;
            }

            // This id is what the adapter matches against the selected category id.
            this.id = categoriaObj.getId();
            this.onClickListener = onClickListener;
        }

        public String getId() {
            return id;
        }

        /**
         * Changing the id changes which row counts as selected at its next bind.
         */
        public void setId(String id) { this.id = id; }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public String getUrlIcone() {
            return urlIcone;
        }

        public void setUrlIcone(String urlIcone) {
            this.urlIcone = urlIcone;
        }

        public String getMaximo_passageiros() {
            return maximo_passageiros;
        }

        public void setMaximo_passageiros(String maximo_passageiros) {
            this.maximo_passageiros = maximo_passageiros;
        }

        public Float getValorEstimativa() {
            return valorEstimativa;
        }

        public void setValorEstimativa(Float valorEstimativa) {
            this.valorEstimativa = valorEstimativa;
        }

        public Float getValorOriginal() {
            return valorOriginal;
        }

        public void setValorOriginal(Float valorOriginal) {
            this.valorOriginal = valorOriginal;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        /**
         * The adapter reads the listener only while binding, so a new listener takes effect once
         * the row is bound again.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
