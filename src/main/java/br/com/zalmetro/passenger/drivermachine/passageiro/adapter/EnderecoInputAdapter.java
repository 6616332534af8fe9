/*
 * Shows an editable list of addresses in a RecyclerView and passes focus, text, action-button,
 * favorite and drag events back to the caller's callbacks. Each row is styled in onBindViewHolder
 * from the type code of its EnderecoObj. Holders attach their focus and text listeners once, when
 * created, and report the adapter position at the time of each event. Drag and swipe arrive
 * through ItemTouchHelperAdapter: onItemMove reorders the same list object the caller passed in,
 * and onItemDismiss removes from it. ultimaQtdItens is shared across binds so that only a newly
 * appended last row animates in.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.ItemTouchHelperAdapter;
import br.com.zalmetro.passenger.drivermachine.OnStartDragListener;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.SelecaoEnderecosActivity;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.IDoubleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.Collections;

public class EnderecoInputAdapter extends RecyclerView.Adapter<EnderecoInputAdapter.EnderecoHolder> implements ItemTouchHelperAdapter {
    /**
     * Length in milliseconds of both the grow and the shrink animations, passed to
     * ValueAnimator.setDuration.
     */
    private final static int DURACAO_ANIMACAO = 140;

    private final LayoutInflater mInflater;
    private final Context ctx;
    /**
     * Holds the caller's own list reference, not a copy, so changes made through this adapter are
     * seen by the caller and the other way round.
     */
    private ArrayList<EnderecoInputView> enderecosList;
    private final IDoubleCallback<Integer, Boolean> onFocusChangeCallback;
    private final IDoubleCallback<View, Integer> afterTextChangedCallback;
    private final ISimpleCallback<Integer> onBtnFavoritoClickCallback;
    private final ISimpleCallback<Integer> onBtnAcaoClickCallback;
    private final IBasicCallback onItemArrastadoCallback;
    private final OnStartDragListener onStartDraglistener;
    /**
     * Item count recorded the last time the final row was bound. For example, with 2 rows bound it
     * holds 2; adding a third and binding position 2 gives 3 > 2, so that row animates, then 3 is
     * stored.
     */
    private int ultimaQtdItens;

    public EnderecoInputAdapter(Context ctx, ArrayList<EnderecoInputView> enderecos, IDoubleCallback<Integer, Boolean> onFocusChangeCallback, IDoubleCallback<View, Integer> afterTextChangedCallback, @Nullable ISimpleCallback<Integer> onBtnFavoritoClickCallback, ISimpleCallback<Integer> onBtnAcaoClickCallback, IBasicCallback onItemArrastadoCallback, OnStartDragListener onStartDraglistener){
        this.ctx=ctx;
        // A null list becomes an empty one, so onItemMove and onItemDismiss always have a list to
        // work on.
        if (enderecos != null)
            this.enderecosList=enderecos;
        else
            this.enderecosList = new ArrayList<>();
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onFocusChangeCallback = onFocusChangeCallback;
        this.afterTextChangedCallback = afterTextChangedCallback;
        this.onBtnFavoritoClickCallback = onBtnFavoritoClickCallback;
        this.onBtnAcaoClickCallback = onBtnAcaoClickCallback;
        this.onItemArrastadoCallback = onItemArrastadoCallback;
        this.onStartDraglistener = onStartDraglistener;
        this.ultimaQtdItens = 0;
    }

    public ArrayList<EnderecoInputView> getEnderecosList() {
        return enderecosList;
    }

    /**
     * Only replaces the reference and notifies nothing, so the caller must signal the change
     * before rows redraw. getItemCount treats a null here as zero rows.
     */
    public void setEnderecosList(ArrayList<EnderecoInputView> enderecos) {
        this.enderecosList = enderecos;
    }


    @NonNull
    @Override
    public EnderecoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the focus and text callbacks go to the holder, once per created view. The click and
        // drag listeners are set again on every bind.
        return new EnderecoHolder(mInflater.inflate(R.layout.endereco_input_item, parent, false),onFocusChangeCallback, afterTextChangedCallback);
    }

    @Override
    public int getItemCount() {
        return enderecosList != null ? enderecosList.size() : 0;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull EnderecoHolder holder) {
        // Cancels any grow or shrink still running, so a row that left the window stops changing
        // its height and alpha.
        holder.pararAnimacao();
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull EnderecoHolder holder, final int position) {
        final EnderecoInputView enderecoInput = enderecosList.get(position);
        // Anima apenas o último item quando a lista cresce
        if (position + 1 == getItemCount()) {
            if (getItemCount() > ultimaQtdItens) {
                holder.animarAparecimento(null);
            }
            // Stored even when the list did not grow. After shrinking from 3 to 2 rows and binding
            // the last one, the value becomes 2, so going back to 3 animates again.
            ultimaQtdItens = getItemCount();
        }

        // 1 = partida, 2 = parada, 3 = destino
        if (enderecoInput.getEnderecoObj().getTipoEndereco() == 1) {
            // A single row gets the generic address label. The departure label and the lower path
            // segment appear only when another row follows it.
            holder.txtLabel.setText(getEnderecosList().size() > 1 ? R.string.enderecopartidaCAP : R.string.endereco);
            holder.viewCaminhoSuperior.setVisibility(View.GONE);
            holder.viewCaminhoInferior.setVisibility(getEnderecosList().size() > 1 ? View.VISIBLE : View.GONE);
            holder.viewSpacing.setVisibility(View.VISIBLE);
            holder.edtEndereco.setTextColor(ContextCompat.getColor(ctx, R.color.solid_black));
            holder.edtEndereco.setTypeface(ResourcesCompat.getFont(ctx, R.font.source_sans_pro));
            holder.imgMarcador.setImageResource(R.drawable.background_info);
            holder.imgMarcador.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.solid_black)));
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the field
            // lines up with the stop and destination rows.
            holder.btnAcao.setVisibility(View.INVISIBLE);
            holder.btnAcao.setOnClickListener(null);
        }
        else if (enderecoInput.getEnderecoObj().getTipoEndereco() == 2) {
            holder.txtLabel.setText(R.string.parada);
            holder.viewCaminhoSuperior.setVisibility(View.VISIBLE);
            holder.viewCaminhoInferior.setVisibility(View.VISIBLE);
            holder.viewSpacing.setVisibility(View.VISIBLE);
            holder.edtEndereco.setTextColor(ContextCompat.getColor(ctx, R.color.solid_black));
            holder.edtEndereco.setTypeface(ResourcesCompat.getFont(ctx, R.font.source_sans_pro));
            holder.imgMarcador.setImageResource(R.drawable.endereco_parada_marcador_lista);
            // The stop marker drawable carries its own colors, so any tint left from a recycled
            // start or destination row is cleared.
            holder.imgMarcador.setImageTintList(null);
            holder.btnAcao.setVisibility(View.VISIBLE);
            holder.btnAcao.setImageResource(R.drawable.ic_cancel_borderless);
            holder.btnAcao.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.solid_black)));
        }
        else if (enderecoInput.getEnderecoObj().getTipoEndereco() == 3) {
            holder.txtLabel.setText(R.string.destino);
            holder.viewCaminhoSuperior.setVisibility(View.VISIBLE);
            holder.viewCaminhoInferior.setVisibility(View.GONE);
            holder.viewSpacing.setVisibility(View.GONE);
            int corSecundaria = StyleUtil.getThemeColorPrimary(ctx);
            // A contrast ratio against white below 1.75 means the theme color is too light to
            // read. Pure white gives 1.0 and falls back to black, while black gives 21 and keeps
            // the theme color. Only text and button use the fallback; the marker keeps the theme
            // color.
            boolean corSecundariaPreta = ColorUtils.calculateContrast(corSecundaria, Color.WHITE) < 1.75;
            holder.edtEndereco.setTextColor(corSecundariaPreta ? Color.BLACK : corSecundaria);
            holder.edtEndereco.setTypeface(ResourcesCompat.getFont(ctx, R.font.source_sans_pro_semibold));
            holder.imgMarcador.setImageResource(R.drawable.background_info);
            holder.imgMarcador.setImageTintList(ColorStateList.valueOf(corSecundaria));
            // The destination's list index is compared with the limit. At or past it, the add
            // button is hidden instead of shown.
            if (position < SelecaoEnderecosActivity.QUANTIDADE_MAXIMA_DESTINOS) {
                holder.btnAcao.setVisibility(View.VISIBLE);
                holder.btnAcao.setImageResource(R.drawable.ic_add_borderless);
                holder.btnAcao.setImageTintList(ColorStateList.valueOf(corSecundariaPreta ? Color.BLACK : corSecundaria));
            } else {
                holder.btnAcao.setVisibility(View.INVISIBLE);
            }
        }
        // The listener reports the position captured at bind time and replaces any listener left
        // on a recycled holder, so it is set for every row type.
        holder.btnAcao.setOnClickListener(view -> {
            if (this.onBtnAcaoClickCallback != null)
                this.onBtnAcaoClickCallback.callback(position);
        });

        // EditText.setText fires the TextWatcher added in the holder, so afterTextChangedCallback
        // also runs during binding, not only on user edits.
        holder.edtEndereco.setText(enderecoInput.getEnderecoStr());
        // An empty row takes focus, which also triggers onFocusChangeCallback for it.
        if (Util.ehVazio(enderecoInput.getEnderecoStr()))
            holder.edtEndereco.requestFocus();

        // Resets elevation to flat, since a recycled holder may still be raised from an earlier
        // drag.
        holder.configurarSombra(ctx, false);

        /* SE HOUVER DUAS OU MEIS DESTINOS, MOSTRAR O ICONE DE ARRASTAR PARA MOVER ITENS DA LISTA */
        if (getItemCount() > 2) {
            holder.imgFavorito.setVisibility(View.GONE);
            holder.imgArraste.setVisibility(View.VISIBLE);

            // On ACTION_DOWN the drag starts through the listener and the row gets a shadow.
            // Returning false leaves the touch event unconsumed.
            holder.imgArraste.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && this.onStartDraglistener != null) {
                    this.onStartDraglistener.onStartDrag(holder);
                    holder.configurarSombra(ctx, true);
                }
                return false;
            });
        }
        else {
            holder.imgArraste.setVisibility(View.GONE);
            // Rows with an empty address show no favorite icon. Otherwise the icon reflects
            // whether EnderecoUtil.isFavorito currently finds this address.
            if (EnderecoUtil.ehVazio(enderecoInput.getEnderecoObj()))
                holder.imgFavorito.setVisibility(View.GONE);
            else {
                holder.imgFavorito.setVisibility(View.VISIBLE);
                holder.imgFavorito.setImageResource(EnderecoUtil.isFavorito(ctx, enderecoInput.getEnderecoObj())
                        ? R.drawable.ic_favoritado
                        : R.drawable.ic_favoritos
                );

                holder.imgFavorito.setOnClickListener(view -> {
                    if (this.onBtnFavoritoClickCallback != null) {
                        this.onBtnFavoritoClickCallback.callback(position);
                    }
                });
            }
        }
    }

    /* Implementação de ItemTouchHelperAdapter */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item by swapping neighbors one step at a time, which shifts the items in
        // between. From 0 to 2 on [A,B,C]: swap(0,1) gives [B,A,C], then swap(1,2) gives [B,C,A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.enderecosList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.enderecosList, i, i - 1);
            }
        }
        // notifyItemMoved animates without calling onBindViewHolder, so labels and styles stay as
        // last bound. The callback afterward is how the owner learns the order changed.
        notifyItemMoved(fromPosition, toPosition);
        if (this.onItemArrastadoCallback != null)
            this.onItemArrastadoCallback.callback();
    }

    @Override
    public void onItemDismiss(int position) {
        // ArrayList.remove throws IndexOutOfBoundsException for a position outside the list.
        // Unlike onItemMove, no callback is invoked here.
        this.enderecosList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Caches the row's views once, owns the row's current animator, and wires the per-holder focus
     * and text listeners.
     */
    public static class EnderecoHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout clContainer;

        // Caminho
        private final View viewCaminhoSuperior;
        private final View viewCaminhoInferior;
        private final View viewSpacing;
        private final ImageView imgMarcador;

        private final ImageView imgFavorito;
        private final ImageView imgArraste;

        private final TextView txtLabel;
        private final EditText edtEndereco;
        private final ImageButton btnAcao;

        /**
         * Last animator started by this holder, kept so pararAnimacao can cancel it. Starting
         * another animation replaces this reference without cancelling the previous one.
         */
        private ValueAnimator anim;

        public EnderecoHolder(@NonNull View itemView, IDoubleCallback<Integer, Boolean> onFocusChangeCallback, IDoubleCallback<View, Integer> afterTextChangedCallback) {
            super(itemView);

            clContainer = itemView.findViewById(R.id.clContainer);

            viewCaminhoSuperior = itemView.findViewById(R.id.viewCaminhoSuperior);
            viewCaminhoInferior = itemView.findViewById(R.id.viewCaminhoInferior);
            viewSpacing = itemView.findViewById(R.id.viewSpacing);

            imgMarcador = itemView.findViewById(R.id.imgMarcador);
            imgFavorito = itemView.findViewById(R.id.imgFavorito);
            imgArraste = itemView.findViewById(R.id.imgArraste);

            txtLabel = itemView.findViewById(R.id.txtLabel);
            edtEndereco = itemView.findViewById(R.id.edtEndereco);
            btnAcao = itemView.findViewById(R.id.btnAcao);

            // getAdapterPosition is read when the event happens, so it follows moves. It can be
            // RecyclerView.NO_POSITION (-1) while the holder is unbound or a layout is pending.
            if (onFocusChangeCallback != null) {
                edtEndereco.setOnFocusChangeListener((view, bool) -> {
                    onFocusChangeCallback.callback(getAdapterPosition(), bool);
                });
            }

            // Added only once per holder, so recycled rows never stack watchers.
            edtEndereco.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (afterTextChangedCallback != null) {
                        afterTextChangedCallback.callback(edtEndereco, getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Grows the row's height from 1 px to the item-size dimension while alpha follows the same
         * ratio. With a final value of 56 px, a frame at 28 gives height 28 and alpha 0.5.
         */
        public void animarAparecimento(IBasicCallback onAnimationEnd) {
            int valorFinal = (int) itemView.getContext().getResources().getDimension(R.dimen.enderecos_input_item_size);
            this.anim = ValueAnimator.ofInt(1, valorFinal);
            this.anim.setInterpolator(new AccelerateDecelerateInterpolator());
            this.anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int valorAtual = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    // On the final frame the height returns to WRAP_CONTENT, so the row then sizes
                    // to its content instead of staying fixed at the dimension.
                    layoutParams.height = valorAtual == valorFinal ? ViewGroup.LayoutParams.WRAP_CONTENT : valorAtual;
                    itemView.setLayoutParams(layoutParams);
                    itemView.setAlpha((float) valorAtual / (float) valorFinal);
                }
            });
            // The end listener is attached only when a callback is given; onBindViewHolder passes
            // null.
            if (onAnimationEnd != null) {
                this.anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    @Override public void onAnimationEnd(Animator animation) {
                        onAnimationEnd.callback();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) { }
                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
            }
            this.anim.setDuration(DURACAO_ANIMACAO);
            this.anim.start();
        }
        /**
         * Shrinks from the current measured height to 0, fading in step, and leaves the height at
         * 0 when finished.
         */
        public void animarDesaparecimento(IBasicCallback onAnimationEnd) {
            int valorInicial = this.itemView.getHeight();
            this.anim = ValueAnimator.ofInt(valorInicial, 0);
            this.anim.setInterpolator(new AccelerateDecelerateInterpolator());
            this.anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int valorAtual = (Integer) animator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.height = valorAtual;
                    itemView.setLayoutParams(layoutParams);
                    // A row not yet laid out has height 0. Skipping alpha then avoids dividing by
                    // zero.
                    if (valorInicial != 0)
                        itemView.setAlpha((float) valorAtual / (float) valorInicial);
                }
            });
            if (onAnimationEnd != null) {
                this.anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }
                    // Android's Animator calls onAnimationEnd after a cancel as well, so
                    // pararAnimacao also triggers this callback.
                    @Override public void onAnimationEnd(Animator animation) {
                        onAnimationEnd.callback();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) { }
                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
            }
            this.anim.setDuration(DURACAO_ANIMACAO);
            this.anim.start();
        }
        public void pararAnimacao() {
            if (this.anim != null)
                this.anim.cancel();
        }

        public void configurarSombra(Context ctx, boolean ativa) {
            // Elevation is the 10dp dimension while dragging and 0 otherwise, shown as the shadow
            // on the container.
            int tamanhoSombra = (int) ctx.getResources().getDimension(R.dimen.dimen_10dp);
            this.clContainer.setElevation(ativa ? tamanhoSombra : 0);

        }

        /**
         * Gives the caller the holder's field, for example to read the text or move focus.
         */
        public EditText getEditText() {
            return this.edtEndereco;
        }

        /**
         * Lets the caller toggle the favorite icon without a rebind; the next bind sets visibility
         * again by its own rules.
         */
        public void exibirFavorito(boolean exibir) {
            this.imgFavorito.setVisibility(exibir ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pairs the address object, whose type code picks the row style, with the text shown in the
     * field. Both are mutable, so the caller can update them and then rebind.
     */
    public static class EnderecoInputView {
        private String enderecoStr;
        private EnderecoObj enderecoObj;

        public EnderecoInputView(EnderecoObj enderecoObj, String enderecoStr) {
            this.enderecoStr = enderecoStr;
            this.enderecoObj = enderecoObj;
        }

        public String getEnderecoStr() {
            return enderecoStr;
        }

        public void setEnderecoStr(String enderecoStr) {
            this.enderecoStr = enderecoStr;
        }

        public EnderecoObj getEnderecoObj() {
            return enderecoObj;
        }

        public void setEnderecoObj(EnderecoObj enderecoObj) {
            this.enderecoObj = enderecoObj;
        }
    }
}
