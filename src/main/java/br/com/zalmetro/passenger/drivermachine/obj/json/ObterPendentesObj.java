/*
 * Holds a client id and a reply with pending prompts: an app-review block with a show flag and a
 * stage, and a separate NPS show flag. cliente_id is transient while response is not, so
 * serialization keeps the reply but drops the id.
 */
package br.com.zalmetro.passenger.drivermachine.obj.json;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;

public class ObterPendentesObj extends DefaultObj {
	
	private transient String cliente_id;
	private ObterPendentesJson response;
	
	public ObterPendentesObj() {
		super();
	}
	
	public String getCliente_id() {
		return cliente_id;
	}
	
	public void setCliente_id(String cliente_id) {
		
		this.cliente_id = cliente_id;
	}

	public ObterPendentesJson getResponse() {
		return response;
	}

	public void setResponse(ObterPendentesJson response) {
		
		this.response = response;
	}
	
	public static class ObterPendentesJson{

		/**
		 * Null when absent, so check it before calling isMostrar.
		 */
		private AppReview appReview;
		/**
		 * Primitive, so it is false when the reply leaves it out.
		 */
		private boolean nps_mostrar;

		public AppReview getAppReview() {
			return appReview;
		}

		public void setAppReview(AppReview appReview) {
			this.appReview = appReview;
		}

		public boolean isNps_mostrar() {
			return nps_mostrar;
		}

		public void setNps_mostrar(boolean nps_mostrar) {
			this.nps_mostrar = nps_mostrar;
		}

		public static class AppReview {
			private boolean mostrar;
			private String etapa;

			public boolean isMostrar() {
				return mostrar;
			}

			public void setMostrar(boolean mostrar) {
				this.mostrar = mostrar;
			}

			public String getEtapa() {
				return etapa;
			}

			public void setEtapa(String etapa) {
				this.etapa = etapa;
			}

			/**
			 * An explicit no-arg constructor; a new instance starts with mostrar false and etapa
			 * null.
			 */
			public AppReview() {
			}
		}
	}
}
