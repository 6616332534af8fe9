package br.com.zalmetro.passenger.drivermachine.servico.core;

public interface ICallbackIncompletePost extends ICallback {
    void onIncompletePost(Throwable error);
}
