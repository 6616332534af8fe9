/*
 * Listener for CoreCommRest's HTTP lifecycle: start, finish, success with status and body, and
 * failure with status, body and error message.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

public interface ICallback3 {

	void httpStart();

	void httpFinish();

	void httpSuccess(int status, String content);

	void httpFailure(int status, String content, String message);
}
