/*
 * Binds an array of notification records to RecyclerView rows showing a date, the message and a
 * "new" badge. The constructor takes the array and the id of the last notification seen;
 * onBindViewHolder compares each record's id with that id to decide the badge and font. A null
 * array yields zero rows.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoNotificacoesObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class HistoricoNotificacoesAdapter extends RecyclerView.Adapter<HistoricoNotificacoesAdapter.HistoricoNotificacaoHolder>
{
    private HistoricoNotificacoesObj.Notificacao[] historicoNotificacoes;
    private LayoutInflater layoutInflater;
    /**
     * Id of the last notification seen; zero turns the "new" badge off for every row.
     */
    private int ultimaNotificacaoVista;
    private Context ctx;

    public HistoricoNotificacoesAdapter(Context ctx, HistoricoNotificacoesObj.Notificacao[] notificacoes, int ultimaNotificacaoVista)
    {
        this.ctx = ctx;
        this.historicoNotificacoes = notificacoes;
        this.ultimaNotificacaoVista = ultimaNotificacaoVista;
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public HistoricoNotificacaoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = layoutInflater.inflate(R.layout.item_notificacao, parent, false);
        HistoricoNotificacaoHolder row = new HistoricoNotificacaoHolder(v);
        return row;
    }

    @Override
    public void onBindViewHolder(HistoricoNotificacaoHolder holder, int position)
    {
        HistoricoNotificacoesObj.Notificacao notificacaoAtual = historicoNotificacoes[position];
        // The record's date string is parsed with the pattern "MM-dd", so only month and day are
        // read before being formatted as day and month in words.
        holder.txtData.setText(Util.getDataDiaMesExtenso(ctx, Util.getDateFromString(notificacaoAtual.getData(), "MM-dd")));

        holder.txtNotificacaoTexto.setText(notificacaoAtual.getMensagem());

        // A record is new when its id is above the last seen id, e.g. last seen 40 and id 42 shows
        // the badge; both branches set visibility and font because rows are reused.
        if(ultimaNotificacaoVista != 0 && notificacaoAtual.getId() > ultimaNotificacaoVista)
        {
            holder.layNovo.setVisibility(View.VISIBLE);
            holder.txtNotificacaoTexto.setTypeface(Util.getCustomFontSourceSansProSemiBold(ctx));
        }
        else
        {
            holder.layNovo.setVisibility(View.GONE);
            holder.txtNotificacaoTexto.setTypeface(Util.getCustomFontSourceSansProRegular(ctx));
        }

    }

    @Override
    public int getItemCount()
    {
        if(historicoNotificacoes == null)
        {
            return 0;
        }

        return historicoNotificacoes.length;
    }

    /**
     * Keeps the row's views found once at creation so binding does not look them up again.
     */
    public static class HistoricoNotificacaoHolder extends RecyclerView.ViewHolder
    {
        TextView txtData;
        TextView txtNotificacaoTexto;
        LinearLayout layNovo;

        public HistoricoNotificacaoHolder(View itemView)
        {
            super(itemView);

            txtData = (TextView) itemView.findViewById(R.id.txtData);

            layNovo = (LinearLayout) itemView.findViewById(R.id.layTagNovo);

            txtNotificacaoTexto = (TextView) itemView.findViewById(R.id.txtNotificacaoTexto);
        }
    }
}
