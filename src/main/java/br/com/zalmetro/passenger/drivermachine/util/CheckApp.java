/*
 * Holds a static running flag that callers set and read across the process.
 */
package br.com.zalmetro.passenger.drivermachine.util;

public class CheckApp {

    private static boolean isRunning;

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setRunning(boolean running) {
        isRunning = running;
    }
}
