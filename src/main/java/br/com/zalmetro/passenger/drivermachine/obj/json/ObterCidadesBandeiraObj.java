/*
 * Holds a list of cities for a brand, each with an id, city, state and coordinates, and gives each
 * city a display label and a map position. response has only a getter, so it is filled by setting
 * the field directly.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.model.LatLng;

public class ObterCidadesBandeiraObj extends DefaultObj {

	private CidadeBandeira[] response;

	public CidadeBandeira[] getResponse() {
		return response;
	}

	public static class CidadeBandeira {

		private int id;
		private String cidade;
		private String uf;
		private Double lat;
		private Double lng;

		public int getId() {
			return id;
		}

		/**
		 * For example, cidade "Recife" and uf "PE" give "Recife - PE", and a null part prints as
		 * "null".
		 */
		public String getCidadeUf() {
			return String.format("%s - %s", this.cidade, this.uf);
		}

		/**
		 * Util.invalidPosition receives lng before lat. When it reports the pair invalid this
		 * returns null, so callers must check the result before using it.
		 */
		public LatLng getLatLng() {
			return Util.invalidPosition(this.lng, this.lat) ? null : new LatLng(this.lat, this.lng);
		}
	}
}
