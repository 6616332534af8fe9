/*
 * Builds the passenger settings screen and sends each row to its own screen. inicializarView loads
 * the client setup once, then reloads it partway through, and uses those flags to choose which
 * rows, with their dividers, are shown or hidden. Tapping the photo opens the photo editor through
 * a result launcher; a successful result re-runs preencherCampoFotoPassageiro, which reads the
 * photo from a cache keyed by the URL's MD5 or fetches it with Glide. Choosing a color in trial
 * mode saves it and restarts this screen. The header back button and the hardware back key both go
 * to MainPassageiroActivity.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.zalmetro.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.zalmetro.passenger.drivermachine.FooterControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.CheckApp;
import br.com.zalmetro.passenger.drivermachine.util.EnvironmentUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.imageview.ShapeableImageView;

import petrov.kristiyan.colorpicker.ColorPicker;

public class ConfiguracaoActivity extends FooterControllerActivity {
	
	private View layConta;
	private View laySair;
	private View laySobre;
	private View layMeusCartoes;
	private View layConversas;
	private View layHistorico;
	private View layFavorito;
	private View layMudarCorApp;
	private View layConfAgendamento;
	private View layNotaPassageiro;
	private View layAjuda;
	/**
	 * Client setup read by the visibility rules in inicializarView, by the photo listener and by
	 * preencherCampoFotoPassageiro; after the reload in inicializarView, it points to the second
	 * loaded instance.
	 */
	private ClienteSetupObj cliObj;
	/**
	 * Only assigned in the trial branch of inicializarView, so it stays null when the color row is
	 * hidden.
	 */
	private TextView txtCorEscolhida;
	private ShapeableImageView imgFotoPassageiro;
	private RelativeLayout layEditarPerfil;
	private Button btnBackHeader;
	/**
	 * Registered in a field initializer so registration happens before the activity reaches
	 * STARTED, as AndroidX requires; any result other than RESULT_OK, including a cancel, leaves
	 * the current photo untouched.
	 */
	private final ActivityResultLauncher<Intent> adicionarFotoResultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == Activity.RESULT_OK) {
					preencherCampoFotoPassageiro();
				}
			}
	);

	@Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    

    }
	@Override
	public void setContentView() {
		setContentView(R.layout.configuracao);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Marks the app as running while this screen is in the foreground; onPause clears the flag
        // again.
        CheckApp.setRunning(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
        CheckApp.setRunning(false);
	}
	
	@Override
	protected void doMainButtonPressed() {

		// Does the same navigation as back() but keeps the default transition animation.
		Intent it = new Intent (this, MainPassageiroActivity.class);
        
		//Set Flag para que a activity atual não execute o onResume e onCreate
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        //Abre activity anterior
        startActivity(it);
	}

	protected void doConfigPressed() {}

    @Override
    public void inicializarView() {
		super.inicializarView();
        // First load of the setup; its flags decide the label, help, rating, photo and color rows
        // below.
        cliObj = ClienteSetupObj.carregar(this);
		
		TextView txtVersao = findViewById(R.id.txtVersao);
		txtVersao.setText(EnvironmentUtil.getAppVersionFormated(this));

		// Meus Taxistas Favoritos
		TextView txtLabelMeusTaxistas = findViewById(R.id.txtLabelMeusTaxistas);
		TextView txtNomePassageiro = findViewById(R.id.txtNomePassageiro);
		TextView txtNotaPassageiro = findViewById(R.id.txtNotaPassageiro);
		Typeface customFontBold = Util.getCustomFontMedium(this);
		txtLabelMeusTaxistas.setTypeface(customFontBold);
		// Moto taxi takes precedence over executive; if neither applies, the label keeps the text
		// from the layout.
		if (Util.isMotoTaxi(this)) {
			txtLabelMeusTaxistas.setText(R.string.moto_meusTaxistas);
		} else if (Util.isTaxiExecutivo(this)) {
			txtLabelMeusTaxistas.setText(R.string.carro_meusTaxistas);
		}

		// Botão voltar
		btnBackHeader = findViewById(R.id.btnBackHeader);
		btnBackHeader.setVisibility(View.VISIBLE);

		btnBackHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		layAjuda = findViewById(R.id.layAjuda);
		laySobre = findViewById(R.id.layConfSobre);

		// Exactly one of the two rows is kept: Ajuda when lost-object reporting is allowed,
		// otherwise Sobre.
		if (cliObj.isPermitirInformarObjetoPerdido()) {
			laySobre.setVisibility(View.GONE);
			layAjuda.setVisibility(View.VISIBLE);

			layAjuda.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent (ConfiguracaoActivity.this, AjudaActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
				}
			});
		} else {
            layAjuda.setVisibility(View.GONE);
            // An empty about URL hides both the row and divider_six; divider_six may be hidden
            // again later by the favorites check, which runs afterwards and wins.
            laySobre.setVisibility(Util.ehVazio(cliObj.getUrlSobre()) ? View.GONE : View.VISIBLE);
			findViewById(R.id.divider_six).setVisibility(Util.ehVazio(cliObj.getUrlSobre()) ? View.GONE : View.VISIBLE);

            laySobre.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent it = new Intent (ConfiguracaoActivity.this, SobrePassageiroActivity.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                }
            });
        }

		layMeusCartoes = findViewById(R.id.layMeusCartoes);
		layMeusCartoes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent it = new Intent (ConfiguracaoActivity.this, MeusCartoesActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		layConversas = findViewById(R.id.layConversas);
		layConversas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent (ConfiguracaoActivity.this, MensagensActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		laySair = findViewById(R.id.layConfSair);
		laySair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The logout runs only from the confirm button's callback; the cancel button gets
				// no action, so the sheet just closes.
				ModalBottomSheet.show(
						ConfiguracaoActivity.this,
						getString(R.string.confirmarSairConta),
						null,
						0,
						0,
						getString(R.string.sair),
						() -> logout(),
						getString(R.string.cancelar),
						null
				);
			}
		});
		
		layConta = findViewById(R.id.layConfConta);
		layConta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent (ConfiguracaoActivity.this, MeusDadosActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});

		layNotaPassageiro = findViewById(R.id.layNotaPassageiro);

		txtNomePassageiro.setText(cliObj.getNome());
		// An empty average rating hides the whole rating row instead of showing a blank value.
		if (Util.ehVazio(cliObj.getAvaliacaoMedia())) {
			layNotaPassageiro.setVisibility(View.GONE);
		} else {
			layNotaPassageiro.setVisibility(View.VISIBLE);
			txtNotaPassageiro.setText(cliObj.getAvaliacaoMedia());
		}

		imgFotoPassageiro = findViewById(R.id.imgFotoPassageiro);
		layEditarPerfil = findViewById(R.id.layEditarPerfil);

		imgFotoPassageiro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ConfiguracaoActivity.this, AdicionarFotoPassageiroActivity.class);
				it.putExtra("FLUXO_LOGADO", true);
				it.putExtra("EXIBIR_ERRO_TELA", true);
				// The current URL is sent only when a photo exists, so the editor starts empty for
				// a client without one.
				if (cliObj.possuiFotoPassageiro()) {
					it.putExtra("EXTRA_URL_FOTO", cliObj.getUrlFotoPassageiro());
				}
				// Launched through the result launcher rather than startActivity so that RESULT_OK
				// can refresh the photo here.
				adicionarFotoResultLauncher.launch(it);
			}
		});
		
		//Nova cor
		preencherCampoFotoPassageiro();
		layMudarCorApp = findViewById(R.id.layMudarCorApp);
		layMudarCorApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exibirColorPicker();
			}
		});
		
		//Ajustando tela de acordo
		if (EnvironmentUtil.isTrial(Util.getURL(this))) {
			layMudarCorApp.setVisibility(View.VISIBLE);
			
			TextView txtCorApp = findViewById(R.id.txtCorApp);
			txtCorEscolhida = findViewById(R.id.txtCorEscolhida);
			// Shows the name for the currently stored app color so the user sees the active choice
			// before opening the picker.
			txtCorEscolhida.setText(cliObj.getNomeCorApp(this, cliObj.getCorApp()));
			
		} else {
			layMudarCorApp.setVisibility(View.GONE);
		}	
		
		layHistorico = findViewById(R.id.layConfHist);
		layHistorico.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent (ConfiguracaoActivity.this, MinhasCorridasActivity.class);
				it.putExtra(Intent.EXTRA_INTENT, "");
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		layFavorito = findViewById(R.id.layConfFavoritos);
		layFavorito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent (ConfiguracaoActivity.this, MeusTaxistasFavoritosActivity.class);
				it.putExtra(Intent.EXTRA_INTENT, "");
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		layConfAgendamento = findViewById(R.id.layConfAgendamento);
		layConfAgendamento.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent (ConfiguracaoActivity.this, ListaCorridasAgendadasActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});
		
		// The card row is hidden only when both checks fail: app cards are not permitted, and the
		// CARTAO_APP payment type is either missing or does not report itself as that type; if
		// either check passes, the row stays visible.
		if(!cliObj.isPermitirCartaoApp() && (cliObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()) == null || !cliObj.getTipoPagamento(TipoPagamentoEnum.CARTAO_APP.getData()).isTipo(TipoPagamentoEnum.CARTAO_APP.getData()))) {
			setVisibility(false, layMeusCartoes, findViewById(R.id.divider_one));
		}
		
		// Reloads the setup; the checks below and every later listener or photo refresh read this
		// new instance through the field.
		cliObj = ClienteSetupObj.carregar(this);
		if(!cliObj.isPermitidoAgendarCorrida()) {
			setVisibility(false, layConfAgendamento, findViewById(R.id.divider_five));
		}
		
		// Hiding favorites also hides divider_six, overriding the visibility set for it in the
		// Sobre branch.
		if(!cliObj.getPermiteSelecaoTaxista()) {
			setVisibility(false, layFavorito, findViewById(R.id.divider_six));
		}

		RelativeLayout layCarteira = findViewById(R.id.layCarteiraCreditos);
		// Here both branches call setVisibility, so the wallet row and its divider are always set
		// explicitly instead of relying on the layout default.
		if (cliObj.isPermitirCarteiraCreditos()) {
			setVisibility(true, layCarteira, findViewById(R.id.divider_nine));

			layCarteira.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent (ConfiguracaoActivity.this, ExtratoCreditosActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
				}
			});
		} else {
			setVisibility(false, layCarteira, findViewById(R.id.divider_nine));
		}

		RelativeLayout layCupons = findViewById(R.id.layCupons);
		// Same pattern as the wallet: the coupon row is shown with a listener or hidden with its
		// divider.
		if (cliObj.isExibirMuralCupons()) {
			setVisibility(true, layCupons, findViewById(R.id.divider_ten));

			layCupons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent it = new Intent (ConfiguracaoActivity.this, CuponsActivity.class);
					// ao sair dos cupons, seguir para a tela de seleção de endereços
					it.putExtra("EXTRA_PROXIMA_TELA_SELECAO_ENDERECOS", true);
					startActivity(it);
					overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
				}
			});
		} else {
			setVisibility(false, layCupons, findViewById(R.id.divider_ten));
		}

		TextView txtMeusCartoes = findViewById(R.id.txtMeusCartoes);
		TextView txtMeusDados = findViewById(R.id.txtMeusDados);
		TextView txtHistorico = findViewById(R.id.txtHistorico);
		TextView txtMensagens = findViewById(R.id.txtMensagens);
		TextView txtCorridasAgendadas = findViewById(R.id.txtCorridasAgendadas);
		TextView txtFaleConosco = findViewById(R.id.txtFaleConosco);
		TextView txtAjuda = findViewById(R.id.txtAjuda);
		TextView txtSair = findViewById(R.id.txtSair);
		TextView txtCarteira = findViewById(R.id.txtCarteira);
		TextView txtCupons = findViewById(R.id.txtCupons);

		// The same medium font used for the favorites label is applied to every row title so they
		// all match.
		txtMeusCartoes.setTypeface(customFontBold);
		txtMeusDados.setTypeface(customFontBold);
		txtHistorico.setTypeface(customFontBold);
		txtMensagens.setTypeface(customFontBold);
		txtCorridasAgendadas.setTypeface(customFontBold);
		txtFaleConosco.setTypeface(customFontBold);
		txtAjuda.setTypeface(customFontBold);
		txtSair.setTypeface(customFontBold);
		txtCarteira.setTypeface(customFontBold);
		txtCupons.setTypeface(customFontBold);
	}

	/**
	 * When client photos are enabled, shows the photo and the edit-profile layout; otherwise both
	 * are GONE. The image comes from the cache, from a Glide download or from the default icon, in
	 * that order.
	 */
	private void preencherCampoFotoPassageiro() {
		if (cliObj.isExibirFotoCliente()) {
			imgFotoPassageiro.setVisibility(View.VISIBLE);
			layEditarPerfil.setVisibility(View.VISIBLE);

			if (cliObj.possuiFotoPassageiro()) {
				// The MD5 of the photo URL is the cache key, so a new URL misses the cache and
				// triggers a fresh download.
				final String md5FotoUrl = Util.md5(cliObj.getUrlFotoPassageiro());
				final BitmapDrawable cachedDrawable = BitmapDrawableCache.getInstance(this).getDrawable(md5FotoUrl);
				// A cache hit skips Glide entirely.
				if (cachedDrawable != null) {
					imgFotoPassageiro.setImageDrawable(cachedDrawable);
				} else {
					// Loads into a CustomTarget instead of the view so the callback can both
					// display the result and store it in the cache.
					Glide.with(this)
							.asDrawable()
							.load(cliObj.getUrlFotoPassageiro())
							.into(new CustomTarget<Drawable>() {

								@Override
								public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
									imgFotoPassageiro.setImageDrawable(resource);
									// Stored under the same MD5 key, so the next call with this
									// URL takes the cache branch.
									BitmapDrawableCache.getInstance(ConfiguracaoActivity.this).salvarDrawable(
											md5FotoUrl, (BitmapDrawable) resource);
								}

								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) {
									// When Glide clears the request, the image falls back to the
									// default icon so no released drawable stays on screen.
									imgFotoPassageiro.setImageResource(R.drawable.ic_user_novo);
								}

								@Override
								public void onLoadFailed(@Nullable Drawable errorDrawable) {
									// A failed download shows the default icon, the same one used
									// for clients without a photo.
									imgFotoPassageiro.setImageResource(R.drawable.ic_user_novo);
								}
							});
				}
			} else {
				imgFotoPassageiro.setImageResource(R.drawable.ic_user_novo);
			}
		} else {
			imgFotoPassageiro.setVisibility(View.GONE);
			layEditarPerfil.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens a round-swatch picker offering the theme primary colors listed below; a choice is
	 * saved as a six-digit hex string and the screen restarts.
	 */
	private void exibirColorPicker() {
	
		ColorPicker colorPicker = new ColorPicker(this);
		colorPicker.setRoundColorButton(true);
		
		//Define cores exibidas
		colorPicker.setColors(

                //PISCINA
                getResources().getColor(R.color.piscina_theme_color_primary),
                
                //ACQUA              
                getResources().getColor(R.color.acqua_theme_color_primary),
                
                //COBALTO              
                getResources().getColor(R.color.cobalto_theme_color_primary),

                //ARDOSIA              
                getResources().getColor(R.color.ardosia_theme_color_primary),

                //PETROLEO              
                getResources().getColor(R.color.petroleo_theme_color_primary),
                
                //AZUL                            
                getResources().getColor(R.color.azul_theme_color_primary),

                //EXECUTIVO                            
                getResources().getColor(R.color.executivo_theme_color_primary),

                //TURQUESA              
                getResources().getColor(R.color.turquesa_theme_color_primary),

                //ESMERALDA              
                getResources().getColor(R.color.esmeralda_theme_color_primary),

                //LIMA              
                getResources().getColor(R.color.lima_theme_color_primary),

                //NATUREZA
                getResources().getColor(R.color.natureza_theme_color_primary),

                //VERDE
                getResources().getColor(R.color.verde_theme_color_primary),

                //AMAZONIA
                getResources().getColor(R.color.amazonia_theme_color_primary),
                
                //NOBRE
                getResources().getColor(R.color.nobre_theme_color_primary),

                //AMARELO
                getResources().getColor(R.color.amarelo_theme_color_primary),

                //CARAMELO
                getResources().getColor(R.color.caramelo_theme_color_primary),

                //OURO
                getResources().getColor(R.color.ouro_theme_color_primary),

                //LARANJA
                getResources().getColor(R.color.laranja_theme_color_primary),

                //LIRIO
                getResources().getColor(R.color.lirio_theme_color_primary),

                //OUTONO
                getResources().getColor(R.color.outono_theme_color_primary),

                //CORAL
                getResources().getColor(R.color.coral_theme_color_primary),

                //SALMAO
                getResources().getColor(R.color.salmao_theme_color_primary),

                //ROSA
                getResources().getColor(R.color.rosa_theme_color_primary),

                //LILAS
                getResources().getColor(R.color.lilas_theme_color_primary),

                //VIOLETA
                getResources().getColor(R.color.violeta_theme_color_primary),

                //ROXO
                getResources().getColor(R.color.roxo_theme_color_primary),

                //MAGENTA
                getResources().getColor(R.color.magenta_theme_color_primary),

                //AMARANTO
                getResources().getColor(R.color.amaranto_theme_color_primary),

                //CARMESIM
                getResources().getColor(R.color.carmesim_theme_color_primary),

                //ESCARLATE
                getResources().getColor(R.color.escarlate_theme_color_primary),

                //VERMELHO
                getResources().getColor(R.color.vermelho_theme_color_primary),

                //CARMIM
                getResources().getColor(R.color.carmim_theme_color_primary),

                //GRENA
                getResources().getColor(R.color.grena_theme_color_primary),

                //CHUMBO
                getResources().getColor(R.color.chumbo_theme_color_primary),
                
                 //GRAFITE
                getResources().getColor(R.color.grafite_theme_color_primary),

                //PRETO
                getResources().getColor(R.color.preto_theme_color_primary)
		
		);

		colorPicker.setTitle("Escolha a cor desejada");
		
		colorPicker.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
			
			@Override
			public void onChooseColor(int position, int color) {
				
				// A negative position is ignored, so nothing is saved and the activity is not
				// restarted.
				if(position < 0) {
					return;
				}
				
				//Salvando a cor escolhida
				ClienteSetupObj clienteSetup = ClienteSetupObj.carregar(ConfiguracaoActivity.this);
				String cor, corFormatada;
				// Integer.toHexString drops leading zeros. An opaque color such as 0xFF1A2B3C
				// gives "ff1a2b3c" (8 chars), and cutting off the first two leaves the RGB part
				// "1a2b3c". A color with alpha 0 such as 0x001A2B3C already gives "1a2b3c" and is
				// kept as it is.
				cor = Integer.toHexString(color);
				
				if(cor.length() == 8) {
					corFormatada = cor.substring(2, 8);
				} else {
					corFormatada = cor;
				}
				
				// The setup is reloaded and saved here instead of updating cliObj, so the field
				// only sees the new color after the restart.
				clienteSetup.setCorAppEscolhida(ConfiguracaoActivity.this, corFormatada);
				
				//Reiniciando a activity para refletir as cores novas
				finish();
                // Zero animations on both finish and start make the restart look like an in-place
                // redraw.
                overridePendingTransition(0, 0);
				// Reuses this activity's own intent so the new instance starts with the same
				// extras.
				startActivity(getIntent());
				overridePendingTransition(0, 0);
			}
			
			@Override
			public void onCancel() {
			}
		});
		
		colorPicker.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is consumed and tracked, so a key that is held
		// and repeats does not start tracking again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			event.startTracking();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Calls back() only when the release matches a tracked press that was not canceled, so a
		// stray key-up does not navigate. The event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
			back();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void back(){
		// CLEAR_TOP finishes the activities above MainPassageiroActivity if it is already in the
		// task, instead of stacking a new copy on top of this screen.
		Intent it = new Intent (this, MainPassageiroActivity.class);

		//Set Flag para que a activity atual não execute o onResume e onCreate
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		//Abre activity anterior
		startActivity(it);
		// Unlike the row transitions, this uses no slide on entry and a fade on exit.
		overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
	}

	/**
	 * GONE also removes each view's space from the layout, so hiding a row together with its
	 * divider leaves no gap; every view passed in must be non-null because each one is
	 * dereferenced.
	 */
	private void setVisibility(boolean isVisible, View... views) {
		for (View view : views) {
			view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}
}
