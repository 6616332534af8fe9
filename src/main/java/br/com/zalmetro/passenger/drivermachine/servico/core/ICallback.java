/*
 * Result callback that receives a message string and the object returned.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback<T> extends BaseCallback{

	void callback(String msg, Serializable objRetorno);
}
