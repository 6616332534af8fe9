/*
 * Shows a credit statement list in which each row has a name, a formatted date and a
 * currency-prefixed amount, and the divider is hidden on the last row. The amount's sign, its
 * color and the strike-through come from three things: the numeric value, the reversed flag and
 * the generating-event type. Reversed entries and reversal events never display as green credits.
 * The currency sigla is read from the client setup once, in the constructor, so this instance does
 * not see later changes to it.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterExtratoCreditoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.Locale;

public class ExtratoAdapter extends RecyclerView.Adapter<ExtratoAdapter.ExtratoHolder> {
    private Context ctx;
    private LayoutInflater layoutInflater;
    private String siglaMoeda;
    private ArrayList<ObterExtratoCreditoObj.ExtratoItem> extratoList;

    public ExtratoAdapter(Context ctx, ArrayList<ObterExtratoCreditoObj.ExtratoItem> extratoList) {
        this.ctx = ctx;
        this.extratoList = extratoList;
        this.layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.siglaMoeda = ClienteSetupObj.carregar(ctx).getSiglaMoeda();
    }

    public ArrayList<ObterExtratoCreditoObj.ExtratoItem> getExtratoList() {
        return this.extratoList;
    }

    @Override
    public int getItemCount() {
        return extratoList.size();
    }

    @NonNull
    @Override
    public ExtratoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.extrato_credito_item, parent, false);
        return new ExtratoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExtratoAdapter.ExtratoHolder holder, int position) {
        ObterExtratoCreditoObj.ExtratoItem item = extratoList.get(position);

        holder.txtNomeExtrato.setText(item.getNome());
        holder.txtDataExtrato.setText(Util.getDataDiaMesHora(ctx, Util.getDateFromString(item.getDataHora())));

        String strValorExtrato = item.getValor();
        // An empty value counts as 0, which then takes the non-positive branch and prints as "- "
        // plus the sigla and 0.00.
        float valorExtrato = Util.ehVazio(strValorExtrato) ? 0.0f : Float.parseFloat(strValorExtrato);
        boolean ehPositivo = valorExtrato > 0;
        boolean ehCredito;
        boolean ehEstornado = item.isEstornado();

        // Strike-through is set or cleared on every bind, because recycled holders keep the paint
        // flags left by earlier rows.
        if(ehEstornado) {
            holder.txtValor.setPaintFlags(holder.txtValor.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtDataExtrato.setPaintFlags(holder.txtDataExtrato.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtNomeExtrato.setPaintFlags(holder.txtNomeExtrato.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ehCredito = false;
        } else {
            holder.txtValor.setPaintFlags(holder.txtValor.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtDataExtrato.setPaintFlags(holder.txtDataExtrato.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.txtNomeExtrato.setPaintFlags(holder.txtNomeExtrato.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            ehCredito = ehPositivo;
        }

        // A reversal event shows the reversal icon and is never treated as a credit, whatever its
        // value.
        boolean ehEstorno = "estorno_evento_mpay".equals(item.getTipoFatoGerador());

        if(ehEstorno) {
            holder.imgEstorno.setVisibility(View.VISIBLE);
            ehCredito = false;
        } else {
            holder.imgEstorno.setVisibility(View.GONE);
        }


        // Positive values only get the "+" sign when they count as a credit
        if (ehPositivo) {
            // A positive value that is reversed or comes from a reversal event shows without "+";
            // e.g. 10 prints as the sigla plus 10.00.
            if (ehCredito) {
                holder.txtValor.setText(String.format(Locale.getDefault(),"+ %s%.2f", siglaMoeda, valorExtrato));
            } else {
                holder.txtValor.setText(String.format(Locale.getDefault(),"%s%.2f", siglaMoeda, valorExtrato));
            }
        } else {
            // Zero and negative values take this branch, and the absolute value is used so that
            // the sign appears only once; e.g. -12.5 prints as "- " plus the sigla and 12.50 under
            // the default locale.
            holder.txtValor.setText(String.format(Locale.getDefault(),"- %s%.2f", siglaMoeda, Math.abs(valorExtrato)));
        }

        // Green marks credits only; everything else, including positive reversed items, is shown
        // in black.
        int corTexto = ehCredito ? R.color.green_success : R.color.solid_black;

        holder.txtValor.setTextColor(ContextCompat.getColor(ctx, corTexto));

        // The divider is hidden only on the final row, so the list does not end with a separator.
        holder.viewDivisora.setVisibility(position == extratoList.size() - 1 ? View.GONE : View.VISIBLE);

    }

    public static class ExtratoHolder extends RecyclerView.ViewHolder {
        private final ImageView imgEstorno;
        private final TextView txtNomeExtrato, txtDataExtrato, txtValor;
        private final View viewDivisora;

        public ExtratoHolder(@NonNull View itemView) {
            super(itemView);

            this.imgEstorno = itemView.findViewById(R.id.imgEstorno);
            this.txtNomeExtrato = itemView.findViewById(R.id.txtNomeExtrato);
            this.txtDataExtrato = itemView.findViewById(R.id.txtDataExtrato);
            this.txtValor = itemView.findViewById(R.id.txtValor);
            this.viewDivisora = itemView.findViewById(R.id.viewDivisora);
        }
    }
}
