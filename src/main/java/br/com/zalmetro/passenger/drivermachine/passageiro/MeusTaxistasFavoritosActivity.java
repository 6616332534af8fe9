/*
 * Shows the passenger's favorite drivers in two sections, split by status. On the first resume
 * both lists are null, so buscarTaxistas sends a request with the client id and the FCM token. Its
 * callback is posted to a Handler; it splits the reply into free drivers (status equal to LIVRE's
 * data) and all others, then calls preencherTela to inflate one row per driver. Each row is tagged
 * with its index in its own list. That section's click listener uses the tag to pick the item
 * passed to the details screen. Releasing a tracked back key opens ConfiguracaoActivity with
 * CLEAR_TOP.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.FooterControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusTaxiEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaTaxistasFavoritosObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.ListarTaxistasFavoritosService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class MeusTaxistasFavoritosActivity extends FooterControllerActivity {
	private Handler handler;
	private ListarTaxistasFavoritosService service;
	private LayoutInflater mInflater; 
	private ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> listaDisponiveis;
	private ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> listaOcupados;
	private TextView txtHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		// Handler and inflater are created here before the layout is set; the fetch callback and
		// preencherTela depend on both. The no-argument Handler binds to the looper of the thread
		// running this method.
		handler = new Handler();
		mInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.meus_taxistas);
	}
	
	@Override
	protected void doMainButtonPressed() {
		Intent it = new Intent(MeusTaxistasFavoritosActivity.this, MainPassageiroActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}
	
	protected void doFavoritosPressed() {
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		CheckApp.setRunning(false);
		
		// service exists only after the first fetch, so pausing before that skips hideProgress.
		if (service != null) {
			service.hideProgress();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		CheckApp.setRunning(true);
		
		// buscarTaxistas sets both lists to non-null right away, so the fetch runs once per
		// activity instance; later resumes, even after a failed fetch, keep the current lists and
		// do not refetch.
		if (listaDisponiveis == null && listaOcupados == null) {
			buscarTaxistas();
		}
	}

	@Override
	public void inicializarView() {
		super.inicializarView();
		
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		// Moto taxi wins over executive taxi; if neither applies, the default header string is
		// used.
		txtHeader.setText(Util.isMotoTaxi(this)?R.string.moto_meusTaxistas:(Util.isTaxiExecutivo(this)?R.string.carro_meusTaxistas:R.string.meusTaxistas));
		
		Button btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
	}
	
	private void buscarTaxistas(){
		// Allocated before the request is sent, which stops onResume from firing a second fetch
		// and gives the callback lists to clear.
		listaDisponiveis = new ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson>();
		listaOcupados = new ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson>();
		
		service = new ListarTaxistasFavoritosService(MeusTaxistasFavoritosActivity.this, new ICallback() {
			@Override
			public void callback(final String msgErro, final Serializable resposta) {
				// Posted to the handler so the list changes and view inflation run on the
				// handler's looper thread, not the thread that delivered the callback.
				handler.post(new Runnable() {
					@Override
					public void run() {
						ListaTaxistasFavoritosObj json = null;
						if (resposta != null){
							json = (ListaTaxistasFavoritosObj) resposta;
							// Both lists are emptied whenever any response arrives, even an
							// unsuccessful one; in that case the screen is not redrawn.
							listaDisponiveis.clear();
							listaOcupados.clear();
							if (json.isSuccess()){
								for (ListaTaxistasFavoritosObj.TaxistaFavoritoJson item : json.getResponse()){
									// Only an exact match with LIVRE's data counts as available;
									// every other status value goes into listaOcupados.
									if (item.getTaxista().getStatus_taxi().equals(StatusTaxiEnum.LIVRE.getData())) {
										listaDisponiveis.add(item);
									} else {
										listaOcupados.add(item);
									}
								}
								preencherTela();
								// Returning here skips the error path below, so a successful reply
								// never shows a message.
								return;
							}
						}
						// Reached when the response is null or not successful; a message appears
						// only when msgErro is not empty.
						if (!Util.ehVazio(msgErro)){
							Util.showMessageAviso(MeusTaxistasFavoritosActivity.this, msgErro);
						}
					}
				});
			}
		});
		
		FcmConfigObj fcmObj = FcmConfigObj.carregar(MeusTaxistasFavoritosActivity.this);
		ClienteSetupObj cliObj = ClienteSetupObj.carregar(MeusTaxistasFavoritosActivity.this);
		
		ListaTaxistasFavoritosObj obj = new ListaTaxistasFavoritosObj();
		obj.setCliente_id(cliObj.getClienteID());
		// The FCM token is sent as user_id alongside the client id.
		obj.setUser_id(fcmObj.getToken());
		
		service.enviar(obj);
	}
	
	private void preencherTela(){
		TextView txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));
		
		ViewGroup layDisponiveis = (ViewGroup) findViewById(R.id.layTaxistasDisponiveis);
		ViewGroup layOcupados = (ViewGroup) findViewById(R.id.layTaxistasOcupados);
		
		TextView txtLabelDisponiveis = (TextView) findViewById(R.id.txtLabelTaxistasDisponiveis);
		TextView txtLabelOcupados = (TextView) findViewById(R.id.txtLabelTaxistasOcupados);

		// Clearing both containers first keeps rows from being duplicated if the screen is filled
		// again.
		layDisponiveis.removeAllViews();
		layOcupados.removeAllViews();

		// When both lists are empty, only the empty-state message is shown and both sections and
		// their labels are hidden.
		if ((listaDisponiveis == null || listaDisponiveis.size() < 1) && (listaOcupados == null || listaOcupados.size() < 1)){
			txtMensagem.setVisibility(View.VISIBLE);
			
			layDisponiveis.setVisibility(View.GONE);
			layOcupados.setVisibility(View.GONE);
			txtLabelDisponiveis.setVisibility(View.GONE);
			txtLabelOcupados.setVisibility(View.GONE);
		} 
		else
		{
			txtMensagem.setVisibility(View.GONE);

			if (listaDisponiveis.size() < 1){
				layDisponiveis.setVisibility(View.GONE);
				txtLabelDisponiveis.setVisibility(View.GONE);
			} else {
				txtLabelDisponiveis.setTypeface(Util.getCustomFontNextHeavy(this));
				txtLabelDisponiveis.setText(StatusTaxiEnum.getText(StatusTaxiEnum.LIVRE.getData(), MeusTaxistasFavoritosActivity.this));
				int idx = 0;
				for (ListaTaxistasFavoritosObj.TaxistaFavoritoJson item : listaDisponiveis){
					View view = mInflater.inflate(R.layout.meus_taxistas_row, layDisponiveis, false);
					
					// The tag is the row's position in listaDisponiveis; with three free drivers
					// the tags are 0, 1 and 2, and tapping tag 1 opens listaDisponiveis.get(1).
					view.setTag(idx++);
					view.setOnClickListener(clickListenerAvaliacaoDisponivel);
					
					view = alimentarView(item, view);
					
					View divider = view.findViewById(R.id.divider);
					// Only the last row drops its divider; with three items, the item at index 2
					// hides it and indexes 0 and 1 keep it.
					if (listaDisponiveis.indexOf(item) == (listaDisponiveis.size()-1)) {
						divider.setVisibility(View.GONE);
					} else {
						divider.setVisibility(View.VISIBLE);
					}
					
					layDisponiveis.addView(view);
				}
			}
			
			if (listaOcupados.size() < 1){
				layOcupados.setVisibility(View.GONE);				
				txtLabelOcupados.setVisibility(View.GONE);
			} else {
				
				txtLabelOcupados.setTypeface(Util.getCustomFontNextHeavy(this));
				txtLabelOcupados.setTypeface(Util.getCustomFontNextHeavy(this));
				txtLabelOcupados.setText(StatusTaxiEnum.getText(StatusTaxiEnum.OCUPADO.getData(), MeusTaxistasFavoritosActivity.this));
				int idx = 0;
				for (ListaTaxistasFavoritosObj.TaxistaFavoritoJson item : listaOcupados){
					View view = mInflater.inflate(R.layout.meus_taxistas_row, layOcupados, false);
					
					view.setTag(idx++);
					view.setOnClickListener(clickListenerAvaliacaoOcupado);
					
					view = alimentarView(item, view);
					
					View divider = view.findViewById(R.id.divider);
					if (listaOcupados.indexOf(item) == (listaOcupados.size()-1)) {
						divider.setVisibility(View.GONE);
					} else {
						divider.setVisibility(View.VISIBLE);
					}
					
					layOcupados.addView(view);
				}
			}
		}
	}
	
	/**
	 * The listener reads the field at click time, so it sees the list as it is at that moment, not
	 * as it was when the rows were drawn.
	 */
	private View.OnClickListener clickListenerAvaliacaoDisponivel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> listaTemp = listaDisponiveis;
			showDetalhesActivity(v, listaTemp);
		}
	};
	
	private View.OnClickListener clickListenerAvaliacaoOcupado = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> listaTemp = listaOcupados;
			showDetalhesActivity(v, listaTemp);
		}
	};
	
	private void showDetalhesActivity(View v, ArrayList<ListaTaxistasFavoritosObj.TaxistaFavoritoJson> lista) {
		// The tag is unboxed to an int and checked against the current list size, which guards
		// against a list that shrank after drawing; otherwise a generic error is shown.
		if (lista != null && lista.size() > (int)v.getTag()) {
			Intent it = new Intent(MeusTaxistasFavoritosActivity.this, MeusTaxistasFavoritosDetalhesActivity.class);
			// The whole favorite item is passed as a Serializable extra under the EXTRA_INTENT
			// key.
			it.putExtra(Intent.EXTRA_INTENT, lista.get((int)v.getTag()));
			startActivity(it);
		} else {
			Util.showMessageAviso(MeusTaxistasFavoritosActivity.this, R.string.erroinesperado);
		}
	}
	
	private View alimentarView(ListaTaxistasFavoritosObj.TaxistaFavoritoJson item, View view){
		TextView txtNomeTaxista = (TextView) view.findViewById(R.id.txtNomeTaxista);
		txtNomeTaxista.setTypeface(Util.getCustomFontMedium(this));
		txtNomeTaxista.setText(item.getTaxista().getNome());
		
		ImageView imgCoracao1 =(ImageView) view.findViewById(R.id.imgCoracao1);
		ImageView imgCoracao2 =(ImageView) view.findViewById(R.id.imgCoracao2);
		ImageView imgCoracao3 =(ImageView) view.findViewById(R.id.imgCoracao3);
		ImageView imgCoracao4 =(ImageView) view.findViewById(R.id.imgCoracao4);
		ImageView imgCoracao5 =(ImageView) view.findViewById(R.id.imgCoracao5);
		
		ImageView[] imgCoracao = {imgCoracao1, imgCoracao2, imgCoracao3, imgCoracao4, imgCoracao5};
		
		// -1 marks "no rating". A parse failure from a null or non-numeric value leaves it at -1,
		// as does a literal rating of -1, and in that case all five hearts are hidden.
		double avaliacao = -1;
		try {
			avaliacao = Double.parseDouble(item.getTaxista().getAvaliacao_media());
		} catch (Exception e) {}

		if (avaliacao == -1) {
			for (int i = 0; i < 5; i++) {
				imgCoracao[i].setVisibility(View.GONE);
			}
		} else {
			// Example: 3.5 gives floor 3, so hearts 0 to 2 are full; heart 3 is half because 3 -
			// 3.5 < 0; heart 4 is empty because 4 - 3.5 = 0.5. A rating of 4.0 gives four full
			// hearts and one empty, and any rating of 5 or more shows five full hearts.
			int floor = (int) Math.floor(avaliacao);
			for (int i = 0; i < 5; i++) {
				if (i < floor)
					imgCoracao[i].setImageResource(R.drawable.ic_favorite_full);
				else if ((i - avaliacao) < 0)
					imgCoracao[i].setImageResource(R.drawable.ic_favorite_half);
				else
					imgCoracao[i].setImageResource(R.drawable.ic_favorite);
			}
		}
		
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press is consumed and tracked so that onKeyUp sees isTracking(); repeated
		// key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// back() runs only for a tracked, non-canceled release, so a long press that gets canceled
		// does nothing here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			back();
		}

		return super.onKeyUp(keyCode, event);
	}

	private void back() {
		// CLEAR_TOP brings an existing ConfiguracaoActivity forward and finishes the activities
		// above it in the task.
		Intent it = new Intent(MeusTaxistasFavoritosActivity.this, ConfiguracaoActivity.class);
    	it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(it);
	}
}
