/*
 * Callback that receives one address, typed as EnderecoObj or any subtype chosen by the caller.
 */
package br.com.zalmetro.passenger.drivermachine.mapa;

import br.com.zalmetro.passenger.drivermachine.obj.telas.EnderecoObj;

public interface ICallbackAddress<T extends EnderecoObj> {
    void callback(T endereco);
}
