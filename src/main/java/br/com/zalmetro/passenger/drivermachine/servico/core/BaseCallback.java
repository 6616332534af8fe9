package br.com.zalmetro.passenger.drivermachine.servico.core;

/**
 * Classe de callback base para ser herdada pelas classes de callback de
 * servicos.
 * 
 */
public interface BaseCallback {
	
	/**
	 * msg is the error text or null. objRetorno is the parsed reply, which is null when the body
	 * was empty or failed to parse.
	 */
	void callback(String msg, java.io.Serializable objRetorno);
}
