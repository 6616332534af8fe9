package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.Conversa;

public class ConversasAdapter extends BaseAdapter
{
    private Conversa lista[];

    private LayoutInflater mInflater;

    public ConversasAdapter(Context context, Conversa lista[])
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.lista = lista;
    }

    @Override
    public int getCount()
    {

        return this.lista.length;

    }

    @Override
    public Object getItem(int position)
    {
        return this.lista[position];
    }

    @Override
    public long getItemId(int position)
    {
        return Long.parseLong(this.lista[position].getId());
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        View row = contentView;
        ViewHolder holder;

        if (row == null)
        {
            row = mInflater.inflate(R.layout.conversas_row, parent, false);

            holder = new ViewHolder();

            holder.txtConversaData = row.findViewById(R.id.txtConversaData);
            holder.txtConversaPartida = row.findViewById(R.id.txtConversaPartida);
            holder.txtConversaDestino = row.findViewById(R.id.txtConversaDestino);
            holder.txtConversaPartidaLabel = row.findViewById(R.id.txtConversaPartidaLabel);
            holder.txtConversaDestinoLabel = row.findViewById(R.id.txtConversaDestinoLabel);
            holder.txtNaoLidos = row.findViewById(R.id.txtNaoLidos);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        Conversa c = (Conversa) getItem(position);

        if(c.getAssunto().contains("[") && c.getAssunto().contains("]"))
        {
            String data[] = c.getAssunto().substring(c.getAssunto().indexOf("[") + 1, c.getAssunto().indexOf("]")).split(" ");
            if(data[1].length() == 8)
            {
                data[1] = data[1].substring(0, 5);
            }

            holder.txtConversaData.setText(data[0] + " \u00e0s " + data[1]);
        }
        else
        {
            holder.txtConversaData.setText(c.getAssunto());
        }

        holder.txtConversaPartida.setText("Rua Desembargador de nome gigante que faz com que tudo pare\u00e7a pequeno perto dele");
        holder.txtConversaDestino.setText("Rua B");

        if("0".equals(c.getNao_lidas()))
        {
            holder.txtNaoLidos.setVisibility(View.GONE);
        }
        else
        {
            holder.txtNaoLidos.setText(c.getNao_lidas());
            holder.txtNaoLidos.setVisibility(View.VISIBLE);
        }

        return row;
    }

    private static class ViewHolder
    {
        TextView txtConversaData;
        TextView txtConversaPartida;
        TextView txtConversaDestino;
        TextView txtConversaPartidaLabel;
        TextView txtConversaDestinoLabel;
        TextView txtNaoLidos;
    }

}
