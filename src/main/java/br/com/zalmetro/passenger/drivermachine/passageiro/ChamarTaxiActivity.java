/*
 * Runs the passenger's ride-request screen. It loads the stored client, payment, filter and
 * request setups, then shows the origin, the list of destination rows and the options: payment
 * type, discount, coupon, category, filters and scheduling. onResume re-reads the request setup
 * and redraws the origin, payment, filters, coupon, category and destination rows each time the
 * screen returns. The main button runs validar and then either sends at once through chamarTaxi
 * when there is no destination, or opens ConfirmarCorridaActivity and sends when it returns OK
 * with the estimates. chamarTaxi builds one SolicitacaoObj and saves a copy of the choices in the
 * request setup, so a request that no driver accepted can be rebuilt through
 * EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE. It then posts the request as either a scheduled or an
 * immediate ride, and each service callback returns to MainPassageiroActivity.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import br.com.zalmetro.passenger.drivermachine.FooterControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.gps.GPSDataObj;
import br.com.zalmetro.passenger.drivermachine.mapa.ICallbackAddress;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.ErrConnStatusEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.AgendarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CategoriaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ExcluirEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ResgatarCupomObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitacaoBaseObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarEnderecoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.zalmetro.passenger.drivermachine.obj.rota.json.LatLongObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteHistoricoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.EnderecoSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FiltrosSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.CategoriaAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.DescontoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.AgendarTaxiService;
import br.com.zalmetro.passenger.drivermachine.servico.CidadeService;
import br.com.zalmetro.passenger.drivermachine.servico.ExcluirEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.ObterCorridaAtivaClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.ResgatarCupomService;
import br.com.zalmetro.passenger.drivermachine.servico.SolicitarTaxiService;
import br.com.zalmetro.passenger.drivermachine.servico.TratarEnderecoService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallbackIncompletePost;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.DateTimePicker.DateTimePickerFragment;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.IdiomaUtil;
import br.com.zalmetro.passenger.drivermachine.util.LocationGooglePlayRetriever;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.RefreshDataUtil;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Objects;

public class ChamarTaxiActivity extends FooterControllerActivity {

	public static final String CLEAR_DESEJADO_EXTRA = "CLEAR_DESEJADO_EXTRA";
	/**
	 * When true, onCreate shows the "no driver accepted" message and rebuilds the previous request
	 * from the stored setup, and onResume skips the area configuration refresh.
	 */
	public static String EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE = "EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE";
	/**
	 * Removed from the intent in onCreate. It is put back as true only when the configuration
	 * refresh restarts this screen and the client shows a destination field.
	 */
	public static String EXTRA_REFRESH_ACTIVITY = "EXTRA_REFRESH_ACTIVITY";
	/**
	 * When true, the screen only edits addresses. The header, note and request fields are hidden,
	 * the main button just finishes, and the stored payment setup is not cleared in onCreate.
	 */
	public static String EXTRA_EXIBIR_SOMENTE_DESTINOS = "EXTRA_EXIBIR_SOMENTE_DESTINOS";

	/**
	 * Keys for extras. doMainButtonPressed sends TIPO_PAGAMENTO, DESCONTO_PERC, CODIGO_CUPOM,
	 * CATEGORIA_ID and the AGENDAMENTO keys to ConfirmarCorridaActivity, and onActivityResult
	 * reads the estimate keys back from its result.
	 */
	public static String DESCONTO_ID = "DESCONTO_ID";
	public static String TARIFA_CATEGORIA_ID = "TARIFA_CATEGORIA_ID";
	public static String ESTIMATIVA_ID = "ESTIMATIVA_ID";
	public static String CATEGORIA_ID = "CATEGORIA_ID";
	public static String ESTIMATIVA_VALOR = "ESTIMATIVA_VALOR";
	public static String ESTIMATIVA_VALOR_INTEGRAL = "ESTIMATIVA_VALOR_INTEGRAL";
	public static String ESTIMATIVA_MINUTOS = "ESTIMATIVA_MINUTOS";
	public static String ESTIMATIVA_KM = "ESTIMATIVA_KM";
	public static String ESTIMATIVA_SOLICITACAO_VALOR_DETALHE = "ESTIMATIVA_SOLICITACAO_VALOR_DETALHE";
	public static String DIFERENCA_CUPOM = "DIFERENCA_CUPOM";
	public static String DIFERENCA_DESCONTO = "DIFERENCA_DESCONTO";
	public static String TIPO_PAGAMENTO = "TIPO_PAGAMENTO";
	public static String DESCONTO_PERC = "DESCONTO_PERC";
	public static String CODIGO_CUPOM = "CODIGO_CUPOM";
	public static String AGENDAMENTO_DATA = "DATA_AGENDAMENTO";
	public static String AGENDAMENTO_HORA = "HORA_AGENDAMENTO";
	/**
	 * Upper bound on entries in listaEnderecos. At this size the add icon is dimmed and
	 * carregarBuscarEnderecoActivity refuses a new destination: with 4 entries, asking for a fifth
	 * shows the limit message instead.
	 */
	public static int QUANTIDADE_MAXIMA_DESTINOS = 4;

	private TextView txtEnderecoOrigem, txtHeader;
	private TextView txtFormaPagamento, txtNumPass, txtCupom;
	private TextView txtDesconto, txtIdioma, txtCategoria;
	private ImageView imgAgendarCorrida, imgTransCadeirante, imgMinhaDisposicao, imgCalendar;
	private AppCompatEditText edtObs;
	private Button btnBackHeader;
	private RelativeLayout layAvancar;
	private View layFormaPagamento, layDesconto, layCupom, layCategoria;
	private View layOrigem;
	private View viewOrigemActionSpace;
	private TextView txtFiltroEscolhido;
	private TextView txtCorridaAgendada;
	private View layAgendarCorrida, layCorridaAgendada;
	private TextView txtAgendarCorridaLabel;
	private RelativeLayout layFiltros, layEnderecos;
	private View layFicarMinhaDisposicao, layTranspCadeirante;
	private String diferenca_cupom, diferenca_desconto;
	private LinearLayout layEnderecosParada;
	private ImageView imgEstrelaOrigem;
	/**
	 * Origin and final destination. They are taken from novaSetupObj in onCreate and again on
	 * every onResume, so they always refer to the objects of the latest load.
	 */
	private EnderecoObj enderecoOrigem;
	private EnderecoObj enderecoDesejado;
	/**
	 * Set when a row of the discount dialog is tapped. The dialog's OK reads it and clears it, and
	 * it decides whether the request is resumed after a discount is chosen.
	 */
	private boolean isItemClicked;
	/**
	 * Guard for timePickerListener, so only the first date picked after a reset is applied. It is
	 * cleared by removeScheduling and when the scheduled-date row is tapped to pick again.
	 */
	private boolean mIsDateSelected;
	/**
	 * Original layout params of the scheduling row. removeScheduling restores them, and
	 * changeTxtFiltro puts them on the filter row when no filter is active.
	 */
	private LinearLayout.LayoutParams mLayoutParams;
	private SingleDateAndTimePickerDialog mTimePickerDialog;
	private Date mDateSelected;
	private TextView txtAvisoDinamica;

	private TratarEnderecoService tratarMeuEnderecoService;
	private ExcluirEnderecoService excluirMeuEnderecoService;

	/**
	 * Estimate values copied from the ConfirmarCorridaActivity result. chamarTaxi sends them only
	 * when the client shows estimates and km, minutes and value are all non-null.
	 */
	private String estimativa_minutos, estimativa_valor, estimativa_km,
			estimativa_valor_integral;
	/**
	 * Ids from the ESTIMATIVA_SOLICITACAO_VALOR_DETALHE result list. Reset to null when a result
	 * lacks that extra, and sent only when non-empty.
	 */
	private String[] solicitacao_pendencias_ids;

	/**
	 * Set only when the result carries these extras; a result without them leaves the earlier
	 * values in place.
	 */
	private Integer estimativa_id, tarifa_categoria_id;
	/**
	 * Numeric category id parsed in updateCategoria. It is null when no category applies, and then
	 * no category id is sent and none is saved for a repeat.
	 */
	private Integer categoria_id = null;

	/**
	 * The request services are created on first use by criarServicoChamadaTaxi,
	 * criarServicoAgendamentoTaxi and resgatarCupom, and reused after that.
	 */
	private SolicitarTaxiService service;
	private AgendarTaxiService serviceAgendamento;
	private CidadeService cidadeService;
	private ResgatarCupomService resgatarCupomService;

	private FcmConfigObj configObj;
	private ClienteSetupObj clienteObj;
	private FormaPagamentoSetupObj pagamentoObj;
	private SolicitacaoSetupObj solObj;
	/**
	 * Driver id taken from the EXTRA_INITIAL_INTENTS string in setContentView and sent as
	 * taxista_id. It is null when the extra is absent.
	 */
	private String taxistaEspecificado;
	private FiltrosSolicitacaoSetupObj filtrosSetup;

	/**
	 * Destination rows in display order. The last entry gets the add action and is left out of the
	 * paradas sent by chamarTaxi.
	 */
	private LinkedList<EnderecoObj> listaEnderecos;
	NovaSolicitacaoSetupObj novaSetupObj;

	/**
	 * Gates for the main button, read by updateBotaoAvancar. enderecoPartidaPreenchido turns true
	 * only when the reverse geocode in updateEnderecoOrigem answers. configuracaoDefinida starts
	 * true and turns false when the origin is invalid or the configuration refresh fails.
	 */
	private boolean enderecoPartidaPreenchido;
	private boolean configuracaoDefinida = true;
	private boolean exibirSomenteDestinos;
	/**
	 * Created in onCreate on the UI thread, so runnables posted to it run there. The service
	 * callbacks post through it before touching views.
	 */
	private Handler handler;

	/**
	 * Non-null while a progress dialog is open. validar refuses to start while it is set, and
	 * onPause dismisses it and sets it back to null.
	 */
	private ProgressDialog pd = null;
	private Runnable timeoutRunnable = new Runnable() {

		public void run() {
			if (pd != null) {
				pd.dismiss();
				pd = null;
				Util.showMessageAviso(ChamarTaxiActivity.this,
						R.string.erroValidacaoEndereco);
			}
		}

	};

	/**
	 * Loads all setups before any view is filled. The repeat branch below uses edtObs and
	 * txtDesconto, so the view fields must already be bound by the time super.onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.handler = new Handler();
		// Origin, destination and stop list come from the saved request setup. They are what the
		// address screens opened from here read and write through their internal ids.
		this.configObj = FcmConfigObj.carregar(this);
		this.novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
		this.listaEnderecos = this.novaSetupObj.getListaParadas();
		this.enderecoOrigem = this.novaSetupObj.getEnderecoOrigem();
		this.enderecoDesejado = this.novaSetupObj.getEnderecoDestino();
		this.clienteObj = ClienteSetupObj.carregar(this);
		this.pagamentoObj = FormaPagamentoSetupObj.carregar(this);

		this.exibirSomenteDestinos = getIntent().getBooleanExtra(
				EXTRA_EXIBIR_SOMENTE_DESTINOS, false);
		// The payment setup's apagar is called on every creation unless only addresses are edited;
		// the address-only mode keeps the current payment choice.
		if (!this.exibirSomenteDestinos)
			this.pagamentoObj.apagar(this);

		// Filter values are loaded against the client's own filter list; changeTxtFiltro and
		// chamarTaxi read them through this object.
		this.filtrosSetup = FiltrosSolicitacaoSetupObj.carregar(this,
				this.clienteObj.getFiltros_solicitacao());
		// For clients limited to e-ticket the payment type is forced to the client's e-ticket
		// type. inicializarView also leaves the payment row without a click listener, so this
		// choice cannot be changed.
		if (this.clienteObj.getApenasEticket())
			this.pagamentoObj.setTipoPagamento(this.clienteObj
					.getTipoPagamento(TipoPagamentoEnum.E_TICKET.getData()));

		this.solObj = SolicitacaoSetupObj.carregar(this);
		// Dropping the flag means a later restart of this same intent carries it only if the
		// configuration refresh puts it back.
		getIntent().removeExtra(EXTRA_REFRESH_ACTIVITY);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Chamada de taxi novamente após solicitação não atendida
		boolean solicitarNaoAtendidaNovamente = getIntent().getBooleanExtra(
				EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false);
		// Rebuilds the request that no driver accepted from the copy chamarTaxi saved: cloned
		// origin and destination, stops, note, category, discount percentage and coupon code.
		// Cloning keeps later edits here from touching the objects held by the setup.
		if (solicitarNaoAtendidaNovamente) {
			Util.showMessage(this,
					getString(R.string.solicitacao_nao_atendida), 0,
					Util.getStringSubstituida(this,
							R.string.nenhum_motorista_aceitou));
			this.enderecoOrigem = this.novaSetupObj.getEnderecoOrigem().clone();
			this.enderecoDesejado = this.novaSetupObj.getEnderecoDestino()
					.clone();
			this.listaEnderecos = this.novaSetupObj.getListaParadas();
			updateEnderecoOrigem();
			updateDestinos();

			edtObs.setText(this.novaSetupObj.getObservacao());
			if (this.novaSetupObj.getCategoriaObj() != null)
				updateCategoria(this.novaSetupObj.getCategoriaObj());
			// A stored discount percentage is applied to the payment setup, creating an empty
			// discount object first when none exists, so validar will not ask for a discount
			// again.
			if (this.novaSetupObj.getPerc_desconto() != null) {
				if (this.pagamentoObj.getDesconto() == null)
					this.pagamentoObj
							.setDesconto(new CategoriaObj.EstimativaPagamentoObj());
				this.pagamentoObj.getDesconto().setPercDesconto(
						this.novaSetupObj.getPerc_desconto());
				// A stored 0 percent reads "no discount" in the secondary color. Any other value
				// shows the formatted percentage in the theme color.
				if (this.novaSetupObj.getPerc_desconto() == 0f) {
					this.txtDesconto.setText(getString(R.string.semDesconto));
					this.txtDesconto
							.setTextColor(ContextCompat.getColor(this, R.color.font_color_two));
				} else {
					this.txtDesconto
							.setText(getString(
									R.string.porcentoDeDesconto,
									this.pagamentoObj.getDesconto()
											.getDescontoString(this)));
					this.txtDesconto.setTextColor(StyleUtil.getThemeColorPrimary(this));
				}
			}
			// Only the code is restored here; the coupon is not redeemed again with the server.
			if (this.novaSetupObj.getCodigo_cupom() != null) {
				ResgatarCupomObj.ResgatarCupomJson cupom = new ResgatarCupomObj.ResgatarCupomJson();
				cupom.setCodigo(this.novaSetupObj.getCodigo_cupom());
				updateCupom(cupom);
			}
		}
		// Fim Chamada novamente
	}

	@Override
	public void setContentView() {
		// Captures the driver id before the layout is set, so it is known from the start of the
		// screen.
		if (getIntent().getStringExtra(Intent.EXTRA_INITIAL_INTENTS) != null)
			this.taxistaEspecificado = getIntent().getStringExtra(
					Intent.EXTRA_INITIAL_INTENTS);
		else
			this.taxistaEspecificado = null;
		setContentView(R.layout.chamartaxi);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the open progress dialog and asks each created service to hide its progress,
		// so no dialog stays attached to the paused screen.
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		}
		if (this.cidadeService != null)
			this.cidadeService.hideProgress();
		if (this.service != null)
			this.service.hideProgress();
		if (this.serviceAgendamento != null)
			this.serviceAgendamento.hideProgress();
	}

	@Override
	public void onBackPressed() {
		// The listener is detached while the picker closes and reattached afterwards, so closing
		// it with the back button does not run timePickerListener.
		if (mTimePickerDialog != null && mTimePickerDialog.isDisplaying()) {
			mTimePickerDialog.setListener(null);
			mTimePickerDialog.close();
			mTimePickerDialog.setListener(timePickerListener);
		} else
			super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-reads the request setup on every resume, so a change stored while this screen was
		// paused is shown. Origin and destination are replaced by the freshly loaded objects.
		this.novaSetupObj = NovaSolicitacaoSetupObj.carregar(this);
		this.enderecoOrigem = novaSetupObj.getEnderecoOrigem();
		this.enderecoDesejado = novaSetupObj.getEnderecoDestino();

		// When the stored origin has no valid position, the last known device location fills it.
		// If that is also null the case is only logged, the origin stays invalid, and validar will
		// reject it.
		if (Util.invalidPosition(this.enderecoOrigem)) {
			Location current = LocationGooglePlayRetriever.getInstance(this).getCurrentLocation();
			if (current != null) {
				this.enderecoOrigem.setLat(current.getLatitude());
				this.enderecoOrigem.setLng(current.getLongitude());
			} else {
				CrashUtil
						.logException(new Exception(
								"ChamarTaxiActivity: Localização atual do usuário nula"));
			}
		}

		// The star listener is rebuilt for the newly loaded origin object, since the old listener
		// holds the previous one.
		imgEstrelaOrigem.setOnClickListener(this.favoriteListener(this.enderecoOrigem));
		// Crash-report keys record both addresses for later diagnosis. Any failure while setting
		// them is logged and does not stop the resume.
		try {
			CrashUtil.setString("endereço_origem", this.enderecoOrigem.getEndereco());
			CrashUtil.setString("bairro_origem", this.enderecoOrigem.getBairro());
			CrashUtil.setString("cidade_origem", this.enderecoOrigem.getCidade());
			CrashUtil.setString("apelido_origem", this.enderecoOrigem.getApelido());
			CrashUtil.setBool("fromGPS_origem", this.enderecoOrigem.isFromGPS());
			CrashUtil.setDouble("lat_origem", this.enderecoOrigem.getLat());
			CrashUtil.setDouble("lng_origem", this.enderecoOrigem.getLng());

			if (!Util.invalidPosition(this.enderecoDesejado)) {
				CrashUtil.setString("endereço_desejado", this.enderecoDesejado.getEndereco());
				CrashUtil.setString("bairro_desejado", this.enderecoDesejado.getBairro());
				CrashUtil.setString("cidade_desejado", this.enderecoDesejado.getCidade());
				CrashUtil.setString("apelido_desejado", this.enderecoDesejado.getApelido());
				CrashUtil.setDouble("lat_desejado", this.enderecoDesejado.getLat());
				CrashUtil.setDouble("lng_desejado", this.enderecoDesejado.getLng());
				CrashUtil.setBool("fromGPS_desejado", this.enderecoDesejado.isFromGPS());
			}
		} catch (Throwable t) {
			Util.log("Erro ao registrar dados de endereço");
			CrashUtil.logException(t);
		}

		verificarEnderecoFavorito(this.enderecoOrigem, imgEstrelaOrigem);

		// While a request is already active, the screen shows a warning and finishes once it is
		// dismissed, skipping the refresh below. updateDestinos still runs in both cases.
		if (StatusSolicitacaoEnum.isSolicitacaoAtiva(this)) {
			Util.showMessageAviso(this, R.string.solicitacaoAtiva,
					new ICallback() {

						@Override
						public void callback(String messageErro, Serializable resposta) {
							ChamarTaxiActivity.this.finish();
						}

					});
		} else {
			changeTxtPayment();
			changeTxtFiltro();
			// Both addresses are marked as not new; a successful immediate request sets the origin
			// back to new.
			this.enderecoOrigem.setNovo(false);
			this.enderecoDesejado.setNovo(false);

			boolean solicitarNaoAtendidaNovamente = getIntent().getBooleanExtra(
					EXTRA_SOLICITAR_NAO_ATENDIDA_NOVAMENTE, false);
			if (!solicitarNaoAtendidaNovamente) {
				// Caso não tiver configuração em memória ou o cliente usar configuração através da localização atual
				// no flag "configuration_before_login" do appSetup,
				// forçar obtenção de configuração

				if ((this.clienteObj.getConfigPosition() == null && this.clienteObj.getConfiguracao_por_area())
									|| this.clienteObj.isConfigBeforeLogin() ||
									this.clienteObj.getConfiguracao_por_area() == null ||
									(this.clienteObj.getConfiguracao_por_area() && Util.calcularDistanciaMetrosByLongLat(this.clienteObj.getConfigPosition(), new GPSDataObj(this.enderecoOrigem.getLng(), enderecoOrigem.getLat())) > RefreshDataUtil.MIN_DISTANCE_CONFIG)) {

					// Without a valid origin no fetch is possible, so both gates close and the
					// main button is disabled.
					if (Util.invalidPosition(this.enderecoOrigem)) {
						this.configuracaoDefinida = false;
						this.enderecoPartidaPreenchido = false;
						updateBotaoAvancar();
					} else {
						// On true, the screen finishes and restarts from the same intent without
						// animation, so every field is rebuilt under the new configuration. On
						// false, the main button stays disabled.
						RefreshDataUtil.refreshConfigData(this, new GPSDataObj(this.enderecoOrigem.getLng(), this.enderecoOrigem.getLat()), true, (msgErro, resposta) -> {
							if ((Boolean) resposta) {
								this.finish();
								this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
								Intent it = this.getIntent();
								it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								if (this.clienteObj.getExibir_endereco_desejado()) {
									it.putExtra(EXTRA_REFRESH_ACTIVITY, true);
								}
								this.startActivity(it);
							} else {
								this.configuracaoDefinida = false;
								this.updateBotaoAvancar();
							}
						});
					}
				}
			}
			// Redraws the origin, and may start a reverse geocode when it has a position but no
			// text.
			updateEnderecoOrigem();

			// Coupon and category are redrawn from the payment setup, so a change made on another
			// screen shows here.
			updateCupom(this.pagamentoObj.getCupom());
			updateCategoria(this.pagamentoObj.getCategoria());
		}
		// Runs on both branches so the destination rows always match listaEnderecos.
		updateDestinos();
		EnderecoUtil.setMeusEnderecos(this);
	}

	/**
	 * Rebuilds every destination row from listaEnderecos. Each row root is tagged with the entry's
	 * internal_id, which the trash action and updateIconesFavoritos use to find it.
	 */
	private void updateDestinos() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Old rows are removed first; without this, every resume would append a second copy of
		// each row.
		layEnderecosParada.removeAllViews();
		for (int i = 0; i < listaEnderecos.size(); i++) {
			EnderecoObj enderecoObj = listaEnderecos.get(i);
			View view = inflater.inflate(R.layout.escolher_endereco_row, null);
			view.setTag(enderecoObj.getInternal_id());
			RelativeLayout layEndereco = (RelativeLayout) view.findViewById(R.id.layEndereco);
			TextView txtEndereco = (TextView) view.findViewById(R.id.txtEndereco);
			ImageView imgTipoEndereco = (ImageView) view.findViewById(R.id.imgTipoEndereco);
			ImageView imgEnderecoFavorito = (ImageView) view.findViewById(R.id.imgEnderecoFavorito);
			ImageView imgAcaoEndereco = (ImageView) view.findViewById(R.id.imgAcaoEndereco);

			// Entries without coordinates show a placeholder. Otherwise a nickname, when present,
			// is shown instead of street and number.
			if (isAddressEmpty(enderecoObj)) {
				txtEndereco.setText(getString(R.string.enderecoNaoInformado));
			} else {
				if (Util.ehVazio(enderecoObj.getApelido()))
					txtEndereco.setText(enderecoObj.getEnderecoNumero());
				else
					txtEndereco.setText(enderecoObj.getApelido());
			}

			if (enderecoObj.isEnderecoOrigem())
				imgTipoEndereco.setImageDrawable(getResources().getDrawable(R.drawable.ic_room));

			// The last row gets the add action and earlier rows get a trash action. Both are
			// hidden when the client does not allow multiple destinations.
			if (i == listaEnderecos.size() - 1) {
				imgAcaoEndereco.setVisibility(clienteObj.getPermitirMultidestinos() ? View.VISIBLE : View.GONE);
				imgAcaoEndereco.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus));
				imgAcaoEndereco.setOnClickListener((v) -> {
					// If the last row is still empty, its own id is passed so that entry gets
					// filled in. Otherwise null asks for a brand new destination.
					carregarBuscarEnderecoActivity(isAddressEmpty(enderecoObj) ? enderecoObj.getInternal_id() : null);
				});
			} else {
				imgAcaoEndereco.setVisibility(clienteObj.getPermitirMultidestinos() ? View.VISIBLE : View.GONE);
				imgAcaoEndereco.setImageDrawable(StyleUtil.getThemeColoredDrawable(this, R.drawable.ic_trash));
				imgAcaoEndereco.setTag(enderecoObj.getInternal_id());
				imgAcaoEndereco.setOnClickListener((v) -> {
					// Removes the stop from the stored setup and its row from the layout by tag,
					// then re-checks the add and scheduling buttons without rebuilding the other
					// rows.
					Integer id = (Integer) v.getTag();
					this.novaSetupObj.removerParada(this, id);
					this.layEnderecosParada.removeView(this.layEnderecosParada.findViewWithTag(id));
					updateBotaoAddDestino();
				});
			}
			imgEnderecoFavorito.setOnClickListener(this.favoriteListener(enderecoObj));
			verificarEnderecoFavorito(enderecoObj, imgEnderecoFavorito);
			layEndereco.setTag(enderecoObj.getInternal_id());
			// Tapping a row opens the address search for that entry's internal_id, so the chosen
			// address replaces that entry.
			layEndereco.setOnClickListener((v) -> {
				carregarBuscarEnderecoActivity((Integer) v.getTag());
			});
			layEnderecosParada.addView(view);
		}
		// Runs after the loop so the add icon on the new last row reflects the current count and
		// schedule.
		updateBotaoAddDestino();
	}

	/**
	 * Dims the add icon on the last row to 0.2 alpha when listaEnderecos has reached
	 * QUANTIDADE_MAXIMA_DESTINOS or when a scheduled ride blocks extra destinations. It expects at
	 * least one row in layEnderecosParada.
	 */
	private void updateBotaoAddDestino() {
		ImageView imgAcaoEndereco = ((ImageView) this.layEnderecosParada.getChildAt(this.layEnderecosParada.getChildCount() - 1)
				.findViewById(R.id.imgAcaoEndereco));
		// With multi-destination scheduling off and the scheduling tag TRUE, adding is blocked;
		// for example a single entry with a scheduled ride still shows a dimmed icon.
		boolean permitirAdicionarDestinos = this.clienteObj.getPermitir_agendamento_multidestinos() ||
				!Boolean.TRUE.equals(this.imgAgendarCorrida.getTag());
		imgAcaoEndereco.setAlpha(this.listaEnderecos.size() >= ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS ||
				!permitirAdicionarDestinos ? 0.2f : 1f);
		updateBotaoAgendamento();
	}

	/**
	 * Applies only when scheduling with several destinations is not allowed. Then the scheduling
	 * row is dimmed while more than one entry exists: 2 entries give 0.2 alpha, 1 entry gives full
	 * alpha.
	 */
	private void updateBotaoAgendamento() {
		if (this.clienteObj.getPermitir_agendamento_multidestinos()) return;
		this.layAgendarCorrida.setAlpha(this.listaEnderecos.size() > 1 ? 0.2f : 1f);
	}

	/**
	 * A null id means a new destination. Two rules can refuse it: a scheduled ride without
	 * multi-destination scheduling, and reaching QUANTIDADE_MAXIMA_DESTINOS. A non-null id edits
	 * an existing entry and is always allowed.
	 */
	private void carregarBuscarEnderecoActivity(Integer enderecoParadaInternalId) {
		if (enderecoParadaInternalId == null) {
			if (!this.clienteObj.getPermitir_agendamento_multidestinos() && Boolean.TRUE.equals(this.imgAgendarCorrida.getTag())) {
				Util.showMessage(this, "Atenção", 0, "Não é possível escolher múltiplos destinos em uma solicitação com agendamento. Para adicionar mais destinos, desmarque o agendamento da corrida.");
				return;
			}
			if (this.listaEnderecos.size() >= ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS) {
				Util.showMessage(this, "Atenção", 0, "O limite de " + ChamarTaxiActivity.QUANTIDADE_MAXIMA_DESTINOS + " destinos foi atingido.");
				return;
			}
		}
		Intent intent = new Intent(this, BuscarEnderecoActivity.class);
		// The id extra is put even when null; the extra flag below marks the new-destination case
		// for the search screen.
		intent.putExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", enderecoParadaInternalId);
		if (enderecoParadaInternalId == null)
			intent.putExtra("EXTRA_NOVO_DESTINO_ADICIONAL", true);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	/**
	 * Shows the origin text, filling it first when the origin has a valid position but empty
	 * street, city and district.
	 */
	private void updateEnderecoOrigem() {
		// All three text fields must be empty for a lookup; an origin with only a city, for
		// instance, is shown as it is.
		if (!Util.invalidPosition(this.enderecoOrigem)
				&& Util.ehVazio(this.enderecoOrigem.getEndereco())
				&& Util.ehVazio(this.enderecoOrigem.getCidade())
				&& Util.ehVazio(this.enderecoOrigem.getBairro())) {

			ClienteHistoricoObj clienteHistorico = ClienteHistoricoObj
					.getInstance(this);
			ClienteHistoricoObj.HistoricoEndereco historico = clienteHistorico
					.getEnderecoFromLatLngObj(new LatLongObj(this.enderecoOrigem.getLat(), this.enderecoOrigem.getLng()));
			// A saved history entry for these coordinates fills the fields without a network
			// lookup. The recursive call then re-evaluates the origin with the copied data.
			if (historico != null) {
				this.enderecoOrigem.copyDataFrom(this, historico);
				updateEnderecoOrigem();
				return;
			}

			// Until the geocoder answers, the main button stays disabled so an origin without text
			// cannot be sent.
			this.enderecoPartidaPreenchido = false;
			updateBotaoAvancar();

			// Reverse geocodes the position. The callback copies the result into the origin,
			// redraws it and reopens the gate for the main button.
			LocationGooglePlayRetriever.getInstance(this).getEndereco(this,
					this.enderecoOrigem.getLat(), this.enderecoOrigem.getLng(),
					this.clienteObj.getUsar_geocode_nativo_gps(), 1,
					new ICallbackAddress<EnderecoObj>() {

						@Override
						public void callback(EnderecoObj endereco) {
							ChamarTaxiActivity.this.enderecoOrigem.copyDataFrom(endereco);
							updateEnderecoOrigem();
							ChamarTaxiActivity.this.enderecoPartidaPreenchido = true;
							updateBotaoAvancar();
						}
					});
			txtEnderecoOrigem.setText("Carregando endereço...");
		} else {
			// The nickname, when set, is shown in place of street and number.
			if (Util.ehVazio(this.enderecoOrigem.getApelido()))
				txtEnderecoOrigem.setText(this.enderecoOrigem.getEnderecoNumero());
			else
				txtEnderecoOrigem.setText(this.enderecoOrigem.getApelido());
		}
	}

	/**
	 * In address-only mode the button is always enabled. Otherwise it is disabled and drawn at 0.6
	 * alpha until enderecoPartidaPreenchido and configuracaoDefinida are both true.
	 */
	private synchronized void updateBotaoAvancar() {
		if (!this.exibirSomenteDestinos && (!this.enderecoPartidaPreenchido || !this.configuracaoDefinida)) {
			layAvancar.setEnabled(false);
			layAvancar.setAlpha(0.6f);
		} else {
			layAvancar.setEnabled(true);
			layAvancar.setAlpha(1f);
		}
	}

	/**
	 * Binds every view and listener and applies the fonts; the address-only mode then hides the
	 * request fields at the end.
	 */
	protected void inicializarView() {
		super.inicializarView();

		// Read here as well, since this runs before onCreate sets the field.
		this.exibirSomenteDestinos = getIntent().getBooleanExtra(
				EXTRA_EXIBIR_SOMENTE_DESTINOS, false);

		this.btnBackHeader = (Button) this.findViewById(R.id.btnBackHeader);
		Drawable d = this.getResources().getDrawable(R.drawable.ic_close);
		this.btnBackHeader.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);
		this.btnBackHeader.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		this.btnBackHeader.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ChamarTaxiActivity.this.finish();
				ChamarTaxiActivity.this.overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
			}
		});

		this.txtHeader = (TextView) this.findViewById(R.id.txtHeader);
		// The header text depends on the vehicle kind: motorcycle taxi, executive car, or the
		// default.
		if (Util.isMotoTaxi(this))
			txtHeader.setText(R.string.moto_chamartaxi);
		else if (Util.isTaxiExecutivo(this))
			txtHeader.setText(R.string.carro_chamartaxi);
		else
			txtHeader.setText(R.string.chamartaxi);

		this.layAvancar = (RelativeLayout) this.findViewById(R.id.layAvancar);
		this.layAvancar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In address-only mode the main button just closes the screen; otherwise it starts
				// the request flow.
				if (ChamarTaxiActivity.this.exibirSomenteDestinos)
					ChamarTaxiActivity.this.finish();
				else
					ChamarTaxiActivity.this.doMainButtonPressed();
			}
		});

		this.txtEnderecoOrigem = (TextView) this.findViewById(R.id.txtEnderecoOrigem);

		this.txtNumPass = (TextView) this.findViewById(R.id.txtNumPassageiros);
		// Passenger count starts at 1. chamarTaxi parses this text, and mostrarNumPassageiros uses
		// it to preselect its list.
		this.txtNumPass.setText("1");
		this.txtIdioma = (TextView) this.findViewById(R.id.txtIdiomaExtra);
		
		// o campo clienteObj ainda não foi carregado neste ponto
		ClienteSetupObj clienteSetupObj = ClienteSetupObj.carregar(this);
		// The note hint comes from the client setup, and chamarTaxi sends the trimmed text as the
		// observation.
		this.edtObs = (AppCompatEditText) this.findViewById(R.id.edtReferencia);
		this.edtObs.setHint(clienteSetupObj.getLegendaObservacao());

		this.layFormaPagamento = (View) this.findViewById(R.id.layFormaPagamento);
		// For e-ticket-only clients the payment row gets no click listener, so the forced payment
		// type cannot be changed here.
		if (!clienteSetupObj.getApenasEticket()) {
			this.layFormaPagamento.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					ChamarTaxiActivity.this.chamarFormaPagamentoActivity();
				}
			});
		}
		this.txtDesconto = (TextView) this.findViewById(R.id.txtDesconto);
		this.layDesconto = (View) this.findViewById(R.id.layDesconto);
		this.layDesconto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ChamarTaxiActivity.this.exibirDescontoDialog(false);
			}
		});

		this.txtCupom = (TextView) this.findViewById(R.id.txtCupom);
		this.layCupom = (View) this.findViewById(R.id.layCupom);
		this.layCupom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChamarTaxiActivity.this.exibirCupomDialog();
			}
		});

		this.txtCategoria = (TextView) this.findViewById(R.id.txtCategoria);
		this.layCategoria = (View) this.findViewById(R.id.layCategoria);
		this.layCategoria.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChamarTaxiActivity.this.exibirCategoriaDialog();
			}
		});

		layEnderecos = (RelativeLayout) findViewById(R.id.layEnderecos);
		// With multi-destination scheduling allowed, the right padding is a fixed 6 pixels.
		// Otherwise it mirrors the left padding.
		if (clienteSetupObj.getPermitir_agendamento_multidestinos()) {
			layEnderecos.setPadding(
					layEnderecos.getPaddingLeft(),
					layEnderecos.getPaddingTop(),
					6,
					layEnderecos.getPaddingBottom());
		} else {
			layEnderecos.setPadding(
					layEnderecos.getPaddingLeft(),
					layEnderecos.getPaddingTop(),
					layEnderecos.getPaddingLeft(),
					layEnderecos.getPaddingBottom());
		}

		this.layOrigem = findViewById(R.id.layOrigem);
		// Tapping the origin opens the address search with the origin's internal id, so the result
		// replaces the origin in the stored setup.
		this.layOrigem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ChamarTaxiActivity.this, BuscarEnderecoActivity.class);
				intent.putExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", enderecoOrigem.getInternal_id());
				ChamarTaxiActivity.this.startActivity(intent);
				ChamarTaxiActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
			}
		});

		this.viewOrigemActionSpace = findViewById(R.id.viewOrigemActionSpace);
		// INVISIBLE keeps the space reserved, lining the origin up with the rows' action icons
		// when multiple destinations are allowed; GONE removes that space.
		this.viewOrigemActionSpace.setVisibility(clienteSetupObj.getPermitirMultidestinos() ? View.INVISIBLE : View.GONE);

		this.layEnderecosParada = (LinearLayout) findViewById(R.id.layEnderecosParada);
		this.imgTransCadeirante = (ImageView) this .findViewById(R.id.imgCheckedTranspCadeirante);
		this.imgMinhaDisposicao = (ImageView) this.findViewById(R.id.imgCheckedFicarMinhaDisposicao);
		this.imgAgendarCorrida = (ImageView) this.findViewById(R.id.imgCheckedAgendarCorrida);
		// The checkbox itself starts or clears the schedule. A schedule is refused while several
		// destinations exist unless multi-destination scheduling is allowed.
		this.imgAgendarCorrida.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!clienteSetupObj.getPermitir_agendamento_multidestinos() && listaEnderecos.size() > 1) {
					Util.showMessage(ChamarTaxiActivity.this, "Atenção", 0,
							"Não é possível solicitar uma corrida agendadada com múltiplos destinos escolhidos." +
									"\n" +
									"Caso queira fazer um agendamento, remova os destinos extras.");
					return;
				}
				// A null tag means no schedule, so the picker opens if it is not already showing.
				// Any other tag removes the current schedule.
				if (view.getTag() == null) {
					if (mTimePickerDialog != null && !mTimePickerDialog.isDisplaying()) {
						mTimePickerDialog.display();
					}
				} else {
					removeScheduling();
				}
			}
		});
		this.txtAvisoDinamica = (TextView) findViewById(R.id.txtAvisoDinamica);

		this.layFiltros = (RelativeLayout) this.findViewById(R.id.layFiltros);
		this.layFiltros.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ChamarTaxiActivity.this,
						FiltrosActivity.class);
				ChamarTaxiActivity.this.startActivity(i);
				overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
			}
		});

		this.layCorridaAgendada = (View) this.findViewById(R.id.layCorridaAgendada);
		this.layCorridaAgendada.setVisibility(View.GONE);
		// Tapping the shown date reopens the picker and clears mIsDateSelected, so the next date
		// picked replaces the current one.
		this.layCorridaAgendada.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mTimePickerDialog != null) {
					mTimePickerDialog.display();
					if (mIsDateSelected)
						mIsDateSelected = false;
				}
			}
		});
		this.txtAgendarCorridaLabel = (TextView) this.findViewById(R.id.txtAgendarCorridaLabel);
		this.txtCorridaAgendada = (TextView) this.findViewById(R.id.txtCorridaAgendada);
		this.txtCorridaAgendada.setText("");
		this.txtFiltroEscolhido = (TextView) this.findViewById(R.id.txtFiltroEscolhido);
		this.imgCalendar = (ImageView) this.findViewById(R.id.imgCalendar);

		// Builds mTimePickerDialog; the click listeners above check it for null before use.
		setupTimePickerDialog();

		this.layAgendarCorrida = (View) this.findViewById(R.id.layAgendamento);
		// Stored so removeScheduling and changeTxtFiltro can restore the row's original size.
		this.mLayoutParams = (LinearLayout.LayoutParams) this.layAgendarCorrida.getLayoutParams();

		this.imgEstrelaOrigem = this.findViewById(R.id.imgEstrela1);

		// Without scheduling permission, the scheduling row and its divider are hidden and no
		// click listener is set.
		if(clienteSetupObj.isPermitidoAgendarCorrida()) {
				this.layAgendarCorrida.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!clienteSetupObj.getPermitir_agendamento_multidestinos() && listaEnderecos.size() > 1) {
							Util.showMessage(ChamarTaxiActivity.this, "Atenção", 0,
									"Não é possível solicitar uma corrida agendadada com múltiplos destinos escolhidos." +
											"\n" +
											"Caso queira fazer um agendamento, deixe apenas 1 destino e remova os demais endereços.");
							return;
						}
						if (imgAgendarCorrida.getTag() == null) {
							if (mTimePickerDialog != null && !mTimePickerDialog.isDisplaying())
								mTimePickerDialog.display();
						} else {
							removeScheduling();
						}
					}
				});
		} else {
			this.layAgendarCorrida.setVisibility(View.GONE);
			findViewById(R.id.divider_agendamento).setVisibility(View.GONE);
		}

		// Both rows only toggle their checkbox image. chamarTaxi reads a TRUE tag on each image as
		// the option being on.
		this.layFicarMinhaDisposicao = (View) this.findViewById(R.id.layMinhaDisposicao);
		this.layFicarMinhaDisposicao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Util.atualizarCheckbox(ChamarTaxiActivity.this, imgMinhaDisposicao);
			}
		});
		this.layTranspCadeirante = (View) this.findViewById(R.id.layTranspCadeirante);
		this.layTranspCadeirante.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Util.atualizarCheckbox(ChamarTaxiActivity.this, imgTransCadeirante);
			}
		});

		this.txtFormaPagamento = (TextView) this.findViewById(R.id.txtFormaPagamento);
		
		TextView txt = (TextView)findViewById(R.id.txtCupomLabel);
		TextView txt1 = (TextView)findViewById(R.id.txtCodigoPromoLabel);
		TextView txt2 = (TextView)findViewById(R.id.txtLabelFormaPag);
		TextView txt3 = (TextView)findViewById(R.id.txtDescontoLabel);
		TextView txt4 = (TextView)findViewById(R.id.txtFiltroLabel);
		TextView txt5 = (TextView)findViewById(R.id.txtQuando);
		
		// Labels get the medium font; value texts get the medium font with the style of the heavy
		// font.
		Typeface tc = Util.getCustomFontMedium(this);
		int nextHeaveyStyle = Util.getCustomFontNextHeavy(this).getStyle();
		

		txt.setTypeface(tc);
		txt1.setTypeface(tc);
		txt2.setTypeface(tc);
		txt3.setTypeface(tc);
		txt4.setTypeface(tc);
		txt5.setTypeface(tc);
		this.txtAgendarCorridaLabel.setTypeface(tc);
		
		this.txtCorridaAgendada.setTypeface(tc, nextHeaveyStyle);
		this.txtCategoria.setTypeface(tc, nextHeaveyStyle);
		this.txtCupom.setTypeface(tc, nextHeaveyStyle);
		this.txtFormaPagamento.setTypeface(tc, nextHeaveyStyle);
		this.txtDesconto.setTypeface(tc, nextHeaveyStyle);
		this.txtFiltroEscolhido.setTypeface(tc, nextHeaveyStyle);
		this.edtObs.setTypeface(tc);
		
		// Address-only mode hides the back button, note and request fields and opens the
		// configuration gate, so only the origin gate still decides the main button.
		if (this.exibirSomenteDestinos) {
			this.btnBackHeader.setVisibility(View.GONE);
			this.txtHeader.setText(R.string.definirEndereco);
			this.findViewById(R.id.layReferencia).setVisibility(View.GONE);
			this.findViewById(R.id.layCamposSolicitacao).setVisibility(View.GONE);
			this.configuracaoDefinida = true;
			updateBotaoAvancar();
		}
	}

	/**
	 * Returns a fresh wrap-content object on each call, so the two views in timePickerListener get
	 * separate params.
	 */
	private RelativeLayout.LayoutParams getRelativeParams() {
		return new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Truncates the pixel size to int; 12.75 pixels becomes 12.
	 */
	private int getDimension(int id) {
		return (int) getResources().getDimension(id);
	}

	/**
	 * Opens the payment choice screen with a fade-in transition.
	 */
	private void chamarFormaPagamentoActivity() {
		Intent i = new Intent(ChamarTaxiActivity.this, FormaPagamentoActivity.class);
		ChamarTaxiActivity.this.startActivity(i);
		ChamarTaxiActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	/**
	 * Shows the discounts allowed for the current payment type. With solicitarCorrida true, as
	 * when validar opens it, choosing a row and pressing OK runs the request flow again.
	 */
	private void exibirDescontoDialog(final boolean solicitarCorrida) {

		// The discount list depends on the payment type, so changing the type can change which
		// percentages are offered.
		final CategoriaObj.EstimativaPagamentoObj[] descontoArr = this.clienteObj.getDescontos(this.pagamentoObj.getTipoPagamento().getTipo());
		CharSequence[] textosTemp = new CharSequence[descontoArr.length];

		for (int i = 0; i < descontoArr.length; i++) {
			// A 0 percent entry reads "none"; others show the formatted percentage.
			textosTemp[i] = (descontoArr[i].getPercDesconto() == 0f) ? getString(R.string.nenhum)
					: getString(R.string.porcentoDeDesconto, descontoArr[i].getDescontoString(this));
		}

		final CharSequence[] textos = textosTemp;

		final AlertDialog.Builder builderDesc = new AlertDialog.Builder(ChamarTaxiActivity.this, R.style.AppTheme_CustomDialogTxm);
		LayoutInflater inflaterDesc = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewDesc = inflaterDesc.inflate(R.layout.txm_dialog, null);
		builderDesc.setView(viewDesc);
		final AlertDialog alertDesconto = builderDesc.create();
		TextView txtTitleDesconto = (TextView) viewDesc.findViewById(R.id.title);
		txtTitleDesconto.setTypeface(Util.getCustomFontNextHeavy(ChamarTaxiActivity.this));
		txtTitleDesconto.setText(R.string.desconto_dialog_title);
		TextView txtMensagemDesconto = (TextView) viewDesc.findViewById(R.id.message);
		txtMensagemDesconto.setVisibility(View.GONE);
		Button btnOKDesconto = (Button) viewDesc.findViewById(R.id.btnOK);
		btnOKDesconto.setTypeface(Util.getCustomFontBold(ChamarTaxiActivity.this));
		StyleUtil.drawThemeColoredButton(ChamarTaxiActivity.this,btnOKDesconto);

		Button btnCancelarDesconto = (Button) viewDesc .findViewById(R.id.btnCancelar);
		btnCancelarDesconto.setTypeface(Util.getCustomFontBold(ChamarTaxiActivity.this));
		View viewBotoes = (View) viewDesc.findViewById(R.id.viewButton);
		viewBotoes.setVisibility(View.VISIBLE);

		// Preselects the entry whose percentage equals the current one, or -1 when none matches.
		// For example, current 10 with entries 0, 10 and 15 gives position 1.
		int posicaoSelecionada = -1;
		if (this.pagamentoObj.getDesconto() != null) {
			for (int i = 0; i < descontoArr.length; i++) {

				if (Objects.equals(this.pagamentoObj.getDesconto().getPercDesconto(), descontoArr[i]
						.getPercDesconto())) {
					posicaoSelecionada = i;
					break;
				}
			}
		}

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		layoutParams.rightMargin = layoutParams.leftMargin = (int) ChamarTaxiActivity.this.getResources().getDimension(R.dimen.dimen_12dp);
		layoutParams.bottomMargin = 0;

		final DescontoAdapter listAdapter = new DescontoAdapter(ChamarTaxiActivity.this, R.layout.item_desconto_row, descontoArr, posicaoSelecionada);
		ListView list = (ListView) viewDesc.findViewById(R.id.list);
		list.setLayoutParams(layoutParams);
		list.setAdapter(listAdapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setVisibility(View.VISIBLE);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Choosing a row applies it at once to pagamentoObj and the label, so Cancel
				// closes the dialog without undoing the choice.
				isItemClicked = true;
				txtDesconto.setText(textos[(int) arg3]);

				if (descontoArr[(int) arg3].getPercDesconto() == 0f) {
					txtDesconto.setTextColor(ContextCompat.getColor(ChamarTaxiActivity.this, R.color.font_color_two));
				} else {
					txtDesconto.setTextColor(StyleUtil.getThemeColorPrimary(ChamarTaxiActivity.this));
				}

				pagamentoObj.setDesconto(descontoArr[(int) arg3]);
				listAdapter.setSelectedIndex((int) arg3);
				listAdapter.notifyDataSetChanged();
			}
		});

		final int duration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		btnOKDesconto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Waits the short animation time so the click feedback shows. Then, if a row was
				// tapped in a dialog opened by validar, doMainButtonPressed runs again and now
				// finds a discount set.
				ChamarTaxiActivity.this.handler.postDelayed(new Runnable() {

					public void run() {
						if (isItemClicked) {
							isItemClicked = false;
							if (solicitarCorrida)
								ChamarTaxiActivity.this.doMainButtonPressed();
						}
						alertDesconto.dismiss();
					}

				}, duration);

			}
		});

		btnCancelarDesconto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Cancel only closes the dialog after the same short delay; it does not touch the
				// discount.
				v.postDelayed(new Runnable() {

					public void run() {
						if (alertDesconto != null && alertDesconto.isShowing())
							alertDesconto.dismiss();
					}

				}, duration);
			}
		});

		alertDesconto.show();
	}
	
	private void exibirCategoriaDialog() {

		// Nothing is shown when the client has no distinct categories to choose from.
		if (!this.clienteObj.temCategoriasDiferentes())
			return;

		int tamanho = clienteObj.getCategorias().length;
		int posSelecionada = 0;

		// Preselects the category that is the same object as the stored one. With no match, row 0
		// stays selected.
		for (int i = 0; i < tamanho; i++) {
			if (clienteObj.getCategorias()[i] == pagamentoObj.getCategoria()) {
				posSelecionada = i;
			}
		}		

		AlertDialog.Builder builderDesc = new AlertDialog.Builder(
				ChamarTaxiActivity.this, R.style.AppTheme_CustomDialogTxm);
		LayoutInflater inflaterDesc = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewDesc = inflaterDesc.inflate(R.layout.txm_dialog, null);
		builderDesc.setView(viewDesc);
		final AlertDialog alertDesconto = builderDesc.create();

		TextView txtTitleDesconto = (TextView) viewDesc
				.findViewById(R.id.title);
		txtTitleDesconto.setTypeface(Util
				.getCustomFontNextHeavy(ChamarTaxiActivity.this));
		txtTitleDesconto.setText(R.string.categorias);

		TextView txtMensagemDesconto = (TextView) viewDesc
				.findViewById(R.id.message);
		txtMensagemDesconto.setVisibility(View.GONE);
		Button btnOKDesconto = (Button) viewDesc.findViewById(R.id.btnOK);
		btnOKDesconto.setTypeface(Util
				.getCustomFontBold(ChamarTaxiActivity.this));

		Button btnCancelarDesconto = (Button) viewDesc
				.findViewById(R.id.btnCancelar);
		btnCancelarDesconto.setTypeface(Util
				.getCustomFontBold(ChamarTaxiActivity.this));
		View viewBotoes = (View) viewDesc.findViewById(R.id.viewButton);
		viewBotoes.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = layoutParams.leftMargin = (int) ChamarTaxiActivity.this
				.getResources().getDimension(R.dimen.dimen_12dp);		
		layoutParams.topMargin = (int) ChamarTaxiActivity.this.getResources()
				.getDimension(R.dimen.dimen_20dp);
		layoutParams.bottomMargin = 0;

		ListView list = (ListView) viewDesc.findViewById(R.id.list);
		final CategoriaAdapter listAdapter = new CategoriaAdapter(ChamarTaxiActivity.this, Arrays.asList(clienteObj.getCategorias()));
		listAdapter.setSelectedItemPosition(posSelecionada);
		list.setLayoutParams(layoutParams);
		list.setAdapter(listAdapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setVisibility(View.VISIBLE);
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Tapping only moves the adapter's selection; the category changes when OK is
				// pressed.
				listAdapter.setSelectedItemPosition(arg2);
				listAdapter.notifyDataSetChanged();
			}
		});

		final int duration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		btnOKDesconto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// On OK the dialog closes and updateCategoria applies the adapter's selected item.
				// Cancel leaves the category unchanged.
				v.postDelayed(new Runnable() {

					public void run() {
						if (alertDesconto != null && alertDesconto.isShowing())
							alertDesconto.dismiss();
						int posicaoSelect = listAdapter.getSelectedItemPosition();						
						ChamarTaxiActivity.this.updateCategoria(listAdapter.getItem(posicaoSelect));
					}

				}, duration);

			}
		});

		btnCancelarDesconto.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				v.postDelayed(new Runnable() {

					public void run() {
						if (alertDesconto != null && alertDesconto.isShowing())
							alertDesconto.dismiss();
					}

				}, duration);
			}
		});

		alertDesconto.show();
	}

	/**
	 * Acts as a toggle: without a coupon it asks for a code, and with one it offers to remove it.
	 */
	private void exibirCupomDialog() {
		if (this.pagamentoObj.getCupom() == null) {
			exibirCupomDialog(null);
		} else {
			removerCupomDialog(this.pagamentoObj.getCupom().getCodigo());
		}
	}

	private void removerCupomDialog(String codigo) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(ChamarTaxiActivity.this, R.style.AppTheme_CustomDialogTxm);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.txm_dialog, null);
		builder.setView(view);
		final AlertDialog alertDesconto = builder.create();

		TextView txtTitle = (TextView) view.findViewById(R.id.title);
		txtTitle.setTypeface(Util.getCustomFontNextHeavy(this));
		txtTitle.setText(R.string.remover_cupom_dialog_title);
		TextView txtMensagem = (TextView) view.findViewById(R.id.message);
		txtMensagem.setVisibility(View.VISIBLE);
		txtMensagem.setTypeface(Util.getCustomFontMedium(this));
		// The current code is placed into the subtitle through its format placeholder.
		txtMensagem.setText(String.format(getString(R.string.remover_cupom_dialog_subtitle), codigo));

		View viewBotoes = view.findViewById(R.id.viewButton);
		viewBotoes.setVisibility(View.VISIBLE);

		Button btnRemover = (Button) view.findViewById(R.id.btnOK);
		btnRemover.setTypeface(Util.getCustomFontBold(this));
		btnRemover.setText(R.string.botaoRemover);
		btnRemover.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removing sets the coupon to null, which resets the label to "none".
				ChamarTaxiActivity.this.updateCupom(null);
				alertDesconto.dismiss();
			}
		});

		Button btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
		btnCancelar.setTypeface(Util.getCustomFontBold(this));
		btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDesconto.dismiss();
			}
		});

		alertDesconto.show();
	}

	/**
	 * Asks for a coupon code. codigo pre-fills the field, as when a failed redemption reopens this
	 * dialog with the rejected code.
	 */
	private void exibirCupomDialog(String codigo) {
		final AlertDialog.Builder builderCupom = new AlertDialog.Builder(
				ChamarTaxiActivity.this, R.style.AppTheme_CustomDialogTxm);
		LayoutInflater inflaterCupom = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewCupom = inflaterCupom.inflate(R.layout.txm_dialog, null);
		builderCupom.setView(viewCupom);
		final AlertDialog alertCupom = builderCupom.create();

		TextView txtTitleCupom = (TextView) viewCupom.findViewById(R.id.title);
		txtTitleCupom.setTypeface(Util.getCustomFontNextHeavy(this));
		txtTitleCupom.setText(R.string.cupom_dialog_title);
		TextView txtMensagemCupom = (TextView) viewCupom
				.findViewById(R.id.message);
		txtMensagemCupom.setVisibility(View.GONE);
		final EditText input = (EditText) viewCupom.findViewById(R.id.editText);
		input.setVisibility(View.VISIBLE);
		input.setTypeface(Util.getCustomFontMedium(this));
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		input.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		// The filter uppercases letters as they are typed, so the sent code is in capitals.
		input.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		// The cursor goes to the end of the pre-filled code so the user can edit it right away.
		if (!Util.ehVazio(codigo)) {
			input.setText(codigo);
			input.setSelection(codigo.length());
		}

		View viewBotoes = (View) viewCupom.findViewById(R.id.viewButton);
		viewBotoes.setVisibility(View.VISIBLE);

		final int duration = getResources().getInteger(
				android.R.integer.config_shortAnimTime);

		Button btnOK = (Button) viewCupom.findViewById(R.id.btnOK);
		btnOK.setTypeface(Util.getCustomFontBold(ChamarTaxiActivity.this));
		btnOK.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				v.postDelayed(new Runnable() {
					public void run() {
						// Trims the input; a blank code closes the dialog without sending
						// anything.
						String codigo = input.getText().toString().trim();
						if (codigo.length() > 0)
							resgatarCupom(codigo);
						alertCupom.dismiss();
					}
				}, duration);

			}
		});

		Button btnCancelar = (Button) viewCupom.findViewById(R.id.btnCancelar);
		btnCancelar
				.setTypeface(Util.getCustomFontBold(ChamarTaxiActivity.this));
		btnCancelar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				v.postDelayed(new Runnable() {
					public void run() {
						alertCupom.dismiss();
					}
				}, duration);
			}
		});

		// The keyboard request is posted so it runs after the dialog has been shown.
		alertCupom.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ManagerUtil.showSoftKeyboard(ChamarTaxiActivity.this, input);
					}
				});
			}
		});

		alertCupom.show();
	}

	/**
	 * Sends the code to the server. The service is built once, and later calls reuse its callback.
	 */
	private void resgatarCupom(String codigo) {
		if (this.resgatarCupomService == null) {
			this.resgatarCupomService = new ResgatarCupomService(
					ChamarTaxiActivity.this, new ICallback<ResgatarCupomObj>() {

						@Override
						public void callback(final String messageErro,
								final Serializable resposta) {
							// A null reply is treated as a server error. A reply that is not a
							// success shows the server message, or a default text, and then
							// reopens the code dialog with the code.
							if (resposta != null) {
								final ResgatarCupomObj resgateObj = (ResgatarCupomObj) resposta;
								if (resgateObj.isSuccess()) {
									final ResgatarCupomObj.ResgatarCupomJson cupom = resgateObj
											.getResponse();
									TipoPagamentoObj[] tiposClienteArr = ChamarTaxiActivity.this.clienteObj
											.getTiposPagamento();
									TipoPagamentoObj[] tiposCupomArr = cupom
											.getTipos_pagamento();

									boolean mudouTiposPermitidos = false;
									// Finds whether the coupon narrows the payment types: any
									// client type missing from the coupon's list sets the flag.
									// For example, client types cash and credit with a coupon for
									// credit only leaves cash unmatched, so the flag is true.
									tiposClienteLoop: for (int i = 0; i < tiposClienteArr.length; i++) {

										for (int j = 0; j < tiposCupomArr.length; j++) {
											if (tiposClienteArr[i].isTipo(tiposCupomArr[j].getTipo())) {
												continue tiposClienteLoop;
											}
										}

										mudouTiposPermitidos = true;
										break;
									}

									// When types are narrowed, the allowed ones are listed one per
									// line with a dash, and the coupon is applied only if the user
									// confirms.
									if (mudouTiposPermitidos) {
										String permitidos = "";
										TipoPagamentoObj[] cupons = cupom.getTipos_pagamento();
										for (TipoPagamentoObj cupom2 : cupons) {
											if (permitidos.length() > 0)
												permitidos += "\n";
											permitidos += "- " + cupom2.getNome();
										}

										AlertDialog.Builder builderDesc = new AlertDialog.Builder(
												ChamarTaxiActivity.this,
												R.style.AppTheme_CustomDialogTxm);
										LayoutInflater inflaterDesc = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										View viewDesc = inflaterDesc.inflate(R.layout.txm_dialog, null);
										builderDesc.setView(viewDesc);
										final AlertDialog alertDesconto = builderDesc.create();
										((TextView) viewDesc.findViewById(R.id.title)).setText(R.string.cupom_limitado_dialog_title);
										TextView mensagem = (TextView) viewDesc.findViewById(R.id.message);
										mensagem.setVisibility(View.VISIBLE);
										mensagem.setText(String.format(getString(R.string.cupom_limitado_dialog_subtitle), permitidos));
										viewDesc.findViewById(R.id.viewButton).setVisibility(View.VISIBLE);
										Button btnOk = (Button) viewDesc.findViewById(R.id.btnOK);
										btnOk.setOnClickListener(new OnClickListener() {

											public void onClick(View v) {
												ChamarTaxiActivity.this.updateCupom(resgateObj
														.getResponse());
												// If the current payment type is not accepted by the
												// coupon, the coupon's first type is chosen and the
												// payment screen opens so the user can check it.
												if (cupom.possuiTipoPagamento(ChamarTaxiActivity.this.pagamentoObj.getTipoPagamento()) == false) {
													ChamarTaxiActivity.this.pagamentoObj.setTipoPagamento(ChamarTaxiActivity.this.clienteObj.getTipoPagamento(cupom.getTipos_pagamento()[0].getTipo()));
													ChamarTaxiActivity.this.chamarFormaPagamentoActivity();
												}
												alertDesconto.dismiss();
											}
										});
										Button btnCancel = (Button) viewDesc
												.findViewById(R.id.btnCancelar);
										btnCancel
												.setOnClickListener(new OnClickListener() {

													public void onClick(View v) {
														alertDesconto
																.dismiss();
													}
												});

										alertDesconto.show();

									} else {
										ChamarTaxiActivity.this.updateCupom(resgateObj
												.getResponse());
									}
								} else {
									// Either way the code dialog reopens with the rejected code,
									// so the user can correct it.
									if (!Util.ehVazio(messageErro)) {
										Util.showMessageAviso(
												ChamarTaxiActivity.this,
												messageErro, new ICallback() {

													@Override
													public void callback(
															String arg0,
															Serializable arg1) {
														ChamarTaxiActivity.this.exibirCupomDialog(resgateObj.getCodigoCupom());
													}
												});
									} else {
										Util.showMessageAviso(ChamarTaxiActivity.this, "Erro ao resgatar cupom", new ICallback() {

											@Override
											public void callback(String arg0, Serializable arg1) {
												ChamarTaxiActivity.this.exibirCupomDialog(resgateObj.getCodigoCupom());
											}
										});
									}
								}
							} else {
								Util.showMessageAviso(ChamarTaxiActivity.this,
										R.string.internet_error_500);
							}
						}
					});
		}
		// Each call builds a new request with the user token and the code.
		ResgatarCupomObj pedido = new ResgatarCupomObj();
		pedido.setUser_id(this.configObj.getToken());
		pedido.setCodigoCupom(codigo);
		this.resgatarCupomService.enviar(pedido);
	}

	/**
	 * Saves the category in the payment setup. It then either shows the category and keeps its
	 * numeric id, or clears the id and hides the row and its divider.
	 */
	private void updateCategoria(CategoriaObj categoria) {
		this.pagamentoObj.setCategoria(categoria);
		// The id must be a decimal integer string for Integer.parseInt; "7" gives categoria_id 7.
		// A null category, an empty id, or a client without distinct categories takes the hiding
		// branch.
		if (categoria != null && !Util.ehVazio(categoria.getId()) && clienteObj.temCategoriasDiferentes()) {
			this.categoria_id = Integer.parseInt(categoria.getId());
			this.txtCategoria
					.setTextColor(StyleUtil.getThemeColorPrimary(ChamarTaxiActivity.this));
			this.txtCategoria.setText(categoria.getNome().trim());
		} else {
			this.categoria_id = null;
			this.layCategoria.setVisibility(View.GONE);
			findViewById(R.id.divider_categoria).setVisibility(View.GONE);
		}
	}

	/**
	 * A null coupon clears it and shows "none" in the secondary color. Otherwise the code is shown
	 * in the theme color.
	 */
	private void updateCupom(ResgatarCupomObj.ResgatarCupomJson cupom) {
		if (cupom == null) {
			this.pagamentoObj.setCupom(null);
			this.txtCupom.setText(R.string.nenhum);
			this.txtCupom
					.setTextColor(ContextCompat.getColor(this, R.color.font_color_two));
		} else {
			this.pagamentoObj.setCupom(cupom);
			this.txtCupom.setText(cupom.getCodigo());
			this.txtCupom.setTextColor(StyleUtil.getThemeColorPrimary(ChamarTaxiActivity.this));
		}
	}

	
	private void buscarDataHoraAgendamento(final ICallback callback) {
		
		final DateTimePickerFragment dateTimePickerFragment = new DateTimePickerFragment();
		dateTimePickerFragment.setCallback(new ICallback() {
			
			@Override
			public void callback(String messageErro, Serializable resposta) {
				
				if (resposta == null) {
					callback.callback(null, null);
				} else {
					Calendar cal = dateTimePickerFragment.getCalendar();
		            Date dataAgendamento = cal.getTime();
		            callback.callback(null, dataAgendamento);
				}
				
				dateTimePickerFragment.dismiss();
			}
		});		
		dateTimePickerFragment.show(getSupportFragmentManager(), "dateTimePicker");
	}
	
	/**
	 * Single-choice list with nothing preselected. The chosen text goes to txtIdioma and its id to
	 * the tag, which chamarTaxi sends as idioma_id.
	 */
	protected void mostrarIdioma() {
		final String[] idiomas = IdiomaUtil.getInstance().getTextoIdiomas();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.idiomaExtra)
				.setCancelable(true)
				.setSingleChoiceItems(idiomas, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ChamarTaxiActivity.this.txtIdioma.setText(idiomas[which]);
								ChamarTaxiActivity.this.txtIdioma.setTag(IdiomaUtil.getInstance()
										.getIdFromIndex(which));
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * Preselects the row at count minus one, so the text "3" selects row 2. Choosing row which
	 * writes which plus one back.
	 */
	protected void mostrarNumPassageiros() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.numpassageiros)
				.setCancelable(true)
				.setSingleChoiceItems(R.array.numero_passageiro, Integer
						.parseInt(ChamarTaxiActivity.this.txtNumPass.getText()
								.toString()) - 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ChamarTaxiActivity.this.txtNumPass
										.setText(String.valueOf(which + 1));
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	/**
	 * Validates first. Without a destination the request is sent at once; with one,
	 * ConfirmarCorridaActivity opens and the request is sent from onActivityResult.
	 */
	protected void doMainButtonPressed() {

		this.validar(new ICallback() {

			public void callback(String messageErro, Serializable resposta) {
				// Only an empty error continues; a declined distance confirmation comes back as
				// "erro" and stops here.
				if (Util.ehVazio(messageErro)) {
					// No destination street means nothing to estimate, so chamarTaxi runs
					// directly.
					if (ChamarTaxiActivity.this.enderecoDesejado == null || Util.ehVazio(ChamarTaxiActivity.this.enderecoDesejado.getLogradouro())) {
						ChamarTaxiActivity.this.chamarTaxi();
					} else {
						Intent in = new Intent(ChamarTaxiActivity.this, ConfirmarCorridaActivity.class);
						Date dataAgendamento = (Date) txtCorridaAgendada.getTag();
						// The scheduled date is passed only when the scheduling tag is TRUE; it is
						// the Date stored on txtCorridaAgendada by timePickerListener.
						if (Boolean.TRUE.equals(imgAgendarCorrida.getTag())) {
							in.putExtra(AGENDAMENTO_DATA, Util.getSQLDate(dataAgendamento));
							in.putExtra(AGENDAMENTO_HORA, Util.getStrTime(dataAgendamento));
						}

						in.putExtra(TIPO_PAGAMENTO,
								ChamarTaxiActivity.this.pagamentoObj.getTipoPagamento().getTipo());
						if (ChamarTaxiActivity.this.pagamentoObj.getDesconto() != null)
							in.putExtra(DESCONTO_PERC,
									ChamarTaxiActivity.this.pagamentoObj.getDesconto().getPercDesconto());

						if (ChamarTaxiActivity.this.pagamentoObj.getCupom() != null)
							in.putExtra(CODIGO_CUPOM,
									ChamarTaxiActivity.this.pagamentoObj.getCupom().getCodigo());

						if (ChamarTaxiActivity.this.categoria_id != null)
							in.putExtra(CATEGORIA_ID, ChamarTaxiActivity.this.categoria_id);

						// Request code 1 is what onActivityResult matches.
						ChamarTaxiActivity.this.startActivityForResult(in, 1);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with RESULT_OK continues; any other result leaves the request unsent.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (data.getExtras() != null) {
				this.estimativa_valor_integral = data.getExtras().getString(ESTIMATIVA_VALOR_INTEGRAL);
				this.diferenca_desconto = data.getExtras().getString(DIFERENCA_DESCONTO);

				this.estimativa_minutos = data.getExtras().getString(ESTIMATIVA_MINUTOS);
				this.estimativa_valor = data.getExtras().getString(ESTIMATIVA_VALOR);
				this.diferenca_cupom = data.getExtras().getString(DIFERENCA_CUPOM);
				this.estimativa_km = data.getExtras().getString(ESTIMATIVA_KM);
				// The detail list arrives as an ArrayList of strings and is kept as an array.
				if (data.hasExtra(ChamarTaxiActivity.ESTIMATIVA_SOLICITACAO_VALOR_DETALHE))
					this.solicitacao_pendencias_ids = data.getExtras().getStringArrayList(ChamarTaxiActivity.ESTIMATIVA_SOLICITACAO_VALOR_DETALHE).toArray(new String[] {});
				else this.solicitacao_pendencias_ids = null;
				// These ids are replaced only when present, so a result without them leaves the
				// previous ids.
				if (data.hasExtra(ChamarTaxiActivity.ESTIMATIVA_ID)) {
					this.estimativa_id = data.getExtras().getInt(ESTIMATIVA_ID);
				} 
				if(data.hasExtra(ChamarTaxiActivity.TARIFA_CATEGORIA_ID)) {
					this.tarifa_categoria_id = data.getExtras().getInt(TARIFA_CATEGORIA_ID);
				}
				if(data.hasExtra(DESCONTO_ID)) {
					String descontoId = data.getExtras().getString(DESCONTO_ID);
				}
			}
			// Sends even when the result has no extras, using whatever estimate values are
			// currently held.
			this.chamarTaxi();
		}
	}

	/**
	 * Builds and sends one request from the current screen state, storing a copy of the choices in
	 * novaSetupObj first. Early returns leave nothing sent: a past schedule date, or the in-app
	 * card type without a card.
	 */
	private void chamarTaxi() {
		SolicitacaoBaseObj.SolicitacaoObj solicitacao = (new SolicitacaoBaseObj()).new SolicitacaoObj();

		// Filters are saved before sending, so the next screen open starts from the same choices.
		this.filtrosSetup.salvar(this);

		// A TRUE tag means a scheduled ride: date and time come from the Date stored on
		// txtCorridaAgendada.
		if (Boolean.TRUE.equals(this.imgAgendarCorrida.getTag())) {
			Date dataAgendamento = (Date) this.txtCorridaAgendada.getTag();
			solicitacao.setData(Util.getSQLDate(dataAgendamento));
			solicitacao.setHora(Util.getStrTime(dataAgendamento));
			// A date at or before the current time aborts: a warning is shown, the schedule is
			// removed, and nothing is sent.
			if (dataAgendamento.getTime() <= System.currentTimeMillis()) {
				Util.showMessageAviso(ChamarTaxiActivity.this, R.string.dataAgendamentoInvalida);
				removeScheduling();
				return;
			}
		} else {
			solicitacao.setData(null);
			solicitacao.setHora(null);
		}
		// The request setup is wiped here and rebuilt below, so after the save it holds only this
		// request's choices.
		this.novaSetupObj.apagar(this);
		solicitacao.setCliente_id(this.clienteObj.getClienteID());
		solicitacao.setNome_passageiro(this.clienteObj.getNome());
		solicitacao.setTelefone_passageiro(this.clienteObj.getTelefone());
		// The passenger count is parsed from the label set to "1" in inicializarView or by
		// mostrarNumPassageiros.
		solicitacao.setPassageiros(Integer.parseInt(this.txtNumPass.getText().toString()));
		solicitacao.setObservacao(this.edtObs.getText().toString().trim());
		this.novaSetupObj.setObservacao(this.edtObs.getText().toString().trim());
		solicitacao.setMotorista_mulher(false);
		solicitacao.setAceita_animais(false);
		solicitacao.setAceita_encomendas(false);
		solicitacao.setFiltros_solicitacao(this.filtrosSetup.getFiltrosAtivos());

		// Option flags come from the checkbox tags: only Boolean.TRUE counts as on, and a null or
		// FALSE tag sends false.
		solicitacao.setVeiculo_a_disposicao(Boolean.TRUE.equals(this.imgMinhaDisposicao.getTag()));
		solicitacao.setAceita_cartao_credito(this.pagamentoObj.isCredito());
		solicitacao.setAceita_cartao_debito(this.pagamentoObj.isDebito());
		solicitacao.setAdaptado_cadeirante(Boolean.TRUE.equals(this.imgTransCadeirante.getTag()));
		solicitacao.setIdioma_id((this.txtIdioma.getTag() == null) ? null : this.txtIdioma.getTag().toString());

		// The origin object itself is stored in the setup for a possible repeat of this request.
		solicitacao.setEndereco_partida(this.enderecoOrigem.recuperarLogradouroComNumero());
		this.novaSetupObj.setEnderecoOrigem(this.enderecoOrigem);
		if (!Util.ehVazio(this.enderecoOrigem.getApelido()))
			solicitacao.setApelido_endereco_partida(this.enderecoOrigem.getApelido());
		solicitacao.setComplemento_partida(this.enderecoOrigem.getComplemento());
		// When the district is empty, the city name is sent in its place.
		solicitacao.setBairro_partida((Util.ehVazio(this.enderecoOrigem.getBairro())) ? this.enderecoOrigem.getCidade() : this.enderecoOrigem.getBairro());
		solicitacao.setNome_cidade_partida(this.enderecoOrigem.getCidade());
		solicitacao.setNome_uf_partida(this.enderecoOrigem.getUf());
		solicitacao.setLat_partida(this.enderecoOrigem.getLat());
		solicitacao.setLng_partida(this.enderecoOrigem.getLng());
		solicitacao.setCep_partida(this.enderecoOrigem.getCep());
		solicitacao.setEndereco_partida_provider(this.enderecoOrigem.getProvider());
		// Null unless the screen was opened with a specific driver.
		solicitacao.setTaxista_id(this.taxistaEspecificado);

		// Destination fields are sent only when a destination street exists; otherwise the request
		// goes without a destination.
		if (this.enderecoDesejado != null && !Util.ehVazio(this.enderecoDesejado.getLogradouro())) {
			solicitacao.setLat_desejado(this.enderecoDesejado.getLat());
			solicitacao.setLng_desejado(this.enderecoDesejado.getLng());
			solicitacao.setEndereco_desejado(this.enderecoDesejado.recuperarLogradouroComNumero());
			if (!Util.ehVazio(this.enderecoDesejado.getApelido()))
				solicitacao.setApelido_endereco_desejado(this.enderecoDesejado.getApelido());
			solicitacao.setBairro_desejado(this.enderecoDesejado.getBairro());
			solicitacao.setNome_cidade_desejado(this.enderecoDesejado.getCidade());
			solicitacao.setNome_uf_desejado(this.enderecoDesejado.getUf());
			solicitacao.setEndereco_desejado_provider(this.enderecoDesejado.getProvider());
		}

		// Every entry but the last is sent as a stop. With three entries, paradas holds the first
		// two, while the full list is stored for a repeat.
		if (this.listaEnderecos != null && this.listaEnderecos.size() > 0) {
			solicitacao.setParadas(this.listaEnderecos.subList(0, this.listaEnderecos.size() - 1));
			this.novaSetupObj.setListaParadas(this.listaEnderecos);
		}

		// Payment type, ticket and voucher flags and the voucher fields are copied straight from
		// the payment setup.
		solicitacao.setTipo_pagamento(this.pagamentoObj.getTipoPagamento().getTipo());
		solicitacao.setPedido_via_ticket(this.pagamentoObj.isETicket());
		solicitacao.setPedido_via_voucher(this.pagamentoObj.isVoucher());
		// parametros do voucher
		solicitacao.setBandeira_voucher_pedido_id(this.pagamentoObj.getBandeira_voucher_id());
		solicitacao.setSerie_voucher_pedido(this.pagamentoObj.getSerie());
		solicitacao.setNumero_voucher_pedido(this.pagamentoObj.getNumero());

		// parametros do cartão app
		if (this.pagamentoObj.isCartaoApp()) {
			// The in-app card type needs a stored card. Without one a warning is shown and the
			// setup is saved, and the request is not sent.
			ClienteCartoesObj.CartaoObj cartao = this.pagamentoObj.getCartao();
			if (cartao == null) {
				Util.showMessageAviso(ChamarTaxiActivity.this, R.string.cartaoAppInvalido);
				this.novaSetupObj.salvar(this);
				return;
			}
			solicitacao.setCc_id(cartao.getId());
		}

		// Estimates are sent only when the client shows them and km, minutes and value all came
		// back from the confirmation screen.
		if (this.clienteObj.getExibir_estimativa_corrida()) {
			if (this.estimativa_km != null && this.estimativa_minutos != null && this.estimativa_valor != null) {
				CrashUtil.log("Usando a tela deprecada ChamarTaxi. Populando a estimativa_valor com " + this.estimativa_valor);
				solicitacao.setEstimativa_valor(this.estimativa_valor);
				solicitacao.setEstimativa_valor_integral(this.estimativa_valor_integral);
				solicitacao.setDiferenca_desconto(this.diferenca_desconto);
				solicitacao.setDiferenca_cupom(this.diferenca_cupom);
				solicitacao.setEstimativa_minutos(this.estimativa_minutos);
				solicitacao.setEstimativa_km(this.estimativa_km);
			}
		}

		// pendencias de solicitacao
		if(this.solicitacao_pendencias_ids != null && this.solicitacao_pendencias_ids.length > 0) {
			solicitacao.setSolicitacao_pendencias_ids(this.solicitacao_pendencias_ids);
		}

		// categoria id
		if (this.categoria_id != null) {

			// The category object is stored for a repeat only when an id was parsed; otherwise a
			// null category is stored.
			solicitacao.setCategoria_id(this.categoria_id);
			this.novaSetupObj.setCategoriaObj(this.pagamentoObj.getCategoria());
		} else this.novaSetupObj.setCategoriaObj(null);

		// estimativa id
		if (this.estimativa_id != null) {
			solicitacao.setEstimativa_id(this.estimativa_id);
		}

		// tarifa da categoria id
		if (this.tarifa_categoria_id != null) {
			solicitacao.setTarifa_categoria_id(this.tarifa_categoria_id);
		}

		// Without a chosen discount, 0 percent is sent and stored.
		if (this.pagamentoObj.getDesconto() != null) {
			solicitacao.setPercDesconto(this.pagamentoObj.getDesconto().getPercDesconto());
			this.novaSetupObj.setPercDesconto(this.pagamentoObj.getDesconto().getPercDesconto());
		}
		else {
			solicitacao.setPercDesconto(0f);
			this.novaSetupObj.setPercDesconto(0f);
		}

		if (this.pagamentoObj.getCupom() != null) {

			solicitacao.setCodigo_cupom(this.pagamentoObj.getCupom().getCodigo());
			this.novaSetupObj.setCodigo_cupom(this.pagamentoObj.getCupom().getCodigo());
		} else
			this.novaSetupObj.setCodigo_cupom(null);

		// Saved before sending, so onCreate's repeat branch can rebuild this request if no driver
		// accepts it.
		this.novaSetupObj.salvar(this);

		// Logs an analytics event when the origin still comes from GPS, that is when the user did
		// not change it.
		if (this.enderecoOrigem.isFromGPS()) {
			AnalyticsUtil.logFAEvent(mFirebaseAnalytics, getString(R.string.fa_solicitacao),
					getString(R.string.fa_n_alterou_endereco_origem), null, null);
		}

		// A TRUE scheduling tag routes the request through the scheduling service; otherwise it
		// goes through the immediate request service.
		if (Boolean.TRUE.equals(this.imgAgendarCorrida.getTag())) {
			this.criarServicoAgendamentoTaxi();

			AgendarTaxiObj agendar = new AgendarTaxiObj();
			agendar.setUser_id(this.configObj.getToken());
			agendar.setVersao(ManagerUtil.getAppVersion(this));
			agendar.setSolicitacao(solicitacao);

			this.serviceAgendamento.enviar(agendar);
		} else {
			this.criarServicoChamadaTaxi();

			SolicitarTaxiObj chamada = new SolicitarTaxiObj();
			chamada.setUser_id(this.configObj.getToken());
			chamada.setVersao(ManagerUtil.getAppVersion(this));
			chamada.setSolicitacao(solicitacao);

			this.service.enviar(chamada);
		}
	}

	private void mostrarProgressDialog() {
		String title = getResources().getString(R.string.tituloEnviando);
		String message = getResources().getString(R.string.verificandoEndereco);

		pd = new ProgressDialog(this);
		pd.setTitle(title);
		pd.setMessage(message);
		pd.setCancelable(true);
		pd.setIndeterminate(true);
		pd.show();
	}

	/**
	 * Returns false without calling back when a progress dialog is open or a check fails. Returns
	 * true once checks pass, and the callback then runs either at once or after the distance
	 * dialog; the missing-coordinates branch returns true with no callback.
	 */
	private boolean validar(final ICallback callback) {
		if (pd != null) {
			return false;
		}

		boolean enderecoOrigemPreenchido;

		// The origin counts as filled only with a city, a non-empty shown text and a valid
		// position.
		if (Util.ehVazio(this.enderecoOrigem.getCidade())
				|| Util.ehVazio(this.txtEnderecoOrigem.getText().toString()))
			enderecoOrigemPreenchido = false;
		else if (Util.invalidPosition(this.enderecoOrigem))
			enderecoOrigemPreenchido = false;
		else
			enderecoOrigemPreenchido = true;

		if (!enderecoOrigemPreenchido) {
			// validacao endereco atual
			if (Util.invalidPosition(this.enderecoOrigem)) {
				try {
					CrashUtil.logException(new Exception("Endereço inválido"));
				} catch (Throwable t) {
					CrashUtil.logException(new Exception("Erro ao gerar log de endereço inválido"));
				}
			}

			Util.showMessageAviso(ChamarTaxiActivity.this, R.string.enderecoPartidaInvalido);
			return false;
		} else {
			// A destination is checked only when the client shows the field. It must be complete
			// when it is required, or when a street was given: a city, a street and a valid
			// position are all needed.
			if (this.clienteObj.getExibir_endereco_desejado()) {
				if ((this.clienteObj.getExigir_endereco_desejado()  ||
						(this.enderecoDesejado != null && !Util.ehVazio(this.enderecoDesejado.getLogradouro()))) &&
						(this.enderecoDesejado == null
						|| Util.ehVazio(this.enderecoDesejado.getCidade())
						|| Util.ehVazio(this.enderecoDesejado.getLogradouro())
						|| Util.invalidPosition(this.enderecoDesejado))) {
					if (Util.invalidPosition(this.enderecoDesejado))
						try {
							CrashUtil.logException(new Exception("Endereço inválido"));
						} catch (Throwable t) {
							CrashUtil.logException(new Exception("Erro ao gerar log de endereço inválido"));
						}
					Util.showMessageAviso(ChamarTaxiActivity.this, R.string.enderecoDestinoInvalido);
					return false;
				}
				// A destination equal to the origin is rejected only when every stop also equals
				// the origin. For example, origin A, destination A and stops A and B passes
				// because B differs.
				if (this.enderecoDesejado != null && !Util.ehVazio(this.enderecoDesejado.getLogradouro()) && this.enderecoDesejado.equals(this.enderecoOrigem)) {
					// só é inválido se todas as paradas forem iguais à origem
					boolean enderecosIguais = true;
					for (EnderecoObj enderecoObj : listaEnderecos) {
						if (!enderecoObj.equals(this.enderecoOrigem)) {
							enderecosIguais = false;
							break;
						}
					}
					if (enderecosIguais) {
						Util.showMessageAviso(ChamarTaxiActivity.this, R.string.enderecosIguais);
						return false;
					}
				}
			}
			// Payment types that carry a discount need one chosen. The discount dialog opens with
			// solicitarCorrida true, and its OK resumes the flow.
			if (this.pagamentoObj.getTipoPagamento().hasDesconto()
					&& this.pagamentoObj.getDesconto() == null) {
				this.exibirDescontoDialog(true);
				return false;
			}

			// Distance in meters from the origin to the current device location; it stays 0 when
			// no valid location is known.
			float distance = 0f;
			boolean possuiLocalizacaoAtual = false;
			Location currentLocation = LocationGooglePlayRetriever.getInstance(this)
					.getCurrentLocation();

			if (currentLocation != null
					&& !Util.invalidPosition(currentLocation.getLongitude(),
							currentLocation.getLatitude())) {
				distance = Util.calcularDistanciaMetrosByLongLat(
						this.enderecoOrigem.getLng(),
						currentLocation.getLongitude(),
						this.enderecoOrigem.getLat(),
						currentLocation.getLatitude()).floatValue();
				possuiLocalizacaoAtual = true;
			}

			// Missing coordinates on the origin are logged with their details. The warning then
			// opens the address search for the origin instead of sending.
			if (this.enderecoOrigem.getLatLng() == null) {
				CrashUtil.setDouble("Lat", this.enderecoOrigem.getLat());
				CrashUtil.setDouble("Lng", this.enderecoOrigem.getLng());
				CrashUtil.setString("Endereço", this.enderecoOrigem.getEnderecoNumero());

				CrashUtil.logException(new Exception("Endereço de partida inválido"));

				Util.showMessageAviso(this, getString(R.string.enderecoPartidaInvalido),
						(msgErro, resposta) -> {
							Intent intent = new Intent(ChamarTaxiActivity.this, BuscarEnderecoActivity.class);
							intent.putExtra("EXTRA_ENDERECO_PARADA_INTERNAL_ID", ChamarTaxiActivity.this.enderecoOrigem.getInternal_id());
							ChamarTaxiActivity.this.startActivity(intent);
							ChamarTaxiActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
						});
			} else {
				float km = distance / 1000f;
				// confirma com o usuário quando a partida está a 2 km ou mais da localização atual
				if (possuiLocalizacaoAtual && km >= 2f) {
					// Asks for confirmation when the origin is 2 km or more away. For example,
					// 2600 m gives 2.6 km and the message shows 3. Confirming calls back with no
					// error; declining calls back with "erro".
					Util.showMessageAviso(
							ChamarTaxiActivity.this,
							String.format(ChamarTaxiActivity.this
									.getResources().getString(
											R.string.novoEnderecoLonge),
									(int) Math.round(km),
									this.enderecoOrigem.getEndereco()), true,
							new ICallback() {

								@Override
								public void callback(String messageErro,
										Serializable resposta) {
									callback.callback(null, null);
								}
							}, new ICallback() {

								@Override
								public void callback(String erro,
										Serializable resposta) {
									callback.callback("erro", null);
								}
							});
				} else
					callback.callback(null, null);
			}
		}
		return true;
	}

	/**
	 * Shows the payment label and the discount row. The type is taken from the payment setup, then
	 * the client default, then the client's first type; with none at all the case is logged and
	 * the method returns early.
	 */
	private void changeTxtPayment() {

		// The "stay at my disposal" row is hidden first and shown again only for ticket or voucher
		// payments.
		this.layFicarMinhaDisposicao.setVisibility(View.GONE);

		TipoPagamentoObj tipoPagamento;

		if (this.pagamentoObj.getTipoPagamento() != null) {
			tipoPagamento = this.pagamentoObj.getTipoPagamento();
		} else {
			if (this.clienteObj.getTipoPagamentoDefault() != null)
				tipoPagamento = this.clienteObj.getTipoPagamentoDefault();
			else {
				if (Util.ehVazio(this.clienteObj.getTiposPagamento())) {
					CrashUtil.logException(new Exception("Nenhuma forma de pagamento salva"));
					return;
				} else
					tipoPagamento = this.clienteObj.getTiposPagamento()[0];
			}
		}

		String pagamento = "";
		String cartao = null;
		// Ticket and voucher payments show the disposal option and their own label.
		if (pagamentoObj.isETicket() || pagamentoObj.isVoucher()) {
			this.layFicarMinhaDisposicao.setVisibility(View.VISIBLE);
			if (this.pagamentoObj.isETicket()) {
				pagamento = getResources().getString(R.string.ticket);
			} else if (this.pagamentoObj.isVoucher()) {
				pagamento = getResources().getString(R.string.voucher);
			}
		} else {
			// For other types the disposal tag is set to true before the checkbox is updated.
			this.imgMinhaDisposicao.setTag(true);
			Util.atualizarCheckbox(ChamarTaxiActivity.this, this.imgMinhaDisposicao);
			if (this.pagamentoObj.isCredito()) {
				pagamento = getResources().getString(R.string.aceitaCartaoCredito);
			} else if (this.pagamentoObj.isDebito()) {
				pagamento = getResources().getString(R.string.aceitaCartaoDebito);
			} else if (this.pagamentoObj.isCartaoApp()) {
				pagamento = getResources().getString(R.string.cartao_app);
				// With a stored card, its operator and last digits are added on a second line,
				// such as "operadora **** 1234".
				if (this.pagamentoObj.getCartao() != null) {
					cartao = this.pagamentoObj.getCartao().getOperadora()
							+ " **** "
							+ this.pagamentoObj.getCartao().getUltimos_digitos();
				} else {
					// Without a stored card, the ids of the known cards, or their absence, are
					// written to the crash log before the alert is logged.
					ClienteCartoesObj cartoes = ClienteCartoesObj.getInstance(this);
					if (cartoes.getCartoes() != null) {
						ClienteCartoesObj.CartaoObj[] cobj = cartoes.getCartoes();

						CrashUtil.log("Qtd cartões: " + cobj.length);

						String cartoesStr = "";
						for (ClienteCartoesObj.CartaoObj cobj2 : cobj) {
							cartoesStr += (cartoesStr.length() > 0 ? ", " : "") + cobj2.getId();
						}

						CrashUtil.log("Cartões: [" + cartoesStr + "]");

					} else {
						CrashUtil.log("Cartões: Null");
					}
					CrashUtil.logException(new Exception("Alerta de Cartão inválido"));
				}
			} else if (this.pagamentoObj.isDinheiro()) {
				pagamento = getResources().getString(R.string.aceitaDinheiro);
			} else {
				pagamento = tipoPagamento.getNome();
			}
		}

		if (cartao != null)
			pagamento += "\n" + cartao;

		this.txtFormaPagamento.setText(pagamento);

		View divider_desconto = findViewById(R.id.divider_desconto);

		// With a discount chosen, the row shows "none" for 0 percent or the percentage. Without
		// one, the row appears with "choose a discount" only for types that carry discounts, and
		// is hidden otherwise.
		if (this.pagamentoObj.getDesconto() != null) {
			this.layDesconto.setVisibility(View.VISIBLE);
			if (this.pagamentoObj.getDesconto().getPercDesconto() == 0f) {
				this.txtDesconto.setText(getString(R.string.nenhum));
				this.txtDesconto.setTextColor(ContextCompat.getColor(this, R.color.font_color_two));
			} else {
				this.txtDesconto.setText(getString(R.string.porcentoDeDesconto, this.pagamentoObj.getDesconto()
								.getDescontoString(this)));
				this.txtDesconto.setTextColor(StyleUtil.getThemeColorPrimary(ChamarTaxiActivity.this));
			}
		} else {
			if (tipoPagamento.hasDesconto()) {
				this.layDesconto.setVisibility(View.VISIBLE);
				divider_desconto.setVisibility(View.VISIBLE);
				this.txtDesconto.setText(getString(R.string.escolhaUmDesconto));
				this.txtDesconto.setTextColor(ContextCompat.getColor(this, R.color.font_color_two));
			} else {
				this.layDesconto.setVisibility(View.GONE);
				divider_desconto.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Joins the labels of active filters with commas. For example, with filters A, B and C where A
	 * and C are active: i=0 gives "A, ", i=1 adds nothing, and i=2 is the last index, so the
	 * result is "A, C".
	 */
	private void changeTxtFiltro() {
		EstimativasCategoriasObj.FiltroSolicitacao aux;
		String filtros = "";
		for (int i = 0; i < this.clienteObj.getFiltros_solicitacao().length; i++) {
			aux = this.clienteObj.getFiltros_solicitacao()[i];
			String stringIdentifier = aux.getStringIdentifier();
			if (this.filtrosSetup.getValue(stringIdentifier)) {
				filtros += aux.getLabel();
				if (i < this.clienteObj.getFiltros_solicitacao().length - 1) {
					filtros = filtros + ", ";
				}
			}
		}

		// Any active filter is shown in the theme color. More than one comma-separated part widens
		// the row to full width.
		if (!Util.ehVazio(filtros)) {
			this.txtFiltroEscolhido.setText(filtros.trim());
			this.txtFiltroEscolhido.setTextColor(StyleUtil.getThemeColorPrimary(this));
			if (filtros.trim().split(",").length > 1) {
				this.layFiltros.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
		} else {
			this.txtFiltroEscolhido.setText(R.string.nenhumFiltro);
			this.txtFiltroEscolhido.setTextColor(ContextCompat.getColor(this, R.color.font_color_two));
			this.layFiltros.setLayoutParams(this.mLayoutParams);
		}
	}

	/**
	 * Creates the scheduling service once. Its callback runs on the UI thread through handler,
	 * clears the stored active-request data, and either confirms and returns to the main screen or
	 * shows the error and removes the schedule.
	 */
	private void criarServicoAgendamentoTaxi() {

		if (this.serviceAgendamento == null) {
			this.serviceAgendamento = new AgendarTaxiService(ChamarTaxiActivity.this, new ICallback<AgendarTaxiObj>() {

				@Override
				public void callback(final String messageErro, final Serializable resposta) {
					ChamarTaxiActivity.this.handler.post(new Runnable() {

						@Override
						public void run() {
							if (resposta != null) {
								AgendarTaxiObj obj = (AgendarTaxiObj) resposta;
								// The stored request and its address are cleared whenever a reply
								// arrives, on success or failure alike.
								ChamarTaxiActivity.this.solObj.apagar(ChamarTaxiActivity.this);
								ChamarTaxiActivity.this.solObj.getEndereco().apagar(ChamarTaxiActivity.this);
								if (obj.isSuccess()) {
									String message = String
											.format(ChamarTaxiActivity.this
													.getResources()
													.getString(
															R.string.agendamentoConfirmado),
													"\n" + ChamarTaxiActivity.this.txtCorridaAgendada
															.getText().toString());
									// Clients with scheduled dynamic pricing get an extra line
									// saying the fare is charged at boarding.
									if (ChamarTaxiActivity.this.clienteObj.getPermitirDinamicaProgramada())
										message += "\n\n" + getString(R.string.tarifaCobradaMomentoEmbarque);
									Util.showMessage(ChamarTaxiActivity.this, ChamarTaxiActivity.this.getResources().getString(R.string.aviso),
											0, message, new ICallback() {

												@Override
												public void callback(
														String arg0,
														Serializable arg1) {
													Intent i = new Intent(ChamarTaxiActivity.this, MainPassageiroActivity.class);
													i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													ChamarTaxiActivity.this.startActivity(i);
												}
											});
								} else {
									// On failure the schedule is removed, so the checkbox and date
									// row return to their unscheduled state.
									if (!Util.ehVazio(messageErro))
										Util.showMessageAviso(ChamarTaxiActivity.this, messageErro);

									ChamarTaxiActivity.this.removeScheduling();
								}
							} else {

								if (!Util.ehVazio(messageErro))
									Util.showMessageAviso(ChamarTaxiActivity.this, messageErro);
								ChamarTaxiActivity.this.removeScheduling();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Creates the immediate-request service once; each call turns its own error display off, and
	 * the callback below shows messages itself.
	 */
	private void criarServicoChamadaTaxi() {
		if (this.service == null) {
			this.service = new SolicitarTaxiService(ChamarTaxiActivity.this, new ICallbackIncompletePost<SolicitarTaxiObj>() {
				// When the post does not complete, the server is asked for the request status.
				// DIFF_STATUS goes to the main screen and finishes this one; any other status
				// sends the same request again through chamarTaxi.
				public void onIncompletePost(Throwable exception) {
					ObterCorridaAtivaClienteService.checkStatusSolicitacao(ChamarTaxiActivity.this, new ICallback<ErrConnStatusEnum>() {
						@Override
						public void callback(String messageError, Serializable status) {
							try {
								if (status == ErrConnStatusEnum.DIFF_STATUS) {//Chamada Resolvida
									Intent it = new Intent(ChamarTaxiActivity.this, MainPassageiroActivity.class);
									it.putExtra(Intent.EXTRA_INTENT, Boolean.TRUE);
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									ChamarTaxiActivity.this.startActivity(it);
									ChamarTaxiActivity.this.finish();
									ChamarTaxiActivity.this.overridePendingTransition(R.anim.anim_no_slide, R.anim.anim_fade_out);
								} else
									ChamarTaxiActivity.this.chamarTaxi();
							} catch (Exception e) {
							}
						}
					});
				}

				@Override
				public void callback(final String messageErro, final Serializable resposta) {
					ChamarTaxiActivity.this.handler.post(new Runnable() {

						@Override
						public void run() {
							// Any reply clears the stored active request and its address first; a
							// null reply only shows the error text when there is one.
							if (resposta != null) {
								SolicitarTaxiObj obj = (SolicitarTaxiObj) resposta;
								ChamarTaxiActivity.this.solObj.apagar(ChamarTaxiActivity.this);
								ChamarTaxiActivity.this.solObj.getEndereco().apagar(ChamarTaxiActivity.this);
								if (obj.isSuccess()) {
									// On success the payment type and category become the client's
									// defaults, and the origin, plus a valid destination, are
									// added to the address history.
									ChamarTaxiActivity.this.clienteObj.salvarDadosNova(ChamarTaxiActivity.this, ChamarTaxiActivity.this.pagamentoObj.getTipoPagamento().getTipo(), ChamarTaxiActivity.this.categoria_id);

									ClienteHistoricoObj clienteHistorico = ClienteHistoricoObj.getInstance(ChamarTaxiActivity.this);
									clienteHistorico.addHistoricoPartida(ChamarTaxiActivity.this, ChamarTaxiActivity.this.enderecoOrigem.getLat(), ChamarTaxiActivity.this.enderecoOrigem.getLng(), ChamarTaxiActivity.this.enderecoOrigem
											.recuperarLogradouroComNumero(), ChamarTaxiActivity.this.enderecoOrigem.getBairro(), ChamarTaxiActivity.this.enderecoOrigem.getCidade(), ChamarTaxiActivity.this.enderecoOrigem.getUf(),
											ChamarTaxiActivity.this.enderecoOrigem.getApelido());

									if (ChamarTaxiActivity.this.enderecoDesejado != null && !Util.ehVazio(ChamarTaxiActivity.this.enderecoDesejado.getLogradouro()) && ChamarTaxiActivity.this.enderecoDesejado.isValid()) {
										clienteHistorico.addHistoricoDesejado(ChamarTaxiActivity.this, ChamarTaxiActivity.this.enderecoDesejado.getLat(), ChamarTaxiActivity.this.enderecoDesejado.getLng(), ChamarTaxiActivity.this.enderecoDesejado
												.recuperarLogradouroComNumero(), ChamarTaxiActivity.this.enderecoDesejado.getBairro(), ChamarTaxiActivity.this.enderecoDesejado.getCidade(), ChamarTaxiActivity.this.enderecoDesejado.getUf(),
												ChamarTaxiActivity.this.enderecoDesejado.getApelido());
									}

									// A TRUE scheduling tag on this path shows the scheduling
									// confirmation with the shown date and returns to the main
									// screen without storing an active request.
									if (Boolean.TRUE.equals(ChamarTaxiActivity.this.imgAgendarCorrida.getTag())) {
										String message = String.format(ChamarTaxiActivity.this.getResources().getString(R.string.agendamentoConfirmado), "\n" + ChamarTaxiActivity.this.txtCorridaAgendada.getText().toString());
										Util.showMessage(ChamarTaxiActivity.this, ChamarTaxiActivity.this.getResources().getString(R.string.aviso), 0, message, new ICallback() {

											@Override
											public void callback(String arg0, Serializable arg1) {
												Intent i = new Intent(ChamarTaxiActivity.this, MainPassageiroActivity.class);
												i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												ChamarTaxiActivity.this.startActivity(i);
											}
										});
									} else {
										// For an immediate ride, the returned request, client id,
										// send time and origin address are stored, and a new ride
										// log is started before the main screen opens.
										ChamarTaxiActivity.this.solObj.setSolicitacao(obj.getResponse());
										Util.log("STATUS CORRIDA CHAMADA = " + obj.getResponse().getStatusSolicitacao().getStatus());

										ChamarTaxiActivity.this.solObj.setClienteID(ChamarTaxiActivity.this.clienteObj.getClienteID());
										ChamarTaxiActivity.this.solObj.setTimestampSolicitacao(System.currentTimeMillis());
										ChamarTaxiActivity.this.solObj.setEndereco(preencherEndereco());
										ChamarTaxiActivity.this.solObj.salvar(ChamarTaxiActivity.this);

										LogCorrida.getInstance().criarNovoLogCorrida(ChamarTaxiActivity.this);

										ChamarTaxiActivity.this.pagamentoObj.salvar(ChamarTaxiActivity.this);
										ChamarTaxiActivity.this.enderecoOrigem.setNovo(true);

										// All notifications of the app are cancelled before the
										// main screen opens.
										NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
										notificationManager.cancelAll();

										Intent i = new Intent(ChamarTaxiActivity.this,
												MainPassageiroActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										ChamarTaxiActivity.this.startActivity(i);
									}
								} else {

									// Only the first validation error is inspected. "taxistas" and
									// "filtros" get their own messages and return, and any other
									// field falls through to the generic message.
									ValidationErrors[] validationErrors = obj.getValidationErrors();
									if (validationErrors != null && validationErrors.length > 0) {
										if ("taxistas".equalsIgnoreCase(validationErrors[0].getField())) {

											String msg = (!Util.ehVazio(validationErrors[0].getMessage())
															? validationErrors[0].getMessage() : getString(R.string.nenhum_motorista_proximo))
															+ ". " + getString(R.string.nao_e_possivel_solicitar) + ".";
											Util.showMessageAviso(ChamarTaxiActivity.this, msg);
											return;
										} else if ("filtros".equalsIgnoreCase(validationErrors[0].getField())) {

											String str = (!Util.ehVazio(validationErrors[0].getMessage())
															? validationErrors[0].getMessage() : getString(R.string.nenhum_motorista_proximo_filtro))
															+ ". " + getString(R.string.altere_os_filtros) + ".";
											Util.showMessageAviso(ChamarTaxiActivity.this, str);
											return;
										}
									}

									if (!Util.ehVazio(messageErro)) {
										Util.showMessageAviso(ChamarTaxiActivity.this, messageErro);
									}
								}
							} else if (!Util.ehVazio(messageErro)) {
								Util.showMessageAviso(ChamarTaxiActivity.this, messageErro);
							}
						}

						// Fills the stored request address from the origin. The address text comes
						// from txtEnderecoOrigem, so it may be the nickname rather than street and
						// number.
						private EnderecoSolicitacaoSetupObj preencherEndereco() {
							EnderecoSolicitacaoSetupObj endSolObj = EnderecoSolicitacaoSetupObj.carregar(ChamarTaxiActivity.this);
							endSolObj.setBairro(ChamarTaxiActivity.this.enderecoOrigem.getBairro());
							endSolObj.setCep(ChamarTaxiActivity.this.enderecoOrigem.getCep());
							endSolObj.setEndereco(ChamarTaxiActivity.this.txtEnderecoOrigem.getText()
									.toString());
							endSolObj.setComplemento(ChamarTaxiActivity.this.enderecoOrigem
									.getComplemento());
							endSolObj.setCidade(ChamarTaxiActivity.this.enderecoOrigem.getCidade());
							endSolObj.setLat(ChamarTaxiActivity.this.enderecoOrigem.getLat());
							endSolObj.setLng(ChamarTaxiActivity.this.enderecoOrigem.getLng());
							endSolObj.setApelido(ChamarTaxiActivity.this.enderecoOrigem.getApelido());
							return endSolObj;
						}
					});
				}

			});
		}

		// Runs on every call, including when the service already existed.
		this.service.setShowError(false);
	}

	/**
	 * Applies a picked date once per reset. It widens the scheduling row, moves the calendar icon
	 * and label to the top, stores the Date on txtCorridaAgendada and shows it, then re-checks the
	 * add-destination icon.
	 */
	private SingleDateAndTimePickerDialog.Listener timePickerListener = new SingleDateAndTimePickerDialog.Listener() {

		@Override
		public void onDateSelected(Date date) {

			// Later picks are ignored until removeScheduling or a tap on the date row clears
			// mIsDateSelected.
			if (!ChamarTaxiActivity.this.mIsDateSelected) {
				ChamarTaxiActivity.this.mIsDateSelected = true;
				ChamarTaxiActivity.this.mTimePickerDialog.setDefaultDate(date);
				// The tag is set to FALSE before the checkbox update; chamarTaxi and
				// doMainButtonPressed treat only a TRUE tag as scheduled.
				imgAgendarCorrida.setTag(Boolean.FALSE);
				if (clienteObj.getPermitirDinamicaProgramada())
					txtAvisoDinamica.setVisibility(View.VISIBLE);
				Util.atualizarCheckbox(ChamarTaxiActivity.this, imgAgendarCorrida);

				final String strDataHora = Util.getStrDataHora(date);

				// Full-width params let the row grow to hold the date line below the label.
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				layAgendarCorrida.setLayoutParams(params);
				RelativeLayout.LayoutParams imgCalendarParams = getRelativeParams();
				RelativeLayout.LayoutParams txtAgendarCorridaLabelParams = getRelativeParams();
				imgCalendarParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				imgCalendarParams.height = ChamarTaxiActivity.this.getDimension(R.dimen.dimen_20dp);
				imgCalendarParams.topMargin = ChamarTaxiActivity.this.getDimension(R.dimen.dimen_12dp);

				txtAgendarCorridaLabelParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				txtAgendarCorridaLabelParams.addRule(RelativeLayout.RIGHT_OF, imgCalendar.getId());
				txtAgendarCorridaLabelParams.topMargin = ChamarTaxiActivity.this.getDimension(R.dimen.dimen_12dp);

				imgCalendar.setLayoutParams(imgCalendarParams);
				txtAgendarCorridaLabel.setLayoutParams(txtAgendarCorridaLabelParams);
				// This Date is what chamarTaxi checks against the current time and formats into
				// date and hour.
				txtCorridaAgendada.setTag(date);

				// Drops the last three characters of the formatted date-time before display.
				String ajusteData = strDataHora.substring(0, strDataHora.length() - 3);
				txtCorridaAgendada.setText(ajusteData);
				txtAgendarCorridaLabel.setText(R.string.label_corrida_agendada);
				layCorridaAgendada.setVisibility(View.VISIBLE);
				layCorridaAgendada.startAnimation(AnimationUtils.makeInAnimation(ChamarTaxiActivity.this, true));
				// Re-checks the add icon, since a schedule can block extra destinations.
				ChamarTaxiActivity.this.updateBotaoAddDestino();
			}
		}
	};

	/**
	 * Returns a listener bound to one address object that toggles its favorite state: a favorite
	 * is deleted, and a non-empty address is saved. Both paths refresh every star icon afterwards.
	 */
	private View.OnClickListener favoriteListener(final EnderecoObj endereco) {
		return (v) -> {
			handler.post(() -> {
				if (isFavorite(endereco)) {
					// Icons refresh on deletion only when a response arrived, that is on success
					// or with an error message.
					excluirEnderecoFavorito(endereco, (msg, resp) -> {
						if (resp != null) {
							updateIconesFavoritos();
						}
					});
				} else if (!isAddressEmpty(endereco)) {
					favoritarEndereco(endereco, (msg, resp) -> {
						updateIconesFavoritos();
					});
				}
			});
		};
	}

	/**
	 * Deletes the saved address that matches this one. Nothing happens when no saved address
	 * matches; a new service is built on every call.
	 */
	private void excluirEnderecoFavorito(EnderecoObj endereco, final ICallback callback) {
		String identificacao = EnderecoUtil.isMeuEndereco(this, endereco);
		if (Util.ehVazio(identificacao))
			return;

		this.excluirMeuEnderecoService = new ExcluirEnderecoService(this, new ICallback<ExcluirEnderecoObj>() {
			@Override
			public void callback(final String messageErro, final Serializable resposta) {
				ChamarTaxiActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						// Success calls back with true. A failure with a message shows it and
						// calls back with that message, while a failure without a message makes no
						// callback.
						boolean sucesso;
						if (resposta != null)
							sucesso = ((ExcluirEnderecoObj) resposta).isSuccess();
						else
							sucesso = false;
						if (sucesso) {
							callback.callback(null, true);
						} else {
							if (!Util.ehVazio(messageErro)) {
								Util.showMessageAviso(ChamarTaxiActivity.this, messageErro);
								callback.callback(null, messageErro);
							}
						}
					}
				});
			}
		});


		// The saved-address id is the text before the first "#" in the match string returned by
		// EnderecoUtil.isMeuEndereco.
		String[] array = identificacao.split("#");
		final String id = array[0];

		final ExcluirEnderecoObj obj = new ExcluirEnderecoObj(this.configObj.getToken(), this.clienteObj.getClienteID(), id);

		// The send is posted to handler, so it runs after the current UI work.
		this.handler.post(new Runnable() {
			@Override
			public void run() {
				ChamarTaxiActivity.this.excluirMeuEnderecoService.enviar(obj);
			}
		});
	}

	/**
	 * Saves this address as a new favorite without nickname or id. A new service is built on each
	 * call, and the callback reports true on success or null after showing the error.
	 */
	private void favoritarEndereco(EnderecoObj endereco, final ICallback callback) {
		TratarEnderecoObj.MeuEnderecoObj meuEndereco = (new TratarEnderecoObj()).new MeuEnderecoObj();

		tratarMeuEnderecoService = new TratarEnderecoService(this, new ICallback<TratarEnderecoObj>() {
			@Override
			public void callback(final String erro, final Serializable resultado) {
				ChamarTaxiActivity.this.handler.post(new Runnable() {
					@Override
					public void run() {
						boolean successAdd;

						if (resultado != null) {
							successAdd = ((TratarEnderecoObj) resultado).isSuccess();
						} else {
							successAdd = false;
						}

						if (successAdd) {
							callback.callback(null, true);
						} else {
							Util.showMessageAviso(ChamarTaxiActivity.this, erro);
							callback.callback(null, null);
						}
					}
				});
			}
		});

		TratarEnderecoObj tratarObj = new TratarEnderecoObj();
		tratarObj.setUser_id(this.configObj.getToken());
		meuEndereco.setApelido(null);
		meuEndereco.setId(null);
		meuEndereco.setBairro(endereco.getBairro());
		meuEndereco.setCep(endereco.getCep());
		meuEndereco.setCliente_id(this.clienteObj.getClienteID());
		meuEndereco.setComplemento(endereco.getComplemento());
		// The street and number text is passed through Util.addressCompressor with a limit of 60.
		meuEndereco.setEndereco(Util.addressCompressor(endereco.recuperarLogradouroComNumero(), 60));
		meuEndereco.setLat(endereco.getLat());
		meuEndereco.setLng(endereco.getLng());

		// The city is sent as a nested object holding only its name.
		TratarEnderecoObj.Cidade cid = (new TratarEnderecoObj()).new Cidade();
		cid.setNome_cidade(endereco.getCidade());
		meuEndereco.setCidade(cid);
		tratarObj.setEndereco(meuEndereco);

		tratarMeuEnderecoService.enviar(tratarObj);
	}

	/**
	 * An address is a favorite when EnderecoUtil.isMeuEndereco returns a non-empty match string.
	 */
	private boolean isFavorite(EnderecoObj endereco) {
		String identificacao = EnderecoUtil.isMeuEndereco(this, endereco);
		return !Util.ehVazio(identificacao);
	}

	/**
	 * Redraws the origin star and each row's star, finding each row's entry through the
	 * internal_id stored in the row tag.
	 */
	private void updateIconesFavoritos() {
		verificarEnderecoFavorito(this.enderecoOrigem, imgEstrelaOrigem);
		for (int i = 0; i < this.layEnderecosParada.getChildCount(); i++) {
			View layEndereco = this.layEnderecosParada.getChildAt(i);
			Integer internal_id = (Integer) layEndereco.getTag();
			ImageView imgEnderecoFavorito = (ImageView) layEndereco.findViewById(R.id.imgEnderecoFavorito);
			verificarEnderecoFavorito(this.novaSetupObj.getParada(internal_id), imgEnderecoFavorito);
		}
	}

	/**
	 * Full star for favorites, outline star otherwise.
	 */
	private void verificarEnderecoFavorito(EnderecoObj endereco, ImageView imgFavorito) {
		if (isFavorite(endereco)) {
			imgFavorito.setImageResource(R.drawable.ic_favorite_full);
		} else {
			imgFavorito.setImageResource(R.drawable.ic_favorite);
		}
	}

	/**
	 * Empty means a null object, both coordinates null, or both exactly 0. For example, lat 0 with
	 * lng 5 is not empty.
	 */
	private boolean isAddressEmpty(EnderecoObj enderecoObj) {
		return enderecoObj == null ||
				(enderecoObj.getLat() == null && enderecoObj.getLng() == null) ||
				(enderecoObj.getLat() == 0 && enderecoObj.getLng() == 0);
	}

	/**
	 * Resets scheduling: it clears the guard and tag, hides the date row, restores the label and
	 * row size, resets the picker to now and hides the dynamic pricing notice, then re-checks the
	 * add icon.
	 */
	private void removeScheduling() {
		mIsDateSelected = false;
		Util.atualizarCheckbox(ChamarTaxiActivity.this, imgAgendarCorrida);
		imgAgendarCorrida.setTag(null);
		layCorridaAgendada.setVisibility(View.GONE);
		txtCorridaAgendada.setText("");
		txtAgendarCorridaLabel.setText(R.string.agendarCorrida);
		layAgendarCorrida.setLayoutParams(mLayoutParams);
		// Needs mTimePickerDialog, which inicializarView builds before any click can reach here.
		mTimePickerDialog.setDefaultDate(Calendar.getInstance().getTime());
		txtAvisoDinamica.setVisibility(View.GONE);
		ChamarTaxiActivity.this.updateBotaoAddDestino();
	}

	/**
	 * Builds the bottom-sheet date and time picker in theme colors. The earliest date is the
	 * moment of building, and picks go to timePickerListener.
	 */
	private void setupTimePickerDialog() {
		Resources resources = getResources();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The sheet height is half of the screen height plus 110dp. For example, 1920 px plus 330
		// px at 3x density gives 2250, so the sheet is 1125 px.
		int height = displayMetrics.heightPixels + resources.getDimensionPixelSize(R.dimen.dimen_110dp);
		Date currentDate = Calendar.getInstance().getTime();

		mTimePickerDialog = new SingleDateAndTimePickerDialog.Builder(this)
				.bottomSheet()
				.curved()
				.mainColor(StyleUtil.getThemeColorPrimary(this))
				.titleTextColor(StyleUtil.getThemeColorPrimary(this))
				.bottomSheetHeight(height / 2)
				.title(getString(R.string.data_hora_agendamento))
				.defaultDate(currentDate)
				.minDateRange(currentDate)
				.displayMinutes(true)
				.displayHours(true)
				.listener(timePickerListener)
				.build();
	}
}
