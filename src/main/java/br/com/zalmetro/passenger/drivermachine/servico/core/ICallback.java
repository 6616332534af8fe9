package br.com.zalmetro.passenger.drivermachine.servico.core;

import java.io.Serializable;

public interface ICallback extends BaseCallback{

	void callback(String msg, Serializable objRetorno);
}
