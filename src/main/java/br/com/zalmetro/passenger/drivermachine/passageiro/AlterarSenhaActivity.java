/*
 * Lets the passenger change their password: three fields are validated as the user types or leaves
 * them, and the save button is enabled only when all three pass. Each validator writes its error
 * into its TextInputLayout, and some re-run the validators of later fields so the three OK flags
 * stay in step. Saving builds a request from the stored client setup and FCM token and sends it
 * through AtualizarSenhaService. On success its callback stores the new password locally and
 * returns to the main passenger screen.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.servico.AtualizarSenhaService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.Serializable;

public class AlterarSenhaActivity extends BaseFragmentActivity {


	//region Fields

	private TextInputLayout txtFieldSenhaAtual;
	private TextInputLayout txtFieldNovaSenha;
	private TextInputLayout txtFieldConfirmarNovaSenha;
	private TextInputEditText edtSenhaAtual;
	private TextInputEditText edtNovaSenha;
	private TextInputEditText edtConfirmarNovaSenha;
	private Button btnSalvar;

	/**
	 * Built in onCreate together with its response callback, so chamarServico relies on onCreate
	 * having run.
	 */
	private AtualizarSenhaService service;

	/**
	 * Last validation result for each field. They start false and are updated by the text
	 * watchers, the focus listeners and by validators that re-check later fields; configurarBotao
	 * enables the save button only when all three are true.
	 */
	private boolean senhaAtualOK;
	private boolean senhaNovaOK;
	private boolean confirmarNovaSenhaOK;

	//endregion


	//region Override

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new AtualizarSenhaService(this, new ICallback() {
			@Override
			public void callback(String msgErro, Serializable resposta) {
				// The response handling is posted through handler rather than run inside the
				// service callback, and that posted code is what touches the views and shows the
				// dialogs.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Success needs a non-null response whose isSuccess is true. The new
						// password is then written into the locally stored client setup before the
						// confirmation message is shown; that message's own callback opens
						// MainPassageiroActivity and finishes this screen.
						if (resposta != null && ((TratarPassageiroObj) resposta).isSuccess()) {
							ClienteSetupObj obj = ClienteSetupObj.carregar(AlterarSenhaActivity.this);
							obj.setSenha(edtNovaSenha.getText().toString());
							obj.salvar(AlterarSenhaActivity.this);
							Util.showMessageAviso(AlterarSenhaActivity.this, R.string.alteracao_sucesso, new ICallback() {
								@Override
								public void callback(String msgErro, Serializable resposta) {
									Intent i = new Intent(AlterarSenhaActivity.this, MainPassageiroActivity.class);
									startActivity(i);
									finish();
								}
							});
						}
						// Checked independently of the success branch, so a non-empty error
						// message is shown even when the response also reported success.
						if (!Util.ehVazio(msgErro)) {
							Util.showMessageAviso(AlterarSenhaActivity.this, msgErro);
						}
					}
				});
			}
		});
		// The layout is set after the service is built, and inicializarView looks up views from
		// it, so it must come after setContentView.
		setContentView(R.layout.activity_alterar_senha);
		inicializarView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the app as running while this screen is in the foreground; onPause clears the
		// mark.
		CheckApp.setRunning(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		CheckApp.setRunning(false);
	}

	//endregion


	//region Initialize methods

	public void inicializarView(){

		TextView textviewTitle = (TextView) findViewById(R.id.layModalTitle);
		textviewTitle.setText(R.string.dadospessoais);

		ImageButton btnVoltar = (ImageButton) findViewById(R.id.layVoltarModalBtn);
		btnVoltar.setOnClickListener((v) -> onBackPressed());

		txtFieldSenhaAtual = (TextInputLayout) findViewById(R.id.txtFieldSenhaAtual);
		txtFieldNovaSenha = (TextInputLayout) findViewById(R.id.txtFieldNovaSenha);
		txtFieldConfirmarNovaSenha = (TextInputLayout) findViewById(R.id.txtFieldConfirmarNovaSenha);
		edtSenhaAtual = (TextInputEditText) findViewById(R.id.edtSenhaAtual);
		edtNovaSenha = (TextInputEditText) findViewById(R.id.edtNovaSenha);
		edtConfirmarNovaSenha = (TextInputEditText) findViewById(R.id.edtConfirmarNovaSenha);
		btnSalvar = (Button) findViewById(R.id.btnSalvar);

		// The fields are cleared before any TextWatcher is attached, so clearing them runs no
		// validation and leaves all three flags false.
		edtSenhaAtual.setText("");
		edtNovaSenha.setText("");
		edtConfirmarNovaSenha.setText("");

		// Shows the end icon and tints it at alpha 255, which is fully opaque; the other two
		// fields get the same setup.
		txtFieldSenhaAtual.setEndIconVisible(true);
		txtFieldSenhaAtual.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
		txtFieldSenhaAtual.getEndIconDrawable().setAlpha(255);

		edtSenhaAtual.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Re-validated on every edit. When the new password is filled, validarSenhaAtual
				// also refreshes senhaNovaOK.
				senhaAtualOK = validarSenhaAtual();
				configurarBotao();
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
		});
		edtSenhaAtual.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Losing focus here only refreshes the button. Gaining focus hides the error so
				// that it does not show while the user is editing.
				if(!hasFocus){
					configurarBotao();
					Util.hideKeyboard(view);
				}
				else{
					txtFieldSenhaAtual.setErrorEnabled(false);
				}
			}
		});

		txtFieldNovaSenha.setEndIconVisible(true);
		txtFieldNovaSenha.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
		txtFieldNovaSenha.getEndIconDrawable().setAlpha(255);

		edtNovaSenha.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				senhaNovaOK = validarSenhaNova();
				configurarBotao();
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
		});
		edtNovaSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					// Validating on focus loss shows the empty-field error even when the user
					// leaves the field without typing, since no text change fires then.
					senhaNovaOK = validarSenhaNova();
					configurarBotao();
					Util.hideKeyboard(view);
				}
				else{
					txtFieldNovaSenha.setErrorEnabled(false);
				}
			}
		});

		txtFieldConfirmarNovaSenha.setEndIconVisible(true);
		txtFieldConfirmarNovaSenha.getEndIconDrawable().setTint(getResources().getColor(R.color.outlinebox_material_input_field_end_icon_color));
		txtFieldConfirmarNovaSenha.getEndIconDrawable().setAlpha(255);

		edtConfirmarNovaSenha.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				confirmarNovaSenhaOK = validarConfirmarNovaSenha();
				configurarBotao();
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
		});
		edtConfirmarNovaSenha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(!hasFocus){
					confirmarNovaSenhaOK = validarConfirmarNovaSenha();
					configurarBotao();
					Util.hideKeyboard(view);
				}
				else{
					txtFieldConfirmarNovaSenha.setErrorEnabled(false);
				}
			}
		});

		btnSalvar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// All three validators run again at click time. Because && stops at the first
				// failure, only that field's error is set, and the button stays disabled until a
				// later valid edit re-enables it through configurarBotao.
				if(validarSenhaAtual() && validarSenhaNova() && validarConfirmarNovaSenha()){
					chamarServico();
				}
				else{
					btnSalvar.setEnabled(false);
				}
			}
		});
	}

	//endregion


	//region Private methods

	private boolean validarSenhaAtual(){
		String senhaAtual = edtSenhaAtual.getText().toString();
		// An empty field returns false with an error. Otherwise a non-empty new password is
		// re-checked because it must differ from this one: with current "abc" and new "abc" the
		// new field fails, and changing current to "abd" clears that error and sets senhaNovaOK to
		// true.
		if(Util.ehVazio(senhaAtual)){
			txtFieldSenhaAtual.setError(getText(R.string.campo_nao_pode_ser_vazio));
			return false;
		}

		String novaSenha = edtNovaSenha.getText().toString();
		if(!Util.ehVazio(novaSenha)){
			senhaNovaOK = validarSenhaNova();
		}

		txtFieldSenhaAtual.setErrorEnabled(false);
		return true;
	}

	private boolean validarSenhaNova(){
		String novaSenha = edtNovaSenha.getText().toString();

		if(Util.ehVazio(novaSenha)){
			txtFieldNovaSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
			return false;
		}
		else if(novaSenha.length() < 3){
			txtFieldNovaSenha.setError(getText(R.string.senha_tamanho_minimo));
			return false;
		}
		else if(novaSenha.equals(edtSenhaAtual.getText().toString())){
			txtFieldNovaSenha.setError(getText(R.string.senha_nova_igual_atual));
			return false;
		}

		// A passing new password re-checks a non-empty confirmation, so typing the new password
		// after the confirmation also updates confirmarNovaSenhaOK.
		String confirmacaoSenha = edtConfirmarNovaSenha.getText().toString();
		if(!Util.ehVazio(confirmacaoSenha)){
			confirmarNovaSenhaOK = validarConfirmarNovaSenha();
		}

		txtFieldNovaSenha.setErrorEnabled(false);
		return true;
	}

	private boolean validarConfirmarNovaSenha(){
		String confirmacaoSenha = edtConfirmarNovaSenha.getText().toString();
		if(Util.ehVazio(confirmacaoSenha)){
			txtFieldConfirmarNovaSenha.setError(getText(R.string.campo_nao_pode_ser_vazio));
			return false;
		}
		else if(confirmacaoSenha.length() < 3){
			txtFieldConfirmarNovaSenha.setError(getText(R.string.senha_tamanho_minimo));
			return false;
		}
		else{
			String novaSenha = edtNovaSenha.getText().toString();
			// The match is only enforced when the new password is non-empty. With an empty new
			// password, a confirmation of three or more characters passes here, while
			// validarSenhaNova fails on its own.
			if(!Util.ehVazio(novaSenha) && !confirmacaoSenha.equals(novaSenha)){
				txtFieldConfirmarNovaSenha.setError(getText(R.string.senhasnaoconferem));
				return false;
			}
		}

		txtFieldConfirmarNovaSenha.setErrorEnabled(false);
		return true;
	}

	private void configurarBotao(){
		if(senhaAtualOK && senhaNovaOK && confirmarNovaSenhaOK){
			btnSalvar.setEnabled(true);
		}
		else{
			btnSalvar.setEnabled(false);
		}
	}

	//endregion


	//region Protected methods

	protected void chamarServico(){
		Util.hideKeyboard(btnSalvar);

		// The request sends the stored email as login, the FCM token as user_id, and both the
		// current and the new password; the reply arrives in the callback set up in onCreate.
		ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);
		FcmConfigObj fcmConfigObj = FcmConfigObj.carregar(this);

		TratarPassageiroObj obj = new TratarPassageiroObj();
		obj.setLogin(clienteSetupObj.getEmail());
		obj.setUser_id(fcmConfigObj.getToken());
		obj.setSenha_nova(edtNovaSenha.getText().toString());
		obj.setSenha_atual(edtSenhaAtual.getText().toString());

		service.enviar(obj);
	}

	//endregion


}
