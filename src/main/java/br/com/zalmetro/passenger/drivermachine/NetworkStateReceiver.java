package br.com.zalmetro.passenger.drivermachine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.zalmetro.passenger.drivermachine.obj.shared.ConnectivityObj;

/**
 * Recebe CONNECTIVITY_ACTION e atualiza o ConnectivityObj, que avisa a tela registrada
 * (INetworkStatusChangeReceiver) se o aparelho está online.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityObj.getInstance(context);
    }
}
