/*
 * Callback taking an untyped object; implementers decide what the returned boolean means.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

public interface IMessageReceiver {
    public boolean notificationCallback(Object obj);
}
