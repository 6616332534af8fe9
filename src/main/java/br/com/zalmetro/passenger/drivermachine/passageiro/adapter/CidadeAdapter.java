/*
 * Shows a list of cities, each with a radio button. Picking a city reports its id and highlights
 * it, and a text filter hides the rows that do not match. Filtering does not remove entries: rows
 * outside the filter are bound with zero width and height, so each position still equals its index
 * in the cities array. A one-shot callback given to setFiltro learns during binding whether
 * anything matched. It gets true at the first visible row, or false if the last index is bound
 * while it is still pending.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterCidadesBandeiraObj;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class CidadeAdapter extends RecyclerView.Adapter<CidadeAdapter.CidadeHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private ObterCidadesBandeiraObj.CidadeBandeira[] cidades;

    private final LayoutInflater mInflater;
    private final Context ctx;
    private final ISimpleCallback<Integer> onItemClickListener;
    /**
     * Index into the cities array of the highlighted row; -1 means none.
     */
    private int posItemSelecionado;
    private String filtro;
    /**
     * Pending one-shot result callback for a non-empty filter; it is set back to null once it has
     * answered, so it fires at most once per setFiltro call.
     */
    private ISimpleCallback<Boolean> onListaFiltrada;

    public CidadeAdapter(Context ctx, ObterCidadesBandeiraObj.CidadeBandeira[] cidades, ISimpleCallback<Integer> onItemClickListener) {
        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cidades = cidades;
        this.posItemSelecionado = -1;
        this.filtro = null;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Only swaps the array; no change is notified here, so the displayed rows update on the next
     * notify call.
     */
    public void setCidades(ObterCidadesBandeiraObj.CidadeBandeira[] cidades) {
        this.cidades = cidades;
    }

    /**
     * Rebinds the old row so it loses its highlight, skipping it when there was none (-1) or when
     * it equals the new one, then rebinds the new row. Example: moving from 2 to 5 rebinds rows 2
     * and 5.
     */
    public void setPosItemSelecionado(int posItemSelecionado) {
        int posItemSelecionadoAnterior = this.posItemSelecionado;
        this.posItemSelecionado = posItemSelecionado;
        if(posItemSelecionadoAnterior >= 0 && posItemSelecionadoAnterior != posItemSelecionado) {
            notifyItemChanged(posItemSelecionadoAnterior);
        }
        notifyItemChanged(posItemSelecionado);
    }

    public void setFiltro(String filtro, ISimpleCallback<Boolean> onListaFiltrada) {
        this.filtro = filtro;
        // An empty filter shows every row, so the caller is told at once that results exist and no
        // callback is kept.
        if(Util.ehVazio(filtro)) {
            onListaFiltrada.callback(true);
        } else {
            this.onListaFiltrada = onListaFiltrada;
        }
        // Full rebind so every row checks its visibility against the new filter.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CidadeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CidadeHolder(mInflater.inflate(R.layout.cidade_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CidadeHolder holder, int position) {
        ObterCidadesBandeiraObj.CidadeBandeira cidade = cidades[position];
        ViewGroup.LayoutParams params = holder.view.getLayoutParams();
        // Hidden rows keep their position but collapse to zero size.
        if(this.isCidadeForaDoFiltro(cidade.getCidadeUf())) {
            params.height = 0;
            params.width = 0;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The first visible row bound under a non-empty filter proves that there is a match.
            if(this.onListaFiltrada != null && !Util.ehVazio(this.filtro)) {
                this.onListaFiltrada.callback(true);
                this.onListaFiltrada = null;
            }
        }
        holder.view.setLayoutParams(params);
        holder.txtNome.setText(cidade.getCidadeUf());
        boolean selecionado = posItemSelecionado == position;
        holder.radioBtn.setChecked(selecionado);
        holder.txtNome.setTypeface(ResourcesCompat.getFont(ctx, selecionado ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));
        // Copied to a local so the click listener captures this row's id and position.
        int idCidade = cidade.getId();
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener != null) {
                    onItemClickListener.callback(idCidade);
                    setPosItemSelecionado(position);
                }
            }
        });

        // Reaching the last index with the callback still pending means no visible row was bound
        // before it, so no match is reported. Example: filter "xyz" over three unmatched cities
        // fires false when position 2 binds.
        if(!Util.ehVazio(filtro) && this.onListaFiltrada != null && position == cidades.length - 1) {
            this.onListaFiltrada.callback(false);
            this.onListaFiltrada = null;
        }
    }

    /**
     * Case-insensitive substring test: both sides are lowercased and passed through
     * Util.removerAcentos, and an empty filter excludes nothing. Example: "RIO" becomes "rio",
     * which is contained in "rio branco/ac".
     */
    private boolean isCidadeForaDoFiltro(String descricao) {
        return !Util.ehVazio(this.filtro) && !Util.removerAcentos(descricao.toLowerCase()).contains(Util.removerAcentos(this.filtro.toLowerCase()));
    }

    @Override
    public int getItemCount() {
        return cidades == null ? 0 : cidades.length;
    }

    public static class CidadeHolder extends RecyclerView.ViewHolder {
        private View view;
        private ConstraintLayout clRoot;
        private TextView txtNome;
        private RadioButton radioBtn;

        public CidadeHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            clRoot = (ConstraintLayout) itemView.findViewById(R.id.clRoot);
            txtNome = (TextView) itemView.findViewById(R.id.txtNome);
            radioBtn = itemView.findViewById(R.id.radioBtnPagamento);
        }
    }

}
