/*
 * Builds a settings screen with four tappable rows: editing personal data, changing the password,
 * viewing the terms, and deleting the account. The client setup is loaded once in inicializarView
 * and stored in cliObj. Both the password-row visibility check and the terms request read it from
 * there. Tapping the terms row sends an ObterTermoAtualService request and waits for its callback:
 * a successful reply opens the terms screen, and anything else opens an error modal. CheckApp's
 * running flag is set on resume and cleared on pause, so it follows whether this screen is
 * resumed.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.FooterControllerActivity;
import br.com.zalmetro.passenger.drivermachine.MensagemErroModalActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.ui.deletarConta.DeletarContaActivity;
import br.com.zalmetro.passenger.drivermachine.servico.ObterTermoAtualService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;

import java.io.Serializable;

public class MeusDadosActivity extends FooterControllerActivity {
	private View layDadosPessoais;
	private View layAlterarSenha;
	private View layDeletarConta;
	private View layTermosDeUso;
	private ClienteSetupObj cliObj;
	private Button btnBackHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.minha_conta);
	}

	@Override
	public void onResume(){
		super.onResume();

		CheckApp.setRunning(true);
	}

	@Override
	public void onPause(){
		super.onPause();
		
		CheckApp.setRunning(false);
	}

	@Override
	protected void doMainButtonPressed() {
		// FLAG_ACTIVITY_CLEAR_TOP makes an existing MainPassageiroActivity in the task come
		// forward and finishes the activities above it, including this one, instead of stacking a
		// new copy.
		Intent it = new Intent(MeusDadosActivity.this, MainPassageiroActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	@Override
	public void inicializarView() {
		super.inicializarView();
		
		// Loaded before any listener is attached; the click handlers below read this same snapshot
		// when they run.
		cliObj = ClienteSetupObj.carregar(this);
		
		TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.meus_dados);
				
		btnBackHeader = (Button) findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);
		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		layDadosPessoais = findViewById(R.id.layDadosPessoais);
		layDadosPessoais.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MeusDadosActivity.this, AlterarDadosPessoaisActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		layAlterarSenha = findViewById(R.id.layAlterarSenha);
		layAlterarSenha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MeusDadosActivity.this, AlterarSenhaActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		// When the setup disallows password changes, the row and divider_one are both set to GONE,
		// so no empty line or gap is left in the layout.
		if (!cliObj.getPermite_alterar_senha()){
			setVisibility(false, layAlterarSenha, findViewById(R.id.divider_one));
		}

		layTermosDeUso = findViewById(R.id.layTermosDeUso);
		layTermosDeUso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ObterTermoAtualService s = new ObterTermoAtualService(MeusDadosActivity.this, new ICallback() {
					@Override
					public void callback(String msgErro, Serializable resposta) {
						ObterTermoAtualObj json = null;
						boolean sucesso = false;
						// A null response leaves sucesso false, so the error modal is shown; the
						// cast happens only after the null check.
						if (resposta != null) {
							json = (ObterTermoAtualObj) resposta;
							sucesso = json.isSuccess();
						}
						if (sucesso){
							TermosUsoPrivacidadeActivity.abrirTelaDeTermosOuPolitica(MeusDadosActivity.this, json.getResponse(), true, false, false);
						} else {
							MensagemErroModalActivity.irParaTela(MeusDadosActivity.this, R.string.termos_de_uso_titulo, R.string.algoDeuErrado, R.string.legal_indisponivel, false, true);
						}
					}

				});
				// The request is built after the service is created; enviar starts the call and
				// the reply comes back through the callback above.
				ObterTermoAtualObj obj = new ObterTermoAtualObj();
				obj.setBandeira_id(cliObj.getBandeiraConfiguracaoId());
				obj.setCliente_id(cliObj.getClienteID());
				s.enviar(obj);
			}
		});
		
		layDeletarConta = findViewById(R.id.layDeletarConta);
		layDeletarConta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MeusDadosActivity.this, DeletarContaActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
	}
	
	
	/**
	 * Applies VISIBLE or GONE, never INVISIBLE, to every view passed; GONE also frees the space
	 * the view took up.
	 */
	private void setVisibility(boolean isVisible, View... params) {
		for (View item : params) {
			item.setVisibility(isVisible?View.VISIBLE:View.GONE);
		}
	}
}
