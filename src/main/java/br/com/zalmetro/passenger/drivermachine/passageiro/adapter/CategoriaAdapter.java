/*
 * Adapts a list of CategoriaObj to single-choice rows that show each category's name on a radio
 * button, with a divider under all but the last row. The checked row is the position stored by
 * setSelectedItemPosition. getView styles that row, and a per-row listener restyles the button
 * when the user toggles it.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.util.List;

public class CategoriaAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoriaObj> mItems;
	/**
	 * Starts at 0, so the first category is checked before any call to setSelectedItemPosition;
	 * the adapter does not change it on taps.
	 */
	private int mSelectedItemPosition;

	public CategoriaAdapter(Context context, List<CategoriaObj> items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}
	
	@Override
	public CategoriaObj getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	public void setSelectedItemPosition(int selectedItemPosition) {
		this.mSelectedItemPosition = selectedItemPosition;
	}

	public int getSelectedItemPosition() {
		return mSelectedItemPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fonts are looked up on every bind and captured by the listener below.
		final Typeface fontMedium = Util.getCustomFontMedium(mContext);
		final int fontStyleHeavy = Util.getCustomFontBold(mContext).getStyle();
		// The name is read before the row view is prepared, so each position must hold a non-null
		// item.
		final String nome = getItem(position).getNome();

		final ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_single_choice, parent, false);

			holder = new ViewHolder();

			holder.mRadio = (RadioButton) convertView.findViewById(R.id.radioButton);
			holder.mDivider = convertView.findViewById(R.id.divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mRadio.setTypeface(fontMedium);
		holder.mRadio.setText(nome);

		// A recycled row may still carry its previous listener, which can fire here for the same
		// button; the explicit restyle that follows also covers a state that did not change.
		holder.mRadio.setChecked(mSelectedItemPosition == position);

		changeRadioButtonAppearance(holder.mRadio, fontMedium, fontStyleHeavy, holder.mRadio.isChecked());

		holder.mDivider.setVisibility(position == mItems.size() - 1 ? View.GONE : View.VISIBLE);

		holder.mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				changeRadioButtonAppearance(holder.mRadio, fontMedium, fontStyleHeavy, isChecked);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Checked buttons get the medium font with the bold font's style and the theme's primary
	 * color; unchecked ones get the plain medium font and font_color_three.
	 */
	private void changeRadioButtonAppearance(RadioButton radioButton, Typeface font, int fontStyle, boolean isChecked) {
		if(isChecked){
			radioButton.setTypeface(font, fontStyle);
			radioButton.setTextColor(StyleUtil.getThemeColorPrimary(mContext));
		}else{
			radioButton.setTypeface(font);
			radioButton.setTextColor(ContextCompat.getColor(mContext, R.color.font_color_three));
		}
	}

	private class ViewHolder {
		private RadioButton mRadio;
		private View mDivider;
	}

}
