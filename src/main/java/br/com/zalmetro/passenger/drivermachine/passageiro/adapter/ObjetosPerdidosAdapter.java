/*
 * Binds lost-item reports to RecyclerView rows, showing the report date, description, contact
 * phone and status label. Further fields depend on whether the report is tied to a request id.
 * When a request id is present, its label and value are shown. When it is absent but an informed
 * date exists, that date is shown instead, so the two optional sections never appear together. A
 * null array yields an empty list.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class ObjetosPerdidosAdapter extends RecyclerView.Adapter<ObjetosPerdidosAdapter.ObjetoPerdidoHolder> {
    private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos;
    private Context ctx;
    private LayoutInflater layoutInflater;

    public ObjetosPerdidosAdapter(Context ctx, OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos) {
        this.ctx = ctx;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objetosPerdidos = objetosPerdidos;
    }

    @Override
    public int getItemCount() {
        return objetosPerdidos != null ? objetosPerdidos.length : 0;
    }

    @NonNull
    @Override
    public ObjetoPerdidoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ObjetoPerdidoHolder(layoutInflater.inflate(
                R.layout.item_objeto_perdido,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull ObjetoPerdidoHolder holder, int position) {
        OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido objeto = objetosPerdidos[position];
        // The report date goes through Util.getDateFromString and
        // Util.getDataDiaMesExtensoAsXHoras, while the informed date below uses Util.getSQLDate
        // and Util.getDataDiaMesAno, so each field is parsed by its own helper.
        holder.txtDataHora.setText(Util.getDataDiaMesExtensoAsXHoras(this.ctx, Util.getDateFromString(objeto.getData())));
        holder.txtDescricao.setText(objeto.getDescricao());
        holder.txtTelefone.setText(objeto.getTelefoneContato());

        // Both conditions are needed because the informed date only appears for reports without a
        // request id. If the id is empty and a date is present, the date is shown; if the id is
        // "123", the date is hidden even when one exists. Every branch sets visibility explicitly
        // because holders are reused.
        if (Util.ehVazio(objeto.getSolicitacaoId()) && !Util.ehVazio(objeto.getDataInformada())) {
            holder.txtLabelDataInformada.setVisibility(View.VISIBLE);
            holder.txtDataInformada.setVisibility(View.VISIBLE);
            holder.txtDataInformada.setText(Util.getDataDiaMesAno(this.ctx, Util.getSQLDate(objeto.getDataInformada())));
        } else {
            holder.txtLabelDataInformada.setVisibility(View.GONE);
            holder.txtDataInformada.setVisibility(View.GONE);
        }
        holder.txtStatus.setText(objeto.getStatusLabel());

        // Label and value are toggled together, so a recycled row never shows a label without its
        // value.
        if (!Util.ehVazio(objeto.getSolicitacaoId())) {
            holder.txtLabelOS.setVisibility(View.VISIBLE);
            holder.txtOS.setText(objeto.getSolicitacaoId());
            holder.txtOS.setVisibility(View.VISIBLE);
        } else {
            holder.txtLabelOS.setVisibility(View.GONE);
            holder.txtOS.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the eight TextViews, looked up once when the row is inflated.
     */
    public static class ObjetoPerdidoHolder extends RecyclerView.ViewHolder {
        TextView txtDataHora;
        TextView txtDescricao;
        TextView txtTelefone;
        TextView txtLabelOS;
        TextView txtOS;
        TextView txtLabelDataInformada;
        TextView txtDataInformada;
        TextView txtStatus;

        public ObjetoPerdidoHolder(@NonNull View itemView) {
            super(itemView);
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
            txtDescricao = itemView.findViewById(R.id.txtDescricao);
            txtTelefone = itemView.findViewById(R.id.txtTelefone);
            txtLabelOS = itemView.findViewById(R.id.txtLabelOS);
            txtOS = itemView.findViewById(R.id.txtOS);
            txtLabelDataInformada = itemView.findViewById(R.id.txtLabelDataInformada);
            txtDataInformada = itemView.findViewById(R.id.txtDataInformada);
            txtStatus = itemView.findViewById(R.id.txtStatus);
        }
    }
}
