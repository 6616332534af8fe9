package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import br.com.zalmetro.passenger.drivermachine.MapControllerActivity;
import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.GCMConstants;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IChatReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.IMessageReceiver;
import br.com.zalmetro.passenger.drivermachine.obj.GCM.PushPayloadObj;
import br.com.zalmetro.passenger.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.zalmetro.passenger.drivermachine.obj.json.CancelarCorridaPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.DetalhesCorridaClienteObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.MotivoCancelamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TratarPassageiroObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FcmConfigObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.CancelamentoAdapter;
import br.com.zalmetro.passenger.drivermachine.servico.AtualizarDadosPessoaisService;
import br.com.zalmetro.passenger.drivermachine.servico.CancelarCorridaPassageiroService;
import br.com.zalmetro.passenger.drivermachine.servico.LogDesenhoMarcadorService;
import br.com.zalmetro.passenger.drivermachine.servico.MotivoCancelamentoClienteService;
import br.com.zalmetro.passenger.drivermachine.servico.core.ICallback;
import br.com.zalmetro.passenger.drivermachine.util.AnalyticsUtil;
import br.com.zalmetro.passenger.drivermachine.util.LogCorrida;
import br.com.zalmetro.passenger.drivermachine.util.StyleUtil;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class MainPassageiroActivity extends MapControllerActivity implements IMessageReceiver, IChatReceiver {

    private MotivoCancelamentoObj.MotivoCancelamentoJson motivosCancelamento;
    @Nullable private AlertDialog dialogCancelamento;
    @Nullable private AlertDialog dialogCpf;
	@Nullable private AlertDialog dialogNovaMensagem;
   	@Nullable private DadosCorridaBottomSheetFragment dadosCorridaFragment;

	@Nullable private CancelarCorridaPassageiroService cancelarService;
    @Nullable private MotivoCancelamentoClienteService motivoCancelamentoService;

    @Nullable private MotivoCancelamentoObj.MotivoCancelamento motivoEscolhido;
	private boolean inserirCpfDepois = false;

	private ClienteSetupObj clienteObj;
	private FcmConfigObj configObj;
	private SolicitacaoSetupObj solObj;
	private AppCompatTextView txtAtualizando;

	private int statusAnimacaoDinamizar = 0;
	private boolean jaAnimouAceite = false;
	private boolean jaAnimouPendente = false;
	private void iniciarCancelamento() {
		jaAnimouAceite = false;
		statusAnimacaoDinamizar = 0;
		jaAnimouPendente = false;
		if(cancelarService == null) {
			cancelarService = new CancelarCorridaPassageiroService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(msgErro != null) {
								Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
							} else if(resposta != null && ((DefaultObj)resposta).isSuccess()) {
								AnalyticsUtil.logRideCancelEvent(MainPassageiroActivity.this, solObj.getEstimativa_valor());

								solObj.getSolicitacao().getStatusSolicitacao().setStatus(StatusSolicitacaoEnum.CANCELADO.getData());
								solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente(null);
								solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_es(null);
								solObj.getSolicitacao().getStatusSolicitacao().setMensagem_cliente_en(null);
								solObj.salvar(MainPassageiroActivity.this);
								String motivo = motivoEscolhido != null ? motivoEscolhido.getMotivo() : "vazio";
								LogCorrida.getInstance().registrarMensagem(MainPassageiroActivity.this, "Solicitação cancelada pelo passageiro - " + motivo);
								contextualizarAmbiente();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										obterAvaliacoesPendentes();
									}
								}, 1000);
							}
						}
					});
				}
			});
		}
        
        if(motivoCancelamentoService == null) {
        	motivoCancelamentoService = new MotivoCancelamentoClienteService(this, new ICallback() {
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(msgErro != null) {
								Util.showMessageAviso(MainPassageiroActivity.this, msgErro);
							} else if(resposta != null) {
								MotivoCancelamentoObj obj = (MotivoCancelamentoObj)resposta;
								if(obj.isSuccess()) {
									motivosCancelamento = obj.getResponse();
									mostrarDialogoCancelamento();
								}
							}
						}
						
					});
				}
			});
        }
        
        if(motivosCancelamento == null) {
        	MotivoCancelamentoObj obj = new MotivoCancelamentoObj();
        	obj.setCliente_id(clienteObj.getClienteID());
        	obj.setSolicitacao_id(solObj.getSolicitacaoID());
        	motivoCancelamentoService.enviar(obj);
        } else {
        	mostrarDialogoCancelamento();
        }
	}

    private void mostrarDialogoCancelamento() {
		if(isDestroyed()) return;
    	if(dialogCancelamento != null && dialogCancelamento.isShowing()) return;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_CustomDialogTxm);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.cancelamento_dialog, null);
		
		TextView title = view.findViewById(R.id.title);
		title.setTypeface(Util.getCustomFontNextHeavy(this));
		
		TextView txtSubtitle = view.findViewById(R.id.subtitle);
		txtSubtitle.setTypeface(Util.getCustomFontMedium(this));
		if(StatusSolicitacaoEnum.isAguardandoPagamento(this)){
			txtSubtitle.setVisibility(View.GONE);
		}
		
		final Button btnOK = view.findViewById(R.id.btnOK);
		btnOK.setTypeface(Util.getCustomFontBold(this));
		StyleUtil.drawThemeColoredButton(this, btnOK);
		btnOK.setEnabled(false);
		
		builder.setView(view);
		dialogCancelamento = builder.create();

		final CancelamentoAdapter listAdapter = new CancelamentoAdapter(this, motivosCancelamento.getMotivos());
		ListView list = view.findViewById(R.id.list);
		list.setAdapter(listAdapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		motivoEscolhido = null;

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				btnOK.setEnabled(true);
				motivoEscolhido = motivosCancelamento.getMotivos()[(int)id];
				listAdapter.setSelectedItemPosition(position);
				listAdapter.notifyDataSetChanged();
			}
		});

		Button btnCancelar = view.findViewById(R.id.btnCancelar);
		btnCancelar.setTypeface(Util.getCustomFontBold(this));
		int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(motivoEscolhido == null) return;
						
						CancelarCorridaPassageiroObj obj = new CancelarCorridaPassageiroObj();
						obj.setId(solObj.getSolicitacaoID());
						obj.setUser_id(configObj.getToken());
						obj.setCliente_id(clienteObj.getClienteID());
						obj.setMotivo_cancelamento_id(motivoEscolhido.getId());
						cancelarService.enviar(obj);
						if(!isDestroyed() && dialogCancelamento.isShowing()) {
							dialogCancelamento.dismiss();
						}
					}
				}, duration);
			}
		});

		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isDestroyed() && dialogCancelamento.isShowing()) {
							dialogCancelamento.dismiss();
						}
					}
				}, duration);
			}
		});

		dialogCancelamento.show();
    }

    public void mostrarDialogoCpf(String cpfPrincipal, @Nullable final Runnable onFinish) {

		if(dialogCpf != null && dialogCpf.isShowing()) return;

		final String cpf = cpfPrincipal;
		
		dialogCpf = Util.showEditTextDialog(this,
                R.string.exigir_cpf_passageiro_title,
                R.string.exigir_cpf_passageiro_message,
			cpf,
                R.string.salvar, new ICallback() {
            @Override
            public void callback(String msgErro, Serializable resposta) {
				if(resposta == null) return;
				
				final String cpf = (String) resposta;

				if(!Util.validarCpf(MainPassageiroActivity.this, cpf)){
					Util.showMessageAviso(MainPassageiroActivity.this, R.string.cpfinvalido, new ICallback() {
						@Override
						public void callback(String msgErr, Serializable response) {
							mostrarDialogoCpf(cpf, onFinish);
						}
					});

				} else {

					Util.hideKeyboard(txtAtualizando);
					AtualizarDadosPessoaisService service = new AtualizarDadosPessoaisService(MainPassageiroActivity.this, new ICallback() {
						@Override
						public void callback(String msgErr, Serializable response) {
							if(response != null && ((TratarPassageiroObj)response).isSuccess()) {
								clienteObj.setCpf(cpf);
								clienteObj.salvar(MainPassageiroActivity.this);
								if(onFinish != null) {
									handler.post(onFinish);
								}
							} else if(!Util.ehVazio(msgErr)) {
								Util.showMessageAviso(MainPassageiroActivity.this, msgErr, new ICallback() {
									@Override
									public void callback(String msgErro, Serializable resposta) {
										mostrarDialogoCpf(cpf, onFinish);
									}
								});
							}
						}
					});
					TratarPassageiroObj obj = new TratarPassageiroObj();
					obj.setUser_id(configObj.getToken());
					obj.setLogin(clienteObj.getEmail());
					obj.setCpf(cpf);
					obj.setOp("update");
					service.enviar(obj);
				}
            }
        }, R.string.depois, new ICallback() {
			@Override
			public void callback(String msgErr, Serializable response) {
				inserirCpfDepois = true;
			}
		});
		
		final EditText input = dialogCpf.findViewById(R.id.editText);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.addTextChangedListener(new TextWatcher() {
    		public void afterTextChanged(Editable editable) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Util.formatarEditTextCpf(
						s, start, before, count, input, MainPassageiroActivity.this);
			}
        });
	}
    
    @Override
	protected void doConfigPressed() {
    	if(existemPendencias()) return;
    	
    	ocultarAlertaCadastroAtualizado();
		Intent intent = new Intent(this, ConfiguracaoActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_no_slide);
	}

	@Override
	protected void doHistoricoPressed() {
		Intent intent = new Intent(this, MinhasCorridasActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}

	@Override
	protected void doFavoritosPressed() {
		Intent intent = new Intent(this, MeusTaxistasFavoritosActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_up, R.anim.anim_no_slide);
	}

	@Override
	protected void doHeaderBtnDireitoPressed() {
		if(existemPendencias()) return;

		Intent intent;
		if (clienteObj.isExibirCentralNotificacoes()) {
			intent = new Intent(this, CentralNotificacoesActivity.class);
		} else {
			intent = new Intent(this, MensagensActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
	}

	@Override
	public boolean notificationCallback(final Object responseObj) {
		if(responseObj instanceof DetalhesCorridaClienteObj) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					DetalhesCorridaClienteObj obj = (DetalhesCorridaClienteObj)responseObj;
					if(obj.isSuccess()) {
						tratarNotificacao(obj.getResponse());
					} else {
						LogDesenhoMarcadorService.log(MainPassageiroActivity.this, obj.getResponse(), "success false");
						contextualizacaoInicial();
					}
				}
			});
			return true;
		} else if(responseObj instanceof PushPayloadObj) {
			PushPayloadObj obj = (PushPayloadObj)responseObj;
			if(GCMConstants.isMensagemNova(obj)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if((StatusSolicitacaoEnum.isSolicitacaoAceita(MainPassageiroActivity.this)) && (dialogNovaMensagem == null || !dialogNovaMensagem.isShowing())){
							AlertDialog.Builder dialog = new AlertDialog.Builder(MainPassageiroActivity.this, R.style.CustomDialog);
							dialog.setIcon(R.drawable.ic_launcher);
							dialog.setTitle(R.string.app_name);
							dialog.setMessage(R.string.conversaNovaMensagem);
							dialog.setPositiveButton(R.string.ver_agora, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MainPassageiroActivity.this, MensagensActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
								}
							});
							dialog.setNegativeButton(R.string.depois, null);

							dialogNovaMensagem = dialog.create();
							dialogNovaMensagem.show();
						}

						atualizarNovaMensagemAlert();
						
						if(dadosCorridaFragment != null && dadosCorridaFragment.isVisible()) {
							dadosCorridaFragment.atualizarMensagens();
						}
					}
				});
				return true;
			} else if(GCMConstants.isNotificarPixPresencial(obj)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						abrirModalAvisoPix(((PushPayloadObj)responseObj).getMessage());
					}
				});
				return true;
				
			}
		} else {
			contextualizacaoInicial();
		}
		return false;
	}
	
}
