/*
 * Lists the main button's states, each with a number that getText maps to the string resource id
 * of the button label. Only the ENTRAR label varies, by vehicle type read through Util and the
 * Context.
 */
package br.com.zalmetro.passenger.drivermachine.obj.enumerator;

import android.content.Context;

import br.com.zalmetro.passenger.drivermachine.R;
import br.com.zalmetro.passenger.drivermachine.util.Util;

public enum StatusMainButtonEnum {

    CHAMAR(1),
    CANCELAR(2),
    CONCLUIR(3),
    ENTRAR(4),
    INFO(5),
    MAPA(6),
    CONFIRMAR(7),
    CORRIDA(8),
    AVALIAR(9),
    AVANCAR(10),
    CALCULAR(11);

    private int status;

    StatusMainButtonEnum(int status){
        this.status = status;
    }

    /**
     * Returns a resource id, not text, so callers resolve it themselves. The default 0 is reached
     * only by a constant whose number has no case, so any new constant needs a case here.
     */
    public int getText(Context context) {
        switch (status) {
            case 1:
                return R.string.mainbuttonChamar;

            case 2:
                return R.string.mainbuttonCancelar;

            case 3:
                return R.string.mainbuttonConcluir;

            case 4:
                // Moto taxi is tested first, so if both Util checks were true the moto label would
                // win; if neither is true, the generic label is used.
                if(Util.isMotoTaxi(context)) {
                    return R.string.mainbuttonEntrarMoto;
                } else if (Util.isTaxiExecutivo(context)) {
                    return R.string.mainbuttonEntrarCarro;
                } else {
                    return R.string.mainbuttonEntrar;
                }

            case 5:
                return R.string.mainbuttonInfo;

            case 6:
                return R.string.mainbuttonMapa;

            case 7:
                return R.string.mainbuttonConfirmar;

            case 8:
                return R.string.mainbuttonCorrida;

            case 9:
                return R.string.mainbuttonAvaliar;

            case 10:
                return R.string.mainbuttonAvancar;

            case 11:
                return R.string.mainbuttonCalcular;

            default:
                return 0;
        }
    }
}
