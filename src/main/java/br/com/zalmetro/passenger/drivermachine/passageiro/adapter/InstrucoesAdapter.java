/*
 * Shows an array of instruction strings as a numbered list, one row per string, reusing a recycled
 * row whenever the list passes one back.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.R;

public class InstrucoesAdapter extends ArrayAdapter<String> {
    private Context ctx;
    private LayoutInflater mInflater;
    private String[] instrucoes;

    public InstrucoesAdapter(Context ctx, String[] instrucoes) {
        super(ctx, R.layout.item_etapa_instrucao, instrucoes);
        this.instrucoes = instrucoes;
        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        // A row is inflated only when no recycled one is offered; a reused row keeps its old
        // texts, so both are overwritten below on every call.
        if (view == null) view = mInflater.inflate(R.layout.item_etapa_instrucao, parent, false);

        TextView txtDescricao = (TextView) view.findViewById(R.id.txtDescricao);
        TextView txtItem = (TextView) view.findViewById(R.id.txtItem);

        txtDescricao.setText(instrucoes[position]);
        // The label is 1-based, so position 0 shows "1" and position 2 shows "3".
        txtItem.setText(String.valueOf(position + 1));

        return view;
    }
}
