/*
 * Worker thread that asks the Google Directions web API for a driving route between two GPS points
 * and reports the result as a RotasObj through the callback. run builds the URL from the origin
 * and destination coordinates. It logs a Firebase Analytics event when the application can be
 * reached from the context, then reads the reply line by line. RotasObj parses the reply only if
 * reading did not fail and the thread was not interrupted. An interrupted run sends null to the
 * callback instead of the routes.
 */
package br.com.zalmetro.passenger.drivermachine.servico.rota;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.CustomApplication;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BuscarRotaThread extends Thread {
	
	private static final String URL_BASICA = "https://maps.googleapis.com/maps/api/directions/json?";
	private static String URL_ORIGEM = "origin=";
	private static String URL_DESTINO = "&destination=";
	private static String URL_SUFIXO = "&mode=driving&alternatives=false&units=metric&sensor=false";
	private static String URL_CHAVE = "&key=";
	
	private ICallback callback;
	
	private GPSDataObj origem;
	private GPSDataObj destino;
	
	private Context context;
	private RotasObj rotas;
	
	public BuscarRotaThread (GPSDataObj origem, GPSDataObj destino, Context context, ICallback callback) {
		this.origem = origem;
		this.destino = destino;
		this.callback = callback;
		this.context = context;
	}
	
	public void run() {
		
		// The URL has the form origin=lat,lng&destination=lat,lng followed by the fixed driving,
		// metric and no-alternatives options.
		String url = URL_BASICA + URL_ORIGEM;
		url += origem.getLatitudeString() + "," + origem.getLongitudeString() + URL_DESTINO;
		url += destino.getLatitudeString() + "," + destino.getLongitudeString() + URL_SUFIXO;

		// The application is taken from a BaseFragmentActivity or from the context itself. Any
		// other context, or a null one, skips the analytics event.
		if (context != null) {
			CustomApplication application = null;
			if (BaseFragmentActivity.class.isAssignableFrom(context.getClass())) {
				application = (CustomApplication) ((BaseFragmentActivity) context).getApplication();
			} else if (CustomApplication.class.isAssignableFrom(context.getClass())) {
				application = (CustomApplication) context;
			}
			if (application != null) {
				AnalyticsUtil.logFAEvent(application.getDefaultFirebaseAnalyticsInstance(), context.getString(R.string.fa_consumo_google), context.getString(R.string.fa_consumo_google_directions), null, null);
			}
		}

		rotas = new RotasObj();

		HttpURLConnection c = null;
		// 8 KB is only the starting capacity, and the builder grows for longer replies.
		StringBuilder sb = new StringBuilder(8 * 1024);
		
		boolean interrompido = false;

		BufferedReader br = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			String line;
			br = new BufferedReader(new InputStreamReader(c.getInputStream()));
			while ((line = br.readLine()) != null) {			
				if (interrompido) {
					break;
				}
				// Thread.interrupted() also clears the interrupt flag. The line just read is still
				// appended, and the loop only stops at the next line it reads.
				interrompido = this.interrupted();
				
				sb.append(line);					
			}
			
		} catch (Exception e) {
			// Any failure while connecting or reading marks the result as an error, but the
			// callback still receives rotas.
			rotas.setErro(true);
		} finally {
			try {
				br.close();
				c.disconnect();
				
				// Parsing happens in the finally block, so it runs only when no error was recorded
				// and no interrupt was seen.
				if (!rotas.isErro() && !interrompido) {
					rotas.calcularRota(sb.toString());
				}
			} catch (Exception e) {
			}
		}
		
		// Exceptions from the callback are swallowed, so the thread ends quietly.
		try {
			if (!interrompido) {
				callback.callback(null, rotas);
			} else {
				callback.callback(null, null);
			}
		} catch (Exception e) {
		}					
	}

}
