/*
 * Drives a RecyclerView of configurable rows. Each row is described by an ItemGenericoView that
 * may carry a leading icon, a trailing icon, a title, a description, click listeners and a
 * trailing arrow. Binding shows or hides each part according to which values are present, and
 * counts the ones that are missing. A row with all four content parts missing becomes a
 * fixed-height, non-clickable spacer instead of a regular item. The caller's list is kept by
 * reference, and nothing here calls a notify method after it is read or replaced.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.Objects;

public class ListaGenericaAdapter extends RecyclerView.Adapter<ListaGenericaAdapter.ItemGenericoHolder> {
    /**
     * This can become null through setItensList; getItemCount and contemItem then behave as for an
     * empty list.
     */
    private ArrayList<ItemGenericoView> itensList;
    private final Context ctx;
    private final LayoutInflater mInflater;

    public ListaGenericaAdapter(Context context, ArrayList<ItemGenericoView> itemGenericoViewList) {
        this.ctx = context;

        //construir a lista de itens
        if (itemGenericoViewList != null) this.itensList = itemGenericoViewList;
        else this.itensList = new ArrayList<>();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItensList(ArrayList<ItemGenericoView> itensList) {
        this.itensList = itensList;
    }

    public ArrayList<ItemGenericoView> getItensList() {
        return itensList;
    }

    /**
     * Returns true when some item has both the same title and the same description. Objects.equals
     * makes null match null, so contemItem(null, null) finds an item with neither text. The count
     * check returns false before the loop when the list is empty or null.
     */
    public boolean contemItem(String titulo, String descricao) {
        if (getItemCount() == 0) return false;
        for (ItemGenericoView item : itensList) {
            if (Objects.equals(titulo, item.getTitulo()) && Objects.equals(descricao, item.getDescricao()))
                return true;
        }
        return false;
    }

    @NonNull
    @Override
    public ItemGenericoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ItemGenericoHolder(mInflater.inflate(
                R.layout.item_lista_generica,
                viewGroup,
                false));
    }

    @Override
    public int getItemCount() {
        return itensList != null ? itensList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemGenericoHolder holder, int position) {
        ItemGenericoView item = itensList.get(position);

        // Counts how many of the four content parts (leading icon, trailing icon, title,
        // description) are absent. Each else branch below adds one, and only a total of 4 turns
        // the row into a spacer.
        int countCamposVazios = 0;

        //ícones
        if (item.getHeadingDrawable() != null) {
            holder.imgHeading.setVisibility(View.VISIBLE);
            holder.imgHeading.setImageResource(item.getHeadingDrawable());
            // A null colour clears any tint left on a recycled view, so the drawable shows in its
            // own colours.
            holder.imgHeading.setImageTintList(item.getHeadingColor() != null
                    ? ColorStateList.valueOf(item.getHeadingColor())
                    : null);
        } else {
            holder.imgHeading.setVisibility(View.GONE);
            countCamposVazios++;
        }

        if (item.getTailingDrawable() != null) {
            holder.imgTailing.setVisibility(View.VISIBLE);
            holder.imgTailing.setImageResource(item.getTailingDrawable());
            holder.imgTailing.setImageTintList(item.getTailingColor() != null
                    ? ColorStateList.valueOf(item.getTailingColor())
                    : null);
            // The trailing icon's tap target is set or cleared on every bind because holders are
            // reused. Without the else branch, a recycled row could keep the previous item's
            // listener.
            if (item.getOnImgTailingClickListener() != null) {
                holder.imgTailing.setClickable(true);
                holder.imgTailing.setFocusable(true);
                holder.imgTailing.setOnClickListener(item.getOnImgTailingClickListener());
            } else {
                holder.imgTailing.setClickable(false);
                holder.imgTailing.setFocusable(false);
                holder.imgTailing.setOnClickListener(null);
            }
        } else {
            holder.imgTailing.setVisibility(View.GONE);
            countCamposVazios++;
        }

        //textos
        if (!Util.ehVazio(item.getTitulo())) {
            holder.txtItemTitulo.setVisibility(View.VISIBLE);
            holder.txtItemTitulo.setText(item.getTitulo());
        } else {
            holder.txtItemTitulo.setVisibility(View.GONE);
            countCamposVazios++;
        }
        if (!Util.ehVazio(item.getDescricao())) {
            holder.txtItemDescricao.setVisibility(View.VISIBLE);
            holder.txtItemDescricao.setText(item.getDescricao());
        } else {
            holder.txtItemDescricao.setVisibility(View.GONE);
            countCamposVazios++;
        }

        //pequeno ajuste: se todos os campos estiverem vazios, a view vira só um espaçamento
        ViewGroup.LayoutParams layoutParams = holder.view.getLayoutParams();
        // An item with only a title leaves the count at 3 and gets the normal item height, padding
        // and divider. An item built with all four content values null reaches 4 and becomes a
        // spacer sized by lista_generica_espacamento, with no divider and no click handling.
        if (countCamposVazios == 4) {
            holder.view.setClickable(false);
            holder.view.setFocusable(false);
            holder.view.setPadding(0, 0, 0, 0);
            holder.viewSpacing.setVisibility(View.VISIBLE);
            holder.viewDivisora.setVisibility(View.GONE);
            // The dimension is read in pixels and truncated to int, and the row collapses to this
            // spacer height.
            layoutParams.height = (int) ctx.getResources().getDimension(R.dimen.lista_generica_espacamento);
        } else {
            // Regular rows get a left inset from categorias_margin, which also restores any
            // padding that a spacer bind zeroed on this recycled view.
            holder.view.setPadding((int) ctx.getResources().getDimension(R.dimen.categorias_margin), 0, 0, 0);
            holder.viewSpacing.setVisibility(View.GONE);
            holder.viewDivisora.setVisibility(View.VISIBLE);
            layoutParams.height = (int) ctx.getResources().getDimension(R.dimen.lista_generica_item_height);

            //click da view
            if (item.getOnViewClickListener() != null) {
                holder.view.setClickable(true);
                holder.view.setFocusable(true);
                holder.view.setOnClickListener(item.getOnViewClickListener());
            } else {
                holder.view.setClickable(false);
                holder.view.setFocusable(false);
                holder.view.setOnClickListener(null);
            }
        }
        //seta no final
        holder.imgSeta.setVisibility(item.exibirSeta ? View.VISIBLE : View.GONE);

        // Setting the params again requests a new layout, so the changed height takes effect on a
        // reused view.
        holder.view.setLayoutParams(layoutParams);
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not search the view
     * tree each time.
     */
    public static class ItemGenericoHolder extends RecyclerView.ViewHolder {
        View view;
        View viewSpacing;
        View viewDivisora;
        ImageView imgHeading;
        ImageView imgTailing;
        TextView txtItemTitulo;
        TextView txtItemDescricao;
        ImageView imgSeta;

        public ItemGenericoHolder(@NonNull View view) {
            super(view);
            this.view = view;
            viewSpacing = view.findViewById(R.id.viewSpacing);
            viewDivisora = view.findViewById(R.id.viewDivisora);
            imgHeading = view.findViewById(R.id.imgHeading);
            imgTailing = view.findViewById(R.id.imgTailing);
            txtItemTitulo = view.findViewById(R.id.txtItemTitulo);
            txtItemDescricao = view.findViewById(R.id.txtItemDescricao);
            imgSeta = view.findViewById(R.id.imgSeta);
        }
    }

    /**
     * Describes one row. The id and exibirSeta are fixed at construction; every other field has a
     * setter, and a change appears on the next bind of that row. Null drawable or colour values
     * mean no icon and no tint when bound. Drawables are resource ids passed to setImageResource,
     * and colours are colour ints passed to ColorStateList.valueOf.
     */
    public static class ItemGenericoView {
        private final int id;
        private String titulo;
        private String descricao;
        private Integer headingDrawable;
        private Integer tailingDrawable;
        private Integer headingColor;
        private Integer tailingColor;
        private final boolean exibirSeta;
        private View.OnClickListener onViewClickListener;
        private View.OnClickListener onImgTailingClickListener;

        public ItemGenericoView(
                int id,
                String titulo,
                String descricao,
                Integer headingDrawable,
                Integer tailingDrawable,
                Integer headingColor,
                Integer tailingColor,
                View.OnClickListener onViewClickListener,
                View.OnClickListener onImgTailingClickListener
        ) {
            // This shorter form keeps the arrow hidden by passing exibirSeta as false.
            this(id, titulo, descricao, headingDrawable, tailingDrawable, headingColor, tailingColor, onViewClickListener, onImgTailingClickListener, false);
        }

        public ItemGenericoView(
                int id,
                String titulo,
                String descricao,
                Integer headingDrawable,
                Integer tailingDrawable,
                Integer headingColor,
                Integer tailingColor,
                View.OnClickListener onViewClickListener,
                View.OnClickListener onImgTailingClickListener,
                boolean exibirSeta
        ) {
            this.id = id;
            this.titulo = titulo;
            this.descricao = descricao;
            this.headingDrawable = headingDrawable;
            this.tailingDrawable = tailingDrawable;
            this.headingColor = headingColor;
            this.tailingColor = tailingColor;
            this.onViewClickListener = onViewClickListener;
            this.onImgTailingClickListener = onImgTailingClickListener;
            this.exibirSeta = exibirSeta;
        }

        public int getId() {
            return id;
        }

        public String getTitulo() {
            return titulo;
        }

        public void setTitulo(String titulo) {
            this.titulo = titulo;
        }

        public String getDescricao() {
            return descricao;
        }

        public void setDescricao(String descricao) {
            this.descricao = descricao;
        }

        public Integer getHeadingDrawable() {
            return headingDrawable;
        }

        public void setHeadingDrawable(Integer headingDrawable) {
            this.headingDrawable = headingDrawable;
        }

        public Integer getTailingDrawable() {
            return tailingDrawable;
        }

        public void setTailingDrawable(Integer tailingDrawable) {
            this.tailingDrawable = tailingDrawable;
        }

        public Integer getHeadingColor() {
            return headingColor;
        }

        public void setHeadingColor(Integer headingColor) {
            this.headingColor = headingColor;
        }

        public Integer getTailingColor() {
            return tailingColor;
        }

        public void setTailingColor(Integer tailingColor) {
            this.tailingColor = tailingColor;
        }

        public View.OnClickListener getOnViewClickListener() {
            return onViewClickListener;
        }

        public void setOnViewClickListener(View.OnClickListener onViewClickListener) {
            this.onViewClickListener = onViewClickListener;
        }

        public View.OnClickListener getOnImgTailingClickListener() {
            return onImgTailingClickListener;
        }

        public void setOnImgTailingClickListener(View.OnClickListener onImgTailingClickListener) {
            this.onImgTailingClickListener = onImgTailingClickListener;
        }
    }
}
