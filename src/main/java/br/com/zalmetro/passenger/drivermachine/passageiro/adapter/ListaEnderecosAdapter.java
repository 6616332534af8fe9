/*
 * Renders an ordered list of address strings as a route in a RecyclerView. Each row gets a marker
 * icon plus grey line segments above and below it, so consecutive rows join into one path. The
 * first address gets the user pin, the last a coloured pin, and those in between a stop marker.
 * The list is held by reference, and nothing here calls a notify method when it is read or
 * replaced through the getter or setter.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;

public class ListaEnderecosAdapter extends RecyclerView.Adapter<ListaEnderecosAdapter.EnderecoHolder> {
    private final Context context;
    private ArrayList<String> enderecosList; //array string para montar os dados

    public ListaEnderecosAdapter(Context context, ArrayList<String> enderecosList) {
        this.context = context;
        // A null list becomes an empty one, so item counting and binding start from a usable list.
        if (enderecosList != null) this.enderecosList = enderecosList;
        else this.enderecosList = new ArrayList<>();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<String> getEnderecosList() {
        return enderecosList;
    }

    public void setEnderecosList(ArrayList<String> enderecosList) {
        this.enderecosList = enderecosList;
    }

    private LayoutInflater mInflater;

    @NonNull
    @Override
    public EnderecoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new EnderecoHolder(mInflater.inflate(
                R.layout.endereco_detalhes_item,
                viewGroup,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull EnderecoHolder enderecoHolder, int position) {
        // Entries that Util.ehVazio treats as empty are not bound at all.
        if (!Util.ehVazio(enderecosList.get(position))) {
            //traço da trajetória cinza (invisível no primeiro, visível nos demais)
            //traço da trajetória cinza abaixo (invisível no ultimo, visível nos demais)
            int padding2dp = (int) StyleUtil.convertDpToPx(context, 2);
            // The role comes from comparing the position with the list size. With three addresses,
            // row 0 hides the top line, shows the bottom one and uses the user pin. Row 1 shows
            // both lines with the stop marker. Row 2 shows only the top line with the coloured
            // pin. A single address falls into this first branch with both lines hidden, because
            // the bottom check compares 0 with size - 1 = 0.
            if (position == 0) {
                enderecoHolder.viewTracoTrajetoAcima.setVisibility(View.INVISIBLE);
                enderecoHolder.viewTracoTrajetoAbaixo.setVisibility(position != enderecosList.size() - 1 ? View.VISIBLE : View.INVISIBLE);
                enderecoHolder.imgMarcador.setImageResource(R.drawable.user_pin);
            } else if (position == enderecosList.size() - 1) {
                enderecoHolder.viewTracoTrajetoAcima.setVisibility(View.VISIBLE);
                enderecoHolder.viewTracoTrajetoAbaixo.setVisibility(View.INVISIBLE);
                enderecoHolder.imgMarcador.setImageResource(R.drawable.user_pin_colorido);
            } else {
                enderecoHolder.viewTracoTrajetoAcima.setVisibility(View.VISIBLE);
                enderecoHolder.viewTracoTrajetoAbaixo.setVisibility(View.VISIBLE);
                enderecoHolder.imgMarcador.setImageResource(R.drawable.endereco_parada_marcador_lista);
                // Only the stop marker gets a 2 dp inset on every side, converted to pixels for
                // the device density above.
                enderecoHolder.imgMarcador.setPadding(padding2dp, padding2dp, padding2dp, padding2dp);
            }

            enderecoHolder.txtEndereco.setText(enderecosList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return enderecosList != null ? enderecosList.size() : 0;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull EnderecoHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    protected class EnderecoHolder extends RecyclerView.ViewHolder {
        private final View viewTracoTrajetoAcima;
        private final View viewTracoTrajetoAbaixo;
        private final ImageView imgMarcador;
        private final TextView txtEndereco;

        public EnderecoHolder(@NonNull View view) {
            super(view);
            viewTracoTrajetoAcima = view.findViewById(R.id.viewTracoTrajetoAcima);
            viewTracoTrajetoAbaixo = view.findViewById(R.id.viewTracoTrajetoAbaixo);
            imgMarcador = view.findViewById(R.id.imgCirculoVazado);
            txtEndereco = view.findViewById(R.id.txtEndereco);
        }
    }
}
