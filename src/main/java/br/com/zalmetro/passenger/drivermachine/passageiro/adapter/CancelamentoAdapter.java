/*
 * Adapts an array of cancellation reasons to single-choice rows with a title, a radio button and a
 * divider. Selection is the position stored through setSelectedItemPosition, and the title's
 * styling follows the radio's checked state through a listener attached on each bind.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public class CancelamentoAdapter extends BaseAdapter {

	private Context mContext;
	private MotivoCancelamentoObj.MotivoCancelamento[] mCancelamentos;
	/**
	 * -1 matches no position, so all rows start unchecked until the caller sets a position and the
	 * rows are rebound.
	 */
	private int mSelectedItemPosition = -1;

	public CancelamentoAdapter(Context context, MotivoCancelamentoObj.MotivoCancelamento[] items) {
		this.mContext = context;
		this.mCancelamentos = items;
	}

	@Override
	public int getCount() {
		return mCancelamentos.length;
	}
	
	@Override
	public MotivoCancelamentoObj.MotivoCancelamento getItem(int position) {
		return mCancelamentos[position];
	}

	@Override
	public long getItemId(int position) {
		// Unlike the other single-choice adapters here, the id is the position itself.
		return position;
	}

	public void setSelectedItemPosition(int selectedItemPosition) {
		this.mSelectedItemPosition = selectedItemPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MotivoCancelamentoObj.MotivoCancelamento item = getItem(position);

		final ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_item_single_choice, parent, false);
			
			holder.mTxtTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mRadio = (RadioButton) convertView.findViewById(R.id.radioTipoCancelamento);
			holder.mDivider = convertView.findViewById(R.id.divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the title untouched, so a recycled view keeps the previous row's
		// text.
		if (item != null) {
			holder.mTxtTitle.setText(item.getMotivo());
		}
		
		// Only the last row hides its divider: with three reasons, index 2 has none.
		if (position == mCancelamentos.length - 1) {
			holder.mDivider.setVisibility(View.GONE);
		} else {
			holder.mDivider.setVisibility(View.VISIBLE);
		}

		holder.mRadio.setChecked(mSelectedItemPosition == position);
		// The listener is set after setChecked, so it restyles only on later changes of the
		// checked state; each change reloads the fonts, pairing the medium font with the bold
		// font's style when checked and the plain medium font with font_color_three otherwise.
		holder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
				if(isChecked){
					holder.mTxtTitle.setTypeface(Util.getCustomFontMedium(mContext), Util.getCustomFontBold(mContext).getStyle());
					holder.mTxtTitle.setTextColor(StyleUtil.getThemeColorPrimary(mContext));
				}else{
					holder.mTxtTitle.setTypeface(Util.getCustomFontMedium(mContext));
					holder.mTxtTitle.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_three));
				}
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		private TextView mTxtTitle;
		private RadioButton mRadio;
		private View mDivider;
	}
}
