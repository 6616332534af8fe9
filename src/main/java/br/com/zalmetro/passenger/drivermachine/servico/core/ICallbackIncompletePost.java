/*
 * ICallback extended with a handler that receives a Throwable for an incomplete post.
 */
package br.com.zalmetro.passenger.drivermachine.servico.core;

public interface ICallbackIncompletePost<T> extends ICallback<T> {
    void onIncompletePost(Throwable error);
}
