/*
 * Builds the rows of a ListView-style list of discount options, each with a radio button, the
 * discount label and an optional count of available drivers. Rows are recycled through a holder
 * stored in each row's tag, so views are looked up by id only when a row is inflated. The radio
 * drawn as checked follows selectedIndex, which the caller changes through setSelectedIndex. The
 * checked listener on each radio switches its label between the bold primary-color style and the
 * plain one.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class DescontoAdapter extends ArrayAdapter<CategoriaObj.EstimativaPagamentoObj> {

    /**
     * Layout id inflated for every row; it must contain the radioDesconto, txtDesconto,
     * txtQtdMotoristas, divider and layQtdMotoristas views.
     */
    private int resource;
    private LayoutInflater mInflater;
    private Context ctx;
    /**
     * Holds the view last returned for each position, sized to the discount array at construction.
     */
    private View viewList[];
    /**
     * Position whose radio is drawn checked; a value outside 0..length-1 leaves every radio
     * unchecked.
     */
    private int selectedIndex;
    /**
     * Same array handed to the ArrayAdapter, kept to find the last index for the divider.
     */
    private CategoriaObj.EstimativaPagamentoObj[] descontos;

    public DescontoAdapter(@NonNull Context context, int resource, @NonNull CategoriaObj.EstimativaPagamentoObj[] descontos, int selectedIndex) {
        super(context, resource, descontos);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.ctx = context;
        this.selectedIndex = selectedIndex;
        this.descontos = descontos;
        viewList = new View[descontos.length];
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        RadioButton radio;
        TextView txtDesconto, txtQtdMotoristas;
        View divider;
        View layQtdMotoristas;
        View result = convertView;

        // A null convertView means a fresh row: inflate it and cache its child views in a tag
        // holder; otherwise reuse the cached ones.
        if (convertView == null) {
            result = mInflater.inflate(resource, parent, false);
            radio = result.findViewById(R.id.radioDesconto);
            txtDesconto = result.findViewById(R.id.txtDesconto);
            txtQtdMotoristas = result.findViewById(R.id.txtQtdMotoristas);
            divider = result.findViewById(R.id.divider);
            layQtdMotoristas = result.findViewById(R.id.layQtdMotoristas);
            result.setTag(new DescontoViewHolder(txtDesconto, txtQtdMotoristas, radio, divider, layQtdMotoristas));

        } else {
            DescontoViewHolder viewHolder = (DescontoViewHolder) convertView.getTag();
            radio = viewHolder.radio;
            txtDesconto = viewHolder.txtDesconto;
            txtQtdMotoristas = viewHolder.txtQtdMotoristas;
            divider = viewHolder.divider;
            layQtdMotoristas = viewHolder.layQtdMotoristas;
        }

        CategoriaObj.EstimativaPagamentoObj desconto = getItem(position);

        // Resets the label to its unselected style first, because a recycled row may still carry
        // the selected style from another position.
        txtDesconto.setTypeface(Util.getCustomFontMedium(ctx));
        txtDesconto.setTextColor(ContextCompat.getColor(ctx, R.color.font_color_three));

        //Logica do botao checked
        radio.setChecked(selectedIndex == position);

        // A discount of exactly zero shows the no-discount text; any other value is formatted into
        // the percentage string.
        if (desconto.getPercDesconto() == 0) {
            txtDesconto.setText(ctx.getString(R.string.semDesconto));
        } else {
            txtDesconto.setText(ctx.getString(R.string.porcentoDeDesconto, desconto.getDescontoString(getContext())));
        }
        // Without a driver count, the count block is hidden and the label's parent gets fresh
        // layout params: centered vertically with 40dp left and 6dp top margins. The cast requires
        // that parent to be a RelativeLayout.
        if (desconto.getQtdMotoristas() == null) {
            layQtdMotoristas.setVisibility(View.GONE);

            RelativeLayout txtDescontoParent = (RelativeLayout) txtDesconto.getParent();
            if (txtDescontoParent != null) {
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.CENTER_VERTICAL);
                params2.leftMargin = (int) ctx.getResources().getDimension(R.dimen.dimen_40dp);
                params2.topMargin = (int) ctx.getResources().getDimension(R.dimen.dimen_6dp);
                txtDescontoParent.setLayoutParams(params2);
            }

        } else {
            layQtdMotoristas.setVisibility(View.VISIBLE);

            // Chooses the wording by service type: motorcycle taxi is tested first, then executive
            // car, and the default text is used otherwise.
            int resTaxistasDisponiveis = R.string.taxistasDisponiveisDesconto;
            if(Util.isMotoTaxi(ctx)) {
                resTaxistasDisponiveis = R.string.moto_taxistasDisponiveisDesconto;
            } else if(Util.isTaxiExecutivo(ctx)) {
                resTaxistasDisponiveis = R.string.carro_taxistasDisponiveisDesconto;
            }
            txtQtdMotoristas.setText(ctx.getString(resTaxistasDisponiveis, desconto.getQtdMotoristas()));
        }

        // The last row has no divider below it; for example, with 3 options only position 2 hides
        // it.
        if (position == descontos.length - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        // Each bind replaces the listener, so restyling always targets the label of the row the
        // radio currently belongs to.
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtDesconto.setTypeface(Util.getCustomFontMedium(ctx), Util.getCustomFontBold(ctx).getStyle());
                    txtDesconto.setTextColor(StyleUtil.getThemeColorPrimary(ctx));
                } else {
                    txtDesconto.setTypeface(Util.getCustomFontMedium(ctx));
                    txtDesconto.setTextColor(ContextCompat.getColor(ctx, R.color.font_color_three));
                }
            }
        });

        viewList[position] = result;

        // Return the completed view to render on screen
        return result;
    }

    private class DescontoViewHolder {
        public final TextView txtDesconto, txtQtdMotoristas;
        public final RadioButton radio;
        private View divider;
        private View layQtdMotoristas;

        public DescontoViewHolder(TextView txtDesconto, TextView txtQtdMotoristas, RadioButton radio, View divider, View layQtdMotoristas) {
            this.txtDesconto = txtDesconto;
            this.txtQtdMotoristas = txtQtdMotoristas;
            this.radio = radio;
            this.divider = divider;
            this.layQtdMotoristas = layQtdMotoristas;
        }
    }

    /**
     * Only stores the index; rows show the new choice after the list rebinds them, such as after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
