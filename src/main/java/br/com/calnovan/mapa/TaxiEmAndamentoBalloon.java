/*
 * Builds the info window for a ride in progress, with a title, a snippet and one detail button. A
 * touch on that button goes to the adapter's callback along with the button's view tag. As in the
 * other balloons, markers without a title get null, and the new view is registered with the map
 * wrapper before it is returned.
 */
package br.com.calnovan.mapa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.Marker;

public class TaxiEmAndamentoBalloon extends InfoWindowAdapterBase {
	
	public TaxiEmAndamentoBalloon(Context context, ICallback mapsHandler, MapWrapperLayout mapWrapper) {
		super(context, mapsHandler, mapWrapper);
		
	}	
	@Override
	public View getInfoWindow(Marker marker)
	{
		if(Util.ehVazio(marker.getTitle()))
			return null;
		
		//inflate the layout we'll use for the InfoView
		infoView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.taxi_emandamento_balloon_overlay, null);
    	((TextView)infoView.findViewById(R.id.balloon_item_title)).setText(marker.getTitle());
    	((TextView)infoView.findViewById(R.id.balloon_item_snippet)).setText(marker.getSnippet());
		// No tag is set here, so the callback receives whatever tag the layout gives this button.
		final ImageButton btnDetalhe = (ImageButton)infoView.findViewById(R.id.btnDetalhe);
		addViewTouchListener(btnDetalhe, marker, null, null);
    	super.getInfoWindow(marker);
    	return infoView;
	}
}
