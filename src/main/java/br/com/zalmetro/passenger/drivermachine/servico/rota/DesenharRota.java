/*
 * Singleton, created on first use, that fetches a route on a BuscarRotaThread and gives the caller
 * an array holding the full point list and the route averages. The thread's result is posted to
 * the main looper. A null or empty result reports null to the caller; otherwise desenharRota
 * builds the points. The start point, end point and callback are held in instance fields, so a new
 * call replaces those of any pending one.
 */
package br.com.zalmetro.passenger.drivermachine.servico.rota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class DesenharRota {
	
	private ICallback callback;
	private BuscarRotaThread rotaThread;
	
	private GPSDataObj gpsInicio;
	private GPSDataObj gpsFim;
	
    /**
     * Slot 0 holds the LatLng array, slot 1 the mean duration and slot 2 the mean distance. The
     * same array is reused on every call.
     */
    private Serializable[] returnObj = new Serializable[3];
	
	private static DesenharRota instance; 
	
	private DesenharRota() {}
	
	public static DesenharRota getInstance() {
		if (instance == null) {
			instance = new DesenharRota();
		}
		return instance;
	}
	
	public void rotearPassageiroTaxista(LatLng[] inicioFim, GoogleMap maps, Context context, final ICallback callback) {
		
		// GPSDataObj takes longitude first, then latitude.
		gpsInicio = new GPSDataObj(inicioFim[0].longitude, inicioFim[0].latitude);
		gpsFim = new GPSDataObj(inicioFim[1].longitude, inicioFim[1].latitude);
		
		rotaThread = new BuscarRotaThread(gpsInicio, gpsFim, context, new ICallback() {
			
			@Override
			public void callback(String erro, final Serializable resposta) {
				// The worker thread delivers the result, so handling is moved to the main thread
				// before the caller's callback runs.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (resposta != null && ((RotasObj) resposta).getRotas().size() > 0) {
							desenharRota((RotasObj) resposta);
						} else {
							callback.callback(null, null);
						}
					}
				});

				
			}
		});
		
		// The field is set before the thread starts, because desenharRota reads it when the result
		// arrives.
		this.callback = callback;		
		rotaThread.start();
		
	}
	
	private void desenharRota(RotasObj rotas) {
		List<LatLng> pontosRota = rotas.getRotaMinima();
		
		Util.log("DESENHANDO ROTA-----------");
		
		if (pontosRota == null) {
			callback.callback(null, null);
		} else {
			
			// Two extra slots hold the start and end points. For example, 3 route points give an
			// array of 5, with the start at index 0 and the end at index 4.
			LatLng[] rota = new LatLng[pontosRota.size() + 2];
			
			rota[0] = gpsInicio.getLatLng();
			int i = 1;
			for (LatLng ponto : pontosRota) {
				rota[i++] = ponto;
			}
			rota[rota.length - 1] = new LatLng(gpsFim.getLatitude(), gpsFim.getLongitude());
						
			if (rotas.getRotas().size() > 0) {
				returnObj[1] = rotas.getMediaDuracao();
				returnObj[2] = rotas.getMediaDistancias();
			}
			
			returnObj[0] = rota;
			
			callback.callback(null, returnObj);
		}
		
	}

}
