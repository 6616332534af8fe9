/*
 * Checks which first screen AppStart.iniciar yields from a new install: the login screen for a new
 * user, and the main passenger screen once the user has logged in through the test backend.
 */
package br.com.zalmetro.passenger.drivermachine;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.zalmetro.passenger.drivermachine.passageiro.MainPassageiroActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.novaInstalacao();
    }

    @Test
    public void aNewUserReachesTheLoginScreen() {
        assertTrue(AppStart.iniciar() instanceof LoginActivity);
    }

    @Test
    public void aLoggedInUserReachesTheMainScreen() {
        AppTestSupport.entrar("maria.silva@mail.example", "senha123");
        assertTrue(AppStart.iniciar() instanceof MainPassageiroActivity);
    }
}
