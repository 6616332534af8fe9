/*
 * Shows a compact list of finished rides in a RecyclerView, one row per array element with the
 * request date and time, the destination address and the driver name. The adapter keeps the array
 * it was given and reads it by position on every bind. A tap on a row hands that ride's id to the
 * optional callback.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

/**
 * Para visualização de uma lista compacta de corridas no histórico
 */
public class ResumoHistoricoSolicitacaoAdapter extends RecyclerView.Adapter<ResumoHistoricoSolicitacaoAdapter.ResumoHistoricoHolder> {
    /**
     * Kept because the date formatting helper needs a context on every bind.
     */
    private Context ctx;
    private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;
    private ISimpleCallback<String> onItemClick;

    private LayoutInflater layoutInflater;

    public ResumoHistoricoSolicitacaoAdapter(Context ctx, HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas, ISimpleCallback<String> onItemClick){
        this.ctx = ctx;
        this.historicoCorridas = historicoCorridas;
        this.onItemClick = onItemClick;
        // The inflater is fetched once from the context and reused for every row created.
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the same array the adapter reads from, so edits to its elements are read on the next
     * bind.
     */
    public HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] getHistoricoCorridas() {
        return historicoCorridas;
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list, so the RecyclerView shows no rows instead of
        // failing.
        return historicoCorridas==null ? 0 : historicoCorridas.length;
    }

    @Override
    public ResumoHistoricoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResumoHistoricoHolder(layoutInflater.inflate(R.layout.item_historico_solicitacao_resumido, parent, false));
    }

    @Override
    public void onBindViewHolder(ResumoHistoricoHolder holder, int position) {
        // The position indexes straight into the array; RecyclerView only asks for positions below
        // getItemCount.
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson historicoCorrida = historicoCorridas[position];
        // The stored request timestamp string is parsed into a Date and then formatted with the
        // day and month spelled out plus the hour.
        holder.txtDataHora.setText(Util.getDataDiaMesExtensoHora(ctx, Util.getDateFromString(historicoCorrida.getData_hora_solicitacao())));
        holder.txtEndereco.setText(historicoCorrida.getEndereco_destino());
        holder.txtNomeCondutor.setText(historicoCorrida.getNomeTaxista());
        if (onItemClick != null){
            // The lambda captures this row's ride, so a tap reports the id of the ride bound here;
            // with no callback, no listener is set.
            holder.itemView.setOnClickListener(view -> onItemClick.callback(historicoCorrida.getId()));
        }
    }

    public static class ResumoHistoricoHolder extends RecyclerView.ViewHolder{
        TextView txtDataHora;
        TextView txtEndereco;
        TextView txtNomeCondutor;

        public ResumoHistoricoHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding only has to set text.
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
            txtNomeCondutor = itemView.findViewById(R.id.txtNomeCondutor);
        }
    }
}
