/*
 * Generic callback receiving one value of a caller-chosen type, usable as a lambda.
 */
package br.com.zalmetro.passenger.drivermachine.util;

public interface ISimpleCallback<T1> {
    void callback(T1 valor);
}
