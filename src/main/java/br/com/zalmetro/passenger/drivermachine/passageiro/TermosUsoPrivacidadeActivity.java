/*
 * Shows the current terms of use or privacy policy, asks for two check boxes before acceptance,
 * then records the acceptance with the server or passes the accepted ids back to the caller or on
 * to registration. The static launchers store the term in the shared ObterTermoAtualJson instance
 * and pack behaviour flags into intent extras. inicializarView later reads that instance and those
 * extras, so the instance must be set before the screen starts. voltar closes the screen with an
 * exit animation that mirrors the one the launcher used to open it.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.MensagemErroModalActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.json.AceitarTermoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ObterTermoAtualObj.ObterTermoAtualJson;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.AceitarTermoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;

public class TermosUsoPrivacidadeActivity extends BaseFragmentActivity {

	/**
	 * Intent extra keys written by irParaTelaDeTermosOuPolitica and read back in inicializarView;
	 * each boolean one defaults to false when absent.
	 */
	public static final String ETAPA_CADASTRO = "ETAPA_CADASTRO";
	public static final String RETORNAR_RESULTADO = "RETORNAR_RESULTADO";

	public static final String LOCK_BOTAO_VOLTAR = "LOCK_BOTAO_VOLTAR";

	public static final String MODO_APENAS_LEITURA = "MODO_APENAS_LEITURA";

	/**
	 * Carry the name of an arbitrary extra and its value, which the registration branch forwards
	 * to CadastroActivity as one extra.
	 */
	public static final String EXTRA_LOGIN_CADASTRO_NOME = "EXTRA_LOGIN_CADASTRO_NOME";
	public static final String EXTRA_LOGIN_CADASTRO_VALOR = "EXTRA_LOGIN_CADASTRO_VALOR";

	public static final String EXTRA_MENSAGEM_ERRO_FOTO = "EXTRA_MENSAGEM_ERRO_FOTO";

	public Button btnAceitar;
	/**
	 * Copied from the shared term instance; if no instance was set, both stay null and are still
	 * put into the result or request.
	 */
	private String termos_uso_id;
	private String politica_privacidade_id;
	public TextView txtDescricao;
	public TextView layModalTitle;
	public RelativeLayout layBoxAceiteTermos;
	public RelativeLayout layBoxAceiteCompartilhamento;
	public RelativeLayout layTermosDeUsoContainer;
	public CheckBox checkBoxTermos;
	public CheckBox checkBoxCompartilhamento;

	public TextView txtTermosDeUso;
	public TextView txtAceitoTermos;
	public TextView txtAceitoCompartilhamento;
	public TextView txtImportanteLerPoliticaPrivacidade;

	public ClienteSetupObj clienteSetupObj;

	public ScrollView scrollView;
	public LinearLayout layItemList;
	public ObterTermoAtualObj.ObterTermoAtualJson obterTermoAtualJson;
	/**
	 * When true, the close button is hidden and the back key is swallowed, so the screen can only
	 * close through acceptance or the photo-error sheet.
	 */
	private boolean lockVoltar;
	public FloatingActionButton btnIrParaBottom;
	private boolean modoApenasLeitura;
	private String cadastroIntentName;
	private String cadastroIntentValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_termos_uso_privacidade);
		inicializarView();
	}

	private void inicializarView() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.white));

		clienteSetupObj = ClienteSetupObj.carregar(this);

		obterTermoAtualJson = ObterTermoAtualObj.ObterTermoAtualJson.getInstance();

		boolean etapaCadastro = getIntent().getBooleanExtra(ETAPA_CADASTRO, false);

		// Shared instance set by the static launchers; null here leaves both ids unset.
		if (obterTermoAtualJson != null) {
			termos_uso_id = obterTermoAtualJson.getTermos_uso_id();
			politica_privacidade_id = obterTermoAtualJson.getPolitica_privacidade_id();
		}

		Intent intent = getIntent();

		// Both extras must be present; the launcher writes them only as a non-empty pair.
		if (intent.hasExtra(EXTRA_LOGIN_CADASTRO_NOME) && intent.hasExtra(EXTRA_LOGIN_CADASTRO_VALOR)) {
			this.cadastroIntentName = intent.getStringExtra(EXTRA_LOGIN_CADASTRO_NOME);
			this.cadastroIntentValue = intent.getStringExtra(EXTRA_LOGIN_CADASTRO_VALOR);
		}

		txtDescricao = findViewById(R.id.txtDescricao);
		layModalTitle = findViewById(R.id.layModalTitle);
		layBoxAceiteTermos = findViewById(R.id.layBoxAceiteTermos);
		layBoxAceiteCompartilhamento = findViewById(R.id.layBoxAceiteCompartilhamento);
		txtAceitoTermos = findViewById(R.id.txtAceitoTermos);
		txtAceitoCompartilhamento = findViewById(R.id.txtAceitoCompartilhamento);
		txtTermosDeUso = findViewById(R.id.txtTermosDeUso);
		txtImportanteLerPoliticaPrivacidade = findViewById(R.id.txtImportanteLerPoliticaPrivacidade);

		lockVoltar = getIntent().getBooleanExtra(LOCK_BOTAO_VOLTAR, false);

		ImageButton layVoltarModalBtn = findViewById(R.id.layVoltarModalBtn);
		// Sets RESULT_CANCELED explicitly, so a caller waiting for a result learns the user backed
		// out.
		layVoltarModalBtn.setOnClickListener(v -> {
			setResult(RESULT_CANCELED);

			voltar();
		});
		layVoltarModalBtn.setVisibility(lockVoltar ? View.INVISIBLE : View.VISIBLE);

		btnAceitar = findViewById(R.id.btnAceitar);
		StyleUtil.corrigirContrasteTextoButton(this, btnAceitar);
		// Starts disabled; only the two check-box listeners below enable it, and only when both
		// boxes are checked.
		btnAceitar.setEnabled(false);

		btnAceitar.setOnClickListener(v -> {

			// During registration nothing is sent to the server; the ids travel onward and are
			// accepted later in the flow.
			if(etapaCadastro) {
				boolean retornarResultado = getIntent().getBooleanExtra(RETORNAR_RESULTADO, false);

				// With a result requested, the ids go back to the caller and the screen closes.
				// Otherwise CadastroActivity opens on top while this screen stays in the back
				// stack.
				if(retornarResultado) {
					Intent intent1 = new Intent();

					intent1.putExtra("TERMOS_USO_ID", termos_uso_id);
					intent1.putExtra("POLITICA_PRIVACIDADE_ID", politica_privacidade_id);

					setResult(RESULT_OK, intent1);

					voltar();
				} else {
					Intent intent1 = new Intent(this, CadastroActivity.class);

					intent1.putExtra("USAR_ANIMACAO_SLIDE_LEFT", true);
					intent1.putExtra("TERMOS_USO_ID", termos_uso_id);
					intent1.putExtra("POLITICA_PRIVACIDADE_ID", politica_privacidade_id);

					// Forwards the pair from the login flow, for example name "EMAIL" with its
					// value, as a single extra under that name.
					if (!Util.ehVazio(cadastroIntentName) && !Util.ehVazio(cadastroIntentValue)) {
						intent1.putExtra(cadastroIntentName, cadastroIntentValue);
					}

					startActivity(intent1);

					overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
				}

				return;
			}

			AceitarTermoService aceitarTermosService = new AceitarTermoService(this, new ICallback() {
				@Override
				public void callback(String chave, Serializable object) {
					// A null response counts as failure, just like a response whose success flag
					// is false.
					boolean solicitarTermosComSucesso = object != null ? ((AceitarTermoObj) object).isSuccess() : false;

					if (solicitarTermosComSucesso) {
						Intent intent1 = new Intent();

						intent1.putExtra("TERMOS_USO_ID", termos_uso_id);
						intent1.putExtra("POLITICA_PRIVACIDADE_ID", politica_privacidade_id);

						setResult(RESULT_OK, intent1);

						voltar();
					} else {
						// A non-empty terms id means the terms-of-use variant is on screen; this
						// picks the matching title and message for the error modal.
						boolean exibindoTermosDeUso = !Util.ehVazio(termos_uso_id);

						MensagemErroModalActivity.irParaTela(TermosUsoPrivacidadeActivity.this,
								exibindoTermosDeUso ? R.string.termos_de_uso_titulo : R.string.termos_politica_privacidade_titulo,
								R.string.algoDeuErrado,
								exibindoTermosDeUso ? R.string.aceite_termos_indisponivel : R.string.aceite_politica_indisponivel,
								true,
								false);

						// On failure the screen stays open, so the user can tap accept again; the
						// cancelled result only matters if they leave afterwards.
						setResult(RESULT_CANCELED);
					}
				}
			});

			// The request identifies the client and its configuration from the saved setup and
			// carries whichever of the two ids are set.
			AceitarTermoObj aceitarTermoObj = new AceitarTermoObj();

			aceitarTermoObj.setBandeira_id(clienteSetupObj.getBandeiraConfiguracaoId());
			aceitarTermoObj.setCliente_id(clienteSetupObj.getClienteID());
			aceitarTermoObj.setTermos_uso_id(termos_uso_id);
			aceitarTermoObj.setPolitica_privacidade_id(politica_privacidade_id);

			aceitarTermosService.enviar(aceitarTermoObj);
		});

		checkBoxTermos = findViewById(R.id.checkConcordarTermos);
		checkBoxTermos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// Each listener checks the other box, so the button is enabled only while both are
				// checked at the same time.
				btnAceitar.setEnabled(checked && checkBoxCompartilhamento.isChecked());
			}
		});
		checkBoxTermos.setChecked(false);

		// Tapping the label text toggles the box, which fires the listener above and re-evaluates
		// the button.
		txtAceitoTermos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkBoxTermos.toggle();
			}
		});

		checkBoxCompartilhamento = findViewById(R.id.checkConcordarCompartilhamento);
		checkBoxCompartilhamento.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				btnAceitar.setEnabled(checked && checkBoxTermos.isChecked());
			}
		});
		checkBoxCompartilhamento.setChecked(false);

		txtAceitoCompartilhamento.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkBoxCompartilhamento.toggle();
			}
		});

		this.layItemList = findViewById(R.id.layItemList);
		this.scrollView = findViewById(R.id.layScroll);
		this.btnIrParaBottom = findViewById(R.id.btnIrParaBottom);
		this.layTermosDeUsoContainer = findViewById(R.id.layTermosDeUsoContainer);

		btnIrParaBottom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		// Hidden at first; the scroll listener below decides when to show it.
		btnIrParaBottom.hide();

		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// Shows the jump-to-bottom button once the user has scrolled past the middle of
				// the item list while the bottom of the terms container is not yet above the
				// viewport bottom. Example: list top 100 and height 800 give a threshold of 900 -
				// 400 = 500. With viewport 1000, container bottom 2000 and scrollY 600, dif = 2000
				// - 1600 = 400 and 600 > 500, so the button shows. At scrollY 400 it hides.
				int scrollScrollY = scrollView.getScrollY();
				int scrollViewHeight = scrollView.getHeight();
				int scrollContentHeight = layTermosDeUsoContainer.getBottom();

				int dif = scrollContentHeight - (scrollViewHeight + scrollScrollY);
				boolean passouDaMetade = scrollScrollY > layItemList.getBottom() - layItemList.getHeight() * 0.5;

				if (dif >= 0 && passouDaMetade) {
					btnIrParaBottom.show();
				} else {
					btnIrParaBottom.hide();
				}
			}
		});

		modoApenasLeitura = getIntent().getBooleanExtra(MODO_APENAS_LEITURA, false);

		// Applied after the listeners are wired, so it only hides views and does not remove their
		// behaviour.
		if(modoApenasLeitura) {
			usarModoLeitura();
		}

		// After a failed photo upload, a bottom sheet explains the error. Dismissing it closes the
		// screen with RESULT_OK but without the term ids.
		if(getIntent().hasExtra(EXTRA_MENSAGEM_ERRO_FOTO)) {
			ModalBottomSheet.show(this, getString(R.string.suaFotoNaoFoiSalva), getIntent().getStringExtra(EXTRA_MENSAGEM_ERRO_FOTO), false, new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setResult(RESULT_OK);
					voltar();
				}
			});
		}
	}

	public boolean isModoApenasLeitura() {
		return modoApenasLeitura;
	}

	public void usarModoLeitura() {
		// Hides both acceptance boxes, the accept button and the two explanatory texts, which
		// leaves only the document to read.
		for(View v : new View[]{layBoxAceiteTermos, layBoxAceiteCompartilhamento, btnAceitar, txtDescricao, txtImportanteLerPoliticaPrivacidade}) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Read-only screens were opened with a slide from the right, so they leave sliding right.
	 * Other screens slid up, so they leave sliding down.
	 */
	void voltar() {
		finish();

		if (isModoApenasLeitura()) {
			overridePendingTransition(R.anim.anim_slide_right, R.anim.anim_slide_exit_right);
		} else {
			overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_slide_down);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, and it is always consumed. Auto-repeated
		// events go to the superclass. Unless a result was set earlier, closing this way leaves
		// the default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (lockVoltar) {
				return true;
			} else {
				voltar();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shortest form: no result returned, no request code, no registration extras, no launcher.
	 */
	public static void abrirTelaDeTermosOuPolitica(Context from, ObterTermoAtualJson termo, boolean modoApenasLeitura, boolean lockVoltar, boolean isEtapaDeCadastro) {
		abrirTelaDeTermosOuPolitica(from, termo, modoApenasLeitura, lockVoltar, isEtapaDeCadastro, false, null, null, null, null);
	}

	public static void abrirTelaDeTermosOuPolitica(Context from, ObterTermoAtualJson termo, boolean modoApenasLeitura, boolean lockVoltar, boolean isEtapaDeCadastro, boolean retornarResultado, Integer requestCode, String cadastroNome, String cadastroValor, final ActivityResultLauncher<Intent> at) {
		abrirTelaDeTermosOuPolitica(from, termo, modoApenasLeitura, lockVoltar, isEtapaDeCadastro, retornarResultado, requestCode, cadastroNome, cadastroValor, null, at);
	}

	/**
	 * Stores the term as the shared instance before launching. termo is dereferenced here, so it
	 * must not be null. The terms-of-use screen is chosen only when both the terms id and its text
	 * are non-empty; otherwise the privacy policy screen opens.
	 */
	public static void abrirTelaDeTermosOuPolitica(Context from, ObterTermoAtualJson termo, boolean modoApenasLeitura, boolean lockVoltar, boolean isEtapaDeCadastro, boolean retornarResultado, Integer requestCode, String cadastroNome, String cadastroValor, String mensagemErro, final ActivityResultLauncher<Intent> at) {
		ObterTermoAtualJson.setInstance(termo);

		boolean isTermosDeUso = !Util.ehVazio(termo.getTermos_uso_id()) && !Util.ehVazio(termo.getTermos_uso());

		irParaTelaDeTermosOuPolitica(from, isTermosDeUso, modoApenasLeitura, lockVoltar, isEtapaDeCadastro, retornarResultado,
				requestCode, cadastroNome, cadastroValor, mensagemErro, at);
	}

	/**
	 * Login path: in the registration step without a returned result, so acceptance moves on to
	 * CadastroActivity carrying the name/value pair.
	 */
	public static void abrirTelaDeTermosOuPoliticaPeloLogin(Context from, ObterTermoAtualJson termo, String cadastroNome, String cadastroValor) {
		abrirTelaDeTermosOuPolitica(from, termo, false, false, true, false, null, cadastroNome, cadastroValor, null);
	}

	/**
	 * Registration step that returns the ids through the given launcher instead of opening
	 * CadastroActivity.
	 */
	public static void abrirTelaDeTermosOuPoliticaComResultLauncher(Context from, ObterTermoAtualJson termo, final ActivityResultLauncher<Intent> at) {
		abrirTelaDeTermosOuPolitica(from, termo, false, false, true, true, null, null, null, at);
	}

	/**
	 * Same as the launcher variant, but the error message makes the opened screen show the
	 * photo-error sheet straight away.
	 */
	public static void abrirTelaDeTermosOuPoliticaExibindoErroFotoComResultLauncher(Context from, ObterTermoAtualJson termo, String mensagemErro, final ActivityResultLauncher<Intent> at) {
		abrirTelaDeTermosOuPolitica(from, termo, false, false, true, true, null, null, null, mensagemErro, at);
	}

	/**
	 * Always opens the privacy policy screen, whatever the term holds.
	 */
	public static void abrirTelaPoliticaPrivacidade(Context from, ObterTermoAtualJson termo, boolean modoApenasLeitura, boolean lockVoltar, boolean isEtapaDeCadastro) {
		ObterTermoAtualJson.setInstance(termo);

		irParaTelaDeTermosOuPolitica(from, false, modoApenasLeitura, lockVoltar, isEtapaDeCadastro, false, null, null, null, null, null);
	}

	private static void irParaTelaDeTermosOuPolitica(Context from, boolean virParaTermosDeUso, boolean modoApenasLeitura,
													 boolean lockVoltar, boolean isEtapaDeCadastro, boolean retornarResultado, Integer requestCode,
													 String cadastroNome, String cadastroValor, String mensagemDeErro,
													 final ActivityResultLauncher<Intent> at) {
		// Chooses between the two activity classes; every other option travels as an extra read
		// back in inicializarView.
		Intent intent = new Intent(from, virParaTermosDeUso ? TermosDeUsoActivity.class : PoliticaPrivacidadeActivity.class);

		intent.putExtra(MODO_APENAS_LEITURA, modoApenasLeitura);
		intent.putExtra(LOCK_BOTAO_VOLTAR, lockVoltar);
		intent.putExtra(ETAPA_CADASTRO, isEtapaDeCadastro);
		intent.putExtra(RETORNAR_RESULTADO, retornarResultado);

		if (!Util.ehVazio(cadastroNome) && !Util.ehVazio(cadastroValor)) {
			intent.putExtra(EXTRA_LOGIN_CADASTRO_NOME, cadastroNome);
			intent.putExtra(EXTRA_LOGIN_CADASTRO_VALOR, cadastroValor);
		}

		if(!Util.ehVazio(mensagemDeErro)) {
			intent.putExtra(EXTRA_MENSAGEM_ERRO_FOTO, mensagemDeErro);
		}

		// Launch order: the result launcher wins. Next comes an Activity, with
		// startActivityForResult if a request code is given. A plain Context gets startActivity
		// with no custom transition.
		if(at != null) {
			at.launch(intent);
		} else if(from instanceof Activity) {
			Activity activity = (Activity)from;

			if(requestCode != null) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}

			// The opening animation pairs with the one voltar plays when the screen closes.
			if(modoApenasLeitura) {
				activity.overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			} else {
				activity.overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
			}
		} else {
			from.startActivity(intent);
		}
	}
}
