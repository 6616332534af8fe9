package br.com.calnovan.mapa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;

/**
 * Base for info windows built as custom views. Both methods return null here, so subclasses return
 * infoView themselves.
 */
public abstract class InfoWindowAdapterBase implements GoogleMap.InfoWindowAdapter {

	protected ICallback callback;
	protected View infoView;
	protected Context context;
	protected MapWrapperLayout mapWrapper;
	
	/*
	 * Recebe um callback para as classes que o usarem poderem passar para os listeners dos botoes.
	 */
	public InfoWindowAdapterBase(Context context, ICallback callback, MapWrapperLayout mapWrapper) {
		this.callback = callback;
		this.context = context;
		this.mapWrapper = mapWrapper;
	}

	public InfoWindowAdapterBase() {
	}

	/*
	 * Nao usado
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/*
	 * Registra a janela de informacao no wrapper do mapa
	 */
	@Override
	public View getInfoWindow(Marker marker)
	{
		// Hands the marker and its view to mapWrapper only when both exist. It still returns null,
		// so the subclass decides what the map shows.
		if(mapWrapper != null && infoView != null)
			mapWrapper.setMarkerWithInfoWindow(marker, infoView);
		return null;
	}

	/**
	 * Registra no elemento um listener de toque que repassa a tag do elemento ao callback
	 * @param elemento elemento da janela que recebe o toque
	 * @param marcador marcador ao qual a janela pertence
	 */
	@SuppressLint("ClickableViewAccessibility")
	protected void addViewTouchListener (View elemento, final Marker marcador, Drawable drawableNormal, Drawable drawablePressionado){
		// The element's tag is passed to the callback, so each button needs a Serializable tag or
		// null. Any other tag fails the cast.
		OnInfoWindowElemTouchListener infoButtonListener =  new OnInfoWindowElemTouchListener(elemento, drawablePressionado, drawableNormal){
			@Override
			protected void onClickConfirmed(View v, Marker marker){
				if(InfoWindowAdapterBase.this.callback == null)
					return;
				InfoWindowAdapterBase.this.callback.callback(null, (Serializable)(v.getTag()));
			}
		};
		
		//para o clique nao passar para o mapa
		elemento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
			
		// Links the listener to this marker before it is attached.
		infoButtonListener.setMarker(marcador);
		elemento.setOnTouchListener(infoButtonListener);
	}
}
