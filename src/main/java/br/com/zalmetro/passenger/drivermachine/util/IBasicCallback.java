/*
 * Callback that takes no arguments and returns nothing, usable as a lambda.
 */
package br.com.zalmetro.passenger.drivermachine.util;

public interface IBasicCallback {
    void callback();
}
