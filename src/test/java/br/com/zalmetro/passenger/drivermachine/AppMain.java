package br.com.zalmetro.passenger.drivermachine;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the backend stand-in and the app's launcher under Robolectric (README: Start). */
public class AppMain {

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android jars itself instead of using its
        // preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit code 0 only if every test passed, otherwise 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
