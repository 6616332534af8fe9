/*
 * Subtype of IMessageReceiver that adds no methods, only a distinct type.
 */
package br.com.zalmetro.passenger.drivermachine.obj.GCM;

public interface IChatReceiver extends IMessageReceiver {}
