/*
 * Lets the passenger pick a location by panning a map under a fixed centre pin, then turns the
 * camera target into an address shown in a text snippet. inicializarView builds
 * objEnderecoEscolhido either from the autocomplete search result or from the intent or a stop of
 * the saved request. inicializarMapa runs a first lookup and adds camera listeners that hide the
 * confirm button while moving and wait one second after the camera settles before looking up
 * again. carregarEndereco allows one lookup at a time through the carregandoEndereco and refresh
 * flags, and inicializando (set in onResume) makes the first pass move the camera instead of
 * reading it. A heart button saves or deletes the address as a favourite through two services.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaEnderecosObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import java.io.Serializable;

public class LocalizacaoAtualActivity extends MapControllerActivity {
	/**
	 * Address taken from the intent extra or from a stop of the request; only the non-autocomplete
	 * path fills it, and its data is then copied into objEnderecoEscolhido.
	 */
	protected EnderecoObj objEnderecoOriginal;
	/**
	 * Working address from EnderecoObj.getInstanceSearch(true); the camera listeners and lookups
	 * update its coordinates, and the favourite button acts on it.
	 */
	protected EnderecoObj objEnderecoEscolhido;
	private ImageView centerView;
	/**
	 * Snippet text. When empty, mostrarBalaoEndereco builds it from objEnderecoEscolhido; a preset
	 * message such as the updating or unavailable text is shown as it stands.
	 */
	private String enderecoUsuario = "";
	/**
	 * Id part of the '#'-separated saved-address marker; onResume clears it.
	 */
	private String idMeuEndereco = "";
	/**
	 * Nickname of a saved address; each camera idle clears it and mostrarBalaoEndereco sets it
	 * again.
	 */
	private String apelido;
	/**
	 * True while a reverse lookup is running; a call to carregarEndereco in that time only sets
	 * refresh.
	 */
	private boolean carregandoEndereco = false;
	protected Button btnBack;
	protected Button btnRefinar;
	protected Button btnContinue;
	protected TextView txtHeader;
	private View layButton;

	private FcmConfigObj configObj;
	private ClienteSetupObj clienteObj;

	// Background Layout
	private RelativeLayout layLocalizacao;
	private TextView mSnippet;

	private TratarEnderecoService tratarMeuEnderecoService;
	private ExcluirEnderecoService excluirMeuEnderecoService;

	/**
	 * Delayed lookup used by the camera idle listener; removing it before posting it again means
	 * only the last idle within one second starts a lookup.
	 */
	private Runnable carregarEndrRunnable = new Runnable() {
		@Override
		public void run() {
			carregarEndereco();
		}
	};

	/**
	 * Coordinates being resolved; carregarEndereco rebuilds it on every call, before the in-flight
	 * check, so a pending callback reads the newest value.
	 */
	private GPSDataObj gpsUsuario;
	/**
	 * Coordinates of the last lookup started; if gpsUsuario matches it and address text exists,
	 * the lookup is skipped.
	 */
	private GPSDataObj ultimoGPS;
	private double latitude;
	private double longitude;
	/**
	 * True from onResume until the first address is shown; while true, the camera target is not
	 * read and the move listeners leave the confirm button alone.
	 */
	private boolean inicializando;
	// verifica se deve refazer a busca após terminar a consulta do endereço
	private boolean refresh = false;
	private TextView txtTitle;
	private ImageButton btnFavoritar;
	/**
	 * Tracks the state of the confirm layout so each fade runs only on a real change of state.
	 */
	boolean buttonHidden = false;
    private boolean fromAddressAutocomplete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.needGPS = false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.localizacaoatualpassageiro);
	}

	@Override
	protected void inicializarView() {
		super.inicializarView();
		this.txtHeader = (TextView) findViewById(R.id.txtHeader);
		configObj = FcmConfigObj.carregar(this);
		clienteObj = ClienteSetupObj.carregar(this);
        // Two sources: with the autocomplete extra the working object copies the search instance;
        // otherwise prepararObjEnderecoComum loads it from the intent or a stop.
        objEnderecoEscolhido = EnderecoObj.getInstanceSearch(true);
        fromAddressAutocomplete = getIntent().getBooleanExtra("br.com.zalmetro.passenger.drivermachine.autocomplete",false);
		if (fromAddressAutocomplete) {
            objEnderecoEscolhido.copyDataFrom(EnderecoObj.getInstanceSearch());
        }
		else {
			prepararObjEnderecoComum();
		}

		// Missing coordinates become 0,0 so the GPSDataObj built below and the later position
		// comparisons always get numbers.
		if(objEnderecoEscolhido.getLat()==null || objEnderecoEscolhido.getLng()==null)
		{
			Util.log("objEnderecoEscolhido vazio");
			objEnderecoEscolhido.setLat((double)0);
			objEnderecoEscolhido.setLng((double)0);
		}

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// Only an origin is moved to the device GPS position, and only when that position is
		// valid; stops and destinations keep their stored coordinates.
		if (objEnderecoEscolhido.isEnderecoOrigem()){
			this.txtHeader.setText(R.string.localizacaoAtual);
			this.txtTitle.setText(R.string.localizacaoAtual);

			this.gpsUsuario = this.locRet.getCurrentGPSData(true);
			if(!Util.invalidPosition(this.gpsUsuario)){
				objEnderecoEscolhido.setLat(this.gpsUsuario.getLatitude());
				objEnderecoEscolhido.setLng(this.gpsUsuario.getLongitude());
			}
		} else if (objEnderecoEscolhido.isEnderecoParada()) {
			this.txtHeader.setText(R.string.localizacaoPontoDeParada);
			this.txtTitle.setText(R.string.localizacaoPontoDeParada);
		} else {
			this.txtHeader.setText(R.string.localizacaoDestino);
			this.txtTitle.setText(R.string.localizacaoDestino);
		}
		// Seeding ultimoGPS with the start coordinates lets the first carregarEndereco see no
		// movement and, if address text exists, skip the network lookup.
		this.ultimoGPS = new GPSDataObj(this.objEnderecoEscolhido.getLng(), this.objEnderecoEscolhido.getLat());

		// Background Layout
		layLocalizacao = (RelativeLayout) findViewById(R.id.layLocalizacao);

		// Botão escolher
		layButton = (View) findViewById(R.id.layButton);
		this.mSnippet = (TextView) findViewById(R.id.txtSnippet);
		txtTitle.setTypeface(Util.getCustomFontNextCondensedHeavy(LocalizacaoAtualActivity.this));
		mSnippet.setTypeface(Util.getCustomFontMedium(LocalizacaoAtualActivity.this));
		this.btnRefinar = (Button) findViewById(R.id.btnRefinar);
		StyleUtil.drawThemeColoredButton(this, this.btnRefinar);
		this.btnRefinar.setTypeface(Util.getCustomFontBold(LocalizacaoAtualActivity.this));
		this.btnRefinar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String label;
				// Any address that is not an origin, stops included, is logged with the "destino"
				// label.
				if(objEnderecoEscolhido.isEnderecoOrigem()) {
					label = "origem";
				} else  {
					label = "destino";
				}
				AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_localizacao), getString(R.string.fa_buscar_endereco_click, label), getString(R.string.fa_reposicionamento_label), null);

				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
			}
		});

		// Botão Voltar
		this.btnBack = (Button) findViewById(R.id.btnBackHeader);
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(Activity.RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
			}
		});

		// Botão Continuar
		this.btnContinue = (Button) findViewById(R.id.btnContinueHeader);
		ViewGroup incHeader = (ViewGroup) findViewById(R.id.incHeader);
		incHeader.bringToFront();

		this.btnFavoritar = (ImageButton) findViewById(R.id.imgFavoritar);
		// The listener keeps this same object, so a click acts on whatever coordinates and data it
		// holds at that moment.
		this.btnFavoritar.setOnClickListener(favoriteListener(this.objEnderecoEscolhido));
		verificarEnderecoFavorito(this.objEnderecoEscolhido,this.btnFavoritar);

	}

	/*
	Prepara o endereço escolhido a partir do intent ou da parada informada
	 */
	private void prepararObjEnderecoComum() {

		this.objEnderecoOriginal = (EnderecoObj)getIntent().getSerializableExtra(Intent.EXTRA_INTENT);

		//caso for parada , substituir objEndereco da activity
		NovaSolicitacaoSetupObj novaSolicitacaoObj = NovaSolicitacaoSetupObj.carregar(this);
		// Stop index, -1 when absent; a value of 0 or more replaces the intent address with that
		// stop from the saved request setup.
		int internalId = getIntent().getIntExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", -1);
		if(internalId>=0)  {
			this.objEnderecoOriginal = novaSolicitacaoObj.getParada(internalId);
		}
		// A null or invalid address falls back to a new stop-typed object filled from the
		// request's origin, so objEnderecoEscolhido always receives data.
		if (this.objEnderecoOriginal==null || Util.invalidPosition(this.objEnderecoOriginal)) {
            this.objEnderecoOriginal = new EnderecoObj();
            this.objEnderecoOriginal.setTipoEnderecoParada();
            this.objEnderecoOriginal.copyDataFrom(novaSolicitacaoObj.getEnderecoOrigem());

        }
		this.objEnderecoEscolhido.copyDataFrom(this.objEnderecoOriginal);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 returns a favourite chosen from a list as an EnderecoJson in the
		// EXTRA_INTENT extra.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			ListaEnderecosObj.EnderecoJson endrFavoritarEscolhido = (ListaEnderecosObj.EnderecoJson)data.getSerializableExtra(Intent.EXTRA_INTENT);
			montarEndereco(endrFavoritarEscolhido);
			// Marking the address new and syncing ultimoGPS lets the next initializing pass of
			// carregarEndereco show this address as it stands instead of looking it up again.
			this.objEnderecoEscolhido.setNovo(true);
			this.ultimoGPS.setLatitude(this.objEnderecoEscolhido.getLat());
			this.ultimoGPS.setLongitude(this.objEnderecoEscolhido.getLng());
		}
	}

	/**
	 * Método para montar Objeto Endereço
	 * @param endereco
	 */
	private void montarEndereco(ListaEnderecosObj.EnderecoJson endereco) {
		EnderecoObj mEnderecoObj = this.objEnderecoEscolhido;
		mEnderecoObj.setApelido(endereco.getApelido());
		this.apelido = endereco.getApelido();
		mEnderecoObj.setBairro(endereco.getBairro());
		mEnderecoObj.setCep(endereco.getCep());
		mEnderecoObj.setComplemento(endereco.getComplemento());
		// Street and number both come from the same raw address string: the number is stripped for
		// the street and extracted on its own for numero, while endereco gets the longer display
		// form.
		mEnderecoObj.setLogradouro(Util.retirarNumeroEndereco(endereco.getEndereco()));
		mEnderecoObj.setEndereco(endereco.getEnderecoMaiorParaVisualizar());
		mEnderecoObj.setNumero(Util.retornarNumeroEndereco(endereco.getEndereco()));
		mEnderecoObj.setLat(endereco.getLat());
		mEnderecoObj.setLng(endereco.getLng());
		mEnderecoObj.setProvider("historico");
		Util.log("montarEndereco: "+endereco.getLat()+", "+endereco.getLng()+"\n"+endereco.getEndereco());
		// City and state come from the flat name fields when a city name is present, otherwise
		// from the nested cidade object and its uf.
		if(!Util.ehVazio(endereco.getNomeCidade()))
		{
			mEnderecoObj.setCidade(endereco.getNomeCidade());
			mEnderecoObj.setUf(endereco.getNomeUf());
		}
		else
		{
			mEnderecoObj.setCidade(endereco.getCidade().getNome_cidade());
			mEnderecoObj.setUf(endereco.getCidade().getUf().getSigla());
		}

	}

	@Override
	protected void inicializarMapa() {
		super.inicializarMapa();

        // First load; with inicializando set, it moves the camera to the stored coordinates rather
        // than reading the camera.
        carregarEndereco();

		getGoogleMapController().setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

			@Override
			public void onCameraIdle() {
				// Once initialized, a camera that settles away from the last resolved point hides
				// the confirm button; every idle then restarts the one-second wait, so an idle at
				// 0 s followed by another at 0.7 s gives a single lookup at 1.7 s.
				if (!inicializando && gpsUsuario != null && !gpsUsuario.equalsLatLng(getGoogleMapController().getCameraPosition().target)) {
					handler.post(new Runnable() {
						public void run() {
							exibirBotaoConfirmar(false);
						}
					});
				}
				handler.removeCallbacks(carregarEndrRunnable);
				apelido = "";
				handler.postDelayed(carregarEndrRunnable, 1000);
			}
		});

		getGoogleMapController().setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {

			@Override
			public void onCameraMoveStarted(int reason) {
				if (!inicializando) {
					exibirBotaoConfirmar(false);
				}
			}
		});


		// The pin is a plain ImageView centred in the layout, not a map marker, so it stays still
		// while the map pans and the position used is the camera target.
		this.centerView = new ImageView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.centerView.setLayoutParams(layoutParams);
	    this.centerView.setImageResource(R.drawable.user_pin);
	    this.layLocalizacao.addView(this.centerView);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume restarts the initializing pass and marks the address new, so existing
		// address text can be shown without a lookup.
		this.idMeuEndereco = "";
		this.inicializando = true;
		this.objEnderecoEscolhido.setNovo(true);
		CheckApp.setRunning(true);
	}

	// Oculta o progresso dos serviços quando a activity estiver em segundo plano
	@Override
	public void onPause() {
		super.onPause();

		// The services exist only after a favourite action, so each is checked for null before its
		// progress is hidden.
		if(this.tratarMeuEnderecoService != null) {
			this.tratarMeuEnderecoService.hideProgress();
		}
		if(this.excluirMeuEnderecoService != null) {
			this.excluirMeuEnderecoService.hideProgress();
		}
		CheckApp.setRunning(false);
	}

	private void carregarEndereco() {
		// Cleared first; only a call that arrives while this lookup is pending sets it again.
		this.refresh = false;
		this.objEnderecoEscolhido.setFromGPS(false);

		// The camera target is read only after initializing, because during it the camera has not
		// yet been moved to the stored coordinates.
		if(!this.inicializando) {
			this.latitude = getGoogleMapController().getCameraPosition().target.latitude;
			this.longitude = getGoogleMapController().getCameraPosition().target.longitude;
			this.objEnderecoEscolhido.setLat(this.latitude);
			this.objEnderecoEscolhido.setLng(this.longitude);
		}
		this.gpsUsuario = new GPSDataObj(this.objEnderecoEscolhido.getLng(), this.objEnderecoEscolhido.getLat());

		if(inicializando)
		{
			// The camera move is posted to the handler at zoom 18; this runnable runs before the
			// one below, so inicializando turns false only after the move.
			handler.post(new Runnable() {
				@Override
				public void run() {

					getGoogleMapController().moveCamera(CameraUpdateFactory.newLatLngZoom(LocalizacaoAtualActivity.this.gpsUsuario.getLatLng(), 18F));
				}
			});

			// Verifica se é um novo Endereço e exibe
			if(this.objEnderecoEscolhido.isNovo() && !Util.ehVazio(this.objEnderecoEscolhido.getEndereco())) {
				this.objEnderecoEscolhido.setNovo(false);
				this.enderecoUsuario = "";
				handler.post(new Runnable() {
					@Override
					public void run() {
						mostrarBalaoEndereco();
						exibirBotaoConfirmar(true);
						inicializando = false;
					}
				});
				return;
			}
		}

		// While a lookup runs, the snippet shows the updating text and refresh asks the pending
		// callback to run again with the latest camera position.
		if (this.carregandoEndereco) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					enderecoUsuario = getResources().getString(R.string.atualizando);
					mostrarBalaoEndereco();
					refresh = true;
				}
			});
			return;
		}

		this.carregandoEndereco = true;
		this.enderecoUsuario = "";

		// Same point as the last lookup and text already present: nothing to fetch; the snippet is
		// only shown if this is still the initializing pass.
		if(this.gpsUsuario.equalsLatLng(this.ultimoGPS.getLatLng()) && !Util.ehVazio(this.objEnderecoEscolhido.getEndereco())) {
			if(this.inicializando) {
				mostrarBalaoEndereco();
				this.inicializando = false;
			}
			this.carregandoEndereco = false;
			return;
		}

		// Recorded before the request so a later idle at the same spot is skipped even while this
		// request is running.
		this.ultimoGPS.setLatitude(this.gpsUsuario.getLatitude());
		this.ultimoGPS.setLongitude(this.gpsUsuario.getLongitude());

		try {
			this.locRet.getEndereco(this, gpsUsuario.getLatitude(), gpsUsuario.getLongitude(), true, 1, new ICallbackAddress() {

				public void callback(final EnderecoObj enderecoObj) {
					// The callback copies the current gpsUsuario field, which a call made during
					// the request may already have replaced with newer coordinates.
					LocalizacaoAtualActivity.this.objEnderecoEscolhido.setLat(LocalizacaoAtualActivity.this.gpsUsuario.getLatitude());
					LocalizacaoAtualActivity.this.objEnderecoEscolhido.setLng(LocalizacaoAtualActivity.this.gpsUsuario.getLongitude());
					verificarEnderecoFavorito(LocalizacaoAtualActivity.this.objEnderecoEscolhido, btnFavoritar);
					// A usable result leaves enderecoUsuario empty (set above), so
					// mostrarBalaoEndereco builds the text from objEnderecoEscolhido; a null or
					// blank result shows the unavailable text.
					if (enderecoObj == null || Util.ehVazio(enderecoObj.getEndereco())) {
						LocalizacaoAtualActivity.this.enderecoUsuario = getString(R.string.enderecoindisponivel);
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							exibirBotaoConfirmar(true);
							mostrarBalaoEndereco();
							// The busy flag is cleared inside the posted runnable, just before the
							// refresh check, so a queued rerun can start its own lookup.
							LocalizacaoAtualActivity.this.carregandoEndereco = false;
							if (refresh) {
								carregarEndereco();
							}
						}
					});
				}

			});
		} catch (Exception e) {
			// A failure when starting the lookup shows the unavailable text right away and frees
			// the busy flag.
			LocalizacaoAtualActivity.this.enderecoUsuario = getString(R.string.enderecoindisponivel);
			mostrarBalaoEndereco();
			this.carregandoEndereco = false;
		}
	}

	/**
	 * Exibe/oculta o botão confirmar
	 */
	private void exibirBotaoConfirmar(boolean exibir) {
		// Showing sets VISIBLE at alpha 0 and fades in over 500 ms; setListener(null) removes the
		// hide listener, which a ViewPropertyAnimator would otherwise keep and which would set
		// GONE at the end of the fade-in.
		if (exibir) {
			if (buttonHidden) {
				buttonHidden = false;
				layButton.setVisibility(View.VISIBLE);
				layButton.setAlpha(0f);
				layButton.animate()
						.setDuration(500)
						.alpha(1f)
						.setListener(null);
			}
		} else {
			// Hiding fades to alpha 0 over 100 ms and sets GONE only when the animation ends.
			if (!buttonHidden) {
				buttonHidden = true;
				layButton.animate()
						.alpha(0f)
						.setDuration(100)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								layButton.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	private void mostrarBalaoEndereco() {
		// An empty marker means the address is not saved; otherwise it splits on '#' into id and
		// nickname, so a marker like "12#Casa" gives id "12" and nickname "Casa".
		idMeuEndereco = EnderecoUtil.isMeuEndereco(this, objEnderecoEscolhido);
		apelido = idMeuEndereco;
		if(!Util.ehVazio(idMeuEndereco))
		{
			String[] array = idMeuEndereco.split("#");
			if(array.length==1) System.out.println("TXMDBG - ERROR");
			idMeuEndereco = array[0];
			apelido = array[1];
		}

		// Text is built only when nothing is preset; a nickname goes on its own line above the
		// full address. If building fails, the address is no longer treated as new and a fresh
		// lookup starts with the loading text.
		if (Util.ehVazio(enderecoUsuario)) {
			try {
				enderecoUsuario = objEnderecoEscolhido.recuperarMelhorEnderecoCompleto();
				exibirBotaoConfirmar(true);
				if(!Util.ehVazio(apelido)) {
					enderecoUsuario = apelido+"\n"+enderecoUsuario;
				}
			} catch (Exception e) {
				this.objEnderecoEscolhido.setNovo(false);
				enderecoUsuario = getString(R.string.carregando);
				carregarEndereco();
			}
		}
		mSnippet.setText(enderecoUsuario);
	}

	/**
	 * Whether to delete or save is decided at click time. The icon changes only when the callback
	 * gets a non-null value, which happens on success; on an error the icon stays.
	 */
	private View.OnClickListener favoriteListener(final EnderecoObj endereco) {
		return new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final ImageView imgFavorito = (ImageView)view;
				if(isFavorite(endereco)){
					excluirEnderecoFavorito(endereco, new ICallback() {
						@Override
						public void callback(final String strErro, final Serializable o) {
						if(o != null) {
							imgFavorito.setImageResource(R.drawable.ic_favorite);
						}
						}
					});
				} else {
					favoritarEndereco(endereco,new ICallback() {
						@Override
						public void callback(String strErro, final Serializable o) {
						if(o != null) {
							imgFavorito.setImageResource(R.drawable.ic_favorite_full);
						}
						}
					});
				}
			}
		};
	}

	private void excluirEnderecoFavorito(final EnderecoObj endereco, final ICallback callback) {
		// Nothing is sent for an address that is not saved; the id sent is the part of the marker
		// before '#'.
		final String enderecoSalvo = EnderecoUtil.isMeuEndereco(LocalizacaoAtualActivity.this, endereco);
		if (Util.ehVazio(enderecoSalvo)) {
			return;
		}
		// The service is kept in a field so onPause can hide its progress.
		this.excluirMeuEnderecoService = new ExcluirEnderecoService(LocalizacaoAtualActivity.this, new ICallback() {
			@Override
			public void callback(String strErro, final Serializable o) {
				LocalizacaoAtualActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						boolean success = false;
						if (o != null) {
							success = ((ExcluirEnderecoObj) o).isSuccess();
						}

						// A failure with an empty error message neither warns nor calls the
						// caller's callback.
						if (success) {
							callback.callback(null, true);
						} else if(!Util.ehVazio(strErro)) {
							Util.showMessageAviso(LocalizacaoAtualActivity.this, strErro);
							callback.callback(null,null);
						}

					}
				});
			}
		});

		String[] arrIdEndereco = enderecoSalvo.split("#");
		String idEndereco = arrIdEndereco[0];
		// The delete request carries the FCM config token, the client id and the saved address id,
		// and is posted to the handler to send.
		final ExcluirEnderecoObj excluir = new ExcluirEnderecoObj(configObj.getToken(), clienteObj.getClienteID(), idEndereco);
		handler.post(new Runnable() {
			@Override
			public void run() {
				LocalizacaoAtualActivity.this.excluirMeuEnderecoService.enviar(excluir);
			}
		});
	}

	private void favoritarEndereco(final EnderecoObj endereco, final ICallback callback) {

		// The new favourite is sent with null id and nickname, the street and number passed
		// through Util.addressCompressor with 100, the token as user_id, and the city by name
		// only.
		final TratarEnderecoObj.MeuEnderecoObj meuEndereco = new TratarEnderecoObj().new MeuEnderecoObj();
		this.tratarMeuEnderecoService = new TratarEnderecoService(LocalizacaoAtualActivity.this, new ICallback() {
			@Override
			public void callback(String strErro, final Serializable o) {
				LocalizacaoAtualActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						boolean success = false;
						if (o != null) {
							success = ((TratarEnderecoObj) o).isSuccess();
						}

						if (success) {
							callback.callback(null, true);
						} else if(!Util.ehVazio(strErro)) {
							Util.showMessageAviso(LocalizacaoAtualActivity.this, strErro);
							callback.callback(null,null);
						}
					}
				});
			}
		});

		final TratarEnderecoObj request = new TratarEnderecoObj();
		request.setUser_id(configObj.getToken());

		meuEndereco.setApelido(null);
		meuEndereco.setId(null); // Adiciona um novo endereço
		meuEndereco.setBairro(endereco.getBairro());
		meuEndereco.setCep(endereco.getCep());
		meuEndereco.setCliente_id(clienteObj.getClienteID());
		meuEndereco.setComplemento(endereco.getComplemento());
		meuEndereco.setEndereco(Util.addressCompressor(endereco.recuperarLogradouroComNumero(),100));
		meuEndereco.setLat(endereco.getLat());
		meuEndereco.setLng(endereco.getLng());

		TratarEnderecoObj.Cidade cidade = new TratarEnderecoObj().new Cidade();
		cidade.setNome_cidade(endereco.getCidade());
		meuEndereco.setCidade(cidade);

		request.setEndereco(meuEndereco);
		this.tratarMeuEnderecoService.enviar(request);
	}

	private boolean isFavorite(EnderecoObj endereco) {
		// An address counts as a favourite when isMeuEndereco returns a non-empty marker for it.
		String enderecoSalvo = EnderecoUtil.isMeuEndereco(LocalizacaoAtualActivity.this, endereco);
		return !Util.ehVazio(enderecoSalvo);
	}

	/**
	 * Sets the heart icon to match the current saved state; each lookup callback calls it again
	 * for the new position.
	 */
	private void verificarEnderecoFavorito(EnderecoObj endereco, ImageView imgFavorito) {
		if(isFavorite(endereco)) {
			imgFavorito.setImageResource(R.drawable.ic_favorite_full);
		} else {
			imgFavorito.setImageResource(R.drawable.ic_favorite);
		}
	}
}
