/*
 * Generic callback receiving two values of caller-chosen types, usable as a lambda.
 */
package br.com.zalmetro.passenger.drivermachine.util;

public interface IDoubleCallback<T1, T2> {
    void callback(T1 valor1, T2 valor2);
}
