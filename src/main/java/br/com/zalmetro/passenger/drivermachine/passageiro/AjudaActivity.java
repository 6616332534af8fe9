/*
 * Runs the help screen, which has two cards: lost objects and contact. A tap on the lost-objects
 * card starts a chain: fetch the lost-object occurrences if none are held, then fetch the
 * finished-ride history, then open ObjetosPerdidosActivity with both. Each step is continued by
 * the service callbacks created in inicializarServicos. Occurrences stay cached in a field between
 * taps and are replaced by what ObjetosPerdidosActivity returns. The history is cleared each time
 * the screen opens, so it is fetched again. One progress dialog covers the whole chain and is
 * hidden when the screen opens or when an error shows.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.OcorrenciasObjetosPerdidosObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.HistoricoCorridasFinalizadasService;
import br.com.zalmetro.passenger.drivermachine.servico.OcorrenciasObjetosPerdidosService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class AjudaActivity extends BaseFragmentActivity {
	
	private ConstraintLayout clObjetosPerdidos;
	private ConstraintLayout clFaleConosco;
	
	private ProgressDialog pdCarregando;
	private HistoricoCorridasFinalizadasService historicoService;
	private OcorrenciasObjetosPerdidosService objetosPerdidosService;
	
	/**
	 * A null value means no occurrences are held yet. Set by the service callback or by the result
	 * of ObjetosPerdidosActivity.
	 */
	private OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[] objetosPerdidos;
	private HistoricoCorridasFinalizadasObj.CorridaFinalizadaJson[] historicoCorridas;
	/**
	 * Kept together with objetosPerdidos, and sent or received with it.
	 */
	private boolean restricaoDiariaAlcancada;
	
	private ActivityResultLauncher<Intent> objetosPerdidosResultLauncher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ajuda);
		
		ManagerUtil.setStatusBarTransparente(this, false);
		
		//Carrega os dados do ClienteSetupObj
		ClienteSetupObj clienteObj = ClienteSetupObj.carregar(this);
		
		TextView txtHeaderTitle = findViewById(R.id.layModalTitle);
		txtHeaderTitle.setText(R.string.ajuda);
		
		View backHomeBtn = findViewById(R.id.layVoltarModalBtn);
		backHomeBtn.setOnClickListener(v -> onBackPressed());
		
		clObjetosPerdidos = findViewById(R.id.clObjetosPerdidos);
		clFaleConosco = findViewById(R.id.clFaleConosco);
		
		//Clique no card objetos perdidos
		clObjetosPerdidos.setOnClickListener(v -> {
			obterObjetosPerdidos();
		});
		
		//Esconde o card de fale conosco quando nao ha url sobre
		clFaleConosco.setVisibility(Util.ehVazio(clienteObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.viewSpacing2).setVisibility(Util.ehVazio(clienteObj.getUrlSobre()) ? View.GONE : View.VISIBLE);

		//Clique no card fale conosco
		clFaleConosco.setOnClickListener(v -> {
			startActivity(new Intent(this, SobrePassageiroActivity.class));
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		});
		
		//Inicia o result launcher de objetos perdidos
		objetosPerdidosResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if(result.getResultCode() == Activity.RESULT_OK && result.getData() != null){
				objetosPerdidos = (OcorrenciasObjetosPerdidosObj.OcorrenciaObjetoPerdido[]) result.getData().getSerializableExtra("INTENT_RESULT");
				restricaoDiariaAlcancada = result.getData().getBooleanExtra("RESTRICAO_ALCANCADA", false);
			}
		});
		
		//Inicializa os servicos
		inicializarServicos();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	
	/**
	 * The isRunning guard ignores repeated taps while a request is in progress. A false return
	 * from enviar is reported as a connection problem.
	 */
	private void obterObjetosPerdidos(){
		
		//Se ja possui o resultado
		if(objetosPerdidos != null){
			obterHistoricoCorridas();
		}else{
			//Envia a requisicao para obter os objetos perdidos e o historico de corridas
			if(objetosPerdidosService.isRunning()) return;
			
			//Envia a requisicao de objetos perdidos
			if(objetosPerdidosService.enviar(new OcorrenciasObjetosPerdidosObj())){
				exibirProgressDialog();
			}else{
				ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
			}
		}
	}
	
	private void obterHistoricoCorridas(){
		
		//Se ja possui o historico, vai direto para a tela
		if(historicoCorridas != null){
			abrirTelaObjetosPerdidos();
			return;
		}
		if(historicoService.isRunning()) return;

		//Cria o objeto de request
		HistoricoCorridasFinalizadasObj histObj = new HistoricoCorridasFinalizadasObj();
		// The request asks for finished rides only, for this client, using the FCM token as the
		// user id.
		histObj.setCliente_id(ClienteSetupObj.carregar(this).getClienteID());
		histObj.setUser_id(FcmConfigObj.carregar(this).getToken());
		histObj.setApenasFinalizadas(true);

		//Envia a requisicao
		if(historicoService.enviar(histObj)){
			//Exibe o progress dialog
			exibirProgressDialog();
		}else{
			ModalBottomSheet.show(this, getString(R.string.aviso), getString(R.string.internetNOK));
			// Hides a dialog that the occurrences request may have opened earlier in the chain.
			ocultarProgressDialog();
		}
	}
	
	private void abrirTelaObjetosPerdidos(){
		ocultarProgressDialog();
		
		Intent intentObjetosPerdidos = new Intent(this, ObjetosPerdidosActivity.class);
		
		//Se possui as ocorrencias de objetos perdidos
		if(objetosPerdidos != null){
			intentObjetosPerdidos.putExtra("INTENT_OCORRENCIAS", objetosPerdidos);
			intentObjetosPerdidos.putExtra("RESTRICAO_ALCANCADA", restricaoDiariaAlcancada);
		}
		if(historicoCorridas != null){
			intentObjetosPerdidos.putExtra("INTENT_HISTORICO", historicoCorridas);
		}
		
		//Limpa o historico de corridas apos abrir
		historicoCorridas = null;
		
		//Abre a tela de objetos perdidos
		objetosPerdidosResultLauncher.launch(intentObjetosPerdidos);
	}
	
	private void exibirProgressDialog(){
		// Stops a second dialog from stacking when the chain moves from the first request to the
		// second.
		if(pdCarregando != null && pdCarregando.isShowing()) return;

		pdCarregando = Util.getProgressDialog(this);
		pdCarregando.setMessage(getString(R.string.carregando));
		pdCarregando.setCancelable(false);
		pdCarregando.show();
	}
	
	private void ocultarProgressDialog(){
		if(pdCarregando != null){
			pdCarregando.dismiss();
			// Cleared so that the next call creates a new dialog.
			pdCarregando = null;
		}
	}
	
	private void inicializarServicos(){
		objetosPerdidosService = new OcorrenciasObjetosPerdidosService(this, new ICallback() {
			@Override
			public void callback(String error, Serializable result) {
				// Success needs an empty error, a result and a non-null response. Any other case
				// falls through to the modal, which shows the service error or a generic message.
				if(Util.ehVazio(error) && result != null) {
					OcorrenciasObjetosPerdidosObj obj = (OcorrenciasObjetosPerdidosObj) result;
					OcorrenciasObjetosPerdidosObj.OcorrenciasObjetosPerdidosJson responseObj = obj.getResponse();
					
					if(responseObj != null){
						//Salva as ocorrencias
						objetosPerdidos = responseObj.getObjetosPerdidos();
						restricaoDiariaAlcancada = responseObj.isRestricaoDiariaAlcancada();

						// The history is normally null here, because every opening clears it, so
						// the chain goes on to fetch it.
						if(historicoCorridas == null) {
							obterHistoricoCorridas();
						}
						else{
							//Abre a tela de objetos perdidos
							abrirTelaObjetosPerdidos();
						}
						return;
					}
				}
				
				//Caso ocorra erro, exibe o ModalBottomSheet e oculta o progress dialog
				ModalBottomSheet.show(AjudaActivity.this, getString(R.string.aviso), Util.ehVazio(error) ? getString(R.string.erroinesperado) : error);
				ocultarProgressDialog();
			}
		});
		// Progress is shown by this activity's own dialog, which lasts across both requests.
		objetosPerdidosService.setShowProgress(false);
		
		historicoService = new HistoricoCorridasFinalizadasService(this, new ICallback() {
			@Override
			public void callback(String error, Serializable result) {
				if(Util.ehVazio(error) && result != null) {
					HistoricoCorridasFinalizadasObj obj = (HistoricoCorridasFinalizadasObj) result;
					
					// A result whose isSuccess is false is handled as an error, just like an error
					// string.
					if(obj.isSuccess()) {
						//Salva o historico de corridas
						historicoCorridas = obj.getResponse();
						
						//Abre a tela de objetos perdidos
						abrirTelaObjetosPerdidos();
						return;
					}
				}
				
				//Caso ocorra erro, exibe o ModalBottomSheet e oculta o progress dialog
				ModalBottomSheet.show(AjudaActivity.this, getString(R.string.aviso), Util.ehVazio(error) ? getString(R.string.erroinesperado) : error);
				ocultarProgressDialog();
			}
		});
		// Both progress and errors are handled by this activity, which shows its own dialog and
		// modal in the callback above.
		historicoService.setShowProgress(false);
		historicoService.setShowError(false);
	}
}
