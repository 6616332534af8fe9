/*
 * Downloads a ride receipt as a PDF. setSolicitacaoId must be called first so that prepareToSend
 * and getFileName see the ride id, otherwise both use null; the client id is read fresh from
 * ClienteSetupObj on each send.
 */
package br.com.zalmetro.passenger.drivermachine.servico;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ClienteSetupObj;
import br.com.zalmetro.passenger.drivermachine.servico.core.DownloadService;

import java.util.HashMap;
import java.util.Map;

public class BaixarReciboCorridaService extends DownloadService {
	
	private static final String URL_EXPORTAR_RECIBO = "solicitacao/exportarRecibo";
	private static final String SOLICITACAO_ID = "solicitacao_id";
	private static final String CLIENTE_ID = "cliente_id";
	private static final String FORMATO = ".pdf";
	private static final String PREFIXO = "recibo_os";
	
	private String solicitacaoId;
	
	public BaixarReciboCorridaService(Context ctx) {
		super(ctx, URL_EXPORTAR_RECIBO);
	}

	public void setSolicitacaoId(String solicitacaoId) {
		this.solicitacaoId = solicitacaoId;
	}
	
	@Override
	protected Map<String, Object> prepareToSend() {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		addParam(paramMap, SOLICITACAO_ID, solicitacaoId);
		// Loaded on every call, unlike the services that cache it in their constructor.
		addParam(paramMap, CLIENTE_ID, ClienteSetupObj.carregar(ctx).getClienteID());
		
		return paramMap;
	}
	
	@Override
	public String getFileName() {
		// For id 123 the file name is recibo_os123.pdf; an unset id yields recibo_osnull.pdf.
		return PREFIXO + solicitacaoId + FORMATO;
	}

}
