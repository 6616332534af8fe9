/*
 * Downloads a binary resource with an HTTP GET and passes the raw bytes to a subclass for
 * decoding, then reports the result through the callback. startComm installs a binary response
 * handler, then builds the parameters with prepareToSend and calls doGet. The handler shows
 * progress on start and hides it when the request completes. It clears the running flag on
 * success, on failure and on finish.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

import android.content.Context;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.Serializable;

public abstract class ImageCoreCommJ extends CoreCommJ {

	public ImageCoreCommJ(Context context, ICallback callback, String url) {
		super(context, callback, url, true);
	}

	@Override
	protected void startComm()
	{
		running = true;
		
		responseHandler = new BinaryHttpResponseHandler() {

			@Override
			public void onStart() {
				progress();
				
			}
			

			@Override
			public void onSuccess(int statusCode, byte[] binaryData) {
				// A byte array is not a String, so prepareToReceive here resolves to the abstract
				// Object overload and not to the String one.
				decodeResult(binaryData, null);
				running = false;

			}

			private void decodeResult(byte[] binaryData, Throwable error) {
				hideProgress();
				Serializable object = prepareToReceive(binaryData);
				String msg = null;
				if (error != null) {
					msg = error.getLocalizedMessage();
				}
				// A failure whose message is the literal text "null" is reported as having no
				// message.
				if ("null".equalsIgnoreCase(msg)) {
					msg = null;
				}
				// Exceptions thrown by the callback are swallowed, so they never reach the HTTP
				// library.
				try {
					if (callback != null)
						callback.callback(msg, object);
				} catch (Exception e) {}
			}

			@Override
			public void onFailure(Throwable e, byte[] binaryData) {
				decodeResult(binaryData, e);
				running = false;

			}

			@Override
			public void onFinish() {
			    hideProgress();
				running = false;

			}

		};
		
		parametrosEntrada = prepareToSend();
		doGet();
	}

	/**
	 * Returns zero, so this request has a retry count of zero.
	 */
	@Override
	protected int getRetryCounter() {
		return 0;
	}

	/**
	 * Unused on the binary path, because the handler passes bytes to the Object overload.
	 */
	@Override
	protected Serializable prepareToReceive(String json) {
		return null;
	}
	
	protected abstract Serializable prepareToReceive(Object object);
}
