/*
 * Shows a list of discount coupons in a RecyclerView, with each row inflated from cupom_item and
 * filled in onBindViewHolder. The constructor loads the client setup and the payment setup once.
 * The payment setup tells which coupon id is already applied, and the client setup gives the
 * currency code used for fixed-value discounts. A tap on a row passes the coupon id to the details
 * callback, and a tap on the apply area passes it to the apply callback, so the owning screen
 * decides what happens next. Rows are styled differently for first-trip, expired and valid
 * coupons.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CuponsAdapter extends RecyclerView.Adapter<CuponsAdapter.CuponsHolder> {

    private Context ctx;
    private LayoutInflater layoutInflater;
    /**
     * May be null or empty; getItemCount reports zero rows in both cases.
     */
    private ListarCuponsObj.CupomObj[] cupons;
    /**
     * Either callback may be null; the matching click listener is then simply not set.
     */
    private ISimpleCallback<String> detalhesCallback, aplicarCallback;
    private ClienteSetupObj clienteObj;
    /**
     * Assigned only in the constructor, so the applied coupon marked in the list is the one stored
     * when the adapter was built.
     */
    private FormaPagamentoSetupObj pagSetupObj;

    public CuponsAdapter(Context ctx, ListarCuponsObj.CupomObj[] cupons, ISimpleCallback<String> detalhesCallback,
                         ISimpleCallback<String> aplicarCallback) {
        this.ctx = ctx;
        layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.cupons = cupons;
        this.detalhesCallback = detalhesCallback;
        this.aplicarCallback = aplicarCallback;

        clienteObj = ClienteSetupObj.carregar(ctx);
        pagSetupObj = FormaPagamentoSetupObj.carregar(ctx);
    }

    @NonNull
    @Override
    public CuponsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself while parent still
        // supplies the layout params.
        return new CuponsHolder(layoutInflater.inflate(R.layout.cupom_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return !Util.ehVazio(cupons) ? cupons.length : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull CuponsHolder holder, int position) {
        // The lambdas below capture this object, so each click sends the id of the coupon bound at
        // this position.
        ListarCuponsObj.CupomObj cupomObj = cupons[position];

        // Clique abre tela de detalhes (apenas para cupons validos)
        if(detalhesCallback != null && !cupomObj.isExpirado()) {
            holder.itemView.setOnClickListener(v -> {
                detalhesCallback.callback(cupomObj.getId());
            });
        }

        // Cupom ja aplicado, se marca como aplicado e desabilita a div
        if(pagSetupObj.getCupom() != null && !Util.ehVazio(pagSetupObj.getCupom().getCupomDescontoId()) &&
                pagSetupObj.getCupom().getCupomDescontoId().equals(cupomObj.getId()) &&
                // Mas se for cupom de primeira viagem só marca como aplicado se:
                // - Nao for primeira viagem - cupom normal ja aplicado
                // - Ou for cupom de primeira viagem mas o restante da forma de pag nao tiver sobrescrito
                (!cupomObj.isPrimeiraViagem() || (cupomObj.isPrimeiraViagem() &&
                        !pagSetupObj.isSobrescreverCupomAutomatico()))) {

            int corVerde = StyleUtil.getThemeColorPrimary(ctx);
            // Keeps the RGB of the theme primary and forces alpha to 0x28 (40 of 255, about 16%).
            // For example, 0xFF2E7D32 becomes 0x282E7D32, a faint tint of the same color.
            holder.clAplicar.setBackgroundTintList(ColorStateList.valueOf(0x28000000 | ((corVerde) & 0xFFFFFF)));
            holder.viewAplicarBorder.setVisibility(View.VISIBLE);

            holder.txtAplicar.setText(R.string.aplicado);
            holder.txtAplicar.setTextColor(StyleUtil.getThemeColorPrimary(ctx));

            holder.imgCheck.setVisibility(View.VISIBLE);
        }
        // Nao aplicado, clique no botao aplica o cupom
        else if(aplicarCallback != null) {
            holder.clAplicar.setOnClickListener(v -> {
                aplicarCallback.callback(cupomObj.getId());
            });
        }

        // Retira o divider do ultimo da lista
        if(position == (getItemCount()-1)) {
            View divider = holder.itemView.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }

        if(cupomObj.isPrimeiraViagem()) {
            holder.txtCodigoCupom.setVisibility(View.GONE);
            holder.txtValidade.setVisibility(View.GONE);

            // Ajusta constraints p/ alinhar a div de aplicar com o texto do desconto
            ConstraintLayout.LayoutParams paramsDesconto = (ConstraintLayout.LayoutParams) holder.txtValorDesconto.getLayoutParams();
            paramsDesconto.endToStart = holder.clAplicar.getId();

            ConstraintLayout.LayoutParams paramsAplicar = (ConstraintLayout.LayoutParams) holder.clAplicar.getLayoutParams();
            paramsAplicar.topToTop = holder.txtValorDesconto.getId();
            paramsAplicar.bottomToBottom = holder.txtValorDesconto.getId();
        } else {
            // Only non-first-trip coupons show their code.
            holder.txtCodigoCupom.setText(cupomObj.getCodigo());

            // Visual de cupom expirado
            if (cupomObj.isExpirado()) {
                holder.txtValorDesconto.setTextColor(ctx.getResources().getColor(R.color.gray7));
                holder.txtValidade.setTextColor(ctx.getResources().getColor(R.color.gray7));

                holder.txtValidade.setText(R.string.expirado);
                holder.imgCupom.setImageResource(R.drawable.ic_cupom_expirado);

                // Hiding the apply area means the apply listener set above cannot be reached for
                // expired coupons.
                holder.clAplicar.setVisibility(View.GONE);
            }
            // Visual de cupom valido
            else {
                holder.txtValorDesconto.setTextColor(ctx.getResources().getColor(R.color.solid_black));
                holder.txtValidade.setTextColor(ctx.getResources().getColor(R.color.solid_black));

                holder.imgCupom.setImageResource(R.drawable.ic_cupom_verde);

                // The date is shown without hours and filled into the "valid until" string.
                String dataFormatada = Util.getDataFormatadaSemHoras(cupomObj.getValidade());
                holder.txtValidade.setText(ctx.getString(R.string.valido_ate_, dataFormatada));
            }
        }
        String desconto = "";

        // Desconto por percentual?
        if(cupomObj.getPercDesconto() > 0) {
            // The default-locale format with no minimum fraction digits drops trailing zeros, so
            // 15.0 prints as "15%" while 12.5 keeps its fraction digit.
            NumberFormat nf = DecimalFormat.getNumberInstance();
            nf.setMinimumFractionDigits(0);
            desconto = nf.format(cupomObj.getPercDesconto()) + "%";
        }
        // Desconto por valor
        else if(cupomObj.getValorDesconto() > 0) {
            // Formatted with the client's currency code, which is read once from the setup loaded
            // in the constructor.
            desconto = Util.formatarMoeda(cupomObj.getValorDesconto(), clienteObj.getSiglaMoeda());
        }
        // Nao tem desconto
        else {
            // The text view is hidden, but the setText below still runs with an empty discount.
            holder.txtValorDesconto.setVisibility(View.GONE);
        }
        // Define descricao com o desconto
        holder.txtValorDesconto.setText(ctx.getString(cupomObj.isPrimeiraViagem() ?
                R.string.n_de_desconto_primeira_corrida : R.string.n_de_desconto, desconto));
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind reuses them; only the
     * divider is looked up again during bind.
     */
    public static class CuponsHolder extends RecyclerView.ViewHolder {
        TextView txtValorDesconto;
        TextView txtCodigoCupom;
        TextView txtValidade;
        ImageView imgCupom;
        ConstraintLayout clAplicar;
        TextView txtAplicar;
        ImageView imgCheck;
        View viewAplicarBorder;

        public CuponsHolder(@NonNull View itemView) {
            super(itemView);
            txtValorDesconto = itemView.findViewById(R.id.txtValorDesconto);
            txtCodigoCupom = itemView.findViewById(R.id.txtCodigoCupom);
            txtValidade = itemView.findViewById(R.id.txtValidade);
            imgCupom = itemView.findViewById(R.id.imgCupom);
            clAplicar = itemView.findViewById(R.id.clAplicar);
            txtAplicar = itemView.findViewById(R.id.txtAplicar);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            viewAplicarBorder = itemView.findViewById(R.id.viewAplicarBorder);
        }
    }
}
