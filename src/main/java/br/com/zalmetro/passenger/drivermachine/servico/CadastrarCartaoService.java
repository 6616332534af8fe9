/*
 * Registers a payment card: enviar(DefaultObj) stores a CadastroCartaoObj, prepareToSend copies
 * its card number, holder name and CPF, expiry month and year, verification code, user and client
 * ids into flat form parameters, and prepareToReceive parses the reply into the same field,
 * replacing the request.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.DefaultObj;
import br.com.zalmetro.passenger.drivermachine.obj.json.CadastroCartaoObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.BaseCallback;
import br.com.zalmetro.passenger.drivermachine.servico.core.CoreCommJ;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CadastrarCartaoService extends CoreCommJ {
	
	//Objetos
	private CadastroCartaoObj objeto;
	
	//Campos
	private static final String USER_ID = "user_id";
	private static final String NUMERO_CARTAO = "numero_cartao";
	private static final String NOME_PORTADOR = "nome_portador";
	private static final String MES_EXPIRACAO = "mes_expiracao";
	private static final String ANO_EXPIRACAO = "ano_expiracao";
	private static final String CODIGO_VERIFICACAO = "codigo_verificacao";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String CPF_PORTADOR = "cpf_portador";
	
	//URLs
	private static final String URL_CADASTRAR_CARTAO = "cartao/cadastrar20";
	
	public CadastrarCartaoService(Context ctx, BaseCallback callb) {
		super(ctx, callb, URL_CADASTRAR_CARTAO, false);
		setShowProgress(true);
	}

	/**
	 * Once a reply is parsed, the card data sent is no longer held here, as objeto now refers to
	 * the reply.
	 */
	@Override
	protected Serializable prepareToReceive(String input) {
		Gson result = new Gson();
		objeto = result.fromJson(input, CadastroCartaoObj.class);
		return objeto;
	}

	@Override
	protected Map<String, Object> prepareToSend() {
		Gson req = new Gson();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		// Each field is added as its own parameter with no nested JSON, unlike the services that
		// send a serialized solicitacao.
		addParam(paramMap, USER_ID, objeto.getUser_id());
		addParam(paramMap, NUMERO_CARTAO, objeto.getNumero_cartao());
		addParam(paramMap, NOME_PORTADOR, objeto.getNome_portador());
		addParam(paramMap, MES_EXPIRACAO, objeto.getMes_expiracao());
		addParam(paramMap, ANO_EXPIRACAO, objeto.getAno_expiracao());
		addParam(paramMap, CODIGO_VERIFICACAO, objeto.getCodigo_verificacao());
		addParam(paramMap, CLIENTE_ID, objeto.getCliente_id());
		addParam(paramMap, CPF_PORTADOR, objeto.getCpfPortador());
		
		return paramMap;
	}
	
	
	/**
	 * The constructor takes a BaseCallback, not an ICallback; the cast here throws
	 * ClassCastException for other DefaultObj types.
	 */
	public boolean enviar(DefaultObj obj) {
		objeto = (CadastroCartaoObj) obj;
		return super.enviar();
	}

}
