/*
 * Integer identifiers for data-binding variables, with zero reserved for all.
 */
package br.com.zalmetro.passenger.drivermachine;

public class BR {
    public static final int _all = 0;
    public static final int model = 1;
    public static final int viewmodel = 2;
}
