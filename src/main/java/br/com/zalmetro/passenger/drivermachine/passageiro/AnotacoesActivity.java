/*
 * Edits a note held in an AvaliacaoSetupObj. The stored note is loaded into the text field when
 * the screen is created, and the back button writes the trimmed text back and saves it before
 * closing. A single global-layout pass sizes the main layout to the display width and to the
 * display height minus the nav bar height and 10 pixels. Resume and pause set CheckApp's running
 * flag on and off.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;

/**
 * Activity para criar uma anotação
 */
public class AnotacoesActivity extends BaseFragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

	private EditText edtAnotacoes;
	private View imgNavBar;
	private RelativeLayout relativeLayout;
	/**
	 * Set after the first layout pass so the resize runs only once, even though the listener stays
	 * registered and keeps firing.
	 */
	private boolean hitted;
	private AvaliacaoSetupObj avaliacaoObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.anotacoes);

		// Loaded before the view setup so the saved note can be put in the field straight after.
		avaliacaoObj = AvaliacaoSetupObj.carregar(this);

		inicializaView();
		edtAnotacoes.setText(avaliacaoObj.getAnotacao());
	}

	@Override
	public void onResume() {
		super.onResume();
		CheckApp.setRunning(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		CheckApp.setRunning(false);
	}

	private void inicializaView() {
		this.edtAnotacoes = (EditText) findViewById(R.id.edtAnotacoes);

		Button btnVoltar = (Button) findViewById(R.id.btnBackHeader);
		btnVoltar.setText(R.string.voltar);
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text replaces the stored note even when empty, and is saved before
				// finish.
				avaliacaoObj.setAnotacao(edtAnotacoes.getText().toString().trim());
				avaliacaoObj.salvar(AnotacoesActivity.this);
				finish();
			}
		});
		imgNavBar = (View) findViewById(R.id.imgNavbar);

		Button btnContinuar = (Button) findViewById(R.id.btnContinueHeader);
		btnContinuar.setVisibility(View.GONE);

		this.relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		// The resize waits for a layout pass because the nav bar has no measured height before
		// then.
		this.relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {

		if (hitted)
			return;

		FrameLayout.LayoutParams params;
		Display display = (Display) getWindowManager().getDefaultDisplay();
		int height = display.getHeight();

		// For example, a display height of 1920 and a nav bar of 150 give a layout height of 1920
		// - 150 - 10 = 1760.
		int imgNavbarHeight = this.imgNavBar.getHeight();
		params = new FrameLayout.LayoutParams(
				display.getWidth(),
				height - imgNavbarHeight - 10
		);

		this.relativeLayout.setLayoutParams(params);
		hitted = true;

	}
}
