/*
 * Shows the passenger's pending ride request while it waits to be accepted: the status message,
 * the route as an address list, the payment method with an optional estimated price and icon, and
 * the order number. onViewCreated binds the views, keeps one adapter per fragment instance, loads
 * the client, payment and request setup objects, and then calls atualizarDados. atualizarDados can
 * also be called from outside to reload the request and redraw. The cancel button only forwards
 * the tap to the callback given through setCallbacks, so that callback must be set before the view
 * can be tapped.
 */
package br.com.zalmetro.passenger.drivermachine.passageiro;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.obj.SolicitacaoParadaObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.TipoPagamentoObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.FormaPagamentoSetupObj;
import br.com.zalmetro.passenger.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.zalmetro.passenger.drivermachine.passageiro.adapter.ListaEnderecosAdapter;
import br.com.zalmetro.passenger.drivermachine.util.BitmapDrawableCache;
import br.com.zalmetro.passenger.drivermachine.util.CrashUtil;
import br.com.zalmetro.passenger.drivermachine.util.EnderecoUtil;
import br.com.zalmetro.passenger.drivermachine.util.IBasicCallback;
import br.com.zalmetro.passenger.drivermachine.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Locale;

public class AguardandoAceiteBottomSheetFragment extends Fragment {

	private SolicitacaoSetupObj solObj;
	private ClienteSetupObj clienteObj;
	private FormaPagamentoSetupObj pagSetupObj;

	private Context ctx;

	private TextView txtMensagemStatus;
	private TextView txtNomeMetodoPagamento;
	private TextView txtNumeroOS;
	private ImageView imgMetodoPagamento;

	private ListaEnderecosAdapter enderecosAdapter;
	private BitmapDrawableCache drawableCache;
	
	/**
	 * Set only through setCallbacks and called without a null check when the cancel button is
	 * tapped.
	 */
	private IBasicCallback cancelarCorridaCallback;

