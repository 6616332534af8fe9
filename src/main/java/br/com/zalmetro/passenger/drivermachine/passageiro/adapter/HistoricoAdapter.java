/*
 * Shows the passenger's ride history in a RecyclerView, one row per ride with the date, pickup and
 * destination, a status label and an amount. The adapter owns a growing list: addItems appends
 * only the tail of a larger accumulated list and announces the inserted range. Row taps go to an
 * optional OnItemClickListener along with the holder's current adapter position, which callers can
 * turn back into a ride through getItem.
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
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * Histórico de corridas (finalizadas, canceladas e não atendidas) da tela Minhas Corridas.
 */
public class HistoricoAdapter extends RecyclerView.Adapter<HistoricoAdapter.HistoricoHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context ctx;
    private final LayoutInflater mInflater;
    private final ArrayList<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> lista;
    /**
     * Currency code, read once from the client setup when the adapter is built and used for every
     * amount.
     */
    private final String siglaMoeda;
    private OnItemClickListener onItemClickListener;

    public HistoricoAdapter(Context ctx, ArrayList<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> lista) {
        this.ctx = ctx;
        this.mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lista = lista;
        this.siglaMoeda = ClienteSetupObj.carregar(ctx).getSiglaMoeda();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Recebe a lista acumulada de corridas já carregadas e exibe as que ainda não estão no adapter.
     */
    public void addItems(ArrayList<HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson> corridas) {
        // The rides already shown are taken to be the first lista.size() entries of corridas, so
        // only later indexes are copied. With 10 shown and 25 passed in, indexes 10 to 24 are
        // added and the range (10, 15) is announced. A list no longer than the current one adds
        // nothing and announces a count of zero.
        int inicio = lista.size();
        for (int i = inicio; i < corridas.size(); i++) {
            lista.add(corridas.get(i));
        }
        notifyItemRangeInserted(inicio, lista.size() - inicio);
    }

    public HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson getItem(int position) {
        // Out-of-range positions, including RecyclerView's NO_POSITION of -1, give null instead of
        // throwing.
        if (position < 0 || position >= lista.size()) {
            return null;
        }
        return lista.get(position);
    }

    @NonNull
    @Override
    public HistoricoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoricoHolder(mInflater.inflate(R.layout.historico_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoricoHolder holder, int position) {
        HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson corrida = lista.get(position);

        holder.txtDataHora.setText(Util.getDataDiaMesExtensoHora(ctx, Util.getDateFromString(corrida.getData_hora_solicitacao())));
        // A saved nickname for the pickup address is shown in place of the raw address.
        holder.txtEnderecoPartida.setText(Util.ehVazio(corrida.getApelido_endereco_partida())
                ? corrida.getEndereco_partida() : corrida.getApelido_endereco_partida());

        if (Util.ehVazio(corrida.getEndereco_destino())) {
            holder.txtEnderecoDestino.setVisibility(View.GONE);
        } else {
            holder.txtEnderecoDestino.setVisibility(View.VISIBLE);
            holder.txtEnderecoDestino.setText(corrida.getEndereco_destino());
        }

        String status = corrida.getStatus_solicitacao();
        // Only canceled and not-attended rides get a status label; any other status hides it.
        if (StatusSolicitacaoEnum.CANCELADO.getData().equals(status)) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(R.string.corrida_cancelada);
        } else if (StatusSolicitacaoEnum.NAO_ATENDIDO.getData().equals(status)) {
            holder.txtStatus.setVisibility(View.VISIBLE);
            holder.txtStatus.setText(R.string.solicitacao_nao_atendida);
        } else {
            holder.txtStatus.setVisibility(View.GONE);
        }

        // Canceled rides show the cancellation fee and others the ride value. A null, zero or
        // negative amount hides the field, so a canceled ride with no fee shows no amount.
        Double valor = StatusSolicitacaoEnum.CANCELADO.getData().equals(status) ? corrida.getValorCancelamento() : corrida.getValor_corrida();
        if (valor != null && valor > 0) {
            holder.txtValor.setVisibility(View.VISIBLE);
            holder.txtValor.setText(Util.formatarMoeda(valor, siglaMoeda));
        } else {
            holder.txtValor.setVisibility(View.GONE);
        }

        // The position is read from the holder at tap time rather than captured at bind, and the
        // listener field is read then too, so a listener set after binding is still used.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public static class HistoricoHolder extends RecyclerView.ViewHolder {
        TextView txtDataHora;
        TextView txtEnderecoPartida;
        TextView txtEnderecoDestino;
        TextView txtStatus;
        TextView txtValor;

        public HistoricoHolder(@NonNull View itemView) {
            super(itemView);
            txtDataHora = itemView.findViewById(R.id.txtDataHora);
            txtEnderecoPartida = itemView.findViewById(R.id.txtEnderecoPartida);
            txtEnderecoDestino = itemView.findViewById(R.id.txtEnderecoDestino);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtValor = itemView.findViewById(R.id.txtValor);
        }
    }
}
