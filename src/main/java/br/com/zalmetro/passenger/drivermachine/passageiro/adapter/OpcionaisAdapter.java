/*
 * Shows a list of selectable options, each with a checkbox and a name whose font weight follows
 * the selection. The selection lives in checkMap, a Boolean list copied from each OpcionalView
 * when the adapter is built and kept index-aligned with the option list. Tapping a row runs the
 * option's own listener. The adapter changes a selection only through alternarSelecaoItem, which
 * flips the flag and rebinds that row, and getCheckArray hands the current flags back by position.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;

import java.util.ArrayList;

public class OpcionaisAdapter extends RecyclerView.Adapter<OpcionaisAdapter.OpcionalHolder> {
    private final LayoutInflater mInflater;

    private final ArrayList<OpcionalView> filtrosList;
    /**
     * Indices match filtrosList. Toggling here does not write back to the OpcionalView, so
     * getSelecionada keeps its initial value.
     */
    private final ArrayList<Boolean> checkMap;

    private final Context ctx;

    public OpcionaisAdapter(Context ctx, ArrayList<OpcionalView> opcionaisList) {
        this.ctx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filtrosList = opcionaisList;

        checkMap = new ArrayList<>();
        // The list must be non-null, since it is iterated right away.
        for (OpcionalView opcional : opcionaisList)
            checkMap.add(opcional.getSelecionada());
    }

    public Boolean[] getCheckArray() {
        // Returns a new array snapshot that later toggles do not change.
        return checkMap.toArray(new Boolean[0]);
    }

    /**
     * With flags [false, true], alternarSelecaoItem(1) gives [false, false], and
     * notifyItemChanged(1) makes RecyclerView rebind position 1, which unticks the box and
     * switches to the regular font. A position outside the list throws IndexOutOfBoundsException.
     */
    public void alternarSelecaoItem(int posicao) {
        checkMap.set(posicao, !checkMap.get(posicao));
        notifyItemChanged(posicao);
    }

    @NonNull
    @Override
    public OpcionalHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new OpcionalHolder(mInflater.inflate(R.layout.opcionais_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OpcionalHolder opcionalHolder, int i) {
        opcionalHolder.txtNomeFiltro.setText(filtrosList.get(i).getNome());

        boolean selecionada = checkMap.get(i);
        opcionalHolder.checkFiltro.setChecked(selecionada);
        opcionalHolder.txtNomeFiltro.setTypeface(ResourcesCompat.getFont(ctx, selecionada ? R.font.source_sans_pro_semibold : R.font.source_sans_pro));

        // The listener is reassigned on every bind, replacing whatever the recycled row held.
        opcionalHolder.view.setOnClickListener(filtrosList.get(i).getOnClickListener());
    }

    @Override
    public int getItemCount() {
        return filtrosList.size();
    }

    public static class OpcionalHolder extends RecyclerView.ViewHolder {
        View view;
        TextView txtNomeFiltro;
        CheckBox checkFiltro;

        public OpcionalHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            txtNomeFiltro = itemView.findViewById(R.id.txtNomeFiltro);
            checkFiltro = itemView.findViewById(R.id.checkFiltro);
        }
    }

    public static class OpcionalView {
        private String nome;
        private boolean selecionada;
        private View.OnClickListener onClickListener;

        public OpcionalView(String nome, Boolean selecionada, View.OnClickListener onClickListener) {
            this.nome = nome;
            this.onClickListener = onClickListener;
            // A null Boolean counts as not selected.
            this.selecionada = Boolean.TRUE.equals(selecionada);
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public boolean getSelecionada() {
            return selecionada;
        }

        public void setSelecionada(boolean selecionada) {
            this.selecionada = selecionada;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }
}
