/*
 * Shows each request filter as a row with a label and a checkbox, and keeps the checked state in a
 * Boolean array that matches the filter array index for index. The array starts from the filter
 * setup loaded for these filters. Clicks on the checkbox or on the whole row change it in place.
 * getCheckArray hands out that same array, so a caller reading it later sees the passenger's
 * current choices.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;

/**
 * Lista de filtros da solicitação (tela de filtros), cada um com sua caixa de seleção.
 */
public class FiltrosAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final EstimativasCategoriasObj.FiltroSolicitacao[] filtros;
    private final Boolean[] checkArray;

    public FiltrosAdapter(Context ctx, EstimativasCategoriasObj.FiltroSolicitacao[] filtros) {
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filtros = filtros;

        // Inicia com os filtros que o passageiro já havia marcado
        FiltrosSolicitacaoSetupObj filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(ctx, filtros);
        // Entries may be null when the setup has no value for an identifier; getView treats null
        // as unchecked.
        this.checkArray = new Boolean[filtros.length];
        for (int i = 0; i < filtros.length; i++) {
            checkArray[i] = filtrosSetup.getValue(filtros[i].getStringIdentifier());
        }
    }

    /**
     * Returns the array itself, so the caller sees edits made by later clicks.
     */
    public Boolean[] getCheckArray() {
        return checkArray;
    }

    @Override
    public int getCount() {
        return filtros.length;
    }

    @Override
    public EstimativasCategoriasObj.FiltroSolicitacao getItem(int position) {
        return filtros[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.opcionais_item, parent, false);
            holder = new ViewHolder();
            holder.txtNomeFiltro = convertView.findViewById(R.id.txtNomeFiltro);
            holder.checkFiltro = convertView.findViewById(R.id.checkFiltro);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtNomeFiltro.setText(filtros[position].getLabel());
        holder.checkFiltro.setChecked(Boolean.TRUE.equals(checkArray[position]));
        // Both listeners are set again on every bind, because a recycled row may now stand for a
        // different position.
        holder.checkFiltro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself when this runs, so its new state is
                // copied into the array.
                checkArray[position] = holder.checkFiltro.isChecked();
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap flips the stored value, with null counting as false, then copies it to
                // the checkbox. From here on the entry is non-null, so the unboxing on the next
                // line cannot fail.
                checkArray[position] = !Boolean.TRUE.equals(checkArray[position]);
                holder.checkFiltro.setChecked(checkArray[position]);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView txtNomeFiltro;
        CheckBox checkFiltro;
    }
}
