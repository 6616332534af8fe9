/*
 * Holds the data for one address row. The text and the first and last flags are set once in the
 * constructor as LiveData. getImgItem chooses the row icon from those flags: the departure icon
 * for the first row, a tinted destination icon for the last row, and the stop icon otherwise.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro.ui.detalhesCorrida;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;

public class DetalhesCorridaEnderecoViewModel extends ViewModel {
    private MutableLiveData<String> _endereco = new MutableLiveData<>();
    public LiveData<String> endereco = _endereco;

    private MutableLiveData<Boolean> _primeiro = new MutableLiveData<>();
    public LiveData<Boolean> primeiro = _primeiro;

    private MutableLiveData<Boolean> _ultimo = new MutableLiveData<>();
    public LiveData<Boolean> ultimo = _ultimo;


    /**
     * setValue must run on the main thread, so rows have to be built there.
     */
    public DetalhesCorridaEnderecoViewModel(String endereco, boolean primeiro, boolean ultimo){
        this._endereco.setValue(endereco);
        this._primeiro.setValue(primeiro);
        this._ultimo.setValue(ultimo);
    }

    public Drawable getImgItem(View v) {
        Context ctx = v.getContext();
        Drawable drawable = null;
        // A value of null counts as false here. The first flag is checked before the last, so a
        // lone row that is both first and last gets the departure icon.
        if(Boolean.TRUE == this.primeiro.getValue()) {
            drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_partida);
        } else if(Boolean.TRUE == this.ultimo.getValue()) {
            drawable =  ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_destino);
            // Only the destination icon is tinted, using the theme's primary color.
            DrawableCompat.setTint(drawable, StyleUtil.getThemeColorPrimary(ctx));
        } else {
            drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_detalhes_corrida_parada);
        }
        return drawable;
    }
}
