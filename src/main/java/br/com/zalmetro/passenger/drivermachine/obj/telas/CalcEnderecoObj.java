/*
 * Holds two shared address objects, one for saida and one for destino. Each is created on its
 * first request with setNovo(false) and then returned unchanged on every later call, so all
 * callers read and edit the same two instances.
 */
package br.com.zalmetro.passenger.drivermachine.obj.telas;

public class CalcEnderecoObj extends EnderecoObj {

    private static final long serialVersionUID = -548565624872759807L;

    private static CalcEnderecoObj instanceSaida = null;
    private static CalcEnderecoObj instanceDestino = null;

    private CalcEnderecoObj() {

    }

    public static CalcEnderecoObj getInstanceSaida() {
        if (instanceSaida == null) {
            instanceSaida = new CalcEnderecoObj();
            instanceSaida.setNovo(false);
        }
        return instanceSaida;
    }

    public static CalcEnderecoObj getInstanceDestino() {
        if (instanceDestino == null) {
            instanceDestino = new CalcEnderecoObj();
            instanceDestino.setNovo(false);
        }
        return instanceDestino;
    }
}