	public static AguardandoAceiteBottomSheetFragment newInstance() {
		AguardandoAceiteBottomSheetFragment fragment = new AguardandoAceiteBottomSheetFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_aguardando_aceite, container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		//Views
		txtMensagemStatus = view.findViewById(R.id.txtMensagemStatus);
		txtNomeMetodoPagamento = view.findViewById(R.id.txtNomeMetodoPagamento);
		txtNumeroOS = view.findViewById(R.id.txtNumeroOS);

		RecyclerView recyclerEnderecos = view.findViewById(R.id.recyclerEnderecos);
		imgMetodoPagamento = view.findViewById(R.id.imgMetodoPagamento);
		Button btnCancelarCorrida = view.findViewById(R.id.btnCancelarCorrida);

		ctx = getContext();

		//Setup enderecos adapter
		recyclerEnderecos.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false));
		// The adapter survives view recreation, so an earlier address list is reattached instead
		// of rebuilt.
		if(enderecosAdapter == null){
			enderecosAdapter = new ListaEnderecosAdapter(ctx, new ArrayList<>());
		}
		recyclerEnderecos.setAdapter(enderecosAdapter);

		//Objetos
		solObj = SolicitacaoSetupObj.carregar(ctx);
		clienteObj = ClienteSetupObj.carregar(ctx);
		pagSetupObj = FormaPagamentoSetupObj.carregar(ctx);
		drawableCache = BitmapDrawableCache.getInstance(ctx);
		
		//Click listeners
		btnCancelarCorrida.setOnClickListener(v -> {
			cancelarCorridaCallback.callback();
		});
		
		atualizarDados();
	}

	public void atualizarDados(){
		// Reloaded on every call so that a caller can redraw after the stored request has changed.
		solObj = SolicitacaoSetupObj.carregar(ctx);

		// A null status view means onViewCreated has not run yet, so the method stops after
		// refreshing solObj and touches no view.
		if(txtMensagemStatus == null) return;

		//Status
		if(solObj.getSolicitacao() != null && solObj.getSolicitacao().getStatusSolicitacao() != null){
			txtMensagemStatus.setText(solObj.getSolicitacao().getStatusSolicitacao().getMensagem_clienteCorreta());
		}

		//Enderecos
		exibirEnderecos();

		//Forma pagamento
		exibirFormaPagamento();

		//Numero OS
		txtNumeroOS.setText(String.format(getString(R.string.numeroOS), solObj.getSolicitacaoID()));
	}
	
	public void setCallbacks(IBasicCallback cancelarCorrida){
		cancelarCorridaCallback = cancelarCorrida;
	}

	/**
	 * Builds the route in display order: the start, then each stop, then the destination. The
	 * adapter is replaced only when this list differs from the one it already shows.
	 */
	private void exibirEnderecos(){

		//Lista de enderecos em string
		ArrayList<String> enderecosList = new ArrayList<>();

		//Se endereco de partida nulo, registra a exception
		if(solObj.getEndereco_partida() != null){
			enderecosList.add(solObj.getEndereco_partida().getDisplayNameResumido());
		}else{
			// A missing start is logged, and the list goes on without it, so the first row is then
			// a stop or the destination.
			CrashUtil.logException(new Exception("Endereço de partida nulo"));
		}

		//Paradas
		if(solObj.getSolicitacaoParadas() != null) {
			for (int i = 0; i < solObj.getSolicitacaoParadas().length; i++) {
				enderecosList.add(solObj.getSolicitacaoParadas()[i].getDisplayNameResumido());
			}
		}

		//Endereco destino
		if(!EnderecoUtil.ehVazio(solObj.getEndereco_desejado())){
			enderecosList.add(solObj.getEndereco_desejado().getDisplayNameResumido());
		}

		//Seta novos valores se diferentes
		if(enderecosAdapter.getItemCount() == enderecosList.size()){
			ArrayList<String> existingEnderecos = enderecosAdapter.getEnderecosList();
			for(int i = 0; i < existingEnderecos.size(); i++){
				String endereco = existingEnderecos.get(i);

				if(endereco == null || !endereco.equals(enderecosList.get(i))){
					enderecosAdapter.setEnderecosList(enderecosList);
					enderecosAdapter.notifyDataSetChanged();
					break;
				}
			}
		}else{
			enderecosAdapter.setEnderecosList(enderecosList);
			enderecosAdapter.notifyDataSetChanged();
		}
	}

	private void exibirEstimativaChegada(){
	}

	private void exibirFormaPagamento(){
		// The whole section is skipped when no payment type is stored or when the fragment is not
		// attached to a context.
		if(pagSetupObj.getTipoPagamento() != null && getContext() != null) {

			//Nome
			String nomePagamento = pagSetupObj.getTipoPagamento().getNome();
			
			//Adiciona estimativa ao nome
			if (!Util.ehVazio(solObj.getEstimativa_valor()) && !EnderecoUtil.ehVazio(solObj.getEndereco_desejado())) {
				double valor = Double.parseDouble(solObj.getEstimativa_valor());
				nomePagamento += String.format(Locale.getDefault(), " · %s %.2f", clienteObj.getSiglaMoeda(), valor);
			}

			//Quando utilizar carteira de creditos, ajusta o nome e o icone
			boolean utilizarApenasCreditos = solObj.isUtilizarCarteiraCreditos();
			// When the wallet credits are used, the name is rewritten by
			// formatarPagamentoComSaldo, and below the wallet icon replaces any URL icon.
			if (utilizarApenasCreditos) {
				nomePagamento = TipoPagamentoObj.formatarPagamentoComSaldo(getContext(), nomePagamento);
			}

			//Atualiza o nome do metodo de pagamento
			txtNomeMetodoPagamento.setText(nomePagamento);

			//Usa o icone da carteira de creditos quando utilizadas apenas créditos
			if (utilizarApenasCreditos) {
				imgMetodoPagamento.setVisibility(View.VISIBLE);
				imgMetodoPagamento.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_carteira));
			} else if(!Util.ehVazio(solObj.getTipoPagamentoUrl())) {
				
				//Seta imagem
				String md5Url = Util.md5(solObj.getTipoPagamentoUrl());
				BitmapDrawable bmCarregado = drawableCache.getDrawable(md5Url);
				if(bmCarregado != null){
					imgMetodoPagamento.setVisibility(View.VISIBLE);
					imgMetodoPagamento.setImageDrawable(bmCarregado);
				}else{
					//Usa glide para pegar o drawable
					Glide.with(this).asDrawable().load(Uri.parse(solObj.getTipoPagamentoUrl())).into(
							new CustomTarget<Drawable>() {
								@Override
								public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
									imgMetodoPagamento.setVisibility(View.VISIBLE);
									imgMetodoPagamento.setImageDrawable(resource);
									drawableCache.salvarDrawable(md5Url, resource);
								}

								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) { }

								@Override
								public void onLoadFailed(@Nullable Drawable errorDrawable) {
									super.onLoadFailed(errorDrawable);
									imgMetodoPagamento.setVisibility(View.GONE);
									drawableCache.apagarDrawable(md5Url);
								}
							});
				}
				
			}else{
				// With no wallet credits and no icon URL, the icon is hidden.
				imgMetodoPagamento.setVisibility(View.GONE);
			}
		}
	}

}
