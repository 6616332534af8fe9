package br.com.zalmetro.passenger.drivermachine;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric, its host here: the launcher, then each screen it opens, until it rests. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppTestSupport.novaInstalacao();
        // Logs in first only when -Dlogin is set. The password comes from -Dsenha and is null if
        // that is not given.
        if (System.getProperty("login") != null) {
            AppTestSupport.entrar(System.getProperty("login"), System.getProperty("senha"));
        }
        Activity tela = iniciar();
        System.out.println("[app] tela: " + tela.getClass().getName());
        System.out.println(AppTestSupport.textosVisiveis(tela.getWindow().getDecorView()));
    }

    /** Launches the launcher and follows each screen it opens; answers the screen where the app rests. */
    static Activity iniciar() {
        Activity tela = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        // Each step waits up to 15 s for another started screen. A null result means the app came
        // to rest, so tela holds the last screen reached.
        for (Activity proxima = tela; proxima != null; proxima = AppTestSupport.proximaTela(15000)) {
            tela = proxima;
            System.out.println("[app] " + tela.getClass().getSimpleName());
        }
        return tela;
    }
}
