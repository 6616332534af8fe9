/*
 * Runs the post-ride driver rating screen, where the passenger picks a grade (bad, regular, very
 * good) or chooses not to rate, and may favorite or block the driver. onResume loads the ride
 * details, either from a static cached response or from DetalhesTaxistaService, and fills in name,
 * date, time, distance and photo. The checkbox handlers keep the grade and the favorite/block
 * choice in AvaliacaoSetupObj, saving it after each change. Sending chains two requests: the
 * rating first, then, only if a favorite/block box is checked, the relationship mark. After that
 * the activity finishes with RESULT_OK.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoRelacionamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.AvaliarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MarcarTaxistaObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.AvaliacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.AvaliarTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.DetalhesTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.MarcarTaxistaService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.Serializable;

public class AvaliarTaxistaActivity extends BaseFragmentActivity implements OnClickListener {

	//Variaveis globais
	private String solicitacaoID, taxistaID;

	/**
	 * Each check image keeps its checked state as a Boolean in its view tag, which the click logic
	 * reads after Util.atualizarCheckbox runs.
	 */
	private ImageView imgCheckNaoDesejoAvaliar, imgCheckRuim, imgCheckRegular, imgCheckMuitoBom, imgFoto, imgCheckAdicionarLista, imgCheckBloquearTaxista;
	private TextView txtNaoDesejoAvaliar, txtCheckRuim, txtCheckRegular, txtCheckMuitoBom, txtNome, txtData, txtTempo, txtDistancia, txtAdicionarLista, txtBloquearTaxista;
	private RelativeLayout layFavoritarTaxista;
	private Button btnEnviar;

	/**
	 * Created in onCreate on the UI thread, so service callbacks posted through it run on that
	 * thread and can touch views.
	 */
	private Handler handler;
	private DetalhesTaxistaService detalheService;
	/**
	 * Ride details from the last successful load, read by preencherCampos and preencherFoto.
	 */
	private DetalhesTaxistaObj.DetalhesTaxistaJson detalhes;
	private FcmConfigObj configObj;
	private ClienteSetupObj clienteObj;
	private AvaliacaoSetupObj avaliacaoObj;
	private FormaPagamentoSetupObj formaPagObj;
	private AvaliarTaxistaService avalService;
	private MarcarTaxistaService marcarService;
	/**
	 * Limits the authorization screen to the first resume of an e-ticket payment; every later
	 * resume loads the details instead.
	 */
	private Boolean firstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avaliacao);
		// The standard Intent extra keys are used here only as names for the request ID and the
		// driver ID.
		solicitacaoID = getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS);
		taxistaID = getIntent().getStringExtra(Intent.EXTRA_INTENT);
		if (Util.ehVazio(solicitacaoID) || Util.ehVazio(taxistaID)) {
			voltar();
		} else {
			handler = new Handler();
			configObj = FcmConfigObj.carregar(this);
			clienteObj = ClienteSetupObj.carregar(this);
			avaliacaoObj = AvaliacaoSetupObj.carregar(this);
			formaPagObj = FormaPagamentoSetupObj.carregar(this);
			inicializarView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume with e-ticket payment, details are not loaded yet; they load on the
		// resume that follows the return from AutorizacaoActivity.
		if (formaPagObj.isETicket() && firstTime) {
			Intent intent = new Intent(this, AutorizacaoActivity.class);
			startActivity(intent);
		} else {
			carregarDetalhes();
		}
		firstTime = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends the stored grade (1, 3 or 5) for this request, with an empty note. The callback
	 * ignores any error and always goes on to marcarTaxista, so a failed rating does not stop the
	 * relationship mark or the exit.
	 */
	private void gravarAvaliacao() {
		// The service and its callback are built once and reused if the user sends again.
		if (avalService == null)
			avalService = new AvaliarTaxistaService(this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							marcarTaxista();
						}
					});
				}
			});

		AvaliarTaxistaObj obj = new AvaliarTaxistaObj();
		obj.setUser_id(configObj.getToken());

		AvaliarTaxistaObj.DadosAvaliacao dadosAval = obj.new DadosAvaliacao();
		dadosAval.setAvaliacao(String.valueOf(avaliacaoObj.getNota()));
		dadosAval.setCliente_id(clienteObj.getClienteID());
		dadosAval.setId(solicitacaoID);
		dadosAval.setObservacao_avaliacao("");
		dadosAval.setTaxista_id(taxistaID);
		obj.setSolicitacao(dadosAval);
		avalService.setShowProgress(true);
		avalService.enviar(obj);
	}

	/**
	 * Sends a favorite or block mark only when the stored checked flag is true; otherwise it just
	 * leaves. The callback leaves whatever the outcome.
	 */
	private void marcarTaxista() {
		if (!avaliacaoObj.getChecked()) {
			voltar();
			return;
		}

		if (marcarService == null)
			marcarService = new MarcarTaxistaService(this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							voltar();
						}
					});
				}
			});

		MarcarTaxistaObj obj = new MarcarTaxistaObj();
		obj.setUser_id(configObj.getToken());
		obj.setTaxista_id(taxistaID);
		obj.setCliente_id(clienteObj.getClienteID());
		// Grade 1 (bad, with block checked) maps to BLOQUEADO, and any higher grade maps to
		// FAVORITO. In practice that is 5 with add-to-list checked, since the regular branch
		// always clears the flag.
		obj.setTipo_relacionamento(avaliacaoObj.getNota() < 2 ? TipoRelacionamentoEnum.BLOQUEADO.getData() : TipoRelacionamentoEnum.FAVORITO.getData());
		marcarService.setShowProgress(true);
		marcarService.enviar(obj);
	}

	private void inicializarView() {
		Typeface medium = Util.getCustomFontMedium(this), bold = Util.getCustomFontBold(this);
		// The bold font's style flags are applied to the medium typeface, so these fields are
		// drawn as a bold variant of the medium font.
		int isBold = bold.getStyle();

		txtAdicionarLista = findViewById(R.id.txtAdicionarLista);
		txtBloquearTaxista = findViewById(R.id.txtBloquearTaxista);
		txtAdicionarLista.setTypeface(medium);
		txtBloquearTaxista.setTypeface(medium);
		if (Util.isMotoTaxi(this)) {
			txtBloquearTaxista.setText(R.string.moto_bloquearTaxista);
		} else if (Util.isTaxiExecutivo(this)){
			txtBloquearTaxista.setText(R.string.carro_bloquearTaxista);
		}

		txtDistancia = findViewById(R.id.txtDistancia);
		txtTempo = findViewById(R.id.txtTempo);
		txtData = findViewById(R.id.txtData);
		txtNome = findViewById(R.id.txtNome);
		txtDistancia.setTypeface(medium, isBold);
		txtTempo.setTypeface(medium, isBold);
		txtData.setTypeface(medium, isBold);
		txtNome.setTypeface(medium, isBold);

		layFavoritarTaxista = findViewById(R.id.layFavoritarTaxista);
		imgCheckAdicionarLista = findViewById(R.id.imgCheckAdicionarLista);
		imgCheckAdicionarLista.setOnClickListener(this);
		// Every check image starts with a Boolean.FALSE tag. The identity comparisons (==) in
		// configurarCheckboxes depend on this, since autoboxed booleans are always the
		// Boolean.TRUE/FALSE constants.
		imgCheckAdicionarLista.setTag(false);
		TextView adicionarLista = findViewById(R.id.txtAdicionarLista);
		adicionarLista.setTypeface(medium);
		adicionarLista.setOnClickListener(labelClick);

		imgCheckBloquearTaxista = findViewById(R.id.imgCheckBloquearTaxista);
		imgCheckBloquearTaxista.setOnClickListener(this);
		imgCheckBloquearTaxista.setTag(false);
		txtBloquearTaxista.setOnClickListener(labelClick);

		imgCheckNaoDesejoAvaliar = findViewById(R.id.imgCheckNaoDesejoAvaliar);
		imgCheckNaoDesejoAvaliar.setOnClickListener(this);
		imgCheckNaoDesejoAvaliar.setTag(false);
		imgCheckRuim = findViewById(R.id.imgCheckRuim);
		imgCheckRuim.setOnClickListener(this);
		imgCheckRuim.setTag(false);
		imgCheckRegular = findViewById(R.id.imgCheckRegular);
		imgCheckRegular.setOnClickListener(this);
		imgCheckRegular.setTag(false);
		imgCheckMuitoBom = findViewById(R.id.imgCheckMuitoBom);
		imgCheckMuitoBom.setOnClickListener(this);
		imgCheckMuitoBom.setTag(false);
		// Resets the grade and flag that AvaliacaoSetupObj may still hold from an earlier rating.
		// A grade of -1 is what makes the send button ask for a choice.
		avaliacaoObj.setNota(-1);
		avaliacaoObj.setChecked(false);

		txtCheckMuitoBom = findViewById(R.id.txtCheckMuitoBom);
		txtCheckMuitoBom.setOnClickListener(labelClick);
		txtCheckRegular = findViewById(R.id.txtCheckRegular);
		txtCheckRegular.setOnClickListener(labelClick);
		txtCheckRuim = findViewById(R.id.txtCheckRuim);
		txtCheckRuim.setOnClickListener(labelClick);
		txtNaoDesejoAvaliar = findViewById(R.id.txtNaoDesejoAvaliar);
		txtNaoDesejoAvaliar.setOnClickListener(labelClick);
		txtCheckMuitoBom.setTypeface(medium);
		txtCheckRegular.setTypeface(medium);
		txtCheckMuitoBom.setTypeface(medium);
		txtCheckRuim.setTypeface(medium);
		txtNaoDesejoAvaliar.setTypeface(medium);

		Button btnVoltar = findViewById(R.id.btnBackHeader);
		btnVoltar.setVisibility(View.GONE);
		TextView txtHeader = findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.avaliacao);

		btnEnviar = findViewById(R.id.btnEnviar);
		Typeface font = Util.getCustomFontBold(this);
		btnEnviar.setTypeface(font);
		StyleUtil.drawThemeColoredButton(this, btnEnviar);
		btnEnviar.setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any tag other than Boolean.FALSE on "não desejo avaliar" counts as a skip,
					// which leaves without sending anything.
					if (Boolean.FALSE.equals(imgCheckNaoDesejoAvaliar.getTag())) {
						if (avaliacaoObj.getNota() < 0) {
							Util.showMessageAviso(AvaliarTaxistaActivity.this, R.string.escolhaumaopcao);
							return;
						}
						gravarAvaliacao();
					} else {
						voltar();
					}
				}
			}

		);

		imgFoto = findViewById(R.id.imgFoto);
		// Runs the very-good branch once at start, so the screen opens with grade 5 stored and
		// saved.
		configurarCheckboxes(imgCheckMuitoBom);
	}

	/**
	 * Builds the details service once. Its callback shows the details on success, or shows the
	 * error and leaves when the user dismisses the message.
	 */
	private void carregarDetalhes() {
		if (detalheService == null)
			detalheService = new DetalhesTaxistaService(this, new ICallback() {
				@Override
				public void callback(String msgErro, Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Success needs all three: no error message, a response, and its
							// success flag.
							if (Util.ehVazio(msgErro) && resposta != null && ((DetalhesTaxistaObj) resposta).isSuccess()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										prepararPreenchimento(((DetalhesTaxistaObj) resposta).getResponse());
									}
								});
							} else {
								Util.showMessageAviso(AvaliarTaxistaActivity.this, msgErro, new ICallback() {
									@Override
									public void callback(String msgErro, Serializable resposta) {
										voltar();
									}
								});
							}
						}
					});
				}
			});

		// A cached static response skips the network call, so every resume after the first reuses
		// it.
		if (DetalhesTaxistaObj.getStaticResponse() == null) {
			DetalhesTaxistaObj dto = new DetalhesTaxistaObj();
			dto.setCliente_id(clienteObj.getClienteID());
			dto.setId(solicitacaoID);
			dto.setUser_id(configObj.getToken());
			detalheService.enviar(dto);
		} else {
			prepararPreenchimento(DetalhesTaxistaObj.getStaticResponse());
		}
	}

	private void prepararPreenchimento(DetalhesTaxistaObj.DetalhesTaxistaJson dt) {
		detalhes = dt;
		preencherCampos();
		preencherFoto();
	}

	private void preencherCampos() {
		txtNome.setText(detalhes.getTaxista().getNome());

		// A missing relationship counts as not favorite.
		Boolean isFavorito = detalhes.getTaxista().getRelacionamentoCliente() != null ? TipoRelacionamentoEnum.isFavorito(detalhes.getTaxista().getRelacionamentoCliente().getTipo_relacionamento()) : false;
		// The favorite/block area is hidden when the driver is already a favorite or the client
		// may not choose drivers, so neither box can be ticked then.
		if (isFavorito || !clienteObj.getPermiteSelecaoTaxista()) {
			layFavoritarTaxista.setVisibility(View.GONE);
		}

		String texto = Util.getDataFormatada(detalhes.getInicio_corrida());
		if (!Util.ehVazio(texto)) {
			// Keeps only the first 10 characters of the formatted date, which drops whatever the
			// format adds after them.
			txtData.setText(texto.substring(0, 10));
		} else {
			txtData.setText(" - ");
		}

		texto = getString(R.string.tempo_total_de) + " " + Util.calcularTempoTotal(this, detalhes.getInicio_corrida(), detalhes.getFinal_corrida());
		txtTempo.setText(texto);

		try {
			Double kmPercorrido = detalhes.getDistancia_percorrida_km();
			String kmStr = Util.formatarKilometragem(kmPercorrido);
			// Below 1 km the label uses the meters string, otherwise the km string. For example,
			// 0.4 gets the meters label and 2.5 gets the km label, each followed by the
			// "percorridos" text.
			String trailling = (kmPercorrido < 1) ? (getResources().getString(R.string.passageiro_m) + " " + getString(R.string.percorridos)) : (getResources().getString(R.string.passageiro_km) + " " + getString(R.string.percorridos));
			kmStr = kmStr + " " + trailling;
			txtDistancia.setText(kmStr);
		} catch (Exception ex) {
			txtDistancia.setText("");
		}
	}

	private void preencherFoto() {
		// No face photo ID means no photo is shown at all, even when a URL is present.
		if (Util.ehVazio(detalhes.getTaxista().getFoto_rosto_id())) {
			return;
		}

		String url = detalhes.getTaxista().getFoto_rosto_url();
		if (Util.ehVazio(url)) {
			// With no direct URL, a URL is built from the photo ID.
			url = Util.getFotoUrlPeloId(this, detalhes.getTaxista().getFoto_rosto_id());
		}
		// Glide refuses to start a load for a destroyed activity, so the check avoids a late load
		// after the screen has closed.
		if (!Util.ehVazio(url) && !isDestroyed()) {
			Glide.with(this)
					.asDrawable()
					.load(url)
					.into(new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
							imgFoto.setImageDrawable(resource);
						}

						@Override
						public void onLoadCleared(Drawable placeholder) {
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		configurarCheckboxes(v);
	}

	/**
	 * Lets each text label act like its check image. The favorite and block labels respond only
	 * while their images are enabled.
	 */
	private OnClickListener labelClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.txtCheckMuitoBom) {
				configurarCheckboxes(imgCheckMuitoBom);
			}
			if (v.getId() == R.id.txtCheckRegular) {
				configurarCheckboxes(imgCheckRegular);
			}
			if (v.getId() == R.id.txtCheckRuim) {
				configurarCheckboxes(imgCheckRuim);
			}
			if (v.getId() == R.id.txtNaoDesejoAvaliar) {
				configurarCheckboxes(imgCheckNaoDesejoAvaliar);
			}
			if (v.getId() == R.id.txtAdicionarLista) {
				if (imgCheckAdicionarLista.isEnabled()) {
					configurarCheckboxes(imgCheckAdicionarLista);
				}
			}
			if (v.getId() == R.id.txtBloquearTaxista) {
				if (imgCheckBloquearTaxista.isEnabled()) {
					configurarCheckboxes(imgCheckBloquearTaxista);
				}
			}
		}
	};

	/**
	 * Updates one check image through Util.atualizarCheckbox, then applies the rules between
	 * choices. The three grades and "não desejo avaliar" exclude each other, add-to-list goes with
	 * very good, and block goes with bad. Some branches call back into this method, and each call
	 * saves AvaliacaoSetupObj at its end.
	 */
	private void configurarCheckboxes(View v) {
		Util.atualizarCheckbox(this, (ImageView) v);

		switch (v.getId()) {
			case R.id.imgCheckNaoDesejoAvaliar:
				updateTextStyle(txtNaoDesejoAvaliar, (Boolean) v.getTag());
				// Skipping clears every other box but leaves the stored grade as it was; the send
				// button checks only the skip tag.
				clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRegular, imgCheckRuim, imgCheckBloquearTaxista);
				setNormalTextStyle(txtCheckMuitoBom, txtAdicionarLista, txtCheckRegular, txtCheckRuim, txtBloquearTaxista);
				break;
			case R.id.imgCheckRuim:
				updateTextStyle(txtCheckRuim, (Boolean) v.getTag());
				// Block is not cleared here, since it belongs with bad.
				clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRegular, imgCheckNaoDesejoAvaliar);
				avaliacaoObj.setNota(1);
				avaliacaoObj.setChecked(imgCheckBloquearTaxista.getTag() == Boolean.TRUE);
				// If bad was just unchecked while block is checked, block is processed too, which
				// unchecks it and sets the flag false.
				if (v.getTag() == Boolean.FALSE && imgCheckBloquearTaxista.getTag() == Boolean.TRUE)
					configurarCheckboxes(imgCheckBloquearTaxista);
				setNormalTextStyle(txtCheckMuitoBom, txtAdicionarLista, txtCheckRegular, txtNaoDesejoAvaliar);
				break;
			case R.id.imgCheckRegular:
				updateTextStyle(txtCheckRegular, (Boolean) v.getTag());
				// Regular clears both the favorite and block boxes, so its flag is always false.
				clearCheckedViews(imgCheckMuitoBom, imgCheckAdicionarLista, imgCheckRuim, imgCheckBloquearTaxista, imgCheckNaoDesejoAvaliar);
				avaliacaoObj.setNota(3);
				avaliacaoObj.setChecked(false);
				setNormalTextStyle(txtCheckMuitoBom, txtAdicionarLista, txtCheckRuim, txtBloquearTaxista, txtNaoDesejoAvaliar);
				break;
			case R.id.imgCheckMuitoBom:
				updateTextStyle(txtCheckMuitoBom, (Boolean) v.getTag());
				// Add-to-list is kept, since it belongs with very good.
				clearCheckedViews(imgCheckRegular, imgCheckRuim, imgCheckBloquearTaxista, imgCheckNaoDesejoAvaliar);
				avaliacaoObj.setNota(5);
				avaliacaoObj.setChecked(imgCheckAdicionarLista.getTag() == Boolean.TRUE);
				if (v.getTag() == Boolean.FALSE && imgCheckAdicionarLista.getTag() == Boolean.TRUE) {
					configurarCheckboxes(imgCheckAdicionarLista);
				}
				setNormalTextStyle(txtCheckRegular, txtCheckRuim, txtBloquearTaxista, txtNaoDesejoAvaliar);
				break;

			case R.id.imgCheckAdicionarLista:
				// The stored flag follows this box directly. For example, checking it while very
				// good is unchecked sets the flag true. The recursive call then checks very good,
				// stores grade 5 and copies the TRUE flag again.
				avaliacaoObj.setChecked((Boolean) v.getTag());
				updateTextStyle(txtAdicionarLista, (Boolean) v.getTag());
				if (v.getTag() == Boolean.TRUE && imgCheckMuitoBom.getTag() == Boolean.FALSE) {
					configurarCheckboxes(imgCheckMuitoBom);
				}
				break;
			case R.id.imgCheckBloquearTaxista:
				avaliacaoObj.setChecked((Boolean) v.getTag());
				updateTextStyle(txtBloquearTaxista, (Boolean) v.getTag());
				// Checking block while bad is unchecked selects bad as well, which stores grade 1.
				// Bad's own branch then copies block's TRUE tag into the flag.
				if (v.getTag() == Boolean.TRUE && imgCheckRuim.getTag() == Boolean.FALSE) {
					configurarCheckboxes(imgCheckRuim);
				}
				break;
		}
		avaliacaoObj.salvar(this);
	}

	/**
	 * Forces each given image to unchecked through Util.definirCheckbox, without running this
	 * class's selection rules for it.
	 */
	private void clearCheckedViews(ImageView... imgs) {
		for (ImageView img : imgs) {
			Util.definirCheckbox(this, img, false);
		}
	}

	private void setNormalTextStyle(TextView... txts) {
		for (TextView txt : txts) {
			txt.setTextColor(getResources().getColor(R.color.font_color_three));
			txt.setTypeface(Util.getCustomFontMedium(this));
		}
	}

	/**
	 * Checked labels use the theme primary color and the bold-styled medium font; unchecked ones
	 * go back to the default color and the plain medium font.
	 */
	private void updateTextStyle(TextView txt, boolean checked) {
		if (checked) {
			txt.setTextColor(StyleUtil.getThemeColorPrimary(this));
			txt.setTypeface(Util.getCustomFontMedium(this), Util.getCustomFontBold(this).getStyle());
		} else {
			txt.setTextColor(getResources().getColor(R.color.font_color_three));
			txt.setTypeface(Util.getCustomFontMedium(this));
		}
	}

	/**
	 * Every exit path comes here: skipping, sending, a details error or invalid extras. The caller
	 * always gets RESULT_OK, so it cannot tell a submitted rating from a skip.
	 */
	private void voltar() {
		setResult(RESULT_OK);
		finish();
	}

}
