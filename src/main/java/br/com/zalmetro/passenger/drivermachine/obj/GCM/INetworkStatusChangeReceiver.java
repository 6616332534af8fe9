/*
 * Callback receiving a boxed connection status, which can therefore be null.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

public interface INetworkStatusChangeReceiver {
    void networkStatusChangeCallback(Boolean connectionStatus);
}
