/*
 * Shows the chat for one ride request and lets the passenger send text while that request is the
 * active one. onCreate loads stored setup, resolves the request id and wires the views. onResume
 * fetches the conversation through a service, or shows an empty state when there is no id. Each
 * service callback is posted through handler into atualizarTela, which merges batches into
 * layMensagens using the running sequence range (primeiroIndice..ultimoIndice) and date headers.
 * Pushes for the open conversation arrive via notificationCallback and trigger a refresh, with the
 * receiver registered only between onResume and onPause.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.MessageController;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.Conversa;
import br.com.zalmetro.passenger.drivermachine.obj.json.ConversaSolicitacaoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaAnterioresObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ListaMensagensObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MensagemJson;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.mensageria.ConversaSolicitacaoService;
import br.com.zalmetro.passenger.drivermachine.servico.mensageria.EnviaMensagemService;
import br.com.zalmetro.passenger.drivermachine.servico.mensageria.ListaAnterioresService;
import br.com.zalmetro.passenger.drivermachine.servico.mensageria.ListaMensagensService;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

public class MensagensActivity extends BaseFragmentActivity implements IChatReceiver {

	//Controle de views
	private LayoutInflater mInflater;
	private ViewGroup 				layMensagens;
	private ListaMensagensService	listaMsgsService;
	private ConversaSolicitacaoService conversaService;
	private ListaAnterioresService listaMsgsAnterioresService;
	private EnviaMensagemService enviarMsgService;
	private EditText				edtMensagem;
	private ImageView				imgSend;
	private ScrollView				scrollMensagens;
	private LinearLayout			layConversaVazia;
	private TextView 				txtMensagem;
	private TextView 				txtHeader;
	/**
	 * Highest sequence number shown so far, or -1 before any message has been placed; newer
	 * messages are appended to the end of the list.
	 */
	private int						ultimoIndice = -1;
	/**
	 * Lowest sequence number shown so far; it starts at Integer.MAX_VALUE so the first message
	 * always takes the "older than the first" branch. While it stays above 1, the older-messages
	 * button is shown.
	 */
	private int						primeiroIndice = Integer.MAX_VALUE;
	/**
	 * Most recent bubble built, read by getChildViewMessage to hide its time when the next bubble
	 * comes from the same side.
	 */
	private View 					ultimaViewMensagem;
	/**
	 * Last bubble of the previous batch; its tag holds that batch's last message, whose date
	 * string seeds the date grouping of the next batch.
	 */
	private View 					ultimoBalao;
	/**
	 * The locally added "sending" bubble, stamped or hidden once the send service answers.
	 */
	private View 					viewBalaoEnvioMsg;
	private Button					backButton;
	private MessageController mc;
	/**
	 * Header of the earliest date seen, tagged with the message it was created for so later
	 * batches can compare timestamps against it.
	 */
	private View					viewPrimeiraDataMsg;
	private View btnMensagensMaisAntigasView;

	/**
	 * Set from the intent extra in onResume and by a matching push; atualizarTela clears it only
	 * after a batch produced at least one bubble.
	 */
	private boolean popping = false;

	//Dados
	private ClienteSetupObj 		clienteObj;
	private FcmConfigObj			configObj;
	private SolicitacaoSetupObj 	solObj;
	private String					solicitacao_id;
	private Conversa 				conversaObj;
	private View					layMensagemInput;
	private ArrayAdapter<String>	adapterMensagemPadrao = null;

	public static String INTENT_MSG_AUTOMATICA = "INTENT_MSG_AUTOMATICA";

	private boolean APENAS_ATIVA = false;

	/** Representa a expressão regular para capturar Emojis */
	public static final String REGEX_EMOJIS = "/([0-9|#][\\x{20E3}])|[\\x{00ae}|\\x{00a9}|\\x{203C}|\\x{2047}|"
			+ "\\x{2048}|\\x{2049}|\\x{3030}|\\x{303D}|\\x{2139}|\\x{2122}|\\x{3297}|\\x{3299}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{2190}-\\x{21FF}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{2300}-\\x{23FF}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{2460}-\\x{24FF}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{25A0}-\\x{25FF}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{2600}-\\x{27BF}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{2600}-\\x{27BF}][\\x{1F000}-\\x{1FEFF}]?|"
			+ "[\\x{2900}-\\x{297F}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{2B00}-\\x{2BF0}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{1F000}-\\x{1F9FF}][\\x{FE00}-\\x{FEFF}]?|"
			+ "[\\x{1F000}-\\x{1F9FF}][\\x{1F000}-\\x{1FEFF}]?]/u";

	/**
	 * Removes the zero-width joiner and the variation selector that remain after emoji removal.
	 */
	public static final String REGEX_ESTILIZACAO_EMOJIS = "[\\u200D\\uFE0F]";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mensagens_chat);

		// All three setup objects must be loaded before carregaDados and inicializarView, which
		// read solObj and clienteObj.
		configObj = FcmConfigObj.carregar(this);

		clienteObj = ClienteSetupObj.carregar(this);
		solObj = SolicitacaoSetupObj.carregar(this);

		mc = MessageController.getInstance(this);

		carregaDados();
		inicializarView();
	}

	protected void inicializarView() {

		layMensagemInput = findViewById(R.id.layMensagem);

		// The input is shown only when the chat belongs to the stored current request; a chat
		// opened for any other id stays read-only.
		if (Util.ehVazio(solicitacao_id) || !solicitacao_id.equals(solObj.getSolicitacaoID()))
			layMensagemInput.setVisibility(View.GONE);
		else
			layMensagemInput.setVisibility(View.VISIBLE);

		imgSend = (ImageView) findViewById(R.id.imgSend);
		imgSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validar())
					enviarMensagem();
			}
		});
		
		edtMensagem = (EditText) findViewById(R.id.edtMensagem);
		edtMensagem.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					scrollMensagens.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		edtMensagem.addTextChangedListener(new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			// Setting the stripped text fires this listener again, but the second pass finds
			// nothing to remove, so str equals app and the loop stops. The cursor is then moved to
			// the end of the cleaned text.
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				String app = s.toString();
				String str = app.replaceAll(
						REGEX_EMOJIS, "");
				str = str.replaceAll(REGEX_ESTILIZACAO_EMOJIS, "");
				if (!str.equals(app)) {
					edtMensagem.setText(str);
					edtMensagem.setSelection(str.length());
				}
			}
		});

		layMensagens = (ViewGroup) findViewById(R.id.layConversas);

		// Kept disabled until refreshMensagens receives the conversation, because sending reads
		// conversaObj.getId() and conversaObj is null before that.
		edtMensagem.setEnabled(false);

		scrollMensagens = (ScrollView) findViewById(R.id.scrMensagens);
		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// When this is the only activity in the task, the main screen is started first so
				// finishing does not close the task.
				if (isTaskRoot())
				{
					Intent actMain = new Intent(MensagensActivity.this, MainPassageiroActivity.class);
					startActivity(actMain);
				}

				finish();
			}
		});
		
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		txtHeader.setText(R.string.conversas);

		txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		txtMensagem.setTypeface(Util.getCustomFontNextHeavy(this));

		btnMensagensMaisAntigasView = findViewById(R.id.btnMensagensMaisAntigas);
		btnMensagensMaisAntigasView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				carregarMensagensAntigas();
			}
		});

		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		edtMensagem.setTypeface(Util.getCustomFontMedium(this));

		layConversaVazia = (LinearLayout) findViewById(R.id.layConversaVazia);
	}
	
	private void carregaDados() {
		
		// An id passed in the intent wins; the stored request id is used only when none was passed
		// and the stored request is accepted.
		solicitacao_id = getIntent().getStringExtra("br.com.zalmetro.passenger.drivermachine");
		if(Util.ehVazio(solicitacao_id) && StatusSolicitacaoEnum.isSolicitacaoAceita(this))
			solicitacao_id = solObj.getSolicitacaoID();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}

	/**
	 * Asks the server for messages before primeiroIndice, sent as text. The service is built once
	 * and reused, and its callback renders a successful batch after Arrays.sort. The sort uses
	 * MensagemJson's own ordering.
	 */
	private void carregarMensagensAntigas() {

		if(listaMsgsAnterioresService == null)
			listaMsgsAnterioresService = new ListaAnterioresService(this, new ICallback() {
				
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {

							if (resposta != null)
							{
								ListaAnterioresObj response = (ListaAnterioresObj) resposta;
								if (response.isSuccess()) {

									Arrays.sort(response.getResponse());
									atualizarTela(response.getResponse());
									return;
								}
							}

							// Failed or unsuccessful replies fall through to here; a warning is
							// shown only when the service supplied error text.
							if (!Util.ehVazio(msgErro))
								Util.showMessageAviso(MensagensActivity.this, msgErro);
						}
					});
					
				}
			});

		ListaAnterioresObj req = new ListaAnterioresObj();
		req.setConversa_id(conversaObj.getId());
		req.setCliente_id(clienteObj.getClienteID());
		req.setPrimeira(String.valueOf(primeiroIndice));

		listaMsgsAnterioresService.enviar(req);
	}
	
	/**
	 * Sends the trimmed input and, if the service accepts the request, clears the field and shows
	 * a local bubble at once.
	 */
	private void enviarMensagem() {
		
		if(this.enviarMsgService == null)
			this.enviarMsgService = new EnviaMensagemService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
		
					handler.post(new Runnable() {
						
						@Override
						public void run() {

							if (resposta != null)
							{
								ListaMensagensObj response = (ListaMensagensObj) resposta;

								if (response.isSuccess()) {
									// An empty reply, or one entry with an empty tu, means nothing
									// new came back, so the pending bubble just gets the current
									// time. Otherwise the pending bubble is hidden and the
									// server's messages are drawn in its place.
									if (response.getResponse().length == 0 || (response.getResponse().length == 1 && Util.ehVazio(response.getResponse()[0].tu))){
										if (viewBalaoEnvioMsg != null)
										{
											final TextView txtHoraEnvioTextoBalao = (TextView) viewBalaoEnvioMsg.findViewById(R.id.txtHora);
											txtHoraEnvioTextoBalao.setText(Util.getHoraFormatada(Util.formatarDataHoraCorrentes()));
										}
									} else {
										if (viewBalaoEnvioMsg != null)
											viewBalaoEnvioMsg.setVisibility(View.GONE);
										atualizarTela(response.getResponse());
									}

									return;
								}
							}

							if (!Util.ehVazio(msgErro))
								Util.showMessageAviso(MensagensActivity.this, msgErro);
						}
					});
		
				}
			});
		
		String txtMsg = edtMensagem.getText().toString().trim();

		ListaMensagensObj req = new ListaMensagensObj();
		req.setConversa_id(conversaObj.getId());
		req.setCliente_id(clienteObj.getClienteID());
		req.setTexto(txtMsg);

		boolean enviei = enviarMsgService.enviar(req);
		if (enviei)
		{
			edtMensagem.setText("");

			MensagemJson objMensagem = new MensagemJson();
			objMensagem.eu = true;
			objMensagem.dt = Util.formatarDataHoraCorrentes();
			// The local bubble reuses ultimoIndice as its sequence. It still gets appended in
			// atualizarTela because its empty tu passes the else-if there, and the single-entry
			// empty-tu case makes it viewBalaoEnvioMsg.
			objMensagem.sq = String.valueOf(ultimoIndice);
			objMensagem.tx = txtMsg;
			this.atualizarTela(objMensagem);
		}
	}
	
	private boolean validar() {
		
		boolean retorno = false;
		
		// Valid only when the trimmed text is non-empty, so whitespace-only input is never sent.
		String txtMensagem = edtMensagem.getText().toString().trim();
		if(Util.ehVazio(txtMensagem))
			retorno = false;
		else
			retorno = true;
		
		return retorno;
	}
	
	/**
	 * Both this and atualizarTela synchronize on the activity, so a refresh request and a render
	 * never interleave.
	 */
	private synchronized void refreshMensagens() {
		
		if(this.conversaService == null)
			this.conversaService = new ConversaSolicitacaoService(this, new ICallback() {
				
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {

							if (resposta != null)
							{
								ConversaSolicitacaoObj response = (ConversaSolicitacaoObj) resposta;
								if (response.isSuccess()) {

									// Storing the conversation and enabling the input comes before
									// rendering. A prefilled automatic message from the intent is
									// put in the field but not sent.
									conversaObj = response.getResponse();
									edtMensagem.setEnabled(true);
									if (!Util.ehVazio(getIntent().getStringExtra(INTENT_MSG_AUTOMATICA)))
										edtMensagem.setText(getIntent().getStringExtra(INTENT_MSG_AUTOMATICA));

									// Opening the chat of the current request resets its unread
									// counter.
									if (!Util.ehVazio(solicitacao_id) && solicitacao_id.equals(solObj.getSolicitacaoID()))
										solObj.setNaoLidas(0);

									atualizarTela(response.getResponse().getMensagens());

									return;
								}
							}

							if (!Util.ehVazio(msgErro))
								Util.showMessageAviso(MensagensActivity.this, msgErro);
						}
					});
					
				}
			});

		ConversaSolicitacaoObj req = new ConversaSolicitacaoObj();
		req.setSolicitacao_id(solicitacao_id);
		req.setCliente_id(clienteObj.getClienteID());

		conversaService.enviar(req);
	}
	
	private void atualizarTela(MensagemJson objMsg){

		atualizarTela(new MensagemJson[]{objMsg});
	}

	/**
	 * Merges a batch into the list, deciding per message whether it goes before the first shown
	 * (older) or after the last (newer). Messages inside the shown range with a non-empty tu are
	 * skipped as already displayed.
	 */
	private synchronized void atualizarTela(MensagemJson[] mensagens) {

		String nomeTaxista = "";
		try{
			// The hint names the driver from the static ride details when available; any failure
			// there falls back to the generic hint.
			if (DetalhesCorridaClienteObj.getStaticResponse() != null && DetalhesCorridaClienteObj.getStaticResponse().getTaxista() != null)
				nomeTaxista = DetalhesCorridaClienteObj.getStaticResponse().getTaxista().getNome();

			if (!Util.ehVazio(nomeTaxista)) {
				final String firstNameTaxista = getString(R.string.mensagem_hint_unicode, nomeTaxista);
				edtMensagem.setHint(firstNameTaxista);
			} else
				edtMensagem.setHint(getString(R.string.mensagem_hint_nome_vazio));
		} catch (Exception exc){
			exc.printStackTrace();
			edtMensagem.setHint(getString(R.string.mensagem_hint_nome_vazio));
		}

		if(Util.ehVazio(solicitacao_id)) {
			layMensagemInput.setVisibility(View.GONE);
			layConversaVazia.setVisibility(View.VISIBLE);
			txtMensagem.setText(R.string.nenhumaconversaativa);
			return;
		}

		if (conversaObj == null || conversaObj.getEncerrada())
			layMensagemInput.setVisibility(View.GONE);
		else
			layMensagemInput.setVisibility(View.VISIBLE);

		scrollMensagens.setVisibility(View.VISIBLE);
		layConversaVazia.setVisibility(View.GONE);

		// Only reports "no messages" when nothing has been shown yet; an empty batch after earlier
		// messages leaves the list unchanged.
		if (ultimoIndice<=0 && (mensagens == null || mensagens.length == 0)){
			layConversaVazia.setVisibility(View.VISIBLE);
			txtMensagem.setText(R.string.nenhumamensagem);
			return;
		}

		if (mensagens == null || mensagens.length == 0)
			return;

		String dataMsg = "";
		if (ultimoBalao != null)
		{
			MensagemJson objMsg =(MensagemJson) ultimoBalao.getTag();
			dataMsg = objMsg.getDataStr().toLowerCase();
		}

		View view = null;
		int primeiroIndiceAnterior = primeiroIndice;
		int ultimoIndiceAnterior = ultimoIndice;

		for (MensagemJson objMsg : mensagens)
		{	
			int indice = 0;
			try{
				// A non-numeric sq aborts the rest of the batch, including the tag, button and
				// scroll updates below.
				indice = Integer.valueOf(objMsg.sq);
			} catch (Exception e) {
				//Problema no retorno da sequencia
				return;
			}

			//Tratamento de data
			String mensagemDataStr = objMsg.getDataStr().toLowerCase();
			// Each message whose date string differs from the running one gets its own header. The
			// running value starts from the previous batch's last message, so a batch continuing
			// the same day adds no header.
			if (!dataMsg.equalsIgnoreCase(mensagemDataStr))
			{
				dataMsg = mensagemDataStr;
				View viewData = getChildViewData(objMsg, mensagemDataStr);
				if (viewPrimeiraDataMsg != null)
				{
					MensagemJson objMessage = (MensagemJson) viewPrimeiraDataMsg.getTag();
					Date dataPivot = Util.getDateFromString(objMessage.dt, "yyyy-MM-dd HH:mm:SS");

					// A date older than the pivot replaces the earliest header: the old one is
					// removed and the new one is inserted at position 1. An equal timestamp only
					// retags the pivot, and a later date puts the new header at position 0.
					if (objMsg.getData().getTime() < dataPivot.getTime()){
						layMensagens.removeView(viewPrimeiraDataMsg);
						viewPrimeiraDataMsg = viewData;
						viewPrimeiraDataMsg.setTag(objMsg);
						layMensagens.addView(viewPrimeiraDataMsg, 1);
					} else if (objMsg.getData().getTime() == dataPivot.getTime()) {
						viewPrimeiraDataMsg.setTag(objMsg);
					} else {
						layMensagens.addView(viewData, 0);
					}
				} else {
					viewPrimeiraDataMsg = viewData;
					viewPrimeiraDataMsg.setTag(objMsg);
					layMensagens.addView(viewPrimeiraDataMsg, 0);
				}
			}

			//Montando exibicao
			//Mensagem anterior a primeira exibida
			if (indice < primeiroIndice)
			{
				//Se o indice e menor que o anterior atualiza o novo valor
				primeiroIndice = indice;

				//Se for a mais recente
				if (ultimoIndice < 0)
					ultimoIndice = indice;

				View viewAnterior = getChildViewMessage(objMsg);
				// Every older message in a batch is inserted at the same position 2. A message
				// processed later in the batch therefore lands above those processed before it.
				layMensagens.addView(viewAnterior, 2);

				if (view == null)
				{
					ultimaViewMensagem = viewAnterior;
					view = viewAnterior;
				}
			}
			else if (indice > ultimoIndice || Util.ehVazio(objMsg.tu))
			{
				ultimoIndice = indice;
				view = getChildViewMessage(objMsg,Util.ehVazio(objMsg.tu));
				layMensagens.addView(view);
				ultimaViewMensagem = view;
			}
		}

		if (view == null)
			return;

		//Deixando ultimo balao no tag de ultimo balao
		ultimoBalao = view;
		// The tag is overwritten with the batch's last message, whichever bubble view is; the next
		// call reads this tag for date grouping.
		view.setTag(mensagens[mensagens.length - 1]);
		// A single entry with an empty tu is the locally sent message, remembered so the send
		// callback can stamp or hide it.
		if (mensagens.length == 1 && Util.ehVazio(mensagens[0].tu))
		{
			viewBalaoEnvioMsg = view;
			view.setTag(mensagens[mensagens.length - 1]);				
		}

		//Tratando o botao
		if (primeiroIndice > 1)
			btnMensagensMaisAntigasView.setVisibility(View.VISIBLE);
		else
			btnMensagensMaisAntigasView.setVisibility(View.GONE);

		//Tratando de desenho
		if (ultimoIndice > ultimoIndiceAnterior){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					scrollMensagens.fullScroll(View.FOCUS_DOWN);
				}
			});
		}
		else if (primeiroIndice < primeiroIndiceAnterior){ 
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					scrollMensagens.fullScroll(View.FOCUS_UP);
				}
			});
		}

		if(popping)
			popping = false;
	}
	
	private View getChildViewData(MensagemJson objMsg, String dataStr) {
		
		View view = mInflater.inflate(R.layout.mensagens_data, null, false);
		TextView txtData = (TextView) view.findViewById(R.id.txtData);
		txtData.setTypeface(Util.getCustomFontMedium(this));
		txtData.setText(dataStr);
		
		return view;
	}
	
	private View getChildViewMessage(MensagemJson objMsg) {
		
		return getChildViewMessage(objMsg, false);
	}

	/**
	 * Builds one bubble from the sender's layout. estaEnviando shows the "sending" label instead
	 * of the message time.
	 */
	private View getChildViewMessage(MensagemJson objMsg, boolean estaEnviando) {

		View view = null;
		if (objMsg.eu)
			view = mInflater.inflate(R.layout.mensagens_meu_texto, null, false);
		else
			view = mInflater.inflate(R.layout.mensagens_outro_texto, null, false);

		TextView txtTexto = (TextView) view.findViewById(R.id.txtMensagem);
		txtTexto.setTypeface(Util.getCustomFontMedium(this));
		txtTexto.setText(objMsg.tx);
		Linkify.addLinks(txtTexto, Linkify.WEB_URLS);

		if (objMsg.eu)
		{
			// Own bubbles are drawn on the theme's primary color. When that color's contrast
			// against white is below 1.75, for example a near-white primary whose ratio is close
			// to 1.0, the text and links switch to black.
			boolean lowContrast = ColorUtils.calculateContrast(StyleUtil.getThemeColorPrimary(this), Color.WHITE) < 1.75;

			txtTexto.setLinkTextColor(lowContrast ? Color.BLACK : Color.WHITE);
			txtTexto.setTextColor(lowContrast ? Color.BLACK : Color.WHITE);
		}
		else {
			txtTexto.setLinkTextColor(Color.WHITE);
			txtTexto.setTextColor(Color.WHITE);
		}

		// On API 21 and lower, the own-bubble background is applied with the theme color through
		// StyleUtil.
		if (objMsg.eu && Build.VERSION.SDK_INT <= 21)
			txtTexto.setBackground(StyleUtil.getThemeColoredDrawable(this, R.drawable.mensagem_meu_texto_background));

		TextView txtHora = (TextView) view.findViewById(R.id.txtHora);
		txtHora.setTypeface(Util.getCustomFontMedium(this));

		if (estaEnviando)
			txtHora.setText(R.string.enviando);
		else
			txtHora.setText(Util.getHoraFormatada(objMsg.dt));

		// Runs before ultimaViewMensagem is replaced by the new bubble. A previous bubble from the
		// same side loses its time, so consecutive messages from one sender show only the last
		// time.
		if (ultimaViewMensagem != null)
		{
			if (((MensagemJson) ultimaViewMensagem.getTag()).eu == objMsg.eu)
				ultimaViewMensagem.findViewById(R.id.txtHora).setVisibility(View.GONE);
			else
				ultimaViewMensagem.findViewById(R.id.txtHora).setVisibility(View.VISIBLE);
		}

		View layBubble = view.findViewById(R.id.layBubble);
		layBubble.setTag(objMsg.tx);
		layBubble.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		// The message is stored as the tag because date grouping and same-sender checks read it
		// back from the view.
		view.setTag(objMsg);

		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();

		if(enviarMsgService!=null)
			enviarMsgService.hideProgress();
		if(listaMsgsAnterioresService!=null)
			listaMsgsAnterioresService.hideProgress();
		if(listaMsgsService!=null)
			listaMsgsService.hideProgress();

		// Push delivery to this screen stops while it is paused and is added again in onResume.
		if (mc != null)
			mc.removeClientReceiver(this);

		// The flags must equal exactly FLAG_ACTIVITY_CLEAR_TOP; any other combination uses the
		// fade-in transition.
		if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP)
			overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
		else
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.hideNotification(this, Util.NOVA_MENSAGEM_NOTIFICATION_ID);

		popping = getIntent().getBooleanExtra("br.com.zalmetro.drivermachine.message_chat_push", false);

		// Every resume reloads the conversation when there is a request id. Without an id, a null
		// batch is rendered so atualizarTela shows the "no active conversation" state.
		if(!Util.ehVazio(solicitacao_id))
			refreshMensagens();
		else
			atualizarTela((MensagemJson[]) null);

		if (mc != null)
			mc.addClientReceiver(this);
	}

	@Override
	public boolean notificationCallback(Object payloadObj) {

		if (payloadObj instanceof PushPayloadObj)
		{
			PushPayloadObj payload = (PushPayloadObj) payloadObj;
			// Only pushes for the open conversation trigger a refresh and the sound. Any
			// PushPayloadObj still returns true, whatever its conversation, while other payloads
			// return false.
			if (this.conversaObj != null && this.conversaObj.getId().equals(payload.getCid())){
				popping = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Errors from the refresh or the sound are swallowed so a failing push
						// does not crash the screen.
						try{
							refreshMensagens();
							ManagerUtil.playBlimblom(MensagensActivity.this);
						} catch (Exception e){}
					}
				});
			}
			return true;
		}

		return false;
	}
}
