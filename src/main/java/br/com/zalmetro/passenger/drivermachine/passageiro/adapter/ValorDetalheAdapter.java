/*
 * Feeds a ListView-style widget with the line items that make up a ride price, each shown as a
 * name and a currency-formatted value. Three constructors accept either a ready list or one of two
 * JSON detail arrays, and each array element is converted into a ValorDetalheItem so getView works
 * on a single item type. Rows reuse recycled views through a holder stored in the view's tag.
 * setListValores swaps the list and asks the widget to redraw.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativaCorridaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * Lista dos detalhes do calculo que geraram o valor da corrida
 */

public class ValorDetalheAdapter extends BaseAdapter {

    /**
     * Not final because setListValores replaces it; getCount and getView read it directly, so it
     * must not be null.
     */
    private ArrayList<ValorDetalheItem> listValores;
    private final Context ctx;
    /**
     * Currency marker passed to Util.formatarMoeda with every value.
     */
    private final String siglaMoeda;

    public ValorDetalheAdapter(Context ctx, String siglaMoeda, ArrayList<ValorDetalheItem> listValores) {
        this.ctx             = ctx;
        this.siglaMoeda      = siglaMoeda;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.listValores     = (listValores==null) ? new ArrayList<>() : listValores;
    }

    public ValorDetalheAdapter(Context ctx, String siglaMoeda, HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe[] listValores) {
        this.ctx             = ctx;
        this.siglaMoeda      = siglaMoeda;
        this.listValores = new ArrayList<>();
        // The array is iterated directly, so it must be non-null; an empty array gives an empty
        // list.
        for (HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe valorDetalhe : listValores) {
            this.listValores.add(new ValorDetalheItem(valorDetalhe));
        }
    }

    public ValorDetalheAdapter(Context ctx, String siglaMoeda, EstimativaCorridaObj.SolicitacaoValorDetalhe[] listValores) {
        this.ctx             = ctx;
        this.siglaMoeda      = siglaMoeda;
        this.listValores = new ArrayList<>();
        // Same conversion as the other array constructor, applied to estimate details.
        for (EstimativaCorridaObj.SolicitacaoValorDetalhe valorDetalhe : listValores) {
            this.listValores.add(new ValorDetalheItem(valorDetalhe));
        }
    }

    @Override
    public int getCount() {
        return listValores.size();
    }

    @Override
    public ValorDetalheItem getItem(int position) {
        // Out-of-range positions return null instead of throwing, for example position 3 in a
        // three-item list.
        if (position < 0 || position >= listValores.size()) {
            return null;
        }
        return listValores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ValorDetalheItem valorItem = listValores.get(position);
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Its holder is stored as the
        // view's tag, so later reuses skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.valor_detalhe_item, parent, false);
            holder = new ViewHolder();
            holder.txtNomeItem  = convertView.findViewById(R.id.txtNomeItem);
            holder.txtValorItem = convertView.findViewById(R.id.txtValorItem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtNomeItem.setText(valorItem.getNomeItem());
        // A null value reaches the formatter as null rather than being unboxed, and a null
        // formatted result is shown as empty text.
        String valor = Util.formatarMoeda(valorItem.getValorItem()!=null ? valorItem.getValorItem().doubleValue() : null, siglaMoeda);
        holder.txtValorItem.setText(valor==null ? "" : valor);
        return convertView;
    }

    private static class ViewHolder {
        private TextView txtNomeItem;
        private TextView txtValorItem;
    }

    public static class ValorDetalheItem {
        private String nomeItem;
        /**
         * Boxed Float, so a missing value stays null all the way to display.
         */
        private Float valorItem;

        public ValorDetalheItem(String nomeItem, Float valorItem) {
            this.nomeItem = nomeItem;
            this.valorItem = valorItem;
        }

        public ValorDetalheItem(HistoricoCorridasFinalizadasObj.SolicitacaoValorDetalhe svd) {
            this.nomeItem = svd.getNome();
            this.valorItem = svd.getValor();
        }

        public ValorDetalheItem(EstimativaCorridaObj.SolicitacaoValorDetalhe svd) {
            this.nomeItem = svd.getNome();
            this.valorItem = svd.getValor();
        }

        public String getNomeItem() {
            return nomeItem;
        }

        public void setNomeItem(String nomeItem) {
            this.nomeItem = nomeItem;
        }

        public Float getValorItem() {
            return valorItem;
        }

        public void setValorItem(Float valorItem) {
            this.valorItem = valorItem;
        }
    }

    /**
     * Unlike the first constructor, this does not turn null into an empty list, so the argument
     * must be non-null. notifyDataSetChanged makes the widget call getCount and getView again.
     */
    public void setListValores(ArrayList<ValorDetalheItem> listValores) {
        this.listValores = listValores;
        notifyDataSetChanged();
    }
}
