/*
 * Lists the discount choices of a category in a RecyclerView, each row showing the discount
 * percentage, an optional count of available drivers and a radio button. Rows come from
 * DescontoView entries, each carrying its own click listener, so whoever builds the list decides
 * what a tap does; the adapter only draws the selection. Selection moves through
 * setPosItemSelecionado, which rebinds only the old and new rows so their radio and font weight
 * update.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class DescontoCategoriaAdapter extends RecyclerView.Adapter<DescontoCategoriaAdapter.DescontoHolder> {

    /**
     * Final reference whose contents are read on every bind and count, so entries changed
     * elsewhere show up after the next notify.
     */
    private final ArrayList<DescontoView> descontosList;

    private final LayoutInflater mInflater;
    private final Context ctx;
    /**
     * Index of the selected row, taken from the constructor without a range check; only
     * setPosItemSelecionado validates it.
     */
    private int posItemSelecionado;

    public DescontoCategoriaAdapter(Context ctx, ArrayList<DescontoView> descontosList, int posDescontoSelecionado) {
        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.descontosList = descontosList;
        this.posItemSelecionado = posDescontoSelecionado;
    }

    public void setPosItemSelecionado(int posItemSelecionado) {
        // Out-of-range requests are ignored and leave the selection unchanged. Example with 3
        // rows: 5 or -1 returns here, while moving from 0 to 2 rebinds rows 0 and 2.
        if(posItemSelecionado < 0 || posItemSelecionado >= this.descontosList.size()) {
            return;
        }
        int posItemSelecionadoAnterior = this.posItemSelecionado;
        this.posItemSelecionado = posItemSelecionado;
        // The previous index may be out of range if the constructor received one, so it is rebound
        // only when it lies inside the list.
        if(posItemSelecionadoAnterior >= 0 && posItemSelecionadoAnterior < this.descontosList.size()) {
            notifyItemChanged(posItemSelecionadoAnterior);
        }
        notifyItemChanged(posItemSelecionado);
    }

    public int getPosItemSelecionado() {
        return posItemSelecionado;
    }

    @NonNull
    @Override
    public DescontoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DescontoHolder(mInflater.inflate(R.layout.desconto_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DescontoHolder holder, int position) {
        DescontoCategoriaAdapter.DescontoView descontoView = this.descontosList.get(position);

        // Zero percent shows the no-discount text; otherwise Util.getDescontoString formats the
        // percentage.
        if(descontoView.getPercDesconto() == 0) {
            holder.txtPercDesconto.setText(ctx.getString(R.string.semDesconto));
        } else {
            holder.txtPercDesconto.setText(ctx.getString(R.string.porcentoDeDesconto, Util.getDescontoString(descontoView.getPercDesconto())));
        }

        // A null count hides the driver line.
        if(descontoView.getQtdMotoristas() == null) {
            holder.txtQtdMotoristas.setVisibility(View.GONE);
        } else {
            // One driver uses the singular string; both string ids are passed through
            // Util.getDynamicId before lookup.
            if(descontoView.getQtdMotoristas() == 1) {
                holder.txtQtdMotoristas.setText(ctx.getString(Util.getDynamicId(ctx, R.string.taxistaDisponivelDesconto), descontoView.getQtdMotoristas()));
            } else {
                // Any other count uses the plural string, filled with the number when positive and
                // with the "sem" string for zero or negative counts.
                holder.txtQtdMotoristas.setText(ctx.getString(Util.getDynamicId(ctx, R.string.taxistasDisponiveisDesconto), descontoView.getQtdMotoristas() > 0 ? descontoView.getQtdMotoristas() : ctx.getString(R.string.sem)));
            }
        }

        // The selected row gets the semibold font on both texts and a checked radio; every other
        // row gets the regular font.
        boolean selecionado = position == posItemSelecionado;
        holder.txtPercDesconto.setTypeface(ResourcesCompat.getFont(ctx, selecionado ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));
        holder.txtQtdMotoristas.setTypeface(ResourcesCompat.getFont(ctx, selecionado ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));
        holder.radioBtn.setChecked(selecionado);

        // The click behavior belongs to the item, so the same listener follows the data when a
        // holder is reused.
        holder.view.setOnClickListener(descontoView.getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return this.descontosList.size();
    }

    /**
     * Plain data for one row: percDesconto is a float, and qtdMotoristas may be null, meaning no
     * count is shown.
     */
    public static class DescontoView {
        private float percDesconto;
        private Integer qtdMotoristas;
        private View.OnClickListener onClickListener;
        public DescontoView(float percDesconto, Integer descontoQtdMotoristas, View.OnClickListener onClickListener) {
            this.percDesconto = percDesconto;
            this.qtdMotoristas = descontoQtdMotoristas;
            this.onClickListener = onClickListener;
        }

        public void setPercDesconto(float percDesconto) {
            this.percDesconto = percDesconto;
        }

        public float getPercDesconto() {
            return percDesconto;
        }

        public void setQtdMotoristas(Integer qtdMotoristas) {
            this.qtdMotoristas = qtdMotoristas;
        }

        public Integer getQtdMotoristas() {
            return qtdMotoristas;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

    public static class DescontoHolder extends RecyclerView.ViewHolder {
        View view;
        TextView txtPercDesconto;
        TextView txtQtdMotoristas;
        RadioButton radioBtn;

        public DescontoHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txtPercDesconto = (TextView) itemView.findViewById(R.id.txtPercDesconto);
            txtQtdMotoristas = (TextView) itemView.findViewById(R.id.txtQtdMotoristas);
            radioBtn = itemView.findViewById(R.id.radioBtnDesconto);
        }
    }

}
