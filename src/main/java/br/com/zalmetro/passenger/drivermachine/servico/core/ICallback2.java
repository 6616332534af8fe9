/*
 * Result callback with a success flag; its two-argument default forwards with sucesso set to
 * false.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback2 extends BaseCallback{

	void callback(String msg, Serializable objRetorno, boolean sucesso);

	default void callback(String msg, Serializable objRetorno) { callback(msg, objRetorno, false); }
}
