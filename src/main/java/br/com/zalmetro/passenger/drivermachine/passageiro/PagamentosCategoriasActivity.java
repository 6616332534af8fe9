/*
 * Builds the payment screen. It lists the customer's payment types, with one row per saved card
 * for the in-app card type, and edits coupon display, voucher fields and wallet-credit use on a
 * FormaPagamentoSetupObj loaded from storage. onCreate wires the views and the buttons that open
 * other screens, then calls atualizarView to build the list. onResume reloads the payment setup
 * and rebuilds, so on first start atualizarView runs twice. Tapping a row writes the choice into
 * pagamentoObj, swaps in a new adapter and calls configurarFormularioVoucher, which either shows
 * the voucher form or clears its data. Only the credit switch calls salvar in this class.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.BaseFragmentActivity;
import br.com.zalmetro.passenger.drivermachine.ExtratoCreditosActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.TipoPagamentoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.EstimativasCategoriasObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteCartoesObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.NovaSolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.BandeiraAdapter;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.FormaPagamentoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.ResgatarCupomService;
import br.com.zalmetro.passenger.drivermachine.util.BandeiraUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.ISimpleCallback;
import br.com.zalmetro.passenger.drivermachine.util.ManagerUtil;
import br.com.zalmetro.passenger.drivermachine.util.ModalBottomSheet;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PagamentosCategoriasActivity extends BaseFragmentActivity {

	/**
	 * Loaded once in onCreate and not reloaded in onResume. It supplies the payment types, the
	 * coupon-wall flag, the voucher-series flag and the wallet currency and balance.
	 */
	private ClienteSetupObj clienteObj;
	/**
	 * Replaced by a freshly loaded copy on every onResume. The listeners read this field through
	 * the activity rather than capturing a copy, so they always act on the current instance.
	 */
	private FormaPagamentoSetupObj pagamentoObj;

	private ResgatarCupomService resgatarCupomService;

	/**
	 * Filled the first time the voucher form is shown and reused afterwards. A position in this
	 * array is what BandeiraUtil.getBandeiraId maps to a brand id.
	 */
	private String[] bandeirasVoucher;

	private TextView txtLabelMetodoPagamento;
	private SwitchMaterial switchHabilitarSaldo;
	private TextView txtSaldo;
	private TextView txtSiglaMoeda;
	private TextView txtModalTitle;
	private ConstraintLayout clSaldoCarteira;
	private ConstraintLayout clUsarSaldo;

	private ConstraintLayout clVoucher;
	private EditText edtSerieVoucher;
	private EditText edtNumeroVoucher;

	private ConstraintLayout clVerLista;
	private ConstraintLayout clCupom;
	private ConstraintLayout clAvisoCashback;
	private ConstraintLayout clAdicionarCupom;
	private ConstraintLayout clAdicionarCartao;
	private ImageButton btnHeaderVoltar;
	private ImageButton btnDeletarCupom;

	private EditText edtCupom;
	private TextView txtCodigoCupom;
	/**
	 * Created once and kept across rebuilds, so the spinner's highlighted brand survives row
	 * changes.
	 */
	private BandeiraAdapter adapterBandeiras;
	private Spinner dropdownVoucherBandeiras;

	private RecyclerView recyclerPagamentos;
	/**
	 * A new instance replaces this on every row selection. Row callbacks compare against its
	 * selected position so that tapping the already selected row does nothing.
	 */
	private FormaPagamentoAdapter formaPagamentoAdapter;

	@Override protected void onResume() {
		super.onResume();
		// Reloaded because the card, coupon and credit screens opened from here can change the
		// stored setup while this screen is paused.
		this.pagamentoObj = FormaPagamentoSetupObj.carregar(this);
		atualizarView();
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forma_pagamento);

		ManagerUtil.setStatusBarTransparente(this, false);

		this.btnHeaderVoltar = findViewById(R.id.layVoltarModalBtn);
		this.btnHeaderVoltar.setOnClickListener(v -> onBackPressed());
		this.btnHeaderVoltar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_modal_close_button));

		this.handler = new Handler();
		this.clienteObj = ClienteSetupObj.carregar(this);
		this.pagamentoObj = FormaPagamentoSetupObj.carregar(this);

		this.txtModalTitle = findViewById(R.id.layModalTitle);
		this.txtModalTitle.setText(R.string.pagamento);
		this.txtCodigoCupom = findViewById(R.id.txtCodigoCupom);
		this.txtSiglaMoeda = findViewById(R.id.txtSiglaMoeda);
		this.txtSaldo = findViewById(R.id.txtSaldo);
		this.txtLabelMetodoPagamento = findViewById(R.id.txtLabelMetodoPagamento);

		this.dropdownVoucherBandeiras = findViewById(R.id.spinnerBandeiras);
		
		this.switchHabilitarSaldo = findViewById(R.id.switchHabilitarSaldo);
		// The checked state is set before the listener is attached, so the stored value is not
		// written straight back on creation.
		this.switchHabilitarSaldo.setChecked(this.pagamentoObj.isSaldoCreditosHabilitado());
		this.switchHabilitarSaldo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				pagamentoObj.setSaldoCreditosHabilitado(b);
				// Each toggle is persisted immediately, unlike the other edits made on this
				// screen.
				pagamentoObj.salvar(PagamentosCategoriasActivity.this);
			}
		});

		this.clVoucher = findViewById(R.id.clVoucher);
		this.clAdicionarCartao = findViewById(R.id.clAdicionarCartao);
		this.clAdicionarCupom = findViewById(R.id.clAdicionarCupom);
		this.clCupom = findViewById(R.id.clCupom);
		this.clVerLista = findViewById(R.id.clVerLista);

		this.clAdicionarCartao.setOnClickListener(v -> {
			Intent intent = new Intent(this, CartaoActivity.class);
			// With NO_HISTORY the card screen leaves the back stack once it is left; onResume then
			// rebuilds the list with any new card.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		});

		this.clAdicionarCupom.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Intent intent = new Intent(PagamentosCategoriasActivity.this, CuponsActivity.class);
				intent.putExtra("EXTRA_FROM_TELA_PAGAMENTOS", true);
				// When the coupon wall is disabled, the extra EXTRA_SOMENTE_ADICIONAR_CUPOM is
				// also passed to the coupon screen.
				if (!clienteObj.isExibirMuralCupons()) {
					intent.putExtra("EXTRA_SOMENTE_ADICIONAR_CUPOM", true);
				}
				PagamentosCategoriasActivity.this.startActivity(intent);
			}
		});

		this.clVerLista.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Opens the same coupon screen without the add-only extra; the row is visible only
				// when a coupon is set and the wall is enabled.
				Intent intent = new Intent(PagamentosCategoriasActivity.this, CuponsActivity.class);
				intent.putExtra("EXTRA_FROM_TELA_PAGAMENTOS", true);
				PagamentosCategoriasActivity.this.startActivity(intent);
			}
		});

		this.clUsarSaldo = findViewById(R.id.clUsarSaldo);
		this.clSaldoCarteira = findViewById(R.id.clSaldoCarteira);
		this.clSaldoCarteira.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent it = new Intent(PagamentosCategoriasActivity.this, ExtratoCreditosActivity.class);
				it.putExtra("INTENT_ABERTA_FROM_PAGAMENTOS", true);
				startActivity(it);
				PagamentosCategoriasActivity.this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
			}
		});

		this.clAvisoCashback = findViewById(R.id.clAvisoCashback);
		this.clAvisoCashback.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(PagamentosCategoriasActivity.this, RegrasCashbackActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_slide_left, R.anim.anim_slide_exit_left);
			}
		});

		EstimativasCategoriasObj.Cashback cashback = NovaSolicitacaoSetupObj.carregar(this).getCashback();

		// The cashback notice needs both a cashback object on the pending request setup and a
		// non-empty id.
		if (cashback != null && !Util.ehVazio(cashback.getId())) {
			this.clAvisoCashback.setVisibility(View.VISIBLE);
		} else {
			this.clAvisoCashback.setVisibility(View.GONE);
		}

		this.btnDeletarCupom = findViewById(R.id.btnDeletarCupom);
		this.btnDeletarCupom.setOnClickListener(v -> {
			ModalBottomSheet.show(
				this,
				getString(R.string.certezaExcluirCupom),
				null, 0, 0,
				getString(R.string.simExcluirCupom),
				new IBasicCallback() {
					@Override
					public void callback() {
						// The coupon is removed and the overwrite-automatic flag is set on the
						// in-memory object; salvar is not called here.
						pagamentoObj.setCupom(null);
						pagamentoObj.setSobrescreverCupomAutomatico(true);

						// finish is posted rather than called inline, so it runs after the
						// bottom-sheet callback has returned.
						handler.post(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
				},
				getString(R.string.nao),
				null
			);
		});

		this.edtSerieVoucher = findViewById(R.id.edtSerieVoucher);
		// The series field is shown only when the client setup asks for it; the number field has
		// no such condition.
		this.edtSerieVoucher.setVisibility(clienteObj.getExibeSerieVoucher() ? View.VISIBLE : View.GONE);

		// The stored value is set before the watcher is attached, so this initial setText does not
		// write back through it.
		this.edtSerieVoucher.setText(pagamentoObj.getSerie());
		this.edtSerieVoucher.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void afterTextChanged(Editable s) {
				// Every edit stores the trimmed text, so leading and trailing spaces never reach
				// pagamentoObj.
				pagamentoObj.setSerie(edtSerieVoucher.getText().toString().trim());
			}
		});
		this.edtNumeroVoucher = findViewById(R.id.edtNumeroVoucher);
		this.edtNumeroVoucher.setText(pagamentoObj.getNumero());
		this.edtNumeroVoucher.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void afterTextChanged(Editable s) {
				pagamentoObj.setNumero(edtNumeroVoucher.getText().toString().trim());
			}
		});

		atualizarView();
	}

	private void atualizarView() {
		// A coupon counts as present only when it exists and its code is non-empty.
		configurarExibicaoCupom(this.pagamentoObj.getCupom() != null && !Util.ehVazio(this.pagamentoObj.getCupom().getCodigo()));
		TipoPagamentoObj[] tiposPagamento = this.clienteObj.getTiposPagamento();

		// With no payment types, a warning is shown whose dismissal finishes the screen, and the
		// list is not built.
		if (Util.ehVazio(tiposPagamento)) {
			ModalBottomSheet.show(
				this,
				getString(R.string.aviso),
				getString(R.string.erroObterFormasPagamentos),
				false,
				new DialogInterface.OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}
			);
			return;
		}

		this.recyclerPagamentos = findViewById(R.id.recyclerPagamentos);
		// i counts rows added, not payment types. Filtered types add no rows and the card type
		// adds one per card. Example: with types [cash, app card] and two cards, cash is row 0 and
		// the cards are rows 1 and 2.
		int i = 0;
		List<FormaPagamentoAdapter.FormaPagamentoView> listaFormasPagamento = new ArrayList<>();
		this.formaPagamentoAdapter = new FormaPagamentoAdapter(this, listaFormasPagamento, 0);

		for (TipoPagamentoObj tipoPagamento : tiposPagamento) {
			// While a coupon is applied, types it does not accept are left out of the list
			// entirely.
			if (this.pagamentoObj.getCupom() != null && !this.pagamentoObj.getCupom().possuiTipoPagamento(tipoPagamento)) {
				continue;
			}

			// The card type gets no row of its own. It reveals the add-card button and adds a row
			// per saved card, and it adds nothing when there are no cards.
			if (tipoPagamento.isTipo(TipoPagamentoEnum.CARTAO_APP.getData())) {
				this.clAdicionarCartao.setVisibility(View.VISIBLE);
				findViewById(R.id.viewSpacing2).setVisibility(View.VISIBLE);

				ClienteCartoesObj clienteCartoes = ClienteCartoesObj.getInstance(this);
				ClienteCartoesObj.CartaoObj[] cartoes = clienteCartoes.getCartoes();
				boolean isCartao = TipoPagamentoEnum.CARTAO_APP.getData().equals(this.pagamentoObj.getTipoPagamento().getTipo());
				if (!Util.ehVazio(cartoes)) {
					for (ClienteCartoesObj.CartaoObj cartao : cartoes) {

						// A card is preselected only when the current type is the app card, it
						// equals the stored card and it is not pending. Pending cards are still
						// listed with their pending flag.
						if (isCartao && this.pagamentoObj.getCartao() != null
							&& this.pagamentoObj.getCartao().equals(cartao)
							&& !cartao.isPendente()) {

							this.formaPagamentoAdapter.setPosItemSelecionado(i);
						}

						final int _i = i;
						// The label is the operator name, four middle dots and the last digits.
						listaFormasPagamento.add(new FormaPagamentoAdapter.FormaPagamentoView(
							cartao.getOperadora() + " \u00b7\u00b7\u00b7\u00b7 " + cartao.getUltimos_digitos(),
							cartao.getUrlIcone(),
							(tipoPagamento.getMaiorDesconto() != null && tipoPagamento.getMaiorDesconto().getPercDesconto() != null ? Integer.valueOf(Math.round(tipoPagamento.getMaiorDesconto().getPercDesconto().floatValue())) : null),
							cartao.isPendente(),
							new ISimpleCallback<View>() {
								@Override
								public void callback(View view) {
									// On a new selection, the type and card are stored, and the
									// adapter is rebuilt with _i selected. The switch is enabled
									// or disabled by whether this type accepts credits, with its
									// checked state unchanged, and the voucher form is
									// re-evaluated.
									if (formaPagamentoAdapter.getPosItemSelecionado() != _i) {
										pagamentoObj.setTipoPagamento(tipoPagamento);
										pagamentoObj.setCartaoObj(cartao);

										formaPagamentoAdapter = new FormaPagamentoAdapter(PagamentosCategoriasActivity.this, listaFormasPagamento, _i);
										recyclerPagamentos.setAdapter(formaPagamentoAdapter);

										switchHabilitarSaldo.setEnabled(tipoPagamento.isPermitirPagamentoCreditos());

										configurarFormularioVoucher();
									}
								}
							}
						));

						i++;
					}
				}
			} else {
				// Non-card types are preselected by matching the tipo string of the stored payment
				// type.
				if (this.pagamentoObj.getTipoPagamento().getTipo().equals(tipoPagamento.getTipo())) {
					this.formaPagamentoAdapter.setPosItemSelecionado(i);
				}

				final int _i = i;
				listaFormasPagamento.add(new FormaPagamentoAdapter.FormaPagamentoView(
					tipoPagamento.getNome(),
					tipoPagamento.getUrlIcone(),
					(tipoPagamento.getMaiorDesconto() != null && tipoPagamento.getMaiorDesconto().getPercDesconto() != null ? Integer.valueOf(Math.round(tipoPagamento.getMaiorDesconto().getPercDesconto().floatValue())) : null),
					false,
					new ISimpleCallback<View>() {
						@Override
						public void callback(View view) {
							if (formaPagamentoAdapter.getPosItemSelecionado() != _i) {
								pagamentoObj.setTipoPagamento(tipoPagamento);

								formaPagamentoAdapter = new FormaPagamentoAdapter(PagamentosCategoriasActivity.this, listaFormasPagamento, _i);
								recyclerPagamentos.setAdapter(formaPagamentoAdapter);

								switchHabilitarSaldo.setEnabled(tipoPagamento.isPermitirPagamentoCreditos());

								configurarFormularioVoucher();
							}
						}
					}
				));

				i++;
			}
		}

		// Attached only after every row is added. Later taps replace this adapter rather than
		// mutating it.
		this.recyclerPagamentos.setAdapter(formaPagamentoAdapter);

		// Runs once here so the voucher form matches the preselected type.
		configurarFormularioVoucher();

		if (this.clienteObj.isPermitirCarteiraCreditos()) {
			this.clSaldoCarteira.setVisibility(View.VISIBLE);
			this.clUsarSaldo.setVisibility(View.VISIBLE);
			this.txtLabelMetodoPagamento.setVisibility(View.VISIBLE);

			this.txtSiglaMoeda.setText(this.clienteObj.getSiglaMoeda());
			this.switchHabilitarSaldo.setEnabled(this.pagamentoObj.getTipoPagamento().isPermitirPagamentoCreditos());

			// A null balance is shown as 0.00. Default-locale formatting means 12.5 appears as
			// "12,50" under a Portuguese locale.
			Float saldoCreditos = this.clienteObj.getSaldoCreditos() != null ? this.clienteObj.getSaldoCreditos().floatValue() : 0.0F;
			this.txtSaldo.setText(String.format(Locale.getDefault(), "%.2f", saldoCreditos));
		} else {
			this.clSaldoCarteira.setVisibility(View.GONE);
			this.clUsarSaldo.setVisibility(View.GONE);
			this.txtLabelMetodoPagamento.setVisibility(View.GONE);
		}
	}

	private void configurarFormularioVoucher() {
		boolean isVoucher = TipoPagamentoEnum.VOUCHER.getData().equals(this.pagamentoObj.getTipoPagamento().getTipo());

		if (isVoucher) {
			this.clVoucher.setVisibility(View.VISIBLE);

			if (this.bandeirasVoucher == null) {
				this.bandeirasVoucher = BandeiraUtil.getStringArrayBandeiras();
			}

			if (this.adapterBandeiras == null) {
				this.adapterBandeiras = new BandeiraAdapter(this, Arrays.asList(this.bandeirasVoucher));
			}

			// The spinner's current position is copied into the adapter before it is reattached,
			// so the highlighted item matches the selection.
			this.adapterBandeiras.setSelectedItemPosition(this.dropdownVoucherBandeiras.getSelectedItemPosition());

			this.dropdownVoucherBandeiras.setAdapter(this.adapterBandeiras);
			this.dropdownVoucherBandeiras.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The brand id comes from the position and the name from the displayed item,
					// so both follow the same array order.
					pagamentoObj.setBandeira_voucher_id(BandeiraUtil.getBandeiraId(position));
					pagamentoObj.setBandeira_name((String) dropdownVoucherBandeiras.getSelectedItem());

					adapterBandeiras.setSelectedItemPosition(position);
					adapterBandeiras.notifyDataSetChanged();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// The stored brand is restored by scanning positions for a matching id. If none
			// matches, the spinner keeps its current position.
			if (!Util.ehVazio(this.pagamentoObj.getBandeira_voucher_id())) {
				for (int i = 0; i < this.bandeirasVoucher.length; i++) {
					if (this.pagamentoObj.getBandeira_voucher_id().equals(BandeiraUtil.getBandeiraId(i))) {
						this.adapterBandeiras.setSelectedItemPosition(i);
						this.dropdownVoucherBandeiras.setSelection(i);
					}
				}
			}
		} else {
			// Leaving the voucher type clears every voucher field. The text watchers fire on the
			// setText calls below and store the trimmed empty text, so series and number end up as
			// empty strings after the nulls set here.
			this.pagamentoObj.setBandeira_voucher_id(null);
			this.pagamentoObj.setBandeira_name(null);
			this.pagamentoObj.setSerie(null);
			this.pagamentoObj.setNumero(null);
			this.edtNumeroVoucher.setText(null);
			this.edtSerieVoucher.setText(null);
			// The spinner is reset to the first brand, so re-entering the voucher type starts from
			// position 0 unless a brand id is stored.
			this.dropdownVoucherBandeiras.setSelection(0);
			this.clVoucher.setVisibility(View.GONE);
		}
	}

	private void configurarExibicaoCupom(boolean isCupomValido) {
		// The add-coupon row and the applied-coupon card are mutually exclusive.
		this.clAdicionarCupom.setVisibility(isCupomValido ? View.GONE : View.VISIBLE);
		this.clCupom.setVisibility(isCupomValido ? View.VISIBLE : View.GONE);

		if (this.clienteObj.isExibirMuralCupons() && isCupomValido) {
			this.clVerLista.setVisibility(View.VISIBLE);
		} else {
			this.clVerLista.setVisibility(View.GONE);
		}

		if (isCupomValido) {
			// The code text is set only when a coupon is present; while hidden, the view keeps
			// whatever it showed before.
			this.txtCodigoCupom.setText(this.pagamentoObj.getCupom().getCodigo());
		}
	}
}
